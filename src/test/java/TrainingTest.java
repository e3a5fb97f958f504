import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Test;

/** Job: training and the penalty shoot-out, from the main menu's training item to their end. */
public class TrainingTest {
    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    /** Main menu, training item (286), then 131 (training) or 221 (shoot-out) in the submenu 11. */
    private static void openTraining(int item) throws Exception {
        Phone.toMainMenu();
        // Five DOWN presses move from the first entry to the training item.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.OK);
        Phone.waitFor(11, 100);
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.OK);
        Phone.waitFor(36, 100);             // the team pickers
    }

    @Test
    public void trainingRunsWithTheTipsAndNoClockAgainstTheChosenNumberOfOpponents() throws Exception {
        openTraining(0);
        assertEquals(34, Phone.getInt("GameCanvas", "competitionType"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(37, 100);
        Phone.press(Phone.FIRE);
        Phone.waitFor(12, 100);             // the pre-match settings: opponents (row 3) and tips
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(3, Phone.getInt("GameCanvas", "opponentCount"));
        Phone.press(Phone.OK);
        Phone.waitFor(60, 200);

        Object firstTip = Phone.get("Arena", "tipText");
        assertNotNull(firstTip);
        // A tip stays 57 frames, then the next one shows.
        for (int i = 0; i < 100 && firstTip.equals(Phone.get("Arena", "tipText")); i++) {
            Phone.frames(10);
        }
        assertNotEquals(firstTip, Phone.get("Arena", "tipText"));
        assertFalse(((Boolean) Phone.get("Arena", "timerRunning")).booleanValue());
        assertEquals(0, Phone.getInt("Arena", "elapsedTicks"));
        Object[] units = (Object[]) Phone.get("Arena", "pitchPlayers");
        Field dead = units[0].getClass().getDeclaredField("dead");
        dead.setAccessible(true);
        int opponents = 0;
        // Slots 11 to 21 hold the other side's eleven; those not dead are the opponents chosen on
        // row 3.
        for (int i = 11; i < 22; i++) {
            opponents += dead.getBoolean(units[i]) ? 0 : 1;
        }
        assertEquals(3, opponents);

        // The session ends through the pause menu: quit (194, row 6), Yes.
        Phone.press(Phone.OK);
        Phone.waitFor(59, 100);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.OK);
        Phone.waitFor(47, 100);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(5, 100);
    }

    /** Shoot-out total of a side: goals in the five rounds plus those of sudden death. */
    private static int goals(int side) throws Exception {
        int[] stats = (int[]) Phone.get("Arena", "stats");
        // The low byte of stats[2 + side] counts the five rounds; sudden-death goals are added
        // only in period 5, e.g. 3 + 1 = 4.
        return (stats[2 + side] & 255) + (Phone.getInt("Arena", "matchPeriod") == 5 ? stats[4 + side] : 0);
    }

    @Test
    public void shootOutEndsWithTheWinnerOfTheRoundsAndOffersAnotherGo() throws Exception {
        openTraining(1);
        assertEquals(35, Phone.getInt("GameCanvas", "competitionType"));
        Phone.press(Phone.FIRE);            // home team
        Phone.waitFor(37, 100);
        Phone.press(Phone.FIRE);
        Phone.waitFor(36, 100);             // away team
        Phone.press(Phone.FIRE);
        Phone.waitFor(37, 100);
        Phone.press(Phone.FIRE);
        Phone.waitFor(38, 100);             // kits
        Phone.press(Phone.FIRE);
        Phone.waitFor(12, 100);
        Phone.press(Phone.OK);
        Phone.waitFor(60, 200);
        assertEquals(4, Phone.getInt("Arena", "matchPeriod"));      // penalties from the start
        assertNotNull(Phone.get("Arena", "gaugeSheetA"));         // the HUD gauges

        // The player's side takes its kicks with FIRE; the other side kicks by itself.
        for (int i = 0; i < 400 && Phone.state() == 60; i++) {
            // Only the player's kicks need input; gameState 12 with possessionSide 0 is that
            // moment, and FIRE is held 8 frames.
            if (Phone.getInt("Arena", "gameState") == 12 && Phone.getInt("Arena", "possessionSide") == 0) {
                Phone.hold(Phone.FIRE);
                Phone.frames(8);
                Phone.release(Phone.FIRE);
            }
            Phone.frames(20);
        }
        Phone.waitFor(48, 100);             // the result menu
        int home = goals(0);
        int away = goals(1);
        assertTrue(home != away);
        // The low bit of playState names the winning side, which must match the higher goal total.
        assertEquals(home > away ? 0 : 1, Phone.getInt("Arena", "playState") & 1);

        Phone.press(Phone.OK);              // 235: another go, back to the pre-match screen
        Phone.waitFor(12, 100);
        Phone.press(Phone.OK);
        Phone.waitFor(60, 200);
        assertEquals(4, Phone.getInt("Arena", "matchPeriod"));
        // Another go starts from a level score, so both totals must read zero.
        assertEquals(0, goals(0) + goals(1));
    }
}
