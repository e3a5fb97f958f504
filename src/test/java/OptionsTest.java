import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;

/** Jobs: the options (main menu and in the match), reset, help, leaving the program, and sound. */
public class OptionsTest {
    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    private static int choice(int row) throws Exception {
        return ((int[][]) Phone.get("GameCanvas", "choiceTable"))[row][0];
    }

    private static void moves(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.press(key);
        }
    }

    /** Main menu item 218 (row 6) opens the options, state 13. */
    private static void openOptions() throws Exception {
        moves(Phone.DOWN, 6);
        Phone.press(Phone.OK);
        Phone.waitFor(13, 100);
    }

    @Test
    public void optionsChangedInTheMenuAndInTheMatchHoldAfterARestart() throws Exception {
        Phone.toMainMenu();
        openOptions();
        Phone.press(Phone.RIGHT);           // match length: 3 -> 5 minutes
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);           // difficulty
        moves(Phone.DOWN, 3);
        Phone.press(Phone.RIGHT);           // control
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(58, 100);             // the language list
        moves(Phone.DOWN, 2);
        Phone.press(Phone.OK);
        Phone.waitFor(13, 100);
        Phone.press(Phone.BACK);
        Phone.waitFor(5, 100);

        // The in-match options (14) from the pause menu: the view.
        Phone.press(Phone.OK);              // quick match
        // A quick match may stop at the first-time prompt (53), which OK answers, or pass through
        // 6 before play (60). The 20 frames bound that part before waitFor takes over.
        for (int i = 0; i < 20 && Phone.state() != 6 && Phone.state() != 60; i++) {
            if (Phone.state() == 53) {
                Phone.press(Phone.OK);      // the first-time prompt: a plain match
            }
            Phone.frames(1);
        }
        Phone.waitFor(60, 200);
        Phone.press(Phone.OK);
        // OK during play opens the pause menu, state 59.
        Phone.waitFor(59, 100);
        // Row 3 of the pause menu opens the in-match options (14).
        moves(Phone.DOWN, 3);
        Phone.press(Phone.OK);
        Phone.waitFor(14, 100);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.BACK);
        Phone.waitFor(59, 100);

        Phone.toMainMenu();                 // a restart reads "cnf" back
        assertEquals(3, choice(0));
        assertEquals(2, choice(1));
        assertEquals(2, choice(3));
        assertEquals(2, choice(4));
        // Two DOWNs in the language list from its first row.
        assertEquals(2, Phone.getInt("GameCanvas", "languageIndex"));
    }

    private static void saveRun(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Any one record makes the store exist. The test checks only that reset deletes it.
        store.addRecord(new byte[] {0x11, 1}, 0, 2);
        store.closeRecordStore();
    }

    @Test
    public void resetDeletesTheSavedRunsAndClearsTheFlags() throws Exception {
        Phone.toMainMenu();
        // A saved league, cup and ladder run, won trophies and unlocks, as play leaves them.
        saveRun("lg");
        saveRun("cup");
        saveRun("ml");
        // The flags are set directly rather than earned, so reset has something to clear.
        Phone.set("GameCanvas", "savedRunFlags", Byte.valueOf((byte) 7));
        Phone.set("GameCanvas", "trophyFlags", Short.valueOf((short) 0x105));
        Phone.set("GameCanvas", "featureFlags", Integer.valueOf(0x10000));
        openOptions();
        // Counted from the first row of the options, which openOptions leaves selected.
        moves(Phone.DOWN, 7);               // reset (112)
        Phone.press(Phone.OK);
        Phone.waitFor(56, 100);             // the confirm: No, Yes
        // The cursor starts on No, and one DOWN moves it to Yes.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(13, 100);             // by way of "reset done" (57)
        assertNull(Phone.record("lg"));
        assertNull(Phone.record("cup"));
        assertNull(Phone.record("ml"));
        byte[] cnf = Phone.record("cnf");
        // Reset keeps "cnf" itself, since cnf[i] here needs the record, but zeroes these bytes.
        for (int i : new int[] {8, 9, 10, 11, 18, 19}) {
            assertEquals("cnf byte " + i, 0, cnf[i]);
        }
    }

    @Test
    public void helpPagesTurnAndTheInMatchHelpGoesBackToTheMatch() throws Exception {
        Phone.toMainMenu();
        // UP from the first row wraps to the last one, so three UPs reach the third row from the
        // bottom.
        moves(Phone.UP, 3);                 // help (150)
        Phone.press(Phone.OK);
        Phone.waitFor(15, 100);
        Phone.press(Phone.OK);
        Phone.waitFor(16, 100);             // per game mode
        Phone.press(Phone.RIGHT);
        assertEquals(2, choice(6));
        Phone.press(Phone.BACK);
        Phone.waitFor(15, 100);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(40, 100);             // the control pages
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        // A RIGHT on the control pages may turn the page or change row 5's choice, so either
        // counts.
        assertTrue(Phone.getInt("GameCanvas", "currentPage") == 1 || choice(5) == 2);
        Phone.press(Phone.BACK);
        Phone.waitFor(15, 100);
        moves(Phone.DOWN, 2);
        Phone.press(Phone.OK);
        Phone.waitFor(17, 100);             // the icon legend
        Phone.press(Phone.RIGHT);
        assertEquals(2, choice(8));
        Phone.press(Phone.BACK);
        Phone.waitFor(15, 100);
        Phone.press(Phone.BACK);
        Phone.waitFor(5, 100);
        // Back at the main menu the cursor is still on help, so two more UPs reach credits.
        moves(Phone.UP, 2);                 // credits (label 0)
        Phone.press(Phone.OK);
        Phone.waitFor(18, 100);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt("GameCanvas", "currentPage"));
        Phone.press(Phone.BACK);
        Phone.waitFor(5, 100);

        // From the pause menu of a match, help (row 4) and back: the match goes on.
        Phone.press(Phone.OK);
        for (int i = 0; i < 20 && Phone.state() != 6 && Phone.state() != 60; i++) {
            if (Phone.state() == 53) {
                Phone.press(Phone.OK);
            }
            Phone.frames(1);
        }
        Phone.waitFor(60, 200);
        Phone.press(Phone.OK);
        Phone.waitFor(59, 100);
        // Row 4 of the pause menu is help.
        moves(Phone.DOWN, 4);
        Phone.press(Phone.OK);
        Phone.waitFor(15, 100);
        Phone.press(Phone.OK);
        Phone.waitFor(16, 100);
        Phone.press(Phone.BACK);
        Phone.waitFor(15, 100);
        // Help opened from the pause menu returns to it (59), not to the main menu.
        Phone.press(Phone.BACK);
        Phone.waitFor(59, 100);
        Phone.press(Phone.OK);              // resume
        Phone.waitFor(60, 100);
        assertNotNull(Phone.get("WireframeDrawer", "projectedPoints"));
    }

    @Test
    public void exitAfterTheConfirmSavesCnfAndDestroysTheMidlet() throws Exception {
        Phone.toMainMenu();
        // 0x203 goes to "cnf" as two bytes, high byte first: 2 in byte 18 and 3 in byte 19.
        Phone.set("GameCanvas", "trophyFlags", Short.valueOf((short) 0x203));  // trophies won since the last save
        Phone.press(Phone.UP);              // exit (113), the last row
        Phone.press(Phone.OK);
        Phone.waitFor(21, 100);             // the confirm: No, Yes
        Phone.press(Phone.DOWN);
        // Held, not pressed: press() would send the release through the display of a MIDlet that
        // may already be gone.
        Phone.hold(Phone.OK);               // Yes: state 62 saves "cnf" and leaves
        // frames() returns as soon as the MIDlet is gone, so this loop ends on the destroy.
        for (int i = 0; i < 200 && !Phone.destroyed(); i++) {
            Phone.frames(1);
        }
        assertTrue(Phone.destroyed());
        byte[] cnf = Phone.record("cnf");
        assertEquals(2, cnf[18]);
        assertEquals(3, cnf[19]);
    }

    private static Player player() throws Exception {
        return (Player) Phone.get("MusicMidlet", "player");
    }

    @Test
    public void theMusicCanBePlayedAgainAfterAnotherSound() throws Throwable {
        Phone.toMainMenu();                 // sound on: the title's music, sound 10, is playing
        // The three calls run on the event thread between two frames, so no frame falls between
        // the stop and the new start.
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                Phone.call("MusicMidlet", "stopSound", new Object[0]);          // it stops
                Phone.call("MusicMidlet", "playSound", new Object[] {0, 1});    // a click
                Phone.call("MusicMidlet", "playSound", new Object[] {10, 1});
            }
        });
        assertEquals(10, Phone.getInt("MusicMidlet", "playingSound"));
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void withTheSoundOffNoPlayerStartsUntilTheOptionTurnsItOn() throws Exception {
        Phone.toMainMenu();                 // makes "cnf", so the next start skips the language list
        Phone.start();
        Phone.waitFor(1, 400);
        Phone.press(Phone.DOWN);            // sound off
        Phone.press(Phone.FIRE);
        Phone.waitFor(4, 100);              // the title, which plays its music when the sound is on
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        Phone.waitFor(5, 100);
        openOptions();                      // menu clicks
        // The menu clicks created no player while the sound is off.
        assertNull(player());
        assertEquals(-1, Phone.getInt("MusicMidlet", "playingSound"));

        moves(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);           // sound on
        assertEquals(1, choice(2));
        Phone.press(Phone.BACK);            // the Back click plays
        Phone.waitFor(5, 100);
        assertNotEquals(-1, Phone.getInt("MusicMidlet", "playingSound"));
        assertEquals(Player.STARTED, player().getState());
    }
}
