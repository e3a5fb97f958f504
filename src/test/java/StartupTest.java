import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.Test;

/** Job: start-up and first-run setup, then the main menu, as a player goes through them. */
public class StartupTest {
    @AfterClass
    public static void stop() throws Exception {
        // The test methods share one phone, so it is stopped only once, after all of them.
        Phone.stop();
    }

    private static int choice(int row) throws Exception {
        // Column 0 of a choiceTable row holds the value the asserts compare; the same row must
        // survive a restart.
        return ((int[][]) Phone.get("GameCanvas", "choiceTable"))[row][0];
    }

    @Test
    public void firstRunChoicesAreSavedAndTheLanguageListIsSkippedOnTheNextStart() throws Exception {
        Phone.start();
        Phone.waitFor(0, 400);              // disclaimer, logo, then the language list
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(2, 100);              // the control prompt
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(1, 100);              // the sound prompt
        Phone.press(Phone.FIRE);
        Phone.waitFor(4, 100);              // the title: any key
        Phone.press(Phone.ZERO);
        Phone.waitFor(5, 100);
        // One DOWN on the language list picks index 1, and the second start must keep it without
        // showing the list again.
        assertEquals(1, Phone.getInt("GameCanvas", "languageIndex"));
        assertEquals(2, choice(3));
        assertNotNull(Phone.record("cnf"));

        // The main menu moves with the keys, opens an entry with OK and comes back with Back.
        int first = Phone.getInt("GameCanvas", "cursorIndex");
        Phone.press(Phone.DOWN);
        assertEquals(first + 1, Phone.getInt("GameCanvas", "cursorIndex"));
        Phone.press(Phone.OK);
        Phone.waitFor(22, 100);             // the friendly's match settings
        Phone.press(Phone.BACK);
        Phone.waitFor(5, 100);

        // Starting again with "cnf" saved skips the language list, so the wait targets the sound
        // prompt directly.
        Phone.start();                      // a second start reads "cnf" back
        Phone.waitFor(1, 400);              // straight to the sound prompt: no language list
        assertEquals(1, Phone.getInt("GameCanvas", "languageIndex"));
        assertEquals(2, choice(3));
        Phone.press(Phone.FIRE);
        Phone.waitFor(4, 100);
    }
}
