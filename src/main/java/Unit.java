/**
 * One player unit of a side: its state machine, steering and movement.
 */
public final class Unit
{
    /**
     * Factor that turns a rise time into a vertical launch component. aimAt, kickToOpenSpace and
     * loftedPass all compute aimVecZ = riseTime * spreadScale >> 8, where riseTime = sqrt((apex
     * height - start height) << 8). It is computed once when the class loads and only read
     * afterwards.
     */
    private static int spreadScale = MathUtil.sqrt(7680);
    /**
     * Factor that turns the summed rise and fall times into a flight time, as (riseTime +
     * fallTime) * flightTimeScale >> 8. aimAt divides the ground offset by that time to get the
     * ground speed. kickToOpenSpace and loftedPass use the same product to estimate how far a
     * lofted kick carries.
     */
    private static int flightTimeScale = MathUtil.sqrt(2236962);
    /**
     * Lowest heading cosine that isWithinRange accepts for paces from 236 to 295. kickToOpenSpace
     * also uses it as its forward cone: a cell is skipped when its offset dotted with the heading
     * is at most gap * aimCosine.
     */
    private static final int aimCosine  = MathUtil.cos(80);
    /**
     * Cosine bound shared by several cones: the isWithinRange limit above pace 492, the ahead and
     * behind cones in startKickMove, crossBall, loftedPass and shoot, and the sideways-kick split
     * in startKickMove.
     */
    private static final int coneFactor = MathUtil.cos(32);
    /**
     * Shift binds looser than -, so this is ((coneFactor - aimCosine) << 8) / 197. Since 197 is
     * 492 - 295, isWithinRange adds (pace - 295) * thresholdSlope >> 8 to aimCosine and reaches
     * about coneFactor at pace 492. The bound therefore joins the fixed one used above 492 with no
     * jump.
     */
    private static final int thresholdSlope = (coneFactor - aimCosine << 8) / 197;
    /**
     * Cone for "roughly straight ahead". State 0 tests the last aim vector against
     * -aimGroundDistance * aheadConeCos. findPassReceiver returns a clear mate at once when
     * aimHeadingCos is above this value.
     */
    private static final int aheadConeCos = MathUtil.cos(32);
    /**
     * Limit on the sine of setPieceAngle in state 9: the vertical keys turn the angle by 4 only
     * while the sine stays inside ±sinThreshold.
     */
    private static final int sinThreshold = MathUtil.sin(16);
    /**
     * Cosine of the forward cone. update treats the velocity as forward when its projection on the
     * heading is at least cosThreshold * speed, and as backward below the negative of that. State
     * 33 uses it to choose between two speeds.
     */
    private static final int cosThreshold = MathUtil.cos(36);
	/**
	 * 0 for pitch indexes 0 to 10 and 1 for 11 and up. It indexes every per-side array, such as
	 * Arena.sideSkills, sideSteerBits, boundaryLines and keepAwayRadius.
	 */
	public int side;
    // Index of the first slot of this unit's team (0 or 11).
    public int teamOffset;
    // Slot of this unit in its team's layout.
	public int formationSlot;
	public int rosterIndex;
	/**
	 * Fixed at construction. State 37 uses kind & 3 to spread celebrating units in y by 0, 64, 128
	 * or 192.
	 */
	public final int kind;
    /**
     * Six skill values, each read by index. 0 drives the shot and pass rolls, 1 the overhead kick
     * and the dodge release speed, 2 the marking gap and the tackle rolls, 3 the state 18 wait and
     * the knock-down strength, 4 the top speed, and 5 the keeper's reaction delay.
     */
    public byte[] attributes = new byte[6];
	/**
	 * loadModel uses bits 2 and 3 to pick the head image and reads bits 0 and 1 as the feet index.
	 */
	public int appearanceBits;
	public int positionBit;
	public byte skillBits;
	public byte pendingFlags;
	public Unit partner;
	public String label;
    /**
     * Key bits for left and right in GameCanvas.heldKeys, latchedDirections and doubleTapKeys. The
     * vertical keys are tested directly: 0x20 gives -y and 0x10 gives +y.
     */
    public static int leftKeyMask;
    public static int rightKeyMask;
	/**
	 * Role bits. Bit 0x1 marks slot 0 of a side (assignIndex, loadFormation) and sends such units
	 * through states 32 to 35. loadFormation gives every other slot a single bit, 1 << position
	 * value. The code tests those bits in the groups 0x6, 0x38 and 0xc0, for example in
	 * getMarkingRangeX and in the marking gap of state 17.
	 */
	public int flags;
	/**
	 * World position. update adds velX and velY to it once per update when no action 38 is
	 * running; otherwise updateState moves it with the action's own steps.
	 */
	public int posX;
	public int posY;
	/**
	 * Point about 6 * desiredSpeed ahead along the current aim, refreshed by updateTargeting.
	 * Passes aim here rather than at posX and posY, so the ball meets a running mate.
	 * findPassReceiver skips mates whose lead point lies off the field.
	 */
	public int leadPointX;
	public int leadPointY;
	/**
	 * Displacement added to posX and posY each update. update rebuilds it from zero every update
	 * out of the enabled steering forces, then limits both the change and the speed.
	 */
	public int velX;
	public int velY;
	/**
	 * Facing angle, 256 units per turn, as the & 0xff masks and the ±64 quarter turns show.
	 * MathUtil.cos and sin of it are scaled by 256.
	 */
	public int heading;
	/**
	 * approxLength of (toBallX, toBallY), set by updateTargeting. The ballReach bits and most
	 * reach tests compare it with 120, 240, 480 and 960.
	 */
	public int ballDistance;
    /**
     * Pitch cell this unit occupies, as row * 32 + column, or -1 before one is assigned. State 16
     * scans rows and columns starting from it.
     */
    public int gridCell;
    /**
     * Shared sprint counter. After a double tap, updateUserRunSpeed keeps desiredSpeed at 153 for
     * up to 13 further updates, then drops it to 115.
     */
    private static int sprintFrames;
    /**
     * Vector from this unit to the ball (RaceScene.posX, posY). updateTargeting refreshes it at
     * the start of every update and after every teleport.
     */
    private int toBallX;
    private int toBallY;
	/**
	 * Length of the final velocity, set by update after the speed caps. Commands 14 and 22 to 25
	 * rescale it, and the slide and lunge cases of updateState decay it by a fixed share of
	 * launchSpeed.
	 */
	public int speed;
    /**
     * frameTick of the last kick or tackle start, shared by all units. States 14, 15 and 32 delay
     * their reaction by comparing it with GameCanvas.frameTick.
     */
    private static int lastKickTick;
	/**
	 * Opponent this unit marks in state 17. When it is null, the unit goes back to its home point
	 * instead.
	 */
	public Unit markingPartner;
	public byte cardFlags;
	/**
	 * A dead unit only clears its mask bits in update. Collisions, pass scans, crowd avoidance and
	 * formation springs all skip it.
	 */
	public boolean dead;
	/**
	 * Bit 0 chooses which of two pass-target marker frames renderAt draws.
	 */
	public int markFlags;
	/**
	 * Formation id per side, taken by loadFormation from GameCanvas.matchTeams.
	 */
	public static final int[] formationIds = new int[2];
	/**
	 * Per side, one byte per link. The low nibble and the high nibble each name a slot of that
	 * side, and applyForces pulls the two units toward their rest distance.
	 */
	private static final byte[][] formationLinks = new byte[2][];
	/**
	 * Rest lengths per side, entry by entry with formationLinks: the approxLength of the two
	 * slots' layout offset shifted left by 8.
	 */
	private static final int[][] linkLengths = new int[2][];
    // Per team: width, minX, height, minY.
	public static final int[][] bounds = new int[2][4];
	/**
	 * Home point. placeFormation computes it from the layout for every unit without flag bit 0x1;
	 * loadFormation sets slot 0's directly.
	 */
	public int homeX;
	public int homeY;

    /**
     * Dive direction (0 to 255) and step scale for actions 32 to 35. updateState moves the unit by
     * a table step times aimRatio >> 8 along aimAngle, so 256 means a full-length step.
     */
    private int aimAngle;
    private int aimRatio;
    /**
     * Dive chosen by the penalty keeper. 0 waits and tries a catch; 1 to 4 start actions 34, 33,
     * 35 and 32.
     */
    private static int penaltyDive;
	/**
	 * Set when the penalty is taken in states 7 and 28. States 11 and 36 then steer the keeper
	 * toward its line point at ∓13184.
	 */
	private static boolean penaltyTaken;
	/**
	 * Distance limits for ground passes in aimAt. Up to rolledPassRange the ball is rolled flat;
	 * up to lowPassRange it is chipped with aimVecZ 59. lowPassSquareTerm and lowPassSpeedCut
	 * shape the chipped launch speed.
	 */
	public static int rolledPassRange;
	public static int lowPassRange;
	public static int lowPassSquareTerm;
	public static int lowPassSpeedCut;
    /**
     * Bits from updateTargeting: 0x1 means the ball is ahead or within 240, 0x2 within 960 and
     * ahead or within 480, 0x4 low, free and within touching distance. Actions OR in 0x8 on their
     * active frames.
     */
    public int ballReach;
    /**
     * frameTick of the last change to the kick input; resetStateIfStale compares against it.
     */
    private static int kickInputTick;
    /**
     * Kick input of the controlled unit, shared by all units. 1 is idle and 2 means the button is
     * down. 4, 8 and 16 start passTo, passAndSupport and passIntoSpace. 32 and 64 are the loft
     * charge and its release, and 128 starts crossBall. 256 and 512 are the shot charge and its
     * release, and 1024 starts tryDodge. Most codes equal the readKickInput bit that allows them;
     * 32 is gated by 0x40 and 256 by 0x200.
     */
    private static int kickInput;
    /**
     * Updates the button has been held while kickInput is 2, before it becomes a cross, a loft
     * charge or a shot charge.
     */
    private static int kickHoldFrames;
	/**
	 * Charge of the current kick, 0 to 256. Each held update adds 25 for a loft or 51 for a shot.
	 * The shot, loft and set-piece formulas all read it.
	 */
	public static int kickPower;
    /**
     * -1, 0 or 1: which side of the goal centre the shot aims at, 837 off y 0. The vertical keys
     * set it, or steerUserShot picks it at random.
     */
    private static int shotAimSide;
    /**
     * One-entry cache for canReachBall: the frameTick, the unit and the answer of the last
     * computation.
     */
    private static int reachCacheTick;
	private static Unit reachCachePlayer;
    private static boolean cachedReach;
    /**
     * Shared result of aimAt and of the kick helpers: launch vector, its length, the ground
     * distance and the heading cosine. startKickMove copies the vector into dirX, dirY and dirZ,
     * so the fields must be filled just before each startKickMove call.
     */
    private static int aimVecX;
    private static int aimVecY;
    private static int aimVecZ;
    private static int aimSpeed;
    private static int aimGroundDistance;
    private static int aimHeadingCos;
    // Aim vector of the last started move
	public int dirX;
	public int dirY;
	public int dirZ;
    /**
     * lastPasser, supportRunner and holdPoint are static, shared by every unit.
     */
	private static Unit lastPasser;
	/**
	 * Unit now running to holdPoint. planSupportRun and passIntoSpace set it; runToHoldPoint
	 * clears it on arrival, and states 1 and 14 clear it for their own side.
	 */
	private static Unit supportRunner;
    /**
     * x and y of the point supportRunner heads for.
     */
    private static int[] holdPoint = new int[2];
    /**
     * Index into Arena.energyRates[side] for the energy bonus in regenEnergy and regenAllEnergy.
     */
    public byte staminaClass;
	/**
	 * Stamina from 0 to 65536, which the constructor sets as full. Run speed is scaled by (768 +
	 * (energy >> 8)) / 1024, so an exhausted unit keeps three quarters of its speed.
	 */
	public int energy;
    /**
     * Layered sprite created by loadModel. update picks sequences on it and updateState reads its
     * elapsed frame, so loadModel must run before the first update.
     */
    public Sprite animation;
    /**
     * Facing stage 0 to 4, chosen by chooseFacingPose and applied by applyPose. It also selects
     * the row of the dive reach tables. Stage 2 is used when the heading is close to the x axis.
     */
    private int facingStage = 2;
	/**
	 * Body data shared by all units, loaded once by loadModel: one set for ordinary units and one
	 * for flag-0x1 units. clearStatics drops them.
	 */
	private static byte[] bodyBytes;
	private static byte[] altBodyBytes;
	private static short[] bodyShorts;
	private static short[] altBodyShorts;
    /** Previous state. */
    public int lastAction = -1;
    /** Current state. */
    public int mode = -1;
    /** Requested state, applied on the next update. */
    public int action = -1;
    /**
     * State to enter when the running action 38 ends. setAction stores unforced requests here
     * while an action runs, and updateState applies the value when the action finishes.
     */
    private int returnMode = -1;
    /**
     * Per-state counter. Each state gives it its own meaning (countdown, grace period or elapsed
     * updates), so entry code resets it where needed.
     */
    private int actionTimer;
    /**
     * Even values point to the next x, y pair of wanderOffsets to walk to; odd values mean the
     * walk to that point is in progress.
     */
    private int wanderIndex;
    /**
     * Four x, y offset pairs that add up to (0, 0). Each leg ends within 256 of its target, so
     * after four legs the wandering unit is close to where it began.
     */
    private static final int[] wanderOffsets = {1024, 0, -512, 512, 0, -1024, -512, 512};
    /**
     * Unit that scored. State 37 sends it to celebrateX, celebrateY and spreads the other units
     * around it.
     */
    public static Unit scorer;
    /**
     * Celebration variant from rollCelebration. 1 plays sequence 39 near the destination; 5 starts
     * from sequence 42 instead of 40.
     */
    public int celebrationKind;
    public static int celebrateX;
    public static int celebrateY;
    /**
     * Alternating x offset for teammates in the celebration. Each entry to state 37 negates it and
     * adds 800 when the result is not negative.
     */
    public static int celebrateSpread;
    /**
     * Progress along walkOutPoints in state 12. Other units wait until it reaches 2, and leaving
     * state 12 sets 2 so that nobody keeps waiting for this unit.
     */
    public int pathStep;
    /**
     * Walk-out order, read from the end: slot 10 first, then slots 0, 1 and on to 9.
     */
    public static final int[] lineupOrder = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
    /**
     * Per side, four walk-out waypoints in world coordinates; side 1's last point repeats its
     * third.
     */
    private static final int[][][] walkOutPoints = {{{19084, 14537}, {18714, 14091}, {14044, 8123}, {176, 8487}},
            {{19600, 14899}, {19250, 14432}, {14060, 7497}, {14060, 7497}}};
    /**
     * Kick kind that state 19 performs, set by startSetPieceKick; -1 after state 19 is left.
     */
    private static int setPieceKick;
    /**
     * Direction from the kicker to the ball at set pieces. States 3, 8 and 9 turn it with the keys
     * and aim behind the ball along it.
     */
    private static int setPieceAngle;
    /**
     * Command of the running action 38, which updateState and finishAction switch on; -1 when
     * none.
     */
    public int action2;
	/**
	 * Per command and per frame, x and y offsets in the unit's heading frame, loaded by
	 * loadStepOffsets and used for commands up to 13.
	 */
	private static short[][][] stepOffsets;
    /**
     * Speed given at the start of a slide or lunge (commands 23 to 25). updateState subtracts a
     * fixed share of it every frame.
     */
    private int launchSpeed;
    /**
     * Steering bits this state turns on. They are OR-ed with sideSteerBits[side] in update.
     */
    private int steerEnable;
    /**
     * Steering bits this state turns off. -1 turns off everything; -2 keeps only bit 0x1, aim
     * steering.
     */
    private int steerDisable;
    /**
     * Per-side steering bits OR-ed into every unit's steerEnable, set through setSideSteering.
     */
    private static int[] sideSteerBits = new int[2];
    /**
     * Targets for steerToGoal: chaseTarget when aimMode is 1, focusX and focusY when it is 4, the
     * ball otherwise.
     */
    private Unit chaseTarget;
    private int focusX;
    private int focusY;
    private int aimMode;
    /**
     * Target speed for aim steering. The code uses 0, 46, 76, 115, 153 and side skill values.
     */
    private int desiredSpeed;
    /**
     * Upper limit on every unit's speed in update, set by setSpeedCap.
     */
    private static int speedCap;
    /**
     * Aim point or direction. With aimXSet it is a world point, otherwise a direction; aimYSet
     * also enables braking near the point.
     */
    private int aimX;
    private int aimY;
    private boolean aimXSet;
    private boolean aimYSet;
    /**
     * Distance to the aim, refreshed by update and updateTargeting. setAim parks it at 8388607
     * until one of them runs.
     */
    private int aimDistance;
    /**
     * Collision pacing from resolveCollisions: -4 after a contact, then 0, 10, 6, 2, -2, 10 and so
     * on over later passes.
     */
    private int cooldown;
    /**
     * Collision push, opponent repulsion and formation spring. resolveCollisions and applyForces
     * rebuild them, and update adds them when steering bits 0x8, 0x2 and 0x4 are on.
     */
    private int pushX;
    private int pushY;
    private int repelX;
    private int repelY;
    private int springX;
    private int springY;
    /**
     * Per side, a point (x, y) on the boundary line and the line's direction scaled to length 256.
     */
    private static final int[][] boundaryLines = new int[2][4];
    /**
     * Static masks shared by all units, one bit per formationSlot + teamOffset. overLineMask is set
     * more than 177 past the boundary line, insideRadiusMask more than 177 inside the keepAwayRadius
     * ring, and offPitchMask more than 177 outside the field.
     */
    private static int overLineMask;
    /**
     * Per side, the minimum distance kept from the ball while steering bit 0x20 is on.
     */
    private static final int[] keepAwayRadius = new int[2];
    private static int insideRadiusMask;
    private static int offPitchMask;
    // x,y pairs, one per slot.
    public static byte[] layoutCoords;

	/**
	 * The unit has no side, slot or sprite until assignIndex runs.
	 */
	public Unit(final int type)
	{
		this.attributes = new byte[6];
		this.kind = type;
		this.energy = 65536;
	}

	/**
	 * Gives the unit its side, slot and model and parks it at a fixed start point. Call it once
	 * before the unit's first update.
	 */
	public final void assignIndex(final int pitchIndex)
	{
		// pitch indexes 0..10 belong to the first side, 11 and up to the second
		if (pitchIndex < 11)
		{
			this.formationSlot = pitchIndex;
			this.side = 0;
			this.teamOffset = 0;
		}
		else
		{
			// A second-side player is numbered from 11, so index 14 gives formationSlot 3 and teamOffset 11.
			this.formationSlot = pitchIndex - 11;
			this.side = 1;
			this.teamOffset = 11;
		}
		// Bit 0x1 is set only when formationSlot is 0, which means pitch indexes 0 and 11.
		if (this.formationSlot == 0) this.flags |= 0x1;
		// loadModel must come after the flag is set, because it uses flags bit 0x1 to choose the
		// alternative body and kit 2.
		this.loadModel();
		this.posX = 14592;
		this.posY = 10200;
		this.gridCell = -1;
		this.velY = (this.velX = 0);
		// aimMode 2 makes steerToGoal follow the ball until a state picks a chase target or a
		// facing point.
		this.aimMode = 2;
	}

	public static final void clearStatics()
	{
		// Drops every shared reference. The next loadModel reloads the body data, and
		// loadStepOffsets and loadFormation must run again before any unit updates. The per-side
		// arrays themselves are kept and only their contents are cleared.
		Unit.reachCachePlayer = null;
		Unit.lastPasser = null;
		Unit.supportRunner = null;
		Unit.scorer = null;
		Unit.bodyBytes = null;
		Unit.bodyShorts = null;
		Unit.altBodyBytes = null;
		Unit.altBodyShorts = null;
		Unit.formationLinks[0] = (Unit.formationLinks[1] = null);
		Unit.linkLengths[0] = (Unit.linkLengths[1] = null);
		Unit.layoutCoords = null;
		Unit.stepOffsets = null;
	}

    /**
     * Switches state when a new one was requested, runs the behaviour of the
     * current state and then integrates steering, speed and animation.
     */
    public final void update() {
        // A dead unit with no state only clears its mask bits, so states 3, 4, 5, 20, 22, 25 and
        // 34, which wait for the masks to clear, do not wait for it.
        if (dead) {
            if (mode == -1) {
                // Shift binds looser than +, so this is 1 << (formationSlot + teamOffset), this
                // unit's bit in the three collision masks.
                int mask = ~(1 << this.formationSlot + teamOffset);
                overLineMask &= mask;
                insideRadiusMask &= mask;
                offPitchMask &= mask;
                return;
            }
            // Requesting -1 makes the switch below leave the current state and set mode to -1 in
            // this same update, so the next call takes the early return above.
            setAction(-1, true);
        }
        // The ball vector and ballReach must be fresh before any exit, entry or behaviour code
        // reads them.
        updateTargeting();
        if (action != mode) {
            // leave the current state
            switch (mode) {
                // These states set a chase or facing point, so aimMode goes back to 2 and
                // steerToGoal follows the ball again.
                case 0:
                case 2:
                case 13:
                case 18:
                case 33:
                    aimMode = 2;
                    break;
                // These states turned steering bits off; clearing steerDisable hands steering back
                // to the next state's steerEnable.
                case 3:
                case 4:
                case 7:
                case 8:
                case 11:
                case 20:
                case 21:
                case 22:
                case 23:
                case 28:
                case 29:
                case 30:
                case 31:
                case 36:
                    steerDisable = 0;
                    break;
                // Leaving state 5 also resets the shared kick input, so a half-charged throw does
                // not carry over into the next state.
                case 5:
                    resetState();
                    aimMode = 2;
                    steerDisable = 0;
                    break;
                case 6:
                case 27:
                    // This pairs with the enter cases of 6 and 27, which set Arena.controlledPlayer to
                    // this unit.
                    Arena.controlledPlayer = null;
                    break;
                // endKeeperHold returns gameState 8 to 2 unless the next state is 10 or 35 again.
                case 10:
                case 35:
                    endKeeperHold();
                    break;
                // pathStep 2 releases the units waiting behind this one in the walk-out order.
                case 12:
                    steerDisable = 0;
                    pathStep = 2;
                    break;
                // setPieceKick -1 ends the kick kind, so a later state 19 does not repeat it.
                case 19:
                    setPieceKick = -1;
                    steerDisable = 0;
                    break;
                case 25:
                case 32:
                case 37:
                    aimMode = 2;
                    steerDisable = 0;
                    break;
                // An action ends: finishAction sets heading and velocity for its command and
                // clears action2.
                case 38:
                    finishAction();
                    break;
                default:
                    break;
            }
            // lastAction is read by the entry of state 10 and by startKeeperHold.
            lastAction = mode;
            mode = action;
            // enter the new state
            switch (mode) {
                // Plain aim steering; the behaviour code sets the aim and the speed.
                case 0:
                case 2:
                case 15:
                case 17:
                    steerEnable = 1;
                    break;
                // Controlled unit without the ball: it stops, its kick input is reset, and the
                // side's shared run plans are dropped.
                case 1:
                    steerEnable = 1;
                    desiredSpeed = 0;
                    resetState();
                    // The shared supportRunner and lastPasser are cleared when they belong to this
                    // side.
                    if (supportRunner != null && supportRunner.side == side) {
                        supportRunner = null;
                    }
                    if (lastPasser != null && lastPasser.side == side) {
                        lastPasser = null;
                    }
                    break;
                // Set piece taken from the ball's side: the unit is placed 512 behind the ball and
                // aims at its own position at low speed, so it holds still while the keys turn
                // setPieceAngle.
                case 3:
                    placeBehindBall();
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    actionTimer = 0;
                    break;
                // placeAtCentre places the unit beside the centre, facing along x, with all
                // steering off.
                case 4:
                    placeAtCentre();
                    actionTimer = 0;
                    break;
                case 5:
                    placeForThrowIn();
                    actionTimer = 0;
                    break;
                // Control is taken at once, so Arena.controlledPlayer already names this unit
                // during this update's behaviour code.
                case 6:
                    steerEnable = 1;
                    Arena.controlledPlayer = this;
                    break;
                // Frozen states: all steering off and velocity cleared.
                case 7:
                case 21:
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                    break;
                // steerDisable 96 is 0x60, which turns off the ball ring (0x20) and the field edge
                // (0x40), so the kicker may stand close to the ball and outside the lines.
                case 8:
                    steerDisable = 96;
                    velX = 0;
                    velY = 0;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    // The current heading becomes the starting kick direction that the keys then
                    // turn.
                    setPieceAngle = heading;
                    break;
                case 9:
                    // Placed 960 to the side of the ball. The aim at its own position matches the
                    // 960 offset that state 9 aims at, so the unit does not move until the angle
                    // changes.
                    placeAtBallSide();
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    break;
                case 10:
                    // Entering 10 from any state but 35 is redirected to 35: action and mode both
                    // become 35 and the keeper hold starts. Only a unit coming back from 35 gets
                    // the setup below.
                    if (lastAction != 35) {
                        action = 35;
                        mode = action;
                        startKeeperHold();
                        break;
                    }
                    resetState();
                    steerDisable = -2;
                    desiredSpeed = 46;
                    break;
                // Penalty keeper: frozen, no dive chosen yet, and 26 updates of catch attempts
                // once the kick is taken.
                case 11:
                    steerDisable = -1;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    velX = 0;
                    velY = 0;
                    penaltyDive = 0;
                    actionTimer = 26;
                    penaltyTaken = false;
                    break;
                case 12:
                    steerDisable = -1;
                    pathStep = 0;
                    // Shift binds looser than -, so this is (formationSlot + teamOffset - 11) * 256.
                    // Team index 0 starts at x -2816.
                    posX = formationSlot + teamOffset - 11 << 8;
                    posY = 8704;
                    break;
                // AI carrier: actionTimer starts negative and counts up in the behaviour code.
                case 13:
                    steerEnable = 1;
                    desiredSpeed = 115;
                    actionTimer = -Arena.sideSkills[side][10];
                    break;
                // actionTimer is a countdown used while tracking a carrier. As in state 1, this
                // side's shared runner and passer are dropped.
                case 14:
                    steerEnable = 1;
                    aimMode = 2;
                    actionTimer = Arena.sideSkills[side][8];
                    if (supportRunner != null && supportRunner.side == side) {
                        supportRunner = null;
                    }
                    if (lastPasser != null && lastPasser.side == side) {
                        lastPasser = null;
                    }
                    break;
                case 18: {
                    actionTimer = 9;
                    // A higher attributes[3] shortens the wait. Example: attributes[3] = 8 gives
                    // shift 2 and actionTimer 9 - (9 >> 2) = 7; values 0 to 3 give shift 4 and
                    // keep 9; values 12 to 15 give 5.
                    int shift = 4 - (attributes[3] >> 2);
                    actionTimer -= 9 >> shift;
                    desiredSpeed = 0;
                    steerEnable = 1;
                    // The facing point lies 256 ahead along the current heading, so steerToGoal
                    // keeps the unit facing the way it already faces.
                    moveTo(posX + MathUtil.cos(heading), posY + MathUtil.sin(heading));
                    break;
                }
                // The kicker walks to the ball with aim steering only; the kick itself waits for
                // the banner in the behaviour code.
                case 19:
                    steerEnable = 1;
                    steerDisable = -1;
                    setAim(RaceScene.posX, RaceScene.posY, true, true);
                    desiredSpeed = 115;
                    break;
                // AI set piece from the ball's side: placed behind the ball with 32 updates before
                // kick kind 4.
                case 20:
                    placeBehindBall();
                    steerEnable = 0;
                    actionTimer = 32;
                    break;
                case 22:
                    placeAtCentre();
                    actionTimer = 32;
                    break;
                case 23:
                    steerEnable = 0;
                    steerDisable = 16;
                    // Both units are put on x 0 at y ±960, facing y 0 (heading -64 points to -y).
                    posX = 0;
                    if (side == 0) {
                        posY = 960;
                        heading = -64;
                    } else {
                        posY = -960;
                        heading = 64;
                    }
                    updateTargeting();
                    velX = 0;
                    velY = 0;
                    actionTimer = 0;
                    break;
                case 24:
                    steerDisable = 0;
                    steerEnable = 32;
                    if (Arena.lastKicker == null) {
                        // With no last kicker yet, the unit jumps to its home point with up to 64
                        // of jitter on each axis.
                        posX = homeX + MathUtil.nextRandom(128) - 64;
                        posY = homeY + MathUtil.nextRandom(128) - 64;
                        velX = 0;
                        velY = 0;
                        // steerEnable is 32 and steerDisable 0 here, so the ring bit is always on.
                        // A unit dropped inside the ring is moved out to x = ∓keepAwayRadius[side].
                        if (((steerEnable | sideSteerBits[side]) & ~steerDisable & 0x20) != 0
                                && MathUtil.approxLength(posX, posY) < keepAwayRadius[side]) {
                            if (side == 0) {
                                posX = -keepAwayRadius[side];
                            } else {
                                posX = keepAwayRadius[side];
                            }
                        }
                        updateTargeting();
                        heading = MathUtil.atan2(toBallX, toBallY);
                    }
                    break;
                case 25:
                    placeForThrowIn();
                    actionTimer = 32;
                    break;
                // Follower of the controlled unit. setAim(0, 0, false, false) is a zero direction,
                // so the unit stands still until its behaviour picks a point.
                case 26:
                    steerEnable = 1;
                    desiredSpeed = 46;
                    steerDisable = 0;
                    actionTimer = 6;
                    setAim(0, 0, false, false);
                    break;
                case 27:
                    steerEnable = 1;
                    desiredSpeed = 115;
                    steerDisable = 0;
                    setAim(0, 0, false, false);
                    Arena.controlledPlayer = this;
                    break;
                // AI penalty taker: frozen for 32 updates, then kick kind 6.
                case 28:
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                    actionTimer = 32;
                    break;
                case 29:
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                    actionTimer = 13;
                    break;
                // Wandering unit. steerDisable 8 turns off the collision push.
                case 30:
                    steerEnable = 1;
                    steerDisable = 8;
                    desiredSpeed = 115;
                    // nextRandom(8) & ~1 keeps an even index, the start of an x, y pair.
                    wanderIndex = MathUtil.nextRandom(wanderOffsets.length) & ~1;
                    actionTimer = MathUtil.nextRandom(13);
                    break;
                // AI free kick: frozen for 32 updates, then kick kind 10.
                case 31:
                    steerDisable = -1;
                    actionTimer = 32;
                    break;
                // Keeper state: steerDisable 64 turns off only the field-edge bit 0x40.
                case 32:
                    steerEnable = 1;
                    steerDisable = 64;
                    break;
                case 33:
                    steerEnable = 1;
                    actionTimer = 0;
                    break;
                // AI kick from beside the ball: placed with all steering off for 32 updates, then
                // kick kind 2 once overLineMask clears.
                case 34:
                    placeAtBallSide();
                    steerEnable = 0;
                    actionTimer = 32;
                    break;
                case 35:
                    startKeeperHold();
                    break;
                // AI penalty keeper: like state 11, but the dive is drawn at once.
                case 36:
                    steerDisable = -1;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    velX = 0;
                    velY = 0;
                    // penaltyDive comes from nextRandom(5). A 0 keeps the keeper waiting for a
                    // catch; 1 to 4 pick a dive in the behaviour code.
                    penaltyDive = MathUtil.nextRandom(5);
                    actionTimer = 26;
                    penaltyTaken = false;
                    break;
                case 37:
                    // In gameState 13, only the side in playState & 3 celebrates. Outside
                    // match periods 4 and 5, the side is picked by XOR of side 0 with eventFlags bit 4.
                    // Everyone else freezes with all steering off.
                    if (Arena.gameState == 13) {
                        if (side == (Arena.playState & 3)) {
                            int destX;
                            int destY;
                            if (scorer == this) {
                                destX = celebrateX;
                                destY = celebrateY;
                                steerEnable = 1;
                                steerDisable = 66;
                            } else {
                                if (MathUtil.nextRandom(2) == 0) {
                                    destX = celebrateX - 1280 + MathUtil.nextRandom(1024);
                                } else {
                                    destX = celebrateX + 256 + MathUtil.nextRandom(1280);
                                }
                                destY = celebrateY - MathUtil.nextRandom(2560);
                                steerEnable = 3;
                                steerDisable = 64;
                            }
                            setAim(destX, destY, true, true);
                            moveTo(destX, destY << 1);
                            desiredSpeed = 153;
                            break;
                        }
                    } else if (Arena.matchPeriod != 4 && Arena.matchPeriod != 5
                            && ((side == 0 ? 1 : 0) ^ ((Arena.eventFlags & 4) != 0 ? 1 : 0)) != 0) {
                        steerEnable = 3;
                        steerDisable = 64;
                        if (scorer == this) {
                            setAim(celebrateX, celebrateY, true, true);
                        } else {
                            // Successive teammates get x offsets 800, -800, 1600, -1600 and so on,
                            // starting from celebrateSpread 0.
                            if ((celebrateSpread = -celebrateSpread) >= 0) {
                                celebrateSpread += 800;
                            }
                            setAim(celebrateX + celebrateSpread, celebrateY, true, true);
                        }
                        moveTo(celebrateX, celebrateY << 1);
                        desiredSpeed = 153;
                        break;
                    }
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                    break;
                default:
                    break;
            }
        }
        // behaviour of the current state
        switch (mode) {
            // Controlled unit near the ball. Every state below that needs control first hands a
            // unit that lost control to 32 (flag 0x1), 16 (its side has the ball) or 17.
            case 0: {
                if (Arena.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                // Outside gameState 3, losing possession drops the unit to state 1, and losing
                // ballReach 0x2 drops it to state 2.
                if (Arena.gameState != 3) {
                    if (Arena.possessionSide != side) {
                        setAction(1, true);
                        break;
                    }
                    if ((ballReach & 2) == 0) {
                        setAction(2, true);
                        break;
                    }
                }
                // -1 has every allowedMoves bit set, so any kick input may advance here.
                readKickInput(-1);
                steerByInput();
                updateUserRunSpeed();
                // In gameState 3 the input is pinned to idle, so no kick can start.
                if (Arena.gameState == 3) {
                    kickInput = 1;
                    break;
                }
                // tryUserKick is given this state as the state to return to after the kick.
                if (!tryUserKick(mode)) {
                    int aimDy = toBallY;
                    // With kickInput 512 and the heading turned away from the last direction
                    // beyond aheadConeCos, the aim y is nudged 120 against aimVecY. moveTo then
                    // targets x ±13440 and ballReach bit 4 is cleared.
                    if (kickInput == 512 && aimVecX * MathUtil.cos(heading) + aimVecY * MathUtil.sin(heading)
                            < -(aimGroundDistance * aheadConeCos)) {
                        if (aimVecY > 0) {
                            aimDy -= 120;
                        } else {
                            aimDy += 120;
                        }
                        if (side == 0) {
                            moveTo(13440, 0);
                        } else {
                            moveTo(-13440, 0);
                        }
                        ballReach &= ~4;
                    }
                    setAim(toBallX, aimDy, false, false);
                }
                break;
            }
            // Controlled unit of a side without the ball: it tackles, charges or runs to meet the
            // carrier.
            case 1: {
                if (Arena.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                // A ball at posZ 416 or higher hands over to state 2.
                if (RaceScene.posZ >= 416) {
                    setAction(2, true);
                    break;
                }
                // The tackle input is a double tap of key 1 in the alternative scheme, or a
                // release of key 2 in the standard one.
                if ((Arena.altControls && (GameCanvas.doubleTapKeys & 1) != 0
                        || !Arena.altControls && (GameCanvas.releasedKeys & 2) != 0) && tryTackleHolder(2)) {
                    kickInput = 1;
                    break;
                }
                // With no action key held, the unit only tries to stop the ball or steers by the
                // direction keys.
                if (Arena.altControls && (GameCanvas.heldKeys & 1) == 0 || !Arena.altControls && (GameCanvas.heldKeys & 3) == 0) {
                    if (!stopBall(0)) {
                        steerByInput();
                        updateUserRunSpeed();
                    }
                    break;
                }
                if (Arena.lastToucher != null && Arena.lastToucher.side != side && !Arena.lastToucher.dead
                        && (Arena.lastToucher.ballReach & 2) != 0) {
                    if (!Arena.altControls && (GameCanvas.heldKeys & 2) != 0 && ballDistance < 540 && tryTackleHolder(2)
                            || tryShoulderCharge(2)) {
                        break;
                    }
                    // time at which the carrier can be met, from a quadratic in t
                    int dx = Arena.lastToucher.posX - posX;
                    int dy = Arena.lastToucher.posY - posY;
                    // 23409 is 153 squared. The three terms are the carrier's squared speed less
                    // 153², its velocity dotted with the offset, and the squared offset, each
                    // shifted right by 8.
                    int quadA = Arena.lastToucher.velX * Arena.lastToucher.velX
                            + Arena.lastToucher.velY * Arena.lastToucher.velY - 23409 >> 8;
                    int quadB = Arena.lastToucher.velX * dx + Arena.lastToucher.velY * dy >> 8;
                    int quadC = dx * dx + dy * dy >> 8;
                    int meetTime;
                    // With quadA 0 the equation is linear, and quadB 0 leaves no solution
                    // (meetTime -1).
                    if (quadA == 0) {
                        if (quadB != 0) {
                            meetTime = -quadC / quadB;
                        } else {
                            meetTime = -1;
                        }
                    } else {
                        int discriminant;
                        // A negative discriminant means there is no real root, and meetTime -1
                        // falls back to the plain ball vector. When quadA < 0 and quadC > 0 the
                        // roots have opposite signs, and the last branch picks the positive one.
                        if ((discriminant = quadB * quadB - (quadA * quadC << 2)) < 0) {
                            meetTime = -1;
                        } else if (discriminant == 0) {
                            meetTime = -quadB / (quadA << 1);
                        } else if (quadA > 0) {
                            meetTime = (-quadB + MathUtil.sqrt(discriminant)) / (quadA << 1);
                        } else {
                            meetTime = (-quadB - MathUtil.sqrt(discriminant)) / (quadA << 1);
                        }
                    }
                    int aimDx;
                    int aimDy;
                    // meetTime is a whole number of updates because of integer division. A value
                    // of 0 or less falls back to the direct ball vector.
                    if (meetTime > 0) {
                        aimDx = Arena.lastToucher.posX + Arena.lastToucher.velX * meetTime - posX;
                        aimDy = Arena.lastToucher.posY + Arena.lastToucher.velY * meetTime - posY;
                    } else {
                        aimDx = toBallX;
                        aimDy = toBallY;
                    }
                    int toX = Arena.lastToucher.posX - posX;
                    int toY = Arena.lastToucher.posY - posY;
                    // When the carrier's ball vector has a positive dot product with the vector
                    // from this unit to the carrier, the aim is shifted sideways. The cross
                    // product picks the side. offset is 51200 / ballDistance, and ballDistance is used
                    // throughout as the length of (toBallX, toBallY), so the shift is about 200 at
                    // any range. Example: ballDistance 1000 gives offset 51 and a shift of 1000 * 51
                    // >> 8, about 199.
                    if (Arena.lastToucher.toBallX * toX + Arena.lastToucher.toBallY * toY > 0 && Arena.lastToucher.ballDistance != 0) {
                        int offset = 51200 / Arena.lastToucher.ballDistance;
                        if (Arena.lastToucher.toBallX * toY < Arena.lastToucher.toBallY * toX) {
                            aimDx -= Arena.lastToucher.toBallY * offset >> 8;
                            aimDy += Arena.lastToucher.toBallX * offset >> 8;
                        } else {
                            aimDx += Arena.lastToucher.toBallY * offset >> 8;
                            aimDy -= Arena.lastToucher.toBallX * offset >> 8;
                        }
                    }
                    setAim(aimDx, aimDy, false, false);
                    // Within 1024 of the aim, the speed drops to Arena.aimSpeedCap[0].
                    if (MathUtil.approxLength(aimDx, aimDy) < 1024) {
                        desiredSpeed = Arena.aimSpeedCap[0];
                    } else {
                        desiredSpeed = 153;
                    }
                } else {
                    if (stopBall(0)) {
                        break;
                    }
                    if (Arena.candidates[side] == this) {
                        setAim(Arena.candidateInfo[side][0], Arena.candidateInfo[side][1], true, false);
                    } else {
                        setAim(toBallX, toBallY, false, false);
                    }
                    desiredSpeed = 153;
                }
                // Chasing drains energy every update this branch runs.
                regenEnergy(-5);
                break;
            }
            // Controlled unit of the side that has the ball, away from the ball.
            case 2: {
                if (Arena.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                if (Arena.gameState == 3) {
                    setAction(0, true);
                    break;
                }
                // When the side's candidate is a flag-0x1 unit, the controlled unit switches to
                // state 1.
                if (Arena.candidates[side] != null && (Arena.candidates[side].flags & 1) != 0) {
                    setAction(1, true);
                    break;
                }
                // returnPass either passes straight back to the side's last passer or sets an aim
                // toward the ball.
                if (!returnPass(16)) {
                    // A set flag in the opposing candidateInfo[5] with a low ball sends the unit
                    // to state 1.
                    if (Arena.candidateInfo[1 - side][5] == 1 && RaceScene.posZ < 416) {
                        setAction(1, true);
                        break;
                    }
                    readKickInput(-1);
                    // With a shot input and the ball ahead, the facing point is the sum of the
                    // unit vectors toward the ball and toward the opposing goal, so the heading
                    // turns toward their bisector.
                    if ((ballReach & 1) != 0 && (kickInput == 256 || kickInput == 512)) {
                        int goalX;
                        if (side == 0) {
                            goalX = 13440;
                        } else {
                            goalX = -13440;
                        }
                        int ballAngle = MathUtil.atan2(RaceScene.posX - posX, RaceScene.posY - posY);
                        int goalAngle = MathUtil.atan2(goalX - posX, 0 - posY);
                        moveTo(posX + MathUtil.cos(ballAngle) + MathUtil.cos(goalAngle),
                                posY + MathUtil.sin(ballAngle) + MathUtil.sin(goalAngle));
                    } else {
                        aimMode = 2;
                    }
                    // stopBall is tried only for inputs 1, 2, 32 and 256; a kick is tried only
                    // when stopBall did not act.
                    if ((kickInput != 1 && kickInput != 2 && kickInput != 32 && kickInput != 256 || !stopBall(0))
                            && !tryUserKick(0)) {
                        desiredSpeed = 153;
                        if (kickInput == 1 && (GameCanvas.heldKeys & 0x3c) != 0) {
                            int dirX = 0;
                            int dirY = 0;
                            if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                                dirX = -256;
                            } else if ((GameCanvas.heldKeys & rightKeyMask) != 0) {
                                dirX = 256;
                            }
                            if ((GameCanvas.heldKeys & 0x10) != 0) {
                                dirY = 256;
                            } else if ((GameCanvas.heldKeys & 0x20) != 0) {
                                dirY = -256;
                            }
                            // The XOR tests compare the sign of each ball offset with the pressed
                            // direction; when either axis passes, the aim is set on the ball and
                            // the behaviour ends here. Example: toBallX 300 with left held (dirX
                            // -256) gives 1 ^ 1 = 0, so the x axis alone does not trigger it.
                            if (((toBallX > 0 ? 1 : 0) ^ (dirX < 0 ? 1 : 0)) != 0
                                    || ((toBallY > 0 ? 1 : 0) ^ (dirY < 0 ? 1 : 0)) != 0) {
                                setAim(RaceScene.posX, RaceScene.posY, true, true);
                                break;
                            }
                        }
                        // A planned support run has priority; otherwise the side's candidate runs
                        // to its point and others run to the ball.
                        if (!runToHoldPoint()) {
                            if (Arena.candidates[side] == this) {
                                setAim(Arena.candidateInfo[side][0], Arena.candidateInfo[side][1], true, true);
                                break;
                            }
                            setAim(RaceScene.posX, RaceScene.posY, true, true);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Left and right turn setPieceAngle by 4 within limits that depend on the quadrant
                // of the kicker. Example: with posY > 0 and posX < 0, left turns it up to 192.
                if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                    if (posY > 0) {
                        if (posX < 0 && setPieceAngle < 192 || posX > 0 && setPieceAngle < 224) {
                            setPieceAngle += 4;
                        }
                    } else if (posX < 0 && setPieceAngle > 64 || posX > 0 && setPieceAngle > 32) {
                        setPieceAngle -= 4;
                    }
                } else if ((GameCanvas.heldKeys & rightKeyMask) != 0) {
                    if (posY > 0) {
                        if (posX < 0 && setPieceAngle > 160 || posX > 0 && setPieceAngle > 192) {
                            setPieceAngle -= 4;
                        }
                    } else if (posX < 0 && setPieceAngle < 96 || posX > 0 && setPieceAngle < 64) {
                        setPieceAngle += 4;
                    }
                }
                // The unit aims 512 behind the ball along setPieceAngle, the distance
                // placeBehindBall used.
                setAim(RaceScene.posX - (512 * MathUtil.cos(setPieceAngle) >> 8),
                        RaceScene.posY - (512 * MathUtil.sin(setPieceAngle) >> 8), true, true);
                // Input is read while insideRadiusMask is clear. Once a unit is inside the ring,
                // input is still read for 9 more updates, then ignored until the ring clears.
                if (Arena.subState >= 3 && GameCanvas.messageTimer == 0) {
                    if (insideRadiusMask == 0) {
                        actionTimer = 9;
                    } else {
                        if (actionTimer == 0) {
                            break;
                        }
                        actionTimer--;
                    }
                    // 68 is 0x44, which allows a pass (4) and a loft charge and release (32 and
                    // 64).
                    readKickInput(68);
                    if (kickInput == 4) {
                        startSetPieceKick(19, 0);
                        break;
                    }
                    if (kickInput == 64) {
                        startSetPieceKick(19, 3);
                    }
                }
                break;
            }
            case 4: {
                if (GameCanvas.messageTimer == 0) {
                    // The same 9-update grace as state 3, but any of the three masks counts as a
                    // unit still out of place.
                    if (overLineMask == 0 && insideRadiusMask == 0 && offPitchMask == 0) {
                        actionTimer = 9;
                    } else {
                        if (actionTimer == 0) {
                            break;
                        }
                        actionTimer--;
                    }
                    readKickInput(4);
                    if (kickInput == 4) {
                        if (side == 0) {
                            // Side 1 mirrors the fixed kick vector. kickAlong always resumes in
                            // state 24.
                            kickAlong(53, 130, 0, 24);
                            break;
                        }
                        kickAlong(-53, -130, 0, 24);
                    }
                }
                break;
            }
            case 5: {
                // State 5 (placeForThrowIn): the thrower turns to follow the controlled unit.
                // Input 4 chips to it; 64 throws straight ahead with the charged power.
                chase(Arena.controlledPlayer);
                if (insideRadiusMask == 0) {
                    actionTimer = 9;
                } else {
                    if (actionTimer == 0) {
                        break;
                    }
                    actionTimer--;
                }
                readKickInput(68);
                if (kickInput == 4) {
                    chipPass(Arena.controlledPlayer, false, 29);
                    break;
                }
                if (kickInput == 64) {
                    // << 8 >> 8 keeps the low 24 bits of kickPower, sign-extended.
                    kickStraightAhead(712, 177 + (kickPower << 8 >> 8), 29);
                }
                break;
            }
            case 6: {
                if (Arena.gameState == 2) {
                    setAction(0, true);
                    break;
                }
                // desiredSpeed is 0 with no direction latched, 153 on a double tap, and otherwise
                // at least 115.
                if ((GameCanvas.latchedDirections & 0x3c) == 0) {
                    desiredSpeed = 0;
                } else if ((GameCanvas.doubleTapKeys & 0x3c) != 0) {
                    desiredSpeed = 153;
                } else if (desiredSpeed < 115) {
                    desiredSpeed = 115;
                }
                if ((GameCanvas.latchedDirections & 0x3c) != 0) {
                    int dirX;
                    // Horizontal movement is allowed only within 2560 of the ball x.
                    if ((GameCanvas.latchedDirections & leftKeyMask) != 0 && posX > RaceScene.posX - 2560) {
                        dirX = -256;
                    } else if ((GameCanvas.latchedDirections & rightKeyMask) != 0 && posX < RaceScene.posX + 2560) {
                        dirX = 256;
                    } else {
                        dirX = 0;
                    }
                    int dirY;
                    if ((GameCanvas.latchedDirections & 0x20) != 0) {
                        dirY = -256;
                    } else if ((GameCanvas.latchedDirections & 0x10) != 0) {
                        dirY = 256;
                    } else {
                        dirY = 0;
                    }
                    setAim(dirX, dirY, false, false);
                }
                break;
            }
            case 7: {
                if (GameCanvas.messageTimer == 0) {
                    // 512 allows only a shot charge and release, and only the release starts the
                    // kick.
                    readKickInput(512);
                    if (kickInput == 512) {
                        penaltyTaken = true;
                        startSetPieceKick(19, 5);
                    }
                }
                break;
            }
            case 8: {
                // goalDx is the ball's x offset from the opposing goal line. When the ball is
                // closer in y than in x to that line (|goalDx| < |posY|), left and right turn the
                // angle; otherwise the vertical keys do, mirrored by side.
                int goalDx;
                if (side == 0) {
                    goalDx = RaceScene.posX - 13440;
                } else {
                    goalDx = RaceScene.posX + 13440;
                }
                int angle = setPieceAngle;
                if (RaceScene.posY > 0 && MathUtil.abs(goalDx) < RaceScene.posY) {
                    if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                        angle += 8;
                    } else if ((GameCanvas.heldKeys & rightKeyMask) != 0) {
                        angle -= 8;
                    }
                } else if (RaceScene.posY < 0 && MathUtil.abs(goalDx) < -RaceScene.posY) {
                    if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                        angle -= 8;
                    } else if ((GameCanvas.heldKeys & rightKeyMask) != 0) {
                        angle += 8;
                    }
                } else if (side == 0) {
                    if ((GameCanvas.heldKeys & 0x20) != 0) {
                        angle += 8;
                    } else if ((GameCanvas.heldKeys & 0x10) != 0) {
                        angle -= 8;
                    }
                } else if ((GameCanvas.heldKeys & 0x20) != 0) {
                    angle -= 8;
                } else if ((GameCanvas.heldKeys & 0x10) != 0) {
                    angle += 8;
                }
                int dirX = MathUtil.cos(angle);
                int dirY = MathUtil.sin(angle);
                // A turned angle is kept only while it points from the ball position toward the
                // goal within the cos(32) cone.
                if (goalDx * dirX + RaceScene.posY * dirY < -MathUtil.cos(32) * MathUtil.approxLength(goalDx, RaceScene.posY)) {
                    // dirX << 10 >> 8 is four times the 256-scaled cosine, so the aim is 1024
                    // behind the ball along the kept angle.
                    setAim(RaceScene.posX - (dirX << 10 >> 8), RaceScene.posY - (dirY << 10 >> 8), true, true);
                    setPieceAngle = angle;
                }
                if (Arena.subState >= 3 && GameCanvas.messageTimer == 0) {
                    // 580 is 0x244: pass (4), loft (32 and 64) and shot (256 and 512).
                    readKickInput(580);
                    if (kickInput == 4) {
                        startSetPieceKick(19, 8);
                        break;
                    }
                    if (kickInput == 64) {
                        startSetPieceKick(19, 9);
                        break;
                    }
                    if (kickInput == 512) {
                        startSetPieceKick(19, 7);
                    }
                }
                break;
            }
            case 9: {
                int sine = MathUtil.sin(setPieceAngle);
                // Each side turns the angle the other way for the same key, so a key moves the
                // kicker the same way on the screen for both sides.
                if ((GameCanvas.heldKeys & 0x10) != 0 && sine > -sinThreshold) {
                    if (side != 0) {
                        setPieceAngle += 4;
                    } else {
                        setPieceAngle -= 4;
                    }
                } else if ((GameCanvas.heldKeys & 0x20) != 0 && sine < sinThreshold) {
                    if (side == 0) {
                        setPieceAngle += 4;
                    } else {
                        setPieceAngle -= 4;
                    }
                }
                // 240 * cos >> 6 is 960 at full scale, the offset placeAtBallSide used.
                setAim(RaceScene.posX - (240 * MathUtil.cos(setPieceAngle) >> 6),
                        RaceScene.posY - (240 * MathUtil.sin(setPieceAngle) >> 6), true, true);
                // 516 is 0x204: pass (4) or shot charge and release (256 and 512).
                readKickInput(516);
                if (kickInput == 4) {
                    startSetPieceKick(19, 0);
                    break;
                }
                if (kickInput == 512) {
                    startSetPieceKick(19, 1);
                }
                break;
            }
            case 10: {
                // actionTimer counts the updates spent holding the ball; past 78, or without
                // control, state 35 takes over.
                actionTimer++;
                if (Arena.controlledPlayer == this && actionTimer <= 78) {
                    if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                        // Side-step along x is kept inside a band of x near the own goal line:
                        // -12672 to -10624 for side 0, 10624 to 12672 for side 1.
                        if (side == 0 && posX > -12672 || side == 1 && posX > 10624) {
                            setAim(posX - 256, posY, true, true);
                        }
                    } else if ((GameCanvas.heldKeys & rightKeyMask) != 0
                            && (side == 0 && posX < -10624 || side == 1 && posX < 12672)) {
                        setAim(posX + 256, posY, true, true);
                    }
                    if (Arena.gameState == 8) {
                        readKickInput(516);
                        if (kickInput == 4) {
                            // The pass starts from the current ball height.
                            passToNearest(RaceScene.posZ, 275, 0, 32);
                            break;
                        }
                        if (kickInput == 512) {
                            int height;
                            int range;
                            // Height is 354 plus 354 * kickPower / 256. The range switches to 2000
                            // above 492, which is from kickPower 101 on; kickPower 100 gives
                            // exactly 492.
                            if ((height = 354 + (kickPower * 354 >> 8)) > 492) {
                                range = 2000;
                            } else {
                                range = 1100;
                            }
                            loftedPass(range, height, 32);
                        }
                    }
                    break;
                }
                setAction(35, true);
                break;
            }
            case 11: {
                if (penaltyTaken) {
                    steerDisable = -2;
                    if (side == 0) {
                        setAim(-13184, 0, true, true);
                    } else {
                        setAim(13184, 0, true, true);
                    }
                }
                if (Arena.lastToucher == null) {
                    // Until a last toucher exists, up picks direction 1 + nextRandom(2) and down picks
                    // 3 + nextRandom(2). The step itself is taken only once Arena.lastToucher is set.
                    if ((GameCanvas.newKeys & 0x10) != 0) {
                        penaltyDive = 1 + MathUtil.nextRandom(2);
                        break;
                    }
                    if ((GameCanvas.newKeys & 0x20) != 0) {
                        penaltyDive = 3 + MathUtil.nextRandom(2);
                    }
                    break;
                }
                // With no direction chosen, the unit waits out actionTimer (26 from entry) trying
                // to catch, then goes to state 32.
                if (penaltyDive == 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        tryKeeperCatch();
                        break;
                    }
                    setAction(32, true);
                    break;
                }
                // For side 0, dives 1 and 2 go a quarter turn toward heading + 64 and dives 3 and
                // 4 toward heading - 64; side 1 swaps them.
                if (((penaltyDive != 1 && penaltyDive != 2 ? 0 : 1) ^ (side == 0 ? 1 : 0)) != 0) {
                    aimAngle = heading - 64 & 0xff;
                } else {
                    aimAngle = heading + 64 & 0xff;
                }
                // aimRatio 256 means full-length dive steps.
                aimRatio = 256;
                // Return state 38 makes startAction keep the current state (11) to go back to.
                switch (penaltyDive) {
                    case 1:
                        startAction(38, 34, 38);
                        break;
                    case 2:
                        startAction(38, 33, 38);
                        break;
                    case 3:
                        startAction(38, 35, 38);
                        break;
                    case 4:
                        startAction(38, 32, 38);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 12: {
                if (Arena.subState >= 1) {
                    // walk out only once every earlier team mate has started
                    int index = lineupOrder.length;
                    Unit mate;
                    do {
                        int current = index;
                        index = current - 1;
                        // The scan starts from the end of lineupOrder and stops at this unit. Any
                        // living mate found before it with pathStep below 2 ends the loop, so the
                        // unit waits; dead mates and mates past their second waypoint are passed
                        // over.
                        if (current <= 0 || (mate = Arena.pitchPlayers[teamOffset + lineupOrder[index]]) == this) {
                            if (pathStep != walkOutPoints[side].length) {
                                if (pathStep == 0) {
                                    // At pathStep 0 the unit jumps to the first waypoint and
                                    // starts steering.
                                    posX = walkOutPoints[side][pathStep][0];
                                    posY = walkOutPoints[side][pathStep][1];
                                    steerEnable = 1;
                                    steerDisable = -2;
                                    desiredSpeed = 115;
                                }
                                // Being within 115 on both axes counts as reaching the waypoint.
                                if (MathUtil.abs(posX - walkOutPoints[side][pathStep][0]) < 115
                                        && MathUtil.abs(posY - walkOutPoints[side][pathStep][1]) < 115) {
                                    pathStep++;
                                    if (pathStep < walkOutPoints[side].length) {
                                        setAim(walkOutPoints[side][pathStep][0], walkOutPoints[side][pathStep][1], true, true);
                                        break;
                                    }
                                    // After the last waypoint, side 0 lines up at x (index - 13)
                                    // << 8, y 6400. Here index is the unit's place in lineupOrder,
                                    // so slot 0 (index 9) gets -1024. Side 1 is mirrored.
                                    if (side == 0) {
                                        setAim(index - 13 << 8, 6400, true, true);
                                        break;
                                    }
                                    setAim(13 - index << 8, 6400, true, true);
                                }
                            }
                            break;
                        }
                    } while (mate.dead || mate.pathStep >= 2);
                }
                break;
            }
            case 13: {
                if (Arena.controlledPlayer == this) {
                    setAction(0, true);
                    break;
                }
                // Only the last toucher keeps state 13; anyone else goes back to support (16) or
                // marking (17).
                if (Arena.lastToucher != this) {
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                // gameState 3 freezes the carrier, and gameState 9 skips the decisions.
                if (Arena.gameState == 3) {
                    desiredSpeed = 0;
                    break;
                }
                if (Arena.gameState != 9) {
                    actionTimer++;
                    int threat = classifyThreat();
                    boolean passOpen = Arena.aiPassTarget != null && Arena.aiPassTarget != this && Arena.aiPassTarget.side == side;
                    // Only side 1 takes these options. actionTimer starts at -sideSkills[side][10]
                    // and counts up, so the options open at 0, or earlier when threat bit 0x100 is
                    // set.
                    if ((actionTimer >= 0 || (threat & 0x100) != 0) && side != 0) {
                        boolean fresh;
                        int shotMode;
                        // fresh stays true until actionTimer reaches 8388607, which the branch
                        // below sets once the carrier stops with the ball at its feet. When fresh
                        // is false every option is allowed, and passToNearest's searchMode drops
                        // from 2 to 1.
                        if (fresh = actionTimer < 8388607) {
                            shotMode = 2;
                        } else {
                            shotMode = 1;
                        }
                        boolean allowSprint = !(fresh && (threat & 0x100) == 0);
                        boolean allowCross = !(fresh && (threat & 0x20) == 0);
                        boolean allowTakeOn = !(fresh && (threat & 0x40) == 0);
                        // The threat zone bits from classifyThreat pick the options in order; the
                        // first option that starts a kick ends the update.
                        if ((threat & 1) != 0) {
                            Unit nearest;
                            if (allowSprint && kickToOpenSpace(16) || (passOpen
                                    && (passTo(Arena.aiPassTarget, 0, 551, fresh, 16) || passIntoSpace(Arena.aiPassTarget, true, 16))
                                    || (nearest = findPassReceiver(0, 551, true, true)) != null
                                    && (passTo(nearest, 0, 551, fresh, 16) || passIntoSpace(nearest, true, 16)))) {
                                break;
                            }
                        } else if ((threat & 2) != 0) {
                            Unit nearest;
                            if (passOpen && (passIntoSpace(Arena.aiPassTarget, true, 16) || passTo(Arena.aiPassTarget, 0, 551, true, 16))
                                    || ((nearest = findPassReceiver(0, 551, true, true)) != null
                                    && (passIntoSpace(nearest, true, 16) || allowTakeOn && passAndSupport(nearest, true, 16))
                                    || passToNearest(0, 551, 2, 16) || allowTakeOn && passToNearest(1100, 551, shotMode, 16)
                                    || allowCross && speed >= 76 && ((side == 1 ? 1 : 0) ^ (velX < 0 ? 1 : 0)) != 0
                                    && passToNearest(1100, 551, 1, 16))) {
                                break;
                            }
                        } else if ((threat & 4) != 0) {
                            Unit nearest;
                            if (Arena.crossTargets[side] != null && Arena.crossTargets[side] != this && crossBall(16)
                                    || passOpen && (passIntoSpace(Arena.aiPassTarget, true, 16) || passTo(Arena.aiPassTarget, 0, 551, true, 16))
                                    || ((nearest = findPassReceiver(0, 551, true, true)) != null
                                    && (passIntoSpace(nearest, true, 16) || allowTakeOn && passAndSupport(nearest, true, 16))
                                    || passToNearest(0, 551, 2, 16) || allowTakeOn && passToNearest(1100, 551, shotMode, 16))) {
                                break;
                            }
                        } else if ((threat & 8) != 0) {
                            Unit nearest;
                            if (passOpen && (passIntoSpace(Arena.aiPassTarget, true, 16) || passTo(Arena.aiPassTarget, 0, 551, true, 16))
                                    || (nearest = findPassReceiver(0, 551, true, true)) != null
                                    && (passIntoSpace(nearest, true, 16) || passAndSupport(nearest, true, 16))
                                    || (passToNearest(0, 551, 2, 16)
                                    || allowCross && passToNearest(1100, 551, shotMode, 16)
                                    || allowTakeOn && attributes[3] >= 12 && shootAtGoal(true, 1024, 16))) {
                                break;
                            }
                        } else if ((threat & 0x10) != 0) {
                            if (shootAtGoal(true, 0, 16)) {
                                break;
                            }
                            if (allowTakeOn) {
                                boolean shot;
                                // A curl shot needs attributes[0] of at least 10, the unit outside
                                // the deepest 1408 of the attacking end, and a heading toward the
                                // opposing goal within about 63 angle units of the x axis.
                                if (attributes[0] < 10) {
                                    shot = false;
                                } else if (side == 0 && posX > 12032 || side == 1 && posX < -12032) {
                                    shot = false;
                                } else {
                                    int dirX = MathUtil.cos(heading);
                                    int dirY = MathUtil.sin(heading);
                                    shot = ((side == 1 ? 1 : 0) ^ (dirX < 0 ? 1 : 0)) == 0
                                            && MathUtil.abs(dirY) < MathUtil.abs(dirX << 1) ? tryCurlShot(15) : false;
                                }
                                if (shot) {
                                    break;
                                }
                            }
                            Unit nearest;
                            if (passOpen && (passIntoSpace(Arena.aiPassTarget, true, 16) || passTo(Arena.aiPassTarget, 1100, 551, true, 16))
                                    || ((nearest = findPassReceiver(0, 551, true, true)) != null && passIntoSpace(nearest, true, 16)
                                    || (allowCross || MathUtil.abs(posX) > 10624 && MathUtil.abs(posY) < 2345)
                                    && shootAtGoal(true, -1, 16))) {
                                break;
                            }
                        }
                    }
                    // Full speed only while a point 9 * 256 ahead along the heading stays on the
                    // field and no opponent is ahead (threat 0x40).
                    if (MathUtil.abs(posX + 9 * MathUtil.cos(heading)) <= 13440
                            && MathUtil.abs(posY + 9 * MathUtil.sin(heading)) <= 8704 && (threat & 0x40) == 0) {
                        desiredSpeed = 153;
                    } else {
                        desiredSpeed = 115;
                    }
                    // tryMoveAvoidingCrowd pushes the ball away from nearby opponents; without it
                    // the unit steers by the rules below.
                    if (!tryMoveAvoidingCrowd()) {
                        // With the ball at its feet, the carrier stops and turns toward the goal
                        // or a pass target. actionTimer 8388607 turns fresh off for the next
                        // updates.
                        if ((ballReach & 4) != 0) {
                            desiredSpeed = 0;
                            if ((threat & 0x10) != 0) {
                                if (side == 0) {
                                    moveTo(13440, 0);
                                } else {
                                    moveTo(-13440, 0);
                                }
                            } else if (passOpen) {
                                chase(Arena.aiPassTarget);
                            } else {
                                chase(findPassReceiver(1100, 551, false, false));
                            }
                            actionTimer = 8388607;
                            break;
                        }
                        aimMode = 2;
                        if (Arena.candidates[side] == this) {
                            setAim(Arena.candidateInfo[side][0] - posX, Arena.candidateInfo[side][1] - posY, false, false);
                            break;
                        }
                        setAim(toBallX, toBallY, false, false);
                    }
                }
                break;
            }
            case 14: {
                if (Arena.controlledPlayer == this) {
                    setAction(0, true);
                    break;
                }
                // The last toucher moves to state 13 as the carrier.
                if (Arena.lastToucher == this) {
                    setAction(13, true);
                    break;
                }
                if (Arena.candidates[side] != this) {
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                // While the keeper-flagged unit holds the ball, the countdown is reset and nothing
                // else happens.
                if (RaceScene.ballHolder != null && (RaceScene.ballHolder.flags & 1) != 0) {
                    actionTimer = Arena.sideSkills[side][8];
                    break;
                }
                // While an opposing last kicker is set, the unit holds for sideSkills[side][9]
                // frames after lastKickTick.
                if (Arena.lastKicker != null && Arena.lastKicker.side != side
                        && lastKickTick + Arena.sideSkills[side][9] > GameCanvas.frameTick) {
                    break;
                }
                // Unless the ball is ahead or within 240, the unit stands still.
                if ((ballReach & 1) == 0) {
                    desiredSpeed = 0;
                    aimMode = 2;
                    break;
                }
                if (Arena.lastToucher != null && Arena.lastToucher.side != side && !Arena.lastToucher.dead
                        && (Arena.lastToucher.ballReach & 2) != 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        int goalX;
                        if (side == 0) {
                            goalX = -13440;
                        } else {
                            goalX = 13440;
                        }
                        int dx = Arena.lastToucher.posX - posX;
                        int dy = Arena.lastToucher.posY - posY;
                        // The dot product is positive when the unit stands goal-side of the
                        // carrier along the line from the goal through the carrier.
                        if ((Arena.lastToucher.posX - goalX) * dx + Arena.lastToucher.posY * dy > 0) {
                            int approach;
                            // approach > 0 means the ball lies beyond the carrier as seen from
                            // this unit. The unit then goes to its anchor if the ball is far, or
                            // else stands still.
                            if ((approach = Arena.lastToucher.toBallX * dx + Arena.lastToucher.toBallY * dy) > 0) {
                                if (ballDistance > 1024) {
                                    setAim(Arena.candidateInfo[side][0], Arena.candidateInfo[side][1], true, true);
                                    desiredSpeed = 115;
                                    actionTimer = Arena.sideSkills[side][8];
                                    break;
                                }
                                desiredSpeed = 0;
                                break;
                            }
                            // reach is the product of the two lengths divided by 256, so the next
                            // test is a cone on the ball's direction from the carrier.
                            int reach = MathUtil.approxLength(dx, dy) * Arena.lastToucher.ballDistance >> 8;
                            if (approach < -MathUtil.cos(32) * reach) {
                                desiredSpeed = 0;
                                break;
                            }
                            // Otherwise the unit heads for a point sideSkills[side][7] ahead of
                            // the carrier along the carrier's heading.
                            int offsetX = MathUtil.cos(Arena.lastToucher.heading) * Arena.sideSkills[side][7] >> 8;
                            int offsetY = MathUtil.sin(Arena.lastToucher.heading) * Arena.sideSkills[side][7] >> 8;
                            setAim(Arena.lastToucher.posX + offsetX, Arena.lastToucher.posY + offsetY, true, true);
                            desiredSpeed = 115;
                            actionTimer = Arena.sideSkills[side][8];
                            break;
                        }
                    }
                    // A shoulder charge needs rollAttribute(2) and the ball at the unit's feet, no
                    // last toucher, or a standing last toucher.
                    if (!(rollAttribute(2) && ((ballReach & 4) != 0 || Arena.lastToucher == null || Arena.lastToucher.speed <= 0)
                            ? tryShoulderCharge(15) : false)) {
                        // Only side 1 tries the tackle here, and only with the ball low and within
                        // 540, the opposing candidate's flag set, the kick delay over and the ball
                        // ahead within about 83 angle units; stopBall comes next.
                        if (!(side != 0 && Arena.candidateInfo[1 - side][5] != 0 && ballDistance <= 540 && RaceScene.posZ <= 72
                                && lastKickTick + Arena.sideSkills[side][11] <= GameCanvas.frameTick && rollAttribute(2)
                                && MathUtil.cos(heading) * toBallX + MathUtil.sin(heading) * toBallY >= 32 * ballDistance
                                ? tryTackleHolder(15) : false)
                                && !stopBall(13)) {
                            int aimDx = toBallX;
                            int aimDy = toBallY;
                            int toX = Arena.lastToucher.posX - posX;
                            int toY = Arena.lastToucher.posY - posY;
                            if (Arena.lastToucher.toBallX * toX + Arena.lastToucher.toBallY * toY > 0 && Arena.lastToucher.ballDistance != 0) {
                                int offset = 51200 / Arena.lastToucher.ballDistance;
                                if (Arena.lastToucher.toBallX * toY < Arena.lastToucher.toBallY * toX) {
                                    aimDx -= Arena.lastToucher.toBallY * offset >> 8;
                                    aimDy += Arena.lastToucher.toBallX * offset >> 8;
                                } else {
                                    aimDx += Arena.lastToucher.toBallY * offset >> 8;
                                    aimDy -= Arena.lastToucher.toBallX * offset >> 8;
                                }
                            }
                            setAim(aimDx, aimDy, false, false);
                            desiredSpeed = Arena.sideSkills[side][6];
                            regenEnergy(-5);
                        }
                    }
                    break;
                }
                setAction(15, true);
                break;
            }
            case 15: {
                // Flag-0x1 units never take state 15; they go to 32.
                if ((flags & 1) != 0) {
                    setAction(32, true);
                    break;
                }
                if (Arena.controlledPlayer == this) {
                    setAction(2, true);
                    break;
                }
                // A pass back to the last passer or a stopped ball ends the update first.
                if (!returnPass(16) && !stopBall(13)) {
                    if (Arena.candidates[side] != this) {
                        if (Arena.possessionSide == side) {
                            setAction(16, true);
                            break;
                        }
                        setAction(17, true);
                        break;
                    }
                    // The unit waits while an opponent's recent kick is within sideSkills[side][9]
                    // frames, unless a support run is pending.
                    if (!runToHoldPoint() && (Arena.lastKicker == null || Arena.lastKicker.side == side
                            || lastKickTick + Arena.sideSkills[side][9] <= GameCanvas.frameTick)) {
                        if (Arena.lastToucher != null && Arena.lastToucher.side != side && !Arena.lastToucher.dead
                                && (Arena.lastToucher.ballReach & 2) != 0) {
                            setAction(14, true);
                            break;
                        }
                        // Only side 1 shoots or clears from here; side 0 just runs to its
                        // candidate point.
                        if (side != 0) {
                            int threat;
                            if (((threat = classifyThreat()) & 0x10) != 0 || RaceScene.posZ >= 148 && (threat & 8) != 0) {
                                int offset;
                                if ((threat & 0x10) != 0) {
                                    offset = -1;
                                } else {
                                    offset = 0;
                                }
                                if (shootAtGoal(true, offset, 16)) {
                                    break;
                                }
                            }
                            if ((threat & 0x100) != 0 && kickToOpenSpace(16)
                                    || RaceScene.posZ > 416 && passToNearest(RaceScene.posZ + 256, 354, 1, 16)) {
                                break;
                            }
                        }
                        setAim(Arena.candidateInfo[side][0], Arena.candidateInfo[side][1], true, true);
                        aimMode = 2;
                        desiredSpeed = 153;
                    }
                }
                break;
            }
            case 16: {
                if (Arena.controlledPlayer == this) {
                    setAction(2, true);
                    break;
                }
                if (Arena.candidates[side] == this) {
                    setAction(15, true);
                    break;
                }
                if (Arena.possessionSide != side) {
                    setAction(17, true);
                    break;
                }
                if (!runToHoldPoint()) {
                    // Off-ball unit of the side with the ball: stays onside, finds free cells or
                    // runs support.
                    int homeColumn = Arena.offsideColumns[side];
                    // gridCell is row * 32 + column, so gridCell & 0x1f is the column and gridCell & ~0x1f the
                    // row offset.
                    int column = gridCell & 0x1f;
                    int row = gridCell & ~0x1f;
                    int step;
                    if (teamOffset == 0) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                    // Past the side's offside line, the unit runs back to the column beside the
                    // offside column in its own row, at full speed.
                    if (side == 0 && posX > Arena.offsideLines[side] || side == 1 && posX < Arena.offsideLines[side]) {
                        moveToCell(row + homeColumn + step, false);
                        desiredSpeed = 153;
                        steerEnable = 1;
                        break;
                    }
                    // Units without a support role and with a 0xc0 role bit look for a better free
                    // cell in their row and column.
                    if (Arena.supportRunners[0] != this && Arena.supportRunners[1] != this) {
                        if ((flags & 0xc0) != 0 && Arena.lastToucher != null) {
                            if (gridCell != -1) {
                                int best = gridCell;
                                boolean vertical = false;
                                int direction;
                                if (teamOffset == 0) {
                                    direction = 1;
                                } else {
                                    direction = -1;
                                }
                                // The row scan runs only when the unit is not already in the
                                // column beside the offside column.
                                if (column != homeColumn + step) {
                                    int end;
                                    if (side == 0) {
                                        end = row + 32 - 1;
                                    } else {
                                        end = row;
                                    }
                                    int limit;
                                    if (Arena.crossTargets[side] != null) {
                                        limit = 12032;
                                    } else {
                                        limit = 10624;
                                    }
                                    // The row is scanned from the current cell toward column 31
                                    // for side 0, or column 0 for side 1. The first free cell
                                    // (cellOccupancy <= 0) inside the limit with a better score is
                                    // taken.
                                    for (int cell = gridCell; end != cell; cell += direction) {
                                        int cellX = (cell & 0x1f) * 896 - 14336;
                                        if (cell != gridCell && Arena.cellOccupancy[cell] <= 0 && (cellX <= limit || side != 0)
                                                && (cellX >= -limit || side != 1)) {
                                            short aheadScore;
                                            short behindScore;
                                            int aheadColumn;
                                            int behindColumn;
                                            if (side == 0) {
                                                aheadScore = Arena.cellHeights[cell];
                                                behindScore = Arena.cellHeights[gridCell];
                                                aheadColumn = cell & 0x1f;
                                                behindColumn = homeColumn - 4;
                                            } else {
                                                aheadScore = Arena.cellHeights[gridCell];
                                                behindScore = Arena.cellHeights[cell];
                                                aheadColumn = homeColumn + 4;
                                                behindColumn = cell & 0x1f;
                                            }
                                            if (aheadScore > behindScore && aheadColumn > behindColumn) {
                                                best = cell;
                                                vertical = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                int from;
                                int to;
                                // The sign of this unit's layoutCoords entry chooses which rows of
                                // the same column are scanned: rows 1 to 7, or rows 8 to 14.
                                if (layoutCoords[(teamOffset + formationSlot << 1) + 1] > 0) {
                                    from = column + 32;
                                    to = column + 256;
                                } else {
                                    from = column + 256;
                                    to = column + 512 - 32;
                                }
                                // The vertical scan takes the first free cell whose cellHeights
                                // compares the preferred way for this side against the best cell
                                // so far.
                                for (int cell = from; to != cell; cell += 32) {
                                    if (cell != gridCell && Arena.cellOccupancy[cell] <= 0 && Arena.cellHeights[cell] != Arena.cellHeights[best]
                                            && ((Arena.cellHeights[cell] > Arena.cellHeights[best] ? 1 : 0) ^ (side != 0 ? 1 : 0)) != 0) {
                                        best = cell;
                                        vertical = true;
                                        break;
                                    }
                                }
                                // A unit that found no better cell keeps only spring steering (bit
                                // 0x4).
                                if (best != gridCell) {
                                    moveToCell(best, vertical);
                                    steerEnable = 1;
                                } else {
                                    steerEnable = 4;
                                }
                                // Speed 115 while the unit is near or behind the offside line and
                                // no cross target exists, 153 otherwise.
                                if (Arena.crossTargets[side] == null && (side != 0 || posX >= Arena.offsideLines[side] - 1280)
                                        && (side != 1 || posX <= Arena.offsideLines[side] + 1280)) {
                                    desiredSpeed = 115;
                                } else {
                                    desiredSpeed = 153;
                                }
                            }
                            break;
                        }
                        // Other units go home; flags 0x4 and 0x10 use the side's slot x values
                        // from Arena.sideSlots.
                        int goalX;
                        if ((flags & 4) != 0) {
                            goalX = Arena.sideSlots[side][1];
                        } else if ((flags & 0x10) != 0) {
                            goalX = Arena.sideSlots[side][2];
                        } else {
                            goalX = homeX;
                        }
                        setAim(goalX, homeY, true, true);
                        // Within 1280 of the point, the unit slows to 46 and adds push steering
                        // (bit 0x8).
                        if (MathUtil.approxLength(goalX - posX, homeY - posY) < 1280) {
                            steerEnable = 9;
                            desiredSpeed = 46;
                            break;
                        }
                        steerEnable = 1;
                        desiredSpeed = 115;
                        break;
                    }
                    int markCell;
                    // Each of the two support runners has its own target cell in
                    // Arena.supportCells.
                    if (Arena.supportRunners[0] == this) {
                        markCell = Arena.supportCells[0];
                    } else {
                        markCell = Arena.supportCells[1];
                    }
                    if (gridCell != markCell) {
                        moveToCell(markCell, true);
                        // Speed 115 when close, no cross is on and the expected holder is not
                        // sprinting; 153 otherwise.
                        if (MathUtil.approxLength(Arena.cellX - posX, Arena.cellY - posY) < 1280
                                && Arena.crossTargets[side] == null && Arena.expectedHolder.desiredSpeed != 153) {
                            desiredSpeed = 115;
                        } else {
                            desiredSpeed = 153;
                        }
                        steerEnable = 1;
                        break;
                    }
                    desiredSpeed = 46;
                    steerEnable = 4;
                }
                break;
            }
            case 17: {
                if (Arena.controlledPlayer == this) {
                    setAction(1, true);
                    break;
                }
                if (Arena.candidates[side] == this) {
                    setAction(14, true);
                    break;
                }
                if (Arena.possessionSide == side) {
                    setAction(16, true);
                    break;
                }
                if (markingPartner != null) {
                    // The marking point is recomputed only every fourth frame.
                    if ((GameCanvas.frameTick & 3) == 0) {
                        int markedX;
                        int markedY;
                        // Marking the opposing candidate uses its predicted point from
                        // candidateInfo and the full marking speed.
                        if (markingPartner == Arena.candidates[1 - side]) {
                            markedX = Arena.candidateInfo[1 - side][0];
                            markedY = Arena.candidateInfo[1 - side][1];
                            desiredSpeed = Arena.sideSkills[side][4];
                        } else {
                            markedX = markingPartner.posX;
                            markedY = markingPartner.posY;
                            // With no cross target and the unit already goal-side of its man in x,
                            // it matches the man's speed, clamped between 46 and the side's
                            // marking speed.
                            if (Arena.crossTargets[1 - side] == null
                                    && ((side == 1 ? 1 : 0) ^ (posX >= markingPartner.posX ? 1 : 0)) == 0) {
                                desiredSpeed = MathUtil.min(MathUtil.max(markingPartner.speed, 46), Arena.sideSkills[side][4]);
                            } else {
                                desiredSpeed = Arena.sideSkills[side][4];
                            }
                        }
                        int goalX;
                        if (side == 0) {
                            goalX = -13440;
                        } else {
                            goalX = 13440;
                        }
                        int dx = goalX - markedX;
                        int dy = 0 - markedY;
                        int length = MathUtil.approxLength(dx, dy);
                        int gap;
                        if (Arena.gameState != 10 && Arena.gameState != 6 && Arena.gameState != 9) {
                            if ((flags & 6) != 0) {
                                // This is the gap along the line from the marked unit toward this
                                // side's goal: the sideSkills value + 512 - attributes[2] * 32.
                                // For example, attributes[2] = 10 adds 192.
                                gap = Arena.sideSkills[side][1] + (512 - (attributes[2] << 5));
                            } else if ((flags & 0x38) != 0) {
                                gap = Arena.sideSkills[side][2] + (512 - (attributes[2] << 5));
                            } else if ((flags & 0xc0) == 0) {
                                gap = 0;
                            } else {
                                gap = Arena.sideSkills[side][3] + (512 - (attributes[2] << 5));
                            }
                        } else {
                            // In gameStates 6, 9 and 10 every role bit gives a flat gap of 768.
                            gap = (flags & 6) != 0 ? 768 : (flags & 0x38) != 0 ? 768 : (flags & 0xc0) != 0 ? 768 : 0;
                        }
                        // The target lies gap along the line from the marked unit toward the own
                        // goal point.
                        setAim(markedX + dx * gap / length, markedY + dy * gap / length, true, true);
                        steerEnable = 1;
                    }
                } else {
                    if (Arena.gameState == 6) {
                        setAction(30, true);
                        break;
                    }
                    setAim(homeX, homeY, true, true);
                    // Near home with no cross threat and the ball away from the offside line, the
                    // unit drifts slowly with push steering.
                    if (Arena.crossTargets[1 - side] == null && MathUtil.approxLength(homeX - posX, homeY - posY) <= 2560
                            && RaceScene.posX != Arena.offsideLines[1 - side]) {
                        desiredSpeed = 46;
                        steerEnable = 9;
                    } else {
                        desiredSpeed = Arena.sideSkills[side][4];
                        steerEnable = 1;
                    }
                }
                // The aim x is kept at least 12032 in from the own goal end whatever branch set
                // it.
                int clampedX = aimX;
                if (side == 0 && clampedX < -12032) {
                    clampedX = -12032;
                    steerEnable = 1;
                } else if (side == 1 && clampedX > 12032) {
                    clampedX = 12032;
                    steerEnable = 1;
                }
                setAim(clampedX, aimY, true, true);
                break;
            }
            case 18: {
                // actionTimer was set on entry from attributes[3]; at 0 the unit picks a normal
                // state.
                actionTimer--;
                if (actionTimer <= 0) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.controlledPlayer == this) {
                        setAction(1, true);
                        break;
                    }
                    setAction(17, true);
                }
                break;
            }
            case 19: {
                // While bit 1 of steerDisable is set, the kick waits for the banner and
                // commentary. Setting -2 then leaves only aim steering on.
                if ((steerDisable & 1) != 0) {
                    if (GameCanvas.messageTimer != 0 || Arena.substitutionNames != null) {
                        break;
                    }
                    steerDisable = -2;
                }
                int nextState;
                // In match periods 4 and 5, every set-piece kick ends in state 29.
                if (Arena.matchPeriod != 4 && Arena.matchPeriod != 5) {
                    if ((flags & 1) != 0) {
                        nextState = 32;
                    } else {
                        nextState = 16;
                    }
                } else {
                    nextState = 29;
                }
                // Each kind maps to one kick helper; every helper except kickToOpenSpace receives
                // nextState as the state to resume.
                switch (setPieceKick) {
                    case 0:
                        passToNearest(0, 492, 0, nextState);
                        break;
                    case 1: {
                        int height;
                        int range;
                        if ((height = 354 + (kickPower * 354 >> 8)) > 492) {
                            range = 2000;
                        } else {
                            range = 1100;
                        }
                        loftedPass(range, height, nextState);
                        break;
                    }
                    case 2:
                        // One time in four by nextRandom(4), kind 2 first tries a pass to a mate
                        // ahead.
                        if (MathUtil.nextRandom(4) == 0 && passToNearest(0, 492, 2, nextState)) {
                            break;
                        }
                        kickToOpenSpace(nextState);
                        break;
                    case 3: {
                        // heading is turned by 25 only for the kick, because kickStraightAhead
                        // reads it, and is restored afterwards.
                        int savedHeading = heading;
                        heading = setPieceAngle;
                        if (((posX < 0 ? 1 : 0) ^ (posY > 0 ? 1 : 0)) != 0) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        kickStraightAhead(1400, 354 + (kickPower * 354 >> 8), nextState);
                        heading = savedHeading;
                        break;
                    }
                    case 4: {
                        int savedHeading = heading;
                        if (((posX < 0 ? 1 : 0) ^ (posY > 0 ? 1 : 0)) != 0) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        passToNearest(1400, 708, 0, nextState);
                        heading = savedHeading;
                        break;
                    }
                    case 5:
                        shoot(nextState);
                        break;
                    case 6:
                        shootAtGoal(false, -1, nextState);
                        break;
                    case 7:
                        shoot(nextState);
                        break;
                    case 8:
                        passToNearest(0, 492, 0, nextState);
                        break;
                    case 9:
                        loftedPass(1100, 354 + (kickPower * 197 >> 8), nextState);
                        break;
                    case 10:
                        // The shot is tried only from the attacking half (beyond ±4480);
                        // otherwise, or if it fails, a pass follows.
                        if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !shootAtGoal(true, 0, nextState)) {
                            passToNearest(1100, 492, 0, nextState);
                        }
                        break;
                    default:
                        setAction(nextState, true);
                        break;
                }
                break;
            }
            case 20: {
                // Countdown from entry, then kind 4 once every unit is out of the ring.
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                if (Arena.subState >= 3 && insideRadiusMask == 0) {
                    startSetPieceKick(19, 4);
                }
                break;
            }
            case 21: {
                // State 21 waits until someone has kicked the ball.
                if (Arena.lastKicker != null) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                }
                break;
            }
            case 22: {
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                // Same kick-off vector as state 4, once the countdown ends and all three masks are
                // clear.
                if (overLineMask == 0 && insideRadiusMask == 0 && offPitchMask == 0) {
                    if (side == 0) {
                        kickAlong(53, 130, 0, 24);
                        break;
                    }
                    kickAlong(-53, -130, 0, 24);
                }
                break;
            }
            case 23: {
                // Touching the ball makes this unit the carrier and sets gameState 2.
                if ((ballReach & 4) != 0) {
                    setAction(13, true);
                    Arena.setGameState(2);
                } else if (actionTimer == 0 && Arena.lastKicker != null) {
                    actionTimer = 1;
                    steerEnable = 1;
                    desiredSpeed = 115;
                }
                setAim(RaceScene.posX, RaceScene.posY, true, false);
                break;
            }
            case 24: {
                // Once play resumes (gameState 2), keepers go to 32 and others to 17.
                if (Arena.gameState == 2) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    setAction(17, true);
                }
                break;
            }
            case 25: {
                // During the first 32 updates the thrower tracks a receiver; below 13 it may throw
                // early to a clear mate.
                if (actionTimer != 0) {
                    actionTimer--;
                    if (actionTimer < 13 && insideRadiusMask == 0 && chipPass(null, true, 29)) {
                        break;
                    }
                    chase(findPassReceiver(528, 275, false, false));
                    break;
                }
                if (insideRadiusMask == 0) {
                    chipPass(null, false, 29);
                }
                break;
            }
            case 26: {
                if (Arena.gameState == 2) {
                    setAction(16, true);
                    break;
                }
                if (Arena.controlledPlayer == null) {
                    setAim(0, 0, false, false);
                    break;
                }
                int destX = posX;
                int destY = posY;
                boolean move = false;
                // The XOR is 1 when the controlled unit and this unit are on the same x side of
                // the ball; this unit then moves 768 past the ball to the other side.
                if (((Arena.controlledPlayer.posX > RaceScene.posX ? 1 : 0) ^ (posX < RaceScene.posX ? 1 : 0)) != 0) {
                    if (posX < RaceScene.posX) {
                        move = true;
                        destX = RaceScene.posX + 768;
                    } else if (posX > RaceScene.posX) {
                        move = true;
                        destX = RaceScene.posX - 768;
                    }
                }
                if (RaceScene.posY > 0) {
                    if (((Arena.controlledPlayer.posY > RaceScene.posY - 2560 ? 1 : 0) ^ (posY < RaceScene.posY - 2560 ? 1 : 0)) != 0) {
                        if (posY > RaceScene.posY - 2560) {
                            move = true;
                            destY = RaceScene.posY - 3840;
                        } else if (posY < RaceScene.posY - 2560) {
                            move = true;
                            destY = RaceScene.posY - 1280;
                        }
                    }
                } else if (((Arena.controlledPlayer.posY > RaceScene.posY + 2560 ? 1 : 0) ^ (posY < RaceScene.posY + 2560 ? 1 : 0)) != 0) {
                    if (posY < RaceScene.posY + 2560) {
                        move = true;
                        destY = RaceScene.posY + 3840;
                    } else if (posY > RaceScene.posY + 2560) {
                        move = true;
                        destY = RaceScene.posY + 1280;
                    }
                }
                if (move) {
                    setAim(destX, destY, true, true);
                }
                // Only side 0 can switch. After actionTimer (6 from entry) runs out, a new press
                // of 0xc0 sends the controlled unit to state 26 and takes control here in state 6.
                // The old unit must be told before Arena.controlledPlayer changes.
                if (side == 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        break;
                    }
                    if ((GameCanvas.newKeys & 0xc0) != 0) {
                        Arena.controlledPlayer.setAction(26, false);
                        Arena.controlledPlayer = this;
                        setAction(6, true);
                    }
                }
                break;
            }
            case 27: {
                // A ball moving in y ends this waiting state.
                if (RaceScene.velY != 0) {
                    setAction(16, true);
                    break;
                }
                if (Arena.lastToucher != null) {
                    // aimAt and hasClearPath leave their result in the shared aim fields, so the
                    // last toucher's own aim is overwritten by each probe.
                    Arena.lastToucher.aimAt(posX, posY, 0, 528, 275, false);
                    if (Arena.lastToucher.hasClearPath(0)) {
                        desiredSpeed = 0;
                        setAim(0, 0, false, false);
                        break;
                    }
                    // Candidate cells are taken relative to the last toucher's cell, mirrored so
                    // that the offsets point toward the opposing end and toward the ball's half in
                    // y.
                    int baseCell = Arena.cellIndexAt(Arena.lastToucher.posX, Arena.lastToucher.posY);
                    int rowDirection;
                    if (RaceScene.posY > 0) {
                        rowDirection = 1;
                    } else {
                        rowDirection = -1;
                    }
                    int columnDirection;
                    if (side == 0) {
                        columnDirection = 1;
                    } else {
                        columnDirection = -1;
                    }
                    // startDirections holds (column, row) pairs, mirrored by side and by half.
                    // Cells past the goal lines are skipped, and the first cell the last toucher has a
                    // clear line to becomes the aim. The break ends only this loop.
                    for (int i = 0; i < Arena.startDirections.length; i += 2) {
                        Arena.setCellFromIndex(baseCell + columnDirection * Arena.startDirections[i]
                                + (rowDirection * Arena.startDirections[i + 1] << 5));
                        if (MathUtil.abs(Arena.cellX) < 13440) {
                            Arena.lastToucher.aimAt(Arena.cellX, Arena.cellY, 0, 528, 275, false);
                            if (Arena.lastToucher.hasClearPath(0)) {
                                desiredSpeed = 115;
                                setAim(Arena.cellX, Arena.cellY, true, true);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 28: {
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                penaltyTaken = true;
                startSetPieceKick(19, 6);
                break;
            }
            case 29: {
                // Outside match periods 4 and 5, or for a keeper, the recovery ends once someone
                // touches the ball. In gameState 6 only keepers and candidates leave.
                if (Arena.lastToucher != null && ((flags & 1) != 0 || Arena.matchPeriod != 4 && Arena.matchPeriod != 5)
                        && (Arena.gameState != 6 || (flags & 1) != 0 || Arena.candidates[side] == this)) {
                    // After gameStates 9 and 10 the unit waits out actionTimer first.
                    if (actionTimer != 0 && (Arena.prevState == 9 || Arena.gameState == 9
                            || Arena.prevState == 10 || Arena.gameState == 10)) {
                        actionTimer--;
                        break;
                    }
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                }
                break;
            }
            case 30: {
                boolean leave;
                switch (Arena.gameState) {
                    case 6:
                        // In gameState 6, the unit leaves once the ball x is within ±10624 or it
                        // is its side's leader.
                        leave = RaceScene.posX > -10624 && RaceScene.posX < 10624 || Arena.candidates[side] == this;
                        break;
                    case 10:
                        leave = Arena.lastKicker != null;
                        break;
                    default:
                        leave = true;
                        break;
                }
                if (leave) {
                    setAction(16, false);
                    break;
                }
                // An even index starts the next leg: aim at the offset from the current position,
                // then mark the walk as in progress.
                if ((wanderIndex & 1) == 0) {
                    setAim(posX + wanderOffsets[wanderIndex], posY + wanderOffsets[wanderIndex + 1], true, true);
                    wanderIndex++;
                    break;
                }
                // On arrival (within 256) the unit idles for a random number of updates, then
                // moves to the next pair.
                if (aimDistance < 256) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        break;
                    }
                    actionTimer = MathUtil.nextRandom(13);
                    wanderIndex = ++wanderIndex % wanderOffsets.length;
                }
                break;
            }
            case 31: {
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                if (Arena.subState >= 3) {
                    startSetPieceKick(19, 10);
                }
                break;
            }
            case 32: {
                if (Arena.gameState != 3 && Arena.gameState != 4 && Arena.gameState != 5) {
                    // The unit waits (15 - attributes[5]) >> 2 frames after lastKickTick before
                    // reacting. For example, attributes[5] = 7 waits 2 frames and 3 waits 3.
                    if (GameCanvas.frameTick >= lastKickTick + (1 * (15 - attributes[5]) >> 2)) {
                        if (canEngage()) {
                            setAction(33, true);
                            break;
                        }
                        if (tryKeeperAction()) {
                            break;
                        }
                    }
                    int refX;
                    int refY;
                    // The reference is this side's candidate when it is ahead of the opposing one
                    // in candidateInfo[3] (ties at 20 go by [4]), else the opposing candidate,
                    // else the ball.
                    if (Arena.candidates[side] != null && (Arena.candidates[1 - side] == null
                            || Arena.candidateInfo[side][3] < Arena.candidateInfo[1 - side][3]
                            || Arena.candidateInfo[side][3] == 20 && Arena.candidateInfo[side][4] < Arena.candidateInfo[1 - side][4])) {
                        refX = Arena.candidates[side].posX;
                        refY = Arena.candidates[side].posY;
                    } else if (Arena.candidates[1 - side] != null) {
                        refX = Arena.candidates[1 - side].posX;
                        refY = Arena.candidates[1 - side].posY;
                    } else {
                        refX = RaceScene.posX;
                        refY = RaceScene.posY;
                    }
                    // Past the goal line at x 13440, the reference point is reflected through
                    // (13440, 0): x becomes 26880 - x and y is negated; past -13440, through
                    // (-13440, 0).
                    if (RaceScene.posX > 13440) {
                        refX = 26880 - refX;
                        refY = -refY;
                    } else if (RaceScene.posX < -13440) {
                        refX = -26880 - refX;
                        refY = -refY;
                    }
                    if (side == 0) {
                        refX += 13440;
                    } else {
                        refX -= 13440;
                    }
                    // refX and refY now hold the offset from the own goal point (∓13440, 0) to the
                    // reference, and the unit faces along it.
                    moveTo(posX + refX, posY + refY);
                    int goalX;
                    if (side == 0) {
                        goalX = -13440;
                    } else {
                        goalX = 13440;
                    }
                    // Moving toward the own goal uses speed 115; otherwise sideSkills[side][13] is
                    // used.
                    if (velX * goalX > 0) {
                        desiredSpeed = 115;
                    } else {
                        desiredSpeed = Arena.sideSkills[side][13];
                    }
                    // With the reference within 256 of the goal point on both axes, the keeper
                    // aims straight at the ball.
                    if (MathUtil.abs(refX) < 256 && MathUtil.abs(refY) < 256) {
                        setAim(toBallX, toBallY, false, false);
                        break;
                    }
                    int reach;
                    // reach is the guard distance in x: sideSkills[side][15] when the ball is at
                    // the opposing offside line with a carrier, 3072 when that line is deep and a
                    // carrier is close, 768 when it is far away.
                    if (RaceScene.posX < Arena.offsideLines[1 - side] + 256 && RaceScene.posX > Arena.offsideLines[1 - side] - 256
                            && Arena.candidates[1 - side] != null && (Arena.candidates[1 - side].ballReach & 2) != 0) {
                        reach = Arena.sideSkills[side][15];
                    } else if ((side == 0 && Arena.offsideLines[1] > -2560 || side == 1 && Arena.offsideLines[0] < 2560)
                            && Arena.candidates[1 - side] != null && (Arena.candidates[1 - side].ballReach & 2) != 0) {
                        reach = 3072;
                    } else if (side == 0 && Arena.offsideLines[1] < -7680 || side == 1 && Arena.offsideLines[0] > 7680) {
                        reach = 768;
                    } else {
                        // reach falls linearly from 3072 to 768 as the opposing offside line moves
                        // from 2560 to 7680 past the centre line. Example: offsideLines[1] = -5120
                        // gives blend 128 and reach (128 * 3072 + 128 * 768) >> 8 = 1920.
                        int blend;
                        if (side == 0) {
                            blend = (-2560 - Arena.offsideLines[1] << 8) / 5120;
                        } else {
                            blend = (Arena.offsideLines[0] - 2560 << 8) / 5120;
                        }
                        reach = (256 - blend) * 3072 + blend * 768 >> 8;
                    }
                    // point on an ellipse around the own goal, facing the reference point
                    int dirX = refX >> 4;
                    int dirY = refY >> 4;
                    int scaledX = dirX << 10 >> 8;
                    int scaledY = dirY * reach >> 8;
                    int scale;
                    // For a reference straight along x this gives guardX = reach, and straight
                    // along y guardY = 1024. The point lies on an ellipse with semi-axes reach and
                    // 1024 around the goal point.
                    int guardX = (scale = (reach << 10) / MathUtil.sqrt(scaledX * scaledX + scaledY * scaledY)) * dirX >> 8;
                    if (side == 0) {
                        guardX -= 13440;
                    } else {
                        guardX += 13440;
                    }
                    int guardY = scale * dirY >> 8;
                    // A guard point more than 256 behind the goal line is pulled back onto the
                    // line.
                    if (guardX > 13696) {
                        guardX = 13440;
                    } else if (guardX < -13696) {
                        guardX = -13440;
                    }
                    setAim(guardX, guardY, true, true);
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 33: {
                if (Arena.gameState != 3 && Arena.gameState != 4 && Arena.gameState != 5) {
                    if (!canEngage()) {
                        setAction(32, true);
                        break;
                    }
                    if (!tryKeeperAction()) {
                        if ((ballReach & 4) != 0) {
                            // With ballReach 4, the unit re-picks its chase target every fourth
                            // update.
                            if (actionTimer < 3) {
                                actionTimer++;
                                break;
                            }
                            actionTimer = 0;
                            chase(findPassReceiver(1100, 492, false, false));
                            break;
                        }
                        int destX;
                        int destY;
                        // Between candidates, the keeper runs to this side's point when it is the
                        // candidate, and otherwise to the opposing candidate's point.
                        if (Arena.candidates[side] == this) {
                            destX = Arena.candidateInfo[side][0];
                            destY = Arena.candidateInfo[side][1];
                            // sideSkills[side][14] is used while the destination lies within
                            // cosThreshold of the heading, and [13] otherwise.
                            if ((destX - posX) * MathUtil.cos(heading) + (destY - posY) * MathUtil.sin(heading)
                                    > MathUtil.approxLength(destX - posX, destY - posY) * cosThreshold) {
                                desiredSpeed = Arena.sideSkills[side][14];
                            } else {
                                desiredSpeed = Arena.sideSkills[side][13];
                            }
                        } else {
                            destX = Arena.candidateInfo[1 - side][0];
                            destY = Arena.candidateInfo[1 - side][1];
                            desiredSpeed = Arena.sideSkills[side][14];
                        }
                        // aimYSet false makes the unit run at full speed and stop within
                        // desiredSpeed, with no braking curve.
                        setAim(destX, destY, true, false);
                    }
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 34: {
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                if (overLineMask == 0) {
                    startSetPieceKick(19, 2);
                }
                break;
            }
            case 35: {
                actionTimer++;
                // The keeper holding the ball first waits until it faces out of its goal within
                // cos(32).
                int forward = MathUtil.cos(heading);
                if (side == 0 && forward <= MathUtil.cos(32) || side == 1 && forward >= -MathUtil.cos(32)) {
                    break;
                }
                // It then walks out with aim steering until it passes x ±11776.
                if (side == 0 && posX > -11776 || side == 1 && posX < 11776) {
                    steerDisable = -2;
                    break;
                }
                // After 39 updates, a unit kicks on its own in gameState 8. A controlled unit
                // within that time goes to state 10.
                if (actionTimer > 39) {
                    // Three times in four the keeper kicks to open space; otherwise it first tries
                    // a throw to a mate ahead.
                    if (Arena.gameState == 8 && (MathUtil.nextRandom(4) != 0 || !passToNearest(RaceScene.posZ, 275, 2, 32))) {
                        kickToOpenSpace(32);
                    }
                    break;
                }
                if (Arena.controlledPlayer == this) {
                    setAction(10, true);
                }
                break;
            }
            case 36: {
                if (penaltyTaken) {
                    steerDisable = -2;
                    if (side == 0) {
                        setAim(-13184, 0, true, true);
                    } else {
                        setAim(13184, 0, true, true);
                    }
                }
                if (Arena.lastToucher != null) {
                    if (penaltyDive == 0) {
                        if (actionTimer != 0) {
                            actionTimer--;
                            tryKeeperCatch();
                            break;
                        }
                        setAction(32, true);
                        break;
                    }
                    if (((penaltyDive != 1 && penaltyDive != 2 ? 0 : 1) ^ (side == 0 ? 1 : 0)) != 0) {
                        aimAngle = heading - 64 & 0xff;
                    } else {
                        aimAngle = heading + 64 & 0xff;
                    }
                    aimRatio = 256;
                    switch (penaltyDive) {
                        case 1:
                            startAction(38, 34, 38);
                            break;
                        case 2:
                            startAction(38, 33, 38);
                            break;
                        case 3:
                            startAction(38, 35, 38);
                            break;
                        case 4:
                            startAction(38, 32, 38);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 37: {
                // steerDisable -1 marks a celebrating unit that has arrived and stopped.
                if (steerDisable != -1) {
                    if (Arena.gameState != 13 && scorer != null && scorer != this) {
                        if (aimDistance > desiredSpeed || scorer.steerDisable != -1) {
                            // Teammates stack at the scorer's y plus 0, 64, 128 or 192 by kind, on
                            // the side away from celebrateY.
                            int offset = (kind & 3) << 6;
                            if (celebrateY > 0) {
                                offset = -offset;
                            }
                            setAim(aimX, scorer.posY + offset, true, true);
                            break;
                        }
                    } else if (aimDistance > desiredSpeed) {
                        break;
                    }
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                }
                break;
            }
            case 38:
                updateState();
                break;
            default:
                break;
        }
        // During an action, updateState moves the unit, so the steering and integration below are
        // skipped.
        if (mode != 38 && action != 38) {
            // A unit with the ball at its feet coasts: it decays its velocity instead of
            // accelerating.
            boolean coasting = (ballReach & 4) != 0;
            int oldVelX = velX;
            int oldVelY = velY;
            // The velocity is rebuilt from the enabled forces; the old value is kept to limit the
            // change.
            velX = 0;
            velY = 0;
            int bits;
            // bit 1: steer toward the aim point
            if (((bits = (steerEnable | sideSteerBits[side]) & ~steerDisable) & 1) != 0) {
                if (desiredSpeed != 0) {
                    int dx;
                    int dy;
                    // With aimXSet the aim is a world point; otherwise it is already a direction.
                    if (aimXSet) {
                        dx = aimX - posX;
                        dy = aimY - posY;
                    } else {
                        dx = aimX;
                        dy = aimY;
                    }
                    aimDistance = MathUtil.approxLength(dx, dy);
                    int scale;
                    // A bare direction always gets full desiredSpeed along it.
                    if (!aimXSet) {
                        if (aimDistance != 0) {
                            scale = (desiredSpeed << 8) / aimDistance;
                            velX += scale * dx >> 8;
                            velY += scale * dy >> 8;
                        }
                    } else if (!aimYSet) {
                        if (aimDistance >= desiredSpeed) {
                            scale = (desiredSpeed << 8) / aimDistance;
                            velX += scale * dx >> 8;
                            velY += scale * dy >> 8;
                        }
                    } else if (aimDistance >= 46) {
                        int brake;
                        if ((brake = aimDistance * 54) > desiredSpeed * desiredSpeed) {
                            scale = (desiredSpeed << 8) / aimDistance;
                        } else {
                            scale = (MathUtil.sqrt(brake) << 8) / aimDistance;
                        }
                        velX += scale * dx >> 8;
                        velY += scale * dy >> 8;
                    }
                }
            }
            // Bit 0x2 adds the opponent repulsion from resolveCollisions.
            if ((bits & 2) != 0) {
                velX += repelX;
                velY += repelY;
            }
            // Bit 0x4 adds the formation spring from applyForces.
            if ((bits & 4) != 0) {
                velX += springX;
                velY += springY;
            }
            if ((bits & 8) != 0) {
                // The push is capped at length 115: above 29440, scale = 7536640 / push, so push *
                // scale >> 16 is 115. Below that, push >> 8 is at most 115 too.
                int push;
                if ((push = MathUtil.approxLength(pushX, pushY)) > 29440) {
                    int scale = 7536640 / push;
                    velX += pushX * scale >> 16;
                    velY += pushY * scale >> 16;
                } else {
                    velX += pushX >> 8;
                    velY += pushY >> 8;
                }
            }
            if ((bits & 0x10) != 0) {
                int relX = posX - boundaryLines[side][0];
                int relY = posY - boundaryLines[side][1];
                int depth;
                boolean outside;
                // depth is the cross product of the offset from the line point (boundaryLines[0],
                // boundaryLines[1]) with the line direction (boundaryLines[2], boundaryLines[3]). A positive
                // value is pushed back along the normal. Units more than 177 over set their bit in
                // overLineMask.
                if ((depth = relX * boundaryLines[side][3] - relY * boundaryLines[side][2]) > 0) {
                    velX -= depth * boundaryLines[side][3] >> 8;
                    velY += depth * boundaryLines[side][2] >> 8;
                    outside = depth > 177;
                } else {
                    outside = false;
                }
                if (outside) {
                    // Each unit owns bit formationSlot + teamOffset of the static masks, so that
                    // index must stay below 32. The bit is cleared whenever this steering bit is
                    // off.
                    overLineMask |= 1 << formationSlot + teamOffset;
                } else {
                    overLineMask &= ~(1 << formationSlot + teamOffset);
                }
            } else {
                overLineMask &= ~(1 << formationSlot + teamOffset);
            }
            if ((bits & 0x20) != 0) {
                boolean inside;
                // Inside the ring the unit is pushed away along (toBallX, toBallY) by keepAwayRadius -
                // ballDistance. Example: limit 1000 and ballDistance 800 give scale 64, which moves 64/256
                // of 800 = 200, the missing gap. The ballDistance != 0 test keeps the division
                // defined.
                if (ballDistance < keepAwayRadius[side] && ballDistance != 0) {
                    int scale = (keepAwayRadius[side] - ballDistance << 8) / ballDistance;
                    velX -= scale * toBallX >> 8;
                    velY -= scale * toBallY >> 8;
                    inside = ballDistance < keepAwayRadius[side] - 177;
                } else {
                    inside = false;
                }
                if (inside) {
                    insideRadiusMask |= 1 << formationSlot + teamOffset;
                } else {
                    insideRadiusMask &= ~(1 << formationSlot + teamOffset);
                }
            } else {
                insideRadiusMask &= ~(1 << formationSlot + teamOffset);
            }
            if ((bits & 0x40) != 0) {
                boolean outside = false;
                // Outside the field, the velocity is forced to at least the distance back to the
                // line, so one step would return the unit before the acceleration and speed caps
                // apply. Being more than 177 out sets the unit's bit in offPitchMask.
                if (posX < -13440) {
                    velX = MathUtil.max(-13440 - posX, velX);
                    outside = posX < -13617;
                } else if (posX > 13440) {
                    velX = MathUtil.min(13440 - posX, velX);
                    outside = posX > 13617;
                }
                if (posY < -8704) {
                    velY = MathUtil.max(-8704 - posY, velY);
                    outside |= posY < -8881;
                } else if (posY > 8704) {
                    velY = MathUtil.min(8704 - posY, velY);
                    outside |= posY > 8881;
                }
                if (outside) {
                    offPitchMask |= 1 << formationSlot + teamOffset;
                } else {
                    offPitchMask &= ~(1 << formationSlot + teamOffset);
                }
            } else {
                offPitchMask &= ~(1 << formationSlot + teamOffset);
            }
            // The velocity may change by at most 27 per update. Example: a change of 54 gives
            // scale 128, which removes half of it.
            if (!coasting) {
                // limit the change of velocity per update
                int accelX = velX - oldVelX;
                int accelY = velY - oldVelY;
                int accel;
                if ((accel = MathUtil.approxLength(accelX, accelY)) > 27) {
                    int scale = (accel - 27 << 8) / accel;
                    velX -= accelX * scale >> 8;
                    velY -= accelY * scale >> 8;
                }
            } else {
                velX -= velX >> 2;
                velY -= velY >> 2;
            }
            speed = MathUtil.approxLength(velX, velY);
            if (speed != 0) {
                int limit;
                // The skill limit is 3 * (49 + attributes[4]), for example 177 at attributes[4]
                // 10. It is lowered to the current speed and to speedCap.
                if ((limit = 192 * (48 + (1 + attributes[4])) >> 6) > speed) {
                    limit = speed;
                }
                if (limit > speedCap) {
                    limit = speedCap;
                }
                int newSpeed;
                // Energy scales the limit by (768 + (energy >> 8)) / 1024. Full energy keeps it;
                // energy 32768 turns 177 into 154.
                int scale = ((newSpeed = limit * (768 + (energy >> 8)) >> 10) << 8) / speed;
                velX = velX * scale >> 8;
                velY = velY * scale >> 8;
                speed = newSpeed;
            }
            // Running faster than 115 drains energy, and moving slower than 46 restores it.
            if (speed > 115) {
                regenEnergy(-20);
            } else if (speed < 46) {
                regenEnergy(5);
            }
            // A standing unit gets an idle sequence chosen by state, then turns toward its goal
            // without moving.
            if (speed == 0) {
                if (mode != 5 && mode != 25) {
                    if (mode != 35 && mode != 10) {
                        if (mode == 37) {
                            boolean celebrating;
                            if (Arena.gameState == 13) {
                                celebrating = side == (Arena.playState & 3);
                            } else {
                                celebrating = Arena.matchPeriod != 4 && Arena.matchPeriod != 5
                                        ? (side == 0) ^ ((Arena.eventFlags & 4) != 0)
                                        : side == Arena.possessionSide && (Arena.eventFlags & 0xc) != 0;
                            }
                            boolean started;
                            if (celebrating) {
                                // Sequence 39 is left playing, and the method returns without
                                // calling steerToGoal.
                                if (animation.seqIndex >> 1 == 39) {
                                    return;
                                }
                                if (animation.seqIndex >> 1 != 38) {
                                    started = animation.playSequence(38, 0);
                                    animation.setFrameTicks(1, true);
                                } else {
                                    started = true;
                                }
                            } else {
                                if (animation.seqIndex >> 1 != 44 && animation.seqIndex >> 1 != 45) {
                                    if (Arena.gameState == 13 && MathUtil.nextRandom(2) == 0) {
                                        started = animation.playSequence(45, 0);
                                    } else {
                                        started = animation.playSequence(44, 0);
                                    }
                                    animation.setFrameTicks(1, true);
                                } else {
                                    started = true;
                                }
                            }
                            if (!started) {
                                animation.playSequence(0, 0);
                            }
                        } else if (coasting && MathUtil.approxLength(RaceScene.velX, RaceScene.velY) < 39
                                && animation.playSequence(30, 1)) {
                            animation.setFrameTicks(0, false);
                            RaceScene.ballHolder = this;
                            RaceScene.velY = 0;
                            RaceScene.velZ = 0;
                            RaceScene.velX = 0;
                            RaceScene.posZ = 36;
                        } else if (ballDistance < 2560) {
                            animation.playSequence(1, 1);
                            animation.setFrameTicks(0, false);
                        } else {
                            animation.playSequence(0, 1);
                            animation.setFrameTicks(0, false);
                        }
                    } else {
                        animation.playSequence(46, 0);
                        animation.setFrameTicks(0, true);
                    }
                } else {
                    animation.playSequence(22, 0);
                    animation.setFrameTicks(0, true);
                }
                steerToGoal();
                return;
            }
            // pick the run animation from the angle between heading and velocity
            int forward = MathUtil.cos(heading) * velX + MathUtil.sin(heading) * velY;
            // Velocity within cos(36) of the heading counts as forward.
            int threshold = cosThreshold * speed;
            int ticks;
            int sequence;
            int loop;
            if (forward >= threshold) {
                // Flag-0x1 units running forward use their own sequences: 5 in gameStates 11 and
                // 12, 52 while holding the ball in states 10 and 35.
                if ((flags & 1) != 0) {
                    if (Arena.gameState != 12 && Arena.gameState != 11) {
                        if (mode != 10 && mode != 35) {
                            // The gaps give hysteresis: entering sequence 3 needs speed 51,
                            // staying needs 40, so the animation does not flicker near one
                            // threshold.
                            if (animation.seqIndex >> 1 != 3 && speed >= 51 || animation.seqIndex >> 1 == 3 && speed >= 40) {
                                ticks = 1;
                                sequence = 3;
                                loop = 1;
                            } else if (animation.seqIndex >> 1 != 2 && speed >= 30 || animation.seqIndex >> 1 == 2) {
                                ticks = 1;
                                sequence = 2;
                                loop = 1;
                            } else {
                                ticks = 0;
                                sequence = 1;
                                loop = 1;
                            }
                        } else {
                            ticks = 1;
                            sequence = 52;
                            loop = 1;
                        }
                    } else {
                        ticks = 1;
                        sequence = 5;
                        loop = 1;
                    }
                    if (mode == 12) {
                        steerToward(velX, velY);
                    } else {
                        steerToGoal();
                    }
                } else if (mode == 37
                        && (side == (Arena.playState & 3) || ((side == 0 ? 1 : 0) ^ ((Arena.eventFlags & 4) != 0 ? 1 : 0)) != 0)) {
                    // Celebrating side in state 37. Kind 1 plays sequence 39 once close to its
                    // destination with the scorer stopped; the others cycle through sequences 40
                    // to 43, advancing when one finishes.
                    if (celebrationKind == 1 && aimDistance < 1280 && (scorer == null || scorer == this || scorer.steerDisable == -1)) {
                        ticks = 1;
                        sequence = 39;
                        loop = 0;
                    } else {
                        if (animation.seqIndex >> 1 >= 40 && animation.seqIndex >> 1 <= 43) {
                            if (animation.isFinished()) {
                                ticks = 1;
                                sequence = (animation.seqIndex >> 1) + 1;
                                loop = 1;
                            } else {
                                ticks = 1;
                                sequence = animation.seqIndex >> 1;
                                loop = 1;
                            }
                        } else {
                            if (celebrationKind != 5) {
                                sequence = 40;
                            } else {
                                sequence = 42;
                            }
                            ticks = 1;
                            loop = 0;
                        }
                        steerToward(velX, velY);
                    }
                } else {
                    // Sequence 4 likewise needs 129 to enter and 107 to stay.
                    if (animation.seqIndex >> 1 != 4 && speed >= 129 || animation.seqIndex >> 1 == 4 && speed >= 107) {
                        ticks = 1;
                        sequence = 4;
                        loop = 1;
                        steerToward(velX, velY);
                    } else if (animation.seqIndex >> 1 != 3 && speed >= 51 || animation.seqIndex >> 1 == 3 && speed >= 40) {
                        ticks = 1;
                        sequence = 3;
                        loop = 1;
                        steerToward(velX, velY);
                    } else if (animation.seqIndex >> 1 != 2 && speed >= 30 || animation.seqIndex >> 1 == 2) {
                        ticks = 1;
                        sequence = 2;
                        loop = 1;
                        steerToGoal();
                    } else {
                        ticks = 0;
                        sequence = 1;
                        loop = 1;
                        steerToGoal();
                    }
                }
            } else if (forward > -threshold) {
                // Sideways movement: slow units step sideways (5) and face their goal; fast or
                // coasting ones run (3) and turn toward the velocity.
                if ((flags & 1) == 0) {
                    if (speed < 100 && !coasting) {
                        ticks = 1;
                        sequence = 5;
                        loop = 1;
                        steerToGoal();
                    } else {
                        ticks = 1;
                        sequence = 3;
                        loop = 1;
                        steerToward(velX, velY);
                    }
                } else if (mode == 12) {
                    ticks = 1;
                    sequence = 3;
                    loop = 1;
                    steerToward(velX, velY);
                } else {
                    ticks = 1;
                    sequence = 5;
                    loop = 1;
                    steerToGoal();
                }
            } else if ((flags & 1) == 0) {
                // A coasting unit moving backward enters state 38 through startAction and skips
                // this update's position change.
                if (coasting) {
                    startAction(38, 1, mode);
                    return;
                }
                if (speed >= 100) {
                    ticks = 1;
                    sequence = 3;
                    loop = 1;
                    steerToward(velX, velY);
                } else {
                    ticks = 1;
                    sequence = 7;
                    loop = 1;
                    steerToGoal();
                }
            } else if (mode != 35 && mode != 10) {
                ticks = 1;
                sequence = 7;
                loop = 1;
                steerToGoal();
            } else {
                ticks = 1;
                sequence = 51;
                loop = 1;
                steerToGoal();
            }
            // The heading is turned first, then the position integrated with the capped velocity.
            posX += velX;
            posY += velY;
            // When the requested sequence cannot play and it was 2, sequence 3 is played instead.
            if (sequence != animation.seqIndex >> 1) {
                if (animation.playSequence(sequence, loop)) {
                    animation.setFrameTicks(ticks, false);
                    return;
                }
                if (sequence == 2) {
                    animation.playSequence(3, 1);
                    animation.setFrameTicks(1, false);
                    return;
                }
            } else if (ticks != animation.frameTicks) {
                animation.setFrameTicks(ticks, false);
            }
            return;
        }
    }
    private final int classifyThreat() {
        // Side 1's x is negated, so both sides are graded as if they attack toward +x.
        int mirroredX = side == 0 ? posX : -posX;
        int zone;
        // Zones: 1 below -6720, 4 beyond 6400 and wider than |y| 5161, 16 beyond 8320, 8 beyond
        // 4480, 2 otherwise. The wide test comes first, so a wide unit deep in the half still gets
        // 4.
        if (mirroredX < -6720) {
          zone = 1;
        } else if (mirroredX > 6400 && (posY < -5161 || posY > 5161)) {
          zone = 4;
        } else if (mirroredX > 8320) {
          zone = 16;
        } else if (mirroredX > 4480) {
          zone = 8;
        } else {
          zone = 2;
        } 
        int otherSide = 1 - side;
        boolean contested = false;
        Unit opposingLeader = Arena.candidates[otherSide];
        // Contested when the opposing leader is not in state 18 and (their candidateInfo[3] -
        // ours) * 153 ≤ 1792. Example: a difference of 11 gives 1683 and counts; 12 gives 1836 and
        // does not.
        if (opposingLeader != null && opposingLeader.mode != 18 && (Arena.candidateInfo[otherSide][3] - Arena.candidateInfo[side][3]) * 153 <= 1792)
          contested = true; 
        // Zone 1 returns before opposingLeader is used. Past the contested check opposingLeader is non-null, because
        // contested is only set when it exists.
        if (zone == 1 && (contested || RaceScene.posZ >= 416))
          return zone | 0x100; 
        if (!contested)
          return zone | 0x20;
        // 0x40 when the opposing leader is in front of this unit's heading, 0x80 when it is behind
        // or square.
        if (MathUtil.cos(heading) * (opposingLeader.posX - posX) + 
          MathUtil.sin(heading) * (opposingLeader.posY - posY) > 0)
          return zone | 0x40; 
        return zone | 0x80;
    }
    private final int[] diveReachPoint(int diveFrame, int fromX, int fromY, boolean toLeft, boolean longDive) {
      int[] reachPoint = new int[3];
      int tableRow;
      // Stages 0 and 1 use row 0, stage 2 row 1, and stages 3 and 4 row 2.
      if (facingStage == 0) {
        tableRow = facingStage;
      } else if (facingStage < 4) {
        tableRow = facingStage - 1;
      } else {
        tableRow = facingStage - 2;
      } 
      // row of the reach table for this stage and stance
      if (toLeft && longDive) {
        tableRow = 288 + tableRow * 60 + diveFrame * 6;
      } else if (!toLeft && longDive) {
        tableRow = 108 + tableRow * 60 + diveFrame * 6;
      } else if (toLeft && !longDive) {
        tableRow = 612 + tableRow * 48 + diveFrame * 6;
      } else {
        tableRow = 468 + tableRow * 48 + diveFrame * 6;
      } 
      int tableX = Arena.selectionOrder[tableRow+3];
      int tableLift = Arena.selectionOrder[tableRow+4];
      int tableHeight = Arena.selectionOrder[tableRow+5];

      if (side == 1)
          tableX *= -1;
      // Table height and lift go through the same fixed-point screen-to-world conversion as
      // placeHeldBall and updateState's dive segments. The x offset is scaled by the resulting y
      // and mirrored for side 1.
      reachPoint[2] = (tableHeight << 16) / 2203;
      reachPoint[1] = fromY + (tableLift * -39673 << 8) / (tableLift * 211 + 39202992 >> 8);
      reachPoint[0] = fromX + tableX * (reachPoint[1] * 211 - -10156288) / 272243;
      return reachPoint;
    }
    private final boolean canEngage() {
      // A side-0 user holding 0xC0 always engages while candidateInfo[side][5] is 0.
      if (!Arena.altControls && (GameCanvas.heldKeys & 0xC0) != 0 && side == 0 && 
        Arena.candidateInfo[side][5] == 0)
        return true;
      // As the side's leading candidate, the unit engages unless an opposing candidate is at least
      // level with it in candidateInfo[3] (ties at 20 going by [4]) and one of three holds. The
      // first is that the unit is more than 32 angle units off the line out of its own goal. The
      // second is that the opposing candidate's heading points along the offset from the own goal
      // to the unit. The third applies in competitionType 34: the unit is at least 1536 +
      // opponentCount * 6144 / 11 from its goal.
      if (Arena.candidates[side] == this) {
        int ownGoalDx, ownGoalDy = Arena.candidates[side].posY;
        if (side == 0) {
          ownGoalDx = Arena.candidates[side].posX - -13440;
        } else {
          ownGoalDx = Arena.candidates[side].posX - 13440;
        } 
        int ownGoalDist = MathUtil.approxLength(ownGoalDx, ownGoalDy);
        if (Arena.candidates[1 - side] != null && 
          Arena.candidateInfo[side][3] >= Arena.candidateInfo[1 - side][3] && 
          (Arena.candidateInfo[side][3] != 20 || Arena.candidateInfo[side][4] >= Arena.candidateInfo[1 - side][4]) && (
          ((ownGoalDx << 8 >= -ownGoalDist * MathUtil.cos(32) || side != 1) && (ownGoalDx << 8 <= ownGoalDist * MathUtil.cos(32) || side != 0)) || 
          ownGoalDx * MathUtil.cos(Arena.candidates[1 - side].heading) + 
            ownGoalDy * MathUtil.sin(Arena.candidates[1 - side].heading) >= 0 || (
          GameCanvas.competitionType == 34 && ownGoalDist >= 1536 + GameCanvas.opponentCount * 6144 / 11)))
          return false; 
        return true;
      } 
      if (Arena.candidates[1 - side] != null) {
        int ownGoalDx;
        if (side == 0) {
          ownGoalDx = -(Arena.candidates[1 - side].posX - -13440);
        } else {
          ownGoalDx = Arena.candidates[1 - side].posX - 13440;
        } 
        int ownGoalDist = MathUtil.approxLength(ownGoalDx, Arena.candidates[1 - side].posY);
        // Otherwise the unit engages only when the ball is deep on its side (past ±7808), the
        // opposing candidate has the ball close (bit 0x2) and passes the cone test on ownGoalDx,
        // the ball is within 256 of the opposing offside line, and this unit is nearer to that
        // candidate than its own side's candidate is.
        if (Arena.candidates[side] != this && 
          Arena.candidates[side] != null && ((
          side == 0 && RaceScene.posX < -7808) || (
          side == 1 && RaceScene.posX > 7808)) && (
          Arena.candidates[1 - side].ballReach & 0x2) != 0 && ((
          ownGoalDx << 8 < -ownGoalDist * MathUtil.cos(32) && side == 1) || (
          ownGoalDx << 8 > ownGoalDist * MathUtil.cos(32) && side == 0)) && 
          RaceScene.posX < Arena.offsideLines[1 - side] + 256 && 
          RaceScene.posX > Arena.offsideLines[1 - side] - 256) {
          int selfGap = MathUtil.approxLength(Arena.candidates[1 - side].posX - posX, Arena.candidates[1 - side].posY - posY);
          int leaderGap = MathUtil.approxLength(Arena.candidates[1 - side].posX - Arena.candidates[side].posX, Arena.candidates[1 - side].posY - Arena.candidates[side].posY);
          if (selfGap < leaderGap)
            return true; 
        } 
        return false;
      } 
      return false;
    }
    private final void updateTargeting() {
      this.toBallX = RaceScene.posX - this.posX;
      this.toBallY = RaceScene.posY - this.posY;
      this.ballDistance = MathUtil.approxLength(this.toBallX, this.toBallY);
      // ballReach is rebuilt from zero, so bit 0x8 from an earlier action does not survive into
      // the next update.
      this.ballReach = 0;
      // The lead point stays on the unit when it has no target speed or no aim distance.
      this.leadPointX = this.posX;
      this.leadPointY = this.posY;
      if (this.desiredSpeed != 0) {
        int toAimX, toAimY;
        if (this.aimXSet) {
          toAimX = this.aimX - this.posX;
          toAimY = this.aimY - this.posY;
        } else {
          toAimX = this.aimX;
          toAimY = this.aimY;
        } 
        this.aimDistance = MathUtil.approxLength(toAimX, toAimY);
        if (this.aimDistance != 0) {
          // The offset length is about 6 * desiredSpeed. For example, desiredSpeed 153 shifts the aim point by
          // roughly 918 toward the aim direction.
          int leadShift = 256 * 6 * this.desiredSpeed / this.aimDistance;
          this.leadPointX += leadShift * toAimX >> 8;
          this.leadPointY += leadShift * toAimY >> 8;
        } 
      } 
      int aheadDot = this.toBallX * MathUtil.cos(this.heading) + 
        this.toBallY * MathUtil.sin(this.heading);
      // 0x1: the ball is in the half-plane in front of the heading, or within 240.
      if (aheadDot >= 0 || this.ballDistance <= 240)
        this.ballReach |= 0x1; 
      // 0x2: within 960 and in front, or within 480.
      if (this.ballDistance <= 960 && 
        (aheadDot >= 0 || this.ballDistance <= 480)) {
        this.ballReach |= 0x2;
        // 0x4 further needs posZ at most 208, a distance of at most 240 (120 behind), and the ball
        // free or held by this unit.
        if (RaceScene.posZ <= 208 && 
          this.ballDistance <= 240 && 
          (aheadDot >= 0 || this.ballDistance <= 120) && (
          RaceScene.ballHolder == null || 
          RaceScene.ballHolder == this))
          this.ballReach |= 0x4; 
      } 
    }
    
    /**
     * Marking box half-width by role group: 3840 for 0x6 and 0x38, 1280 for 0xc0, 0 for a unit
     * with none of them, such as slot 0 with only bit 0x1.
     */
    public final int getMarkingRangeX() {
      if ((flags & 0x6) != 0)
        return 3840; 
      if ((flags & 0x38) != 0)
        return 3840; 
      if ((flags & 0xC0) != 0)
        return 1280; 
      return 0;
    }
    
    /**
     * Half-height of the same box: 4352 for any role group, 0 otherwise.
     */
    public final int getMarkingRangeY() {
      if ((flags & 0x6) != 0)
        return 4352; 
      if ((flags & 0x38) != 0)
        return 4352; 
      if ((flags & 0xC0) != 0)
        return 4352; 
      return 0;
    }
    private final void updateUserRunSpeed() {
    // Only the controlled unit takes its speed from the keys.
    if (Arena.controlledPlayer != this)
      return; 
    // With no direction latched, the unit stops when no kick is pending, when the ball is not
    // within reach 0x2, or when it is at its feet.
    if ((GameCanvas.latchedDirections & 0x3C) == 0 && (kickInput == 1 || (ballReach & 0x2) == 0 || (ballReach & 0x4) != 0)) {
      desiredSpeed = 0;
    } else if ((GameCanvas.doubleTapKeys & 0x3C) != 0) {
      sprintFrames = 0;
      desiredSpeed = 153;
    } else if (desiredSpeed >= 153 && sprintFrames < 13) {
      sprintFrames++;
      desiredSpeed = 153;
    } else {
      desiredSpeed = 115;
    } 
  }
    private final void steerByInput() {
    // The direction is applied only while no kick is pending (kickInput 1); with no direction
    // latched the previous aim is kept.
    if (Arena.controlledPlayer != this)
      return; 
    if (kickInput == 1 && (GameCanvas.latchedDirections & 0x3C) != 0) {
      int lateralAim = 0;
      if ((GameCanvas.latchedDirections & leftKeyMask) != 0) {
        lateralAim = -256;
      } else if ((GameCanvas.latchedDirections & rightKeyMask) != 0) {
        lateralAim = 256;
      } 
      if ((GameCanvas.latchedDirections & 0x20) != 0) {
        setAim(lateralAim, -256, false, false);
      } else if ((GameCanvas.latchedDirections & 0x10) != 0) {
        setAim(lateralAim, 256, false, false);
      } else if (lateralAim != 0) {
        setAim(lateralAim, 0, false, false);
      } 
    } 
  }
    private final void readKickInput(int allowedMoves) {
    // Only the controlled unit reads keys, plus the thrower in state 5, which need not be
    // controlled.
    if (Arena.controlledPlayer != this && mode != 5)
      return; 
    // In the alternative scheme key 1 does everything: tap, double tap, hold and release.
    if (Arena.altControls) {
      if ((GameCanvas.newKeys & 0x1) != 0) {
        // A second tap right after a pass upgrades it to a through pass (16) when 0x10 is allowed.
        if (kickInput == 4 && (GameCanvas.doubleTapKeys & 0x1) != 0 && (allowedMoves & 0x10) != 0) {
          kickInput = 16;
        } else if (kickInput == 256 || kickInput == 512 || kickInput == 32 || kickInput == 64) {
          kickInput = 1;
          kickPower = 0;
          kickHoldFrames = 0;
        } else {
          kickInput = 2;
          kickPower = 0;
          kickHoldFrames = 0;
        } 
        // Every state change stamps kickInputTick, and resetStateIfStale falls back to state 1 after
        // 19 ticks without a stamp.
        kickInputTick = GameCanvas.frameTick;
      } else if (kickInput == 2) {
        if ((GameCanvas.heldKeys & 0x1) != 0) {
          // A held key becomes a cross when a cross target exists and 0x80 is allowed. It becomes
          // a loft when 0x40 is allowed and either 0x200 is not or the unit is in its own half
          // facing forward.
          int crossOption = (Arena.crossTargets[side] != null && (allowedMoves & 0x80) != 0) ? 1 : 0;
          int loftOption = ((side == 0 && posX < 4480 && (posX > -4480 || MathUtil.cos(heading) >= 0)) || (side == 1 && posX > -4480 && (posX < 4480 || MathUtil.cos(heading) <= 0)) || (allowedMoves & 0x200) == 0) && (allowedMoves & 0x40) != 0 ? 1 : 0;
          int holdFrames = (crossOption == 0 && loftOption == 0) ? 2 : 3;
          // The button must stay held for holdFrames more frames before kickInput advances. holdFrames is 3 when a
          // follow-up option exists and 2 otherwise.
          if (kickHoldFrames < holdFrames) {
            kickHoldFrames++;
          } else if (crossOption != 0) {
            kickInput = 128;
          } else if (loftOption != 0) {
            kickInput = 32;
          } else if ((allowedMoves & 0x200) != 0) {
            kickInput = 256;
          } 
          kickInputTick = GameCanvas.frameTick;
        } else if ((GameCanvas.releasedKeys & 0x1) != 0 && (allowedMoves & 0x4) != 0) {
          kickInput = 4;
          kickInputTick = GameCanvas.frameTick;
        } 
      } else if (kickInput == 32) {
        if ((GameCanvas.releasedKeys & 0x1) != 0 || kickPower >= 256) {
          kickInput = 64;
          kickInputTick = GameCanvas.frameTick;
        } else if ((GameCanvas.heldKeys & 0x1) != 0) {
          // The loft charge gains 25 per held update and reaches the 256 cap on the eleventh.
          kickPower += 100 / 4;
          if (kickPower > 256)
            kickPower = 256; 
          kickInputTick = GameCanvas.frameTick;
        } 
      } else if (kickInput == 256) {
        if ((GameCanvas.releasedKeys & 0x1) != 0 || kickPower >= 256) {
          kickInput = 512;
          kickInputTick = GameCanvas.frameTick;
        } else if ((GameCanvas.heldKeys & 0x1) != 0) {
          // The shot charge gains 51 per update: 51, 102, 153, 204, 255 and then the cap, so the
          // next update releases it as 512.
          kickPower += 51;
          if (kickPower > 256)
            kickPower = 256; 
          kickInputTick = GameCanvas.frameTick;
        } 
        // The vertical keys choose the shot side while charging.
        if ((GameCanvas.heldKeys & 0x10) != 0) {
          shotAimSide = 1;
        } else if ((GameCanvas.heldKeys & 0x20) != 0) {
          shotAimSide = -1;
        } 
      } 
    } else if ((GameCanvas.newKeys & 0x1) != 0) {
      // In the standard scheme key 1 passes, lofts and crosses, key 2 shoots and 0xC0 gives a
      // through pass.
      if (kickInput == 4 && (GameCanvas.doubleTapKeys & 0x1) != 0 && (allowedMoves & 0x8) != 0) {
        kickInput = 8;
      } else if ((kickInput == 256 || kickInput == 512) && (ballReach & 0x2) != 0 && RaceScene.posZ < 72 && (allowedMoves & 0x400) != 0) {
        kickInput = 1024;
      } else if (kickInput == 256 || kickInput == 512 || kickInput == 32 || kickInput == 64) {
        kickInput = 1;
        kickPower = 0;
        kickHoldFrames = 0;
      } else {
        kickInput = 2;
        kickPower = 0;
        kickHoldFrames = 0;
      } 
      kickInputTick = GameCanvas.frameTick;
    } else if ((GameCanvas.newKeys & 0x2) != 0 && (allowedMoves & 0x200) != 0) {
      kickInput = 256;
      kickPower = 0;
      kickHoldFrames = 0;
      kickInputTick = GameCanvas.frameTick;
    } else if ((GameCanvas.newKeys & 0xC0) != 0 && (allowedMoves & 0x10) != 0) {
      kickInput = 16;
      kickPower = 0;
      kickHoldFrames = 0;
      kickInputTick = GameCanvas.frameTick;
    } else if (kickInput == 2) {
      if ((GameCanvas.releasedKeys & 0x1) != 0 && (allowedMoves & 0x4) != 0) {
        kickInput = 4;
        kickInputTick = GameCanvas.frameTick;
      } else if ((GameCanvas.heldKeys & 0x1) != 0) {
        // Key 1 held for three updates becomes a cross or a loft charge; a release before that
        // gives a pass.
        if (kickHoldFrames < 3) {
          kickHoldFrames++;
        } else if (Arena.crossTargets[side] != null && (allowedMoves & 0x80) != 0) {
          kickInput = 128;
        } else if ((allowedMoves & 0x40) != 0) {
          kickInput = 32;
          kickPower = 0;
        } 
        kickInputTick = GameCanvas.frameTick;
      } 
    } else if (kickInput == 32) {
      if ((GameCanvas.releasedKeys & 0x1) != 0 || kickPower >= 256) {
        kickInput = 64;
        kickInputTick = GameCanvas.frameTick;
      } else if ((GameCanvas.heldKeys & 0x1) != 0) {
        kickPower += 100 / 4;
        if (kickPower > 256)
          kickPower = 256; 
        kickInputTick = GameCanvas.frameTick;
      } 
    } else if (kickInput == 256) {
      // The shot charge in this scheme ends on the release of key 2, but it grows while either key
      // is held.
      if ((GameCanvas.releasedKeys & 0x2) != 0 || kickPower >= 256) {
        kickInput = 512;
        kickInputTick = GameCanvas.frameTick;
      } else if ((GameCanvas.heldKeys & 0x3) != 0) {
        kickPower += 51;
        if (kickPower > 256)
          kickPower = 256; 
        kickInputTick = GameCanvas.frameTick;
      } 
      if ((GameCanvas.heldKeys & 0x10) != 0) {
        shotAimSide = 1;
      } else if ((GameCanvas.heldKeys & 0x20) != 0) {
        shotAimSide = -1;
      } 
    } 
  }
    private final void checkPassAndGo() {
    // Only the controlled unit can plan a run this way.
    if (Arena.controlledPlayer != this)
      return; 
    if (kickInput == 4) {
      // A double tap of key 1 at the pass frame plans a support run toward the pass target
      // (standard scheme only).
      if (!Arena.altControls && (GameCanvas.doubleTapKeys & 0x1) != 0)
        planSupportRun(Arena.userPassTarget);
      return;
    } 
  }
    private final void steerUserShot() {
    // Shots of other units keep their aim.
    if (this != Arena.controlledPlayer)
      return; 
    if (kickInput == 512) {
      if ((GameCanvas.heldKeys & 0x10) != 0) {
        shotAimSide = 1;
      } else if ((GameCanvas.heldKeys & 0x20) != 0) {
        shotAimSide = -1;
      } else if (Arena.sceneTick == 0 && shotAimSide == 0) {
        if (MathUtil.nextRandom(2) == 0) {
          shotAimSide = -1;
          return;
        } 
        shotAimSide = 1;
        return;
      } 
      int goalLineX = 13440;
      if (side == 1)
        goalLineX = -13440; 
      // The target is the goal line point at y 0 or 837 off it toward the chosen side.
      int i = 0;
      if (shotAimSide > 0) {
        i += 837;
      } else if (shotAimSide < 0) {
        i -= 837;
      } 
      // redirect towards the goal line, keeping the planar and total speed
      int totalSpeed = MathUtil.approxLength3D(dirX, dirY, dirZ);
      int planarSpeed = MathUtil.approxLength(dirX, dirY);
      dirX = goalLineX - posX;
      dirY = i - posY;
      i = MathUtil.approxLength(dirX, dirY);
      i = (planarSpeed << 8) / i;
      dirX = dirX * i >> 8;
      dirY = dirY * i >> 8;
      i = MathUtil.approxLength3D(dirX, dirY, dirZ);
      i = (totalSpeed << 8) / i;
      dirX = dirX * i >> 8;
      dirY = dirY * i >> 8;
      dirZ = dirZ * i >> 8;
      return;
    } 
  }
    private final boolean tryUserKick(int resumeState) {
    // AI units never kick through this method.
    if (Arena.controlledPlayer != this)
      return false; 
    boolean kickStarted = false;
    // Each kick input calls its helper; on failure the code falls through to the dribble touch
    // below.
    switch (kickInput) {
      case 4:
        kickStarted = passTo(Arena.userPassTarget, 0, 492, false, resumeState);
        if (kickStarted)
          return true; 
        break;
      case 8:
        kickStarted = passAndSupport(Arena.userPassTarget, false, resumeState);
        if (kickStarted)
          return true; 
        break;
      case 16:
        kickStarted = passIntoSpace(Arena.userPassTarget, false, resumeState);
        if (kickStarted)
          return true; 
        break;
      case 512:
        kickStarted = shoot(resumeState);
        if (kickStarted)
          return true; 
        break;
      // tryDodge starts action 20 itself before the second startAction call.
      case 1024:
        kickStarted = tryDodge(resumeState);
        if (kickStarted) {
          startAction(38, 20, resumeState);
          return true;
        } 
        break;
      case 128:
        kickStarted = crossBall(resumeState);
        if (kickStarted)
          return true; 
        break;
      case 64:
        // The lofted pass height grows from 354 with kickPower: 354 + (kickPower * 138 >> 8), up
        // to 492 at full charge.
        kickStarted = loftedPass(950, 354 + (kickPower * 138 >> 8), resumeState);
        if (kickStarted)
          return true; 
        break;
    } 
    // The dribble touch needs movement or an idle input, plus the ball at the unit's feet.
    if (this.speed != 0 || kickInput == 1) {
      if (canReachBall() && (this.ballReach & 0x4) != 0) {
        int toAimX, toAimY;
        if (this.aimXSet) {
          toAimX = this.aimX - this.posX;
          toAimY = this.aimY - this.posY;
        } else {
          toAimX = this.aimX;
          toAimY = this.aimY;
        } 
        int n = MathUtil.approxLength(toAimX, toAimY);
        if (n != 0) {
          int kickSpeed;
          // Without direction keys the launch speed is sqrt(2 * groundFriction * speed * directionLatchTimer),
          // and anything under 46 gives up. With keys held, fixed tiers are chosen by speed.
          if ((GameCanvas.heldKeys & 0x3C) == 0) {
            int speedSquared = (Arena.groundFriction << 1) * this.speed * GameCanvas.directionLatchTimer;
            kickSpeed = MathUtil.sqrt(speedSquared);
            if (kickSpeed < 46)
              return false; 
          } else if (this.speed >= 133) {
            kickSpeed = 215;
          } else if (this.speed > 46) {
            kickSpeed = 157;
          } else if (this.speed > 27) {
            kickSpeed = 78;
          } else {
            kickSpeed = 0;
          } 
          // The touch points along the current aim with length kickSpeed.
          n = (kickSpeed << 8) / n;
          this.dirX = n * toAimX >> 8;
          this.dirY = n * toAimY >> 8;
          this.dirZ = 0;
          // Opponents at the ball may be knocked down before the touch.
          this.knockDownNearbyOpponents(17);
          RaceScene.kick(this);
          this.setAction(resumeState, true);
          n = 1;
        } else {
          n = 0;
        } 
        if (n != 0)
          return true; 
      } 
    } 
    return false;
  }
    public static final void resetStateIfStale() {
    // Resets once 19 or more ticks have passed since kickInputTick was last stamped.
    if ((kickInputTick + 19) <= GameCanvas.frameTick)
      resetState(); 
  }
    public static final void resetState() {
    // kickInput and the related fields are static, so this resets the input for whichever unit is
    // controlled. sceneTick 0 lets steerUserShot pick a random side again.
    kickInput = 1;
    kickPower = 0;
    kickHoldFrames = 0;
    shotAimSide = 0;
    kickInputTick = GameCanvas.frameTick;
    Arena.sceneTick = 0;
  }
    /**
     * The result lives in the static fields aimVecX, aimVecY, aimVecZ, aimSpeed, aimGroundDistance and
     * aimHeadingCos, which hasClearPath and isWithinRange read. Any other aimAt call in between
     * overwrites them. Returns 0 when aimed, 1 when blocked or outside the cone, 2 when
     * unreachable, 3 for a direct or over-limit shot, and 4 when the target is at the unit's own
     * position.
     */
    public final int aimAt(int tx, int ty, int arrivalHeight, int apexHeight, int paceLimit, boolean checkClear) {
      aimVecX = tx - posX;
      aimVecY = ty - posY;
      // A target at the unit's own position gives code 4 with a zero vector.
      if ((aimGroundDistance = MathUtil.approxLength(aimVecX, aimVecY)) == 0) {
        aimSpeed = aimVecZ = 0;
        return 4;
      } 
      // aimHeadingCos is the projection of the target direction on the heading, divided by the distance.
      // It is the cosine-scaled value that isWithinRange compares.
      aimHeadingCos = (aimVecX * MathUtil.cos(heading) + 
        aimVecY * MathUtil.sin(heading)) / aimGroundDistance;
      int ballHeight = RaceScene.posZ;
      // A low ball to a low target within lowPassRange is played along the ground; the apex
      // argument is ignored.
      if (aimGroundDistance <= lowPassRange && 
        ballHeight <= 36 && arrivalHeight <= 36) {
        if (aimGroundDistance > rolledPassRange) {
          // Chipped: launch = sqrt(2 * groundFriction * d + lowPassSquareTerm) - lowPassSpeedCut,
          // scaled onto the ground vector, with a fixed vertical part of 59.
          int launch = MathUtil.sqrt((Arena.groundFriction << 1) * aimGroundDistance + lowPassSquareTerm) - lowPassSpeedCut;
          launch = (launch << 8) / aimGroundDistance;
          aimVecX = aimVecX * launch >> 8;
          aimVecY = aimVecY * launch >> 8;
          aimVecZ = 59;
          aimSpeed = MathUtil.approxLength3D(aimVecX, aimVecY, aimVecZ);
        } else {
          // 31329 is 177 squared, so the rolled launch speed v satisfies v² - 2 * groundFriction *
          // d = 177².
          int launch = MathUtil.sqrt((Arena.groundFriction << 1) * aimGroundDistance + 31329);
          aimSpeed = launch;
          launch = (launch << 8) / aimGroundDistance;
          aimVecX = aimVecX * launch >> 8;
          aimVecY = aimVecY * launch >> 8;
          aimVecZ = 0;
        } 
      } else {
        // A low target within range from a high ball uses an apex 64 above the ball.
        if (aimGroundDistance <= lowPassRange && arrivalHeight <= 36) {
          apexHeight = ballHeight + 64;
        } else if (apexHeight <= 36) {
          if (ballHeight <= 36 && arrivalHeight <= 36) {
            if (checkClear && 
              !isWithinRange(paceLimit))
              return 1; 
            aimVecZ = 0;
            aimSpeed = aimGroundDistance;
            return 3;
          } 
          return 2;
        } else if (apexHeight < ballHeight || apexHeight < arrivalHeight) {
          return 2;
        } 
        // The subtraction binds before the shift. Both terms are non-negative because apexHeight
        // below either height already returned 2.
        int riseTime = MathUtil.sqrt(apexHeight - ballHeight << 8);
        int fallTime = MathUtil.sqrt(apexHeight - arrivalHeight << 8);
        // Horizontal components are divided by the flight time; the vertical component grows with
        // the rise time.
        int flightTime = (riseTime + fallTime) * flightTimeScale >> 8;
        aimVecX = (aimVecX << 8) / flightTime;
        aimVecY = (aimVecY << 8) / flightTime;
        aimVecZ = riseTime * spreadScale >> 8;
        aimSpeed = MathUtil.approxLength3D(aimVecX, aimVecY, aimVecZ);
        // The aim vector stays set even when the range exceeds paceLimit, so callers can still
        // read it with code 3.
        if (aimSpeed > paceLimit) {
          if (checkClear && 
            !isWithinRange(paceLimit))
            return 1; 
          return 3;
        } 
      } 
      // The last step is the cone check with the solved speed; a failure gives code 1.
      if (!(checkClear && 
        !isWithinRange(aimSpeed))) {  } else {  return 1; }
      return 0;
    } 
    private final boolean canReachBall() {
    // Caches the answer per frameTick tick and per unit. When another unit asks, the value is
    // recomputed, so only the most recent unit is cached.
    if (reachCacheTick != GameCanvas.frameTick) {
      reachCacheTick = GameCanvas.frameTick;
    } else if (reachCachePlayer == this) {
      return cachedReach;
    } 
    reachCachePlayer = this;
    // No kick is possible while a message or the substitution list is shown.
    if (GameCanvas.messageTimer != 0 || Arena.substitutionNames != null) {
      cachedReach = false;
    } else if (RaceScene.ballHolder != null) {
      cachedReach = (RaceScene.ballHolder == this);
    } else if (toBallX * RaceScene.velX + toBallY * RaceScene.velY > 0) {
      cachedReach = (ballDistance <= 646);
    } else {
      cachedReach = (ballDistance <= 646 + 15 * MathUtil.approxLength(RaceScene.velX, RaceScene.velY));
    } 
    return cachedReach;
  }
    /**
     * Checks the 11 players from index 11 - teamOffset for the earliest point where the aim path meets
     * one of them. Each is treated as a circle, since 57600 is 240 squared. The initial 8388607
     * means no hit, so an empty path always passes.
     */
    public final boolean hasClearPath(int minClearance) {
    // Example: an earliest hit of 12 with distance 1200 at aimSpeed 300 gives (12 - 4) * 153 =
    // 1224, which passes minClearance 1024.
    int earliestHit = 8388607;
    // 23409 is 153 squared, so m is negative for paths slower than 153.
    int m = aimSpeed * aimSpeed - 23409 >> 8;
    int slotIndex = 11 - teamOffset, slotEnd = slotIndex + 11;
    // earliest point at which the aim path meets one of the units
    for (; slotIndex != slotEnd; slotIndex++) {
      Unit opponent = Arena.pitchPlayers[slotIndex];
      if (!opponent.dead) {
        int offX = opponent.posX - posX;
        int offY = opponent.posY - posY;
        // n is the offset dotted with the aim plus a fixed term, shifted right by 8. Only
        // opponents with n ≥ 0 are tested, unless m ≤ 0, when every opponent is.
        int n = offX * aimVecX + offY * aimVecY + 36720 >> 8;
        if (n >= 0 || m <= 0) {
          // 57600 is 240², so reach is negative when the opponent is already within 240.
          int reach = offX * offX + offY * offY - 57600 >> 8;
          int hit;
          // With m zero the equation is linear. n zero then has no solution, so that opponent is
          // skipped to avoid dividing by zero.
          if (m == 0) {
            if (n == 0)
              continue; 
            hit = reach / (n << 1);
          } else {
            int disc = n * n - m * reach;
            if (disc < 0)
              continue; 
            // The smaller root is the first time the path comes within 240 of the opponent.
            hit = (n - MathUtil.sqrt(disc)) / m;
          } 
          if (hit < earliestHit)
            earliestHit = hit; 
        } 
      } 
    } 
    // The earliest hit, less aimGroundDistance / aimSpeed, is scaled by 153 and must be at least minClearance
    // for the path to count as clear.
    return ((earliestHit - aimGroundDistance / aimSpeed) * 153 >= minClearance);
  }
    /**
     * Below 236 any direction passes. From 236 to 295 aimHeadingCos must reach aimCosine, the bound then
     * rises linearly to coneFactor at 492, and stays at coneFactor beyond that. aimHeadingCos comes from
     * the latest aimAt call.
     */
    private static boolean isWithinRange(int pace) {
    if (pace < 236)
      return true; 
    int minCosine = 0;
    if (pace > 492) {
      minCosine = coneFactor;
    } else {
      minCosine = aimCosine;
      // Example: pace 394 is halfway from 295 to 492, so the bound is about halfway from aimCosine
      // to coneFactor.
      if (pace > 295)
        minCosine += (pace - 295) * thresholdSlope >> 8; 
    } 
    if (aimHeadingCos >= minCosine)
      return true; 
    return false;
  }

    // Picks a move that fits the shared aim vector and starts it; false if none fits
    private final boolean startKickMove(final int resumeState) {
        int action;
        // States 5 and 25 always use command 26. Keeper hold states 10 and 35 use 12 for low, slow
        // aims and 11 otherwise.
        if (mode != 5 && mode != 25) {
            if (mode != 35 && mode != 10) {
                final int cos = MathUtil.cos(heading);
                final int sin = MathUtil.sin(heading);
                boolean overhead;
                // An overhead kick (19) needs x beyond ±4480, sequence 35, attributes[0] + [1] ≥
                // 28, aimSpeed above 492, a heading x sign opposite to the aim's, and the ball
                // predicted at height 416 to 505 six steps ahead.
                if (this.posX > -4480 && this.posX < 4480) {
                    overhead = false;
                } else if (!animation.hasSequence(35)) {
                    overhead = false;
                } else if (attributes[0] + attributes[1] >= 28 && aimSpeed > 492 && (cos >= 0) == (aimVecX < 0)) {
                    RaceScene.predict(6);
                    overhead = RaceScene.projZ >= 416 && RaceScene.projZ <= 505;
                } else {
                    overhead = false;
                }
                int steps;
                if (overhead) {
                    steps = 6;
                    action = 19;
                } else {
                    boolean lowTouch;
                    if (animation.hasSequence(25) && animation.hasSequence(26)) {
                        // No touch move is tried when the ball velocity has a positive component
                        // along the heading.
                        if (cos * RaceScene.velX + sin * RaceScene.velY > 0) {
                            lowTouch = false;
                        } else {
                            RaceScene.predict(3);
                            if (RaceScene.projZ >= 416 && RaceScene.projZ <= 505) {
                                int limit = MathUtil.approxLength3D(RaceScene.velY, RaceScene.velZ, RaceScene.velX);
                                // The allowance over the ball speed is 98 when the heading and
                                // dirX point opposite ways in x within a 2:1 slope, and 196
                                // otherwise; the limit is capped at 492.
                                if ((cos >= 0) == (dirX < 0) && MathUtil.abs(sin) < MathUtil.abs(cos << 1)) {
                                    limit += 98;
                                } else {
                                    limit += 196;
                                }
                                if (limit > 492) {
                                    limit = 492;
                                }
                                if (aimSpeed > limit) {
                                    // Shrinks aim vector and lead by limit / aimSpeed in 8-bit
                                    // fixed point so the touch stays within limit. Example: limit
                                    // 492 and aimSpeed 615 give scale 204, so aimVecX 400 becomes
                                    // 318.
                                    final int scale = (limit << 8) / aimSpeed;
                                    aimVecX = aimVecX * scale >> 8;
                                    aimVecY = aimVecY * scale >> 8;
                                    aimVecZ = aimVecZ * scale >> 8;
                                    aimSpeed = limit;
                                }
                                lowTouch = true;
                            } else {
                                lowTouch = false;
                            }
                        }
                    } else {
                        lowTouch = false;
                    }
                    if (lowTouch) {
                        steps = 3;
                        action = 16;
                    } else {
                        boolean highTouch;
                        // A high touch (17) uses sequences 24 and 27 and a predicted height of 505
                        // to 594.
                        if (animation.hasSequence(24) && animation.hasSequence(27)) {
                            if (cos * RaceScene.velX + sin * RaceScene.velY > 0) {
                                highTouch = false;
                            } else {
                                RaceScene.predict(3);
                                if (RaceScene.projZ >= 505 && RaceScene.projZ <= 594) {
                                    int limit = MathUtil.approxLength3D(RaceScene.velY, RaceScene.velZ, RaceScene.velX);
                                    if ((cos >= 0) == (dirX < 0) && MathUtil.abs(sin) < MathUtil.abs(cos << 1)) {
                                        limit += 98;
                                    } else {
                                        limit += 196;
                                    }
                                    if (limit > 492) {
                                        limit = 492;
                                    }
                                    if (aimSpeed > limit) {
                                        final int scale = (limit << 8) / aimSpeed;
                                        aimVecX = aimVecX * scale >> 8;
                                        aimVecY = aimVecY * scale >> 8;
                                        aimVecZ = aimVecZ * scale >> 8;
                                        aimSpeed = limit;
                                    }
                                    highTouch = true;
                                } else {
                                    highTouch = false;
                                }
                            }
                        } else {
                            highTouch = false;
                        }
                        if (highTouch) {
                            steps = 3;
                            action = 17;
                        } else {
                            boolean header;
                            // A header (18) needs a fast aim with the same x sign as the heading,
                            // sequence 34, and the ball at height 148 to 327 three steps ahead.
                            if (aimSpeed > 492 && (cos >= 0) == (aimVecX > 0)) {
                                if (!animation.hasSequence(34)) {
                                    header = false;
                                } else {
                                    RaceScene.predict(3);
                                    header = RaceScene.projZ >= 148 && RaceScene.projZ <= 327;
                                }
                            } else {
                                header = false;
                            }
                            if (header) {
                                steps = 3;
                                action = 18;
                            } else {
                                // Lofted kicks: ahead within coneFactor use 7 for slower aims or
                                // 5; aims inside the rear cone are refused; sideways aims use 8
                                // when slow and near the x axis, else 6.
                                if (aimVecZ > 59) {
                                    final int dot = aimVecX * cos + aimVecY * sin;
                                    final int length = MathUtil.approxLength(aimVecX, aimVecY);
                                    if (dot > length * coneFactor) {
                                        if (aimSpeed < 492 && animation.hasSequence(19)) {
                                            steps = 4;
                                            action = 7;
                                        } else {
                                            if (!animation.hasSequence(11)) {
                                                return false;
                                            }
                                            steps = 3;
                                            action = 5;
                                        }
                                    } else {
                                        if (dot < -length * coneFactor) {
                                            return false;
                                        }
                                        if (aimSpeed < 492 && MathUtil.abs(sin) < MathUtil.abs(cos >> 1) && animation.hasSequence(20) && animation.hasSequence(21)) {
                                            steps = 5;
                                            action = 8;
                                        } else {
                                            if (!animation.hasSequence(17) || !animation.hasSequence(18)) {
                                                return false;
                                            }
                                            steps = 4;
                                            action = 6;
                                        }
                                    }
                                } else if (speed > 46 && animation.hasSequence(10)) {
                                    steps = 1;
                                    action = 9;
                                } else {
                                    if (!animation.hasSequence(9)) {
                                        return false;
                                    }
                                    steps = 1;
                                    action = 15;
                                }
                                RaceScene.predict(steps);
                                if (RaceScene.projZ > 148) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                int startX = this.posX;
                int startY = this.posY;
                // For commands up to 13 the move's own step offsets are summed to find where the
                // unit will stand at contact, rotated by the heading.
                if (action <= 13) {
                    // Where the move's step offsets carry the unit
                    int offsetX = 0;
                    int offsetY = 0;
                    final short[][] offsets = stepOffsets[action];
                    for (int step = 0; step < steps; step++) {
                        offsetX += offsets[step][0];
                        offsetY += offsets[step][1];
                    }
                    startX += cos * offsetX - sin * offsetY >> 8;
                    startY += sin * offsetX + cos * offsetY >> 8;
                }
                final int dx = RaceScene.projX - startX;
                final int dy = RaceScene.projY - startY;
                int reach;
                // Reach is 240 for a ball in front of that point and 120 behind it.
                if (dx * cos + dy * sin < 0) {
                    reach = 120;
                } else {
                    reach = 240;
                }
                int gap;
                // A ball farther than reach - 20 pulls the unit along toward it until the gap is
                // reach - 20, or the kick is refused past reach + 150. Example: reach 240 and gap
                // 300 give scale 68, a move of about 80.
                if ((gap = MathUtil.approxLength(dx, dy)) > reach - 20) {
                    if (gap > reach + 150) {
                        return false;
                    }
                    final int scale = (gap - reach + 20 << 8) / gap;
                    this.posX += dx * scale >> 8;
                    this.posY += dy * scale >> 8;
                    updateTargeting();
                }
            } else if (aimSpeed <= 492 && aimVecZ <= 59) {
                action = 12;
            } else {
                action = 11;
            }
        } else {
            action = 26;
        }
        // The aim must be copied before startAction, because startAction picks mirrored sequences
        // from dirX and aimVecX.
        dirX = aimVecX;
        dirY = aimVecY;
        dirZ = aimVecZ;
        // updateState runs the first frame inside startAction, so a frame-0 kick happens now.
        startAction(38, action, resumeState);
        return true;
    }

    // Picks a team-mate to aim at and leaves its aim vector in the shared aim fields
    public final Unit findPassReceiver(final int height, final int range, final boolean onlyAhead, final boolean checkPath) {
        // Mates are tried in the side's order from Arena.sortedIndices.
        final byte[] team = Arena.sortedIndices[this.side];
        Unit best = null;
        int bestDistance = 8388607;
        boolean bestClear = false;
        int bestX = 0;
        int bestY = 0;
        int bestLead = 0;
        int bestRange = 0;
        for (int slot = 0; slot < 11; ++slot) {
            final Unit mate;
            // With onlyAhead the scan stops at this unit, so only mates listed before it are
            // tried.
            if ((mate = Arena.pitchPlayers[team[slot]]) == this) {
                if (onlyAhead) {
                    break;
                }
                continue;
            }
            else {
                // The first dead mate ends the scan.
                if (mate.dead) {
                    break;
                }
                // With onlyAhead, keeper-flagged mates are skipped.
                if (onlyAhead && (mate.flags & 0x1) != 0x0) {
                    continue;
                }
                if (mate.leadPointX > 13440 || mate.leadPointX < -13440 || mate.leadPointY > 8704 || mate.leadPointY < -8704) {
                    continue;
                }
                final int aimResult;
                // Code 0 is a usable aim within the pace and cone limits.
                if ((aimResult = this.aimAt(mate.leadPointX, mate.leadPointY, 0, height, range, checkPath)) == 0) {
                    final boolean clear = this.hasClearPath(1024);
                    // A clear path returns at once when onlyAhead is set or aimHeadingCos exceeds
                    // aheadConeCos; otherwise the mate only becomes a candidate.
                    if (clear && (onlyAhead || Unit.aimHeadingCos > Unit.aheadConeCos)) {
                        return mate;
                    }
                    // Once a clear candidate is held nothing replaces it; a clear mate replaces an
                    // unclear one whatever its distance, and an unclear mate needs a smaller
                    // aimGroundDistance and onlyAhead off.
                    if (bestClear || (!clear && (onlyAhead || Unit.aimGroundDistance >= bestDistance))) {
                        continue;
                    }
                    best = mate;
                    bestDistance = Unit.aimGroundDistance;
                    bestClear = clear;
                    bestX = Unit.aimVecX;
                    bestY = Unit.aimVecY;
                    bestLead = Unit.aimVecZ;
                    bestRange = Unit.aimSpeed;
                }
                else {
                    // Code 3 (too fast or a flat drive) is kept only without a clear candidate,
                    // without onlyAhead, and when the mate is nearer; its aim is scaled down to
                    // range.
                    if (aimResult != 3 || bestClear || onlyAhead) {
                        continue;
                    }
                    if (Unit.aimGroundDistance >= bestDistance) {
                        continue;
                    }
                    best = mate;
                    bestDistance = Unit.aimGroundDistance;
                    // Example: range 492 and aimSpeed 600 give scale 209, so each aim component
                    // drops to about 82 percent.
                    final int scale = (range << 8) / Unit.aimSpeed;
                    bestX = Unit.aimVecX * scale >> 8;
                    bestY = Unit.aimVecY * scale >> 8;
                    bestLead = Unit.aimVecZ * scale >> 8;
                    bestRange = range;
                }
            }
        }
        // The chosen mate's aim is written back, because later aimAt calls in the loop overwrote
        // the shared fields.
        if (best != null) {
            Unit.aimVecX = bestX;
            Unit.aimVecY = bestY;
            Unit.aimVecZ = bestLead;
            Unit.aimSpeed = bestRange;
        }
        return best;
    }

    /**
     * Kicks along a fixed vector with resume state 24; the two trailing arguments are not read.
     */
    private final boolean kickAlong(final int vecX, final int vecY, final int unusedA, final int unusedB) {
        if (!this.canReachBall()) {
            return false;
        }
        Unit.aimVecX = vecX;
        Unit.aimVecY = vecY;
        Unit.aimVecZ = 0;
        // The vector's own length becomes aimSpeed.
        Unit.aimSpeed = MathUtil.approxLength3D(vecX, vecY, 0);
        return this.startKickMove(24);
    }

    private final boolean kickStraightAhead(final int height, final int range, final int resumeState) {
        if (!this.canReachBall()) {
            return false;
        }
        int flat;
        // When the requested height is not above the ball, the kick is flat with full range.
        if (height <= RaceScene.posZ) {
            flat = range;
            Unit.aimVecZ = 0;
        }
        else {
            // Above RaceScene.posZ the range splits into a vertical lead sqrt(lift) and a flat part
            // sqrt(range² − lift), lift being 30 times the height difference. Example: height 900
            // over 0 with range 551 gives lift 27000, lead 164 and flat 525.
            final int lift = (height - RaceScene.posZ) * 15 << 1;
            flat = MathUtil.sqrt(range * range - lift);
            Unit.aimVecZ = MathUtil.sqrt(lift);
        }
        // The flat part points along the heading, and aimSpeed stays range as the total.
        Unit.aimVecX = flat * MathUtil.cos(this.heading) >> 8;
        Unit.aimVecY = flat * MathUtil.sin(this.heading) >> 8;
        Unit.aimSpeed = range;
        return this.startKickMove(resumeState);
    }

    // Aims at the best-scored open cell in front of the unit
    private final boolean kickToOpenSpace(final int resumeState) {
        if (!this.canReachBall()) {
            return false;
        }
        int maxHeight;
        int maxSpeed;
        // Bit 0 of flags raises the height and speed limits; otherwise a RaceScene.posZ above 416
        // lowers them.
        if ((this.flags & 0x1) != 0x0) {
            maxHeight = 2000;
            maxSpeed = 708;
        }
        else if (RaceScene.posZ > 416) {
            maxHeight = 950;
            maxSpeed = 354;
        }
        else {
            maxHeight = 1100;
            maxSpeed = 492;
        }
        // Carry estimate: the rise and fall times from maxHeight down to a landing height of 505,
        // turned into a flight time. Flight time times the flat speed gives range.
        final int rise = MathUtil.sqrt(maxHeight - RaceScene.posZ << 8);
        final int reach = (rise + MathUtil.sqrt(maxHeight - 505 << 8)) * Unit.flightTimeScale >> 8;
        final int lift = rise * Unit.spreadScale >> 8;
        final int flat = MathUtil.sqrt(maxSpeed * maxSpeed - lift * lift);
        final int range = reach * flat >> 8;
        // Side 0 looks for the highest cellHeights and side 1 for the lowest.
        int bestScore = (this.side == 0) ? -32767 : 32767;
        int bestX = 0;
        int bestY = 0;
        int bestDistance = 0;
        final int cos = MathUtil.cos(this.heading);
        final int sin = MathUtil.sin(this.heading);
        // Cells 32 to 479 are rows 1 to 14; columns 0 and 31 are skipped.
        for (int cell = 32; cell < 480; ++cell) {
            if ((cell & 0x1F) == 0x0 || (cell & 0x1F) == 0x1F) {
                continue;
            }
            final int score = Arena.cellHeights[cell];
            // For side 0 the test is score ≥ bestScore, so later ties win; for side 1 the score
            // must be strictly lower.
            if ((this.side == 0) ^ (score < bestScore)) {
                Arena.setCellFromIndex(cell);
                final int dx = Arena.cellX - this.posX;
                final int dy = Arena.cellY - this.posY;
                final int gap;
                // A cell counts only within range and inside the aimCosine cone ahead.
                if ((gap = MathUtil.approxLength(dx, dy)) >= range || dx * cos + dy * sin <= gap * Unit.aimCosine) {
                    continue;
                }
                bestScore = score;
                bestX = dx;
                bestY = dy;
                bestDistance = gap;
            }
        }
        // bestDistance stays 0 when no cell qualified.
        if (bestDistance == 0) {
            return false;
        }
        // When aimAt cannot solve the landing at 505, a fixed vector of flat and lift toward the
        // cell is used.
        if (this.aimAt(this.posX + bestX, this.posY + bestY, 505, maxHeight, maxSpeed, false) != 0) {
            final int scale = (flat << 8) / bestDistance;
            Unit.aimVecX = bestX * scale >> 8;
            Unit.aimVecY = bestY * scale >> 8;
            Unit.aimVecZ = lift;
            Unit.aimSpeed = maxSpeed;
        }
        return this.startKickMove(resumeState);
    }

    private final boolean stopBall(final int resumeState) {
        // Only units with ballReach bit 0x4, and only while the ball's horizontal speed is at
        // most 354; the aim is zeroed.
        if ((this.ballReach & 0x4) != 0x0 && MathUtil.approxLength(RaceScene.velX, RaceScene.velY) <= 354) {
            this.desiredSpeed = 0;
            this.dirX = 0;
            this.dirY = 0;
            this.dirZ = 0;
            // RaceScene.kick with a zero direction stops the ball at the unit.
            RaceScene.kick(this);
            this.setAction(resumeState, true);
            return true;
        }
        return false;
    }

    /**
     * Passes to the receiver's lead point; with needClear every fallback is refused.
     */
    private final boolean passTo(final Unit receiver, final int height, final int range, final boolean needClear, final int resumeState) {
        if (!this.canReachBall()) {
            return false;
        }
        if (receiver != null && receiver != this) {
            final int aimResult;
            // The aim is solved with the cone check on, then the path is checked for opponents
            // when needClear is set.
            if ((aimResult = this.aimAt(receiver.leadPointX, receiver.leadPointY, 0, height, range, true)) == 0) {
                if (needClear && !this.hasClearPath(1024)) {
                    return false;
                }
                if (this.startKickMove(resumeState)) {
                    return true;
                }
                return false;
            }
            else {
                if (needClear) {
                    return false;
                }
                // Code 3 is accepted by scaling the aim down to range.
                if (aimResult == 3) {
                    final int scale = (range << 8) / Unit.aimSpeed;
                    Unit.aimVecX = Unit.aimVecX * scale >> 8;
                    Unit.aimVecY = Unit.aimVecY * scale >> 8;
                    Unit.aimVecZ = Unit.aimVecZ * scale >> 8;
                    Unit.aimSpeed = range;
                    return this.startKickMove(resumeState);
                }
            }
        }
        else if (needClear) {
            return false;
        }
        // No receiver, or an aim that failed otherwise: a flat kick of 354 straight ahead.
        return this.kickStraightAhead(0, 354, resumeState);
    }

    // Aims ahead of the receiver towards the opposing goal line
    private final boolean passIntoSpace(final Unit receiver, final boolean needClear, final int resumeState) {
        if (!canReachBall()) {
            return false;
        }
        int aimX;
        int aimY;
        if (receiver != null && receiver != this) {
            int goalX;
            if (this.side == 0) {
                goalX = 13440;
            } else {
                goalX = -13440;
            }
            int goalY;
            // While the receiver is within x ±9216 the lead runs straight toward the goal line;
            // deeper, it aims toward y 0.
            if (MathUtil.abs(receiver.posX) < 9216) {
                goalY = receiver.posY;
            } else {
                goalY = 0;
            }
            final int toGoalX = goalX - receiver.posX;
            final int toGoalY = goalY - receiver.posY;
            final int toGoal = MathUtil.approxLength(toGoalX, toGoalY);
            final int gap = MathUtil.approxLength(receiver.posX - posX, receiver.posY - this.posY);
            // The lead is gap * 115 / 354 + 768 along the receiver's line to the goal. Example:
            // gap 3540 gives 1150 + 768 = 1918 ahead.
            final int lead = (gap * 115 / 354 + 768 << 8) / toGoal;
            aimX = receiver.posX + (toGoalX * lead >> 8);
            aimY = receiver.posY + (toGoalY * lead >> 8);
            // The aim is kept at least 1536 short of the goal line and within y ±7168.
            if (this.side == 0 && aimX > 11904) {
                aimX = 11904;
            } else if (this.side == 1 && aimX < -11904) {
                aimX = -11904;
            }
            if (aimY > 7168) {
                aimY = 7168;
            } else if (aimY < -7168) {
                aimY = -7168;
            }
        } else {
            if (needClear) {
                return false;
            }
            // Without a receiver the ball goes to a fixed point 2816 short of the opposing goal
            // line at y 0.
            if (this.side == 0) {
                aimX = 10624;
            } else {
                aimX = -10624;
            }
            aimY = 0;
        }
        final int aimResult;
        // An apex of 0 asks for a flat drive or a ground pass, paced at most 492.
        if ((aimResult = aimAt(aimX, aimY, 0, 0, 492, true)) == 0) {
            if (needClear && !hasClearPath(1024) || !startKickMove(resumeState)) {
                return false;
            }
            // The aim point and receiver are kept in the shared holdPoint and supportRunner.
            if (receiver != null) {
                holdPoint[0] = aimX;
                holdPoint[1] = aimY;
                supportRunner = receiver;
            }
            return true;
        }
        if (needClear) {
            return false;
        }
        if (aimResult == 3) {
            // 125952 is 492 << 8, so the aim is scaled to speed 492.
            final int scale = 125952 / aimSpeed;
            aimVecX = aimVecX * scale >> 8;
            aimVecY = aimVecY * scale >> 8;
            aimVecZ = aimVecZ * scale >> 8;
            aimSpeed = 492;
            return startKickMove(resumeState);
        }
        // Otherwise a normal pass to the receiver's lead point is tried.
        return passTo(receiver, 0, 492, needClear, resumeState);
    }

    /**
     * Finds a receiver through findPassReceiver and kicks with the aim it left in the shared
     * fields.
     */
    private final boolean passToNearest(final int height, final int range, final int searchMode, final int resumeState) {
        if (!canReachBall()) {
            return false;
        }
        // Mode 2 limits the search to mates before this unit with bit 0 of flags clear; only searchMode
        // 0 falls back to the flat aim ahead.
        if (findPassReceiver(height, range, searchMode == 2, true) != null) {
            return startKickMove(resumeState);
        }
        if (searchMode != 0) {
            return false;
        }
        return kickStraightAhead(0, 354, resumeState);
    }

    private final boolean crossBall(final int resumeState) {
        if (!canReachBall()) {
            return false;
        }
        int aimResult;
        // Crosses go to the side's cross target, or to a point 2816 short of the opposing goal at
        // y 0, arriving at height 505.
        if (Arena.crossTargets[this.side] != null && Arena.crossTargets[this.side] != this) {
            aimResult = aimAt(Arena.crossTargets[this.side].leadPointX, Arena.crossTargets[this.side].leadPointY, 505, 900, 551, false);
        } else {
            int goalX;
            if (this.side == 0) {
                goalX = 10624;
            } else {
                goalX = -10624;
            }
            aimResult = aimAt(goalX, 0, 505, 900, 551, false);
        }
        if (aimResult == 3) {
            // 141056 is 551 << 8, so a too-fast cross is scaled to speed 551.
            final int scale = 141056 / aimSpeed;
            aimVecX = aimVecX * scale >> 8;
            aimVecY = aimVecY * scale >> 8;
            aimVecZ = aimVecZ * scale >> 8;
            aimSpeed = 551;
        } else if (aimHeadingCos < -coneFactor && Arena.controlledPlayer == this) {
            return kickStraightAhead(900, 551, resumeState);
        }
        return startKickMove(resumeState);
    }

    // Lofts the ball to a team-mate standing near the landing distance, else straight ahead
    private final boolean loftedPass(final int height, final int range, final int resumeState) {
        if (!canReachBall()) {
            return false;
        }
        // The rise time up to height and the fall time down to 505 give the flight time; the
        // vertical part comes from the rise.
        final int rise = MathUtil.sqrt(height - RaceScene.posZ << 8);
        final int reach = (rise + MathUtil.sqrt(height - 505 << 8)) * flightTimeScale >> 8;
        aimVecZ = rise * spreadScale >> 8;
        aimSpeed = range;
        // The flat part keeps the 3D length at range.
        final int flat = MathUtil.sqrt(range * range - aimVecZ * aimVecZ);
        // landing is the estimated carry distance.
        final int landing = reach * flat >> 8;
        final int cos = MathUtil.cos(heading);
        final int sin = MathUtil.sin(heading);
        final byte[] team = Arena.sortedIndices[side];
        Unit mate;
        // The scan stops at the first dead mate; the unit itself fails the aimGroundDistance test, its
        // distance being 0.
        for (int slot = 0; slot < 11 && !(mate = Arena.pitchPlayers[team[slot]]).dead; slot++) {
            aimVecX = mate.posX - posX;
            aimVecY = mate.posY - posY;
            // A mate counts when it is within 512 of the landing distance and ahead within
            // coneFactor.
            if ((aimGroundDistance = MathUtil.approxLength(aimVecX, aimVecY)) != 0 && MathUtil.abs(aimGroundDistance - landing) <= 512 && aimVecX * cos + aimVecY * sin >= aimGroundDistance * coneFactor) {
                final int scale;
                // The flat part is pointed at that mate.
                aimVecX = (scale = (flat << 8) / aimGroundDistance) * aimVecX >> 8;
                aimVecY = scale * aimVecY >> 8;
                return startKickMove(resumeState);
            }
        }
        // With no such mate the loft goes straight ahead.
        aimVecX = flat * cos >> 8;
        aimVecY = flat * sin >> 8;
        return startKickMove(resumeState);
    }

    private final boolean passAndSupport(final Unit receiver, final boolean needClear, final int resumeState) {
        // Units not on side 0 also need rollAttribute(0).
        if (this.side != 0 && !rollAttribute(0)) {
            return false;
        }
        if (!canReachBall()) {
            return false;
        }
        if (receiver != null && receiver != this) {
            final int aimResult;
            // Apex 0 asks for a flat drive or ground pass paced at most 492.
            if ((aimResult = aimAt(receiver.leadPointX, receiver.leadPointY, 0, 0, 492, true)) == 0) {
                if (needClear && !hasClearPath(1024) || !startKickMove(resumeState)) {
                    return false;
                }
                // The passer then plans its own run forward.
                planSupportRun(receiver);
                return true;
            }
            if (needClear) {
                return false;
            }
            if (aimResult == 3) {
                final int scale = 125952 / aimSpeed;
                aimVecX = aimVecX * scale >> 8;
                aimVecY = aimVecY * scale >> 8;
                aimVecZ = aimVecZ * scale >> 8;
                aimSpeed = 492;
                return startKickMove(resumeState);
            }
        }
        if (needClear) {
            return false;
        }
        return kickStraightAhead(0, 354, resumeState);
    }

    // Marks this unit as the passer and sets the point it should run to
    private final boolean planSupportRun(final Unit receiver) {
        if (receiver != null && receiver != this) {
            lastPasser = this;
            // The hold point is 3840 toward the opposing goal, clamped by the side's offside line,
            // and 2560 from the receiver's y back toward the passer, clamped to ±8704.
            if (side == 0) {
                holdPoint[0] = posX + 3840;
                if (holdPoint[0] > Arena.offsideLines[side]) {
                    holdPoint[0] = Arena.offsideLines[side];
                }
            } else if (side == 1) {
                holdPoint[0] = posX - 3840;
                if (holdPoint[0] < Arena.offsideLines[side]) {
                    holdPoint[0] = Arena.offsideLines[side];
                }
            }
            if (receiver.posY - posY >= 0) {
                holdPoint[1] = receiver.posY - 2560;
            } else {
                holdPoint[1] = receiver.posY + 2560;
            }
            if (holdPoint[1] > 8704) {
                holdPoint[1] = 8704;
            } else if (holdPoint[1] < -8704) {
                holdPoint[1] = -8704;
            }
            // supportRunner equal to this unit makes runToHoldPoint move it.
            supportRunner = this;
            return true;
        }
        return false;
    }

    private final boolean returnPass(final int unused) {
        if (lastPasser != null && lastPasser.side == side && lastPasser != this) {
            if (passIntoSpace(lastPasser, false, 16)) {
                lastPasser = null;
                return true;
            }
            // A failed return pass sends the unit to its anchor point when it is the side's
            // anchor, else to the ball position; false is still returned.
            this.desiredSpeed = 153;
            if (Arena.candidates[side] == this) {
                setAim(Arena.candidateInfo[side][0], Arena.candidateInfo[side][1], true, true);
            } else {
                setAim(RaceScene.posX, RaceScene.posY, true, true);
            }
        }
        return false;
    }

    private final boolean runToHoldPoint() {
        if (supportRunner == this) {
            // The run ends, and supportRunner is cleared, once the unit or the ball position is
            // within 1024 of the hold point.
            if (MathUtil.approxLength(holdPoint[0] - posX, holdPoint[1] - posY) >= 1024 && MathUtil.approxLength(holdPoint[0] - RaceScene.posX, holdPoint[1] - RaceScene.posY) >= 1024) {
                setAim(holdPoint[0], holdPoint[1], true, false);
                this.desiredSpeed = 153;
                this.steerEnable = 1;
                return true;
            }
            supportRunner = null;
        }
        return false;
    }

    /**
     * Chips a throw with arrival height 208, apex 528 and pace 275; the kick always resumes in
     * state 29.
     */
    private final boolean chipPass(final Unit receiver, final boolean needClear, final int unused) {
        if (!canReachBall()) {
            return false;
        }
        if (receiver != null) {
            // A named receiver is tried only at its current position; failure falls through to the
            // straight throw.
            if (aimAt(receiver.posX, receiver.posY, 208, 528, 275, true) == 0) {
                if (needClear && !hasClearPath(1024) || !startKickMove(29)) {
                    return false;
                }
                return true;
            }
        } else {
            final byte[] team = Arena.sortedIndices[side];
            Unit mate;
            // Without a receiver, the first living mate in the side order with a solvable, clear
            // aim gets the throw.
            for (int slot = 0; slot < 11 && !(mate = Arena.pitchPlayers[team[slot]]).dead; slot++) {
                if (mate != this && aimAt(mate.posX, mate.posY, 208, 528, 275, true) == 0 && (!needClear || hasClearPath(1024))) {
                    return startKickMove(29);
                }
            }
        }
        if (needClear) {
            return false;
        }
        // The fallback throws straight ahead with the same height and pace.
        return kickStraightAhead(528, 275, 29);
    }

    // Shot at the opposing goal, stronger and higher with more shot power
    private final boolean shoot(final int resumeState) {
        if (!canReachBall()) {
            return false;
        }
        int goalX = 13440;
        if (side == 1) {
            goalX = -13440;
        }
        int goalY = 0;
        // The aim point moves 837 toward the side given by the sign of shotAimSide.
        if (shotAimSide > 0) {
            goalY += 837;
        } else if (shotAimSide < 0) {
            goalY -= 837;
        }
        int power;
        // Power rises from 492 at kickPower 0 to 588 at 152, then stays at 590.
        if (kickPower < 153) {
            power = 492 + (kickPower * 163 >> 8);
        } else {
            power = 590;
        }
        // The aim is the opposing goal point, at y 0 or 837 off it toward the chosen side.
        aimVecX = goalX - posX;
        aimVecY = goalY - posY;
        if ((aimGroundDistance = MathUtil.approxLength(aimVecX, aimVecY)) == 0) {
            return false;
        }
        // Refused when the goal lies in the cone behind the heading and ballDistance exceeds desiredSpeed.
        if (aimVecX * MathUtil.cos(heading) + aimVecY * MathUtil.sin(heading) < -aimGroundDistance * coneFactor && ballDistance > desiredSpeed) {
            return false;
        }
        int lift;
        // Lift grows to 56 at 153 and jumps to 66 just above; above RaceScene.posZ 416 it is 28
        // less.
        if (kickPower <= 153) {
            lift = 28 + (kickPower * 47 >> 8);
        } else {
            lift = 66 + ((kickPower - 153) * 69 >> 8);
        }
        if (RaceScene.posZ > 416) {
            lift -= 28;
        }
        // The ground vector is scaled to length power, and the vertical part is lift * power >> 8.
        final int scale = (power << 8) / aimGroundDistance;
        aimVecX = aimVecX * scale >> 8;
        aimVecY = aimVecY * scale >> 8;
        aimVecZ = lift * power >> 8;
        final int length;
        if ((length = MathUtil.approxLength3D(aimVecX, aimVecY, aimVecZ)) == 0) {
            return false;
        }
        // Renormalises so the 3D aim has length power. Example: kickPower 100 gives power 555 and
        // lift 46, a lead of 99 before this step.
        final int norm = (power << 8) / length;
        aimVecX = aimVecX * norm >> 8;
        aimVecY = aimVecY * norm >> 8;
        aimVecZ = aimVecZ * norm >> 8;
        aimSpeed = power;
        return startKickMove(resumeState);
    }

    // Shot at a random spot of the goal mouth, solved for a fixed ball speed of 590
    private final boolean shootAtGoal(final boolean aimForPost, final int clearRadius, final int resumeState) {
        // Both helpers first pass a roll on attributes[0].
        if (!rollAttribute(0)) {
            return false;
        }
        if (!canReachBall()) {
            return false;
        }
        int goalX;
        if (side == 0) {
            goalX = 13440;
        } else {
            goalX = -13440;
        }
        // The shot is refused when the unit is beyond the goal line it shoots at.
        if ((goalX > posX) != (side == 0)) {
            return false;
        }
        int goalY;
        // aimForPost aims at least 546 off the centre on a random side; otherwise anywhere across
        // ±1093.
        if (aimForPost) {
            if (MathUtil.nextRandom(2) == 0) {
                goalY = 546 + MathUtil.nextRandom(546);
            } else {
                goalY = -546 - MathUtil.nextRandom(546);
            }
        } else {
            goalY = MathUtil.nextRandom(2186) - 1093;
        }
        aimVecX = goalX - posX;
        aimVecY = goalY - posY;
        int targetHeight;
        // Beyond 1408 the target height is 192 plus nextRandom(468); closer, 36 plus
        // nextRandom(156).
        if ((aimGroundDistance = MathUtil.approxLength(aimVecX, aimVecY)) > 1408) {
            targetHeight = MathUtil.nextRandom(468) + 156 + 36;
        } else {
            targetHeight = MathUtil.nextRandom(156) + 36;
        }
        aimVecZ = targetHeight - RaceScene.posZ;
        // flightX and flightZ scale the distance and the rise by 15/256 and 15/128 before solving
        // for the ground speed. A negative discriminant means speed 590 cannot reach the point,
        // and the shot is refused.
        final int flightX = aimGroundDistance * 15 >> 8;
        final int flightZ = aimVecZ * 15 >> 7;
        final int discriminant;
        if ((discriminant = 1359 * (1359 - flightZ) - flightX * flightX) < 0) {
            return false;
        }
        final int horizontalSquared;
        final int horizontal = MathUtil.sqrt(horizontalSquared = 1359 - (flightZ >> 1) + MathUtil.sqrt(discriminant) << 7);
        aimVecX = aimVecX * horizontal / aimGroundDistance;
        aimVecY = aimVecY * horizontal / aimGroundDistance;
        // 348100 is 590 squared, so the vertical part keeps the total speed at aimSpeed 590.
        aimVecZ = MathUtil.sqrt(348100 - horizontalSquared);
        aimSpeed = 590;
        // A negative clearRadius skips the path check.
        if (clearRadius >= 0 && !hasClearPath(clearRadius)) {
            return false;
        }
        return startKickMove(resumeState);
    }


    // Long shot from outside the goal area at the far post, the one on the other side of the goal
    // from the unit, with no clear-path check. It flies at 590, as shootAtGoal's shots do, with
    // the lift of a mid-power shot (46): from 1408 to 5120 short of the goal line the ball passes
    // it at about 300 to 430, under the bar at 625.
    private final boolean tryCurlShot(final int resumeState) {
        if (!rollAttribute(0)) {
            return false;
        }
        if (!canReachBall()) {
            return false;
        }
        int goalX = 13440;
        if (side == 1) {
            goalX = -13440;
        }
        // The target post is the one on the opposite side of y 0 from the unit.
        int goalY = 837;
        if (posY > 0) {
            goalY = -837;
        }
        aimVecX = goalX - posX;
        aimVecY = goalY - posY;
        if ((aimGroundDistance = MathUtil.approxLength(aimVecX, aimVecY)) == 0) {
            return false;
        }
        final int scale = (590 << 8) / aimGroundDistance;
        aimVecX = aimVecX * scale >> 8;
        aimVecY = aimVecY * scale >> 8;
        aimVecZ = 46 * 590 >> 8;
        // Renormalises so the 3D aim has length 590, as in shoot.
        final int norm = (590 << 8) / MathUtil.approxLength3D(aimVecX, aimVecY, aimVecZ);
        aimVecX = aimVecX * norm >> 8;
        aimVecY = aimVecY * norm >> 8;
        aimVecZ = aimVecZ * norm >> 8;
        aimSpeed = 590;
        return startKickMove(resumeState);
    }

    /**
     * Commits action 38/20 when both sequences 36 and 37 exist and the
     * predicted ball position four steps ahead is low and close enough.
     */
    private final boolean tryDodge(int resumeState) {
        if (!canReachBall())
            return false;

        if (animation.hasSequence(36)
                && animation.hasSequence(37)) {
            RaceScene.predict(4);
            // The ball four steps ahead must be at most 72 high and within 240 of where the unit
            // will be two steps ahead.
            if (RaceScene.projZ > 72 ||
                    MathUtil.approxLength(RaceScene.projX - posX
                            - (velX << 1),
                    RaceScene.projY - posY - (velY << 1)) >= 240)
                return false;
            startAction(38, 20, resumeState);
            return true;
        }

        return false;
    }


    private final boolean tryMoveAvoidingCrowd() {
        if (!canReachBall())
            return false;

        // The crowd move only starts with the ball at the unit's feet.
        if ((ballReach & 4) == 0)
            return false;

        int avoidX = 0;
        int avoidY = 0;

        int origX = side != 0 ? -13440 : 13440;
        int distX = origX - RaceScene.posX;
        int distY = RaceScene.posY;
        int origDist = MathUtil.approxLength(distX, distY);
        if (origDist != 0) {
            // The pull from the ball toward the opposing goal point has length about 157, whatever
            // the distance.
            int w = 40192 / origDist;
            avoidX += distX * w >> 8;
            avoidY -= distY * w >> 8;
        }

        // push away from every other unit, weighted by inverse squared distance
        int i = 11 - teamOffset;
        // The loop covers the 11 units of the other team. The push is about 160768 / distance, so
        // an opponent 1256 away pushes about 128.
        int end = i + 11;
        while (i != end)
        {
            Unit vi = Arena.pitchPlayers[i];
            distX = vi.posX - posX;
            distY = vi.posY - posY;
            int distSq = (distX * distX + distY * distY) >> 8;
            if (distSq != 0) {
                int w = 160768 / distSq;
                avoidX -= distX * w >> 8;
                avoidY -= distY * w >> 8;
            }
            i++;
        }

        // Near an edge (x ±12416, y ±7680) the move may not push the ball further out.
        if (RaceScene.posX <= -12416)
            avoidX = MathUtil.max(avoidX, 0);
        else if (RaceScene.posX >= 12416)
            avoidX = MathUtil.min(avoidX, 0);

        if (RaceScene.posY <= -7680)
            avoidY = MathUtil.max(avoidY, 0);
        else if (RaceScene.posY >= 7680)
            avoidY = MathUtil.min(avoidY, 0);

        int avoidMag = MathUtil.approxLength(avoidX, avoidY);
        // A combined push shorter than 46 leaves the ball alone.
        if (avoidMag < 46)
            return false;

        int speedBudget;
        // The touch length is 78 when the push points behind the heading, 157 at speeds below 133,
        // and 215 otherwise.
        if (avoidX * MathUtil.cos(heading) + avoidY
            * MathUtil.sin(heading) < 0)
            speedBudget = 78;
        else if (speed < 133)
            speedBudget = 157;
        else
            speedBudget = 215;

        int scale = (speedBudget << 8) / avoidMag;
        dirX = avoidX * scale >> 8;
        dirY = avoidY * scale >> 8;
        dirZ = 0;

        // Touching the ball may knock down opponents right at it.
        knockDownNearbyOpponents(17);

        RaceScene.kick(this);
        return true;
    }

    private final boolean tryTackleHolder(int resumeState)
    {
        // No tackle on a teammate, when the opposing flag is set, with the ball already at this
        // unit's feet, for a flag-0x1 unit, or with the ball behind and beyond 240.
        if (Arena.lastToucher == null
            || Arena.lastToucher.side == side
            || Arena.candidateInfo[side][5] == 1
            || (ballReach & 4) != 0
            || (flags & 1) != 0
            || (ballReach & 1) == 0)
            return false;

        // With the ball ahead (cosine above 32/256), the unit snaps its heading to the ball and
        // turns its velocity with it.
        if (MathUtil.cos(heading) * toBallX
            + MathUtil.sin(heading) * toBallY > ballDistance * 32)
        {
            heading = MathUtil.atan2(toBallX, toBallY);
            velX = MathUtil.cos(heading) * speed >> 8;
            velY = MathUtil.sin(heading) * speed >> 8;
        }

        int dot = MathUtil.cos(heading) * MathUtil.cos(Arena.lastToucher.heading)
            + MathUtil.sin(heading) * MathUtil.sin(Arena.lastToucher.heading);
        // Facing away from the carrier's heading, or 540 or more from the ball, gives a slide
        // (23); otherwise a side lunge, 25 or 24 by which side the carrier is on.
        if (dot <= 0 || ballDistance >= 540)
        {
            startAction(38, 23, resumeState);
            return true;
        }

        int lx = Arena.lastToucher.posX - posX;
        int ly = Arena.lastToucher.posY - posY;
        if (MathUtil.cos(heading) * ly
            < MathUtil.sin(heading) * lx)
        {
            startAction(38, 25, resumeState);
            return true;
        }

        startAction(38, 24, resumeState);
        return true;
    }

    private final boolean knockDownNearbyOpponents(int command)
    {
        boolean hit = false;

        // Only the 11 units of the other team are checked.
        int i = 11 - teamOffset;
        int end = i + 11;
        while (i != end)
        {
            Unit opponent = Arena.pitchPlayers[i];
            if (!opponent.dead)
            {
                // Only opposing units with ballReach 4, not flagged and not already in mode-38
                // actions 10/14/23/24/25 are hit. They must also be within 480 and have no higher
                // attributes[3]>>2 than this unit. Every match is hit, not just the first.
                if (opponent != null
                    && opponent.side != side
                    && (opponent.ballReach & 4) != 0
                    && !opponent.dead
                    && (opponent.flags & 1) == 0
                    && (opponent.mode != 38
                            || opponent.action2 != 10 && opponent.action2 != 14
                            && opponent.action2 != 23 && opponent.action2 != 24
                            && opponent.action2 != 25)
                    && MathUtil.approxLength(opponent.posX - posX, opponent.posY - posY) <= 480
                    && attributes[3] >> 2 >= opponent.attributes[3] >> 2)
                {
                    // The hit unit plays command 10 and goes to state 17 after it.
                    opponent.startAction(38, 10, 17);
                    hit = true;
                }
            }
            i++;
        }
        return hit;
    }

    private final boolean tryShoulderCharge(int resumeState)
    {
        if (Arena.lastToucher == null
            || Arena.lastToucher.side == side
            || (Arena.lastToucher.ballReach & 2) == 0)
            return false;

        // The ball must be ahead within cos(42).
        if (MathUtil.sin(heading)
                * toBallY
            + MathUtil.cos(heading)
                * toBallX <= MathUtil.cos(
                42)
                * ballDistance)
            return false;

        // Within 420, low and ahead: the unit faces the ball, realigns its velocity and starts
        // command 22.
        if (ballDistance < 420
            && RaceScene.posZ <= 72
            && (ballReach & 1) != 0)
        {
            heading = MathUtil.atan2(
                toBallX, toBallY);
            velX = MathUtil.cos( heading )
                    * speed >> 8;
            velY = MathUtil.sin( heading ) * speed
                >> 8;
            startAction(38, 22, resumeState);
            return true;
        }
        return false;
    }

    private final boolean tryKeeperCatch() {
        // No catch from a teammate's kick.
        if (Arena.lastKicker != null && Arena.lastKicker.side == side)
            return false;

        RaceScene.predict(2);

        // Each band uses its own look-ahead: chest height (148 to 416) at 2 steps gives 28, low
        // balls at 4 steps give 27, 416 to 594 at 2 steps give 30, 594 to 773 at 6 steps give 31.
        // All need the ball within 240, and all resume in state 35.
        if (RaceScene.projZ <= 416
                && RaceScene.projZ >= 148
                && MathUtil.approxLength(
                    posX - RaceScene.projX, posY - RaceScene.projY)
                    < 240) {
            startAction(38, 28, 35);
            return true;
        }

        RaceScene.predict(4);

        if (RaceScene.projZ <= 148
                && MathUtil.approxLength(
                    posX - RaceScene.projX, posY - RaceScene.projY)
                    < 240) {
            startAction(38, 27, 35);
            return true;
        }

        // predict overwrites RaceScene.projX/Y/Z, and the previous test left step 4 in them. Each
        // height band therefore queries its own look-ahead again before testing.
        RaceScene.predict(2);

        if (RaceScene.projZ > 416
                && RaceScene.projZ <= 594
                && MathUtil.approxLength(
                    posX - RaceScene.projX, posY - RaceScene.projY)
                    < 240) {
            startAction(38, 30, 35);
            return true;
        }

        RaceScene.predict(6);

        if (RaceScene.projZ > 594
                && RaceScene.projZ <= 773
                && MathUtil.approxLength(
                    posX - RaceScene.projX, posY - RaceScene.projY)
                    < 240) {
            startAction(38, 31, 35);
            return true;
        }

        return false;
    }

    private final boolean tryKeeperAction() {
        // Any pending event blocks keeper decisions.
        if (Arena.eventFlags != 0)
            return false;

        // Only a ball in the keeper's own half is considered.
        boolean ballOnLeft = RaceScene.posX < 0;
        boolean selfOnLeft = side == 0;
        if (ballOnLeft != selfOnLeft)
            return false;

        // The dive logic runs inside a box of y ±3753 beyond x ±10624, and not after a teammate's
        // kick.
        if (posY < 3753 && posY > -3753
                && (posX > 10624 || posX < -10624)
                && (Arena.lastKicker == null
                        || Arena.lastKicker.side != side)) {

            if (tryKeeperCatch())
                return true;

            // A dive is considered only when the ball heads into the goal and the keeper faces out
            // of it.
            if (RaceScene.headsIntoGoal(30)
                    && (side != 0
                            || MathUtil.cos(heading) >= 0)
                    && (side != 1
                            || MathUtil.cos(heading) <= 0)) {
                int perpX, perpY;

                // Inside the goal area the crossing line is the y axis through the keeper;
                // elsewhere it is perpendicular to the heading.
                if ((side == 0 && posX < -12032 && posX > -13440
                        || side == 1 && posX > 12032 && posX < 13440)
                        && posY < 2345
                        && posY > -2345) {
                    perpX = MathUtil.cos(64);
                    perpY = MathUtil.sin(64);
                } else {
                    perpX = MathUtil.cos(heading + 64);
                    perpY = MathUtil.sin(heading + 64);
                }

                int[] forkPos = new int[3];

                // first predicted ball segment that crosses the line through this unit
                int segIdx = -1;
                // Up to 15 predicted segments are walked; the fork is the midpoint of the first
                // one that crosses the line.
                RaceScene.predict(0);
                int prevX = RaceScene.projX, prevY = RaceScene.projY, prevZ = RaceScene.projZ;
                for (int i = 0; i < 15; i++) {
                    RaceScene.predict(i + 1);
                    if (MathUtil.lineCrossesSegment(prevX, prevY, RaceScene.projX, RaceScene.projY,
                            posX, posY, perpX, perpY)) {
                        forkPos[0] = prevX + RaceScene.projX >> 1;
                        forkPos[1] = prevY + RaceScene.projY >> 1;
                        forkPos[2] = prevZ + RaceScene.projZ >> 1;
                        segIdx = i;
                        break;
                    }
                    prevX = RaceScene.projX;
                    prevY = RaceScene.projY;
                    prevZ = RaceScene.projZ;
                }

                if (segIdx != -1) {
                    int forkDx = forkPos[0] - posX;
                    int forkDy = forkPos[1] - posY;
                    int distToFork = MathUtil.approxLength(forkDx, forkDy);
                    int forkPosX = posX;
                    int forkPosY = posY;
                    if (distToFork != 0) {
                        // Distance reachable in segIdx steps, in 8.8 form along the fork
                        // direction. For example, skill value 100, segIdx 3 and distToFork 600 give
                        // step 128, which moves the point half way toward the fork.
                        int step = (Arena.sideSkills[side][13] << 8) * segIdx
                                / distToFork;
                        forkPosX += forkDx * step >> 8;
                        forkPosY += forkDy * step >> 8;
                    }

                    // The fork must be on the field, at least 240 away, and not closer than the
                    // point the keeper can reach in segIdx steps.
                    if (forkPos[0] <= 13440
                            && forkPos[0] >= -13440
                            && distToFork >= 240
                            && distToFork >= MathUtil.approxLength(
                                    posX - forkPosX, posY - forkPosY)) {

                        int dir = MathUtil.atan2(forkDx, forkDy);
                        // leftSide tells which side of the heading the fork lies on, mirrored for
                        // side 1.
                        boolean leftSide = (side == 0)
                                ^ (MathUtil.sin(dir - heading) < 0);

                        int dxNorm = MathUtil.cos(dir);
                        int dyNorm = MathUtil.sin(dir);

                        // dirSector is 2 near the x axis, 3 for a steep +y direction and 1 for a
                        // steep -y direction; dirIdx is then 1, 2 or 0.
                        int dirSector;
                        int absDx = dxNorm >= 0 ? dxNorm : -dxNorm;
                        if (dyNorm >= 0) {
                            if (dyNorm < absDx >> 1)
                                dirSector = 2;
                            else
                                dirSector = 3;
                        } else {
                            if (dyNorm > -(absDx >> 1))
                                dirSector = 2;
                            else
                                dirSector = 1;
                        }

                        int dirIdx;
                        if (dirSector == 0)
                            dirIdx = dirSector;
                        else if (dirSector < 4)
                            dirIdx = dirSector - 1;
                        else
                            dirIdx = dirSector - 2;

                        int px = posX;
                        int py = posY;
                        int bestHeightGap = 8388607;
                        int bestStep = -1;
                        int diveReach = -1;
                        int forkReach = -1;
                        int diveSet = 0;

                        // Short dives walk ten table steps along the fork direction. A step counts
                        // when its reach point is farther out than the fork, and the smallest
                        // height gap wins.
                        for (int i = 0; i < 10; i++) {
                            px += Arena.selectionOrder[60 + (dirIdx << 4) + i] * dxNorm >> 8;
                            py += Arena.selectionOrder[60 + (dirIdx << 4) + i] * dyNorm >> 8;
                            int[] result = diveReachPoint(i >> 1, px, py, leftSide, false);
                            if (MathUtil.approxLength(posX - result[0], posY - result[1])
                                    > MathUtil.approxLength(posX - forkPos[0], posY - forkPos[1])) {
                                int heightGap = MathUtil.abs(result[2] - forkPos[2]);
                                if (heightGap < bestHeightGap) {
                                    diveReach = MathUtil.approxLength(result[0] - posX, result[1] - posY);
                                    forkReach = MathUtil.approxLength(forkPos[0] - posX, forkPos[1] - posY);
                                    bestStep = i;
                                    diveSet = 0;
                                    bestHeightGap = MathUtil.abs(result[2] - forkPos[2]);
                                }
                            }
                        }

                        px = posX;
                        py = posY;
                        // Long dives start at step 4 and count only when the ball is above the
                        // reach point.
                        for (int i = 4; i < 10; i++) {
                            px += Arena.selectionOrder[0 + dirIdx * 20 + i] * dxNorm >> 8;
                            py += Arena.selectionOrder[0 + dirIdx * 20 + i] * dyNorm >> 8;
                            int[] result = diveReachPoint(i >> 1, px, py, leftSide, true);
                            if (MathUtil.approxLength(posX - result[0], posY - result[1])
                                    > MathUtil.approxLength(posX - forkPos[0], posY - forkPos[1])) {
                                if (forkPos[2] > result[2]
                                        && MathUtil.abs(result[2] - forkPos[2]) < bestHeightGap) {
                                    diveReach = MathUtil.approxLength(result[0] - posX, result[1] - posY);
                                    forkReach = MathUtil.approxLength(forkPos[0] - posX, forkPos[1] - posY);
                                    bestStep = i;
                                    diveSet = 1;
                                    bestHeightGap = MathUtil.abs(result[2] - forkPos[2]);
                                }
                            }
                        }

                        // The dive is committed only when the ball reaches the line before the
                        // chosen step; with no step found bestStep stays -1.
                        if (segIdx < bestStep) {
                            aimAngle = dir;
                            // aimRatio shrinks the dive so that it ends at the fork. Example:
                            // forkReach 300 and diveReach 400 give 192.
                            if (diveReach != -1)
                                aimRatio = (forkReach << 8) / diveReach;

                            // Long dives use 33 or 32 and short dives 34 or 35, by leftSide.
                            if (diveSet != 0) {
                                if (leftSide)
                                    startAction(38, 33, 38);
                                else
                                    startAction(38, 32, 38);
                            } else if (leftSide)
                                startAction(38, 34, 38);
                            else
                                startAction(38, 35, 38);

                            return true;
                        }
                    }
                }
            }

            if (Arena.lastKicker != null
                    && Arena.lastKicker.side != side
                    && (Arena.lastKicker.ballReach & 2) != 0
                    && RaceScene.posZ <= 148
                    && posY <= 3753 && posY >= -3753
                    && (side != 0 || posX <= -10624)
                    && (side != 1 || posX >= 10624)) {
                // A rush (command 13) needs the kicker's position six steps on, from its velocity,
                // to be ahead of the keeper and within six of the keeper's own steps.
                int distX = RaceScene.posX + 6 * Arena.lastKicker.velX - posX;
                int distY = RaceScene.posY + 6 * Arena.lastKicker.velY - posY;
                int speedX = 6 * velX;
                int speedY = 6 * velY;
                if (distX * MathUtil.cos(heading) + distY * MathUtil.sin(heading) >= 0
                        && MathUtil.approxLength(distX, distY)
                                <= MathUtil.approxLength(speedX, speedY)) {
                    startAction(38, 13, 38);
                    return true;
                }
            }
        }

        // A keeper that can reach the ball first tries a throw to a mate ahead.
        if (passToNearest(1100, 492, 2, 32))
            return true;

        // kickToOpenSpace is tried when the keeper faces forward, unless it is inside the box
        // beyond x ±11136 with y ±4649 and the candidate check lets it keep the ball.
        if (!((Arena.candidates[1 - side] == null
                        || Arena.candidates[side] == null
                        || Arena.lastToucher == null
                        || Arena.lastToucher.side != side
                        || Arena.candidateInfo[side][3] >= Arena.candidateInfo[1 - side][3]
                        && (Arena.candidateInfo[side][3] != 20
                                || Arena.candidateInfo[side][4] >= Arena.candidateInfo[1 - side][4]))
                    && (side != 0 || posX <= -11136)
                    && (side != 1 || posX >= 11136)
                    && posY <= 4649 && posY >= -4649)
                && ((side == 0 && MathUtil.cos(heading) > 0)
                        || (side == 1 && MathUtil.cos(heading) < 0))
                && kickToOpenSpace(32))
            return true;

        // Inside the box beyond x ±10624 with y ±5161, a crowd move is the last option.
        if ((side == 0 && posX < -10624
                || side == 1 && posX > 10624)
                && posY < 5161 && posY > -5161
                && tryMoveAvoidingCrowd())
            return true;

        return false;
    }

    private final boolean rollAttribute(int index) {
        // A higher attribute lowers the bound: attributes 8 gives nextRandom(2), and 0 to 3 give
        // nextRandom(4).
        return MathUtil.nextRandom(4 - (attributes[index] >> 2)) == 0;
    }

    private final void regenEnergy(int amount) {
        // delta is scaled by Arena.timeScale.
        int delta = amount * Arena.timeScale;
        energy += delta;

        // The bonus adds |delta| * rate >> 8 in both directions, so a drain is softened and a
        // recovery speeded. Example: amount -20 with rate 64 gives -20 + 5 = -15.
        energy += MathUtil.abs(delta) * Arena.energyRates[side][staminaClass] >> 8;

        if (energy < 0)
            energy = 0;
        else if (energy > 65536)
            energy = 65536;
    }

    public static final void regenAllEnergy(int amount)
    {
        int i = Arena.pitchPlayers.length;
        while (--i >= 0)
        {
            Unit vi = Arena.pitchPlayers[i];
            // Each unit gains amount * 5 * (256 + its rate), capped at 65536 only from above;
            // amount 1 with rate 0 gives 1280.
            int delta = amount * 5 * (256
                    + Arena.energyRates[vi.side][vi.staminaClass]);
            vi.energy = MathUtil.min(0x10000,
                    vi.energy + delta);
        }
    }


    public final void renderAt(int x, int y) {
        Sprite sprite = animation;
        // Layers 1 to 3 are the body.
        for (int spriteLayer = 1; spriteLayer < 4; spriteLayer++) {
            sprite.draw(x, y, spriteLayer, true);
        }

        // Layer 4 (the ball) is drawn only while this unit holds the ball. Layer 0 is never drawn
        // here.
        if (placeHeldBall(true)) {
            animation.draw(x, y, 4, true);
        }
        animation.draw(x, y, 5, true);
        animation.draw(x, y, 6, true);

        // The animation advances once per drawn frame unless the game is paused; finishFrame does
        // the same for a unit that is not drawn.
        if (!Arena.wasPaused) {
            animation.advance();
        }

        int markerSourceY;
        // A marker is drawn only above the controlled unit or the pass target.
        if (Arena.showSelection && this == Arena.controlledPlayer) {
            markerSourceY = 0;
        }
        else if (Arena.showPassTarget && this == Arena.userPassTarget) {
            // The pass target marker switches between frames 4 and 8 with the parity of markFlags.
            if ((markFlags & 1) == 0) {
                markerSourceY = 4;
            } else {
                markerSourceY = 8;
            }
        }
        else {
            return;
        }
        GameCanvas.drawTransformed(GameCanvas.graphics, Arena.overlayImage,
                0, markerSourceY, 6, 4,
                0, x, y - 20, 17);
    }

    /**
     * Places the held ball without drawing and advances the animation.
     */
    public final void finishFrame() {
        placeHeldBall(false);
        if (!Arena.wasPaused) {
            animation.advance();
        }
    }

    private final boolean placeHeldBall(boolean drawing) {
        if (RaceScene.ballHolder != this) {
            return false;
        }

        // An empty layer 4 releases the ball. When drawing, the ball is projected from its own
        // position instead.
        if (animation.getWidth(4) == 0) {
            RaceScene.ballHolder = null;
            if (drawing) {
                Arena.projectPoint(RaceScene.posX,
                        RaceScene.posY, RaceScene.posZ,
                        Arena.mirrorView);
                RaceScene.drawBall(Arena.screenX,
                        Arena.screenY);
            }
            return false;
        }

        // The offset and size of layer 4 on screen give the ball's extent relative to the unit.
        int extentX = (animation.getOffsetX(4) << 1)
                + animation.getWidth(4);
        int extentY = (animation.getOffsetY(4) << 1)
                + animation.getHeight(4);

        // convert the screen extent of layer 4 back into a world offset
        int screenLift = (RaceScene.posZ * 2203 >> 8) + (extentY << 7);
        // Fixed-point conversion of the layer-4 screen extent into a world offset: worldDy comes from
        // the vertical extent plus the ball height, and worldDx is scaled by worldDy. Keep the constants
        // and the operation order together, because the integer divisions truncate at each step.
        int worldDy = screenLift * -39673 / (screenLift * 211 + 39202992 >> 8);
        int worldDx = extentX * (worldDy * 211 + 10156288) / 544486;

        // mirrorView flips the x side on which the ball is placed.
        if (Arena.mirrorView)
        {
            RaceScene.posX = posX - worldDx;
        }
        else
        {
            RaceScene.posX = posX + worldDx;
        }
        RaceScene.posY = posY + worldDy;
        return true;
    }

    public final void applyPose() {
        // Applies the stage last chosen by chooseFacingPose.
        animation.setFacing(facingStage);
    }

    public final void chooseFacingPose() {
        // In state 12, actionTimer up to 2 forces stage 0.
        if (mode == 12 && actionTimer <= 2) {
            facingStage = 0;
            return;
        }

        int hcos = MathUtil.cos(heading);
        int hsin = MathUtil.sin(heading);

        // Each long constant is a set of sequence numbers, one bit per sequence; isFront, isSide
        // and isAngle test whether the current sequence belongs to it.
        long mask = 1L << (animation.seqIndex >> 1);
        boolean isFront = (mask & 0x1fe980b800000000L) != 0L;
        boolean isSide = (mask & 0x8e0c0c00000000L) != 0L;
        boolean isAngle = (mask & 0xc0400c00000L) != 0L;

        int absHcos = MathUtil.abs(hcos);

        // The stage follows the heading: 2 when |sin| is below |cos| / 2, 3 or 1 up to 2|cos|, 4
        // or 0 beyond that. isSide sequences stay at 2 unless they are also isAngle, and isFront
        // sequences do not reach 4 or 0 unless they are isSide.
        if (hsin >= 0) {
            if (hsin >= absHcos >> 1 && !isSide || isAngle) {
                if (hsin >= (absHcos << 1) && !isFront || isSide) {
                    facingStage = 4;
                    // For stage 4 or 0 with a sequence outside this set, flags is cleared and the
                    // x mirror choice below is skipped.
                    if ((mask & 0x3c3f378000L) == 0L) {
                        animation.flags = 0;
                        return;
                    }
                } else {
                    facingStage = 3;
                }
            } else {
                facingStage = 2;
            }
        } else {
            if (hsin <= -(absHcos >> 1) && !isSide || isAngle) {
                if (hsin <= -(absHcos << 1) && !isFront || isSide) {
                    facingStage = 0;
                    if ((mask & 0x3c3f378000L) == 0L) {
                        animation.flags = 0;
                        return;
                    }
                } else {
                    facingStage = 1;
                }
            } else {
                facingStage = 2;
            }
        }

        // flags is 0 when cos(heading) ≥ 0 XOR mirrorView, and 2 otherwise.
        if (hcos >= 0 ^ Arena.mirrorView) {
            animation.flags = 0;
        } else {
            animation.flags = 2;
        }
    }

    public final void loadModel() {
        int modelIndex;
        // Flag-0x1 units use the alternative body and kit 2 on layer 2; the others use their
        // side's kit on both layers 1 and 2.
        if ((flags & 1) != 0) {
            modelIndex = 2;
            if (altBodyBytes == null && altBodyShorts == null) {
                altBodyBytes = Arena.loadBytes(35710, 15540);
                altBodyShorts = Arena.loadShorts(51250, 244);
            }
            animation = new Sprite(7, altBodyBytes, altBodyShorts);
        } else {
            modelIndex = side;
            if (bodyBytes == null) {
                bodyBytes = Arena.loadBytes(3914, 31612);
                bodyShorts = Arena.loadShorts(35526, 184);
            }
            animation = new Sprite(7, bodyBytes, bodyShorts);
        }

        // A new Sprite is created on every call, so sequence and frame state starts over.
        animation.anchor = 33;

        // Bits 2 and 3 give the head index 0 to 3.
        int headIndex = (appearanceBits & 0xc) >> 2;
        int feetIndex = (appearanceBits & 3);
        // feetIndex always ends as 0, so layers 5 and 6 share one feet image.
        if (feetIndex >= 1)
            feetIndex = 0;

        // Layers: 0 label, 1 and 2 kit, 3 head, 4 ball, 5 and 6 feet, each with its image and
        // rectangle table.
        animation.setImage(0, Arena.labelImages);
        animation.setImage(1, Arena.kitImages[side]);
        animation.setImage(2, Arena.kitImages[modelIndex]);
        animation.setImage(3, Arena.headImages[headIndex]);
        animation.setImage(4, RaceScene.ballImage);
        animation.setImage(5, Arena.feetImages[feetIndex]);
        animation.setImage(6, Arena.feetImages[feetIndex]);

        animation.rectTables[0] = Arena.labelBytes;
        animation.rectTables[1] = Arena.kitRects[side];
        animation.rectTables[2] = Arena.kitRects[modelIndex];
        animation.rectTables[3] = Arena.headRects;
        animation.rectTables[4] = RaceScene.ballRects;
        animation.rectTables[5] = Arena.feetRects;
        animation.rectTables[6] = Arena.feetRects;
    }


    private final void placeBehindBall() {
        // Like state 8's entry, this lets the unit stand near the ball and off the pitch.
        steerDisable = 96;
        velY = 0;
        velX = 0;

        // The angle is 0x50 (80) or 0x30 (48) by eventFlags 0x10, negated by 0x40 and masked, so
        // -48 becomes 208.
        if ((Arena.eventFlags & 0x10) != 0)
        {
            setPieceAngle = 0x50;
        }
        else
        {
            setPieceAngle = 0x30;
        }
        if ((Arena.eventFlags & 0x40) != 0)
        {
            setPieceAngle = -setPieceAngle;
        }

        setPieceAngle &= 255;
        // The unit is placed 512 from the ball, opposite to setPieceAngle.
        posX = RaceScene.posX - (MathUtil.cos(setPieceAngle) * 512 >> 8);
        posY = RaceScene.posY - (MathUtil.sin(setPieceAngle) * 512 >> 8);
        updateTargeting();
    }

    private final void placeAtBallSide() {
        velX = 0;
        velY = 0;
        // eventFlags 0x10 puts the unit 960 below the ball in x with angle 0, facing +x; otherwise
        // 960 above with angle 128.
        if ((Arena.eventFlags & 0x10) != 0) {
            posX = RaceScene.posX - 960;
            setPieceAngle = 0;
        } else {
            posX = RaceScene.posX + 960;
            setPieceAngle = 128;
        }
        posY = RaceScene.posY;
        updateTargeting();
    }

    private final void placeAtCentre() {
        // Placed 160 from x 0 on its own side, facing the other half.
        steerDisable = -1;
        velX = 0;
        velY = 0;
        if (side == 0) {
            posX = -160;
            heading = 0;
        } else {
            posX = 160;
            heading = 128;
        }
        posY = 0;
        updateTargeting();
    }

	private final void placeForThrowIn() {
		this.steerDisable = -1;
		this.velX = 0;
		this.velY = 0;
		this.posX = RaceScene.posX;
		this.posY = RaceScene.posY;
		this.updateTargeting();
		RaceScene.ballHolder = this;
		RaceScene.posZ = 512;
		// eventFlags bit 0 (the ball went out over the -y touchline) picks heading 64 and a target
		// 256 ahead in +y, into the pitch; otherwise -64 and 256 in -y.
		if ((Arena.eventFlags & 1) != 0x0) {
			this.heading = 64;
		} else {
			this.heading = -64;
		}
		if ((Arena.eventFlags & 1) != 0x0) {
			this.moveTo(this.posX, this.posY + 256);
		} else {
			this.moveTo(this.posX, this.posY - 256);
		}
	}

	/**
	 * Puts the unit at the ball's x + dx, dz closer to y 0 than the ball.
	 */
	public final void placeBeside(final int dx, final int dz) {
		this.posX = RaceScene.posX + dx;
		this.posY = RaceScene.posY;
		if (this.posY < 0) {
			this.posY += dz;
		} else {
			this.posY -= dz;
		}
		this.updateTargeting();
	}

	private final void startKeeperHold() {
		this.steerDisable = -1;
		this.velX = 0;
		this.velY = 0;
		// The facing point is x 0 at the same y, so the keeper turns out of its goal.
		this.moveTo(0, this.posY);
		this.steerEnable = 1;
		this.desiredSpeed = 76;
		if (this.side == 0) {
			// The aim point is x ∓12288 at the keeper's own y.
			this.setAim(-12288, this.posY, true, true);
		} else {
			this.setAim(12288, this.posY, true, true);
		}
		RaceScene.ballHolder = this;
		RaceScene.posZ = 59;
		// actionTimer is kept only when the previous action was 10.
		if (this.lastAction != 10) {
			this.actionTimer = 0;
		}
		// Only game states 2 and 6 enter state 8; endKeeperHold returns 8 to 2.
		if (Arena.gameState == 2 || Arena.gameState == 6) {
			Arena.setPossessionSide(this.side, false);
			Arena.setGameState(8);
		}
	}

	private final void endKeeperHold() {
		// Only when the next state is not another keeper-hold state are steering and gameState
		// restored.
		if (this.action != 10 && this.action != 35) {
			this.aimMode = 2;
			this.steerDisable = 0;
			if (Arena.gameState == 8) {
				Arena.setGameState(2);
			}
		}
	}

	/**
	 * force is needed to replace a running action 38.
	 */
	public final void setAction(final int nextAction, final boolean force) {
		// Requests for 19 and 38 are dropped here; startSetPieceKick assigns 19 directly.
		if (nextAction == 38 || nextAction == 19) {
			return;
		} else if (this.action == 38 && !force) {
			// An action 38 in progress is only replaced when forced; otherwise the request is queued.
			this.returnMode = nextAction;
			return;
		}
		this.action = nextAction;
	}

	public final void rollCelebration() {
		// In gameState 13 the kind is 1 plus nextRandom(5), otherwise nextRandom(6).
		this.celebrationKind = ((Arena.gameState == 13) ? 1 : 0) + MathUtil.nextRandom(6 - ((Arena.gameState == 13) ? 1 : 0));
		// 2 and 4 are moved up to 3 and 5, so they never remain.
		if (this.celebrationKind == 2 || this.celebrationKind == 4) {
			++this.celebrationKind;
		}
	}

	/**
	 * Sets action directly, bypassing setAction's filter. setPieceKick is static, so the last
	 * caller's kind wins.
	 */
	private final void startSetPieceKick(final int unusedAction, final int kickKind) {
		this.action = 19;
		Unit.setPieceKick = kickKind;
	}

	// Reads big-endian shorts: the table count, then per table its frame count,
	// the values per frame and the values themselves.
	public static final void loadStepOffsets() {
		// Loads resource 866 into GameCanvas.resourceData; the tables are indexed by the action
		// command.
		GameCanvas.loadResource(0, 866);
		int cursor = 0;
		final short count = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
		Unit.stepOffsets = new short[count][][];
		for (int table = 0; table < count; table++) {
			final short frames = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
			Unit.stepOffsets[table] = new short[frames][];
			final short values = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
			for (int frame = 0; frame != frames; frame++) {
				Unit.stepOffsets[table][frame] = new short[values];
				for (int value = 0; value < values; value++) {
					Unit.stepOffsets[table][frame][value] = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
				}
			}
		}
	}

	private final void updateState() {
		// aboutDone starts as the animation's finished flag; for commands up to 13 the step
		// table's end replaces it below.
		boolean aboutDone = this.animation.isFinished();
		final int elapsed = this.animation.elapsed;
		// actOver marks the contact frame; the controlled unit's kick input is reset after it.
		boolean actOver = false;
		switch (this.action2) {
		case 1:
			// When the move ends with the ball still held, it is released at half the unit's
			// velocity.
			if (aboutDone && RaceScene.ballHolder == this) {
				this.dirX = this.velX >> 1;
				this.dirY = this.velY >> 1;
				this.dirZ = 0;
				RaceScene.kick(this);
			}
			this.readKickInput(-1);
			break;
		case 4:
		case 5:
			// Shots aim with steerUserShot until frame 3, kick at frame 3 if touching, and slow
			// the animation at frame 12.
			if (elapsed <= 3) {
				this.steerUserShot();
				if (elapsed == 3) {
					if ((this.ballReach & 0x4) != 0x0) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			} else if (elapsed == 12) {
				this.animation.setFrameTicks(2, true);
			}
			break;
		case 6:
			if (elapsed <= 4) {
				this.steerUserShot();
				if (elapsed == 4) {
					if ((this.ballReach & 0x4) != 0x0) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		case 7:
			if (elapsed == 4) {
				if ((this.ballReach & 0x4) != 0x0) {
					RaceScene.kick(this);
					Unit.lastKickTick = GameCanvas.frameTick;
				}
				actOver = true;
			}
			break;
		case 8:
			if (elapsed == 5) {
				if ((this.ballReach & 0x4) != 0x0) {
					RaceScene.kick(this);
					Unit.lastKickTick = GameCanvas.frameTick;
				}
				actOver = true;
			}
			break;
		// Commands 9 and 15 kick at frame 1 and allow a pass-and-go tap before it.
		case 9:
			if (elapsed <= 1) {
				this.checkPassAndGo();
				if (elapsed == 1) {
					if ((this.ballReach & 0x4) != 0x0) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		// A knocked-down unit slows its animation at frame 12.
		case 10:
			if (elapsed == 12) {
				this.animation.setFrameTicks(1, true);
				break;
			}
			break;
		case 11:
			// Keeper throws release at frames 14 (command 11) and 13 (command 12).
			if (elapsed == 14 && RaceScene.ballHolder == this) {
				RaceScene.kick(this);
			}
			break;
		case 12:
			if (elapsed == 13 && RaceScene.ballHolder == this) {
				RaceScene.kick(this);
			}
			break;
		case 13: {
			// The rush hits every unit within 480. An opponent in a dodge (20) when the keeper
			// lacks the ball causes a foul and a fall (14); others are knocked down (10).
			for (int remaining = Arena.pitchPlayers.length; remaining > 0; remaining--) {
				Unit other = Arena.pitchPlayers[remaining - 1];
				if (other != this && (other.flags & 1) == 0x0 && (other.mode != 38 || (other.action2 != 14 && other.action2 != 10))) {
					final int d = MathUtil.approxLength(this.posX - other.posX, this.posY - other.posY);
					if (d < 480) {
						if (other.side != this.side) {
							if (RaceScene.ballHolder != this && other.mode == 38 && other.action2 == 20) {
								Arena.startFoul(this, this.posX, this.posY, true);
								other.startAction(38, 14, 18);
							} else {
								other.startAction(38, 10, 18);
							}
						} else {
							other.startAction(38, 10, 18);
						}
					}
				}
			}
			// The keeper grabs a ball within 480 and below 148.
			this.ballReach |= 0x8;
			if (this.ballDistance < 480 && RaceScene.posZ < 148) {
				RaceScene.ballHolder = this;
				RaceScene.velY = 0;
				RaceScene.velZ = 0;
				RaceScene.velX = 0;
			}
			// The exit command depends on whether this unit holds the ball.
			if (aboutDone) {
				if (RaceScene.ballHolder != this) {
					this.startAction(38, 29, 32);
					return;
				}
				this.startAction(38, 29, 35);
				return;
			}
			break;
		}
		// A fallen unit slides with its velocity for frames 0 to 11, slows its frames at 15, and
		// gets up through command 29.
		case 14:
			if (aboutDone) {
				this.startAction(38, 29, this.returnMode);
				return;
			}
			if (12 <= elapsed) {
				if (elapsed == 15) {
					this.animation.setFrameTicks(13, true);
				}
				break;
			}
			this.posX += this.velX;
			this.posY += this.velY;
			break;
		case 15:
			if (elapsed <= 1) {
				this.checkPassAndGo();
				if (elapsed == 1) {
					if ((this.ballReach & 0x4) != 0x0) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		// Each volley checks its own height window at frame 3: 416 to 505 for 16, above 416 up to
		// 594 for 17, above 0 up to 416 for 18.
		case 16:
			if (elapsed <= 3) {
				this.checkPassAndGo();
				this.steerUserShot();
				this.ballReach |= 0x8;
				if (elapsed == 3) {
					if (RaceScene.posZ >= 416 && RaceScene.posZ <= 505 && this.ballDistance <= 240) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		case 17:
			if (elapsed <= 3) {
				this.checkPassAndGo();
				this.steerUserShot();
				this.ballReach |= 0x8;
				if (elapsed == 3) {
					if (RaceScene.posZ > 416 && RaceScene.posZ <= 594 && this.ballDistance <= 240) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		case 18:
			if (elapsed <= 3) {
				this.steerUserShot();
				this.ballReach |= 0x8;
				if (elapsed == 3) {
					if (RaceScene.posZ > 0 && RaceScene.posZ <= 416 && this.ballDistance <= 240) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		case 19:
			this.ballReach |= 0x8;
			if (aboutDone) {
				this.startAction(38, 29, this.returnMode);
				return;
			}
			if (elapsed <= 6) {
				this.steerUserShot();
				if (elapsed == 6) {
					// The overhead kick connects only at height 416 to 505, and then only when
					// nextRandom(4) is not 0.
					if (RaceScene.posZ > 416 && RaceScene.posZ < 505 && this.ballDistance <= 240 && MathUtil.nextRandom(4) != 0) {
						RaceScene.kick(this);
						Unit.lastKickTick = GameCanvas.frameTick;
					}
					actOver = true;
				}
			}
			break;
		case 20:
			if (elapsed == 4) {
				final int headingCos = MathUtil.cos(this.heading);
				final int headingSin = MathUtil.sin(this.heading);
				int veerX;
				int veerY;
				if (this.animation.seqIndex >> 1 == 36 ^ MathUtil.cos(this.heading) < 0) {
					// This turns the heading vector an eighth turn and halves it. E.g. cos 256,
					// sin 0 gives veerX = veerY = 128, then a velocity of 76, 76 after the 153 >> 8
					// scale.
					veerX = headingCos - headingSin >> 1;
					veerY = headingSin + headingCos >> 1;
				} else {
					veerX = headingCos + headingSin >> 1;
					veerY = headingSin - headingCos >> 1;
				}
				this.velX = veerX * 153 >> 8;
				this.velY = veerY * 153 >> 8;
				Unit.lastKickTick = GameCanvas.frameTick;
				if ((this.ballReach & 0x4) != 0x0) {
					this.knockDownNearbyOpponents(17);
					RaceScene.ballHolder = this;
					RaceScene.posZ = 36;
				}
				actOver = true;
			}
			// The dodge moves on frames 0, 1 and from 6 onward, and is fixed in place in between.
			if (elapsed < 2 || elapsed >= 6) {
				this.posX += this.velX;
				this.posY += this.velY;
			}
			if (elapsed > 4) {
				this.readKickInput(-1);
			}
			if (aboutDone && RaceScene.ballHolder == this) {
				// The release speed is velocity plus velocity >> shift. attributes[1] below 8
				// gives shift 0, double speed; 8 to 11 gives 1.5 times; 12 to 15 gives 1.25 times.
				int shift = (this.attributes[1] >> 2) - 1;
				if (shift < 0) {
					shift = 0;
				}
				this.dirX = this.velX + (this.velX >> shift);
				this.dirY = this.velY + (this.velY >> shift);
				this.dirZ = 0;
				RaceScene.kick(this);
			}
			break;
		case 22:
			// The charge connects from frame 1 with the ball within 276, low, and a passed roll on
			// attributes[2].
			if (elapsed >= 1 && this.ballDistance <= 276 && RaceScene.posZ <= 72 && this.rollAttribute(2)) {
				if (Arena.lastToucher != null && Arena.lastToucher != this) {
					final int holderDist = MathUtil.approxLength(this.posX - Arena.lastToucher.posX, this.posY - Arena.lastToucher.posY);
					if (holderDist <= 640) {
						// A positive dot product means the headings are less than a quarter turn
						// apart. A skillTable value of 0 or less skips the random roll.
						if (MathUtil.cos(this.heading) * MathUtil.cos(Arena.lastToucher.heading) + MathUtil.sin(this.heading) * MathUtil.sin(Arena.lastToucher.heading) > 0 && Arena.skillTable[Arena.skillLevel][12] > 0 && MathUtil.nextRandom(Arena.skillTable[Arena.skillLevel][12]) == 0) {
							Arena.startFoul(this, this.posX, this.posY, false);
						}
						// The carrier within 640 is knocked down whether or not a foul was called.
						Arena.lastToucher.startAction(38, 10, 18);
					}
				}
				final int pathRadius = 157;
				this.dirX = MathUtil.cos(this.heading) * pathRadius >> 8;
				this.dirY = MathUtil.sin(this.heading) * pathRadius >> 8;
				// The touch is turned around when the heading points toward the own end, so it
				// always pushes the ball forward.
				if ((this.side == 0 && MathUtil.cos(this.heading) < 0) || (this.side == 1 && MathUtil.cos(this.heading) > 0)) {
					this.dirX = -this.dirX;
					this.dirY = -this.dirY;
				}
				this.dirZ = 0;
				RaceScene.kick(this);
				Unit.lastKickTick = GameCanvas.frameTick;
				break;
			}
			break;
		// The slide moves the unit every frame and probes a point 160 ahead.
		case 23: {
			this.posX += this.velX;
			this.posY += this.velY;
			final int probeDist = 160;
			final int probeX = this.posX + (MathUtil.cos(this.heading) * probeDist >> 8);
			final int probeY = this.posY + (MathUtil.sin(this.heading) * probeDist >> 8);
			if (elapsed <= 6) {
				final int probeToBall = MathUtil.approxLength(probeX - RaceScene.posX, probeY - RaceScene.posY);
				if (RaceScene.ballHolder == null && probeToBall <= 286 && RaceScene.posZ <= 72) {
					this.dirX = (this.dirY = 0);
					if (this.speed > 0) {
						// Strength grows with speed: speed 200 gives 39 + 233 = 272.
						final int strength = 39 + (299 * this.speed >> 8);
						this.dirX = this.velX * strength / this.speed;
						this.dirY = this.velY * strength / this.speed;
					}
					this.dirZ = 0;
					RaceScene.kick(this);
				}
				for (int remaining = Arena.pitchPlayers.length; remaining > 0; remaining--) {
					Unit other = Arena.pitchPlayers[remaining - 1];
					if (other != this && (other.flags & 1) == 0x0 && (other.mode != 38 || (other.action2 != 14 && other.action2 != 10))) {
						final int probeToPlayer = MathUtil.approxLength(probeX - other.posX, probeY - other.posY);
						if (probeToPlayer < 200) {
							// An opponent facing the same way within cos(8) is hit from behind: a
							// foul and a fall (14); others are knocked down (10).
							if (other.side != this.side && MathUtil.cos(this.heading) * MathUtil.cos(other.heading) + MathUtil.sin(this.heading) * MathUtil.sin(other.heading) > MathUtil.cos(8) << 8) {
								Arena.startFoul(this, probeX, probeY, true);
								other.startAction(38, 14, 18);
							} else {
								other.startAction(38, 10, 18);
							}
						}
					}
				}
			}
			if (this.speed > 0) {
				final int oldSpeed = this.speed;
				// Slows by launchSpeed / 6 per tick and rescales velocity in 8-bit fixed point to
				// keep its direction; e.g. speed 120 down to 100 gives ratio 213, and velX 60
				// becomes 49.
				this.speed -= this.launchSpeed / 6;
				if (this.speed < 0) {
					this.velX = (this.velY = (this.speed = 0));
					break;
				}
				final int ratio = (this.speed << 8) / oldSpeed;
				this.velX = this.velX * ratio >> 8;
				this.velY = this.velY * ratio >> 8;
				break;
			}
			break;
		}
		case 24:
		case 25: {
			this.posX += this.velX;
			this.posY += this.velY;
			// The probe swings 12 per frame up to 60 from the heading, to one side for 24 and the
			// other for 25.
			int angleOffset = (elapsed < 5) ? (elapsed * 12) : 60;
			if (this.action2 == 24) {
				angleOffset = this.heading + angleOffset;
			} else {
				angleOffset = this.heading - angleOffset;
			}
			final int probeDist = 160;
			final int probeX = this.posX + (MathUtil.cos(angleOffset) * probeDist >> 8);
			final int probeY = this.posY + (MathUtil.sin(angleOffset) * probeDist >> 8);
			final int probeToBall = MathUtil.approxLength(probeX - RaceScene.posX, probeY - RaceScene.posY);
			// At frame 4 the carrier is fouled within 50 and knocked down within 440.
			if (elapsed == 4) {
				if (Arena.lastToucher != null && Arena.lastToucher != this && Arena.lastToucher.side != this.side && (Arena.lastToucher.flags & 0x1) == 0x0) {
					final int holderDist = MathUtil.approxLength(this.posX - Arena.lastToucher.posX, this.posY - Arena.lastToucher.posY);
					if (holderDist < 50) {
						Arena.startFoul(this, probeX, probeY, true);
						Arena.lastToucher.startAction(38, 14, 18);
					} else if (holderDist < 440) {
						Arena.lastToucher.startAction(38, 10, 18);
					}
				}
			}
			// From frame 4, a free low ball near the probe is moved to the probe at height 36 and
			// stopped.
			if (elapsed >= 4 && RaceScene.ballHolder == null && probeToBall <= 286 && RaceScene.posZ <= 72) {
				RaceScene.setPosition(probeX, probeY, 36, false);
				this.dirX = (this.dirY = (this.dirZ = 0));
				RaceScene.kick(this);
			}
			if (elapsed <= 5) {
				final int oldSpeed = this.speed;
				// Slows by launchSpeed / 5 only during the first six ticks; at zero or below the
				// unit stops.
				this.speed -= this.launchSpeed / 5;
				if (this.speed <= 0) {
					this.velX = (this.velY = (this.speed = 0));
					break;
				}
				final int ratio = (this.speed << 8) / oldSpeed;
				this.velX = this.velX * ratio >> 8;
				this.velY = this.velY * ratio >> 8;
				break;
			}
			break;
		}
		// The throw-in releases at frame 3.
		case 26:
			if (elapsed == 3) {
				this.ballReach |= 0x8;
				RaceScene.kick(this);
			}
			break;
		// A low dive (27) holds any ball below 276 within 240; the return state then depends on
		// the catch.
		case 27:
			if (RaceScene.posZ < 276 && this.ballDistance < 240) {
				RaceScene.ballHolder = this;
				RaceScene.velY = 0;
				RaceScene.velZ = 0;
				RaceScene.velX = 0;
			}
			// The follow-up is 35 when this unit holds the ball, else 32.
			if (aboutDone) {
				if (RaceScene.ballHolder != this) {
					this.returnMode = 32;
				} else {
					this.returnMode = 35;
				}
			}
			break;
		// A chest catch (28) needs frame 2 or later and height 20 to 544.
		case 28:
			if (RaceScene.ballHolder != this) {
				if (elapsed >= 2 && RaceScene.posZ > 20 && RaceScene.posZ < 544 && this.ballDistance < 240) {
					RaceScene.ballHolder = this;
					RaceScene.velY = 0;
					RaceScene.velZ = 0;
					RaceScene.velX = 0;
				}
			}
			if (aboutDone) {
				if (RaceScene.ballHolder != this) {
					this.returnMode = 32;
				} else {
					this.returnMode = 35;
				}
			}
			break;
		// Jumps 30 and 31 test once, at frames 2 and 6, and catch or parry through RaceScene.
		case 30:
			if (elapsed == 2) {
				if (RaceScene.posZ > 288 && RaceScene.posZ < 722 && this.ballDistance < 240) {
					RaceScene.catchOrParry(this);
					break;
				}
				break;
			} else if (aboutDone) {
				if (RaceScene.ballHolder != this) {
					this.returnMode = 32;
					break;
				}
				this.returnMode = 35;
				break;
			}
			break;
		case 31:
			if (elapsed == 6) {
				if (RaceScene.posZ > 466 && RaceScene.posZ < 773 && this.ballDistance < 240) {
					RaceScene.catchOrParry(this);
					break;
				}
				break;
			} else if (aboutDone) {
				if (RaceScene.ballHolder != this) {
					this.returnMode = 32;
					break;
				}
				this.returnMode = 35;
				break;
			}
			break;
		case 32:
		case 33:
		case 34:
		case 35: {
			this.ballReach |= 0x8;
			final int aimCos = MathUtil.cos(this.aimAngle);
			final int aimSin = MathUtil.sin(this.aimAngle);
			final int absCos = (aimCos >= 0) ? aimCos : (-aimCos);
			int steerBand = 0;
			// The band is 2 near the x axis and 3 or 1 toward +y or -y, mapped to table rows as in
			// tryKeeperAction.
			if (aimSin >= 0) {
				steerBand = ((aimSin < absCos >> 1) ? 2 : 3);
			} else {
				steerBand = ((aimSin > -(absCos >> 1)) ? 2 : 1);
			}
			final int normalizedSteer = (steerBand == 0) ? steerBand : ((steerBand < 4) ? (steerBand - 1) : (steerBand - 2));
			final int angleIndex = (this.action2 != 33 && this.action2 != 32) ? (60 + (normalizedSteer << 4) + elapsed) : (0 + normalizedSteer * 20 + elapsed);
			// The table step is scaled by aimRatio and then by the side's dive skill
			// sideSkills[side][17].
			final int speedScale = Arena.selectionOrder[angleIndex] * this.aimRatio >> 8;
			final int scaledMove = speedScale * Arena.sideSkills[this.side][17] >> 8;
			this.posX += scaledMove * aimCos >> 8;
			this.posY += scaledMove * aimSin >> 8;
			// Checked only while the ball moves against this unit's heading, and never for
			// the last kicker.
			if (MathUtil.cos(this.heading) * RaceScene.velX + MathUtil.sin(this.heading) * RaceScene.velY < 0 && Arena.lastKicker != this) {
				final int frame = this.animation.frame;
				int baseIndex = 0;
				int stageIdx;
				// facingStage 0 maps to row 0, 1 to 3 map to rows 0 to 2, and 4 up map to two
				// less; the initial stage 2 uses row 1.
				if (this.facingStage == 0) {
					stageIdx = this.facingStage;
				} else if (this.facingStage < 4) {
					stageIdx = this.facingStage - 1;
				} else {
					stageIdx = this.facingStage - 2;
				}
				if (this.animation.seqIndex >> 1 == 58) {
					baseIndex = 288 + stageIdx * 60 + frame * 6;
				} else if (this.animation.seqIndex >> 1 == 57) {
					baseIndex = 108 + stageIdx * 60 + frame * 6;
				} else if (this.animation.seqIndex >> 1 == 59) {
					baseIndex = 612 + stageIdx * 48 + frame * 6;
				} else if (this.animation.seqIndex >> 1 == 56) {
					baseIndex = 468 + stageIdx * 48 + frame * 6;
				}
				// Each entry holds two end points (x, lift, height) of the swept segment.
				int offsetX1 = Arena.selectionOrder[baseIndex + 3];
				final byte lift1 = Arena.selectionOrder[baseIndex + 4];
				final byte height1 = Arena.selectionOrder[baseIndex + 5];
				int offsetX2 = Arena.selectionOrder[baseIndex];
				final byte lift2 = Arena.selectionOrder[baseIndex + 1];
				final byte height2 = Arena.selectionOrder[baseIndex + 2];
				if (this.side == 1) {
					offsetX1 = -offsetX1;
					offsetX2 = -offsetX2;
				}
				// Same fixed-point conversion as diveReachPoint, once for each end point of the
				// hand segment.
				final int z1 = (height1 << 16) / 2203;
				final int projY1 = this.posY + (lift1 * -39673 << 8) / (lift1 * 211 + 39202992 >> 8);
				final int projX1 = this.posX + offsetX1 * (projY1 * 211 - -10156288) / 272243;
				final int z2 = (height2 << 16) / 2203;
				final int projY2 = this.posY + (lift2 * -39673 << 8) / (lift2 * 211 + 39202992 >> 8);
				final int projX2 = this.posX + offsetX2 * (projY2 * 211 - -10156288) / 272243;
				RaceScene.projX = projX1 + projX2 >> 1;
				RaceScene.projY = projY1 + projY2 >> 1;
				RaceScene.projZ = z1 + z2 >> 1;
				// Both dot products positive means the ball projects strictly between the
				// two end points; only then is the distance test made, with radius
				// sideSkills[side][16].
				if ((RaceScene.posX - projX2) * (projX1 - projX2) + (RaceScene.posY - projY2) * (projY1 - projY2) + (RaceScene.posZ - z2) * (z1 - z2) > 0 && (RaceScene.posX - projX1) * (projX2 - projX1) + (RaceScene.posY - projY1) * (projY2 - projY1) + (RaceScene.posZ - z1) * (z2 - z1) > 0 && MathUtil.isNearLine(projX2, projY2, z2, projX1, projY1, z1, RaceScene.posX, RaceScene.posY, RaceScene.posZ, Arena.sideSkills[this.side][16])) {
					// A catch is refused during the first 11 frames of 32 and 33, and whenever the
					// ball speed exceeds 354; the ball is deflected instead.
					if (((this.action2 != 33 && this.action2 != 32) || elapsed >= 11) && MathUtil.approxLength3D(RaceScene.velY, RaceScene.velZ, RaceScene.velX) <= 354) {
						RaceScene.ballHolder = this;
						RaceScene.velY = 0;
						RaceScene.velZ = 0;
						RaceScene.velX = 0;
						// The caught ball snaps to the segment midpoint stored just above, with
						// its velocity zeroed.
						RaceScene.posX = RaceScene.projX;
						RaceScene.posY = RaceScene.projY;
						RaceScene.posZ = RaceScene.projZ;
					} else {
						final int segmentDx = projX1 - projX2;
						final int segmentDy = projY1 - projY2;
						// A deflected ball keeps half its ground speed and is turned 32 off the
						// segment direction.
						final int sp = MathUtil.approxLength(RaceScene.velX, RaceScene.velY);
						int ang = MathUtil.atan2(segmentDx, segmentDy);
						if ((this.animation.seqIndex >> 1 == 58 || this.animation.seqIndex >> 1 == 59) ^ this.side == 1) {
							ang -= 32;
						} else {
							ang += 32;
						}
						RaceScene.velX = MathUtil.cos(ang) * (sp >> 1) >> 8;
						RaceScene.velY = MathUtil.sin(ang) * (sp >> 1) >> 8;
						Arena.lastToucher = this;
					}
				}
			}
			// A keeper holding the ball with no event recovers into 35; otherwise into 33.
			if (aboutDone) {
				if (RaceScene.ballHolder == this && Arena.eventFlags == 0) {
					this.startAction(38, 29, 35);
					return;
				}
				this.startAction(38, 29, 33);
				return;
			}
			break;
		}
		}
		if (this.action2 <= 13) {
			// Move by this frame's offset, rotated by the heading.
			final short curveDx = Unit.stepOffsets[this.action2][elapsed][0];
			final short curveDy = Unit.stepOffsets[this.action2][elapsed][1];
			final int headingCos = MathUtil.cos(this.heading);
			final int headingSin = MathUtil.sin(this.heading);
			this.posX += headingCos * curveDx - headingSin * curveDy >> 8;
			this.posY += headingSin * curveDx + headingCos * curveDy >> 8;
			// The step table length decides when these commands end.
			aboutDone = (elapsed == Unit.stepOffsets[this.action2].length - 1);
		}
		// resetState runs only when a hit frame was reached and this is the controlled player.
		if (actOver && Arena.controlledPlayer == this) {
			resetState();
		}
		if (aboutDone) {
			// The queued returnMode becomes the next action, forced so that it replaces an action
			// 38.
			this.setAction(this.returnMode, true);
			return;
		}
	}

	private final void finishAction() {
		switch (this.action2) {
		case 1:
			// Commands 1 and 20 turn the heading to the velocity.
			this.heading = MathUtil.atan2(this.velX, this.velY);
			break;
		case 6:
		case 8: {
			// Commands 6 and 8 face along the kick and stop.
			this.heading = MathUtil.atan2(this.dirX, this.dirY);
			this.velX = 0;
			this.velY = 0;
			this.speed = 0;
			break;
		}
		case 10:
		case 14:
		case 22:
		case 27:
		case 28:
		case 29: {
			this.velX = 0;
			this.velY = 0;
			this.speed = 0;
			break;
		}
		case 19: {
			// After an overhead kick the unit faces back along x, the other way from before.
			if (MathUtil.cos(this.heading) < 0) {
				this.heading = 0;
			} else {
				this.heading = 128;
			}
			this.velX = 0;
			this.velY = 0;
			this.speed = 0;
			break;
		}
		case 20: {
			this.heading = MathUtil.atan2(this.velX, this.velY);
			// When this unit is the last toucher, the next action is forced: 2 for the controlled player, 15
			// otherwise.
			if (Arena.lastToucher == this) {
				if (Arena.controlledPlayer == this) {
					this.setAction(2, true);
				} else {
					this.setAction(15, true);
				}
			}
			break;
		}
		case 24: {
			// Command 24 turns the heading a quarter turn to +64 and command 25 to -64.
			this.heading = MathUtil.atan2(-MathUtil.sin(this.heading), MathUtil.cos(this.heading));
			break;
		}
		case 25: {
			this.heading = MathUtil.atan2(MathUtil.sin(this.heading), -MathUtil.cos(this.heading));
			break;
		}
		default:
			break;
		}
		this.action2 = -1;
	}

    // Starts an action with its animation; mode 38 marks a running action.
    public final void startAction(int source, int command, int returnMode) {
        // Repeating the running command is ignored.
        if (mode == 38 && command == this.action2) {
            return;
        }
        switch (command) {
            case 1:
                // When sequence 8 cannot play, only the heading is turned to the velocity.
                if (!animation.playSequence(8, 0)) {
                    heading = MathUtil.atan2(velX, velY);
                    return;
                }
                animation.setFrameTicks(1, true);
                // With the ball at its feet the unit takes it at height 36.
                if ((ballReach & 4) != 0) {
                    RaceScene.ballHolder = this;
                    RaceScene.posZ = 36;
                    lastKickTick = GameCanvas.frameTick;
                }
                break;
            case 4:
            case 5:
                {
                    animation.playSequence(11, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 6:
                // The cross product picks sequence 17 or 18 by the side of the heading the aim
                // lies on, mirrored when facing -x.
                if ((MathUtil.cos(heading) * aimVecY > MathUtil.sin(heading) * aimVecX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    animation.playSequence(17, 0);
                } else {
                    animation.playSequence(18, 0);
                }
                animation.setFrameTicks(1, true);
                break;
            case 7:
                {
                    animation.playSequence(19, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 8:
                if ((MathUtil.cos(heading) * aimVecY > MathUtil.sin(heading) * aimVecX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    animation.playSequence(20, 0);
                } else {
                    animation.playSequence(21, 0);
                }
                animation.setFrameTicks(1, true);
                break;
            case 9:
                {
                    animation.playSequence(10, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 10:
                if (!animation.playSequence(13, 0)) {
                    return;
                }
                animation.setFrameTicks(2, true);
                break;
            case 11:
                {
                    animation.playSequence(49, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 12:
                {
                    animation.playSequence(50, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 13:
                {
                    animation.playSequence(60, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 14:
                if (!animation.playSequence(14, 0)) {
                    return;
                }
                animation.setFrameTicks(2, true);
                // The fall speed is at least 46 and then 13/18 of it: 100 becomes 72.
                if (speed < 46) {
                    speed = 46;
                }
                speed = speed * 13 / 18;
                velX = MathUtil.cos(heading) * speed >> 8;
                velY = MathUtil.sin(heading) * speed >> 8;
                break;
            case 15:
                {
                    animation.playSequence(9, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 16:
                if ((MathUtil.cos(heading) >= 0) ^ (dirX < 0)) {
                    animation.playSequence(25, 0);
                } else {
                    animation.playSequence(26, 0);
                }
                animation.setFrameTicks(1, true);
                break;
            case 17:
                if ((MathUtil.cos(heading) >= 0) ^ (dirX < 0)) {
                    animation.playSequence(24, 0);
                } else {
                    animation.playSequence(27, 0);
                }
                animation.setFrameTicks(1, true);
                break;
            case 18:
                {
                    animation.playSequence(34, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 19:
                {
                    animation.playSequence(35, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 20:
                {
                    animation.playSequence(36, 0);
                    int cos = MathUtil.cos(heading);
                    int sin = MathUtil.sin(heading);
                    // Nearest unit of the other team ahead of this one.
                    Unit nearest = null;
                    int nearestDist = 0x7f_ff_ff;
                    int idx;
                    int end = (idx = 11 - teamOffset) + 11;
                    for (; idx != end; idx++) {
                        Unit other = Arena.pitchPlayers[idx];
                        int dx = other.posX - posX;
                        int dy = other.posY - posY;
                        if (cos * dx + sin * dy > 0) {
                            int dist = MathUtil.approxLength(dx, dy);
                            if (nearest == null || dist < nearestDist) {
                                nearest = other;
                                nearestDist = dist;
                            }
                        }
                    }
                    // With no opponent ahead, the sign of posY decides the side.
                    boolean onLeft;
                    if (nearest == null) {
                        onLeft = posY < 0;
                    } else {
                        onLeft = (nearest.posX - posX) * -sin + (nearest.posY - posY) * cos < 0;
                    }
                    if (onLeft ^ (MathUtil.cos(heading) < 0)) {
                        animation.playSequence(36, 0);
                    } else {
                        animation.playSequence(37, 0);
                    }
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 21:
                if (!animation.playSequence(33, 0)) {
                    return;
                }
                animation.setFrameTicks(0, true);
                break;
            case 22:
                {
                    animation.playSequence(32, 0);
                    animation.setFrameTicks(1, true);
                    // The lunge jumps 180 along the velocity whatever the speed: steps = 46080 /
                    // speed.
                    if (speed != 0 && ballDistance >= 240) {
                        int steps = 46080 / speed;
                        posX += velX * steps >> 8;
                        posY += velY * steps >> 8;
                        updateTargeting();
                    }
                    break;
                }
            case 23:
                {
                    animation.playSequence(12, 0);
                    animation.setFrameTicks(1, true);
                    // The slide speed is 111 + (speed * 278 >> 8) with speed capped at 115, so it
                    // runs from 111 to 235.
                    if (speed > 115) {
                        speed = 115;
                    }
                    launchSpeed = 111 + (speed * 278 >> 8);
                    speed = launchSpeed;
                    velX = MathUtil.cos(heading) * speed >> 8;
                    velY = MathUtil.sin(heading) * speed >> 8;
                    lastKickTick = GameCanvas.frameTick;
                    break;
                }
            case 24:
            case 25:
                if (speed > 115) {
                    speed = 115;
                }
                launchSpeed = 111 + (speed * 278 >> 8);
                speed = launchSpeed;
                velX = MathUtil.cos(heading) * speed >> 8;
                velY = MathUtil.sin(heading) * speed >> 8;
                if ((command == 24) ^ (MathUtil.cos(heading) < 0)) {
                    animation.playSequence(15, 0);
                } else {
                    animation.playSequence(16, 0);
                }
                animation.setFrameTicks(1, true);
                lastKickTick = GameCanvas.frameTick;
                break;
            case 26:
                {
                    animation.playSequence(23, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 27:
                {
                    animation.playSequence(47, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 28:
                {
                    animation.playSequence(48, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 29:
                {
                    // Flag-0x1 units recover with sequence 55 and lift a held ball to 416.
                    if ((flags & 1) == 0) {
                        animation.playSequence(31, 0);
                        animation.setFrameTicks(2, true);
                        break;
                    }
                    animation.playSequence(55, 0);
                    animation.setFrameTicks(1, true);
                    if (RaceScene.ballHolder == this) {
                        RaceScene.posZ = 416;
                    }
                    break;
                }
            case 30:
                {
                    animation.playSequence(53, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 31:
                {
                    animation.playSequence(54, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 32:
                {
                    animation.playSequence(57, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 33:
                {
                    animation.playSequence(58, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 34:
                {
                    animation.playSequence(59, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            case 35:
                {
                    animation.playSequence(56, 0);
                    animation.setFrameTicks(1, true);
                    break;
                }
            default:
                return;
        }
        // A running action is finished before the new one replaces it.
        if (mode == 38) {
            finishAction();
        }
        action = 38;
        this.action2 = command;
        // Return state 38 keeps the existing returnMode, or stores the current mode when no action
        // is running.
        if (returnMode != 38) {
            this.returnMode = returnMode;
        } else if (mode != 38) {
            this.returnMode = mode;
        }
        // updateState runs the first frame at once.
        updateState();
    }

    public final void setSteerDisable(int disableBits) {
        // Lets outside code turn steering bits off for this unit.
        this.steerDisable = disableBits;
    }

    public static final void setSideSteering(int steerBits, int sideIndex) {
        // The second argument is the index into sideSteerBits and must be 0 or 1. resolveCollisions
        // reads bit 4 of both entries.
        sideSteerBits[sideIndex] = steerBits;
    }

    public final void setHoldSteer() {
        // aimMode 2 matches neither 1 nor 4 in steerToGoal, so steering falls back to the
        // stored ball offset.
        aimMode = 2;
    }

    // follow another player.
    private final void chase(Unit followed) {
        // Do not follow yourself.
        if (followed == null || followed == this) {
            return;
        }

        chaseTarget = followed;
        aimMode = 1;
    }

    /**
     * Sets a point to face; steerToGoal turns toward it while aimMode is 4.
     */
    private final void moveTo(int x, int y) {
        focusX = x;
        focusY = y;
        aimMode = 4;
    }

    // steer toward a point.
    private final void steerToward(int dx, int dy) {
        // current is the cross product of the heading and the target direction; its sign says
        // which way to turn.
        int current = MathUtil.cos(heading) * dy - MathUtil.sin(heading) * dx;
        int next = heading;

        if (current > 0) {
            next += 16;
        } else {
            next -= 16;
        }

        // Check if this direction gets closer.
        int newCross = MathUtil.cos(next) * dy - MathUtil.sin(next) * dx;
        // The 16-unit turn is kept only if it does not overshoot by more than the current error.
        // Example: current 100 and newCross -40 is accepted; newCross -150 is not.
        if (current > 0 && (newCross > 0 || -newCross < current)
                || current <= 0 && (newCross < 0 || newCross < -current)) {
            // Set direction.
            heading = next;
        }
    }

    private final void steerToGoal() {
        // aimMode selects the goal: 1 follows chaseTarget, 4 moves to focusX/focusY, and any
        // other value uses toBallX/toBallY.
        if (aimMode == 1) {
            // Chase another player.
            steerToward(chaseTarget.posX - posX, chaseTarget.posY - posY);
            return;
        }

        if (aimMode == 4) {
            // Move to a location.
            steerToward(focusX - posX, focusY - posY);
            return;
        }

        // Otherwise, use the stored ball offset.
        steerToward(toBallX, toBallY);
    }

    /**
     * Applies to every unit in update.
     */
    public static final void setSpeedCap(int stepSize) {
        speedCap = stepSize;
    }

    // set aim point
    private final void setAim(int x, int y, boolean useX, boolean useY) {
        aimX = x;
        aimY = y;
        aimXSet = useX;
        aimYSet = useY;

        // Resetting aimDistance to the sentinel lets the next distance check accept its first
        // candidate.
        aimDistance = 0x7f_ff_ff;
    }

    /**
     * Aims at a pitch cell: its x, and its y or homeY.
     */
    private final void moveToCell(int cellIndex, boolean useCellY) {
        Arena.setCellFromIndex(cellIndex);

        aimX = Arena.cellX;

        if (useCellY) {
            aimY = Arena.cellY;
        } else {
            aimY = homeY;
        }

        aimXSet = true;
        aimYSet = true;

        aimDistance = 0x7f_ff_ff;
    }

    public static final void resolveCollisions() {
        // Runs every fourth frame only.
        if ((GameCanvas.frameTick & 3) != 0) {
            return;
        }

        // Clearing all 22 units first means the pair pass below builds fresh contributions.
        int i = 22;
        while (i-- > 0) {
            Unit vi = Arena.pitchPlayers[i];

            // reset accumulated collision displacement
            vi.pushX = 0;
            vi.pushY = 0;
            // Collision aiding forces.
            vi.repelX = 0;
            vi.repelY = 0;

            // recovery ticks
            if (vi.cooldown < -3) {
                vi.cooldown = 0;
            } else if (vi.cooldown > 0) {
                vi.cooldown -= 4;
            } else {
                vi.cooldown = 10;
            }
        }

        // Bit 0x4 in either side's steering bits lets opponents repel one another.
        boolean repelOpponents = ((sideSteerBits[0] | sideSteerBits[1]) & 4) != 0;

        // Each pair is visited once: i from 21 down to 1, and j below i.
        for (i = 22; i-- > 1;) {
            Unit vi = Arena.pitchPlayers[i];

            if (vi.dead) {
                // Can't collide if dead.
                continue;
            }

            // Units in states 0 and 13 shove teammates aside.
            boolean viShoves = vi.mode == 0 || vi.mode == 13;

            for (int j = 0; j < i; j++) {
                Unit vj = Arena.pitchPlayers[j];

                // A pair is skipped only when both units are still recovering.
                if (vj.dead || vi.cooldown > 0 && vj.cooldown > 0) {
                    // Can't collide if dead or recovering.
                    continue;
                }

                int rx = vj.posX - vi.posX;
                int ry = vj.posY - vi.posY;
                int rl = MathUtil.approxLength(rx, ry);

                if (rl == 0) {
                    // Players are on top of each other?
                    // Our physics can't handle this.
                    continue;
                }

                if (rl <= 0x640) {
                    // Players are too close.
                    vi.cooldown = -4;
                    vj.cooldown = -4;

                    // Push apart?
                    if (rl <= 0x190) {
                        // The push has length about 76 (19584 / 256) whatever the distance.
                        int push = 19584 / rl;
                        int mx = rx * push >> 8;
                        int my = ry * push >> 8;
                        vi.pushX -= mx;
                        vi.pushY -= my;
                        vj.pushX += mx;
                        vj.pushY += my;
                    }
                }

                if (vi.side != vj.side) {
                    // Opposing units repel only while either control flag has bit 4 set, or while
                    // either unit's steerEnable has bit 4.
                    if (!repelOpponents && ((vi.steerEnable | vj.steerEnable) & 4) == 0) {
                        continue;
                    }

                    int bump;
                    if (rl <= 0x400) {
                        // Repulsion is about 115 within 1024 and 117760 / distance beyond it, so
                        // 73 at 1600.
                        bump = (0x73 << 8) / rl;
                    } else {
                        bump = (0x1cc << 8) / (rl * rl >> 8);
                    }

                    // Accelerate to separate.
                    if (bump != 0) {
                        int bumpX = rx * bump >> 8;
                        int bumpY = ry * bump >> 8;
                        vi.repelX -= bumpX;
                        vi.repelY -= bumpY;
                        vj.repelX += bumpX;
                        vj.repelY += bumpY;

                        vi.cooldown = -4;
                        vj.cooldown = -4;
                    }

                    continue;
                }

                // Found a teammember.
                // If essentially touching, they can knock each other around.
                if (rl > 0x800) {
                    continue;
                }

                if (((vi.flags | vj.flags) & 1) != 0) {
                    continue;
                }

                boolean vjShoves = vj.mode == 0 || vj.mode == 13;

                // Exactly one of the two must be shoving.
                if (!(viShoves ^ vjShoves)) {
                    continue;
                }

                // Something got knocked out of the way.
                int shoveStep = (0x99 << 8) / rl;
                int shoveX = rx * shoveStep >> 8;
                int shoveY = ry * shoveStep >> 8;

                if (viShoves) {
                    vj.pushX += shoveX;
                    vj.pushY += shoveY;
                } else {
                    vi.pushX -= shoveX;
                    vi.pushY -= shoveY;
                }

                vi.cooldown = -4;
                vj.cooldown = -4;
            }
        }
    }

    // Load a team's layout: slot coordinates, bounds and the links between slots.
    public static final void loadFormation(int sideIndex) {
        int offset;
        // The x of slot 0's home is ∓0x2f00, depending on the side.
        if (sideIndex == 0) {
            offset = 0;
            Arena.pitchPlayers[0].homeX = -0x2f00;
        } else {
            offset = 11;
            Arena.pitchPlayers[11].homeX = 0x2f00;
        }

        Arena.pitchPlayers[offset].homeY = 0;
        Arena.pitchPlayers[offset].flags = 1;
        int coordIndex = offset << 1;
        // Slot 0 of both teams has the same layout point (-0x2f, 0). Its home is set directly and
        // flag 1 keeps placeFormation from moving it.
        layoutCoords[coordIndex++] = -0x2f;
        layoutCoords[coordIndex++] = 0;

        // Layout rows are 32 bytes apart in GameCanvas.formationPositions.
        int formationId = GameCanvas.matchTeams[sideIndex][2];
        int formationRow = GameCanvas.formationIndex(formationId);
        int ptr = formationRow << 5;

        // x is scaled so that this span maps to 40.
        int spanX = GameCanvas.formationPositions[ptr + 3 * 9] - GameCanvas.formationPositions[ptr];

        int minX = 0x7f_ff_ff;
        int maxX = -0x7f_ff_ff;

        int minY = 0x7f_ff_ff;
        int maxY = -0x7f_ff_ff;

        for (int i = 1; i < 11; i++) {
            // Each slot takes three bytes: x, y and a role bit index.
            int x = GameCanvas.formationPositions[ptr++] * 40 / spanX;
            int y = GameCanvas.formationPositions[ptr++] * 68 / 254;
            Arena.pitchPlayers[i + offset].flags = 1 << GameCanvas.formationPositions[ptr++];

            // The second side, XOR mirrorView, negates y.
            if (sideIndex == 1 ^ Arena.mirrorView) {
                y = -y;
            }

            if (maxX < x) {
                maxX = x;
            }
            if (minX > x) {
                minX = x;
            }

            if (maxY < y) {
                maxY = y;
            }
            if (minY > y) {
                minY = y;
            }

            layoutCoords[coordIndex++] = (byte) x;
            layoutCoords[coordIndex++] = (byte) y;
        }

        // Fill in the bounds for this layout.
        bounds[sideIndex][0] = maxX - minX;
        bounds[sideIndex][1] = minX;

        bounds[sideIndex][2] = maxY - minY;
        bounds[sideIndex][3] = minY;

        // Load the links between slots and their rest lengths.
        int linkCursor = (GameCanvas.formationPositions[ptr] & 0xff) << 8 | GameCanvas.formationPositions[ptr + 1] & 0xff;
        byte[] linkData = GameCanvas.resourceData;
        int linkCount = linkData[linkCursor++];
        byte[] links = new byte[linkCount];
        int[] restLengths = new int[linkCount];
        for (int i = 0; i < linkCount; i++) {
            byte link = linkData[linkCursor++];

            // The low nibble and the high nibble are slots of this side.
            int fromSlot = offset + (link & 0x0f);
            int toSlot = offset + ((link & 0xf0) >> 4);
            // Layout offsets are shifted left by 8 so that the rest lengths match world units.
            int dxs = (layoutCoords[toSlot << 1] - layoutCoords[fromSlot << 1]) << 8;
            int dys = (layoutCoords[toSlot << 1 | 1] - layoutCoords[fromSlot << 1 | 1]) << 8;

            links[i] = link;
            restLengths[i] = MathUtil.approxLength(dxs, dys);
        }

        formationLinks[sideIndex] = links;
        linkLengths[sideIndex] = restLengths;
        formationIds[sideIndex] = formationId;
    }

    // Mirror the layout across the y=0 line.
    public static final void mirrorFormations() {
        // Index 1 is the y of slot 0; each step skips an x, y pair.
        int i = 1;
        int j = Arena.pitchPlayers.length;
        while (j-- > 0) {
            // Mirror layout.
            layoutCoords[i] = (byte) -layoutCoords[i];
            // Mirror player.
            Unit v = Arena.pitchPlayers[j];
            // Only units with flag 1 keep a stored home, because placeFormation recomputes all the
            // other homes from the layout.
            if ((v.flags & 1) != 0) {
                v.homeY = -v.homeY;
            }
            i += 2;
        }

        // The y bounds are [height, minY];
        // the mirrored minimum is -(minY + height).
        bounds[0][3] = -(bounds[0][2] + bounds[0][3]);
        bounds[1][3] = -(bounds[1][2] + bounds[1][3]);
    }

    public static final void placeFormation(
            int side, int zoneMinX, int zoneMaxX, int zoneMinY, int zoneMaxY) {
        int[] bound = bounds[side]; // width, minX, height, minY

        // The x range runs the other way for the second team.
        int scaleX, originX;
        if (side == 0) {
            // Side 0 maps layout minX to zoneMinX and minX+width to zoneMaxX. Side 1 maps minX to zoneMaxX and
            // the maximum to zoneMinX. scaleX is truncated by the integer division.
            scaleX = (zoneMaxX - zoneMinX) / bound[0];
            originX = zoneMinX - (scaleX * bound[1]);
        } else {
            scaleX = (zoneMinX - zoneMaxX) / bound[0];
            originX = zoneMaxX - (scaleX * bound[1]);
        }

        // Example: height 40 and zone -6000 to 6000 give scaleY 300 and originY -6000 - 300 *
        // minY.
        int scaleY = (zoneMaxY - zoneMinY) / bound[2];
        int originY = zoneMinY - (scaleY * bound[3]);

        int offset;
        if (side == 0) {
            offset = 0;
        } else {
            offset = 11;
        }

        // Home points are rebuilt for the side's 11 slots.
        for (int i = offset + 11; i-- > offset;) {
            Unit v = Arena.pitchPlayers[i];
            if ((v.flags & 1) != 0) {
                // Slots with flag bit 1 keep their position.
                continue;
            }

            // The shift applies to the sum: (offset + formationSlot) << 1 is the x index of the slot's
            // pair.
            int j = offset + v.formationSlot << 1;
            v.homeX = originX + (layoutCoords[j] * scaleX);
            v.homeY = originY + (layoutCoords[j + 1] * scaleY);
        }
    }

    // Restore positions from home, with a little jitter.
    public static final void resetPositions() {
        int i = Arena.pitchPlayers.length;
        while (i-- > 0) {
            Unit v = Arena.pitchPlayers[i];
            if (v.dead) {
                continue;
            }

            v.posX = v.homeX;
            v.posY = v.homeY;
            // Jitter of up to 64 either way keeps units off exact home points.
            v.posX += MathUtil.nextRandom(0x80) - 0x40;
            v.posY += MathUtil.nextRandom(0x80) - 0x40;
            v.velX = 0;
            v.velY = 0;
            // Each unit faces the ball.
            v.heading = MathUtil.atan2(RaceScene.posX - v.posX, RaceScene.posY - v.posY);
        }
    }

    // Spring forces along the links between a team's slots.
    public static final void applyForces(int side) {
        // Springs update every eighth frame only.
        if ((GameCanvas.frameTick & 7) != 0) {
            return;
        }

        int offset;
        if (side == 0) {
            offset = 0;
        } else {
            offset = 11;
        }

        int i = offset + 11;
        while (i-- > offset) {
            Unit vi = Arena.pitchPlayers[i];
            // Reset force accumulators.
            vi.springX = 0;
            vi.springY = 0;
        }

        // Each byte holds the two slots of one link.
        byte[] links = formationLinks[side];
        int[] restLengths = linkLengths[side];

        int linkIndex = links.length;
        while (linkIndex-- > 0) {
            int j = links[linkIndex] & 0x0f;
            int k = (links[linkIndex] & 0xf0) >> 4;
            Unit vj = Arena.pitchPlayers[offset + j];
            Unit vk = Arena.pitchPlayers[offset + k];

            // If either is dead, no forces applied on either.
            if (vj.dead || vk.dead) {
                continue;
            }

            // Their relative position.
            int dx = vk.posX - vj.posX;
            int dy = vk.posY - vj.posY;
            int dl = MathUtil.approxLength(dx, dy);

            if (dl == 0) {
                // Players are on top of each other?
                // Our physics can't handle this.
                continue;
            }

            // Damping on the relative speed plus stretch against the rest length.
            int stiffness = 0xc0;
            int damping = 0x20;
            // Force is relative speed along the link times 32 plus stretch times 192. A positive
            // force pulls j toward k and k toward j.
            int springForce = ((vk.velX - vj.velX) * dx + (vk.velY - vj.velY) * dy) / dl
                    * damping + (dl - restLengths[linkIndex]) * stiffness;
            int scale = springForce / dl;
            int forceX = scale * dx;
            int forceY = scale * dy;

            vj.springX += forceX;
            vj.springY += forceY;
            vk.springX -= forceX;
            vk.springY -= forceY;
        }
    }

    public static final void setBoundaryLine(int anchorX, int anchorY, int towardX, int towardY, int side) {
        if (side == 0) {
            // Every unit of the side starts flagged as over the line; each unit's next update
            // clears or keeps its bit.
            overLineMask |= 0x7ff;
        } else {
            overLineMask |= 0x3ff800;
        }

        boundaryLines[side][0] = anchorX;
        boundaryLines[side][1] = anchorY;
        int dx = towardX - anchorX;
        int dy = towardY - anchorY;
        int dl = MathUtil.approxLength(dx, dy);
        // The direction is scaled to length 256.
        boundaryLines[side][2] = (dx << 8) / dl;
        boundaryLines[side][3] = (dy << 8) / dl;
    }

    public static final void setKeepAwayRadius(int limit, int side) {
        // Every unit of the side starts flagged inside the ring until its next update tests it.
        if (side == 0) {
            insideRadiusMask |= 0x7ff;
        } else {
            insideRadiusMask |= 0x3ff800;
        }

        keepAwayRadius[side] = limit;
    }
}
