import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job: league (main menu row 2, record "lg"), cup (row 3, "cup") and two-division ladder (row 4,
 * "ml"): a round is played or forfeited, the table or bracket changes, the run is saved, and after
 * a restart it is continued from the record. Then the rules underneath, called in the running
 * game: standings order, fixtures, the knockout draw from the groups, the standings record.
 */
public class CompetitionTest {
    /**
     * Rows of the main menu, counted in presses of Down from the top row; open relies on the
     * cursor being on row 0 when it is called, as it is after Phone.toMainMenu or Back to the menu
     * (5).
     */
    private static final int LEAGUE = 2, CUP = 3, LADDER = 4;

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    /** Opens the main menu entry in the given row. */
    private static void open(int row, int screen) throws Exception {
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        ok(screen);
    }

    private static void ok(int screen) throws Exception {
        Phone.press(Phone.OK);
        Phone.waitFor(screen, 200);
    }

    /**
     * From the table, bracket or groups to the player's fixture and its pre-match menu (39):
     * the in-competition menu (25) is there once scorers exist.
     */
    private static void toPreMatch() throws Exception {
        Phone.press(Phone.OK);
        // The press leads either to the in-competition menu (25) or straight to the fixture (33).
        // After 200 frames the waitFor below fails if neither was reached.
        for (int i = 0; i < 200 && Phone.state() != 25 && Phone.state() != 33; i++) {
            Phone.frames(1);
        }
        // Both paths meet at the fixture (33), so the steps from there on are the same with or
        // without scorers.
        if (Phone.state() == 25) {
            ok(33);
        }
        Phone.waitFor(33, 1);
        ok(38);
        ok(39);
    }

    /**
     * Forfeits the player's fixture from the pre-match menu: its last item leads to the result
     * (48) at 0-3.
     */
    private static int forfeit() throws Exception {
        // Up from the first item moves the cursor to the last item, the forfeit.
        Phone.press(Phone.UP);
        ok(48);
        // stats[0] is the player's goals and stats[1] the opponent's, so a forfeit reads 0-3.
        int[] stats = (int[]) Phone.get("Arena", "stats");
        assertEquals(0, stats[0]);
        assertEquals(3, stats[1]);
        return leaveResult();
    }

    /**
     * Set by leaveResult when the saved message (54) showed on any frame of its loop. Reset at
     * each call.
     */
    private static boolean saved;

    /**
     * Leaves the result (48) by its first item, which records the round: returns the state the
     * game goes on to, the results of the round (33) after the saved message (54), or the end of
     * the run (51). Unlock messages (49, 50) are confirmed.
     */
    private static int leaveResult() throws Exception {
        // Cleared first so a save seen by an earlier call does not count for this one.
        saved = false;
        Phone.press(Phone.OK);
        for (int i = 0; i < 300 && Phone.state() != 33 && Phone.state() != 51; i++) {
            // Unlock messages stop the run until a key is pressed. Without this OK the loop would
            // spend its 300 frames on them and never reach 33 or 51.
            if (Phone.state() == 49 || Phone.state() == 50) {
                Phone.press(Phone.OK);
            } else {
                // The saved message is passed through on the way to 33 or 51, so it is checked on
                // every frame rather than once the loop ends.
                saved |= Phone.state() == 54;
                Phone.frames(1);
            }
        }
        return Phone.state();
    }

    /**
     * Plays the player's match from the pre-match menu to the result (48) as MatchTest's player
     * does: fire at the kick-offs and set pieces only (Arena.gameState 1, 5 to 12), Back in the
     * intro and the replays, fire at the break and the statistics, so that no key lands on a
     * screen the match opens.
     */
    private static void playMatch() throws Exception {
        ok(6);
        Phone.waitFor(60, 100);
        for (int i = 0; i < 4000 && Phone.state() != 48; i++) {
            int state = Phone.state();
            int gameState = Phone.getInt("Arena", "gameState");
            // The press is followed by a wait for the state to change, so a second fire cannot
            // land on the screen the break or the statistics lead to.
            if (state == 44 || state == 45) {
                Phone.press(Phone.FIRE);
                for (int k = 0; k < 300 && Phone.state() == state; k++) {
                    Phone.frames(1);
                }
            } else if (state == 61 || state == 60 && gameState == 0) {
                // && binds tighter than ||: this is the replays (61), or state 60 with gameState
                // 0, the intro.
                Phone.press(Phone.BACK);
            } else if (state == 60 && (gameState == 11 || gameState == 12)) {
                Phone.hold(Phone.FIRE);           // a penalty takes a held fire
                Phone.frames(8);
                Phone.release(Phone.FIRE);
                Phone.frames(10);
            } else if (state == 60 && (gameState == 1 || gameState >= 5 && gameState <= 10)) {
                Phone.press(Phone.FIRE);
                Phone.frames(10);
            } else {
                // Open play and stoppages: no key, only frames.
                Phone.frames(10);
            }
        }
        assertEquals(48, Phone.state());
    }

    /**
     * Sixteen shorts per slot at base slot << 4: points, wins, draws, losses, goals for, goals
     * against, difference, then the last match's goals. A knockout bracket is read as two shorts
     * per slot, the first counted as wins.
     */
    private static short[] scores() throws Exception {
        return (short[]) Phone.get("GameCanvas", "standingsTable");
    }

    private static byte[] order() throws Exception {
        return (byte[]) Phone.get("GameCanvas", "rankOrder");
    }

    private static int slots() throws Exception {
        return Phone.getInt("GameCanvas", "teamCount");
    }

    /** The team ids of the slots (teamInfo holds three ints per slot). */
    private static int[] teams() throws Exception {
        // The first of the three ints of each slot is its team id. Only the used slots (teamCount)
        // are read.
        int[] info = (int[]) Phone.get("GameCanvas", "teamInfo");
        int[] ids = new int[slots()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = info[i * 3];
        }
        return ids;
    }

    /** The standings of the slots without the goals of the last match, which are not saved. */
    private static short[] standings() throws Exception {
        // scores() returns the game's live array (writes to it change the game, as in the
        // season-end test), so it is cloned before it is zeroed.
        short[] table = (short[]) scores().clone();
        for (int base = 0; base < table.length; base += 16) {
            // Offset 7 holds the last match's goals. It is not saved, so it is zeroed on both
            // sides of a comparison across a restart.
            table[base + 7] = 0;
        }
        return table;
    }

    /** Each slot of the range has played the given number of matches, and the order is by the rules. */
    private static void assertTable(int from, int to, int played) throws Exception {
        short[] table = scores();
        byte[] order = order();
        for (int team = from; team < to; team++) {
            // Slot 3 starts at 3 << 4 = 48.
            int base = team << 4;
            assertEquals("matches of slot " + team, played, table[base + 1] + table[base + 2] + table[base + 3]);
            assertEquals(table[base + 1] * 3 + table[base + 2], table[base]);
            assertEquals(table[base + 4] - table[base + 5], table[base + 6]);
        }
        // order lists slots by place. Each place must be ahead of the next by points, or level on
        // points with a difference at least as good. Goals scored are not checked here.
        for (int place = from + 1; place < to; place++) {
            int upper = order[place - 1] << 4;
            int lower = order[place] << 4;
            assertTrue(table[upper] > table[lower]
                    || table[upper] == table[lower] && table[upper + 6] >= table[lower + 6]);
        }
    }

    /**
     * By the masks used in these tests: 1 is the league, 2 the cup, 4 the ladder.
     */
    private static int savedRuns() throws Exception {
        return Phone.record("cnf")[11];     // GameCanvas.savedRunFlags: a bit per saved run
    }

    @Test
    public void leagueRoundIsPlayedSavedAndContinuedAfterARestart() throws Exception {
        Phone.toMainMenu();
        open(LEAGUE, 22);
        Phone.press(Phone.LEFT);                // the shortest match length
        ok(24);
        ok(37);                                 // the first category: 20 teams
        ok(31);
        assertEquals(20, slots());
        assertEquals(0, Phone.getInt("GameCanvas", "currentRound"));
        assertTable(0, 20, 0);
        int[] drawn = teams();

        toPreMatch();
        playMatch();
        // Cloned because stats is the match's own array, and the next match overwrites it.
        int[] stats = (int[]) ((int[]) Phone.get("Arena", "stats")).clone();
        assertEquals(33, leaveResult());
        assertTrue(saved);
        ok(31);
        assertEquals(1, Phone.getInt("GameCanvas", "currentRound"));
        assertTable(0, 20, 1);
        // Slot 0 is the player's team. After one match, its goals for (offset 4) and against
        // (offset 5) are that match's score.
        assertEquals(stats[0], scores()[4]);
        assertEquals(stats[1], scores()[5]);
        assertArrayEquals(drawn, teams());
        byte[] record = Phone.record("lg");
        assertNotNull(record);
        // Byte 1 of the record counts the rounds played: 1 here, 2 after the next round.
        assertEquals(1, record[1]);
        assertEquals(1, savedRuns() & 1);
        short[] table = standings();
        byte[] order = order();

        Phone.toMainMenu();                           // a restart: the menu offers the saved run
        open(LEAGUE, 23);
        // With a run saved, the menu (23) opens on row 1, which continues the run. Row 0 starts a
        // new one.
        assertEquals(1, Phone.getInt("GameCanvas", "cursorIndex"));
        ok(31);
        assertEquals(1, Phone.getInt("GameCanvas", "currentRound"));
        assertArrayEquals(drawn, teams());
        assertArrayEquals(table, standings());
        assertArrayEquals(order, order());

        toPreMatch();                           // the next round, from the record
        assertEquals(33, forfeit());
        ok(31);
        assertEquals(2, Phone.getInt("GameCanvas", "currentRound"));
        assertTable(0, 20, 2);
        assertEquals(stats[1] + 3, scores()[5]);
        assertEquals(2, Phone.record("lg")[1]);
    }

    @Test
    public void cupGroupRoundIsSavedAndContinuedThenANewCupEndsWithTheKnockout() throws Exception {
        Phone.toMainMenu();
        open(CUP, 22);
        ok(24);
        ok(27);
        ok(37);                                 // the first variant: 32 teams in groups of four
        ok(32);
        assertEquals(32, slots());
        assertTrue(((Boolean) Phone.get("GameCanvas", "groupStage")).booleanValue());

        toPreMatch();
        assertEquals(33, forfeit());
        ok(32);
        // Groups are four consecutive slots: 0-3, 4-7, up to 28-31.
        for (int group = 0; group < 32; group += 4) {
            assertTable(group, group + 4, 1);
        }
        byte[] record = Phone.record("cup");
        // Offset 66 = 2 + 32 * 2.
        assertEquals(15, record[2 + 32 * 2]);   // the groups' marker, then the standings
        assertEquals(2, savedRuns() & 2);
        short[] table = standings();
        byte[] order = order();
        int[] drawn = teams();

        Phone.toMainMenu();
        open(CUP, 23);
        ok(32);                                 // continued: the groups again
        assertArrayEquals(drawn, teams());
        assertArrayEquals(table, standings());
        assertArrayEquals(order, order());

        // Starting anew drops the saved run. The knockout variant (16 teams) draws its bracket.
        Phone.press(Phone.BACK);
        Phone.waitFor(5, 100);
        open(CUP, 23);
        // Up to row 0: a new run, which deletes the saved one.
        Phone.press(Phone.UP);
        ok(22);
        assertNull(Phone.record("cup"));
        assertEquals(0, savedRuns() & 2);
        ok(24);
        Phone.press(Phone.DOWN);
        ok(28);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        ok(37);
        ok(30);
        assertEquals(16, slots());
        toPreMatch();
        // The player's pair comes first in fixtures, so index 1 is the opponent.
        int opponent = ((byte[]) Phone.get("GameCanvas", "fixtures"))[1];
        assertEquals(51, forfeit());            // knocked out: the run ends
        short[] wins = scores();
        assertEquals(0, wins[0]);
        assertEquals(1, wins[opponent << 1]);
        // Bracket pairs are adjacent slots (0-1, 2-3, ...). Each has exactly one winner, as a
        // knockout tie has no draw.
        for (int pair = 0; pair < 16; pair += 2) {
            assertEquals(1, wins[pair << 1] + wins[(pair + 1) << 1]);
        }
        // A run that has ended leaves no record and clears its bit.
        assertNull(Phone.record("cup"));
        assertEquals(0, savedRuns() & 2);
    }

    @Test
    public void ladderRoundsAreSavedAndContinuedWithTheOtherDivision() throws Exception {
        Phone.toMainMenu();
        open(LADDER, 22);
        ok(24);
        ok(37);
        ok(31);
        assertEquals(10, slots());
        assertFalse(((Boolean) Phone.get("GameCanvas", "inTopDivision")).booleanValue());
        // Cloned so the restart can be compared with the lower division as it was before.
        int[] division = (int[]) ((int[]) Phone.get("GameCanvas", "otherDivision")).clone();
        assertEquals(10, division.length);

        toPreMatch();
        assertEquals(33, forfeit());
        ok(31);
        // A second round in the same session, won 3-0 this time (the result is set on the result
        // screen, with no unlock yet): the unlock message (50) comes before the saved one.
        toPreMatch();
        Phone.press(Phone.UP);
        ok(48);
        int[] stats = (int[]) Phone.get("Arena", "stats");
        stats[0] = 3;
        stats[1] = 0;
        // With featureFlags cleared, this win unlocks something. Its message (50) then shows
        // before the save.
        Phone.set("GameCanvas", "featureFlags", Integer.valueOf(0));
        Phone.press(Phone.OK);
        Phone.waitFor(50, 100);
        assertEquals(33, leaveResult());
        assertTrue(saved);
        ok(31);
        assertEquals(2, Phone.getInt("GameCanvas", "currentRound"));
        assertTable(0, 10, 2);
        // A loss and a win make 0 + 3 = 3 points for slot 0.
        assertEquals(3, scores()[0]);
        assertEquals(2, Phone.record("ml")[1]);
        assertEquals(4, savedRuns() & 4);
        short[] table = standings();
        byte[] order = order();
        int[] drawn = teams();

        Phone.toMainMenu();
        open(LADDER, 23);
        ok(31);
        assertArrayEquals(division, (int[]) Phone.get("GameCanvas", "otherDivision"));
        assertArrayEquals(drawn, teams());
        assertArrayEquals(table, standings());
        assertArrayEquals(order, order());
        assertEquals(2, Phone.getInt("GameCanvas", "currentRound"));
    }

    @Test
    public void ladderSeasonEndPromotesThePlayerAndTheNextSeasonIsInTheOtherDivision() throws Throwable {
        Phone.toMainMenu();
        dropSavedRuns();                        // the other ladder test leaves its run saved
        open(LADDER, 22);
        ok(24);
        ok(37);
        ok(31);
        int[] other = (int[]) ((int[]) Phone.get("GameCanvas", "otherDivision")).clone();
        int[] drawn = teams();
        // Ten teams play nine rounds (0 to 8), so round 8 is the last.
        Phone.set("GameCanvas", "currentRound", Integer.valueOf(8));   // the season's last round
        toPreMatch();
        Phone.press(Phone.UP);
        ok(48);
        int[] stats = (int[]) Phone.get("Arena", "stats");
        stats[0] = 3;
        stats[1] = 0;
        // These writes go into the game's live table. With the 3-0 set above, slot 0 ends on top.
        scores()[0] = 24;                       // eight wins before: first in the division
        scores()[1] = 8;
        assertEquals(51, leaveResult());        // promoted (49), saved, the season's end
        assertTrue(saved);
        assertEquals(9, Phone.record("ml")[1]);
        // The runner-up is promoted with the player (slot 0, first).
        int promoted = order()[1];
        assertEquals(0, order()[0]);
        assertEquals(210, ((int[]) Phone.get("GameCanvas", "currentLayout"))[0]);

        ok(31);                                 // the next season (52)
        assertTrue(((Boolean) Phone.get("GameCanvas", "inTopDivision")).booleanValue());
        assertEquals(0, Phone.getInt("GameCanvas", "currentRound"));
        assertTable(0, 10, 0);
        int[] teams = teams();
        int[] down = (int[]) Phone.get("GameCanvas", "otherDivision");
        // Teams move slot by slot. In slots 0 and promoted, the promoted teams stay and the old
        // upper team of that slot goes down. Every other slot takes the old upper division's team,
        // and its own team stays below.
        for (int slot = 0; slot < 10; slot++) {
            boolean stays = slot == 0 || slot == promoted;
            assertEquals(stays ? drawn[slot] : other[slot], teams[slot]);
            assertEquals(stays ? other[slot] : drawn[slot], down[slot]);
        }
        // Drops the run so no later test starts with it saved.
        dropSavedRuns();
    }

    private static void dropSavedRuns() throws Throwable {
        Phone.call("GameCanvas", "resetCompetitions", new Object[] {Boolean.TRUE});
    }

    // The rules underneath, called in the running game (from the main menu, whose frames leave
    // the competition state alone).

    private static Object call(String name, Object[] args) throws Throwable {
        return Phone.call("GameCanvas", name, args);
    }

    /** A league of the given type with no results: initCompetitionState sizes the tables. */
    private static void newCompetition(int type, int category) throws Throwable {
        Phone.set("GameCanvas", "competitionType", Integer.valueOf(type));
        Phone.set("GameCanvas", "competitionCategory", Byte.valueOf((byte) category));
        Phone.set("GameCanvas", "currentRound", Integer.valueOf(0));
        call("initCompetitionState", new Object[0]);
    }

    private static void result(int home, int away, int homeGoals, int awayGoals) throws Throwable {
        // recordResult takes slot bases (slot << 4) into the sixteen-short table: slot 2 is 32.
        call("recordResult", new Object[] {Integer.valueOf(home << 4), Integer.valueOf(away << 4),
                Short.valueOf((short) homeGoals), Short.valueOf((short) awayGoals)});
    }

    @Test
    public void standingsGoByPointsThenGoalDifferenceThenGoals() throws Throwable {
        Phone.toMainMenu();
        newCompetition(8, 7);
        result(0, 1, 1, 0);                     // 0: 3 points, +1
        result(2, 3, 2, 2);                     // 2 and 3: 1 point, 0
        result(4, 5, 0, 4);                     // 5: 3 points, +4
        result(6, 7, 3, 1);                     // 6: 3 points, +2, 3 goals
        result(8, 9, 4, 2);                     // 8: 3 points, +2, 4 goals
        call("sortStandings", new Object[] {Integer.valueOf(0), Integer.valueOf(20)});
        byte[] order = order();
        // 5 leads on difference. 8 and 6 are level on points and difference, and 8's four goals to
        // 6's three put it ahead.
        assertArrayEquals(new byte[] {5, 8, 6, 0, 2, 3}, java.util.Arrays.copyOf(order, 6));
        assertTable(0, 10, 1);
        short[] table = scores();
        // Points of slot 5, draws of slot 3, then losses and goals against of slot 4.
        assertEquals(3, table[5 << 4]);
        assertEquals(1, table[(3 << 4) + 2]);
        assertEquals(1, table[(4 << 4) + 3]);
        assertEquals(4, table[(4 << 4) + 5]);
    }

    @Test
    public void fixturesPairEveryTeamOnceARoundAndEveryTwoTeamsOnceASeason() throws Throwable {
        Phone.toMainMenu();
        // Sizes are pairs per round: 10 pairs for 20 teams, 5 pairs for a division of 10.
        int[] sizes = {10, 5};                  // league of 20, ladder division of 10
        for (int s = 0; s < sizes.length; s++) {
            int teams = sizes[s] * 2;
            boolean[][] met = new boolean[teams][teams];
            // A season is teams - 1 rounds. For 20 teams, 19 rounds of 10 pairs make 190 = 20 * 19
            // / 2 matches, so no pair repeats only if every pair meets once.
            for (int round = 0; round < teams - 1; round++) {
                Phone.set("GameCanvas", "currentRound", Integer.valueOf(round));
                byte[] pairs = (byte[]) call("createFixtures", new Object[] {Integer.valueOf(sizes[s])});
                boolean[] playing = new boolean[teams];
                for (int i = 0; i < pairs.length; i += 2) {
                    int home = pairs[i], away = pairs[i + 1];
                    // No team may appear twice in one round.
                    assertFalse(playing[home] || playing[away]);
                    playing[home] = playing[away] = true;
                    assertFalse("round " + round + ": " + home + "-" + away + " again", met[home][away]);
                    met[home][away] = met[away][home] = true;
                }
                assertEquals(0, pairs[0]);      // the player's team is in the first pair
            }
        }
    }

    @Test
    public void knockoutDrawPairsGroupWinnersWithOtherGroupsRunnersUp() throws Throwable {
        Phone.toMainMenu();
        newCompetition(9, 6);                   // 16 teams in four groups
        assertEquals(16, slots());
        int[] info = (int[]) Phone.get("GameCanvas", "teamInfo");
        String[] names = new String[16];
        for (int slot = 0; slot < 16; slot++) {
            // Ids of 100 + slot cannot be mistaken for slot numbers. teamsMinus100 maps them back.
            info[slot * 3] = 100 + slot;
            names[slot] = "team" + slot;
        }
        Phone.set("GameCanvas", "clubNames", names);
        // Final group tables, four slots each: the player (0) second in group A.
        byte[] ranking = {3, 0, 1, 2, 5, 4, 7, 6, 9, 8, 10, 11, 15, 14, 13, 12};
        // Places 0-3 are group A, 4-7 group B, and so on. A: winner 3, runner-up 0. B: 5 and 4. C:
        // 9 and 8. D: 15 and 14.
        Phone.set("GameCanvas", "rankOrder", ranking.clone());
        assertTrue(((Boolean) call("setupKnockoutStage", new Object[0])).booleanValue());
        assertEquals(8, slots());
        // Group A's runner-up meets group B's winner and A's winner meets B's runner-up in the
        // other half; C and D the same way. The player's slot stays 0.
        int[] expected = {0, 5, 8, 15, 3, 4, 9, 14};
        // Pairs: (0, 5) and (8, 15) in one half, (3, 4) and (9, 14) in the other.
        assertArrayEquals(expected, teamsMinus100());
        assertEquals("team0", ((String[]) Phone.get("GameCanvas", "clubNames"))[0]);
        // 16 shorts: two for each of the eight slots left.
        assertEquals(16, scores().length);

        newCompetition(9, 6);                   // third in the group: out
        // Swapping places 1 and 2 puts the player third in group A, so setupKnockoutStage returns
        // false.
        ranking[1] = 1;
        ranking[2] = 0;
        Phone.set("GameCanvas", "rankOrder", ranking);
        assertFalse(((Boolean) call("setupKnockoutStage", new Object[0])).booleanValue());
    }

    private static int[] teamsMinus100() throws Exception {
        int[] ids = teams();
        for (int i = 0; i < ids.length; i++) {
            ids[i] -= 100;
        }
        return ids;
    }

    @Test
    public void standingsRecordReadsBackUnchanged() throws Throwable {
        Phone.toMainMenu();
        newCompetition(10, 7);
        Phone.set("GameCanvas", "currentRound", Integer.valueOf(3));
        // Three rounds, every slot in each: losses are rebuilt from the round count.
        result(0, 1, 300, 2);                   // goals take two bytes
        result(2, 3, 1, 1);
        result(4, 5, 1, 1);
        result(6, 7, 1, 1);
        result(8, 9, 1, 1);
        result(1, 2, 0, 5);
        result(3, 0, 2, 1);
        result(5, 4, 2, 0);
        result(7, 6, 0, 1);
        result(9, 8, 1, 0);
        result(0, 2, 2, 2);
        result(1, 3, 0, 1);
        result(4, 6, 1, 2);
        result(5, 7, 1, 0);
        result(8, 9, 1, 1);
        short[] written = standings();
        // Six bytes for each of the ten slots: 60 bytes.
        byte[] data = new byte[10 * 6];
        // writeStandings returns the offset after the last byte it wrote: 60 when it starts at 0.
        assertEquals(data.length, ((Integer) call("writeStandings", new Object[] {data, Integer.valueOf(0)})).intValue());
        // A fresh array of 160 = 10 * 16 shorts, so everything compared afterwards must come from
        // readStandings.
        Phone.set("GameCanvas", "standingsTable", new short[160]);
        assertEquals(data.length, ((Integer) call("readStandings", new Object[] {data, Integer.valueOf(0)})).intValue());
        assertArrayEquals(written, standings());
    }

    @Test
    public void aRunRecordReadBeforeItIsSavedIsStartedInItsOwnStore() throws Throwable {
        Phone.toMainMenu();
        call("deleteRecord", new Object[] {"lg"});
        byte[] cnf = Phone.record("cnf");
        // Reading a deleted run record creates it holding the returned header, and leaves cnf as
        // it was.
        byte[] header = (byte[]) call("loadRecordBytes", new Object[] {"lg"});
        assertArrayEquals(header, Phone.record("lg"));
        assertArrayEquals(cnf, Phone.record("cnf"));
    }

    @Test
    public void simulatedMatchesGiveEveryGoalAScorerAndKnockoutTiesAWinner() throws Throwable {
        Phone.toMainMenu();
        newCompetition(9, 1);                   // a knockout cup: no draws
        int[] info = (int[]) Phone.get("GameCanvas", "teamInfo");
        // Indexes 2 and 5 are the third ints of slots 0 and 1.
        info[2] = 0x123456;
        info[5] = 0x654321;
        for (int i = 0; i < 200; i++) {
            // result: goals at 0 and 1, the home scorers' counts at 2 to 4, the away scorers' at 5
            // to 7. It is run 200 times because results vary.
            int[] result = (int[]) call("simulateMatch", new Object[] {Integer.valueOf(0), Integer.valueOf(1)});
            assertTrue(result[0] != result[1]);
            assertEquals(result[0], result[2] + result[3] + result[4]);
            assertEquals(result[1], result[5] + result[6] + result[7]);
        }
    }
}
