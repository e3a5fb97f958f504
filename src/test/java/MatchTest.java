import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job: the friendly match, from the main menu to the result (the quick match shares its match).
 * One friendly is played through as a player plays it; the other tests set up a moment of a
 * running match (through the game's own routines, between two frames) and check a rule the
 * match rests on.
 */
public class MatchTest {
    private static final int FIRE = Phone.FIRE;

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    /** A fresh start to the main menu; only the first start in a JVM shows the language list. */
    private static void toMainMenu() throws Exception {
        Phone.start();
        // Only the first start reaches the language list (0). Later starts go straight to 1.
        for (int i = 0; i < 400 && Phone.state() != 0 && Phone.state() != 1; i++) {
            Phone.frames(1);
        }
        // The language list takes two fires, with screen 2 between them.
        if (Phone.state() == 0) {
            Phone.press(FIRE);
            Phone.waitFor(2, 100);
            Phone.press(FIRE);
        }
        Phone.waitFor(1, 100);
        Phone.press(FIRE);
        Phone.waitFor(4, 100);
        Phone.press(Phone.ZERO);
        Phone.waitFor(5, 100);
    }

    /** A fresh start to the settings of a friendly (main menu row 1). */
    private static void toFriendlySettings() throws Exception {
        toMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(22, 100);
    }

    /** From the settings of a friendly: both teams picked, the kits, the pre-match menu, kick-off. */
    private static void pickTeamsAndPlay() throws Exception {
        Phone.press(FIRE);
        Phone.waitFor(36, 100);             // region, then team: the home pick
        Phone.press(FIRE);
        Phone.waitFor(37, 100);
        Phone.press(FIRE);
        Phone.waitFor(36, 100);             // and the away pick
        Phone.press(FIRE);
        Phone.waitFor(37, 100);
        Phone.press(FIRE);
        Phone.waitFor(38, 100);             // kits
        Phone.press(FIRE);
        Phone.waitFor(39, 100);             // pre-match menu: start
        Phone.press(FIRE);
        Phone.waitFor(6, 100);
        Phone.waitFor(60, 200);
    }

    private static int gameState() throws Exception {
        return Phone.getInt("Arena", "gameState");
    }

    /**
     * paint swallows exceptions, and only a frame drawn to its end clears dirtyFlags (each state
     * switch sets it): read between two frames, 0 means the state draws.
     */
    private static void assertDrawn() throws Throwable {
        Phone.frames(3);
        final int[] flags = new int[1];
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                flags[0] = Phone.getInt("GameCanvas", "dirtyFlags");
            }
        });
        assertEquals("a frame of state " + Phone.state() + " ended in an exception", 0, flags[0]);
    }

    /**
     * One move of a player who only kicks off and takes the set pieces (fire), skips the intro
     * and the replays (Back) and goes on from the break and the statistics (fire). It presses
     * nothing in open play or at a stoppage, so no key lands on a screen the match opens, and
     * nothing in the wanted state.
     */
    private static void play(int wanted) throws Exception {
        int state = Phone.state();
        int gameState = gameState();
        // Nothing is pressed in the wanted state, so a key cannot carry the game past it.
        if (state == wanted) {
            return;
        }
        if (state == 44 || state == 45) {
            Phone.press(FIRE);
            for (int k = 0; k < 300 && Phone.state() == state; k++) {
                Phone.frames(1);
            }
        } else if (state == 61 || state == 60 && gameState == 0) {
            // && binds tighter than ||: the replays (61), or the intro (state 60, gameState 0).
            Phone.press(Phone.BACK);
        } else if (state == 60 && (gameState == 11 || gameState == 12)) {
            Phone.hold(FIRE);               // a penalty takes a held fire
            Phone.frames(8);
            Phone.release(FIRE);
            Phone.frames(10);
        } else if (state == 60 && (gameState == 1 || gameState >= 5 && gameState <= 10)) {
            Phone.press(FIRE);
            Phone.frames(10);
        } else {
            // Open play or a stoppage: frames only.
            Phone.frames(10);
        }
    }

    private static void playUntil(int wanted) throws Exception {
        for (int i = 0; i < 4000 && Phone.state() != wanted; i++) {
            play(wanted);
        }
        assertEquals(wanted, Phone.state());
    }

    /** Plays on until the ball is in play again. */
    private static void playUntilOpenPlay() throws Exception {
        // gameState 2 is open play. play(-1) never matches the wanted state, so it always makes a
        // move.
        for (int i = 0; i < 400 && !(Phone.state() == 60 && gameState() == 2); i++) {
            play(-1);
        }
        assertEquals(2, gameState());
    }

    /** A friendly with the default settings, in open play. */
    private static void openPlay() throws Exception {
        toFriendlySettings();
        pickTeamsAndPlay();
        playUntilOpenPlay();
    }

    /** Row 0 of the friendly's settings, the length: the shortest (the choice is saved, and wraps). */
    private static void shortestLength() throws Exception {
        int[][] choices = (int[][]) Phone.get("GameCanvas", "choiceTable");
        // choices is the game's own array, so each press shows in it without another fetch. Eight
        // presses are enough because the choice wraps.
        for (int i = 0; i < 8 && choices[0][0] != 1; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(1, choices[0][0]);
    }

    /** Presses down until the cursor is on the row (unpaced, a key reaches the frames late). */
    private static void cursorTo(int row) throws Exception {
        // The cursor is read again after every press, and the 10 frames let the key take effect
        // before the check.
        for (int i = 0; i < 40 && Phone.getInt("GameCanvas", "cursorIndex") != row; i++) {
            Phone.press(Phone.DOWN);
            Phone.frames(10);
        }
        assertEquals(row, Phone.getInt("GameCanvas", "cursorIndex"));
    }

    /** Two seconds (26 ticks) of play left in the period, the ball at rest on the centre spot. */
    private static void nearTheEndOfThePeriod() throws Throwable {
        // At 13 ticks a second, 26 ticks is two seconds. The ten seconds below are 130 ticks.
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                // setPosition takes x, y, height and a flag. true clears lastKicker, while false
                // keeps it, as the corner test does.
                Phone.set("Arena", "elapsedTicks", Phone.getInt("Arena", "timeLimit") - 26);
                Phone.call("RaceScene", "setPosition", new Object[] {0, 0, 36, true});
            }
        });
    }

    private static Object player(int slot) throws Exception {
        return ((Object[]) Phone.get("Arena", "pitchPlayers"))[slot];
    }

    private static int stat(int index) throws Exception {
        return ((int[]) Phone.get("Arena", "stats"))[index];
    }

    /**
     * Puts the ball at (x, y) and height z (36 is on the ground), moving speed a tick along
     * velocity (velX moves x, velY moves y), last touched (lastToucher) by the player; setPosition
     * clears lastKicker, the one who last played it on purpose, as a deflection does.
     */
    private static void ballMoving(final int x, final int y, final int z, final String velocity, final int speed, final Object lastTouch) throws Throwable {
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                Phone.call("RaceScene", "setPosition", new Object[] {x, y, z, true});
                Phone.set("RaceScene", velocity, speed);
                Phone.set("Arena", "lastToucher", lastTouch);
            }
        });
    }

    private static void untilGameState(int wanted, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && gameState() != wanted; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void aFriendlyOfTheShortestLengthEndsOnTheResultScreenWithTheGoalsItRecorded() throws Throwable {
        toFriendlySettings();
        shortestLength();
        int[][] choices = (int[][]) Phone.get("GameCanvas", "choiceTable");
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT);           // row 4: no extra time or shoot-out
        // choiceTable[10] holds row 4: 2 is off, as set here, and 1 is on.
        assertEquals(2, choices[10][0]);
        pickTeamsAndPlay();
        // 390 ticks for each unit of choices[0][1]: 30 seconds at 13 ticks a second.
        assertEquals(choices[0][1] * 390, Phone.getInt("Arena", "timeLimit"));
        playUntilOpenPlay();
        assertDrawn();
        playUntil(44);                      // half time
        assertDrawn();
        Phone.press(FIRE);
        playUntilOpenPlay();                // the second half
        assertDrawn();

        playUntil(48);                      // full time: statistics, then the result menu
        assertDrawn();
        // Periods count from 0, so the second half is period 1.
        assertEquals(1, Phone.getInt("Arena", "matchPeriod"));
        assertTrue(Phone.getInt("Arena", "elapsedTicks") >= Phone.getInt("Arena", "timeLimit"));
        // The result screen shows Arena.stats (drawTeamScore); every goal is in the scorer list.
        Object[] scorers = (Object[]) Phone.get("Arena", "goalScorers");
        byte[] goals = (byte[]) Phone.get("Arena", "goalDetails");
        int[] counted = new int[2];
        for (int goal = 0; goal < stat(0) + stat(1); goal++) {
            assertNotNull(scorers[goal]);
            // Two bytes per goal: the side (0 home, 1 away) at the odd index.
            counted[goals[(goal << 1) + 1]]++;
            // The low seven bits of the even byte hold the minute.
            int minute = goals[goal << 1] & 127;
            assertTrue("minute " + minute, minute >= 1 && minute <= 90);
        }
        assertEquals(stat(0), counted[0]);
        assertEquals(stat(1), counted[1]);

        Phone.press(Phone.DOWN);            // new teams: back to the picker, for the away side
        Phone.press(FIRE);
        Phone.waitFor(36, 200);
        assertDrawn();
    }

    @Test
    public void aBallOverTheLineIntoTheAwayGoalIsAGoalForTheHomeSide() throws Throwable {
        openPlay();
        final Object scorer = player(9);
        final int home = stat(0);
        final int away = stat(1);
        // Inside the posts, towards x +13440, the goal side 0 attacks; last touched by a home
        // player, and deflected (as a glance off a post or a player is).
        ballMoving(13350, 900, 36, "velX", 300, scorer);
        // 13440 - 13350 = 90 is less than the 300 a tick, so the ball crosses the line on the
        // first tick. y 900 is inside the posts.
        untilGameState(3, 20);
        Phone.frames(1);                    // the stoppage's entry step has run
        assertEquals(3, gameState());
        assertEquals(home + 1, stat(0));
        assertEquals(away, stat(1));
        // The goals before this one are its index in the scorer list.
        int slot = home + away;
        assertSame(scorer, ((Object[]) Phone.get("Arena", "goalScorers"))[slot]);
        // Side 0: a home goal.
        assertEquals(0, ((byte[]) Phone.get("Arena", "goalDetails"))[(slot << 1) + 1]);
        assertSame(scorer, Phone.get("Unit", "scorer"));    // and celebrates
    }

    @Test
    public void aBallOffADefenderOverHisOwnGoalLineIsACornerThatPlaysOnOffTheNearPostDefender() throws Throwable {
        openPlay();
        // y 3000 is wide of the posts, where y 900 is inside, and the last touch is an away
        // player's (14).
        ballMoving(13350, 3000, 36, "velX", 300, player(14));   // wide of the away goal
        untilGameState(6, 300);
        assertEquals(6, gameState());
        // Side 0, the home side, takes the corner.
        assertEquals(0, Phone.getInt("Arena", "possessionSide"));
        for (int i = 0; i < 300 && Phone.getInt("Arena", "subState") != 3; i++) {
            Phone.frames(1);                // the taker waits for fire
        }
        Object nearPost = null;             // an away defender waits at the near post
        // Slots 11 to 21 are the away side, with 11 its keeper, so the outfield runs from 12.
        for (int slot = 12; slot < 22; slot++) {
            if (((Number) Phone.field(player(slot), "action")).intValue() == 29) {
                nearPost = player(slot);
            }
        }
        assertNotNull(nearPost);
        Phone.hold(FIRE);                   // the cross
        Phone.frames(2);
        Phone.release(FIRE);
        // The cross has gone once subState leaves 3.
        for (int i = 0; i < 100 && Phone.getInt("Arena", "subState") == 3; i++) {
            Phone.frames(1);
        }
        // It comes at the near-post defender at head height (who played it is kept).
        final Object defender = nearPost;
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                int y = ((Number) Phone.field(defender, "posY")).intValue();
                // 300 to the pitch side of the defender, at head height, moving at him. false
                // keeps the taker as lastKicker.
                Phone.call("RaceScene", "setPosition", new Object[] {Phone.field(defender, "posX"), y + (y > 0 ? 300 : -300), 300, false});
                Phone.set("RaceScene", "velY", y > 0 ? -200 : 200);
            }
        });
        Phone.frames(1);
        assertSame(defender, Phone.get("Arena", "lastToucher"));    // the last to touch it
        untilGameState(2, 200);
        assertEquals(2, gameState());       // and play goes on
    }

    @Test
    public void theBallsForeseenPathBouncesWhereTheBallMeetsTheGround() throws Throwable {
        openPlay();
        final int[] height = new int[1];
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                // Falling 50 a tick from height 60, it meets the ground (36) on the next tick and
                // bounces up at 50 * 135 / 256 = 26.
                Phone.call("RaceScene", "setPosition", new Object[] {0, 0, 60, true});
                Phone.set("RaceScene", "velZ", -50);
                Phone.set("RaceScene", "velX", 100);
                ((int[]) Phone.get("RaceScene", "pathCache"))[0] = 0;     // a new path, as a kick makes
                Phone.call("RaceScene", "predict", new Object[] {3});
                height[0] = Phone.getInt("RaceScene", "projZ");
            }
        });
        assertTrue("height " + height[0], height[0] > 36);
    }

    @Test
    public void aThrowInWaitsForTheThrowerToThrowTheBallIn() throws Throwable {
        openPlay();
        final Object opponent = player(14);
        // From -8400, moving 300 a tick, the ball passes -8704 on the second tick.
        ballMoving(3000, -8400, 36, "velY", -300, opponent);    // over the -y touchline
        untilGameState(9, 300);
        // The thrower takes the ball facing into the pitch (+y), from the first frame.
        int heading = ((Number) Phone.field(Phone.get("RaceScene", "ballHolder"), "heading")).intValue();
        assertTrue("heading " + heading, heading > 0 && heading < 128);
        Phone.frames(30);                   // and holds it outside the line
        assertEquals(9, gameState());
        assertTrue(Phone.getInt("RaceScene", "posY") < -8704);
        // A tap is fire held for two frames.
        Phone.hold(FIRE);                   // a tap throws it to the controlled team-mate
        Phone.frames(2);
        Phone.release(FIRE);
        for (int i = 0; i < 100 && gameState() == 9; i++) {
            Phone.frames(1);
        }
        assertEquals(2, gameState());
        assertTrue(Phone.getInt("RaceScene", "posY") > -8704);
    }

    @Test
    public void aKeeperWhoCatchesTheBallDivingInTheSecondHalfPlaysItOn() throws Throwable {
        toFriendlySettings();
        shortestLength();
        pickTeamsAndPlay();
        playUntil(44);                      // the game's own half time
        Phone.press(FIRE);
        final Object keeper = player(11);
        boolean caught = false;
        // A diving catch is not certain on any one shot, so there are up to ten tries.
        for (int shot = 0; shot < 10 && !caught; shot++) {
            playUntilOpenPlay();
            // A home player's shot, in the air and wide of the away keeper: he dives for it.
            int keeperY = ((Number) Phone.field(keeper, "posY")).intValue();
            // 450 wide of the keeper and 500 high: he has to dive for it.
            ballMoving(9000, keeperY + 450, 500, "velX", 340, player(9));
            for (int i = 0; i < 40 && !caught && gameState() == 2; i++) {
                Phone.frames(1);
                int action = ((Number) Phone.field(keeper, "action2")).intValue();
                caught = Phone.get("RaceScene", "ballHolder") == keeper && action >= 32 && action <= 35;
            }
        }
        assertTrue("the keeper never caught the ball diving", caught);
        // Still the second half: the catch must not end the match early.
        assertEquals(1, Phone.getInt("Arena", "matchPeriod"));
        untilGameState(8, 60);              // he holds it, then plays it on
        assertEquals(8, gameState());
        untilGameState(2, 300);
        assertEquals(2, gameState());
        playUntil(48);                      // and the match ends on the clock
        assertTrue(Phone.getInt("Arena", "elapsedTicks") >= Phone.getInt("Arena", "timeLimit"));
    }

    /** The referee books the player for a foul at the centre spot (a yellow card roll). */
    private static void book(final Object player) throws Throwable {
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                // The foul is rolled again until, of the two bits in 6144 (2048 and 4096), only
                // 2048 is set.
                do {
                    // Cleared before each roll so bits from an earlier roll do not count.
                    Phone.set("Arena", "eventFlags", 0);
                    Phone.call("Arena", "startFoul", new Object[] {player, 0, 0, true});
                } while ((Phone.getInt("Arena", "eventFlags") & 6144) != 2048);
            }
        });
        // The card is shown in state 4 and given when it is left.
        untilGameState(4, 300);
        for (int i = 0; i < 300 && gameState() == 4; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void aSecondBookingSendsThePlayerOff() throws Throwable {
        openPlay();
        Object player = player(5);
        book(player);
        // One booking sets 8 of the two bits in 24. A second sets both.
        assertEquals(8, ((Number) Phone.field(player, "cardFlags")).intValue() & 24);
        assertFalse(((Boolean) Phone.field(player, "dead")).booleanValue());
        playUntilOpenPlay();
        book(player);
        assertEquals(24, ((Number) Phone.field(player, "cardFlags")).intValue() & 24);
        assertTrue(((Boolean) Phone.field(player, "dead")).booleanValue());
        int onThePitch = 0;
        // Slots 0 to 10 are the home eleven.
        for (int slot = 0; slot < 11; slot++) {
            if (!((Boolean) Phone.field(player(slot), "dead")).booleanValue()) {
                onThePitch++;
            }
        }
        assertEquals(10, onThePitch);
    }

    @Test
    public void theFirstHalfEndsWhenTheClockReachesItsLimit() throws Throwable {
        openPlay();
        final int limit = Phone.getInt("Arena", "timeLimit");
        Phone.between(new Phone.Step() {
            public void run() throws Throwable {
                // Ten seconds of play left on the clock (130 ticks), the ball at rest on the centre spot.
                Phone.set("Arena", "elapsedTicks", limit - 130);
                Phone.call("RaceScene", "setPosition", new Object[] {0, 0, 36, true});
            }
        });
        Phone.frames(5);
        assertEquals(0, Phone.getInt("Arena", "matchPeriod"));
        assertEquals(60, Phone.state());
        playUntil(44);                      // the break
        assertDrawn();
        assertEquals(1, Phone.getInt("Arena", "matchPeriod"));
        // The second half starts at elapsed = limit and runs to a limit of 2 * limit.
        assertEquals(limit, Phone.getInt("Arena", "elapsedTicks"));
        assertEquals(2 * limit, Phone.getInt("Arena", "timeLimit"));
        playUntilOpenPlay();                // the second half: the clock goes on from the limit
        // 13 frames: one second of play.
        Phone.frames(13);
        assertTrue(Phone.getInt("Arena", "elapsedTicks") > limit);
        assertEquals(1, Phone.getInt("Arena", "matchPeriod"));
    }

    @Test
    public void aSubstitutionFromThePauseMenuTakesEffectAtTheNextStoppage() throws Throwable {
        openPlay();
        Phone.press(Phone.OK);              // pause menu, team management, squad
        Phone.waitFor(59, 100);
        cursorTo(2);
        Phone.press(FIRE);
        Phone.waitFor(43, 100);
        Phone.press(FIRE);
        Phone.waitFor(41, 100);
        Object[] squad = (Object[]) Phone.get("GameCanvas", "squadPlayers");
        Object leaving = squad[5];
        Object coming = squad[11];          // the first on the bench
        cursorTo(5);
        Phone.press(FIRE);
        // markedIndex 5 shows the player leaving is marked before the bench pick.
        for (int i = 0; i < 100 && Phone.getInt("GameCanvas", "markedIndex") != 5; i++) {
            Phone.frames(1);
        }
        cursorTo(11);
        Phone.press(FIRE);
        for (int i = 0; i < 100 && Phone.getInt("GameCanvas", "substitutionCount") != 1; i++) {
            Phone.frames(1);
        }
        assertSame(leaving, player(5));     // not before the ball is out of play
        Phone.press(Phone.BACK);
        Phone.waitFor(43, 100);
        Phone.press(Phone.BACK);
        Phone.waitFor(59, 100);
        Phone.press(Phone.BACK);            // resumed by Back
        Phone.waitFor(60, 100);
        final Object scorer = player(9);
        // A goal for the home side, as in the goal test: the stoppage ends after the
        // celebration and the replay.
        ballMoving(13350, 900, 36, "velX", 300, scorer);
        untilGameState(3, 20);
        for (int i = 0; i < 100 && gameState() == 3; i++) {
            play(-1);
        }
        assertTrue("the stoppage after the goal never ended", gameState() != 3);
        assertSame(coming, player(5));
        // The swap happens in the game's squad array itself, so the array fetched before now holds
        // the player coming on.
        assertSame(coming, squad[5]);
        assertFalse(Arrays.asList((Object[]) Phone.get("Arena", "pitchPlayers")).contains(leaving));
        assertNotNull(Phone.field(coming, "animation"));
    }

    @Test
    public void aDrawAfterExtraTimeIsDecidedByAShootOut() throws Throwable {
        toFriendlySettings();
        // Row 4 keeps extra time and the shoot-out on (the length is left as saved).
        assertEquals(1, ((int[][]) Phone.get("GameCanvas", "choiceTable"))[10][0]);
        pickTeamsAndPlay();
        // Four breaks: the two halves and the two periods of extra time.
        for (int period = 1; period <= 4; period++) {
            playUntilOpenPlay();
            nearTheEndOfThePeriod();
            Phone.between(new Phone.Step() {
                public void run() throws Throwable {
                    int[] stats = (int[]) Phone.get("Arena", "stats");
                    // Level at each break, so the match goes on to the next period and then the
                    // shoot-out.
                    stats[0] = stats[1];    // level
                }
            });
            playUntil(44);                  // the break: two halves, two of extra time
            assertEquals("period " + period, period, Phone.getInt("Arena", "matchPeriod"));
            Phone.press(FIRE);
        }
        playUntil(48);                      // the shoot-out decides it: a winner, no draw
        assertEquals(stat(0), stat(1));
        assertTrue(Phone.getInt("Arena", "matchPeriod") >= 4);
        assertEquals(0, Phone.getInt("Arena", "playState") & 2);
    }

    @Test
    public void aQuickMatchGoesFromItsResultStraightToTheNextMatch() throws Throwable {
        toMainMenu();
        Phone.press(FIRE);                  // quick match (163): the first time, its prompt (53)
        for (int i = 0; i < 200 && Phone.state() != 60; i++) {
            if (Phone.state() == 53) {
                Phone.press(FIRE);
            }
            Phone.frames(1);
        }
        for (int half = 0; half < 2; half++) {
            playUntilOpenPlay();
            nearTheEndOfThePeriod();
            playUntil(half == 0 ? 44 : 48);
        }
        Phone.press(FIRE);                  // 225: the next quick match, loaded after the result
        Phone.waitFor(60, 200);
        assertDrawn();
    }
}
