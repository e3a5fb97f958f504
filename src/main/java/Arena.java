/*
 * Runs a football match held entirely in static fields. Setup order matters: buildPlayerList must
 * come before startMatch, and initAiBuffers before buildCellHeights. Each tick, updateMatch moves
 * the ball and fits both teams' formation blocks to it, refreshes a 32 x 16 influence grid,
 * predicts who reaches the ball first, and picks pass targets, support runs and markers before it
 * advances gameState. renderFrame then eases the camera, projects and depth-sorts a sprite queue,
 * records it into a 130-frame replay ring, and draws the HUD, banner and fade overlays. Set-piece
 * starters place the ball and players when a state is entered. eventFlags, stats and the candidate
 * tables carry data between these steps.
 */
import javax.microedition.lcdui.Image;

/**
 * Match controller held entirely in static state. The pitchPlayers array holds side 0 in slots 0..10
 * and side 1 in slots 11..21, and many loops and bit masks depend on that split. One tick is
 * updateMatch, which ends by running runStateMachine, followed by renderFrame.
 */
public final class Arena {

    /**
     * Three counters per entry group: the value at base + team counts for that team. Base 0 counts
     * ticks with a last toucher, 9 counts corners awarded, 12 counts fouls and 15 counts
     * offsides. startMatch zeroes only the first two counters of each group of three.
     */
    public static final int[] tally = {0, 0, 2, 0, 0, 252, 0, 0, 253, 0, 0, 89, 0, 0, 129, 0, 0, 215};
    /**
     * Six match counters. [0] and [1] are the goals of side 0 and side 1 shown in the HUD. [2] and
     * [3] are each side's shoot-out record: goals in the low byte, a two-bit result per round from
     * bit 8 (1 scored, 2 missed), and a sudden-death result in bits 18..19. [4] and [5] start at 5
     * and drop once per kick in the five rounds, so they reach 0. In sudden death each goal then
     * adds one to them.
     */
    public static final int[] stats = new int[6];
    /**
     * Stamina rates with one row of three per skill level. applyDifficulty stores row references
     * in energyRates, so the rows are shared rather than copied.
     */
    private static final int[][] energyRateTable = { {64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, 0, 32} };
    /**
     * Per-level tuning rows of 18 values, chosen by choiceTable[1][0] - 1. In this class [0] is
     * the width of the marking box (setMarkingBounds). [5] is the limit that holds the defending
     * block's centre line back (updateMatch). [13] is half the per-step reach growth of role-bit-1
     * players in the interception search.
     */
    public static final int[][] skillTable = {{5120, 1536, 2304, 2560, 130, -5120, 115, 2048, 13, 5, 7, 65, -1, 46, 69, 1024, 200, 190}, {5120, 1280, 2048, 2304, 138, -3840, 130, 1792, 9, 3, 5, 39, 20, 46, 69, 1280, 220, 230}, {6400, 1024, 1792, 2048, 153, -2560, 146, 1536, 6, 1, 2, 19, 10, 57, 92, 1536, 240, 256}, {6400, 768, 1536, 1792, 153, -1280, 153, 1280, 3, 0, 0, 9, 10, 57, 92, 1536, 240, 256}};
    /**
     * One-element rows by skill level. Entering state 2 passes aimSpeedCap[0] to Unit.setSpeedCap.
     */
    private static final int[][] aimSpeedCapTable = { {192}, {169}, {153}, {153} };
    /**
     * World point (x, y) that set-piece states 6 and 10 swap with cameraTarget to preview the
     * attacked goal, and later swap back. startCorner and startFreeKick fill it with x at ±12160
     * or ±10880 toward the possessing side's attacking end, and y 0.
     */
    private static int[] previewTarget = new int[2];
    /**
     * Label indices into GameCanvas.labels, one row per variant choiceTable[3][0] - 1. Row 0 holds
     * 13 entries and row 1 holds 16. The state-specific jumps in renderFrame (11, 9 and 12 for row
     * 0; 14, 12 and 15 for row 1) therefore stay inside their rows.
     */
    private static int[][] tipLabels = { {74, 75, 54, 55, 56, 57, 58, 67, 68, 80, 81, 82, 83}, {76, 77, 59, 60, 61, 62, 63, 64, 69, 70, 71, 72, 84, 85, 86, 87} };
    /**
     * Computed once from MathUtil. renderFrame compares speed times this value with the carrier's
     * velocity projected on its facing.
     */
    private static final int cos12 = MathUtil.cos(12);
    /**
     * Six shorts read by loadShorts(883, 12) in initSprites and handed to the goal Sprite.
     * releaseBuffers(true) drops them together with the sprite.
     */
    private static short[] shortTable;

    /**
     * Eight rows of 16 values, 128 in all. buildCellHeights mirrors them into all four quadrants of
     * the 32 x 16 cellHeights grid. The -255 entries sit in the first row and in the last column
     * of each row.
     */
    private static final short[] heightPattern = { -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68, 84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168, 184, 200, 216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132, 148, 164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232, 248, 262, -255 };
    /**
     * The eight neighbour cells around a grid cell, as (dx, dy) pairs. nudgeCell and
     * nudgeCellCentered read them from the end, taking dy first and then dx.
     */
    private static final int[] neighbourOffsets = { -1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1 };
    /**
     * Pairs of (dx, dy) cell offsets, tried from the end, used when a support player has room to move
     * ahead of the expected holder.
     */
    private static final int[] runOffsets = { 4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4 };
    /**
     * Pairs of (dx, dy) cell offsets used instead of runOffsets when the expected holder is within 3
     * columns of its side's offside column, or the support player has role flag 0x10.
     */
    private static final int[] offsideRunOffsets = { -2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5 };
    public static final int[] startDirections = { 2, 1, 0, 1, -2, 1 };
    /**
     * Indexes 0 and 1 hold each side's current offside x, between -13440 and 13440. Indexes 2 and
     * 3 hold the copy notifyBallPlayed takes at the moment of a pass, which the replay draws as a
     * line.
     */
    public static final int[] offsideLines = new int[4];
    /**
     * Grid column of each side's offside line. resetOffside puts in 32 and 0 when the line returns
     * to the goal line. updateMatch reads it to keep support runs onside.
     */
    public static final int[] offsideColumns = new int[2];
    /**
     * Indexed by choiceTable[11][0] - 1 when state 0 is entered. Entries 3 and 4 start the match
     * with the mirrored view.
     */
    private static final boolean[] mirrorChoices = { false, false, false, true, true };
    /**
     * Read as x, y pairs: index 2/3 is the camera start for state 0, and 4/5, 6/7 and 8/9 are the
     * successive pan targets in updateWalkOut.
     */
    private static final int[] cameraConstants = { 10000, 14000, 15000, 10000, 2048, 6240, -2048, 6240, 0, 6240 };
    /**
     * Pause flag. renderFrame sets it on key bit 512 and draws the scanline overlay while it
     * holds. While paused, updateMatch returns at once and the banner, tip, portrait and
     * substitution counters stop counting.
     */
    public static boolean wasPaused;
    /**
     * resetRound copies this into wasPaused and then clears it, so a pause requested earlier
     * carries into the new round.
     */
    public static boolean pauseRequested;
    /**
     * Gates the match clock. It is set on entering state 2 (except in screen mode 34) and when the
     * kick is taken in state 6. Entering state 3 clears it.
     */
    private static boolean timerRunning;
    /**
     * Clock ticks of the current period. The stoppage checks compare it with timeLimit, and
     * drawHud and the goal record turn it into minutes with speedFactor.
     */
    private static int elapsedTicks;
    /**
     * Tick at which the period's time is up. resetRound sets baseTime * 390, and each time-up in
     * state 3 sets the next limit as a fixed total divided by speedFactor.
     */
    private static int timeLimit;
    /**
     * Set to 90 / baseTime by resetRound. drawHud turns ticks into seconds as ticks * speedFactor
     * / 13, and goal minutes are ticks * speedFactor / 780.
     */
    private static int speedFactor;
    public static int timeScale;
    /**
     * 0 and 1 are the halves, 2 and 3 the periods of extra time, 4 the five shoot-out rounds and 5
     * sudden death, as the time-up handling and state 5 advance it.
     */
    public static int matchPeriod;
    /**
     * When set, projectPoint negates world x and setMirrorView swaps the left and right key masks,
     * so the picture and the controls flip together.
     */
    public static boolean mirrorView;
    /**
     * Unit credited with each goal, in scoring order. The slot index is the number of goals
     * already scored, and state 3 grows the array by five when it is full.
     */
    public static Unit[] goalScorers;
    /**
     * Two bytes per goal. The first is the minute, with bit 7 set for a goal after the time limit;
     * the second is the side that got the goal.
     */
    public static byte[] goalDetails;
    /**
     * Text for the goal banner and the replay footer. State 3 builds it from the scorer, the
     * minute and markers; in a shoot-out it is the kicker's label.
     */
    private static String statusText;
    /**
     * Bit field. The low two bits hold the result: 0 means side 0 won, 1 means side 1 won, and bit
     * value 2 marks a draw. Bit value 4 is set at stateTimer 78 of a goal. Bit value 8 makes
     * renderFrame draw the HUD, the bottom bar and the name box. resetRound starts it at 10.
     */
    public static int playState;
    /**
     * The training tip shown in mode 34: its text, the ticks it has been on screen, and its index
     * into tipLabels[variant].
     */
    private static String tipText;
    private static int tipTicks;
    private static int tipIndex;
    /**
     * Output of projectPoint. Several callers also write these just before moveCamera, which reads
     * them as a screen-pixel offset.
     */
    public static int screenX;
    public static int screenY;
    /**
     * 39 screen coordinates set by initHudLayout, mostly (x, y) pairs for HUD text, badges, the
     * power bar, the name box and the shoot-out gauges.
     */
    private static int[] hudLayout;
    /**
     * Camera centre in world units, eased toward its target by moveCamera.
     */
    private static int panX;
    private static int panY;
    /**
     * Camera velocity in world units per call. It is kept between calls so moveCamera can limit
     * the change in velocity.
     */
    private static int panVelX;
    private static int panVelY;
    /**
     * Screen position of the world origin. Each live frame derives it from panX and panY so the
     * pan point appears near (65, 64). Every replay frame stores it.
     */
    public static int centerX;
    public static int centerY;
    /**
     * While latched, the carrier camera does not move. latchX and latchY hold the carrier position
     * on the last unlatched frame, and distance from it releases the latch.
     */
    private static boolean cameraLatched;
    private static int latchX;
    private static int latchY;
    /**
     * When set and active, the camera follows this unit ahead of every other rule in renderFrame.
     */
    private static Unit cameraPlayer;
    /**
     * Fixed world point the camera pans to when no cameraPlayer applies. Set-piece states and the
     * end-of-match tour rewrite it.
     */
    private static int[] cameraTarget;
    /**
     * maxSpeed values passed to moveCamera when following cameraPlayer and cameraTarget.
     */
    private static int playerCamSpeed;
    private static int targetCamSpeed;
    /**
     * Side the alternative camera leans toward: a screen offset of +13 for side 0 and -13
     * otherwise.
     */
    private static int viewSide;
    /**
     * Bit value 1 is the side that kicks off next, and bit value 2 marks a pending half-time swap.
     * Entering state 1 consumes the swap.
     */
    private static int kickOffFlags;
    public static int sceneTick;
    /**
     * Side that has the ball for restarts and for first-to-ball ties. setPossessionSide always
     * sets defendingSide to the other side in the same call.
     */
    public static int possessionSide;
    private static int defendingSide;
    public static Unit[] pitchPlayers;
    /**
     * Names for the substitution panel: entering names in the first half, leaving names in the
     * second. They are cleared when substitutionTimer runs out.
     */
    public static String[] substitutionNames;
    /**
     * lastToucher drives possession, the formation blocks and the camera. lastKicker becoming
     * non-null ends the wait in set-piece states 6 and 10.
     */
    public static Unit lastKicker;
    public static Unit lastToucher;
    /**
     * Side-0 unit under user control. It is normally changed through setControlledPlayer, which
     * resets the hold and the key latch; the goal and card code assign it directly.
     */
    public static Unit controlledPlayer;
    /**
     * Remaining calls of chooseControlledPlayer before a switch is allowed.
     */
    public static int controlHold;
    /**
     * 756-byte copy taken at resource offset 866 by buildPlayerList.
     */
    public static byte[] selectionOrder;
    /**
     * Ball-model constants fixed by computeAimConstants and used to derive the Unit pass ranges.
     */
    public static int groundFriction;
    public static int bounceFactor;
    /**
     * 0..3, from choiceTable[1][0] - 1. It selects rows from every per-level table.
     */
    public static int skillLevel;
    public static int[][] sideSkills = new int[2][];
    public static int[] aimSpeedCap;
    public static int[][] energyRates = new int[2][];
    public static boolean altControls;
    public static Unit unusedPlayer;
    /**
     * Players in the free-kick wall: 0 for no wall, 2 for a spot beyond ±9216, 3 for a wide spot
     * and 4 for a central spot in the attacking third.
     */
    private static int wallSize;
    /**
     * Shoot-out rounds completed. pickShootoutTaker uses it to walk down the slots.
     */
    private static int shootoutRound;
    public static Image[] feetImages;
    public static byte[] feetRects;
    public static Image[] headImages;
    public static byte[] headRects;
    public static Image[] kitImages;
    public static byte[][] kitRects;
    /**
     * Sprite queue rows of id, world x, world y, height, screen x and screen y. Ids 0..2 are
     * propTable kinds, 3 is the ball, and 32 | index is a player.
     */
    private static int[][] drawQueue;
    private static int drawCount;
    /**
     * One row per static scene marker: kind, world x, world y, height, anchor flags, screen dx,
     * screen dy, width, height. The kind is 0 or 1 for a goalSprite layer and 2 for the marker
     * image. initSprites and sizeCornerFlags fill the width and height columns, so rows with zero
     * size stay invisible until then.
     */
    private static short[][] propTable = {{2, -13440, -8704, 0, 36, 0, 0, 0, 0}, {2, -13440, 8704, 0, 36, 0, 0, 0, 0},
            {2, 13440, 8704, 0, 36, 0, 0, 0, 0}, {2, 13440, -8704, 0, 36, 0, 0, 0, 0},
            {0, -13440, 1093, 0, 40, 0, 0, 0, 0}, {0, -13440, -1093, 0, 40, 0, 0, 0, 0},
            {0, 13440, 1093, 0, 36, 0, 0, 0, 0}, {0, 13440, -1093, 0, 36, 0, 0, 0, 0},
            {1, -13440, 0, 625, 24, 0, 0, 0, 0}, {1, 13440, 0, 625, 20, 0, 0, 0, 0}};
    private static boolean pressFlag;
    /**
     * showSelection enables the controlled player's name, power bar and edge arrow. showPassTarget
     * enables the pass target's arrow. Set-piece entries set both, and replay drawing turns them
     * off until it restores them.
     */
    public static boolean showSelection;
    public static boolean showPassTarget;
    public static boolean altCamera;
    private static Image badgeHome;
    private static Image badgeAway;
    private static Image powerFrame;
    private static Image powerBar;
    private static Image markerImage;
    private static Image goalImage;
    private static byte[] goalRects;
    public static Image labelImages;
    public static byte[] labelBytes;
    private static Image portraitImage;
    private static Image altPortrait;
    private static Image arrowSheet;
    private static Image gaugeSheetA;
    private static Image gaugeSheetB;
    public static Image overlayImage;
    private static Sprite goalSprite;
    /**
     * Remaining fade frames. A value of 8 starts a fade that fadeScreen draws as scanlines, then
     * full black at steps 5 and 4, then scanlines again. moveCamera snaps to its target while the
     * value is 4.
     */
    private static int fadeSteps;
    /**
     * Countdown for the score banner, started at 52. renderFrame opens the banner over the first
     * ticks, draws its content in the middle and closes it at the end.
     */
    private static int bannerTicks;
    /**
     * Animation frame of the stoppage player's portrait, counted up by renderFrame.
     */
    private static int portraitFrame;
    /**
     * Frames the substitution panel stays on screen. It is set to 39 when names are stored.
     */
    private static int substitutionTimer;
    /**
     * 130 recorded frames. ringWrite is the next slot to write, ringRead the slot being replayed,
     * and ringCount the number filled. ringCount follows the write index, so 129 is the largest
     * value it reaches.
     */
    private static int[][] replayRing;
    private static int ringRead;
    private static int ringWrite;
    private static int ringCount;
    /**
     * replayActive makes updateMatch skip and renderFrame play the ring. replayPaused freezes
     * playback.
     */
    public static boolean replayPaused;
    public static boolean replayActive;
    /**
     * recordReplay makes renderFrame store frames. recordTicks, when non-zero, counts the frames
     * still to record. replayTicks counts the pause at the end of a loop. replayLoop makes the
     * replay end after the newest frame instead of pausing there.
     */
    private static boolean recordReplay;
    private static int recordTicks;
    private static int replayTicks;
    private static boolean replayLoop;
    /**
     * Per side: [0..2] the predicted ball x, y and z where its candidate can meet it, [3] the path
     * step, [4] the distance at that step, and [5] 1 when that side is judged first to the ball.
     */
    public static int[][] candidateInfo;
    /**
     * Per-side interception candidate. It is rebuilt every odd frame in states 2 and 6, or set
     * directly by placePenaltyTaker.
     */
    public static Unit[] candidates;
    /**
     * Per side, 11 indices into pitchPlayers ordered by the height of each player's cell, most
     * advanced first. It is refreshed every 8th frame.
     */
    public static byte[][] sortedIndices;
    /**
     * cellHeights is an influence field over the grid: built from heightPattern, then shifted as
     * players and the ball move. cellOccupancy counts the players in each cell.
     */
    public static short[] cellHeights;
    public static byte[] cellOccupancy;
    /**
     * World centre of the last cell passed to setCellFromIndex.
     */
    public static int cellX;
    public static int cellY;
    /**
     * Side whose defenders were last given markers, and the box (xMin..xMax, yMin..yMax) that an
     * attacker must stand in to be marked.
     */
    private static int markingSide;
    private static int xMin;
    private static int xMax;
    private static int yMax;
    private static int yMin;
    /**
     * Set by fixMarkingBounds during throw-ins so the box stays fixed. Leaving state 9 clears it.
     */
    private static boolean markingLocked;
    /**
     * Pass targets for the user's player and for the last toucher's team. Each is kept for up to
     * targetHold frames.
     */
    public static Unit userPassTarget;
    public static Unit aiPassTarget;
    private static int targetHold;
    /**
     * The two support players for expectedHolder and their target cells. A cell of -1 means none.
     */
    public static Unit[] supportRunners;
    public static Unit expectedHolder;
    public static int[] supportCells;
    /**
     * Per-side unit to cross to, from updateCrossTarget.
     */
    public static Unit[] crossTargets;
    /**
     * Per side, three x lines set by updateMatch, ordered from the side's deepest line [0] to its
     * most advanced [2]. They feed Unit.placeFormation, updateMarking and the state-8 boundary
     * line.
     */
    public static int[][] sideSlots;
    /**
     * gameState before the last transition.
     */
    public static int prevState;
    // No match state before the first match, as startMatch(0) and clearState leave it: a forfeit
    // before any match (39 to 48) runs clearState, which must not leave the intro state 0.
    public static int gameState = -1;
    /**
     * State requested for the next runStateMachine call. A difference from gameState runs the old
     * state's leave code and the new one's entry code.
     */
    private static int nextState;
    /**
     * Countdown for the current state. subState is the step inside states 0, 6, 10 and 13.
     */
    private static int stateTimer;
    public static int subState;
    /**
     * Where play stopped. The next restart places the ball and players from this point.
     */
    private static int eventX;
    private static int eventY;
    /**
     * Why play stopped. 1 and 2: ball over a touchline (1 on the negative-y side). 4 and 8: a goal
     * for side 1 or side 0. 16 and 32: over the negative-x or positive-x end line. 64: the
     * positive-y corner. 256: offside. 512: a foul in the box. 1024: another foul. 2048 and 4096:
     * cards. 8192: time up.
     */
    public static int eventFlags;
    /**
     * offsidePlayer is the first player caught offside since the last reset. stoppagePlayer is the
     * unit a restart or card sequence is built around.
     */
    private static Unit offsidePlayer;
    private static Unit stoppagePlayer;
    /**
     * Spot of the pending foul, copied to eventX and eventY by checkStoppages.
     */
    private static int foulX;
    private static int foulY;

    /**
     * Sets altControls when settings row 3 holds 1.
     */
    public static final void readControlOption() {
        altControls = GameCanvas.choiceTable[3][0] == 1;
    }
    /**
     * Clears the per-round clock and derives the timing factors from the chosen length,
     * choiceTable[0][choiceTable[0][0]]. A chosen length of 0 would divide by zero here.
     */
    public static final void resetRound() {
        wasPaused = pauseRequested;
        pauseRequested = false;
        timerRunning = false;
        elapsedTicks = 0;
        matchPeriod = 0;
        playState = 10;
        int baseTime = GameCanvas.choiceTable[0][GameCanvas.choiceTable[0][0]];
        // Example: a chosen length of 10 gives speedFactor 9, timeScale (9 << 8) / 780 = 2 and
        // timeLimit 3900 ticks. drawHud shows 3900 ticks as 3900 * 9 / 13 = 2700 seconds, 45:00.
        timeScale = ((speedFactor = 90 / baseTime) << 8) / 780;
        timeLimit = baseTime * 390;
        sceneTick = 0;
    }
    /**
     * Selects the per-side skill rows by choiceTable[1][0] - 1, which must be 0..3. Side 0 always uses
     * skillTable[1] and side 1 follows the chosen level; the stamina rate rows (energyRates) go the
     * other way, side 0 following the level and side 1 keeping energyRateTable[1].
     */
    public static final void applyDifficulty() {
        skillLevel = GameCanvas.choiceTable[1][0] - 1;
        sideSkills[0] = skillTable[1];
        sideSkills[1] = skillTable[skillLevel];
        aimSpeedCap = aimSpeedCapTable[skillLevel];
        energyRates[0] = energyRateTable[skillLevel];
        energyRates[1] = energyRateTable[1];
    }
    /**
     * Reads 366 bytes at offset 0 of /s and builds both sides' formations from them. The
     * GameCanvas formation tables are cleared afterwards, so both loadFormation calls must come
     * first.
     */
    public static final void loadResources() {
        GameCanvas.openStream("/s");
        GameCanvas.loadResource(0, 366);
        GameCanvas.closeStream();
        Unit.loadFormation(0);
        Unit.loadFormation(1);
        GameCanvas.releaseResources();
        GameCanvas.formationFigures = null;
        GameCanvas.formationVariants = null;
        GameCanvas.formationPositions = null;
    }
    /**
     * Builds the 22-entry player list from allPlayers. Sources 0..10 fill slots 0..10, and
     * sources 16..26 fill slots 11..21. allPlayers 11..15 are skipped, which is why applySubstitutions
     * and the side-1 checks read allPlayers from 16.
     */
    public static final void buildPlayerList() {
        Unit.loadStepOffsets();
        // Reads 756 bytes at offset 866 into GameCanvas.resourceData.
        GameCanvas.loadResource(866, 756);
        selectionOrder = new byte[756];
        // The first 756 bytes of resourceData are copied because the buffer is reused by later
        // reads.
        System.arraycopy(GameCanvas.resourceData, 0, selectionOrder, 0, 756);
        pitchPlayers = new Unit[22];
        int slot = 0;
        int source = 0;
        while (slot < 22) {
            // When source reaches 11 it jumps to 16, so slot 11 takes squad entry 16 and slot 21
            // takes entry 26.
            if (source == 11) {
                source += 5;
            }
            pitchPlayers[slot] = GameCanvas.squadPlayers[source];
            slot++;
            source++;
        }
    }
    /**
     * Resets the score and round state. Only side 0 also resets the match state machine, the player
     * states and the event flags; any other side keeps them.
     */
    public static final void startMatch(int side) {
        for (int i = 0; i < 18; i += 3) {
            tally[i] = 0;
            tally[i + 1] = 0;
        }
        shootoutRound = 0;
        goalScorers = new Unit[5];
        goalDetails = new byte[10];
        // The score and shoot-out fields are reset, and stats[4] and stats[5] start at five
        // attempts per side.
        stats[0] = 0;
        stats[1] = side;
        stats[2] = 0;
        stats[3] = 0;
        stats[4] = 5;
        stats[5] = 5;
        if (side != 0) {
            return;
        }
        // gameState and nextState both at -1 make runStateMachine do nothing until
        // chooseStartState or setGameState picks a state. Leaving -1 runs no leave code.
        targetHold = 0;
        controlHold = 0;
        prevState = -1;
        gameState = -1;
        nextState = -1;
        eventFlags = 0;
        bannerTicks = 0;
        GameCanvas.substitutionCount = 0;
        Unit.resetState();
        kickOffFlags = 0;
        // Must run before resetOffside so that possessionSide and defendingSide are set for the first
        // state entry.
        setPossessionSide(0, false);
        resetOffside();
        GameCanvas.messageTimer = 0;
    }
    /**
     * Reads the camera option and clears the pan velocity and the latch. panX and panY are left
     * alone, because the state entries set them.
     */
    public static final void resetCamera() {
        altCamera = GameCanvas.choiceTable[4][0] == 1;
        panVelX = 0;
        panVelY = 0;
        cameraLatched = false;
        latchX = 0;
        latchY = 0;
        // Default maxSpeed values for moveCamera. Leaving states 0 and 10 restores targetCamSpeed
        // to 157.
        playerCamSpeed = 196;
        targetCamSpeed = 157;
        viewSide = 0;
    }
    /**
     * Chooses the entry state for the current screen mode. Mode 34 starts at state 1 with
     * training tips and a random mirror. Mode 35 loads the shoot-out gauges, forces every player visible
     * and enters state 12 in match period 4. Any other mode starts at state 0.
     */
    public static final void chooseStartState() {
        if (GameCanvas.competitionType != 34 && GameCanvas.competitionType != 35) {
            nextState = 0;
            return;
        }
        // Both special modes skip state 0, whose leave code would otherwise load the goal sprite,
        // so it is loaded here.
        initSprites();
        if (GameCanvas.competitionType == 34) {
            // Applies GameCanvas.opponentCount: side-1 players beyond it become inactive.
            refreshOpponents(false, false);
            int variant = GameCanvas.choiceTable[3][0] - 1;
            // tipIndex must already be inside tipLabels[variant]. The variant is choiceTable[3][0] - 1,
            // so only values 1 and 2 are valid.
            int step = tipLabels[variant][tipIndex];
            tipText = GameCanvas.labels[step];
            setMirrorView(MathUtil.nextRandom(2) == 0);
            nextState = 1;
            return;
        }
        GameCanvas.openStream("/t");
        arrowSheet = GameCanvas.loadImage(1147, 123);
        gaugeSheetA = GameCanvas.loadImage(1270, 121);
        gaugeSheetB = GameCanvas.loadImage(1391, 120);
        GameCanvas.releaseResources();
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            // pathStep 2 makes renderFrame queue the player for depth sorting. pathStep 1 draws it
            // at once, and 0 hides it.
            pitchPlayers[length].pathStep = 2;
        }
        matchPeriod = 4;
        nextState = 12;
    }
    /**
     * Tears the match down: runs the leave code for the current state, releases other classes'
     * tables and drops every match reference held here.
     */
    public static final void clearState() {
        wasPaused = false;
        nextState = -1;
        // With nextState -1, runStateMachine runs only the current state's leave code and then
        // sets gameState to -1, which no entry or run case handles.
        runStateMachine();
        RaceScene.release();
        Unit.clearStatics();
        WireframeDrawer.releaseTable();
        goalScorers = null;
        goalDetails = null;
        statusText = null;
        replayRing = null;
        hudLayout = null;
        cameraPlayer = null;
        cameraTarget = null;
        pitchPlayers = null;
        substitutionNames = null;
        lastKicker = null;
        lastToucher = null;
        controlledPlayer = null;
        unusedPlayer = null;
        selectionOrder = null;
        feetImages = null;
        feetRects = null;
        headImages = null;
        headRects = null;
        kitImages = null;
        kitRects = null;
        drawQueue = null;
        badgeHome = null;
        badgeAway = null;
        powerFrame = null;
        powerBar = null;
        markerImage = null;
        goalImage = null;
        labelImages = null;
        labelBytes = null;
        arrowSheet = null;
        gaugeSheetA = null;
        gaugeSheetB = null;
        goalSprite = null;
        offsidePlayer = null;
        stoppagePlayer = null;
        sideSkills[0] = null;
        sideSkills[1] = null;
        aimSpeedCap = null;
        energyRates[0] = null;
        energyRates[1] = null;
        candidateInfo = null;
        candidates = null;
        sortedIndices = null;
        cellHeights = null;
        cellOccupancy = null;
        userPassTarget = null;
        aiPassTarget = null;
        sideSlots = null;
        supportRunners = null;
        supportCells = null;
        crossTargets = null;
        expectedHolder = null;
        GameCanvas.matchData = null;
    }
    /**
     * Drops the match buffers that the load steps createBuffers, initReplayRing, initHudLayout
     * and initAiBuffers allocate. With all, the marker sprite that initSprites loaded goes too,
     * with the frame bytes and sequence table that clearState leaves.
     */
    public static final void releaseBuffers(boolean all) {
        drawQueue = null;
        replayRing = null;
        hudLayout = null;
        candidateInfo = null;
        candidates = null;
        sortedIndices = null;
        cellHeights = null;
        cellOccupancy = null;
        sideSlots = null;
        supportRunners = null;
        supportCells = null;
        crossTargets = null;
        if (all) {
            goalSprite = null;
            goalImage = null;
            goalRects = null;
            shortTable = null;
        }
    }
    /**
     * Drops the power bar images, the marker image and the pitch table. The shoot-out gauges go
     * too, but only while nextPeriodLabel is 267, the value time-up in period 3 sets before the
     * shoot-out.
     */
    public static final void releaseSprites() {
        WireframeDrawer.releaseTable();
        powerFrame = null;
        powerBar = null;
        markerImage = null;
        if (GameCanvas.nextPeriodLabel == 267) {
            arrowSheet = null;
            gaugeSheetA = null;
            gaugeSheetB = null;
        }
    }
    /**
     * Per-tick match logic. It does nothing while a replay plays or the game is paused. Zones and
     * focus heuristics are updated before the state machine runs, and team and player movement is
     * updated after it.
     */
    public static final void updateMatch() {
        // During playback renderFrame borrows the live scene objects and restores them afterwards,
        // so match logic waits.
        if (replayActive) {
            return;
        }
        if (wasPaused) {
            return;
        }
        // The clock and the possession tally advance only while the clock runs. tally[side] counts
        // the ticks in which that side's unit is the last toucher.
        if (timerRunning) {
            elapsedTicks++;
            if (lastToucher != null) {
                tally[0 + lastToucher.side]++;
            }
        }
        RaceScene.updatePhysics();
        // The blocks follow the ball except in states 0 (intro), 1 (kick-off), 6 (corner), 9
        // (throw-in) and 10 (free kick), whose entry code places players itself.
        if (lastToucher != null && (gameState != 0 && gameState != 1 && gameState != 10 && gameState != 6 && gameState != 9)) {
            int side = lastToucher.side;
            int other = 1 - side;
            int[] mine = sideSlots[side];
            int[] theirs = sideSlots[other];
            int anchor;
            if (side == 0) {
                // The attacking block is anchored 6826 units ahead of the ball, then clamped into
                // the 3520..9344 band on the owner's side. For side 0 with RaceScene.posX 0: anchor 6826,
                // so the lines sit at 6826, 1706 and -3414.
                anchor = RaceScene.posX + 6826;
            } else {
                anchor = RaceScene.posX - 6826;
            }
            int centerMine = clampToSideMax(side, clampToSide(side, anchor, 9344), 3520);
            mine[2] = centerMine;
            if (side == 0) {
                // The attacking block's lines sit 5120 apart, behind its front line toward the
                // side's own goal.
                mine[1] = centerMine - 5120;
                mine[0] = centerMine - 10240;
            } else {
                mine[1] = centerMine + 5120;
                mine[0] = centerMine + 10240;
            }
            // The defending block is centred on the attackers' front line but kept within the
            // skill row's [5] limit and at least 9344 into its own half.
            int centerTheirs = clampToSideMax(other, clampToSide(other, mine[2], sideSkills[other][5]), -9344);
            theirs[0] = centerTheirs;
            if (other == 0) {
                theirs[1] = centerTheirs + 3840;
                theirs[2] = centerTheirs + 7680;
            } else {
                theirs[1] = centerTheirs - 3840;
                theirs[2] = centerTheirs - 7680;
            }
            int span;
            // span is half the height of the lateral band. It shrinks as the ball moves wide or
            // toward either end, with a floor of 5802. The band is then slid to stay within ±6656;
            // for a ball at y 5000 and a span of 5802 it becomes -4948..6656.
            if ((span = -(Unit.bounds[side][3] << 8) - MathUtil.abs(RaceScene.posY >> 1) - MathUtil.abs(RaceScene.posX >> 3)) < 5802) {
                span = 5802;
            }
            int hi;
            int lo;
            if (RaceScene.posY + span >= 6656) {
                hi = 6656;
                lo = 6656 - (span << 1);
            } else if (RaceScene.posY - span <= -6656) {
                lo = -6656;
                hi = -6656 + (span << 1);
            } else {
                lo = RaceScene.posY - span;
                hi = RaceScene.posY + span;
            }
            // placeFormation takes the lower x first, so each call passes its block's lines in
            // increasing x for that side's direction of play.
            if (side == 0) {
                Unit.placeFormation(side, mine[0], mine[2], lo, hi);
                Unit.placeFormation(other, theirs[2], theirs[0], lo, hi);
            } else {
                Unit.placeFormation(side, mine[2], mine[0], lo, hi);
                Unit.placeFormation(other, theirs[0], theirs[2], lo, hi);
            }
        }
        // Every 8th frame the influence grid, the occupancy counts and the sorted player order are
        // refreshed.
        if ((GameCanvas.frameTick & 7) == 0) {
            int length = pitchPlayers.length;
            while (true) {
                int remaining = length;
                length = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                Unit player;
                int cell;
                if ((player = pitchPlayers[length]).dead) {
                    cell = -1;
                } else {
                    cell = cellIndexAt(player.posX, player.posY);
                }
                // When a player changes cell, its old cell loses and its new cell gains height, by 16
                // for players with role bit 1 and by 3 otherwise. The sign depends on team. A cell of
                // -1 means off the grid or inactive, and nudgeCell ignores it.
                if (cell != player.gridCell) {
                    int step;
                    if ((player.flags & 1) != 0) {
                        step = 16;
                    } else {
                        step = 3;
                    }
                    if (player.side == 0) {
                        nudgeCell(player.gridCell, (short) -step);
                        nudgeCell(cell, (short) step);
                    } else {
                        nudgeCell(player.gridCell, (short) step);
                        nudgeCell(cell, (short) -step);
                    }
                    if (player.gridCell != -1) {
                        cellOccupancy[player.gridCell]--;
                    }
                    if (cell != -1) {
                        cellOccupancy[cell]++;
                    }
                    player.gridCell = cell;
                }
            }
            // The ball's cell shifts the field by 32, with half spread to the neighbours.
            // nudgeCellCentered decides the direction separately for each half of the pitch.
            int ballCell;
            if ((ballCell = cellIndexAt(RaceScene.posX, RaceScene.posY)) != RaceScene.mapCell) {
                nudgeCellCentered(RaceScene.mapCell, (short) -32);
                nudgeCellCentered(ballCell, (short) 32);
                RaceScene.mapCell = ballCell;
            }
            // Selection sort over 11 rows. Each row takes the untaken player with the highest cell
            // height for side 0 and the lowest for side 1. Players off the grid get the worst
            // possible value, so they come last. This relies on each side having exactly 11 players,
            // so no row ends without a pick.
            int taken = 0;
            // best and bestIdx hold the current pick for each side during one row of the
            // selection.
            short[] best = new short[2];
            int[] bestIdx = new int[2];
            for (int row = 0; row < 11; row++) {
                bestIdx[0] = -1;
                bestIdx[1] = -1;
                int playerIndex = pitchPlayers.length;
                while (true) {
                    int remaining = playerIndex;
                    playerIndex = remaining - 1;
                    if (remaining <= 0) {
                        break;
                    }
                    if ((taken & 1 << playerIndex) == 0) {
                        int ownSide = pitchPlayers[playerIndex].side;
                        int cellNow;
                        short height;
                        if ((cellNow = pitchPlayers[playerIndex].gridCell) != -1) {
                            height = cellHeights[cellNow];
                        } else if (ownSide == 0) {
                            height = -32767;
                        } else {
                            height = 32767;
                        }
                        // Side 0 replaces its pick only on a strictly higher height, and side 1 on
                        // a lower or equal one. The scan runs from index 21 down, so ties go to
                        // the higher index for side 0 and the lower index for side 1.
                        if (bestIdx[ownSide] != -1 && ((height > best[ownSide] ? 1 : 0) ^ (ownSide == 1 ? 1 : 0)) == 0) {
                            continue;
                        }
                        best[ownSide] = height;
                        bestIdx[ownSide] = playerIndex;
                    }
                }
                sortedIndices[0][row] = (byte) bestIdx[0];
                sortedIndices[1][row] = (byte) bestIdx[1];
                // taken marks the chosen indices 0..21 as bits of one int.
                taken |= 1 << bestIdx[0] | 1 << bestIdx[1];
            }
        }
        // Only odd frames run the interception search, so it never shares a frame with the grid
        // refresh, which runs on multiples of 8.
        if ((GameCanvas.frameTick & 1) == 1) {
            candidates[0] = null;
            candidates[1] = null;
            if (gameState == 2 || gameState == 6) {
                int[] homeInfo = candidateInfo[0];
                int[] awayInfo = candidateInfo[1];
                // 8388607 marks the step and distance as not yet found, so any real value beats
                // it.
                homeInfo[3] = 8388607;
                awayInfo[3] = 8388607;
                homeInfo[4] = 8388607;
                awayInfo[4] = 8388607;
                int step = 0;
                // Both reaches start at 240 and grow each time the search steps 2 further along
                // the predicted path. For a normal player, step 10 gives 240 + 5 * 230 = 1390.
                int outfieldReach = 240;
                int keeperReach = 240;
                // Reach grows by 230 units per 2-step for normal players and by twice the skill row's
                // [13] value for role-bit-1 players.
                int keeperReachStep = sideSkills[0][13] << 1;
                // Bits 0..21 of blocked exclude players from the rest of the search.
                int blocked = 0;
                int length = pitchPlayers.length;
                while (true) {
                    int remaining = length;
                    length = remaining - 1;
                    if (remaining <= 0) {
                        break;
                    }
                    // Inactive players are pre-blocked so the inner loop skips them.
                    if (pitchPlayers[length].dead) {
                        blocked |= 1 << length;
                    }
                }
                // Walk along the predicted ball path until each side has a player that can reach it
                l4: while (candidates[0] == null || candidates[1] == null) {
                    step += 2;
                    // RaceScene.predict(step) fills projX, projY and projZ. A non-zero return ends
                    // the search with whatever candidates exist.
                    if (RaceScene.predict(step) != 0) {
                        break;
                    }
                    outfieldReach += 230;
                    // Example with side 0 on skill row 1 ([13] = 46): role-bit-1 reach grows by 92
                    // per step and reaches 240 + 5 * 92 = 700 at step 10.
                    keeperReach += keeperReachStep;
                    int predX = RaceScene.projX;
                    int predY = RaceScene.projY;
                    int predZ = RaceScene.projZ;
                    int playerIndex = pitchPlayers.length;
                    while (true) {
                        int remaining = playerIndex;
                        playerIndex = remaining - 1;
                        if (remaining > 0) {
                            if ((blocked & 1 << playerIndex) != 0) {
                                continue;
                            }
                            Unit player;
                            int limit;
                            if (((player = pitchPlayers[playerIndex]).flags & 1) == 0) {
                                // Heights above 505 reduce reach. Normal players cannot take the ball
                                // above 594, and role-bit-1 players above 773.
                                if (predZ <= 505) {
                                    limit = outfieldReach;
                                } else {
                                    if (predZ > 594) {
                                        continue;
                                    }
                                    limit = outfieldReach - 345;
                                }
                            } else if (predZ <= 505) {
                                limit = keeperReach;
                            } else {
                                if (predZ > 773) {
                                    continue;
                                }
                                limit = keeperReach - 690;
                            }
                            int ownSide = player.side;
                            int[] info = candidateInfo[ownSide];
                            int dist;
                            // length2D measures horizontal distance only; the height limits above
                            // have already handled the ball's height.
                            if ((dist = MathUtil.length2D(player.posX - predX, player.posY - predY)) > limit) {
                                // From step 20 on, the nearest player that cannot reach in time is
                                // still recorded, so a far ball still yields a candidate.
                                if (step >= 20 && dist < info[4]) {
                                    candidates[ownSide] = player;
                                    info[3] = step;
                                    info[4] = dist;
                                    info[0] = predX;
                                    info[1] = predY;
                                    info[2] = predZ;
                                }
                                continue;
                            }
                            // A player already chosen that is now farther than its own best is
                            // blocked so it is not rechosen on later steps.
                            if (dist >= info[4]) {
                                if (candidates[ownSide] == player) {
                                    blocked |= 1 << playerIndex;
                                }
                                continue;
                            }
                            // A reach nearer than this side's best so far replaces its candidate
                            // and the recorded meeting point.
                            candidates[ownSide] = player;
                            info[3] = step;
                            info[4] = dist;
                            info[0] = predX;
                            info[1] = predY;
                            info[2] = predZ;
                            // The player loop goes on until the other side also has a candidate,
                            // then falls through to the step check below.
                            if (candidates[1 - ownSide] == null) {
                                continue;
                            }
                        }
                        // Leaving the player loop early means both sides have a candidate. Before
                        // step 20 the path search continues; after that it stops.
                        if (step < 20) {
                            continue l4;
                        }
                        break;
                    }
                    break;
                }
                int primary;
                int[] primaryInfo;
                int[] secondaryInfo;
                if (lastToucher != null) {
                    primary = lastToucher.side;
                    primaryInfo = candidateInfo[primary];
                    secondaryInfo = candidateInfo[1 - lastToucher.side];
                } else {
                    primary = possessionSide;
                    primaryInfo = candidateInfo[primary];
                    secondaryInfo = candidateInfo[defendingSide];
                }
                // The side that arrives first, preferring the last toucher's team and then possessionSide,
                // gets flag [5] = 1 and becomes possessionSide. The other side's flag is always
                // cleared.
                if (primaryInfo[3] <= secondaryInfo[3]) {
                    primaryInfo[5] = 1;
                    setPossessionSide(primary, false);
                } else {
                    primaryInfo[5] = 0;
                }
                secondaryInfo[5] = 0;
            } else {
                // Outside states 2 and 6 no search runs, and possessionSide is treated as first to
                // the ball.
                candidateInfo[possessionSide][5] = 1;
                candidateInfo[defendingSide][5] = 0;
            }
        }
        // Pass targets are searched only while the last toucher's side is flagged first to the
        // ball; otherwise both targets are cleared.
        if (lastToucher != null && candidateInfo[lastToucher.side][5] != 0) {
            // The user target applies to side 0 when someone is controlled. The AI target covers
            // side 1, and side 0 when no one is controlled.
            if (controlledPlayer != null && lastToucher.side == 0) {
                int lineState;
                // The pass target is kept for up to 13 frames while the pass line to it stays
                // clear, meaning aimAt returns 0 or 3. Otherwise it is searched again.
                if (targetHold != 0 && userPassTarget != null && userPassTarget != controlledPlayer && ((lineState = controlledPlayer.aimAt(userPassTarget.leadPointX, userPassTarget.leadPointY, 0, 0, 492, true)) == 0 || lineState == 3)) {
                    targetHold--;
                } else {
                    userPassTarget = controlledPlayer.findPassReceiver(0, 492, false, true);
                    targetHold = 13;
                }
            } else if (targetHold != 0 && aiPassTarget != null && aiPassTarget != lastToucher) {
                // The AI target is held for 13 frames without checking the pass line again.
                targetHold--;
            } else {
                aiPassTarget = lastToucher.findPassReceiver(1100, 492, true, false);
                targetHold = 13;
            }
        } else {
            userPassTarget = null;
            aiPassTarget = null;
            targetHold = 0;
        }
        // Both sides' cross targets are refreshed every frame from the current candidates.
        updateCrossTarget(0);
        updateCrossTarget(1);
        // Every 8th frame the two support players for the next expected holder are chosen, along with their
        // target cells.
        if ((GameCanvas.frameTick & 7) == 0) {
            int previousSide;
            if (expectedHolder != null) {
                previousSide = expectedHolder.side;
            } else {
                previousSide = -1;
            }
            // The expected holder is the candidate of the side flagged first to the ball, or the
            // last toucher when neither side is flagged.
            if (candidateInfo[0][5] == 1) {
                expectedHolder = candidates[0];
            } else if (candidateInfo[1][5] == 1) {
                expectedHolder = candidates[1];
            } else {
                expectedHolder = lastToucher;
            }
            // Role-bit-1 holders and the kick-off state get no support runs.
            if (expectedHolder != null && gameState != 1 && (expectedHolder.flags & 1) == 0) {
                // A change of holding side drops the old target cells, so the new side starts
                // fresh.
                if (expectedHolder != null && previousSide != expectedHolder.side) {
                    supportCells[0] = -1;
                    supportCells[1] = -1;
                }
                // Mask 579 is 512 | 64 | 2 | 1: it skips the last toucher and players with role
                // bits 1, 2 or 64. When either runner is missing, the returned array is kept and
                // the cells are left as they were.
                if ((supportRunners = pickPlayers(expectedHolder.side, 2, 579, true, true))[1] != null && supportRunners[0] != null) {
                    // The runner whose layout y (the second value of its layoutCoords pair) is
                    // larger goes to index 0, which uses dirY 1. runOffsets' dy values are
                    // negative, so dirY 1 aims at lower rows, which means larger world y.
                    if (Unit.layoutCoords[(expectedHolder.teamOffset + supportRunners[0].formationSlot << 1) + 1] < Unit.layoutCoords[(expectedHolder.teamOffset + supportRunners[1].formationSlot << 1) + 1]) {
                        Unit swap = supportRunners[0];
                        supportRunners[0] = supportRunners[1];
                        supportRunners[1] = swap;
                    }
                    int turn;
                    // turn is 0 or 1 when the expected holder is deep in the far corner areas. There the
                    // fixed 4 x 3 cell blocks are searched instead of steering offsets.
                    if (expectedHolder.posY > 5161 && (expectedHolder.side == 0 && expectedHolder.posX > 3072 || expectedHolder.side == 1 && expectedHolder.posX < -3072)) {
                        turn = 0;
                    } else if (expectedHolder.posY < -5161 && (expectedHolder.side == 0 && expectedHolder.posX > 3072 || expectedHolder.side == 1 && expectedHolder.posX < -3072)) {
                        turn = 1;
                    } else {
                        turn = -1;
                    }
                    // Runners are handled from index 1 down to 0. A runner that is already the
                    // current pass target keeps its cell.
                    int runnerIndex = 2;
                    while (true) {
                        int remaining = runnerIndex;
                        runnerIndex = remaining - 1;
                        if (remaining <= 0) {
                            break;
                        }
                        if (expectedHolder.side == 0 && supportRunners[runnerIndex] != userPassTarget || expectedHolder.side == 1 && supportRunners[runnerIndex] != aiPassTarget) {
                            if (turn == -1) {
                                int ownSide = expectedHolder.side;
                                int ownCell;
                                int column = (ownCell = expectedHolder.gridCell) & 0x1f;
                                int row = ownCell >> 5;
                                int dirX;
                                if (ownSide == 0) {
                                    dirX = 1;
                                } else {
                                    dirX = -1;
                                }
                                int dirY;
                                if (runnerIndex == 0) {
                                    dirY = 1;
                                } else {
                                    dirY = -1;
                                }
                                int limitCol = offsideColumns[ownSide];
                                // Pairs are read from the end, dy then dx, so the first tried is
                                // (3, -4). Example for side 0 with dirY 1 and the holder in cell
                                // 200 (row 6, column 8): 200 + 3 - 128 = 75, which is row 2,
                                // column 11 and passes the row check 6 - 4 = 2.
                                int length = runOffsets.length;
                                while (true) {
                                    if (length < 2) {
                                        break;
                                    }
                                    int dy;
                                    int dx;
                                    int cellNext;
                                    // A player within 3 columns of the offside column uses the offsideRunOffsets
                                    // offsets and measures them from the offside column instead
                                    // of its own column.
                                    if (column + 3 > limitCol && ownSide == 0 || column - 3 < limitCol && ownSide == 1 || (supportRunners[runnerIndex].flags & 0x10) != 0) {
                                        dy = dirY * offsideRunOffsets[--length];
                                        dx = dirX * offsideRunOffsets[--length];
                                        cellNext = (ownCell & ~0x1f) + limitCol;
                                    } else {
                                        dy = dirY * runOffsets[--length];
                                        dx = dirX * runOffsets[--length];
                                        cellNext = ownCell;
                                    }
                                    int cand;
                                    // The candidate cell must be inside rows 1..14 (32..479) and
                                    // on the intended row, so it cannot wrap across a row edge. It
                                    // must also be empty, unless it is the support player's own cell.
                                    if ((cand = cellNext + dx + (dy << 5)) >= 32 && cand <= 479 && cand >> 5 == row + dy && ((cellOccupancy[cand] == 0 ? 1 : 0) ^ (cand == supportRunners[runnerIndex].gridCell ? 1 : 0)) != 0) {
                                        int candColumn = cand & 0x1f;
                                        setCellFromIndex(cand);
                                        // setCellFromIndex must run first because aimAt
                                        // reads cellX and cellY.
                                        if (candColumn != limitCol && ((candColumn < limitCol ? 1 : 0) ^ (ownSide != 0 ? 1 : 0)) != 0 && expectedHolder.aimAt(cellX, cellY, 0, 0, 492, false) == 0 && expectedHolder.hasClearPath(1024)) {
                                            supportCells[runnerIndex] = cand;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Cell 185 is row 5, column 25, and cell 163 is row 5, column 3.
                                // Runner 1 starts three rows lower (+96). Each block is 4 columns
                                // by 3 rows.
                                int baseCell;
                                if (expectedHolder.side == 0) {
                                    baseCell = 185;
                                } else {
                                    baseCell = 163;
                                }
                                if (runnerIndex != 0) {
                                    baseCell += 96;
                                }
                                for (int row = 0; 3 != row; row++) {
                                    // The break leaves only the column loop. Each later row can
                                    // still replace the pick with an empty cell whose height
                                    // improves on it: higher for side 0, lower for side 1.
                                    for (int col = 0; 4 != col; col++) {
                                        int cand = baseCell + col + (row << 5);
                                        int prev = supportCells[runnerIndex];
                                        if (cellOccupancy[cand] == 0 && (prev == -1 || cellHeights[cand] != cellHeights[prev] && ((cellHeights[cand] > cellHeights[prev] ? 1 : 0) ^ (expectedHolder.side != 0 ? 1 : 0)) != 0)) {
                                            supportCells[runnerIndex] = cand;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // A support player with no usable cell is dropped.
                        if (supportCells[runnerIndex] == -1) {
                            supportRunners[runnerIndex] = null;
                        }
                    }
                }
            } else {
                // Without a usable holder, both runners and both cells are cleared.
                supportRunners[0] = null;
                supportRunners[1] = null;
                supportCells[0] = -1;
                supportCells[1] = -1;
            }
        }
        // Bookkeeping must come before runStateMachine so state handlers see current marks. Player
        // updates come after it so they act on the new state.
        updateMarking(false);
        runStateMachine();
        // Forces are applied per side and collisions are resolved once; then each player's update
        // runs from index 21 down.
        Unit.applyForces(0);
        Unit.applyForces(1);
        Unit.resolveCollisions();
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                return;
            }
            pitchPlayers[length].update();
        }
    }
    /**
     * 27 entries hold the 10 scene markers, 22 players and the ball only while some of them fall
     * off-screen. tryAddSprite does no bounds check, so more than 27 visible entries would
     * overflow.
     */
    public static final void createBuffers() {
        drawQueue = new int[27][6];
        pressFlag = false;
        fadeSteps = 0;
    }
    /**
     * Cuts each team's badge out of GameCanvas.smallBadgeStrip using its matchTeams[t][1] entry,
     * then drops the strip, so this can run once per loaded strip.
     */
    public static final void loadBadges() {
        badgeHome = GameCanvas.createClippedImage(GameCanvas.smallBadgeStrip, GameCanvas.matchTeams[0][1], 9, 6, 5);
        badgeAway = GameCanvas.createClippedImage(GameCanvas.smallBadgeStrip, GameCanvas.matchTeams[1][1], 9, 6, 5);
        GameCanvas.smallBadgeStrip = null;
        GameCanvas.freeMemory();
    }
    /**
     * Loads the HUD images from /t. The first load also reads the label sheet and its bytes. A
     * reload brings back the shoot-out gauges when nextPeriodLabel is 267 and constructs a
     * WireframeDrawer.
     */
    public static final void loadPanels(boolean reload) {
        GameCanvas.openStream("/t");
        powerFrame = GameCanvas.loadImage(0, 112);
        powerBar = GameCanvas.loadImage(112, 98);
        markerImage = GameCanvas.loadImage(210, 135);
        if (!reload) {
            labelImages = GameCanvas.loadImage(895, 196);
            labelBytes = GameCanvas.readBytes(1091, 56);
        } else if (GameCanvas.nextPeriodLabel == 267) {
            arrowSheet = GameCanvas.loadImage(1147, 123);
            gaugeSheetA = GameCanvas.loadImage(1270, 121);
            gaugeSheetB = GameCanvas.loadImage(1391, 120);
        }
        GameCanvas.releaseResources();
        if (reload) {
            new WireframeDrawer();
        }
    }
    /**
     * Fills hudLayout: [0..1] period label, [2..7] colon, minutes and seconds, [8..13] dash and
     * both scores, [14..17] badges, [18..20] power bar x, y and width, [21..26] name box, name and
     * card marker, and [27..32] and [33..38] the two shoot-out gauges with their badge rows. All
     * values are screen pixels on the 130-pixel display.
     */
    public static final void initHudLayout() {
        (hudLayout = new int[39])[0] = 14;
        hudLayout[1] = 6;
        // Minutes are drawn right-aligned at sepTop and the colon left-aligned there, so two-digit
        // seconds end 5 pixels before x 58.
        int sepTop = 58 - GameCanvas.charWidth(':') - GameCanvas.stringWidth("00") - 5;
        hudLayout[2] = sepTop;
        hudLayout[3] = 6;
        hudLayout[4] = sepTop;
        hudLayout[5] = 6;
        hudLayout[6] = sepTop + GameCanvas.charWidth(':');
        hudLayout[7] = 6;
        // The dash is drawn left-aligned at 130 - ((58 + dash width) >> 1). Side 0's score ends
        // one pixel left of it, and side 1's score starts one pixel right of its end.
        int dashX = 130 - (58 + GameCanvas.charWidth('-') >> 1);
        hudLayout[8] = dashX;
        hudLayout[9] = 6;
        hudLayout[10] = dashX - 1;
        hudLayout[11] = 6;
        hudLayout[12] = dashX + GameCanvas.charWidth('-') + 1;
        hudLayout[13] = 6;
        hudLayout[14] = 77;
        hudLayout[15] = 6;
        hudLayout[16] = 125;
        hudLayout[17] = 6;
        hudLayout[18] = 5; hudLayout[19] = 109; hudLayout[20] = 29;
        // [26] centres a bannerOffset-high card marker inside the 11-pixel name box at y 114, (11
        // - bannerOffset) >> 1 pixels down.
        hudLayout[21] = 5; hudLayout[22] = 114; hudLayout[23] = hudLayout[21] + 2; hudLayout[24] = 119; hudLayout[25] = hudLayout[21] + 56 - 5; hudLayout[26] = 114 + (11 - GameCanvas.bannerOffset >> 1); hudLayout[27] = 120; hudLayout[28] = 68; hudLayout[29] = 112; hudLayout[30] = 103; hudLayout[31] = 107; hudLayout[32] = 98;
        hudLayout[33] = 120; hudLayout[34] = 100; hudLayout[35] = 112; hudLayout[36] = 103; hudLayout[37] = 107;
        hudLayout[38] = 98;
    }
    /**
     * Gives the four kind-2 marker rows a 6 x 13 box so renderFrame's visibility test can accept
     * them.
     */
    public static final void sizeCornerFlags() {
        for (int row = 0; row < 4; row++) {
            propTable[row][7] = 6;
            propTable[row][8] = 13;
        }
    }
    /**
     * Derives the pass ballistics of Unit.aimAt from ground friction 16 and bounce factor 135. For
     * example Unit.rolledPassRange = 210735 / 32 = 6585, and airTime = 7733248 / (15 * 121) = 4260.
     */
    public static final void computeAimConstants() {
        groundFriction = 16;
        bounceFactor = 135;
        Unit.rolledPassRange = 210735 / (groundFriction << 1);
        int airTime = 7733248 / (15 * (256 - bounceFactor));
        // Worked through: (210735 + (4260 * 6 * (984 - 166) >> 8)) / 32 = (210735 + 81672) / 32 =
        // 9137.
        Unit.lowPassRange = (210735 + (airTime * (groundFriction - 10) * (984 - (airTime * 10 >> 8)) >> 8)) / (groundFriction << 1);
        // With friction 16 the second factor is (256 - 160) >> 8 = 0, so this term comes out as
        // 31329.
        Unit.lowPassSquareTerm = 31329 + (airTime * airTime >> 8) * (groundFriction * groundFriction - groundFriction * 10 >> 8);
        // 4260 * 6 >> 8 = 99.
        Unit.lowPassSpeedCut = airTime * (groundFriction - 10) >> 8;
    }
    /**
     * Projects a world point, shifts it by the anchor bits in flags (8 right, 1 horizontal centre,
     * 32 bottom, 2 vertical centre, the MIDP Graphics anchor values), and queues it only if the
     * width x height box overlaps x 0..129 and y 14..113, the clipped play area. The queued screen
     * point is the unshifted one.
     */
    private static final boolean tryAddSprite(int id, int x, int y, int w, int flags, int width, int height) {
        projectPoint(x, y, w, mirrorView);
        int left = screenX;
        if ((flags & 8) != 0) {
            left -= width;
        } else if ((flags & 1) != 0) {
            left -= width >> 1;
        }
        if (left < 130 && left + width >= 0) {
            int top = screenY;
            if ((flags & 32) != 0) {
                top -= height;
            } else if ((flags & 2) != 0) {
                top -= height >> 1;
            }
            if (top < 114 && top + height >= 14) {
                int[] entry;
                (entry = drawQueue[drawCount])[0] = id;
                entry[1] = x;
                entry[2] = y;
                entry[3] = w;
                entry[4] = screenX;
                entry[5] = screenY;
                drawCount++;
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * Perspective projection. y is scaled into depth (211/256) and screen height (144/256), and x
     * and the height term use the factor 69694208 / (depth + 39673). Example: y 0 gives a factor
     * of 1756, so x 13440 lands 360 pixels right of centreX. y 8704 gives 1487 and raises the
     * point 111 pixels, so far points are smaller and higher.
     */
    public static final void projectPoint(int x, int y, int z, boolean mirror) {
        if (mirror) {
            x = -x;
        }
        int scaledY = y * 211 >> 8;
        int scaledZ = y * 144 >> 8;
        int div = 69694208 / (scaledY + 39673);
        screenX = centerX + (div * x >> 16);
        // Height z adds z * 2203 >> 16 pixels at any depth; for example, 625 lifts a point 21
        // pixels.
        screenY = centerY - (div * scaledZ + z * 2203 >> 16);
    }
    /**
     * Draws an edge arrow for a player that is off-screen, on the top, bottom, left or right edge
     * picked from screenX/screenY. It draws nothing when the point is inside horizontally and
     * vertically.
     */
    private static final void drawEdgeArrow(boolean forControlled, boolean offside) {
        int side;
        int textX;
        int top;
        int frame;
        if (screenY < 14) {
            side = 1;
            // Along the top and bottom edges the arrow x is kept within 3..127. On the side edges
            // the y is kept within 17..111 before the -20 shift.
            textX = MathUtil.min(127, MathUtil.max(3, screenX));
            top = 14;
            frame = 17;
        } else if (screenY > 114) {
            side = 0;
            textX = MathUtil.min(127, MathUtil.max(3, screenX));
            top = 114 + 12;
            frame = 33;
        } else if (screenX < 0) {
            side = 5;
            textX = 0;
            top = -20 + MathUtil.min(110 + 1, MathUtil.max(17, screenY));
            frame = 6;
        } else {
            if (screenX <= 130) {
                return;
            }
            side = 6;
            textX = 130 - 5;
            top = -20 + MathUtil.min(110 + 1, MathUtil.max(17, screenY));
            frame = 6;
        }
        // variant 0, 4 or 8 is passed as a source offset to drawTransformed: 0 for the controlled
        // player, 4 for a pass target, 8 for a pass target with mark bit 1.
        int variant;
        if (forControlled) {
            variant = 0;
        } else if (!offside) {
            variant = 4;
        } else {
            variant = 8;
        }
        GameCanvas.drawTransformed(GameCanvas.graphics, overlayImage, 0, variant, 6, 4, side, textX, top, frame);
    }

    /**
     * Eases panX/panY toward the target. maxAccel limits the change in velocity per call, maxSpeed limits the
     * speed, and 8388607 for maxAccel means unlimited. With useYaw the target is offset by the screen
     * offset left in screenX/screenY, so callers set those first. A fade step of 4 snaps the
     * camera, which happens while the screen is fully black.
     */
    private static final void moveCamera(int targetXIn, int targetYIn, int maxSpeed, int maxAccel, boolean useYaw, boolean clamp) {
        int ty = targetYIn;
        if (useYaw) {
            // Turns a screen offset of screenY pixels back into a world-y shift using the
            // projection constants, before clamping.
            ty += (screenY * 39673 * -1 << 8) / (screenY * 211 + 39202992 >> 8);
        }
        if (clamp) {
            if (ty <= -8192) {
                ty = -8192;
            } else if (ty >= 7936) {
                ty = 7936;
            }
        }
        int tx = targetXIn;
        if (useYaw) {
            // The x shift uses the clamped y, because the projection's horizontal scale depends on
            // depth.
            tx += screenX * (ty * 211 + 10156288) / 272243;
        }
        if (clamp) {
            if (tx < -12928) {
                tx = -12928;
            } else if (tx > 12928) {
                tx = 12928;
            }
        }
        // fadeSteps 4 is the second full-black fade frame, so the jump to the target is hidden.
        if (4 == fadeSteps) {
            panX = tx;
            panY = ty;
            panVelX = 0;
            panVelY = 0;
            return;
        }
        int diffX = tx - panX;
        int diffY = ty - panY;
        // velX and velY are the change in velocity needed to cover the whole remaining offset in
        // this call. Example from rest with maxAccel 159, maxSpeed 295 and an offset of 1000 in x:
        // scale (159 << 8) / 1000 = 40 gives 156. On the next call the change of 688 scales to
        // 158, and the resulting 314 is cut to 295.
        int velX = diffX - panVelX;
        int velY = diffY - panVelY;
        int mag;
        if ((mag = MathUtil.length2D(velX, velY)) > maxAccel) {
            int scale = (maxAccel << 8) / mag;
            int sx = velX * scale >> 8;
            int sy = velY * scale >> 8;
            velX = panVelX + sx;
            velY = panVelY + sy;
        }
        int len;
        // Speed is then capped at maxSpeed while keeping direction.
        if ((len = MathUtil.length2D(velX, velY)) > maxSpeed) {
            panVelX = velX * maxSpeed / len;
            panVelY = velY * maxSpeed / len;
        } else {
            panVelX = velX;
            panVelY = velY;
        }
        panX += panVelX;
        panY += panVelY;
    }
    /**
     * Draws the top bar with the score, team badges and clock, plus the substitution panel. Screen
     * mode 34 and match periods 4 and 5 (the shoot-out) get only an empty bar.
     */
    private static final void drawHud() {
        if (GameCanvas.competitionType != 34 && matchPeriod != 4 && matchPeriod != 5) {
            GameCanvas.graphics.setColor(6842472);
            GameCanvas.graphics.fillRect(65, 0, 65, 14);
            GameCanvas.graphics.setColor(3753288);
            GameCanvas.graphics.fillRect(65, 12, 65, 2);
            // The scores sit either side of the dash: side 0 right-aligned (anchor 10), side 1
            // left-aligned (anchor 6).
            GameCanvas.drawText(String.valueOf(stats[0]), hudLayout[10], hudLayout[11], 10);
            GameCanvas.drawText("-", hudLayout[8], hudLayout[9], 6);
            GameCanvas.drawText(String.valueOf(stats[1]), hudLayout[12], hudLayout[13], 6);
            GameCanvas.graphics.drawImage(badgeHome, hudLayout[14], hudLayout[15], 6);
            GameCanvas.graphics.drawImage(badgeAway, hudLayout[16], hudLayout[17], 10);
            if (substitutionNames != null) {
                // substitutionNames holds entering names in the first half and leaving names in the
                // second, as applySubstitutions stores them.
                int half = substitutionNames.length >> 1;
                GameCanvas.graphics.setColor(13425324);
                GameCanvas.graphics.fillRect(5, 16, 86, 4 + half * (GameCanvas.bannerOffset + 3));
                int lineY = 20;
                for (int line = 0; line < half; line++) {
                    GameCanvas.drawText(substitutionNames[line], 20, lineY, 20);
                    lineY += GameCanvas.bannerOffset + 3;
                }
                GameCanvas.graphics.setColor(1256241);
                GameCanvas.graphics.fillRect(5, lineY, 86, 4 + half * (GameCanvas.bannerOffset + 3));
                GameCanvas.graphics.drawImage(badgeHome, 17, lineY, 10);
                GameCanvas.drawTransformed(GameCanvas.graphics, overlayImage, 0, 0, 6, 4, 1, 83, lineY - 3 + 12, 36);
                lineY += 3;
                GameCanvas.drawTransformed(GameCanvas.graphics, overlayImage, 0, 12, 6, 4, 0, 83, lineY, 20);
                for (int line = 0; line < half; line++) {
                    GameCanvas.drawText(substitutionNames[half + line], 20, lineY, 20);
                    lineY += GameCanvas.bannerOffset + 3;
                }
                // The panel timer counts only on drawn, unpaused frames, and the panel goes when
                // it reaches 0.
                if (!wasPaused && --substitutionTimer == 0) {
                    substitutionNames = null;
                }
            }
            // Before the limit the left box shows the period label and the clock; after it, label
            // 193 replaces them.
            if (elapsedTicks < timeLimit) {
                GameCanvas.graphics.setColor(6842472);
                GameCanvas.graphics.fillRect(0, 0, 65, 14);
                GameCanvas.graphics.setColor(3753288);
                GameCanvas.graphics.fillRect(0, 12, 65, 2);
                int icon;
                switch (matchPeriod) {
                    case 0:  icon = 283; break;
                    case 1:  icon = 284; break;
                    case 2:  icon = 281; break;
                    default: icon = 282; break;
                }
                GameCanvas.drawText(GameCanvas.labels[icon], hudLayout[0], hudLayout[1], 3);
                int seconds;
                // Example: elapsedTicks 1300 with speedFactor 9 is 900 seconds, shown as 15:00.
                int minutes = (seconds = elapsedTicks * speedFactor / 13) / 60;
                int secs = seconds % 60;
                String minText;
                if (minutes < 10) {
                    minText = new StringBuffer().append('0').append(String.valueOf(minutes)).toString();
                } else {
                    minText = String.valueOf(minutes);
                }
                String secText;
                if (secs < 10) {
                    secText = new StringBuffer().append('0').append(String.valueOf(secs)).toString();
                } else {
                    secText = String.valueOf(secs);
                }
                GameCanvas.drawText(":", hudLayout[2], hudLayout[3], 6);
                GameCanvas.drawText(minText, hudLayout[4], hudLayout[5], 10);
                GameCanvas.drawText(secText, hudLayout[6], hudLayout[7], 6);
            } else {
                GameCanvas.graphics.setColor(6842472);
                GameCanvas.graphics.fillRect(0, 0, 65, 14);
                GameCanvas.graphics.setColor(3753288);
                GameCanvas.graphics.fillRect(0, 12, 65, 2);
                GameCanvas.drawText(GameCanvas.labels[193], 29, hudLayout[1], 3);
            }
        } else {
            GameCanvas.graphics.setColor(6842472);
            GameCanvas.graphics.fillRect(0, 0, 130, 14);
            GameCanvas.graphics.setColor(3753288);
            GameCanvas.graphics.fillRect(0, 12, 130, 2);
        }
    }
    /**
     * Draws one fade frame and counts down. rows = (|9 - 2 * fadeSteps| >> 1) - 1 is negative only
     * at steps 5 and 4, which blacken the whole screen. Steps 8..6 and 3..1 darken every other
     * line.
     */
    private static final void fadeScreen() {
        if (fadeSteps > 0) {
            int rows;
            if ((rows = (MathUtil.abs(9 - (fadeSteps << 1)) >> 1) - 1) < 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 130, 130);
            } else {
                GameCanvas.graphics.setColor(0);
                for (int y = 0; y < 130; y += 2) {
                    GameCanvas.graphics.fillRect(0, y, 130, 1);
                }
            }
            fadeSteps--;
        }
    }
    /**
     * Draws one frame: either a replay frame from the ring, or the live view. In the live view the
     * camera moves, markers, players and the ball are queued, depth sorted, drawn and optionally
     * recorded, and then the HUD, training tips and banners follow.
     */
    public static final void renderFrame() {
        if (replayActive) {
            // Replay playback: redraw a recorded frame from the ring buffer
            GameCanvas.graphics.setColor(6842472);
            GameCanvas.graphics.fillRect(0, 114, 130, 16);
            GameCanvas.graphics.setColor(3753288);
            GameCanvas.graphics.fillRect(0, 114, 130, 2);
            GameCanvas.graphics.setClip(0, 14, 130, 100);
            // A record holds [0] centerX, [1] centerY, [2] the ball holder's index or -1, and
            // [3..6] ball x, y, z and sprite data offset. Then come, per queued sprite, its code,
            // screen x and screen y, plus one more int for goal layers (data offset) and players
            // (packed pose).
            int[] frame = replayRing[ringRead];
            // Live values that playback overwrites are saved here and put back after drawing, so
            // the match resumes unchanged.
            int savedCx = centerX;
            int savedCy = centerY;
            boolean savedShowSelection = showSelection;
            boolean savedShowPassTarget = showPassTarget;
            Unit savedOwner = RaceScene.ballHolder;
            int savedX = RaceScene.posX;
            int savedY = RaceScene.posY;
            int savedHeight = RaceScene.posZ;
            int savedOffset = RaceScene.ballSprite.dataOffset;
            centerX = frame[0];
            centerY = frame[1];
            WireframeDrawer.drawPitch();
            if (offsidePlayer != null) {
                int lineX;
                // The offside line is drawn from the copy taken at the pass, offsideLines[side +
                // 2], across the full pitch height.
                projectPoint(lineX = offsideLines[offsidePlayer.side + 2], 8704, 0, mirrorView);
                int startX = screenX;
                int startY = screenY;
                projectPoint(lineX, -8704, 0, mirrorView);
                GameCanvas.graphics.setColor(16776960);
                GameCanvas.graphics.drawLine(startX, startY, screenX, screenY);
            }
            showSelection = false;
            showPassTarget = false;
            int ownerIdx = frame[2];
            if (-1 == ownerIdx) {
                RaceScene.ballHolder = null;
            } else {
                RaceScene.ballHolder = pitchPlayers[ownerIdx];
            }
            RaceScene.posX = frame[3];
            RaceScene.posY = frame[4];
            RaceScene.posZ = frame[5];
            RaceScene.ballSprite.dataOffset = frame[6];
            int length = frame.length;
            int scanPos = 7;
            // The first pass over the record draws the ball shadow and applies each recorded pose,
            // stepping over the goal-layer extra int. The second pass draws the sprites.
            while (scanPos != length) {
                int code = frame[scanPos++];
                scanPos++;
                scanPos++;
                int kind;
                // Kinds 0..3 are the two goal layers, the marker and the ball; all other codes are
                // players.
                switch (kind = code & 63) {
                case 0:
                case 1:
                    scanPos++;
                    continue;
                case 2:
                    continue;
                case 3:
                    RaceScene.drawShadow();
                    continue;
                default:
                    {
                        // Unit codes are 32 | player index, so kind & 31 recovers index 0..21.
                        int playerIndex = kind & 31;
                        int packed = frame[scanPos++];
                        Unit player;
                        int prevOffset = (player = pitchPlayers[playerIndex]).animation.dataOffset;
                        int prevFlags = player.animation.flags;
                        player.animation.dataOffset = packed >> 3;
                        player.animation.flags = packed & 7;
                        player.applyPose();
                        player.animation.dataOffset = prevOffset;
                        player.animation.flags = prevFlags;
                        continue;
                    }
                }
            }
            int drawPos = 7;
            while (drawPos != length) {
                int code = frame[drawPos++];
                int px = frame[drawPos++];
                int py = frame[drawPos++];
                int kind = code & 63;
                // Bit 64 was set when the entry's world x was 0 or less. Such goal layers draw
                // with flags 0 and the rest with flags 2, as in live drawing.
                int extra = 0 == (code & 64) ? 2 : 0;
                switch (kind) {
                case 0:
                case 1:
                    {
                        int prevOffset = goalSprite.dataOffset;
                        goalSprite.dataOffset = frame[drawPos++];
                        goalSprite.flags = extra;
                        goalSprite.draw(px, py, 1 - kind, true);
                        goalSprite.dataOffset = prevOffset;
                        continue;
                    }
                case 2:
                    GameCanvas.graphics.drawImage(markerImage, px, py, 36);
                    continue;
                case 3:
                    RaceScene.drawBall(px, py);
                    continue;
                default:
                    {
                        int playerIndex = kind & 31;
                        int packed = frame[drawPos++];
                        Unit player;
                        int prevOffset = (player = pitchPlayers[playerIndex]).animation.dataOffset;
                        int prevFlags = player.animation.flags;
                        player.animation.dataOffset = packed >> 3;
                        player.animation.flags = packed & 7;
                        player.renderAt(px, py);
                        player.animation.dataOffset = prevOffset;
                        player.animation.flags = prevFlags;
                        continue;
                    }
                }
            }
            centerX = savedCx;
            centerY = savedCy;
            showSelection = savedShowSelection;
            showPassTarget = savedShowPassTarget;
            RaceScene.ballHolder = savedOwner;
            RaceScene.posX = savedX;
            RaceScene.posY = savedY;
            RaceScene.posZ = savedHeight;
            RaceScene.ballSprite.dataOffset = savedOffset;
            GameCanvas.graphics.setClip(0, 0, 130, 130);
            GameCanvas.leftPromptLabel = wasPaused ? 1 : 254;
            GameCanvas.rightPromptLabel = replayPaused ? 241 : 219;
            GameCanvas.drawPrompts(false);
            GameCanvas.graphics.setColor(4153199);
            GameCanvas.graphics.drawRect(46, 118, 37, 7);
            int barW;
            // The bar shows how far playback is from the oldest frame. Example with 100 frames and
            // ringWrite 100: ringRead 0 leaves (99 + 100) % 100 = 99 frames ahead, which gives pos
            // 0 and width 0. ringRead 99 gives width 34.
            if (ringCount > 1) {
                int pos;
                barW = (pos = ringCount - 1 - (ringWrite - 1 - ringRead + ringCount) % ringCount) * 34 / (ringCount - 1);
            } else {
                barW = 34;
            }
            GameCanvas.graphics.setColor(8363935);
            GameCanvas.graphics.fillRect(48, 120, barW, 4);
            int topY;
            // Goal replays (bits 4 or 8) show the HUD and the scorer text; other replays show an
            // empty top bar.
            if (0 == (eventFlags & 12)) {
                GameCanvas.graphics.setColor(6842472);
                GameCanvas.graphics.fillRect(0, 0, 130, 14);
                GameCanvas.graphics.setColor(3753288);
                GameCanvas.graphics.fillRect(0, 12, 130, 2);
                topY = 2;
            } else {
                topY = 16;
                drawHud();
                GameCanvas.drawText(statusText, 8, 112, 36);
            }
            if (0 == (GameCanvas.frameTick & 8)) {
                GameCanvas.drawText(GameCanvas.labels[240], 8, topY, 20);
            }
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(97, topY, 25, 7);
            // Held key bits 4 and 8 light the rewind and slow-forward icons. When neither is held,
            // the middle icons show pause or play.
            boolean leftOn = 0 != (GameCanvas.heldKeys & 4);
            boolean rightOn = 0 != (GameCanvas.heldKeys & 8);
            int midOn = !leftOn && !rightOn && replayPaused ? 1 : 0;
            int farOn = !leftOn && !rightOn && !replayPaused ? 1 : 0;
            GameCanvas.graphics.setColor(leftOn ? 16777215 : 8355711);
            GameCanvas.graphics.fillRect(98, topY + 3, 1, 1);
            GameCanvas.graphics.fillRect(99, topY + 2, 1, 3);
            GameCanvas.graphics.fillRect(100, topY + 1, 1, 5);
            GameCanvas.graphics.setColor(midOn != 0 ? 16777215 : 8355711);
            GameCanvas.graphics.fillRect(104, topY + 1, 1, 5);
            GameCanvas.graphics.fillRect(106, topY + 1, 1, 5);
            GameCanvas.graphics.setColor(farOn != 0 ? 16777215 : 8355711);
            GameCanvas.graphics.fillRect(110, topY + 1, 1, 5);
            GameCanvas.graphics.fillRect(111, topY + 2, 1, 3);
            GameCanvas.graphics.fillRect(112, topY + 3, 1, 1);
            GameCanvas.graphics.setColor(rightOn ? 16777215 : 8355711);
            GameCanvas.graphics.fillRect(116, topY + 1, 1, 5);
            GameCanvas.graphics.fillRect(118, topY + 1, 1, 5);
            GameCanvas.graphics.fillRect(119, topY + 2, 1, 3);
            GameCanvas.graphics.fillRect(120, topY + 3, 1, 1);
            // Holding left steps back one frame per call until it reaches the oldest frame.
            // Playing advances one frame per call. Holding right advances only on odd frames, at
            // half speed.
            if (midOn == 0) {
                if (farOn == 0 && !rightOn) {
                    int target = 129 == ringCount ? ringWrite : 0;
                    if (ringRead != target) {
                        ringRead = (ringRead + 130 - 1) % 130;
                    }
                } else {
                    int next;
                    if (rightOn && 0 == (GameCanvas.frameTick & 1)) {
                        next = ringRead;
                    } else {
                        next = (ringRead + 1) % 130;
                    }
                    // At the newest frame, a looping replay waits 26 frames and then ends: at once
                    // when paused, otherwise through an 8-step fade. A non-looping replay pauses
                    // there.
                    if (next != ringWrite) {
                        ringRead = next;
                    } else if (replayLoop) {
                        if (0 == replayTicks) {
                            replayTicks = 26;
                        } else {
                            replayTicks--;
                            if (0 == replayTicks) {
                                if (wasPaused) {
                                    replayActive = false;
                                } else {
                                    replayLoop = false;
                                    fadeSteps = 8;
                                }
                            }
                        }
                    } else {
                        replayPaused = true;
                    }
                }
            }
            // Input event 2 closes the replay. Key bits 513 toggle pause and, at the newest frame,
            // jump back to the oldest. Holding left or right also pauses.
            if (GameCanvas.inputEvent == 2) {
                if (wasPaused) {
                    replayActive = false;
                } else {
                    replayLoop = false;
                    fadeSteps = 8;
                }
            } else if (0 == (GameCanvas.newKeys & 513)) {
                replayPaused |= leftOn | rightOn;
            } else {
                replayPaused = !replayPaused;
                int nextRead;
                if ((nextRead = (ringRead + 1) % 130) == ringWrite) {
                    ringRead = 129 == ringCount ? ringWrite : 0;
                }
                replayLoop = false;
            }
            fadeScreen();
            // Fade step 4 is full black, so playback ends behind the black frame and the live view
            // appears as the fade lifts.
            if (!replayLoop && 4 == fadeSteps) {
                replayActive = false;
            }
            return;
        }
        GameCanvas.graphics.setClip(0, 14, 130, 100);
        if (!wasPaused) {
            // Camera rule order: a followed player, then a fixed target, then the last toucher
            // when it controls the ball, then the ball itself.
            if (cameraPlayer != null && !cameraPlayer.dead) {
                moveCamera(cameraPlayer.posX, cameraPlayer.posY, playerCamSpeed, 8388607, false, false);
            } else if (cameraTarget != null) {
                moveCamera(cameraTarget[0], cameraTarget[1], targetCamSpeed, 8388607, false, false);
            } else if (gameState != 1 && gameState != 9 && lastToucher != null && !lastToucher.dead && ((lastToucher.flags & 1) == 0 && (lastToucher.ballReach & 2) != 0 && (lastToucher.mode != 38 || (0x1f8270L & 1L << lastToucher.action2) == 0L) || (lastToucher.flags & 1) != 0 && RaceScene.ballHolder != null)) {
                int cosAngle = MathUtil.cos(lastToucher.heading);
                int sinAngle = MathUtil.sin(lastToucher.heading);
                // forward is the velocity projected on the facing direction; it is compared below
                // with speed * cos12.
                int forward = lastToucher.velX * cosAngle + lastToucher.velY * sinAngle;
                int speed = MathUtil.length2D(lastToucher.velX, lastToucher.velY);
                int rx = lastToucher.posX - latchX;
                int ry = lastToucher.posY - latchY;
                projectPoint(lastToucher.posX, lastToucher.posY, 0, mirrorView);
                // cameraLatched latches when the player is not heading where it moves, off by more than the
                // 12-unit angle whose cosine is cos12. While latched the camera stops leading the
                // player.
                if ((lastToucher.flags & 1) == 0 && forward < speed * cos12 || (lastToucher.flags & 1) != 0 && lastToucher.mode == 38 && (0xfe8002000L & 1L << lastToucher.action2) != 0L) {
                    cameraLatched = true;
                }
                // The latch releases when the player leaves the central 45..85 screen box or moves
                // farther than 768 units (262144 = 512^2 in the alternative camera) from where the latch
                // began.
                if (screenX < 45 || screenX > 85 || screenY < 45 || screenY > 85 || !altCamera && rx * rx + ry * ry > 589824 || altCamera && rx * rx + ry * ry > 262144) {
                    cameraLatched = false;
                }
                if (!cameraLatched) {
                    latchX = lastToucher.posX;
                    latchY = lastToucher.posY;
                    // screenY 0 and a screenX lead form the screen offset moveCamera applies,
                    // placing the carrier off centre in the direction of play.
                    screenY = 0;
                    if (altCamera) {
                        if (lastToucher.side == 0) {
                            screenX = 13;
                        } else {
                            screenX = -13;
                        }
                        int depth;
                        int scale;
                        // depth is passed as maxSpeed and scale as maxAccel. For these three
                        // animation pairs of a role-bit-1 holder, the camera moves at most 39 per
                        // call with no acceleration limit; otherwise the values are 196 and 88.
                        if ((lastToucher.flags & 1) != 0 && RaceScene.ballHolder != null && (lastToucher.animation.seqIndex >> 1 == 52 || lastToucher.animation.seqIndex >> 1 == 46 || lastToucher.animation.seqIndex >> 1 == 51)) {
                            depth = 39;
                            scale = 8388607;
                        } else {
                            depth = 196;
                            scale = 88;
                        }
                        viewSide = lastToucher.side;
                        moveCamera(lastToucher.posX, lastToucher.posY, depth, scale, true, true);
                    } else {
                        // Lead by facing and depth. Near the own half or facing back it is cos *
                        // 130 / 3 >> 9, and deep in attack facing forward it is cos * 130 >> 10.
                        // Between 4480 and 9216 it blends linearly from about cos * 21 / 256 to
                        // cos * 32 / 256, since 1212416 is 4736 * 256.
                        if (lastToucher.side == 0 && (cosAngle < 0 || lastToucher.posX < 4480) || lastToucher.side == 1 && (cosAngle > 0 || lastToucher.posX > -4480)) {
                            screenX = cosAngle * 130 / 3 >> 9;
                        } else if (lastToucher.side == 0 && cosAngle > 0 && lastToucher.posX > 9216 || lastToucher.side == 1 && cosAngle < 0 && lastToucher.posX < -9216) {
                            screenX = cosAngle * 130 >> 10;
                        } else {
                            int depthX;
                            if (lastToucher.side == 0) {
                                depthX = lastToucher.posX;
                            } else {
                                depthX = -lastToucher.posX;
                            }
                            depthX -= 4480;
                            screenX = ((4736 - depthX) * 21 + (depthX << 5)) * cosAngle / 1212416;
                        }
                        moveCamera(lastToucher.posX, lastToucher.posY, 295, 159, true, true);
                    }
                }
            } else if (gameState != 1 && gameState != 9 && altCamera) {
                if (viewSide == 0) {
                    screenX = 13;
                } else {
                    screenX = -13;
                }
                screenY = 0;
                moveCamera(RaceScene.posX, RaceScene.posY, 492, 218, true, true);
            } else {
                moveCamera(RaceScene.posX, RaceScene.posY, 492, 183, false, true);
            }
            // centerX and centerY are chosen so the pan point projects to about (65, 64):
            // projectPoint adds back the same div * x term that is subtracted here.
            int yawTerm;
            if (!mirrorView) {
                yawTerm = panX;
            } else {
                yawTerm = -panX;
            }
            int scaledY = panY * 211 >> 8;
            int scaledZ = panY * 144 >> 8;
            int div = 69694208 / (scaledY + 39673);
            centerX = 65 - (div * yawTerm >> 16);
            centerY = 65 + (div * scaledZ >> 16) - 1;
        }
        WireframeDrawer.drawPitch();
        drawCount = 0;
        // solidCount counts the queued goal layers (kinds 0 and 1), each of which needs one extra
        // int in the record.
        int solidCount = 0;
        int length = propTable.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            short[] prop;
            // Props are projected with mirror false, unlike players and the ball.
            projectPoint((prop = propTable[length])[1], prop[2], prop[3], false);
            short propFlags = prop[4];
            // prop[5] and prop[6] shift only the visibility box, and the anchors come from prop[4]
            // as in tryAddSprite. The queued point is the projected point itself.
            int wx = screenX + prop[5];
            if ((propFlags & 8) != 0) {
                wx -= prop[7];
            } else if ((propFlags & 1) != 0) {
                wx -= prop[7] >> 1;
            }
            int visible;
            if (wx < 130 && wx + prop[7] >= 0) {
                int wy = screenY + prop[6];
                if ((propFlags & 32) != 0) {
                    wy -= prop[8];
                } else if ((propFlags & 2) != 0) {
                    wy -= prop[8] >> 1;
                }
                if (wy < 114 && wy + prop[8] >= 14) {
                    int[] entry;
                    (entry = drawQueue[drawCount])[0] = prop[0];
                    entry[1] = prop[1];
                    entry[2] = prop[2];
                    entry[3] = prop[3];
                    entry[4] = screenX;
                    entry[5] = screenY;
                    drawCount++;
                    visible = 1;
                } else {
                    visible = 0;
                }
            } else {
                visible = 0;
            }
            if (visible != 0) {
                switch (drawQueue[drawCount - 1][0]) {
                case 0:
                case 1:
                    solidCount++;
                    continue;
                default:
                    continue;
                }
            }
        }
        // holderIndex is stored in the record so playback can restore RaceScene.ballHolder.
        int holderIndex = -1;
        int oldCount = drawCount;
        int playerIndex = pitchPlayers.length;
        while (true) {
            int remaining = playerIndex;
            playerIndex = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player;
            // Inactive players and pathStep 0 players get neither a queue entry nor an arrow.
            if (!(player = pitchPlayers[playerIndex]).dead && player.pathStep != 0) {
                if (RaceScene.ballHolder == player) {
                    holderIndex = playerIndex;
                }
                // The player is queued as 32 | index. pathStep 1 players are drawn at once and removed
                // from the queue, so they are neither depth sorted nor recorded.
                if (tryAddSprite(32 | playerIndex, player.posX, player.posY, 0, player.animation.anchor, 20, 20)) {
                    player.chooseFacingPose();
                    if (player.pathStep == 1) {
                        player.renderAt(drawQueue[drawCount - 1][4], drawQueue[drawCount - 1][5]);
                        drawCount--;
                    } else {
                        player.applyPose();
                    }
                } else {
                    // Off-screen players skip animation, and only the controlled or pass-target player gets an edge
                    // arrow.
                    player.finishFrame();
                    boolean offside;
                    boolean forControlled;
                    if (showSelection && player == controlledPlayer) {
                        forControlled = true;
                        offside = false;
                    } else {
                        if (!showPassTarget || player != userPassTarget) {
                            continue;
                        }
                        forControlled = false;
                        if ((player.markFlags & 1) != 0) {
                            offside = true;
                        } else {
                            offside = false;
                        }
                    }
                    drawEdgeArrow(forControlled, offside);
                }
            }
        }
        // extraCount is the number of queued players, each needing a sprite-state slot in the record.
        int extraCount = drawCount - oldCount;
        if (RaceScene.ballHolder == null) {
            // The ball is queued only when nobody holds it, with anchor 3 and a zero-size box, so
            // it counts as visible when its point lies inside the play area. Its shadow is drawn
            // at once, under every queued sprite.
            tryAddSprite(3, RaceScene.posX, RaceScene.posY, RaceScene.posZ, 3, 0, 0);
            RaceScene.drawShadow();
        }
        int headerLen = 7;
        // The record size must equal 7 header ints plus 3 per queued entry plus one extra per player
        // and per kind 0/1 marker, matching what the recording loop writes. An unqueued ball adds
        // only its 3.
        int[] record = new int[7 + drawCount * 3 + extraCount + solidCount];
        int recording;
        // Frames are recorded only when not paused. recordTicks, if set, stops recording after
        // that many frames.
        if ((recording = !wasPaused && recordReplay ? 1 : 0) != 0) {
            if (0 != recordTicks) {
                recordTicks--;
                if (0 == recordTicks) {
                    recordReplay = false;
                }
            }
            record[0] = centerX;
            record[1] = centerY;
            record[2] = holderIndex;
        }
        if (drawCount > 0) {
            // Finds the lowest-index kind-1 goal layer and the ball (kind 3). The layer moves to
            // the end of the queue, and the ball goes after it when the ball's height is at least
            // the layer's. Both then skip depth sorting and are drawn last.
            int firstSolid = -1;
            int firstTwo = -1;
            int sortEnd;
            int scan = sortEnd = drawCount;
            while (true) {
                int remaining = scan;
                scan = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                int kind;
                if ((kind = drawQueue[scan][0]) == 1) {
                    firstSolid = scan;
                } else if (kind == 3) {
                    firstTwo = scan;
                }
            }
            if (firstSolid != -1) {
                if (firstTwo != -1 && drawQueue[firstTwo][3] >= drawQueue[firstSolid][3]) {
                    int[] tmp = drawQueue[--sortEnd];
                    drawQueue[sortEnd] = drawQueue[firstTwo];
                    drawQueue[firstTwo] = tmp;
                }
                int[] tmp = drawQueue[--sortEnd];
                drawQueue[sortEnd] = drawQueue[firstSolid];
                drawQueue[firstSolid] = tmp;
            }
            // Sort the remaining entries back to front
            while (true) {
                int remaining = sortEnd;
                sortEnd = remaining - 1;
                if (remaining <= 1) {
                    break;
                }
                int j = sortEnd;
                while (true) {
                    int inner = j;
                    j = inner - 1;
                    if (inner <= 0) {
                        break;
                    }
                    // Each outer pass moves the smallest world y among slots 0..sortEnd into slot
                    // sortEnd, so entries draw from the largest y (the far touchline) to the
                    // smallest.
                    if (drawQueue[j][2] < drawQueue[sortEnd][2]) {
                        int[] tmp = drawQueue[j];
                        drawQueue[j] = drawQueue[sortEnd];
                        drawQueue[sortEnd] = tmp;
                    }
                }
            }
            for (int n = 0; n < drawCount; n++) {
                if (recording != 0) {
                    // Code bit 64 records world x <= 0. Playback uses it only for the goal-layer
                    // flags.
                    record[headerLen++] = drawQueue[n][0] | (drawQueue[n][1] <= 0 ? 64 : 0);
                    record[headerLen++] = drawQueue[n][4];
                    record[headerLen++] = drawQueue[n][5];
                }
                int kindN;
                switch (kindN = drawQueue[n][0]) {
                case 0:
                case 1:
                    if (drawQueue[n][1] <= 0) {
                        goalSprite.flags = 0;
                    } else {
                        goalSprite.flags = 2;
                    }
                    goalSprite.draw(drawQueue[n][4], drawQueue[n][5], 1 - kindN, true);
                    if (recording != 0) {
                        record[headerLen++] = goalSprite.dataOffset;
                    }
                    break;
                case 2:
                    GameCanvas.graphics.drawImage(markerImage, drawQueue[n][4], drawQueue[n][5], 36);
                    break;
                case 3:
                    RaceScene.drawBall(drawQueue[n][4], drawQueue[n][5]);
                    break;
                default:
                    {
                        int queuedIndex = drawQueue[n][0] & 31;
                        Unit player = pitchPlayers[queuedIndex];
                        if (recording != 0) {
                            // Packed pose: the data offset shifted left by 3, combined with the
                            // 3-bit animation flags. Playback unpacks it with >> 3 and & 7.
                            record[headerLen++] = player.animation.dataOffset << 3 | player.animation.flags;
                        }
                        player.renderAt(drawQueue[n][4], drawQueue[n][5]);
                        break;
                    }
                }
            }
        }
        if (recording != 0) {
            // The record is put in the ring before its ball fields are written. The ring holds the
            // same array, so the values still arrive.
            replayRing[ringWrite] = record;
            // ringWrite wraps at 130, and ringCount follows the largest write index, so it stops
            // at 129.
            ringCount = MathUtil.max(ringWrite = (ringWrite + 1) % 130, ringCount);
            record[3] = RaceScene.posX;
            record[4] = RaceScene.posY;
            record[5] = RaceScene.posZ;
            record[6] = RaceScene.ballSprite.dataOffset;
        }
        // Portrait of the stoppage player, drawn at the ball shifted 128 in world y. Frames below
        // 15 show column 0, 15..16 column 1, 17..18 column 2, 19..27 column 3, 28..29 column 2,
        // and later frames column 1. From frame 32 the alternative portrait plays from its frame
        // 13.
        if (portraitImage != null && stoppagePlayer != null) {
            projectPoint(RaceScene.posX, RaceScene.posY + 128, 0, mirrorView);
            Image portrait;
            int portFrame;
            if (altPortrait != null && portraitFrame >= 32) {
                portrait = altPortrait;
                portFrame = portraitFrame - 34 + 15;
            } else {
                portrait = portraitImage;
                portFrame = portraitFrame;
            }
            int col;
            if (portFrame < 15) {
                col = 0;
            } else if (portFrame >= 17) {
                if (portFrame < 19) {
                    col = 2;
                } else if (portFrame < 28) {
                    col = 3;
                } else if (portFrame < 30) {
                    col = 2;
                } else {
                    col = 1;
                }
            } else {
                col = 1;
            }
            // Without an alternative portrait the frame stops advancing at column 3, from frame
            // 19. With one, the first portrait runs on to 32, and the second stops at its column 3
            // (portraitFrame 38).
            if (!wasPaused && (col < 3 || altPortrait != null && portrait != altPortrait)) {
                portraitFrame++;
            }
            int portFlip;
            // flags are 0 for an event at positive x in the unmirrored view and 2 otherwise; the
            // mirror inverts the choice.
            if (eventX > 0 ^ mirrorView) {
                portFlip = 0;
            } else {
                portFlip = 2;
            }
            GameCanvas.drawTransformed(GameCanvas.graphics, portrait, col * 8, 0, 8, 21, portFlip, screenX, screenY, 36);
        }
        GameCanvas.graphics.setClip(0, 0, 130, 130);
        // Bit value 8 of playState shows the HUD, the bottom bar and the name box; without it both
        // bars are drawn empty.
        if ((playState & 8) != 0) {
            drawHud();
            GameCanvas.graphics.setColor(6842472);
            GameCanvas.graphics.fillRect(0, 114, 130, 16);
            GameCanvas.graphics.setColor(3753288);
            GameCanvas.graphics.fillRect(0, 114, 130, 2);
            GameCanvas.graphics.setColor(1256241);
            GameCanvas.graphics.fillRect(hudLayout[21], hudLayout[22], 56, 11);
            if (showSelection && controlledPlayer != null) {
                GameCanvas.drawText(controlledPlayer.label, hudLayout[23], hudLayout[24], 6);
                if ((controlledPlayer.cardFlags & 8) != 0) {
                    GameCanvas.graphics.setColor(16770048);
                    GameCanvas.graphics.fillRect(hudLayout[25], hudLayout[26], 4, GameCanvas.bannerOffset);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.drawRect(hudLayout[25], hudLayout[26], 4, GameCanvas.bannerOffset - 1);
                }
            }
            if (showSelection && controlledPlayer != null && Unit.kickPower > 0) {
                int bx = hudLayout[18];
                int by = hudLayout[19];
                GameCanvas.graphics.drawImage(powerFrame, bx, by, 20);
                // The bar width scales kickPower as a 0..256 fraction of hudLayout[20] pixels.
                GameCanvas.drawTransformed(GameCanvas.graphics, powerBar, 0, 0, hudLayout[20] * Unit.kickPower >> 8, 1, 0, bx + 1, by + 1, 20);
            }
            // Five-round gauge. For round r, the two bits at 8 + 2r are 1 for a scored kick
            // (arrowSheet frame at x 0) and 2 for a miss (frame at x 7). Columns are 8 pixels
            // apart.
            if (matchPeriod == 4 && arrowSheet != null) {
                GameCanvas.drawTransformed(GameCanvas.graphics, gaugeSheetA, 0, 0, 52, 9, 1, hudLayout[27], hudLayout[29], 40);
                GameCanvas.drawTransformed(GameCanvas.graphics, gaugeSheetA, 0, 0, 52, 9, 0, hudLayout[27], hudLayout[30], 40);
                int tx = hudLayout[28] + 6;
                GameCanvas.graphics.drawImage(badgeHome, tx, hudLayout[32], 3);
                GameCanvas.graphics.drawImage(badgeAway, tx, hudLayout[31], 3);
                int cx = hudLayout[28] + 12;
                for (int round = 0; round < 5; round++) {
                    int leftSeg = stats[2] >> 8 + (round << 1) & 3;
                    int rightSeg = stats[3] >> 8 + (round << 1) & 3;
                    int ix = cx + 3;
                    if (leftSeg == 1) {
                        GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 0, 0, 7, 7, 0, ix - 3, hudLayout[32] - 3, 0);
                    } else if (leftSeg == 2) {
                        GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 7, 0, 7, 7, 0, ix - 3, hudLayout[32] - 3, 0);
                    }
                    if (rightSeg == 1) {
                        GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 0, 0, 7, 7, 0, ix - 3, hudLayout[31] - 3, 0);
                    } else if (rightSeg == 2) {
                        GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 7, 0, 7, 7, 0, ix - 3, hudLayout[31] - 3, 0);
                    }
                    cx += 8;
                }
            } else if (matchPeriod == 5 && arrowSheet != null) {
                GameCanvas.drawTransformed(GameCanvas.graphics, gaugeSheetB, 0, 0, 20, 9, 1, hudLayout[33], hudLayout[35], 40);
                GameCanvas.drawTransformed(GameCanvas.graphics, gaugeSheetB, 0, 0, 20, 9, 0, hudLayout[33], hudLayout[36], 40);
                int tx = hudLayout[34] + 6;
                GameCanvas.graphics.drawImage(badgeHome, tx, hudLayout[38], 3);
                GameCanvas.graphics.drawImage(badgeAway, tx, hudLayout[37], 3);
                int cx = hudLayout[34] + 12 + 3;
                // Sudden death shows one mark from bits 18..19, which state 5 clears before each
                // new round.
                int leftSeg = stats[2] >> 18 & 3;
                int rightSeg = stats[3] >> 18 & 3;
                if (leftSeg == 1) {
                    GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 0, 0, 7, 7, 0, cx - 3, hudLayout[38] - 3, 0);
                } else if (leftSeg == 2) {
                    GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 7, 0, 7, 7, 0, cx - 3, hudLayout[38] - 3, 0);
                }
                if (rightSeg == 1) {
                    GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 0, 0, 7, 7, 0, cx - 3, hudLayout[37] - 3, 0);
                } else if (rightSeg == 2) {
                    GameCanvas.drawTransformed(GameCanvas.graphics, arrowSheet, 7, 0, 7, 7, 0, cx - 3, hudLayout[37] - 3, 0);
                }
            }
        } else {
            GameCanvas.graphics.setColor(6842472);
            GameCanvas.graphics.fillRect(0, 0, 130, 14);
            GameCanvas.graphics.fillRect(0, 114, 130, 16);
            GameCanvas.graphics.setColor(3753288);
            GameCanvas.graphics.fillRect(0, 12, 130, 2);
            GameCanvas.graphics.fillRect(0, 114, 130, 2);
        }
        GameCanvas.drawMessage(65);
        // The training tips band appears only in screen mode 34 and only when choiceTable[13][0] is not
        // 2.
        if (GameCanvas.competitionType == 34 && GameCanvas.choiceTable[13][0] != 2) {
            int variant = GameCanvas.choiceTable[3][0] - 1;
            int oldIndex = tipIndex;
            // A pending state change selects the tip for that restart: one index for corners and
            // free kicks, one for throw-ins, one for penalties. The indices differ between the two
            // variant rows.
            if (gameState != nextState) {
                switch (nextState) {
                case 6:
                case 10:
                    if (variant == 0) {
                        tipIndex = 11;
                        break;
                    }
                    tipIndex = 14;
                    break;
                case 9:
                    if (variant == 0) {
                        tipIndex = 9;
                        break;
                    }
                    tipIndex = 12;
                    break;
                case 11:
                    if (variant == 0) {
                        tipIndex = 12;
                        break;
                    }
                    tipIndex = 15;
                    break;
                default:
                    break;
                }
            } else if (tipTicks > 56) {
                // Otherwise each tip lasts 57 ticks. A side-0 cross target jumps to tip 5 once,
                // and the list wraps to 0 after its last entry.
                if (crossTargets[0] != null && oldIndex != 5) {
                    tipIndex = 5;
                } else if (tipIndex >= tipLabels[variant].length - 1) {
                    tipIndex = 0;
                } else {
                    tipIndex++;
                }
            }
            if (oldIndex != tipIndex) {
                tipTicks = 0;
                int step = tipLabels[variant][tipIndex];
                tipText = GameCanvas.labels[step];
            } else if (!wasPaused) {
                tipTicks++;
            }
            int bandH = GameCanvas.textHeight(tipText, '|') + 8;
            GameCanvas.graphics.setColor(1256241);
            GameCanvas.graphics.fillRect(0, 0, 130, bandH);
            // The text shows for the first 52 ticks, leaving a blank gap before the next tip.
            if (tipTicks < 52) {
                GameCanvas.drawTextBlock(tipText, '|', 65, bandH >> 1, 3);
            }
        }
        if (0 != bannerTicks) {
            // Banner timeline over 52 ticks. The band opens at ticks 51..49 (heights 5, 11 and
            // 17), stays 17 high until tick 3 and closes at 2..1. The rule lines slide in at
            // 48..47 and out at 5..4. Badges, score and text appear at full width, ticks 46..6.
            if (bannerTicks <= 52) {
                int sweep;
                if (bannerTicks >= 49) {
                    sweep = (52 - bannerTicks) * 17 / 3;
                } else if (3 < bannerTicks) {
                    sweep = 17;
                } else {
                    sweep = bannerTicks * 17 / 3;
                }
                int bannerTop;
                int bannerBottom = (bannerTop = 80 - (sweep >> 1)) + sweep;
                if (3 < bannerTicks && bannerTicks < 49) {
                    int textOff = 0;
                    int textW = GameCanvas.stringWidth(statusText) + 2;
                    int lineW;
                    if (bannerTicks > 46) {
                        lineW = (49 - bannerTicks) * 130 / 3;
                        if (GameCanvas.competitionType != 35) {
                            textOff = (49 - bannerTicks) * textW / 3;
                        }
                    } else if (bannerTicks > 6) {
                        lineW = 130;
                        if (GameCanvas.competitionType != 35) {
                            textOff = textW;
                        }
                    } else {
                        lineW = (bannerTicks - 3) * 130 / 3;
                        if (GameCanvas.competitionType != 35) {
                            textOff = (bannerTicks - 3) * textW / 3;
                        }
                    }
                    GameCanvas.graphics.setColor(13028242);
                    GameCanvas.graphics.fillRect(130 - lineW, bannerTop - 1, lineW, 1);
                    GameCanvas.graphics.fillRect(0, bannerBottom, lineW, 1);
                    if (GameCanvas.competitionType != 35) {
                        // The scorer text slides in from the right edge for a side-1 goal (bit 4)
                        // and from the left otherwise.
                        if ((eventFlags & 4) != 0) {
                            textOff = 130 - textOff;
                        } else {
                            textOff -= textW;
                        }
                    }
                    if (lineW == 130) {
                        GameCanvas.graphics.drawImage(GameCanvas.homeBadge, 20, 80, 6);
                        GameCanvas.graphics.drawImage(GameCanvas.awayBadge, 110, 80, 10);
                        if (GameCanvas.competitionType == 35) {
                            // In mode 35 the banner shows shoot-out goals; in period 5 the
                            // sudden-death goals held in stats[4] and stats[5] are added.
                            int leftV = stats[2] & 255;
                            int rightV = stats[3] & 255;
                            if (matchPeriod == 5) {
                                leftV += stats[4];
                                rightV += stats[5];
                            }
                            GameCanvas.setFont(GameCanvas.bigFont, GameCanvas.bigCharMap);
                            GameCanvas.drawText(String.valueOf(leftV), 50, 80, 6);
                            GameCanvas.drawText(String.valueOf(rightV), 80, 80, 10);
                            GameCanvas.setFont(GameCanvas.textFont, GameCanvas.textCharMap);
                            GameCanvas.drawText("-", 65, 80, 3);
                        } else {
                            GameCanvas.setFont(GameCanvas.bigFont, GameCanvas.bigCharMap);
                            // The scoring side's number blinks on a 4-frame cycle unless paused.
                            if (wasPaused || 0 == (eventFlags & 8) || 0 == (GameCanvas.frameTick & 4)) {
                                GameCanvas.drawText(String.valueOf(stats[0]), 50, 80, 6);
                            }
                            if (wasPaused || 0 == (eventFlags & 4) || 0 == (GameCanvas.frameTick & 4)) {
                                GameCanvas.drawText(String.valueOf(stats[1]), 80, 80, 10);
                            }
                            GameCanvas.setFont(GameCanvas.textFont, GameCanvas.textCharMap);
                            GameCanvas.drawText("-", 65, 80, 3);
                            GameCanvas.drawText(statusText, textOff + 1, bannerBottom + 1 + 2, 20);
                        }
                    }
                }
            }
            if (!wasPaused) {
                bannerTicks--;
            }
        }
        fadeScreen();
        if (!wasPaused && !replayActive) {
            if ((playState & 8) == 0) {
                GameCanvas.rightPromptLabel = -1;
                GameCanvas.leftPromptLabel = 254;
                GameCanvas.drawPrompts(false);
            }
            // While play runs, a small triangle in the bottom-right corner blinks every 8 frames.
            if (0 == (GameCanvas.frameTick & 8)) {
                GameCanvas.graphics.setColor(1256241);
                GameCanvas.graphics.fillRect(126, 128, 1, 1);
                GameCanvas.graphics.fillRect(125, 127, 3, 1);
                GameCanvas.graphics.fillRect(124, 126, 5, 1);
                GameCanvas.graphics.fillRect(123, 125, 7, 1);
            }
        }
        if (wasPaused) {
            GameCanvas.graphics.setColor(0);
            for (int y = 0; y < 130; y += 2) {
                GameCanvas.graphics.fillRect(0, y, 130, 1);
            }
        } else if ((GameCanvas.newKeys & 512) != 0) {
            // Key bit 512 pauses; the scanline overlay above is drawn while paused.
            wasPaused = true;
        }
    }
    public static final byte[] loadBytes(int id, int length) {
        return GameCanvas.readBytes(id, length);
    }
    /**
     * Reads big-endian 16-bit values: bytes 0x01 and 0x02 give 258. With an odd length, the last
     * byte is dropped.
     */
    public static final short[] loadShorts(int id, int length) {
        GameCanvas.loadResource(id, length);
        int count;
        short[] result = new short[count = length >> 1];
        for (int i = 0; i < count; i++) {
            result[i] = (short) ((GameCanvas.resourceData[i << 1] & 255) << 8 | GameCanvas.resourceData[(i << 1) + 1] & 255);
        }
        return result;
    }
    public static final Image loadImage(int id, int length) {
        return GameCanvas.loadImage(id, length);
    }
    public static final Image loadImageRegion(int id, int x, int y, int w) {
        return GameCanvas.loadImageSlice(id, x, y, w);
    }
    /**
     * Loads the goal sprite and copies its layer sizes into the propTable rows that use them.
     * Rows 4..7 take layer 1; rows 8..9 take layer 0, mirrored left and right and lifted
     * by the sprite's y offset.
     */
    private static void initSprites() {
        GameCanvas.openStream("/t");
        goalImage = GameCanvas.loadImage(345, 522);
        goalRects = GameCanvas.readBytes(867, 8);
        byte[] frameData = GameCanvas.readBytes(875, 8);
        shortTable = loadShorts(883, 12);
        (goalSprite = new Sprite(2, frameData, shortTable)).setImage(0, goalImage);
        goalSprite.rectTables[0] = goalRects;
        goalSprite.setImage(1, goalImage);
        goalSprite.rectTables[1] = goalRects;
        goalSprite.playSequence(0, 0);
        goalSprite.setFrameTicks(1, true);
        GameCanvas.releaseResources();
        // Layer 1's size goes to rows 4..7, the kind-0 entries. row carries on into the second
        // loop, which covers rows 8 and 9.
        int row = 4;
        short widthA = goalSprite.getWidth(1);
        short heightA = goalSprite.getHeight(1);
        for (; row < 8; row++) {
            propTable[row][7] = widthA;
            propTable[row][8] = heightA;
        }
        short widthB = goalSprite.getWidth(0);
        short heightB = goalSprite.getHeight(0);
        // Rows 8 and 9 get opposite x offsets (width minus the layer's |offsetX|), so the two
        // kind-1 layers shift in mirrored directions.
        int offA = widthB - MathUtil.abs(goalSprite.getOffsetX(0));
        propTable[8][5] = (short) offA;
        propTable[9][5] = (short) -offA;
        int offB = MathUtil.abs(goalSprite.getOffsetY(0));
        for (; row < 10; row++) {
            propTable[row][6] = (short) -offB;
            propTable[row][7] = widthB;
            propTable[row][8] = heightB;
        }
    }
    public static final void initReplayRing() {
        replayRing = new int[130][];
        ringWrite = 0;
        ringCount = 0;
        recordReplay = false;
    }
    /**
     * Starts playback at the oldest frame. It returns false, and the replay stays off, when
     * nothing was recorded or the ring is gone.
     */
    public static final boolean startReplay(boolean loop) {
        if (ringCount > 0 && null != replayRing) {
            replayActive = true;
            replayPaused = false;
            ringRead = 129 == ringCount ? ringWrite : 0;
            replayLoop = loop;
            replayTicks = 0;
            return true;
        }
        return false;
    }
    /**
     * cellHeights and cellOccupancy cover the 32 x 16 grid of cellIndexAt. supportCells uses -1 for
     * "no cell".
     */
    public static final void initAiBuffers() {
        candidateInfo = new int[2][6];
        candidates = new Unit[2];
        sortedIndices = new byte[2][11];
        cellHeights = new short[512];
        cellOccupancy = new byte[512];
        markingLocked = false;
        sideSlots = new int[2][3];
        supportRunners = new Unit[2];
        (supportCells = new int[2])[0] = -1;
        supportCells[1] = -1;
        crossTargets = new Unit[2];
    }
    /**
     * Row r of the pattern (r = i >> 4) and column c fill cell (r, 16 + c) with the value and cell
     * (r, 15 - c) with its negation. The same is done for row 15 - r, so the field is odd across
     * the vertical centre line and even across the horizontal one. It must run after
     * initAiBuffers.
     */
    public static final void buildCellHeights() {
        // Example: i 16 is pattern row 1, column 0, value 16. It lands in cells 48 (row 1, column
        // 16), 47 (-16), 464 (row 14, column 16) and 463 (-16). Columns 16..31 cover x >= 0, so
        // heights grow toward positive x, the end side 0 attacks.
        for (int i = 0; heightPattern.length != i; i++) {
            cellHeights[i + 16 + (i >> 4 << 4)] = heightPattern[i];
            cellHeights[15 + (i >> 4 << 5) - (i & 15)] = (short) -heightPattern[i];
            cellHeights[16 + (15 - (i >> 4) << 5) + (i & 15)] = heightPattern[i];
            cellHeights[15 + (15 - (i >> 4) << 5) - (i & 15)] = (short) -heightPattern[i];
        }
    }
    /**
     * Adds delta to a cell and half of it, rounded toward zero, to each neighbour that exists.
     * Example: delta -3 gives -1 per neighbour, and 16 gives 8.
     */
    private static final void nudgeCell(int cell, short delta) {
        if (cell == -1) {
            return;
        }
        short half;
        if (delta < 0) {
            half = (short) (delta + 1 >> 1);
        } else {
            half = (short) (delta >> 1);
        }
        cellHeights[cell] += delta;
        int row = cell >> 5;
        int length = neighbourOffsets.length;
        while (length >= 2) {
            int dy = neighbourOffsets[--length];
            int nc;
            // nc >> 5 == row + dy rejects a neighbour that wrapped into another row; the range
            // test rejects cells off the grid.
            if ((nc = cell + neighbourOffsets[--length] + (dy << 5)) >= 0 && nc < 512 && nc >> 5 == row + dy) {
                cellHeights[nc] += half;
            }
        }
    }
    /**
     * Like nudgeCell, except cells in columns 16..31 get the value added and cells in columns
     * 0..15 get it subtracted. A positive delta therefore increases the magnitude on both halves
     * of the odd field.
     */
    public static final void nudgeCellCentered(int cell, short delta) {
        if (cell == -1) {
            return;
        }
        short half;
        if (delta < 0) {
            half = (short) (delta + 1 >> 1);
        } else {
            half = (short) (delta >> 1);
        }
        if ((cell & 16) != 0) {
            cellHeights[cell] += delta;
        } else {
            cellHeights[cell] -= delta;
        }
        int row = cell >> 5;
        int length = neighbourOffsets.length;
        while (length >= 2) {
            int dy = neighbourOffsets[--length];
            int nc;
            if ((nc = cell + neighbourOffsets[--length] + (dy << 5)) >= 0 && nc < 512 && nc >> 5 == row + dy) {
                if ((nc & 16) != 0) {
                    cellHeights[nc] += half;
                } else {
                    cellHeights[nc] -= half;
                }
            }
        }
    }
    /**
     * Changing the controlled player clears held keys so input for the old one does not carry
     * over. The new one is held for 6 calls of chooseControlledPlayer, counted by controlHold.
     */
    private static final void setControlledPlayer(Unit player) {
        if (controlledPlayer != player) {
            GameCanvas.endDirectionLatch();
            controlledPlayer = player;
            controlHold = 6;
        }
    }
    /**
     * Chooses the controlled player. It keeps the current one during the hold, and prefers side 0's
     * interception candidate when it is a normal player or gameState is 8. Otherwise it takes the
     * nearest side-0 player without role bit 1.
     */
    private static final void chooseControlledPlayer() {
        if (controlledPlayer != null && controlHold > 0) {
            controlHold--;
            return;
        }
        Unit candidate;
        if ((candidate = candidates[0]) != null && ((candidate.flags & 1) == 0 || gameState == 8)) {
            // The switch happens when there is no focus yet, side 0 is not first to the ball, the
            // candidate rates under twice the current player, the current player lacks state flag 2, or
            // the ball is 72 or higher.
            if (controlledPlayer == null || candidateInfo[0][5] == 0 || (controlledPlayer.ballReach & 4) == 0 && candidate.ballDistance < controlledPlayer.ballDistance << 1 || (controlledPlayer.ballReach & 2) == 0 || RaceScene.posZ >= 72) {
                setControlledPlayer(candidate);
            }
        } else {
            Unit[] nearest;
            // pickPlayers returns the nearest first. When the nearest has role bit 1 and the state
            // is not 8, the second nearest is taken.
            if (((nearest = pickPlayers(0, 2, 0, true, true))[0].flags & 1) == 0 || gameState == 8) {
                setControlledPlayer(nearest[0]);
                return;
            }
            setControlledPlayer(nearest[1]);
        }
    }
    /**
     * Sets the marking box around the ball, skillTable[side][0] wide and shifted toward one goal,
     * and slides it back inside +-13440. While markingLocked is set the bounds are left unchanged.
     */
    private static final void setMarkingBounds(int side, int mode, boolean clamp) {
        if (markingLocked) {
            return;
        }
        // Mode 0 stretches the box toward +x by the skill width, with 400 behind. Mode 1 stretches
        // it toward -x. Other modes centre it. updateMarking uses mode 1 for side 0 and mode 0 for
        // side 1, so each box reaches toward the defending side's own goal.
        if (mode == 0) {
            xMin = RaceScene.posX - 400;
            xMax = RaceScene.posX + sideSkills[side][0];
        } else if (mode == 1) {
            xMin = RaceScene.posX - sideSkills[side][0];
            xMax = RaceScene.posX + 400;
        } else {
            xMin = RaceScene.posX - (sideSkills[side][0] >> 1);
            xMax = RaceScene.posX + (sideSkills[side][0] >> 1);
        }
        yMax = 8704;
        yMin = -8704;
        // Example: skill width 5120 and ball at -12000 in mode 1 give -17120..-11600, which is
        // moved to -13440..-8320.
        if (xMin < -13440) {
            xMin = -13440;
            xMax = -13440 + sideSkills[side][0];
        } else if (xMax > 13440) {
            xMin = 13440 - sideSkills[side][0];
            xMax = 13440;
        }
        markingLocked = false;
    }
    /**
     * Locks a box 6720 wide from x, reaching 4352 down from y, slid back inside ±13440. It stays
     * until state 9 is left.
     */
    private static final void fixMarkingBounds(int x, int y, int ignoredA, int ignoredB, boolean clamp) {
        if (markingLocked) {
            return;
        }
        xMin = x;
        xMax = x + 6720;
        yMax = y;
        yMin = y - 4352;
        if (xMin < -13440) {
            xMin = -13440;
            xMax = -6720;
        } else if (xMax > 13440) {
            xMin = 6720;
            xMax = 13440;
        }
        markingLocked = true;
    }
    /**
     * Inverse of cellIndexAt: the world centre of a cell 896 wide and 1243 high. Example: cell 75
     * (column 11, row 2) gives x 11 * 896 - 14336 + 448 = -4032 and y 9944 - 2486 - 621 = 6837.
     */
    public static final void setCellFromIndex(int cell) {
        cellX = (cell & 31) * 896 - 14336 + 448;
        cellY = 9944 - (cell >> 5) * 1243 - 621;
    }
    // The field is divided into a 32 x 16 grid of cells
    public static final int cellIndexAt(int x, int y) {
        // Row 0 is at the positive-y edge, 9944. Example: (0, 0) is column 14336 / 896 = 16 and
        // row 9944 / 1243 = 8, which is cell 272.
        int col = (x + 14336) / 896;
        int row = (9944 - y) / 1243;
        if (col >= 0 && col < 32 && row >= 0 && row < 16) {
            return col + (row << 5);
        }
        return -1;
    }
    /**
     * Returns the player on one side nearest the ball, measured from its position or its home point,
     * whose role flags share no bit with mask. Mask bit 256 skips the controlled player and 512 the last
     * toucher. If none qualifies and fallback is set, it retries once with the inverted mask. The
     * result may be null.
     */
    private static final Unit pickPlayer(int side, int mask, boolean byPosition, boolean fallback) {
        int from;
        if (side == 0) {
            from = 0;
        } else {
            from = 11;
        }
        // Example: mask -2 admits only flags 0 or 1 and sets both skip bits. In the retry, ~mask
        // also flips the two skips.
        int skipA = (mask & 256) != 0 ? 1 : 0;
        int skipB = (mask & 512) != 0 ? 1 : 0;
        Unit best = null;
        int bestDist = 8388607;
        int i = from + 11;
        while (true) {
            int remaining = i;
            i = remaining - 1;
            if (remaining <= from) {
                break;
            }
            Unit candidate;
            if (((candidate = pitchPlayers[i]).flags & mask) == 0 && !candidate.dead && (skipA == 0 || candidate != controlledPlayer) && (skipB == 0 || candidate != lastToucher)) {
                int ballX = RaceScene.posX;
                int ballY = RaceScene.posY;
                int dx, dy;
                if (byPosition) {
                    dx = ballX - candidate.posX;
                    dy = ballY - candidate.posY;
                } else {
                    dx = ballX - candidate.homeX;
                    dy = ballY - candidate.homeY;
                }
                int dist;
                if ((dist = MathUtil.length2D(dx, dy)) < bestDist) {
                    bestDist = dist;
                    best = candidate;
                }
            }
        }
        if (best == null && fallback) {
            best = pickPlayer(side, ~mask, byPosition, false);
        }
        return best;
    }
    /**
     * Returns up to count players sorted nearest first, using the same filters as pickPlayer. When fewer
     * qualify, the remainder comes from one retry with the inverted mask. Entries can stay null.
     */
    private static final Unit[] pickPlayers(int side, int count, int mask, boolean byPosition, boolean fallback) {
        Unit[] result = new Unit[count];
        int[] dists = new int[count];
        int from;
        if (side == 0) {
            from = 0;
        } else {
            from = 11;
        }
        int skipA = (mask & 256) != 0 ? 1 : 0;
        int skipB = (mask & 512) != 0 ? 1 : 0;
        int found = 0;
        dists[0] = 8388607;
        int i = from + 11;
        while (true) {
            int remaining = i;
            i = remaining - 1;
            if (remaining <= from) {
                break;
            }
            Unit candidate;
            if (((candidate = pitchPlayers[i]).flags & mask) == 0 && !candidate.dead && (skipA == 0 || candidate != controlledPlayer) && (skipB == 0 || candidate != lastToucher)) {
                if (found < count) {
                    found++;
                }
                int ballX = RaceScene.posX;
                int ballY = RaceScene.posY;
                int dx, dy;
                if (byPosition) {
                    dx = ballX - candidate.posX;
                    dy = ballY - candidate.posY;
                } else {
                    dx = ballX - candidate.homeX;
                    dy = ballY - candidate.homeY;
                }
                int dist = MathUtil.length2D(dx, dy);
                // Insertion into the sorted arrays: the new distance moves down past larger ones,
                // shifting them one slot back, and anything pushed past count drops out. The
                // sentinel that starts in dists[0] is carried down, so an unfilled slot compares
                // as far.
                int slot = found;
                while (true) {
                    int next = slot;
                    slot = next - 1;
                    if (next <= 0 || dist >= dists[slot]) {
                        break;
                    }
                    if (slot + 1 < count) {
                        dists[slot + 1] = dists[slot];
                        result[slot + 1] = result[slot];
                    }
                    dists[slot] = dist;
                    result[slot] = candidate;
                }
            }
        }
        // Entries from the retry fill the remaining slots, in their own order, after the ones
        // already found.
        if (found < count && fallback) {
            int need = count - found;
            Unit[] extra = pickPlayers(side, need, ~mask, byPosition, false);
            for (int k = 0; k < need; k++) {
                result[found++] = extra[k];
            }
        }
        return result;
    }
    /**
     * Sets the side's cross target while its interception candidate is in the deep wide zone,
     * beyond 6400 and outside +-5161: the first player in sortedIndices order within 3072 of the
     * point at x 10624 (the penalty spot's) and 8704 from the candidate's y toward the middle, or
     * else the candidate itself. The scan stops at the first inactive player. crossBall crosses to him.
     */
    private static final void updateCrossTarget(int side) {
        Unit candidate;
        if ((candidate = candidates[side]) == null) {
            crossTargets[side] = null;
            return;
        }
        int lx = candidate.posX;
        int ly;
        if ((ly = candidate.posY) > -5161 && ly < 5161 || side == 0 && lx < 6400 || side == 1 && lx > -6400) {
            crossTargets[side] = null;
            return;
        }
        byte[] order = sortedIndices[side];
        int cx;
        if (side == 0) {
            cx = 10624;
        } else {
            cx = -10624;
        }
        // cy is 8704 toward the middle from the candidate: a candidate at y -6000 gives 2704.
        int cy = ly;
        if (ly < 0) {
            cy += 8704;
        } else {
            cy -= 8704;
        }
        Unit other;
        for (int i = 0; i < 11 && !(other = pitchPlayers[order[i]]).dead; i++) {
            if (MathUtil.approxLength(other.posX - cx, other.posY - cy) < 3072) {
                crossTargets[side] = other;
                return;
            }
        }
        crossTargets[side] = candidate;
    }
    /**
     * Reassigns markers for the defending side every 16 frames, when defendingSide changes, or
     * when forced. Partnerships are first cleared for all 22 players.
     */
    private static final void updateMarking(boolean force) {
        if (markingSide == defendingSide && !force && (GameCanvas.frameTick & 15) != 0) {
            return;
        }
        int from, other;
        if ((markingSide = defendingSide) == 0) {
            from = 0;
            other = 11;
        } else {
            from = 11;
            other = 0;
        }
        if (markingSide == 0) {
            setMarkingBounds(markingSide, 1, false);
        } else {
            setMarkingBounds(markingSide, 0, false);
        }
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            pitchPlayers[length].markingPartner = null;
        }
        Unit anchor;
        // An attacking last toucher past the defenders' front line is marked first, restricted to
        // defenders behind it, and marked again last without that restriction.
        if (lastToucher != null && lastToucher == candidates[1 - markingSide] && ((markingSide == 1 ? 1 : 0) ^ (lastToucher.posX < sideSlots[markingSide][2] ? 1 : 0)) != 0) {
            anchor = lastToucher;
            assignMarker(from, anchor, true, true);
        } else {
            anchor = null;
        }
        boolean wide;
        // In open play (state 2), a defender must also have the attacker within its marking range
        // of its home point.
        if (gameState == 2) {
            wide = true;
        } else {
            wide = false;
        }
        int index = 11;
        while (true) {
            int remaining = index;
            index = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player;
            // Attackers are taken from slot 10 down. Role-bit-1 players, anyone outside the box,
            // anyone with mark bit 1, inactive players and the anchor are passed over.
            if (((player = pitchPlayers[other + index]).flags & 1) == 0 && player.posX >= xMin && player.posX <= xMax && player.posY >= yMin && player.posY <= yMax && (player.markFlags & 1) == 0 && !player.dead && player != anchor) {
                assignMarker(from, player, wide, false);
            }
        }
        if (anchor != null) {
            anchor.markingPartner = null;
            assignMarker(from, anchor, true, false);
        }
    }
    /**
     * Gives target the nearest free defender among the 11 starting at from. The defender must be
     * in mode 17, unpartnered, without role bit 1 and active. With checkBounds the target must be
     * within range of the defender's home. With sameDirection the defender must be on its own-goal
     * side of the target: side 0 at or left of it, side 1 right of it. Each nearer defender
     * replaces the previous pairing.
     */
    private static final void assignMarker(int from, Unit target, boolean checkBounds, boolean sameDirection) {
        int bestDist = 8388607;
        for (int i = 0; i < 11; i++) {
            Unit player;
            if ((player = pitchPlayers[from + i]).mode == 17 && player.markingPartner == null && (player.flags & 1) == 0 && !player.dead && (!sameDirection || ((player.side == 1 ? 1 : 0) ^ (player.posX > target.posX ? 1 : 0)) == 0)) {
                if (checkBounds) {
                    int ddx = target.posX - player.homeX;
                    int ddy = target.posY - player.homeY;
                    if (MathUtil.abs(ddx) > player.getMarkingRangeX() || MathUtil.abs(ddy) > player.getMarkingRangeY()) {
                        continue;
                    }
                }
                int dist;
                if ((dist = MathUtil.length2D(target.posX - player.posX, target.posY - player.posY)) < bestDist) {
                    if (target.markingPartner != null) {
                        target.markingPartner.markingPartner = null;
                    }
                    target.markingPartner = player;
                    player.markingPartner = target;
                    bestDist = dist;
                }
            }
        }
    }
    /**
     * Picks the next kicker counting down from slot 10: round 0 gives 10, round 1 gives 9, round
     * 10 gives 0, and round 11 starts again at 10. Inactive slots are passed over, wrapping from 0
     * to 10.
     */
    private static Unit pickShootoutTaker() {
        int from;
        if (possessionSide == 0) {
            from = 0;
        } else {
            from = 11;
        }
        int offset = 11 - shootoutRound % 11;
        Unit player;
        do {
            if (offset == 0) {
                offset = 10;
            } else {
                offset--;
            }
        } while ((player = pitchPlayers[offset + from]).dead);
        return player;
    }
    /**
     * Sets up a celebration: freezes players and picks the one who leads it. Game state 13 picks a
     * side-0 player and places it at 6720 on its side of centre.
     */
    private static final void setupCelebration() {
        Unit.setSpeedCap(153);
        if (gameState == 13) {
            // Mask 1 picks the side-0 player nearest the ball without role bit 1.
            Unit.scorer = pickPlayer(0, 1, true, true);
            int length = pitchPlayers.length;
            while (true) {
                int remaining = length;
                length = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                Unit player;
                if (((player = pitchPlayers[length]).flags & 1) == 0) {
                    pitchPlayers[length].rollCelebration();
                    pitchPlayers[length].setAction(37, false);
                }
            }
            if (Unit.scorer.posX < 0) {
                Unit.celebrateX = -6720;
            } else {
                Unit.celebrateX = 6720;
            }
            Unit.celebrateY = 8704;
            return;
        }
        // The taker is from the team that conceded, per eventFlags bit 4: the last toucher, then the
        // last kicker, then the nearest opponent.
        if ((((eventFlags & 4) == 0 ? 1 : 0) ^ (lastToucher.side == 1 ? 1 : 0)) != 0) {
            Unit.scorer = lastToucher;
        } else if (lastKicker != null && (((eventFlags & 4) == 0 ? 1 : 0) ^ (lastKicker.side == 1 ? 1 : 0)) != 0) {
            Unit.scorer = lastKicker;
        } else {
            Unit.scorer = pickPlayer(1 - lastToucher.side, 1, true, true);
        }
        Unit.scorer.rollCelebration();
        Unit.scorer.setAction(37, false);
        Unit[] players;
        // The four side members nearest the ball without role bit 1 join in with the scorer's
        // celebration kind.
        int length = (players = pickPlayers(Unit.scorer.side, 4, 1, true, true)).length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            players[length].celebrationKind = Unit.scorer.celebrationKind;
            players[length].setAction(37, false);
        }
        // Freezes slots teamOffset..teamOffset+9 counted from the end, that is pitchPlayers[12 - teamOffset
        // .. 22 - teamOffset]. This is valid only for teamOffset 11 or 0 as used here.
        int low = 11 - Unit.scorer.teamOffset + 1;
        int index = 11 - Unit.scorer.teamOffset + 11;
        while (true) {
            int remaining = index;
            index = remaining - 1;
            if (remaining <= low) {
                break;
            }
            pitchPlayers[index].setAction(37, false);
        }
        if (Unit.scorer.celebrationKind == 0) {
            Unit.celebrateY = Unit.scorer.posY;
        } else if (Unit.scorer.posY > 0) {
            Unit.celebrateY = 7904;
        } else {
            Unit.celebrateY = -7904;
        }
        if (Unit.scorer.posX < -11840) {
            Unit.celebrateX = -11840;
        } else if (Unit.scorer.posX > 11840) {
            Unit.celebrateX = 11840;
        } else {
            Unit.celebrateX = Unit.scorer.posX;
        }
        Unit.celebrateSpread = 0;
    }
    private static final void placePenaltyTaker(Unit kicker) {
        if (possessionSide == 0) {
            panX = 11904;
            RaceScene.setPosition(10624, 0, 36, true);
        } else {
            panX = -11904;
            RaceScene.setPosition(-10624, 0, 36, true);
        }
        panY = 0;
        cameraPlayer = null;
        (cameraTarget = new int[2])[0] = panX;
        cameraTarget[1] = panY;
        Unit.setSpeedCap(115);
        Unit keeper = pitchPlayers[defendingSide * 11];
        if (possessionSide == 0) {
            kicker.posX = RaceScene.posX - 512;
            kicker.posY = 256;
            kicker.heading = 0;
            keeper.posX = 13440;
            keeper.posY = 0;
            keeper.heading = 128;
        } else {
            kicker.posX = RaceScene.posX + 512;
            kicker.posY = 256;
            kicker.heading = 128;
            keeper.posX = -13440;
            keeper.posY = 0;
            keeper.heading = 0;
        }
        candidates[possessionSide] = kicker;
        candidates[defendingSide] = keeper;
        if (kicker.side == 0) {
            kicker.setAction(7, true);
            keeper.setAction(36, true);
            setControlledPlayer(kicker);
        } else {
            kicker.setAction(28, true);
            keeper.setAction(11, true);
            setControlledPlayer(keeper);
        }
        Unit.setSideSteering(66, 0);
        Unit.setSideSteering(66, 1);
    }

    /**
     * Activates the first GameCanvas.opponentCount players of side 1 and deactivates the rest, or reactivates
     * all of them when reset is set. With notify, a reactivated player resumes its pending action
     * (except 38 and 19) or its default, and returns home when it had no pending action.
     */
    public static final void refreshOpponents(boolean reset, boolean notify) {
        for (int i = 0; i < 11; i++) {
            Unit player = pitchPlayers[i + 11];
            if (!reset && i >= GameCanvas.opponentCount) {
                player.dead = true;
            } else if (player.dead) {
                player.dead = false;
                if (notify) {
                    if (player.action == -1) {
                        if (player.lastAction != -1 && player.lastAction != 38 && player.lastAction != 19) {
                            player.setAction(player.lastAction, true);
                        } else if ((player.flags & 1) != 0) {
                            player.setAction(32, true);
                        } else {
                            player.setAction(17, true);
                        }
                    }
                    if (player.lastAction == -1) {
                        player.posX = player.homeX;
                        player.posY = player.homeY;
                    }
                }
            }
        }
    }
    /**
     * Brings pitchPlayers[] in line with allPlayers for one side after substitutions. A moved player
     * carries the position and role of the slot it takes, or those saved from an earlier move. A
     * player marked pendingFlags 2 is swapped for its partner, and both names go to the panel.
     */
    private static final void applySubstitutions(int side) {
        int from, to;
        if (side == 0) {
            from = 0;
            to = 0;
        } else {
            from = 16;
            to = 11;
        }
        int[][] saved = new int[11][];
        int savedCount = 0;
        String[] labels = new String[6];
        for (int i = 0; i < 11; i++) {
            Unit player = GameCanvas.squadPlayers[i + from];
            Unit current = pitchPlayers[i + to];
            if (player != current) {
                if (i < 10) {
                    int[] state;
                    (state = new int[6])[0] = player.flags;
                    state[1] = player.posX;
                    state[2] = player.posY;
                    state[3] = player.homeX;
                    state[4] = player.homeY;
                    state[5] = player.gridCell;
                    saved[player.formationSlot] = state;
                }
                int oldFlags = player.flags;
                int[] st;
                if ((st = saved[i]) == null) {
                    player.flags = current.flags;
                    player.posX = current.posX;
                    player.posY = current.posY;
                    player.homeX = current.homeX;
                    player.homeY = current.homeY;
                    player.gridCell = current.gridCell;
                } else {
                    player.flags = st[0];
                    player.posX = st[1];
                    player.posY = st[2];
                    player.homeX = st[3];
                    player.homeY = st[4];
                    player.gridCell = st[5];
                }
                player.formationSlot = i;
                if (player.pendingFlags != 2) {
                    pitchPlayers[i + to] = player;
                    if ((player.flags & 1) != 0) {
                        player.setHoldSteer();
                        player.setAction(32, true);
                    } else {
                        if ((oldFlags & 1) != 0) {
                            player.setHoldSteer();
                            player.setAction(17, true);
                        }
                    }
                    continue;
                }
            }
            if (player.pendingFlags == 2) {
                Unit entering;
                (entering = player.partner).formationSlot = player.formationSlot;
                entering.flags = player.flags;
                entering.posX = player.posX;
                entering.posY = player.posY;
                entering.homeX = player.homeX;
                entering.homeY = player.homeY;
                entering.gridCell = player.gridCell;
                entering.pathStep = player.pathStep;
                entering.pendingFlags = 0;
                entering.partner = null;
                if ((entering.flags & 1) != 0) {
                    entering.setAction(32, true);
                } else {
                    entering.setAction(17, true);
                }
                entering.loadModel();
                player.animation = null;
                entering.setHoldSteer();
                pitchPlayers[entering.formationSlot + entering.teamOffset] = entering;
                GameCanvas.swapPlayers(player.rosterIndex, entering.rosterIndex);
                labels[savedCount++] = player.label;
                labels[savedCount++] = entering.label;
            }
        }
        // Only when at least one swap happened, and not in match periods 4 and 5, are entering names
        // placed first and leaving names second for drawHud.
        if (savedCount > 0 && matchPeriod != 4 && matchPeriod != 5) {
            substitutionNames = new String[savedCount];
            int half = savedCount >> 1;
            for (int i = 0; i < half; i++) {
                substitutionNames[i] = labels[(i << 1) + 1];
                substitutionNames[i + half] = labels[i << 1];
            }
            substitutionTimer = 39;
        }
    }
    /**
     * With force, side 1's formation id is set from the final goal difference, or flag 4096 is added for
     * a draw. Any team whose formation id differs from its loaded formation is then reloaded.
     */
    public static final void updateFormations(boolean force) {
        if (force) {
            int diff;
            if ((diff = stats[1] - stats[0]) <= -2) {
                GameCanvas.matchTeams[1][2] = 9;
            } else if (diff == -1) {
                GameCanvas.matchTeams[1][2] = 25;
            } else if (diff == 0) {
                GameCanvas.matchTeams[1][2] |= 4096;
            } else if (diff == 1) {
                GameCanvas.matchTeams[1][2] = 38;
            } else {
                GameCanvas.matchTeams[1][2] = 29;
            }
        }
        int changed0 = Unit.formationIds[0] != GameCanvas.matchTeams[0][2] ? 1 : 0;
        int changed1 = Unit.formationIds[1] != GameCanvas.matchTeams[1][2] ? 1 : 0;
        if (changed0 != 0 || changed1 != 0) {
            if (!force) {
                GameCanvas.loadGameData();
            }
            GameCanvas.openStream("/s");
            GameCanvas.loadResource(0, 366);
            GameCanvas.closeStream();
            if (changed0 != 0) {
                Unit.loadFormation(0);
            }
            if (changed1 != 0) {
                Unit.loadFormation(1);
            }
            GameCanvas.releaseResources();
            GameCanvas.formationFigures = null;
            GameCanvas.formationVariants = null;
            GameCanvas.formationPositions = null;
        }
    }
    private static final int clampToSide(int side, int value, int limit) {
        if (side == 0) {
            if (value < limit) {
                return value;
            }
            return limit;
        }
        if (value > -limit) {
            return value;
        }
        return -limit;
    }
    private static final int clampToSideMax(int side, int value, int limit) {
        if (side == 0) {
            if (value > limit) {
                return value;
            }
            return limit;
        }
        if (value < -limit) {
            return value;
        }
        return -limit;
    }
    /**
     * flip inverts the chosen side, so setPossessionSide(winner, true) hands the ball to the loser.
     */
    public static final void setPossessionSide(int side, boolean flip) {
        if (side == 0 ^ flip) {
            possessionSide = 0;
            defendingSide = 1;
        } else {
            possessionSide = 1;
            defendingSide = 0;
        }
    }
    private static final void setMirrorView(boolean mirror) {
        if (mirrorView != mirror) {
            mirrorView = mirror;
            Unit.mirrorFormations();
        }
        if (mirrorView) {
            Unit.leftKeyMask = 8;
            Unit.rightKeyMask = 4;
        } else {
            Unit.leftKeyMask = 4;
            Unit.rightKeyMask = 8;
        }
    }
    /**
     * Sets mark bit 1 on players beyond their side's offside line toward the far goal.
     */
    private static final void markOffsidePlayers(int side) {
        int from;
        if (side == 0) {
            from = 0;
        } else {
            from = 11;
        }
        int i = from + 11;
        while (true) {
            int remaining = i;
            i = remaining - 1;
            if (remaining <= from) {
                return;
            }
            Unit player = pitchPlayers[i];
            if (((side == 1 ? 1 : 0) ^ (player.posX > offsideLines[side] ? 1 : 0)) != 0) {
                player.markFlags |= 1;
            } else {
                player.markFlags &= ~1;
            }
        }
    }
    private static final void resetOffside() {
        offsideLines[0] = 13440;
        offsideLines[1] = -13440;
        offsideColumns[0] = 32;
        offsideColumns[1] = 0;
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player;
            (player = pitchPlayers[length]).markFlags = 0;
        }
        offsidePlayer = null;
    }
    /**
     * Places the side's offside line at the second-deepest opposing player, or at the ball when the
     * ball is deeper. offsideColumns holds the same position as a grid column: (x + 14336) / 896. With
     * two or fewer running updates, the limit resets to the goal line.
     */
    private static final void updateOffsideLine(int side) {
        int from;
        if (side == 0) {
            from = 11;
        } else {
            from = 0;
        }
        Unit rearmost = null;
        int extreme = 0;
        int count = 0;
        int index = from + 11;
        while (true) {
            int remaining = index;
            index = remaining - 1;
            if (remaining <= from) {
                break;
            }
            Unit player = pitchPlayers[index];
            // The running maximum starts at 0, so only players past centre count. count is the number
            // of times the maximum moved, not a player total.
            if (((side == 1 ? 1 : 0) ^ (extreme < player.posX ? 1 : 0)) != 0 && !player.dead) {
                extreme = player.posX;
                rearmost = player;
                count++;
            }
        }
        if (count <= 2) {
            if (side == 0) {
                offsideLines[0] = 13440;
                offsideColumns[0] = 32;
            } else {
                offsideLines[1] = -13440;
                offsideColumns[1] = 0;
            }
            return;
        }
        int second = 0;
        int index2 = from + 11;
        while (true) {
            int remaining = index2;
            index2 = remaining - 1;
            if (remaining <= from) {
                break;
            }
            Unit player;
            if ((player = pitchPlayers[index2]) != rearmost && ((side == 1 ? 1 : 0) ^ (second < player.posX ? 1 : 0)) != 0 && !player.dead) {
                second = player.posX;
            }
        }
        if (((side == 1 ? 1 : 0) ^ (second < RaceScene.posX ? 1 : 0)) != 0) {
            second = RaceScene.posX;
        }
        offsideLines[side] = second;
        offsideColumns[side] = (second + 14336) / 896;
    }
    /**
     * Records a pass. Teammates already past the line get mark bit 2, and the line is copied into
     * offsideLines[team + 2], where the replay draws it. Only the first pass until reset counts.
     */
    public static final void notifyBallPlayed(Unit passer) {
        if (offsidePlayer != null) {
            return;
        }
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player;
            if ((player = pitchPlayers[length]) != passer && player.side == passer.side && (player.markFlags & 1) != 0) {
                player.markFlags |= 2;
            } else {
                player.markFlags &= ~2;
            }
        }
        offsideLines[passer.side + 2] = offsideLines[passer.side];
    }
    public static final void checkOffsideTouch(Unit player) {
        if (offsidePlayer == null && GameCanvas.competitionType != 34) {
            if ((player.markFlags & 2) != 0) {
                offsidePlayer = player;
            }
            return;
        }
    }
    /**
     * Starts a foul unless one is active. Inside the box, between +-5161 and beyond 9216
     * toward the player's own goal, it sets 512; elsewhere it sets 1024. With withCard, roll 0 adds
     * 4096 and rolls 1..5 add 2048.
     */
    public static final void startFoul(Unit fouler, int x, int y, boolean withCard) {
        if (eventFlags != 0) {
            return;
        }
        if (GameCanvas.competitionType != 34) {
            stoppagePlayer = fouler;
        } else {
            stoppagePlayer = pitchPlayers[11];
        }
        foulX = x;
        foulY = y;
        if (y > -5161 && foulY < 5161 && (stoppagePlayer.side == 0 && foulX < -9216 || stoppagePlayer.side == 1 && foulX > 9216)) {
            eventFlags = 512;
        } else {
            eventFlags = 1024;
        }
        if (withCard && GameCanvas.competitionType != 34) {
            int roll;
            if ((roll = MathUtil.nextRandom(10)) == 0) {
                eventFlags |= 4096;
                return;
            }
            if (roll <= 5) {
                eventFlags |= 2048;
            }
        }
    }
    /**
     * Intro sequence for state 0. The camera pans between the cameraConstants points, waits for
     * the lined-up players, and fades into state 1. A skip jumps straight to the final fade.
     */
    private static final void updateWalkOut() {
        if (GameCanvas.inputEvent == 2) {
            stateTimer = 3;
            subState = 9;
        }
        switch (subState) {
        case 0:
        case 2:
        case 5:
        case 8:
            if (MathUtil.approxLength(cameraTarget[0] - panX, cameraTarget[1] - panY) < 157) {
                subState++;
                return;
            }
            break;
        case 1:
            {
            int index = 0;
            while (index < Unit.lineupOrder.length) {
                Unit player;
                if ((player = pitchPlayers[11 + Unit.lineupOrder[index]]).dead) {
                    index++;
                    continue;
                }
                if (player.pathStep > 1) {
                    cameraTarget[0] = cameraConstants[4];
                    cameraTarget[1] = cameraConstants[5];
                    targetCamSpeed = 118;
                    subState++;
                    return;
                }
                break;
            }
            return;
        }
        case 3:
        case 6:
            {
            int base;
            if (subState == 3) {
                base = 11;
            } else {
                base = 0;
            }
            int index = 0;
            while (index < Unit.lineupOrder.length) {
                Unit player;
                if ((player = pitchPlayers[base + Unit.lineupOrder[index]]).dead) {
                    index++;
                    continue;
                }
                if (player.speed == 0) {
                    stateTimer = 52;
                    subState++;
                    return;
                }
                break;
            }
            return;
        }
        case 4:
            if (stateTimer != 0) {
                stateTimer--;
                return;
            }
            cameraTarget[0] = cameraConstants[6];
            cameraTarget[1] = cameraConstants[7];
            subState++;
            return;
        case 7:
            if (stateTimer != 0) {
                stateTimer--;
                return;
            }
            cameraTarget[0] = cameraConstants[8];
            cameraTarget[1] = cameraConstants[9];
            stateTimer = 52;
            subState++;
            return;
        default:
            if (stateTimer != 0) {
                if (--stateTimer == 2) {
                    fadeSteps = 8;
                    return;
                }
                break;
            }
            MusicMidlet.stopSound();
            nextState = 1;
            break;
        }
    }
    /**
     * Open play. The first event found moves to state 3 and records where it happened, in this
     * priority: foul, offside, ball out, time up (ball slow near centre). Otherwise offside lines,
     * marks and tactics are refreshed.
     */
    private static final void checkStoppages() {
        if (stoppagePlayer != null) {
            eventX = foulX;
            eventY = foulY;
            nextState = 3;
        } else if (offsidePlayer != null) {
            eventFlags |= 256;
            eventX = offsidePlayer.posX;
            eventY = offsidePlayer.posY;
            nextState = 3;
        } else if (RaceScene.outFlags != 0) {
            eventFlags |= RaceScene.outFlags;
            eventX = RaceScene.posX;
            eventY = RaceScene.posY;
            nextState = 3;
        } else if (elapsedTicks >= timeLimit && RaceScene.posX > -4480 && RaceScene.posX < 4480 && MathUtil.approxLength(RaceScene.velX, RaceScene.velY) < 39) {
            eventFlags |= 8192;
            eventX = RaceScene.posX;
            eventY = RaceScene.posY;
            nextState = 3;
        } else {
            updateOffsideLine(0);
            updateOffsideLine(1);
            markOffsidePlayers(0);
            markOffsidePlayers(1);
            Unit.resetStateIfStale();
        }
        chooseControlledPlayer();
    }
    /**
     * Corner-style restart near the corner flag chosen by eventFlags bits 16 and 64. The camera
     * starts at the corner and later swaps with previewTarget in the state-6 substeps.
     */
    private static final void startCorner() {
        cameraTarget = new int[2];
        int px;
        if ((eventFlags & 16) != 0) {
            px = -13259;
            cameraTarget[0] = -12928;
        } else {
            px = 13259;
            cameraTarget[0] = 12928;
        }
        int py;
        if ((eventFlags & 64) != 0) {
            py = 8523;
            cameraTarget[1] = 7936;
        } else {
            py = -8523;
            cameraTarget[1] = -8192;
        }
        RaceScene.setPosition(px, py, 36, true);
        if (possessionSide == 0) {
            previewTarget[0] = 12160;
        } else {
            previewTarget[0] = -12160;
        }
        previewTarget[1] = 0;
        Unit.setKeepAwayRadius(1536, possessionSide);
        Unit.setKeepAwayRadius(2342, defendingSide);
        Unit.setSideSteering(98, 0);
        Unit.setSideSteering(98, 1);
        Unit.setSpeedCap(80);
        if (possessionSide == 0) {
            Unit.placeFormation(0, 1920, 12032, -2581, 2580);
            Unit.placeFormation(1, 9216, 12032, -2581, 2580);
        } else {
            Unit.placeFormation(0, -12032, -9216, -2581, 2580);
            Unit.placeFormation(1, -12032, -1920, -2581, 2580);
        }
        Unit.resetPositions();
        Unit[] players;
        Unit taker;
        int bestProgress = (taker = (players = pickPlayers(possessionSide, 4, 193, false, true))[0]).attributes[3] + taker.attributes[1];
        for (int n = 1; n < players.length; n++) {
            Unit candidate;
            int prog = (candidate = players[n]).attributes[3] + candidate.attributes[1];
            if (bestProgress < prog) {
                taker = candidate;
                bestProgress = prog;
            }
        }
        if (possessionSide == 0) {
            setControlledPlayer(taker);
            controlledPlayer.setAction(3, true);
        } else {
            taker.setAction(20, true);
        }
        subState = 0;
        stateTimer = 19;
        Unit[] others = pickPlayers(possessionSide, 5, 7, false, true);
        for (int n = 0; n < others.length; n++) {
            Unit other;
            if ((other = others[n]) != taker) {
                int lx = 0;
                switch (n) {
                case 0:
                    lx = 10624;
                    other.posY = -1280;
                    break;
                case 1:
                    lx = 10624;
                    other.posY = 1280;
                    break;
                case 2:
                    lx = 11264;
                    other.posY = 0;
                    break;
                case 3:
                    lx = 11392;
                    other.posY = -1280;
                    break;
                case 4:
                    lx = 11392;
                    other.posY = 1280;
                    break;
                default:
                    break;
                }
                if (possessionSide == 0) {
                    other.posX = lx;
                } else {
                    other.posX = -lx;
                }
                other.setAction(30, true);
            }
        }
        Unit defender;
        if ((defender = pickPlayer(defendingSide, 249, false, true)) != null) {
            if ((eventFlags & 16) != 0) {
                defender.posX = -13184;
            } else {
                defender.posX = 13184;
            }
            if ((eventFlags & 64) != 0) {
                defender.posY = 1093;
            } else {
                defender.posY = -1093;
            }
            defender.setAction(29, true);
        }
        if (possessionSide == 0) {
            pitchPlayers[11].posX = 13184;
            pitchPlayers[11].posY = 0;
            pitchPlayers[11].setAction(29, true);
        } else {
            pitchPlayers[0].posX = -13184;
            pitchPlayers[0].posY = 0;
            pitchPlayers[0].setAction(29, true);
        }
        updateMarking(true);
        tally[9 + possessionSide]++;
        MusicMidlet.playSound(6, 1);
        showSelection = true;
        showPassTarget = true;
    }
    /**
     * Restart from a box-edge spot chosen by eventFlags bits 16 and 64. Every other player waits in
     * action 21.
     */
    private static final void startGoalKick() {
        int px;
        if ((eventFlags & 16) != 0) {
            px = -12032;
        } else {
            px = 12032;
        }
        int py;
        if ((eventFlags & 64) != 0) {
            py = 2345;
        } else {
            py = -2345;
        }
        RaceScene.setPosition(px, py, 36, true);
        Unit.setSpeedCap(153);
        Unit taker = pickPlayer(possessionSide, -2, false, true);
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            if (pitchPlayers[length] != taker) {
                pitchPlayers[length].setAction(21, true);
            } else if (possessionSide == 0) {
                pitchPlayers[length].setAction(9, true);
                setControlledPlayer(pitchPlayers[length]);
            } else {
                pitchPlayers[length].setAction(34, true);
            }
        }
        Unit.placeFormation(0, -4480, 2240, Unit.bounds[0][3] << 8, -Unit.bounds[0][3] << 8);
        Unit.placeFormation(1, -2240, 4480, Unit.bounds[1][3] << 8, -Unit.bounds[1][3] << 8);
        Unit.resetPositions();
        Unit other;
        if ((other = pickPlayer(possessionSide, 251, false, true)) != taker) {
            if (possessionSide == 0) {
                other.posX = -8064;
            } else {
                other.posX = 8064;
            }
            if (other.posY > 0) {
                other.posY = 4352;
            } else {
                other.posY = -4352;
            }
        }
        MusicMidlet.playSound(6, 1);
        showSelection = true;
        showPassTarget = true;
    }
    private static final void startFreeKick() {
        int spotX = eventX;
        int spotY = eventY;
        Unit taker;
        if ((possessionSide == 1 && spotX > 9216 || possessionSide == 0 && spotX < -9216) && spotY < 5161 && spotY > -5161) {
            taker = pickPlayer(possessionSide, -2, false, true);
            if ((spotX <= 12032 && spotX >= -12032) || spotY >= 2345 || spotY <= -2345) {
            } else {
                if (spotX > 0) {
                    spotX = 12032;
                } else {
                    spotX = -12032;
                }
                if (spotY > 0) {
                    spotY = 2345;
                } else {
                    spotY = -2345;
                }
            }
        } else {
            taker = pickPlayer(possessionSide, 7, false, true);
            if (spotX < -13440) {
                spotX = -13440;
            } else if (spotX > 13440) {
                spotX = 13440;
            }
            if (spotY < -8704) {
                spotY = -7680;
            } else if (spotY > 8704) {
                spotY = 7680;
            }
        }
        RaceScene.setPosition(spotX, spotY, 36, true);
        int dxA;
        if (possessionSide == 0) {
            dxA = 13440 - spotX;
        } else {
            dxA = -13440 - spotX;
        }
        int dyA = -spotY;
        if (possessionSide == 0 && spotX > 3200) {
            previewTarget[1] = 0;
            if (spotX > 9216) {
                wallSize = 2;
                previewTarget[0] = 10880;
            } else if (spotY <= 5161 && spotY >= -5161) {
                wallSize = 4;
                previewTarget[0] = 12160;
                if (spotY < 0) {
                    dyA -= 1093;
                } else {
                    dyA += 1093;
                }
            } else {
                wallSize = 3;
                previewTarget[0] = 12160;
            }
        } else if (possessionSide == 1 && spotX < -3200) {
            previewTarget[1] = 0;
            if (spotX < -9216) {
                wallSize = 2;
                previewTarget[0] = -10880;
            } else if (spotY <= 5161 && spotY >= -5161) {
                wallSize = 4;
                previewTarget[0] = -12160;
                if (spotY < 0) {
                    dyA -= 1093;
                } else {
                    dyA += 1093;
                }
            } else {
                wallSize = 3;
                previewTarget[0] = -12160;
            }
        } else {
            wallSize = 0;
        }
        int dist = MathUtil.max(MathUtil.length2D(dxA, dyA), 1);
        int scale = 131072 / dist;
        (cameraTarget = new int[2])[0] = spotX + (dxA * scale >> 8);
        cameraTarget[1] = spotY + (dyA * scale >> 8);
        if (wallSize != 0) {
            int lo, hi;
            if (spotY >= -5161 && spotY <= 5161) {
                if (spotY < 0) {
                    lo = -2345;
                    hi = 5161;
                } else {
                    lo = -5161;
                    hi = 2345;
                }
            } else {
                lo = -3753;
                hi = 3753;
            }
            if (possessionSide == 0) {
                Unit.placeFormation(0, 0, 13440, lo, hi);
                Unit.placeFormation(1, 10624, 12032, lo, hi);
            } else {
                Unit.placeFormation(0, -12032, -10624, lo, hi);
                Unit.placeFormation(1, -13440, 0, lo, hi);
            }
            Unit.resetPositions();
            // The wall centre is 2342 units toward goal. wallSize players stand 256 apart across
            // that line, starting (wallSize - 1) * 128 to one side so the wall is centred.
            int fwd = 599552 / dist;
            int fx = spotX + (dxA * fwd >> 8);
            int fy = spotY + (dyA * fwd >> 8);
            int side2 = 65536 / dist;
            int px = fx + (dyA * side2 * (wallSize - 1) >> 9);
            int py = fy - (dxA * side2 * (wallSize - 1) >> 9);
            Unit[] wall;
            int length = (wall = pickPlayers(defendingSide, wallSize, 7, false, true)).length;
            while (true) {
                int remaining = length;
                length = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                if (wall[length] != null && (wall[length].flags & 1) == 0) {
                    wall[length].posX = px;
                    wall[length].posY = py;
                    wall[length].setAction(29, true);
                    px -= dyA * side2 >> 8;
                    py += dxA * side2 >> 8;
                }
            }
            subState = 0;
            stateTimer = 19;
        } else {
            if (possessionSide == 0) {
                Unit.placeFormation(0, spotX + 1280, 9216, -5161, 5161);
                Unit.placeFormation(1, spotX + 2560, 9216, -5161, 5161);
            } else {
                Unit.placeFormation(0, -9216, spotX - 2560, -5161, 5161);
                Unit.placeFormation(1, -9216, spotX - 1280, -5161, 5161);
            }
            Unit.resetPositions();
            subState = 3;
        }
        Unit.setKeepAwayRadius(1536, possessionSide);
        Unit.setKeepAwayRadius(2342, defendingSide);
        Unit.setSideSteering(98, possessionSide);
        Unit.setSideSteering(98, defendingSide);
        Unit.setSpeedCap(115);
        taker.heading = MathUtil.atan2(dxA, dyA);
        int depth = 262144 / dist;
        taker.posX = RaceScene.posX - (dxA * depth >> 8);
        taker.posY = RaceScene.posY - (dyA * depth >> 8);
        taker.velX = 0;
        taker.velY = 0;
        if (taker.side == 0) {
            taker.setAction(8, true);
            setControlledPlayer(taker);
        } else {
            taker.setAction(31, true);
        }
        if (wallSize != 0) {
            Unit[] attackers;
            int length = (attackers = pickPlayers(possessionSide, 5, 7, false, true)).length;
            while (true) {
                int remaining = length;
                length = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                Unit attacker;
                if ((attacker = attackers[length]) != taker) {
                    if (possessionSide == 0) {
                        attacker.posX = 9600 + MathUtil.nextRandom(2048);
                    } else {
                        attacker.posX = -11648 + MathUtil.nextRandom(2048);
                    }
                    if (spotY <= 5161 && spotY >= -5161) {
                        if (spotY < 0) {
                            attacker.posY = MathUtil.nextRandom(5161);
                        } else {
                            attacker.posY = -5161 + MathUtil.nextRandom(5161);
                        }
                    } else {
                        attacker.posY = -5161 + (MathUtil.nextRandom(5161) << 1);
                    }
                    attacker.setAction(30, true);
                }
            }
            Unit runner;
            if (wallSize == 3 && (runner = pickPlayer(possessionSide, 249, false, true)) != taker) {
                int hd;
                if (((spotY < 0 ? 1 : 0) ^ (possessionSide == 1 ? 1 : 0)) != 0) {
                    hd = taker.heading + 21;
                } else {
                    hd = taker.heading - 21;
                }
                runner.posX = spotX + (2342 * MathUtil.cos(hd) >> 8);
                runner.posY = spotY + (2342 * MathUtil.sin(hd) >> 8);
                runner.setAction(30, true);
            }
        }
        GameCanvas.showMessage(GameCanvas.labels[130], 0);
        MusicMidlet.playSound(6, 1);
        showSelection = true;
        showPassTarget = true;
    }
    /**
     * Penalty: all players are pulled back behind the 9216 line before the kicker and keeper are
     * placed.
     */
    private static final void startPenalty() {
        viewSide = possessionSide;
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player = pitchPlayers[length];
            if (possessionSide == 0) {
                if (player.posX > 9216) {
                    player.posX = 9216;
                }
            } else if (player.posX < -9216) {
                player.posX = -9216;
            }
            player.setAction(29, true);
        }
        placePenaltyTaker(pickPlayer(possessionSide, -249, false, true));
        GameCanvas.showMessage(GameCanvas.labels[221], 0);
        MusicMidlet.playSound(6, 1);
        showSelection = true;
        showPassTarget = false;
    }
    /**
     * Kick-off for a shoot-out round. Players line up by slot near centre, the next taker kicks, and
     * the replay ring restarts for this attempt.
     */
    private static final void startShootoutKick() {
        viewSide = possessionSide;
        eventFlags = 0;
        stoppagePlayer = null;
        setMirrorView(possessionSide == 1);
        int length = pitchPlayers.length;
        while (true) {
            int remaining = length;
            length = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            Unit player;
            (player = pitchPlayers[length]).posX = (player.formationSlot << 8) - 1536 + MathUtil.nextRandom(256);
            if (player.side == 0) {
                player.posY = 256 + MathUtil.nextRandom(1024);
            } else {
                player.posY = -256 - MathUtil.nextRandom(1024);
            }
            player.setAction(29, true);
        }
        Unit kicker;
        placePenaltyTaker(kicker = pickShootoutTaker());
        if (GameCanvas.competitionType != 35 && matchPeriod == 4 && possessionSide == 0 && shootoutRound == 0) {
            GameCanvas.showMessage(GameCanvas.labels[222], 0);
        }
        MusicMidlet.playSound(6, 1);
        statusText = kicker.label;
        recordReplay = true;
        ringWrite = 0;
        ringCount = 0;
        showSelection = true;
        showPassTarget = false;
    }
    public static final void setGameState(int state) {
        nextState = state;
    }
    private static final void runStateMachine() {
        if (nextState != gameState) {
            // Leave the current state
            switch (gameState) {
            case 0:
                initSprites();
                setMirrorView(MathUtil.nextRandom(2) == 0);
                playState |= 8;
                GameCanvas.freeMemory();
                targetCamSpeed = 157;
                updateFormations(false);
                break;
            case 1:
                controlHold = 0;
                break;
            case 3:
                viewSide = possessionSide;
                Unit.resetState();
                resetOffside();
                if (nextState != 13 && nextState != 4) {
                    applySubstitutions(0);
                }
                updateFormations(false);
                playState |= 8;
                break;
            case 4:
                viewSide = possessionSide;
                // A dismissal (4096, or 2048 on a player already carrying flag 8) removes the player.
                // Once fewer than 7 players remain on that team, the match ends 3-0 to the other
                // side.
                if ((eventFlags & 4096) != 0 || (eventFlags & 2048) != 0 && (stoppagePlayer.cardFlags & 8) != 0) {
                    stoppagePlayer.cardFlags |= 16;
                    stoppagePlayer.dead = true;
                    if (controlledPlayer == stoppagePlayer) {
                        controlledPlayer = pickPlayer(0, 0, true, false);
                    }
                    int activeLeft = 11;
                    int index = stoppagePlayer.teamOffset + 11;
                    while (true) {
                        int remaining = index;
                        index = remaining - 1;
                        if (remaining <= stoppagePlayer.teamOffset) {
                            break;
                        }
                        if (!pitchPlayers[index].dead || --activeLeft >= 7) {
                            continue;
                        }
                        stats[stoppagePlayer.side] = 0;
                        stats[1 - stoppagePlayer.side] = 3;
                        playState = playState & 12 | 1 - stoppagePlayer.side;
                        goalScorers[0] = null;
                        nextState = 13;
                        break;
                    }
                    if (stoppagePlayer.pendingFlags == 2) {
                        stoppagePlayer.partner.partner = null;
                        stoppagePlayer.partner.pendingFlags = 0;
                        stoppagePlayer.partner = null;
                        stoppagePlayer.pendingFlags = 0;
                    }
                    if ((stoppagePlayer.flags & 1) != 0) {
                        int sideBase;
                        if (stoppagePlayer.side == 0) {
                            sideBase = 0;
                        } else {
                            sideBase = 16;
                        }
                        for (int n = 0; n < 11; n++) {
                            Unit player;
                            if (!(player = GameCanvas.squadPlayers[n + sideBase]).dead) {
                                GameCanvas.swapPlayers(stoppagePlayer.rosterIndex, player.rosterIndex);
                                break;
                            }
                        }
                        // The removed player had role bit 1, so its data is swapped with the first
                        // active teammate's and the lineup is rebuilt.
                        applySubstitutions(stoppagePlayer.side);
                    }
                } else {
                    stoppagePlayer.cardFlags |= 8;
                    if ((stoppagePlayer.flags & 1) != 0) {
                        stoppagePlayer.setAction(32, true);
                    } else {
                        stoppagePlayer.setAction(17, true);
                    }
                }
                portraitImage = null;
                altPortrait = null;
                GameCanvas.freeMemory();
                cameraPlayer = null;
                applySubstitutions(0);
                recordReplay = true;
                break;
            case 5:
                viewSide = possessionSide;
                break;
            case 9:
                markingLocked = false;
                break;
            case 10:
                cameraTarget = null;
                targetCamSpeed = 157;
                break;
            case 13:
                playState |= 8;
                GameCanvas.freeMemory();
                break;
            default:
                break;
            }
            prevState = gameState;
            // Enter the new state
            switch (gameState = nextState) {
            case 0:
                {
                GameCanvas.showMessage(null, 3);
                int mirrorChoice = GameCanvas.choiceTable[11][0] - 1;
                setMirrorView(mirrorChoices[mirrorChoice]);
                GameCanvas.openStream("/u");
                GameCanvas.releaseResources();
                panX = cameraConstants[2];
                panY = cameraConstants[3];
                cameraPlayer = null;
                (cameraTarget = new int[2])[0] = cameraConstants[2];
                cameraTarget[1] = cameraConstants[3];
                recordReplay = false;
                ringWrite = 0;
                ringCount = 0;
                subState = 0;
                RaceScene.setPosition(0, 0, 36, true);
                Unit.setSpeedCap(115);
                int length = pitchPlayers.length;
                while (true) {
                    int remaining = length;
                    length = remaining - 1;
                    if (remaining <= 0) {
                        break;
                    }
                    pitchPlayers[length].setAction(12, true);
                }
                playState &= 3;
                MusicMidlet.playSound(9, 0);
                showSelection = false;
                showPassTarget = false;
                break;
                }
            case 1:
                {
                RaceScene.setPosition(0, 0, 36, true);
                cameraPlayer = null;
                cameraTarget = null;
                panX = 0;
                panY = 0;
                // kickOffFlags bit 2 is set at half time. XOR with 3 clears it and toggles bit 1,
                // which becomes the next kick-off side, and the view flips with it.
                if ((kickOffFlags & 2) != 0) {
                    kickOffFlags ^= 3;
                    setPossessionSide(kickOffFlags, false);
                    setMirrorView(!mirrorView);
                }
                Unit.setBoundaryLine(0, -8704, 0, 8704, 0);
                Unit.setBoundaryLine(0, 8704, 0, -8704, 1);
                Unit.setKeepAwayRadius(2342, 0);
                Unit.setKeepAwayRadius(2342, 1);
                Unit.setSideSteering(80, 0);
                Unit.setSideSteering(80, 1);
                Unit.setSpeedCap(115);
                Unit.placeFormation(0, -6720, 0, Unit.bounds[0][3] << 8, -Unit.bounds[0][3] << 8);
                Unit.placeFormation(1, 0, 6720, Unit.bounds[1][3] << 8, -Unit.bounds[1][3] << 8);
                int length = pitchPlayers.length;
                while (true) {
                    int remaining = length;
                    length = remaining - 1;
                    if (remaining <= 0) {
                        break;
                    }
                    pitchPlayers[length].setAction(24, true);
                    pitchPlayers[length].pathStep = 2;
                }
                Unit[] kickers;
                if ((kickers = pickPlayers(possessionSide, 2, 63, false, true))[0].homeY > kickers[1].homeY) {
                    Unit swap = kickers[0];
                    kickers[0] = kickers[1];
                    kickers[1] = swap;
                }
                if (0 == possessionSide) {
                    setControlledPlayer(kickers[0]);
                    controlledPlayer.setAction(4, true);
                } else {
                    setControlledPlayer(pickPlayer(defendingSide, 1, false, true));
                    kickers[0].setAction(22, true);
                }
                kickers[1].setAction(23, true);
                Unit[] forwards;
                if ((forwards = pickPlayers(defendingSide, 2, 63, false, true))[0] != null && forwards[1] != null && ((forwards[0].flags | forwards[1].flags) & 1) == 0) {
                    if (forwards[0].homeY > forwards[1].homeY) {
                        Unit swap = forwards[0];
                        forwards[0] = forwards[1];
                        forwards[1] = swap;
                    }
                    if (defendingSide == 0) {
                        forwards[0].homeX = -768;
                        forwards[1].homeX = -512;
                    } else {
                        forwards[0].homeX = 768;
                        forwards[1].homeX = 512;
                    }
                    forwards[0].homeY = -2854;
                    forwards[1].homeY = 2854;
                }
                Unit centre;
                if (0 == possessionSide && (centre = pickPlayer(defendingSide, 193, false, false)) != null) {
                    centre.homeY = 0;
                }
                if (matchPeriod == 2 && elapsedTicks == 0) {
                    GameCanvas.showMessage(GameCanvas.labels[116], 0);
                } else {
                    GameCanvas.showMessage(GameCanvas.labels[165], 0);
                }
                MusicMidlet.playSound(5, 1);
                recordReplay = true;
                showSelection = true;
                showPassTarget = true;
                break;
                }
            case 2:
                eventFlags = 0;
                stoppagePlayer = null;
                Unit.setSideSteering(66, 0);
                Unit.setSideSteering(66, 1);
                Unit.setSpeedCap(aimSpeedCap[0]);
                if (GameCanvas.competitionType == 34) {
                    resetOffside();
                } else {
                    timerRunning = true;
                }
                showSelection = true;
                showPassTarget = true;
                break;
            case 3:
                timerRunning = false;
                if (0 != (eventFlags & 12)) {
                    if (GameCanvas.competitionType == 34) {
                        stateTimer = 52;
                        setPossessionSide(0, false);
                        break;
                    }
                    recordTicks = 13;
                    l7: {
                        int winner;
                        if ((eventFlags & 4) != 0) {
                            winner = 1;
                        } else {
                            if ((eventFlags & 8) != 0) {
                                winner = 0;
                            } else {
                                break l7;
                            }
                        }
                        int slot = stats[0] + stats[1];
                        int length = goalScorers.length;
                        // goalScorers grows by 5 entries when full, and goalDetails by 2
                        // bytes per entry.
                        if (slot >= length) {
                            Unit[] oldScorers = goalScorers;
                            byte[] oldDetails = goalDetails;
                            goalScorers = new Unit[length + 5];
                            goalDetails = new byte[length + 5 << 1];
                            System.arraycopy(oldScorers, 0, goalScorers, 0, length);
                            System.arraycopy(oldDetails, 0, goalDetails, 0, length << 1);
                        }
                        if (lastKicker != null) {
                            goalScorers[slot] = lastKicker;
                        } else {
                            goalScorers[slot] = lastToucher;
                        }
                        int goalTick;
                        if (elapsedTicks < timeLimit) {
                            goalTick = elapsedTicks;
                        } else {
                            goalTick = timeLimit;
                        }
                        int minute = goalTick * speedFactor / 780;
                        if (matchPeriod > 1) {
                            minute += 90;
                        }
                        if (elapsedTicks < timeLimit) {
                            minute++;
                        } else {
                            minute |= 128;
                        }
                        goalDetails[slot << 1] = (byte) minute;
                        goalDetails[(slot << 1) + 1] = (byte) winner;
                        statusText = new StringBuffer().append(goalScorers[slot].label).append(' ').append(String.valueOf(minute & 127)).append(" '").toString();
                        if ((minute & 128) != 0) {
                            statusText = new StringBuffer().append(statusText).append(" +").toString();
                        }
                        if (winner != goalScorers[slot].side) {
                            statusText = new StringBuffer().append(statusText).append(" (").append(GameCanvas.labels[143]).append(')').toString();
                        }
                        stats[winner]++;
                        setPossessionSide(winner, true);
                        if (goalScorers[slot].side == 0) {
                            controlledPlayer = goalScorers[slot];
                        }
                    }
                    stateTimer = 117;
                    MusicMidlet.stopPlayer();
                    MusicMidlet.playSound(9, 1);
                    setupCelebration();
                    break;
                }
                if ((eventFlags & 1536) != 0) {
                    MusicMidlet.playSound(6, 1);
                    GameCanvas.showMessage(GameCanvas.labels[128], 0);
                    stateTimer = 52;
                    tally[12 + stoppagePlayer.side]++;
                } else if (elapsedTicks >= timeLimit) {
                    if (matchPeriod != 3 && matchPeriod != 1) {
                        MusicMidlet.playSound(7, 1);
                        GameCanvas.showMessage(GameCanvas.labels[148], 0);
                    } else {
                        MusicMidlet.playSound(8, 1);
                        GameCanvas.showMessage(GameCanvas.labels[111], 0);
                    }
                    stateTimer = 58;
                } else if (0 != (eventFlags & 256)) {
                    MusicMidlet.playSound(6, 1);
                    GameCanvas.showMessage(GameCanvas.labels[214], 0);
                    stateTimer = 52;
                    tally[15 + offsidePlayer.side]++;
                } else if (0 != (eventFlags & 3)) {
                    if (GameCanvas.competitionType == 34) {
                        stoppagePlayer = pitchPlayers[11];
                        stateTimer = 52;
                    } else {
                        stoppagePlayer = lastToucher;
                        stateTimer = 52;
                    }
                    MusicMidlet.playSound(6, 1);
                    GameCanvas.showMessage(GameCanvas.labels[280], 0);
                } else if (0 != (eventFlags & 48)) {
                    if (GameCanvas.competitionType == 34) {
                        stoppagePlayer = pitchPlayers[11];
                        stateTimer = 52;
                    } else {
                        stoppagePlayer = lastToucher;
                        stateTimer = 52;
                    }
                    MusicMidlet.playSound(6, 1);
                    if (((0 != (eventFlags & 16) ? 1 : 0) ^ (0 != stoppagePlayer.side ? 1 : 0)) != 0) {
                        GameCanvas.showMessage(GameCanvas.labels[88], 0);
                    } else {
                        GameCanvas.showMessage(GameCanvas.labels[141], 0);
                    }
                }
                Unit.setSpeedCap(46);
                break;
            case 4:
                recordReplay = false;
                cameraPlayer = stoppagePlayer;
                // The stoppage player is put on the spot, 768 units toward centre from the event, and
                // its portrait is built from a patched chunk.
                stoppagePlayer.setSteerDisable(-1);
                stoppagePlayer.velX = 0;
                stoppagePlayer.velY = 0;
                if (eventX > 0) {
                    stoppagePlayer.posX = eventX + 768;
                } else {
                    stoppagePlayer.posX = eventX - 768;
                }
                stoppagePlayer.posY = eventY;
                stoppagePlayer.setAction(29, true);
                Unit.setKeepAwayRadius(1280, 0);
                Unit.setKeepAwayRadius(1280, 1);
                Unit.setSideSteering(98, 0);
                Unit.setSideSteering(98, 1);
                Unit.setSpeedCap(46);
                if (stoppagePlayer.side == 0) {
                    controlledPlayer = stoppagePlayer;
                }
                GameCanvas.openStream("/u");
                GameCanvas.loadResource(353, 263);
                if ((eventFlags & 4096) != 0) {
                    GameCanvas.loadSecondResource(616, 6);
                    // Patching must precede createImage because the image is decoded from
                    // resourceData.
                    System.arraycopy(GameCanvas.secondResource, 0, GameCanvas.resourceData, 77, 6);
                    portraitImage = GameCanvas.loadImageAt(83);
                } else if ((stoppagePlayer.cardFlags & 8) != 0) {
                    portraitImage = GameCanvas.loadImageAt(83);
                    GameCanvas.loadSecondResource(616, 6);
                    System.arraycopy(GameCanvas.secondResource, 0, GameCanvas.resourceData, 77, 6);
                    altPortrait = GameCanvas.loadImageAt(83);
                } else {
                    portraitImage = GameCanvas.loadImageAt(83);
                }
                GameCanvas.releaseResources();
                portraitFrame = 0;
                stateTimer = 52;
                break;
            case 5:
                stateTimer = 39;
                if (matchPeriod == 4) {
                    // Shoot-out rounds 0..4. One attempt is used, a goal adds one to the low byte,
                    // and the result of round shootoutRound goes into the two-bit field. The contest
                    // ends early once one side leads by more than the other's remaining attempts.
                    stats[4 + possessionSide]--;
                    if ((eventFlags & 12) != 0) {
                        stats[2 + possessionSide]++;
                        stats[2 + possessionSide] += 1 << (8 + (shootoutRound << 1));
                    } else {
                        stats[2 + possessionSide] += 2 << (8 + (shootoutRound << 1));
                    }
                    int decided;
                    if ((stats[2] & 255) > (stats[3] & 255) + stats[5]) {
                        decided = 1;
                        playState &= 12;
                    } else if ((stats[2] & 255) + stats[4] < (stats[3] & 255)) {
                        decided = 1;
                        playState = playState & 12 | 1;
                    } else {
                        decided = 0;
                    }
                    if (decided != 0) {
                        nextState = 13;
                        break;
                    }
                } else {
                    if ((eventFlags & 12) != 0) {
                        stats[4 + possessionSide]++;
                        stats[2 + possessionSide] |= 1 << 18;
                    } else {
                        stats[2 + possessionSide] |= 1 << 19;
                    }
                    if (possessionSide == 1 && stats[4] != stats[5]) {
                        if (stats[4] > stats[5]) {
                            playState &= 12;
                        } else {
                            playState = playState & 12 | 1;
                        }
                        nextState = 13;
                        break;
                    }
                }
                // pickShootoutTaker is run again here only for its action, so the next kicker waits
                // in action 37.
                pickShootoutTaker().setAction(37, true);
                showSelection = true;
                showPassTarget = false;
                break;
            case 6:
                startCorner();
                break;
            case 7:
                startGoalKick();
                break;
            case 8:
                {
                viewSide = possessionSide;
                int lineX = sideSlots[possessionSide][0];
                if (possessionSide == 0) {
                    Unit.setBoundaryLine(lineX, 8704, lineX, -8704, 0);
                    Unit.setBoundaryLine(lineX, 8704, lineX, -8704, 1);
                } else {
                    Unit.setBoundaryLine(lineX, -8704, lineX, 8704, 0);
                    Unit.setBoundaryLine(lineX, -8704, lineX, 8704, 1);
                }
                Unit.setSideSteering(82, 0);
                Unit.setSideSteering(82, 1);
                showSelection = true;
                showPassTarget = true;
                break;
                }
            case 9:
                if ((eventFlags & 1) != 0) {
                    RaceScene.setPosition(eventX, -8864, 512, true);
                    Unit.setBoundaryLine(-13440, -8448, 13440, -8448, possessionSide);
                    fixMarkingBounds(eventX - 3360, -4352, 6720, 4352, true);
                } else {
                    RaceScene.setPosition(eventX, 9120, 512, true);
                    Unit.setBoundaryLine(13440, 8192, -13440, 8192, possessionSide);
                    fixMarkingBounds(eventX - 3360, 8704, 6720, 4352, true);
                }
                Unit.setKeepAwayRadius(2048, defendingSide);
                Unit.setSideSteering(98, defendingSide);
                Unit.setKeepAwayRadius(1792, possessionSide);
                Unit.setSideSteering(114, possessionSide);
                Unit.setSpeedCap(80);
                if (possessionSide == 0) {
                    Unit[] throwers;
                    (throwers = pickPlayers(possessionSide, 3, 193, false, true))[0].setAction(5, true);
                    setControlledPlayer(throwers[1]);
                    controlledPlayer.placeBeside(768, 1280);
                    controlledPlayer.setAction(6, true);
                    throwers[2].placeBeside(-768, 3840);
                    throwers[2].setAction(26, true);
                    Unit[] markers;
                    if ((markers = pickPlayers(defendingSide, 2, 193, false, false))[0] != null) {
                        markers[0].placeBeside(768, 1281);
                    }
                    if (markers[1] != null) {
                        markers[1].placeBeside(-768, 3841);
                    }
                } else {
                    Unit[] throwers;
                    (throwers = pickPlayers(possessionSide, 3, 193, false, true))[0].setAction(25, true);
                    throwers[1].placeBeside(768, 1280);
                    throwers[1].setAction(27, true);
                    throwers[2].placeBeside(-768, 3840);
                    throwers[2].setAction(26, true);
                    setControlledPlayer(pickPlayer(defendingSide, 193, false, true));
                    controlledPlayer.placeBeside(0, 2048);
                    controlledPlayer.setAction(6, true);
                }
                MusicMidlet.playSound(6, 1);
                showSelection = true;
                showPassTarget = false;
                break;
            case 10:
                startFreeKick();
                break;
            case 11:
                startPenalty();
                break;
            case 12:
                startShootoutKick();
                break;
            case 13:
                // Full time. Screen mode 35 shows only the banner; a draw (playState 2) goes to
                // the end screen after a short delay; any other result tours the set-piece player.
                if (GameCanvas.competitionType == 35) {
                    bannerTicks = 52;
                    stateTimer = 52;
                    subState = 7;
                    playState |= 2;
                    break;
                }
                if ((playState & 2) != 0) {
                    MusicMidlet.playSound(9, 0);
                    stateTimer = 13;
                    subState = 7;
                    break;
                }
                MusicMidlet.playSound(9, 0);
                setupCelebration();
                cameraPlayer = Unit.scorer;
                playerCamSpeed = 98;
                // Result side 0 starts the tour at subState 0. In match periods 4 and 5 it starts at
                // 1; in other periods at 2.
                if ((playState & 3) == 0) {
                    subState = 0;
                } else if (matchPeriod != 4 && matchPeriod != 5) {
                    subState = 2;
                } else {
                    subState = 1;
                }
                playState &= 3;
                showSelection = false;
                showPassTarget = false;
                break;
            default:
                break;
            }
        }
        // Run the current state
        l8: switch (gameState) {
        case 0:
            updateWalkOut();
            return;
        case 1:
            return;
        case 2:
            checkStoppages();
            return;
        case 3:
            {
            if (stateTimer != 0) {
                stateTimer--;
                if ((eventFlags & 12) != 0 && GameCanvas.competitionType != 34) {
                    if (stateTimer == 98) {
                        cameraPlayer = Unit.scorer;
                    } else if (stateTimer == 78) {
                        GameCanvas.showMessage(null, 1);
                        playState = playState & 3 | 4;
                        showSelection = false;
                        showPassTarget = false;
                    } else if (stateTimer == 65) {
                        bannerTicks = 52;
                    }
                    if (GameCanvas.inputEvent == 2) {
                        stateTimer = 2;
                        bannerTicks = 0;
                    }
                } else if ((eventFlags & 1536) == 0 && elapsedTicks >= timeLimit
                        && (matchPeriod == 3 && stats[0] != stats[1] || matchPeriod == 1 && (stats[0] != stats[1] || GameCanvas.choiceTable[10][0] == 2))
                        && stateTimer == 32) {
                    if (stats[0] > stats[1]) {
                        playState &= 12;
                    } else if (stats[0] < stats[1]) {
                        playState = playState & 12 | 1;
                    } else {
                        playState |= 2;
                    }
                    nextState = 13;
                    break;
                }
                if (stateTimer == 2) {
                    fadeSteps = 8;
                }
                break;
            }
            if ((eventFlags & 12) != 0) {
                if (GameCanvas.competitionType != 34) {
                    MusicMidlet.stopSound();
                    startReplay(true);
                }
                nextState = 1;
                break;
            }
            if ((eventFlags & 6144) != 0) {
                nextState = 4;
                break;
            }
            if ((eventFlags & 512) != 0) {
                setPossessionSide(stoppagePlayer.side, true);
                nextState = 11;
                break;
            }
            if ((eventFlags & 1024) != 0) {
                setPossessionSide(stoppagePlayer.side, true);
                nextState = 10;
                break;
            }
            if (elapsedTicks >= timeLimit) {
                recordReplay = false;
                ringWrite = 0;
                ringCount = 0;
                // Time up advances the period. Period 0 goes into the second half, 1 into extra time,
                // 2 into its second period; period 3 goes to the shoot-out. The clock limits are
                // in ticks scaled by speedFactor, for example 70200 / 9 = 7800.
                switch (matchPeriod) {
                case 0:
                    elapsedTicks = timeLimit;
                    timeLimit = 70200 / speedFactor;
                    Unit.regenAllEnergy(15);
                    GameCanvas.breakTitle = 148;
                    GameCanvas.nextPeriodLabel = 268;
                    break;
                case 1:
                    elapsedTicks = 0;
                    timeLimit = 11700 / speedFactor;
                    Unit.regenAllEnergy(1);
                    GameCanvas.breakTitle = 199;
                    GameCanvas.nextPeriodLabel = 266;
                    break;
                case 2:
                    elapsedTicks = timeLimit;
                    timeLimit = 23400 / speedFactor;
                    GameCanvas.breakTitle = 148;
                    GameCanvas.nextPeriodLabel = 268;
                    break;
                case 3:
                    {
                    matchPeriod++;
                    setPossessionSide(0, false);
                    nextState = 12;
                    GameCanvas.breakTitle = 199;
                    GameCanvas.nextPeriodLabel = 267;
                    GameCanvas.setScreen(44);
                    break l8;
                    }
                default:
                    break;
                }
                matchPeriod++;
                kickOffFlags |= 2;
                nextState = 1;
                GameCanvas.setScreen(44);
                break;
            }
            if ((eventFlags & 256) != 0) {
                setPossessionSide(offsidePlayer.side, true);
                nextState = 10;
                offsidePlayer.markFlags = 0;
                offsidePlayer = null;
                break;
            }
            if ((eventFlags & 3) != 0) {
                setPossessionSide(stoppagePlayer.side, true);
                nextState = 9;
                break;
            }
            if ((eventFlags & 16) != 0) {
                if (stoppagePlayer.side != 0) {
                    setPossessionSide(0, false);
                    nextState = 7;
                    break;
                }
                setPossessionSide(1, false);
                nextState = 6;
                break;
            }
            if ((eventFlags & 32) != 0) {
                if (stoppagePlayer.side == 0) {
                    setPossessionSide(1, false);
                    nextState = 7;
                    break;
                }
                setPossessionSide(0, false);
                nextState = 6;
                break;
            }
            nextState = 2;
            return;
            }
        case 4:
            RaceScene.setPosition(eventX, eventY, 0, true);
            if (stateTimer == 0) {
                setPossessionSide(stoppagePlayer.side, true);
                if ((eventFlags & 512) != 0) {
                    nextState = 11;
                    break;
                }
                if ((eventFlags & 1024) != 0) {
                    nextState = 10;
                    break;
                }
                nextState = 2;
                break;
            }
            if (--stateTimer == 2) {
                fadeSteps = 8;
            }
            return;
        case 5:
            {
            if (stateTimer != 0) {
                if (--stateTimer == 2) {
                    fadeSteps = 8;
                }
                break;
            }
            // The turn passes to the other side. Only after side 0 has shot does shootoutRound advance,
            // and period 4 becomes sudden death (period 5) after 5 rounds.
            setPossessionSide(possessionSide, true);
            if (possessionSide == 0) {
                shootoutRound++;
                if (matchPeriod == 5) {
                    stats[2] &= ~0xc0000;
                    stats[3] &= ~0xc0000;
                } else if (shootoutRound == 5) {
                    matchPeriod++;
                }
            }
            nextState = 12;
            return;
            }
        case 6:
            switch (subState) {
            case 0:
                if (stateTimer != 0) {
                    stateTimer--;
                    if (GameCanvas.competitionType != 34 && stateTimer == 6) {
                        MusicMidlet.playSound(9, 1);
                        break l8;
                    }
                    break;
                }
                // Side 0 previews the goal by swapping the camera target with previewTarget, holds
                // for up to 32 still frames, then pans back. Side 1 skips straight to waiting for
                // control.
                if (possessionSide == 0) {
                    int swapX = previewTarget[0];
                    previewTarget[0] = cameraTarget[0];
                    cameraTarget[0] = swapX;
                    int swapY = previewTarget[1];
                    previewTarget[1] = cameraTarget[1];
                    cameraTarget[1] = swapY;
                    targetCamSpeed = 295;
                    stateTimer = 32;
                    subState++;
                    break l8;
                }
                subState = 3;
                break l8;
            case 1:
                if (stateTimer != 0 && GameCanvas.newKeys == 0) {
                    if (MathUtil.abs(cameraTarget[0] - panX) < 157 && MathUtil.abs(cameraTarget[1] - panY) < 157) {
                        stateTimer--;
                        break l8;
                    }
                    break;
                }
                cameraTarget[0] = previewTarget[0];
                cameraTarget[1] = previewTarget[1];
                subState++;
                break l8;
            case 2:
                if (MathUtil.abs(cameraTarget[0] - panX) < 157 && MathUtil.abs(cameraTarget[1] - panY) < 157) {
                    subState++;
                    break l8;
                }
                break;
            case 3:
                if (lastKicker != null) {
                    cameraTarget = null;
                    targetCamSpeed = 157;
                    Unit.setSideSteering(66, 0);
                    Unit.setSideSteering(66, 1);
                    eventFlags = 0;
                    stoppagePlayer = null;
                    if (GameCanvas.competitionType != 34) {
                        timerRunning = true;
                    }
                    subState++;
                    break l8;
                }
                break;
            default:
                checkStoppages();
                if (RaceScene.posX < 10624 && RaceScene.posX > -10624 || RaceScene.posX > 0 && possessionSide == 1 || RaceScene.posX < 0 && possessionSide == 0) {
                    nextState = 2;
                }
                break;
            }
            return;
        case 7:
            if (RaceScene.posX < 9216 && RaceScene.posX > -9216) {
                nextState = 2;
            }
            return;
        case 8:
            chooseControlledPlayer();
            return;
        case 9:
            if (RaceScene.posY < 8704 && RaceScene.posY > -8704 || RaceScene.posZ <= 36) {
                nextState = 2;
            }
            return;
        case 10:
            switch (subState) {
            case 0:
                if (stateTimer != 0) {
                    stateTimer--;
                    if (GameCanvas.competitionType != 34 && stateTimer == 6) {
                        MusicMidlet.playSound(9, 1);
                        break l8;
                    }
                    break;
                }
                if (possessionSide == 0) {
                    int swapX = previewTarget[0];
                    previewTarget[0] = cameraTarget[0];
                    cameraTarget[0] = swapX;
                    int swapY = previewTarget[1];
                    previewTarget[1] = cameraTarget[1];
                    cameraTarget[1] = swapY;
                    targetCamSpeed = 295;
                    stateTimer = 32;
                    subState++;
                    break l8;
                }
                subState = 3;
                break l8;
            case 1:
                if (stateTimer != 0 && GameCanvas.newKeys == 0) {
                    if (MathUtil.abs(cameraTarget[0] - panX) < 157 && MathUtil.abs(cameraTarget[1] - panY) < 157) {
                        stateTimer--;
                        break l8;
                    }
                    break;
                }
                cameraTarget[0] = previewTarget[0];
                cameraTarget[1] = previewTarget[1];
                subState++;
                break l8;
            case 2:
                if (MathUtil.abs(cameraTarget[0] - panX) < 157 && MathUtil.abs(cameraTarget[1] - panY) < 157) {
                    subState++;
                    break l8;
                }
                break;
            default:
                if (lastKicker != null) {
                    nextState = 2;
                    break l8;
                }
                updateOffsideLine(0);
                updateOffsideLine(1);
                markOffsidePlayers(0);
                markOffsidePlayers(1);
                break;
            }
            return;
        case 11:
            if (RaceScene.velX != 0) {
                cameraTarget = null;
                nextState = 2;
                break;
            }
            updateOffsideLine(0);
            updateOffsideLine(1);
            markOffsidePlayers(0);
            markOffsidePlayers(1);
            return;
        case 12:
            if (RaceScene.velX != 0) {
                cameraTarget[1] = 0;
                if (possessionSide == 0) {
                    cameraTarget[0] = 12416;
                } else {
                    cameraTarget[0] = -12416;
                }
            }
            // An attempt ends when the ball leaves play or slows below 39 with a last toucher.
            if (RaceScene.outFlags != 0 || lastToucher != null && MathUtil.approxLength(RaceScene.velX, RaceScene.velY) < 39) {
                eventFlags |= RaceScene.outFlags;
                nextState = 5;
            }
            return;
        case 13:
            if (GameCanvas.inputEvent == 2) {
                stateTimer = 0;
                subState = 7;
            }
            switch (subState) {
            // Tour steps: walk to the set-piece spot, pan to the stoppagePlayer, then visit more players
            // at 13-frame pauses. Step 7 waits and leaves to the end screen. A skip jumps to step
            // 7.
            case 0:
                if (MathUtil.approxLength(cameraPlayer.posX - Unit.celebrateX, cameraPlayer.posY - Unit.celebrateY) <= 768) {
                    (cameraTarget = new int[2])[0] = cameraPlayer.posX;
                    cameraTarget[1] = cameraPlayer.posY + 4644;
                    cameraPlayer = null;
                    stateTimer = 52;
                    subState = 7;
                    return;
                }
                break l8;
            case 1:
                if (MathUtil.approxLength(cameraPlayer.posX - panX, cameraPlayer.posY - panY) <= 768) {
                    stateTimer = 26;
                    subState = 7;
                    return;
                }
                break l8;
            case 2:
            case 4:
            case 6:
                if (MathUtil.approxLength(cameraPlayer.posX - panX, cameraPlayer.posY - panY) <= 768) {
                    stateTimer = 13;
                    break;
                }
                break l8;
            case 3:
                if (stateTimer != 0) {
                    stateTimer--;
                    return;
                }
                cameraPlayer = pickPlayer(0, cameraPlayer.flags, true, true);
                break;
            case 5:
                if (stateTimer != 0) {
                    stateTimer--;
                    return;
                }
                cameraPlayer = pickPlayer(0, -2, true, true);
                break;
            case 7:
                if (stateTimer != 0) {
                    stateTimer--;
                    return;
                }
                MusicMidlet.stopSound();
                if (GameCanvas.competitionType == 35) {
                    GameCanvas.setScreen(48);
                    break;
                }
                GameCanvas.setScreen(45);
                break;
            default:
                break l8;
            }
            subState++;
            break;
        default:
            break;
        }
    }
}
