/**
 * One player unit of a side: its state machine, steering and movement.
 */
public final class Unit {
    private static final int BACK_CONE_COS;
    private static final int sinThreshold = MathUtil.sin(16);
    private static final int cosThreshold = MathUtil.cos(36);
    public int side;
    public int teamOffset;
    public int squadIndex;
    public int rosterId;
    public final int kind;
    public byte[] attributes = new byte[6];
    public int tally;
    public int extraFlags;
    public byte controlByte;
    public byte statusByte;
    public Unit linkedUnit;
    public String name;
    public static int leftKeyMask;
    public static int rightKeyMask;
    public int flags;
    public int posX;
    public int posY;
    public int markX;
    public int markY;
    public int velX;
    public int velY;
    public int speed;
    public int heading;
    public int slot;
    private int targetX;
    private int targetY;
    public int distance;
    private static int eventFrame;
    public Unit target;
    public byte layer;
    public boolean dead;
    public int hits;
    public static final int[] lookupTable = new int[2];
    public static byte[] curveData;
    public static final int[][] sideTable = new int[2][4];
    public int homeX;
    public int homeY;
    private int sideStepAngle;
    private int sideStepPower;
    private static int feintDirection;
    private static boolean paused;
    public static int anchorX;
    public static int anchorY;
    public static int farLimit;
    public static int patrolHits;
    public int capabilities;
    private static int alertKind;
    public static int shotPower;
    private static Unit cachedUnit;
    private static boolean cacheValid;
    private static int lastDirX;
    private static int lastDirY;
    private static int lastDirLength;
    private static Unit lastAttacker;
    private static Unit leadTarget;
    private static int[] holdPoint = new int[2];
    public byte facing;
    public int energy;
    public Sprite animation;
    private static byte[] bodyBytes;
    private static byte[] headBytes;
    private static short[] frameOffsets;
    /** Previous state. */
    public int lastAction = -1;
    /** Current state. */
    public int mode = -1;
    /** Requested state, applied on the next update. */
    public int action = -1;
    private int actionTimer;
    private int wanderIndex;
    /**
     * These are four (dx, dy) legs for state 30. They sum to 0 in x (1024 - 512 + 0 - 512) and in
     * y (0 + 512 - 1024 + 512), so a full cycle returns to the start.
     */
    private static final int[] wanderOffsets = {1024, 0, -512, 512, 0, -1024, -512, 512};
    public static Unit scorer;
    public int celebrationKind;
    public static int celebrateX;
    public static int celebrateY;
    public static int celebrateSpread;
    public int pathStep;
    /**
     * The order in which team members walk out in state 12. It is read from the end, so entry 10
     * leads.
     */
    public static final int[] lineupOrder = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
    /**
     * Four walk-out waypoints per side for state 12. pathStep indexes them and reaches 4 at the
     * end.
     */
    private static final int[][][] patrolPoints = {{{19084, 14537}, {18714, 14091}, {14044, 8123}, {176, 8487}},
            {{19600, 14899}, {19250, 14432}, {14060, 7497}, {14060, 7497}}};
    private static int attackKind;
    private static int setPieceAngle;
    /**
     * Steering bits this state turns on. They are OR-ed with controlFlags[side] in update.
     */
    private int steerEnable;
    /**
     * Steering bits this state turns off. -1 turns off all of them, and -2 all but aim steering
     * (bit 1).
     */
    private int steerDisable;
    private static int[] controlFlags = new int[2];
    private Unit followUnit;
    private int aimMode;
    private int desiredSpeed;
    private static int speedCap;
    private int aimX;
    private int aimY;
    private boolean aimAbsolute;
    private boolean aimArrive;
    private int aimDistance;
    private int kickX;
    private int kickY;
    private int dragX;
    private int dragY;
    private int pushX;
    private int pushY;
    private static final int[][] edgeData = new int[2][4];
    /**
     * Static masks shared by all units, one bit per squadIndex + teamOffset. A is set more than
     * 177 past the edge line, B more than 177 inside the edgeLimits ring, and C more than 177
     * outside the field.
     */
    private static int collisionMaskA;
    private static final int[] edgeLimits = new int[2];
    private static int collisionMaskB;
    private static int collisionMaskC;

    /**
     * Switches state when a new one was requested, runs the behaviour of the
     * current state and then integrates steering, speed and animation.
     */
    public final void update() {
        // A dead unit is first forced into state -1. On later updates, with mode at -1, it only
        // drops its collision bits and returns, so it no longer holds back the states that wait
        // for those masks to clear.
        if (dead) {
            if (mode == -1) {
                // Shift binds looser than +, so this is 1 << (squadIndex + teamOffset), this
                // unit's bit in the three collision masks.
                int mask = ~(1 << this.squadIndex + teamOffset);
                collisionMaskA &= mask;
                collisionMaskB &= mask;
                collisionMaskC &= mask;
                return;
            }
            setAction(-1, true);
        }
        updateTargeting();
        // State changes happen only here, at most once per update: the leave case of the old mode
        // runs, then the enter case of the new one. A state requested later in this update is
        // entered on the next one.
        if (action != mode) {
            // leave the current state
            switch (mode) {
                case 0:
                case 2:
                case 13:
                case 18:
                case 33:
                    aimMode = 2;
                    break;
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
                case 5:
                    resetState();
                    aimMode = 2;
                    steerDisable = 0;
                    break;
                case 6:
                case 27:
                    // This pairs with the enter cases of 6 and 27, which set Arena.focusCar to
                    // this unit.
                    Arena.focusCar = null;
                    break;
                case 10:
                case 35:
                    finishRunUp();
                    break;
                case 12:
                    steerDisable = 0;
                    // Leaving state 12 sets pathStep to 2, so team mates waiting on this unit in
                    // the lineup loop are released.
                    pathStep = 2;
                    break;
                case 19:
                    attackKind = -1;
                    steerDisable = 0;
                    break;
                case 25:
                case 32:
                case 37:
                    aimMode = 2;
                    steerDisable = 0;
                    break;
                case 38:
                    endTumble();
                    break;
                default:
                    break;
            }
            // lastAction must be set before mode changes, because state 10's enter case reads it.
            lastAction = mode;
            mode = action;
            // enter the new state
            switch (mode) {
                case 0:
                case 2:
                case 15:
                case 17:
                    steerEnable = 1;
                    break;
                case 1:
                    steerEnable = 1;
                    desiredSpeed = 0;
                    resetState();
                    // The shared leadTarget and lastAttacker are cleared when they belong to this
                    // side.
                    if (leadTarget != null && leadTarget.side == side) {
                        leadTarget = null;
                    }
                    if (lastAttacker != null && lastAttacker.side == side) {
                        lastAttacker = null;
                    }
                    break;
                case 3:
                    spawnAtFocus();
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    actionTimer = 0;
                    break;
                case 4:
                    spawnAtStart();
                    actionTimer = 0;
                    break;
                case 5:
                    placeAtStart();
                    actionTimer = 0;
                    break;
                case 6:
                    steerEnable = 1;
                    Arena.focusCar = this;
                    break;
                case 7:
                case 21:
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                    break;
                case 8:
                    steerDisable = 96;
                    velX = 0;
                    velY = 0;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    setPieceAngle = heading;
                    break;
                case 9:
                    spawnAtSide();
                    steerEnable = 1;
                    desiredSpeed = 46;
                    setAim(posX, posY, true, true);
                    break;
                case 10:
                    // State 10 can only follow 35. From any other state, the request is rewritten
                    // to 35 here and 35's setup runs instead.
                    if (lastAction != 35) {
                        action = 35;
                        mode = action;
                        prepareAttack();
                        break;
                    }
                    resetState();
                    steerDisable = -2;
                    desiredSpeed = 46;
                    break;
                case 11:
                    steerDisable = -1;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    velX = 0;
                    velY = 0;
                    feintDirection = 0;
                    actionTimer = 26;
                    paused = false;
                    break;
                case 12:
                    steerDisable = -1;
                    pathStep = 0;
                    // Shift binds looser than -, so this is (squadIndex + teamOffset - 11) * 256.
                    // Team index 0 starts at x -2816.
                    posX = squadIndex + teamOffset - 11 << 8;
                    posY = 8704;
                    break;
                case 13:
                    steerEnable = 1;
                    desiredSpeed = 115;
                    actionTimer = -Arena.laneTracks[side][10];
                    break;
                case 14:
                    steerEnable = 1;
                    aimMode = 2;
                    actionTimer = Arena.laneTracks[side][8];
                    if (leadTarget != null && leadTarget.side == side) {
                        leadTarget = null;
                    }
                    if (lastAttacker != null && lastAttacker.side == side) {
                        lastAttacker = null;
                    }
                    break;
                case 18: {
                    actionTimer = 9;
                    // The delay is 9 - (9 >> (4 - attributes[3] / 4)). attributes[3] below 4 gives
                    // 9 updates, 8 gives shift 2 and 7 updates, and 12 to 15 give shift 1 and 5
                    // updates.
                    int shift = 4 - (attributes[3] >> 2);
                    actionTimer -= 9 >> shift;
                    desiredSpeed = 0;
                    steerEnable = 1;
                    moveTo(posX + MathUtil.cos(heading), posY + MathUtil.sin(heading));
                    break;
                }
                case 19:
                    steerEnable = 1;
                    steerDisable = -1;
                    setAim(RaceScene.posX, RaceScene.posY, true, true);
                    desiredSpeed = 115;
                    break;
                case 20:
                    spawnAtFocus();
                    steerEnable = 0;
                    actionTimer = 32;
                    break;
                case 22:
                    spawnAtStart();
                    actionTimer = 32;
                    break;
                case 23:
                    steerEnable = 0;
                    steerDisable = 16;
                    posX = 0;
                    // Side 0 stands at y 960 facing -64, and side 1 is mirrored.
                    if (side == 0) {
                        posY = 960;
                        heading = -64;
                    } else {
                        posY = -960;
                        heading = 64;
                    }
                    // Target fields are recomputed after the jump, so later distance and heading
                    // checks use the new position.
                    updateTargeting();
                    velX = 0;
                    velY = 0;
                    actionTimer = 0;
                    break;
                case 24:
                    steerDisable = 0;
                    steerEnable = 32;
                    if (Arena.playerCar == null) {
                        posX = homeX + MathUtil.nextRandom(128) - 64;
                        posY = homeY + MathUtil.nextRandom(128) - 64;
                        velX = 0;
                        velY = 0;
                        // steerEnable is 32 and steerDisable 0 here, so the ring bit is always on.
                        // A unit dropped inside the ring is moved out to x = ∓edgeLimits[side].
                        if (((steerEnable | controlFlags[side]) & ~steerDisable & 0x20) != 0
                                && MathUtil.approxLength(posX, posY) < edgeLimits[side]) {
                            if (side == 0) {
                                posX = -edgeLimits[side];
                            } else {
                                posX = edgeLimits[side];
                            }
                        }
                        updateTargeting();
                        heading = MathUtil.atan2(targetX, targetY);
                    }
                    break;
                case 25:
                    placeAtStart();
                    actionTimer = 32;
                    break;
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
                    Arena.focusCar = this;
                    break;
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
                case 30:
                    steerEnable = 1;
                    steerDisable = 8;
                    desiredSpeed = 115;
                    // The index is masked to even, so it starts on the x of a pair.
                    wanderIndex = MathUtil.nextRandom(wanderOffsets.length) & ~1;
                    actionTimer = MathUtil.nextRandom(13);
                    break;
                case 31:
                    steerDisable = -1;
                    actionTimer = 32;
                    break;
                case 32:
                    steerEnable = 1;
                    steerDisable = 64;
                    break;
                case 33:
                    steerEnable = 1;
                    actionTimer = 0;
                    break;
                case 34:
                    spawnAtSide();
                    steerEnable = 0;
                    actionTimer = 32;
                    break;
                case 35:
                    prepareAttack();
                    break;
                case 36:
                    steerDisable = -1;
                    steerEnable = 1;
                    desiredSpeed = 46;
                    velX = 0;
                    velY = 0;
                    feintDirection = MathUtil.nextRandom(5);
                    actionTimer = 26;
                    paused = false;
                    break;
                case 37:
                    // In gameState 13, only the side in resultFlags & 3 celebrates. Outside
                    // gameModes 4 and 5, the side is picked by XOR of side 0 with viewFlags bit 4.
                    // Everyone else freezes with all steering off.
                    if (Arena.gameState == 13) {
                        if (side == (Arena.resultFlags & 3)) {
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
                    } else if (Arena.gameMode != 4 && Arena.gameMode != 5
                            && ((side == 0 ? 1 : 0) ^ ((Arena.viewFlags & 4) != 0 ? 1 : 0)) != 0) {
                        steerEnable = 3;
                        steerDisable = 64;
                        if (scorer == this) {
                            setAim(celebrateX, celebrateY, true, true);
                        } else {
                            // celebrateSpread flips sign and grows by 800 each time it turns
                            // non-negative, so successive mates spread out on both sides. Starting
                            // from 0, the offsets run 800, -800, 1600, -1600, 2400.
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
            case 0: {
                if (Arena.controlled != this) {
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
                if (Arena.gameState != 3) {
                    if (Arena.possessionSide != side) {
                        setAction(1, true);
                        break;
                    }
                    if ((capabilities & 2) == 0) {
                        setAction(2, true);
                        break;
                    }
                }
                handleStateInput(-1);
                steerByInput();
                updateLeadAmount();
                if (Arena.gameState == 3) {
                    alertKind = 1;
                    break;
                }
                if (!trySpecialMove(mode)) {
                    int aimDy = targetY;
                    // With alertKind 512 and the heading turned away from the last direction
                    // beyond BACK_CONE_COS, the aim y is nudged 120 against lastDirY. moveTo then
                    // targets x ±13440 and capability bit 4 is cleared.
                    if (alertKind == 512 && lastDirX * MathUtil.cos(heading) + lastDirY * MathUtil.sin(heading)
                            < -(lastDirLength * BACK_CONE_COS)) {
                        if (lastDirY > 0) {
                            aimDy -= 120;
                        } else {
                            aimDy += 120;
                        }
                        if (side == 0) {
                            moveTo(13440, 0);
                        } else {
                            moveTo(-13440, 0);
                        }
                        capabilities &= ~4;
                    }
                    setAim(targetX, aimDy, false, false);
                }
                break;
            }
            case 1: {
                if (Arena.controlled != this) {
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
                if (RaceScene.posZ >= 416) {
                    setAction(2, true);
                    break;
                }
                if ((Arena.twoPlayer && (GameCanvas.boostKeys & 1) != 0
                        || !Arena.twoPlayer && (GameCanvas.tappedKeys & 2) != 0) && tryRushLeader(2)) {
                    alertKind = 1;
                    break;
                }
                if (Arena.twoPlayer && (GameCanvas.heldKeys & 1) == 0 || !Arena.twoPlayer && (GameCanvas.heldKeys & 3) == 0) {
                    if (!tryStrike(0)) {
                        steerByInput();
                        updateLeadAmount();
                    }
                    break;
                }
                if (Arena.leadCar != null && Arena.leadCar.side != side && !Arena.leadCar.dead
                        && (Arena.leadCar.capabilities & 2) != 0) {
                    if (!Arena.twoPlayer && (GameCanvas.heldKeys & 2) != 0 && distance < 540 && tryRushLeader(2)
                            || releaseTarget(2)) {
                        break;
                    }
                    // time at which the carrier can be met, from a quadratic in t
                    int dx = Arena.leadCar.posX - posX;
                    int dy = Arena.leadCar.posY - posY;
                    // 23409 is 153 squared, and 153 is the top desiredSpeed set below. quadA is
                    // the carrier's squared speed minus that, so it is negative while the carrier
                    // is slower. All three terms are shifted down by 8 together, which leaves the
                    // roots unchanged.
                    int quadA = Arena.leadCar.velX * Arena.leadCar.velX
                            + Arena.leadCar.velY * Arena.leadCar.velY - 23409 >> 8;
                    int quadB = Arena.leadCar.velX * dx + Arena.leadCar.velY * dy >> 8;
                    int quadC = dx * dx + dy * dy >> 8;
                    int meetTime;
                    if (quadA == 0) {
                        if (quadB != 0) {
                            meetTime = -quadC / quadB;
                        } else {
                            meetTime = -1;
                        }
                    } else {
                        int discriminant;
                        // A negative discriminant means there is no real root, and meetTime -1
                        // falls back to the plain target vector. When quadA < 0 and quadC > 0 the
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
                    // of 0 or less falls back to the direct target vector.
                    if (meetTime > 0) {
                        aimDx = Arena.leadCar.posX + Arena.leadCar.velX * meetTime - posX;
                        aimDy = Arena.leadCar.posY + Arena.leadCar.velY * meetTime - posY;
                    } else {
                        aimDx = targetX;
                        aimDy = targetY;
                    }
                    int toX = Arena.leadCar.posX - posX;
                    int toY = Arena.leadCar.posY - posY;
                    // When the carrier's target vector has a positive dot product with the vector
                    // from this unit to the carrier, the aim is shifted sideways. The cross
                    // product picks the side. offset is 51200 / distance, and distance is used
                    // throughout as the length of (targetX, targetY), so the shift is about 200 at
                    // any range. Example: distance 1000 gives offset 51 and a shift of 1000 * 51
                    // >> 8, about 199.
                    if (Arena.leadCar.targetX * toX + Arena.leadCar.targetY * toY > 0 && Arena.leadCar.distance != 0) {
                        int offset = 51200 / Arena.leadCar.distance;
                        if (Arena.leadCar.targetX * toY < Arena.leadCar.targetY * toX) {
                            aimDx -= Arena.leadCar.targetY * offset >> 8;
                            aimDy += Arena.leadCar.targetX * offset >> 8;
                        } else {
                            aimDx += Arena.leadCar.targetY * offset >> 8;
                            aimDy -= Arena.leadCar.targetX * offset >> 8;
                        }
                    }
                    setAim(aimDx, aimDy, false, false);
                    // Within 1024 of the aim, the speed drops to Arena.cellValues[0].
                    if (MathUtil.approxLength(aimDx, aimDy) < 1024) {
                        desiredSpeed = Arena.cellValues[0];
                    } else {
                        desiredSpeed = 153;
                    }
                } else {
                    if (tryStrike(0)) {
                        break;
                    }
                    if (Arena.sideCars[side] == this) {
                        setAim(Arena.sideInfo[side][0], Arena.sideInfo[side][1], true, false);
                    } else {
                        setAim(targetX, targetY, false, false);
                    }
                    desiredSpeed = 153;
                }
                regenEnergy(-5);
                break;
            }
            case 2: {
                if (Arena.controlled != this) {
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
                if (Arena.sideCars[side] != null && (Arena.sideCars[side].flags & 1) != 0) {
                    setAction(1, true);
                    break;
                }
                if (!tryDistribute(16)) {
                    if (Arena.sideInfo[1 - side][5] == 1 && RaceScene.posZ < 416) {
                        setAction(1, true);
                        break;
                    }
                    handleStateInput(-1);
                    if ((capabilities & 1) != 0 && (alertKind == 256 || alertKind == 512)) {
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
                    if ((alertKind != 1 && alertKind != 2 && alertKind != 32 && alertKind != 256 || !tryStrike(0))
                            && !trySpecialMove(0)) {
                        desiredSpeed = 153;
                        if (alertKind == 1 && (GameCanvas.heldKeys & 0x3c) != 0) {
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
                            if (((targetX > 0 ? 1 : 0) ^ (dirX < 0 ? 1 : 0)) != 0
                                    || ((targetY > 0 ? 1 : 0) ^ (dirY < 0 ? 1 : 0)) != 0) {
                                setAim(RaceScene.posX, RaceScene.posY, true, true);
                                break;
                            }
                        }
                        if (!chasingCheck()) {
                            if (Arena.sideCars[side] == this) {
                                setAim(Arena.sideInfo[side][0], Arena.sideInfo[side][1], true, true);
                                break;
                            }
                            setAim(RaceScene.posX, RaceScene.posY, true, true);
                        }
                    }
                }
                break;
            }
            case 3: {
                if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                    if (posY > 0) {
                        // Each key turns the set-piece angle by 4. The limits depend on the signs
                        // of posX and posY.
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
                setAim(RaceScene.posX - (512 * MathUtil.cos(setPieceAngle) >> 8),
                        RaceScene.posY - (512 * MathUtil.sin(setPieceAngle) >> 8), true, true);
                // Input is read while collisionMaskB is clear. Once a unit is inside the ring,
                // input is still read for 9 more updates, then ignored until the ring clears.
                if (Arena.roundPhase >= 3 && GameCanvas.bannerTimer == 0) {
                    if (collisionMaskB == 0) {
                        actionTimer = 9;
                    } else {
                        if (actionTimer == 0) {
                            break;
                        }
                        actionTimer--;
                    }
                    handleStateInput(68);
                    if (alertKind == 4) {
                        startAttack(19, 0);
                        break;
                    }
                    if (alertKind == 64) {
                        startAttack(19, 3);
                    }
                }
                break;
            }
            case 4: {
                if (GameCanvas.bannerTimer == 0) {
                    // This is the same grace of 9 updates, but waiting on all three masks.
                    if (collisionMaskA == 0 && collisionMaskB == 0 && collisionMaskC == 0) {
                        actionTimer = 9;
                    } else {
                        if (actionTimer == 0) {
                            break;
                        }
                        actionTimer--;
                    }
                    handleStateInput(4);
                    if (alertKind == 4) {
                        if (side == 0) {
                            approachPoint(53, 130, 0, 24);
                            break;
                        }
                        approachPoint(-53, -130, 0, 24);
                    }
                }
                break;
            }
            case 5: {
                chase(Arena.controlled);
                if (collisionMaskB == 0) {
                    actionTimer = 9;
                } else {
                    if (actionTimer == 0) {
                        break;
                    }
                    actionTimer--;
                }
                handleStateInput(68);
                if (alertKind == 4) {
                    patrolSector(Arena.controlled, false, 29);
                    break;
                }
                if (alertKind == 64) {
                    // << 8 >> 8 keeps the low 24 bits of shotPower, sign-extended.
                    flyTowardPoint(712, 177 + (shotPower << 8 >> 8), 29);
                }
                break;
            }
            case 6: {
                if (Arena.gameState == 2) {
                    setAction(0, true);
                    break;
                }
                // Without direction keys the unit stops. Boost gives 153; otherwise the speed is
                // at least 115, keeping 153 if it was already set.
                if ((GameCanvas.padKeys & 0x3c) == 0) {
                    desiredSpeed = 0;
                } else if ((GameCanvas.boostKeys & 0x3c) != 0) {
                    desiredSpeed = 153;
                } else if (desiredSpeed < 115) {
                    desiredSpeed = 115;
                }
                if ((GameCanvas.padKeys & 0x3c) != 0) {
                    int dirX;
                    // Horizontal movement is allowed only within 2560 of the scene x.
                    if ((GameCanvas.padKeys & leftKeyMask) != 0 && posX > RaceScene.posX - 2560) {
                        dirX = -256;
                    } else if ((GameCanvas.padKeys & rightKeyMask) != 0 && posX < RaceScene.posX + 2560) {
                        dirX = 256;
                    } else {
                        dirX = 0;
                    }
                    int dirY;
                    if ((GameCanvas.padKeys & 0x20) != 0) {
                        dirY = -256;
                    } else if ((GameCanvas.padKeys & 0x10) != 0) {
                        dirY = 256;
                    } else {
                        dirY = 0;
                    }
                    setAim(dirX, dirY, false, false);
                }
                break;
            }
            case 7: {
                if (GameCanvas.bannerTimer == 0) {
                    handleStateInput(512);
                    if (alertKind == 512) {
                        paused = true;
                        startAttack(19, 5);
                    }
                }
                break;
            }
            case 8: {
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
                // A turned angle is kept only while it points from the scene position toward the
                // goal within the cos(32) cone.
                if (goalDx * dirX + RaceScene.posY * dirY < -MathUtil.cos(32) * MathUtil.approxLength(goalDx, RaceScene.posY)) {
                    setAim(RaceScene.posX - (dirX << 10 >> 8), RaceScene.posY - (dirY << 10 >> 8), true, true);
                    setPieceAngle = angle;
                }
                if (Arena.roundPhase >= 3 && GameCanvas.bannerTimer == 0) {
                    handleStateInput(580);
                    if (alertKind == 4) {
                        startAttack(19, 8);
                        break;
                    }
                    if (alertKind == 64) {
                        startAttack(19, 9);
                        break;
                    }
                    if (alertKind == 512) {
                        startAttack(19, 7);
                    }
                }
                break;
            }
            case 9: {
                int sine = MathUtil.sin(setPieceAngle);
                // The angle may move only while its sine stays within ±sin(16). The side flips
                // which way a key turns it.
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
                setAim(RaceScene.posX - (240 * MathUtil.cos(setPieceAngle) >> 6),
                        RaceScene.posY - (240 * MathUtil.sin(setPieceAngle) >> 6), true, true);
                handleStateInput(516);
                if (alertKind == 4) {
                    startAttack(19, 0);
                    break;
                }
                if (alertKind == 512) {
                    startAttack(19, 1);
                }
                break;
            }
            case 10: {
                actionTimer++;
                // The controlled unit steers the run-up for up to 78 updates. After that, or once
                // control moves away, it returns to 35.
                if (Arena.controlled == this && actionTimer <= 78) {
                    if ((GameCanvas.heldKeys & leftKeyMask) != 0) {
                        // Sideways moves are kept within x -12672..-10624 for side 0 and
                        // 10624..12672 for side 1.
                        if (side == 0 && posX > -12672 || side == 1 && posX > 10624) {
                            setAim(posX - 256, posY, true, true);
                        }
                    } else if ((GameCanvas.heldKeys & rightKeyMask) != 0
                            && (side == 0 && posX < -10624 || side == 1 && posX < 12672)) {
                        setAim(posX + 256, posY, true, true);
                    }
                    if (Arena.gameState == 8) {
                        handleStateInput(516);
                        if (alertKind == 4) {
                            holdPosition(RaceScene.posZ, 275, 0, 32);
                            break;
                        }
                        if (alertKind == 512) {
                            int height;
                            int range;
                            // Height is 354 plus 354 * shotPower / 256. The range switches to 2000
                            // above 492, which is from shotPower 101 on; shotPower 100 gives
                            // exactly 492.
                            if ((height = 354 + (shotPower * 354 >> 8)) > 492) {
                                range = 2000;
                            } else {
                                range = 1100;
                            }
                            circleAround(range, height, 32);
                        }
                    }
                    break;
                }
                setAction(35, true);
                break;
            }
            case 11: {
                if (paused) {
                    steerDisable = -2;
                    if (side == 0) {
                        setAim(-13184, 0, true, true);
                    } else {
                        setAim(13184, 0, true, true);
                    }
                }
                if (Arena.leadCar == null) {
                    // Until a lead car exists, up picks direction 1 + nextRandom(2) and down picks
                    // 3 + nextRandom(2). The step itself is taken only once Arena.leadCar is set.
                    if ((GameCanvas.newKeys & 0x10) != 0) {
                        feintDirection = 1 + MathUtil.nextRandom(2);
                        break;
                    }
                    if ((GameCanvas.newKeys & 0x20) != 0) {
                        feintDirection = 3 + MathUtil.nextRandom(2);
                    }
                    break;
                }
                // With no direction chosen, the unit waits out actionTimer (26 from entry) trying
                // to engage, then goes to state 32.
                if (feintDirection == 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        tryEngageNearby();
                        break;
                    }
                    setAction(32, true);
                    break;
                }
                // Directions 1 and 2 step to one side and 3 and 4 to the other, mirrored for side
                // 0. The & 0xff keeps the ±64 result inside 0..255.
                if (((feintDirection != 1 && feintDirection != 2 ? 0 : 1) ^ (side == 0 ? 1 : 0)) != 0) {
                    sideStepAngle = heading - 64 & 0xff;
                } else {
                    sideStepAngle = heading + 64 & 0xff;
                }
                sideStepPower = 256;
                switch (feintDirection) {
                    case 1:
                        applyCommand(38, 34, 38);
                        break;
                    case 2:
                        applyCommand(38, 33, 38);
                        break;
                    case 3:
                        applyCommand(38, 35, 38);
                        break;
                    case 4:
                        applyCommand(38, 32, 38);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 12: {
                if (Arena.roundPhase >= 1) {
                    // walk out only once every earlier team mate has started
                    int index = lineupOrder.length;
                    Unit mate;
                    do {
                        int current = index;
                        index = current - 1;
                        if (current <= 0 || (mate = Arena.units[teamOffset + lineupOrder[index]]) == this) {
                            // A unit that is not in lineupOrder, where current reaches 0, moves as
                            // if every mate had already gone.
                            if (pathStep != patrolPoints[side].length) {
                                // Step 0 places the unit exactly on the first waypoint. The reach
                                // test below then passes at once, and pathStep becomes 1 in the
                                // same update.
                                if (pathStep == 0) {
                                    posX = patrolPoints[side][pathStep][0];
                                    posY = patrolPoints[side][pathStep][1];
                                    steerEnable = 1;
                                    steerDisable = -2;
                                    desiredSpeed = 115;
                                }
                                // A waypoint counts as reached within 115 on each axis, which
                                // matches the walking desiredSpeed set above.
                                if (MathUtil.abs(posX - patrolPoints[side][pathStep][0]) < 115
                                        && MathUtil.abs(posY - patrolPoints[side][pathStep][1]) < 115) {
                                    pathStep++;
                                    if (pathStep < patrolPoints[side].length) {
                                        setAim(patrolPoints[side][pathStep][0], patrolPoints[side][pathStep][1], true, true);
                                        break;
                                    }
                                    // After the last waypoint, each unit takes its own spot on y
                                    // 6400, 256 apart by lineup index. On side 0, index 10 goes to
                                    // x = (10 - 13) << 8 = -768 and index 0 to -3328. Side 1
                                    // mirrors this.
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
                if (Arena.controlled == this) {
                    setAction(0, true);
                    break;
                }
                if (Arena.leadCar != this) {
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                if (Arena.gameState == 3) {
                    desiredSpeed = 0;
                    break;
                }
                if (Arena.gameState != 9) {
                    actionTimer++;
                    int threat = classifyThreat();
                    boolean passOpen = Arena.passTarget != null && Arena.passTarget != this && Arena.passTarget.side == side;
                    // Only side 1 takes these options. actionTimer starts at -laneTracks[side][10]
                    // and counts up, so the options open at 0, or earlier when threat bit 0x100 is
                    // set.
                    if ((actionTimer >= 0 || (threat & 0x100) != 0) && side != 0) {
                        boolean fresh;
                        int shotMode;
                        // While fresh, each option below is gated by its threat bit. After the
                        // sentinel, all of them are allowed.
                        if (fresh = actionTimer < 8388607) {
                            shotMode = 2;
                        } else {
                            shotMode = 1;
                        }
                        boolean allowSprint = !(fresh && (threat & 0x100) == 0);
                        boolean allowCross = !(fresh && (threat & 0x20) != 0);
                        boolean allowTakeOn = !(fresh && (threat & 0x40) == 0);
                        // Threat bits are tried in the order 1, 2, 4, 8, 0x10, and only the first
                        // set bit's branch runs. Within a branch, || stops at the first option
                        // that succeeds.
                        if ((threat & 1) != 0) {
                            Unit nearest;
                            if (allowSprint && seekTarget(16) || (passOpen
                                    && (engageTarget(Arena.passTarget, 0, 551, fresh, 16) || pursueUnit(Arena.passTarget, true, 16))
                                    || (nearest = findNearestTarget(0, 551, true, true)) != null
                                    && (engageTarget(nearest, 0, 551, fresh, 16) || pursueUnit(nearest, true, 16)))) {
                                break;
                            }
                        } else if ((threat & 2) != 0) {
                            Unit nearest;
                            if (passOpen && (pursueUnit(Arena.passTarget, true, 16) || engageTarget(Arena.passTarget, 0, 551, true, 16))
                                    || ((nearest = findNearestTarget(0, 551, true, true)) != null
                                    && (pursueUnit(nearest, true, 16) || allowTakeOn && interceptUnit(nearest, true, 16))
                                    || holdPosition(0, 551, 2, 16) || allowTakeOn && holdPosition(1100, 551, shotMode, 16)
                                    || allowCross && speed >= 76 && ((side == 1 ? 1 : 0) ^ (velX < 0 ? 1 : 0)) != 0
                                    && holdPosition(1100, 551, 1, 16))) {
                                break;
                            }
                        } else if ((threat & 4) != 0) {
                            Unit nearest;
                            if (Arena.sideOccupied[side] != null && Arena.sideOccupied[side] != this && chaseTarget(16)
                                    || passOpen && (pursueUnit(Arena.passTarget, true, 16) || engageTarget(Arena.passTarget, 0, 551, true, 16))
                                    || ((nearest = findNearestTarget(0, 551, true, true)) != null
                                    && (pursueUnit(nearest, true, 16) || allowTakeOn && interceptUnit(nearest, true, 16))
                                    || holdPosition(0, 551, 2, 16) || allowTakeOn && holdPosition(1100, 551, shotMode, 16))) {
                                break;
                            }
                        } else if ((threat & 8) != 0) {
                            Unit nearest;
                            if (passOpen && (pursueUnit(Arena.passTarget, true, 16) || engageTarget(Arena.passTarget, 0, 551, true, 16))
                                    || (nearest = findNearestTarget(0, 551, true, true)) != null
                                    && (pursueUnit(nearest, true, 16) || interceptUnit(nearest, true, 16))
                                    || (holdPosition(0, 551, 2, 16)
                                    || allowCross && holdPosition(1100, 551, shotMode, 16)
                                    || allowTakeOn && attributes[3] >= 12 && deployAt(true, 1024, 16))) {
                                break;
                            }
                        } else if ((threat & 0x10) != 0) {
                            if (deployAt(true, 0, 16)) {
                                break;
                            }
                            if (allowTakeOn) {
                                boolean shot;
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
                            if (passOpen && (pursueUnit(Arena.passTarget, true, 16) || engageTarget(Arena.passTarget, 1100, 551, true, 16))
                                    || ((nearest = findNearestTarget(0, 551, true, true)) != null && pursueUnit(nearest, true, 16)
                                    || (allowCross || MathUtil.abs(posX) > 10624 && MathUtil.abs(posY) < 2345)
                                    && deployAt(true, -1, 16))) {
                                break;
                            }
                        }
                    }
                    // Full speed is used only if the point nine heading vectors ahead stays within
                    // 13440 by 8704 and threat bit 0x40 is clear.
                    if (MathUtil.abs(posX + 9 * MathUtil.cos(heading)) <= 13440
                            && MathUtil.abs(posY + 9 * MathUtil.sin(heading)) <= 8704 && (threat & 0x40) == 0) {
                        desiredSpeed = 153;
                    } else {
                        desiredSpeed = 115;
                    }
                    if (!tryMoveAvoidingCrowd()) {
                        if ((capabilities & 4) != 0) {
                            desiredSpeed = 0;
                            if ((threat & 0x10) != 0) {
                                if (side == 0) {
                                    moveTo(13440, 0);
                                } else {
                                    moveTo(-13440, 0);
                                }
                            } else if (passOpen) {
                                chase(Arena.passTarget);
                            } else {
                                chase(findNearestTarget(1100, 551, false, false));
                            }
                            // 8388607 (2^23 - 1) makes the next increment fail the fresh test.
                            // Later updates then run with shotMode 1 and all allow flags true.
                            actionTimer = 8388607;
                            break;
                        }
                        aimMode = 2;
                        if (Arena.sideCars[side] == this) {
                            setAim(Arena.sideInfo[side][0] - posX, Arena.sideInfo[side][1] - posY, false, false);
                            break;
                        }
                        setAim(targetX, targetY, false, false);
                    }
                }
                break;
            }
            case 14: {
                if (Arena.controlled == this) {
                    setAction(0, true);
                    break;
                }
                if (Arena.leadCar == this) {
                    setAction(13, true);
                    break;
                }
                if (Arena.sideCars[side] != this) {
                    if (Arena.possessionSide == side) {
                        setAction(16, true);
                        break;
                    }
                    setAction(17, true);
                    break;
                }
                if (RaceScene.focusVehicle != null && (RaceScene.focusVehicle.flags & 1) != 0) {
                    actionTimer = Arena.laneTracks[side][8];
                    break;
                }
                // While an opposing player car is set, the unit holds for laneTracks[side][9]
                // frames after eventFrame.
                if (Arena.playerCar != null && Arena.playerCar.side != side
                        && eventFrame + Arena.laneTracks[side][9] > GameCanvas.frameCount) {
                    break;
                }
                if ((capabilities & 1) == 0) {
                    desiredSpeed = 0;
                    aimMode = 2;
                    break;
                }
                if (Arena.leadCar != null && Arena.leadCar.side != side && !Arena.leadCar.dead
                        && (Arena.leadCar.capabilities & 2) != 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        int goalX;
                        if (side == 0) {
                            goalX = -13440;
                        } else {
                            goalX = 13440;
                        }
                        int dx = Arena.leadCar.posX - posX;
                        int dy = Arena.leadCar.posY - posY;
                        if ((Arena.leadCar.posX - goalX) * dx + Arena.leadCar.posY * dy > 0) {
                            int approach;
                            if ((approach = Arena.leadCar.targetX * dx + Arena.leadCar.targetY * dy) > 0) {
                                if (distance > 1024) {
                                    setAim(Arena.sideInfo[side][0], Arena.sideInfo[side][1], true, true);
                                    desiredSpeed = 115;
                                    actionTimer = Arena.laneTracks[side][8];
                                    break;
                                }
                                desiredSpeed = 0;
                                break;
                            }
                            // approach is a dot product and reach the product of the two lengths
                            // shifted by 8, so this is an angle test against cos(32).
                            int reach = MathUtil.approxLength(dx, dy) * Arena.leadCar.distance >> 8;
                            if (approach < -MathUtil.cos(32) * reach) {
                                desiredSpeed = 0;
                                break;
                            }
                            int offsetX = MathUtil.cos(Arena.leadCar.heading) * Arena.laneTracks[side][7] >> 8;
                            int offsetY = MathUtil.sin(Arena.leadCar.heading) * Arena.laneTracks[side][7] >> 8;
                            setAim(Arena.leadCar.posX + offsetX, Arena.leadCar.posY + offsetY, true, true);
                            desiredSpeed = 115;
                            actionTimer = Arena.laneTracks[side][8];
                            break;
                        }
                    }
                    if (!(isInRange(2) && ((capabilities & 4) != 0 || Arena.leadCar == null || Arena.leadCar.speed <= 0)
                            ? releaseTarget(15) : false)) {
                        if (!(side != 0 && Arena.sideInfo[1 - side][5] != 0 && distance <= 540 && RaceScene.posZ <= 72
                                && eventFrame + Arena.laneTracks[side][11] <= GameCanvas.frameCount && isInRange(2)
                                && MathUtil.cos(heading) * targetX + MathUtil.sin(heading) * targetY >= 32 * distance
                                ? tryRushLeader(15) : false)
                                && !tryStrike(13)) {
                            int aimDx = targetX;
                            int aimDy = targetY;
                            int toX = Arena.leadCar.posX - posX;
                            int toY = Arena.leadCar.posY - posY;
                            // This is the same sideways shift as in state 1, about 200 units at
                            // any range.
                            if (Arena.leadCar.targetX * toX + Arena.leadCar.targetY * toY > 0 && Arena.leadCar.distance != 0) {
                                int offset = 51200 / Arena.leadCar.distance;
                                if (Arena.leadCar.targetX * toY < Arena.leadCar.targetY * toX) {
                                    aimDx -= Arena.leadCar.targetY * offset >> 8;
                                    aimDy += Arena.leadCar.targetX * offset >> 8;
                                } else {
                                    aimDx += Arena.leadCar.targetY * offset >> 8;
                                    aimDy -= Arena.leadCar.targetX * offset >> 8;
                                }
                            }
                            setAim(aimDx, aimDy, false, false);
                            desiredSpeed = Arena.laneTracks[side][6];
                            regenEnergy(-5);
                        }
                    }
                    break;
                }
                setAction(15, true);
                break;
            }
            case 15: {
                if ((flags & 1) != 0) {
                    setAction(32, true);
                    break;
                }
                if (Arena.controlled == this) {
                    setAction(2, true);
                    break;
                }
                if (!tryDistribute(16) && !tryStrike(13)) {
                    if (Arena.sideCars[side] != this) {
                        if (Arena.possessionSide == side) {
                            setAction(16, true);
                            break;
                        }
                        setAction(17, true);
                        break;
                    }
                    if (!chasingCheck() && (Arena.playerCar == null || Arena.playerCar.side == side
                            || eventFrame + Arena.laneTracks[side][9] <= GameCanvas.frameCount)) {
                        if (Arena.leadCar != null && Arena.leadCar.side != side && !Arena.leadCar.dead
                                && (Arena.leadCar.capabilities & 2) != 0) {
                            setAction(14, true);
                            break;
                        }
                        if (side != 0) {
                            int threat;
                            if (((threat = classifyThreat()) & 0x10) != 0 || RaceScene.posZ >= 148 && (threat & 8) != 0) {
                                int offset;
                                if ((threat & 0x10) != 0) {
                                    offset = -1;
                                } else {
                                    offset = 0;
                                }
                                if (deployAt(true, offset, 16)) {
                                    break;
                                }
                            }
                            if ((threat & 0x100) != 0 && seekTarget(16)
                                    || RaceScene.posZ > 416 && holdPosition(RaceScene.posZ + 256, 354, 1, 16)) {
                                break;
                            }
                        }
                        setAim(Arena.sideInfo[side][0], Arena.sideInfo[side][1], true, true);
                        aimMode = 2;
                        desiredSpeed = 153;
                    }
                }
                break;
            }
            case 16: {
                if (Arena.controlled == this) {
                    setAction(2, true);
                    break;
                }
                if (Arena.sideCars[side] == this) {
                    setAction(15, true);
                    break;
                }
                if (Arena.possessionSide != side) {
                    setAction(17, true);
                    break;
                }
                if (!chasingCheck()) {
                    int homeColumn = Arena.sideColumns[side];
                    // slot is row * 32 + column, so slot & 0x1f is the column and slot & ~0x1f the
                    // row offset.
                    int column = slot & 0x1f;
                    int row = slot & ~0x1f;
                    int step;
                    if (teamOffset == 0) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                    if (side == 0 && posX > Arena.laneLimits[side] || side == 1 && posX < Arena.laneLimits[side]) {
                        moveToSlot(row + homeColumn + step, false);
                        desiredSpeed = 153;
                        steerEnable = 1;
                        break;
                    }
                    if (Arena.selectionOrder[0] != this && Arena.selectionOrder[1] != this) {
                        if ((flags & 0xc0) != 0 && Arena.leadCar != null) {
                            if (slot != -1) {
                                int best = slot;
                                boolean vertical = false;
                                int direction;
                                if (teamOffset == 0) {
                                    direction = 1;
                                } else {
                                    direction = -1;
                                }
                                if (column != homeColumn + step) {
                                    int end;
                                    if (side == 0) {
                                        end = row + 32 - 1;
                                    } else {
                                        end = row;
                                    }
                                    int limit;
                                    if (Arena.sideOccupied[side] != null) {
                                        limit = 12032;
                                    } else {
                                        limit = 10624;
                                    }
                                    // The row is scanned from the current slot toward column 31
                                    // for side 0, or column 0 for side 1. The first free cell
                                    // (blockedCells <= 0) inside the limit with a better score is
                                    // taken.
                                    for (int cell = slot; end != cell; cell += direction) {
                                        // Column maps to x as column * 896 - 14336. Column 16 is x
                                        // 0 and column 31 is 13440, the goal line.
                                        int cellX = (cell & 0x1f) * 896 - 14336;
                                        if (cell != slot && Arena.blockedCells[cell] <= 0 && (cellX <= limit || side != 0)
                                                && (cellX >= -limit || side != 1)) {
                                            short aheadScore;
                                            short behindScore;
                                            int aheadColumn;
                                            int behindColumn;
                                            if (side == 0) {
                                                aheadScore = Arena.scoreTable[cell];
                                                behindScore = Arena.scoreTable[slot];
                                                aheadColumn = cell & 0x1f;
                                                behindColumn = homeColumn - 4;
                                            } else {
                                                aheadScore = Arena.scoreTable[slot];
                                                behindScore = Arena.scoreTable[cell];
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
                                // The sign of this unit's curveData entry chooses which rows of
                                // the same column are scanned: rows 1 to 7, or rows 8 to 14.
                                if (curveData[(teamOffset + squadIndex << 1) + 1] > 0) {
                                    from = column + 32;
                                    to = column + 256;
                                } else {
                                    from = column + 256;
                                    to = column + 512 - 32;
                                }
                                for (int cell = from; to != cell; cell += 32) {
                                    // Side 0 looks for a higher score and side 1 for a lower one;
                                    // equal scores are skipped. A match here replaces a row match.
                                    if (cell != slot && Arena.blockedCells[cell] <= 0 && Arena.scoreTable[cell] != Arena.scoreTable[best]
                                            && ((Arena.scoreTable[cell] > Arena.scoreTable[best] ? 1 : 0) ^ (side != 0 ? 1 : 0)) != 0) {
                                        best = cell;
                                        vertical = true;
                                        break;
                                    }
                                }
                                // With no better cell, steerEnable 4 leaves aim steering off, so
                                // only the drag bit moves the unit.
                                if (best != slot) {
                                    moveToSlot(best, vertical);
                                    steerEnable = 1;
                                } else {
                                    steerEnable = 4;
                                }
                                if (Arena.sideOccupied[side] == null && (side != 0 || posX >= Arena.laneLimits[side] - 1280)
                                        && (side != 1 || posX <= Arena.laneLimits[side] + 1280)) {
                                    desiredSpeed = 115;
                                } else {
                                    desiredSpeed = 153;
                                }
                            }
                            break;
                        }
                        int goalX;
                        if ((flags & 4) != 0) {
                            goalX = Arena.anchorTable[side][1];
                        } else if ((flags & 0x10) != 0) {
                            goalX = Arena.anchorTable[side][2];
                        } else {
                            goalX = homeX;
                        }
                        setAim(goalX, homeY, true, true);
                        if (MathUtil.roughDistance(goalX - posX, homeY - posY) < 1280) {
                            // Near home, steerEnable 9 adds the push bit to aim steering.
                            steerEnable = 9;
                            desiredSpeed = 46;
                            break;
                        }
                        steerEnable = 1;
                        desiredSpeed = 115;
                        break;
                    }
                    int markSlot;
                    if (Arena.selectionOrder[0] == this) {
                        markSlot = Arena.markSlots[0];
                    } else {
                        markSlot = Arena.markSlots[1];
                    }
                    if (slot != markSlot) {
                        moveToSlot(markSlot, true);
                        if (MathUtil.roughDistance(Arena.cellX - posX, Arena.cellY - posY) < 1280
                                && Arena.sideOccupied[side] == null && Arena.lastCarrier.desiredSpeed != 153) {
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
                if (Arena.controlled == this) {
                    setAction(1, true);
                    break;
                }
                if (Arena.sideCars[side] == this) {
                    setAction(14, true);
                    break;
                }
                if (Arena.possessionSide == side) {
                    setAction(16, true);
                    break;
                }
                if (target != null) {
                    // Markers recompute their spot only every fourth frame. In between, the clamp
                    // below reuses the previous aim.
                    if ((GameCanvas.frameCount & 3) == 0) {
                        int markedX;
                        int markedY;
                        if (target == Arena.sideCars[1 - side]) {
                            markedX = Arena.sideInfo[1 - side][0];
                            markedY = Arena.sideInfo[1 - side][1];
                            desiredSpeed = Arena.laneTracks[side][4];
                        } else {
                            markedX = target.posX;
                            markedY = target.posY;
                            if (Arena.sideOccupied[1 - side] == null
                                    && ((side == 1 ? 1 : 0) ^ (posX >= target.posX ? 1 : 0)) == 0) {
                                desiredSpeed = MathUtil.min(MathUtil.max(target.speed, 46), Arena.laneTracks[side][4]);
                            } else {
                                desiredSpeed = Arena.laneTracks[side][4];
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
                                // side's goal: the laneTracks value + 512 - attributes[2] * 32.
                                // For example, attributes[2] = 10 adds 192.
                                gap = Arena.laneTracks[side][1] + (512 - (attributes[2] << 5));
                            } else if ((flags & 0x38) != 0) {
                                gap = Arena.laneTracks[side][2] + (512 - (attributes[2] << 5));
                            } else if ((flags & 0xc0) == 0) {
                                gap = 0;
                            } else {
                                gap = Arena.laneTracks[side][3] + (512 - (attributes[2] << 5));
                            }
                        } else {
                            gap = (flags & 6) != 0 ? 768 : (flags & 0x38) != 0 ? 768 : (flags & 0xc0) != 0 ? 768 : 0;
                        }
                        setAim(markedX + dx * gap / length, markedY + dy * gap / length, true, true);
                        steerEnable = 1;
                    }
                } else {
                    if (Arena.gameState == 6) {
                        setAction(30, true);
                        break;
                    }
                    setAim(homeX, homeY, true, true);
                    if (Arena.sideOccupied[1 - side] == null && MathUtil.approxLength(homeX - posX, homeY - posY) <= 2560
                            && RaceScene.posX != Arena.laneLimits[1 - side]) {
                        desiredSpeed = 46;
                        steerEnable = 9;
                    } else {
                        desiredSpeed = Arena.laneTracks[side][4];
                        steerEnable = 1;
                    }
                }
                // The marker's aim is kept at least 1408 in front of its own goal line (x within
                // ±12032), and aim steering is switched back on.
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
                actionTimer--;
                if (actionTimer <= 0) {
                    if ((flags & 1) != 0) {
                        setAction(32, true);
                        break;
                    }
                    if (Arena.controlled == this) {
                        setAction(1, true);
                        break;
                    }
                    setAction(17, true);
                }
                break;
            }
            case 19: {
                // While bit 1 of steerDisable is set, the attack waits for the banner and
                // commentary. Setting -2 then leaves only aim steering on.
                if ((steerDisable & 1) != 0) {
                    if (GameCanvas.bannerTimer != 0 || Arena.commentaryLines != null) {
                        break;
                    }
                    steerDisable = -2;
                }
                int nextState;
                // In gameModes 4 and 5, every attack ends in state 29.
                if (Arena.gameMode != 4 && Arena.gameMode != 5) {
                    if ((flags & 1) != 0) {
                        nextState = 32;
                    } else {
                        nextState = 16;
                    }
                } else {
                    nextState = 29;
                }
                switch (attackKind) {
                    case 0:
                        holdPosition(0, 492, 0, nextState);
                        break;
                    case 1: {
                        int height;
                        int range;
                        if ((height = 354 + (shotPower * 354 >> 8)) > 492) {
                            range = 2000;
                        } else {
                            range = 1100;
                        }
                        circleAround(range, height, nextState);
                        break;
                    }
                    case 2:
                        if (MathUtil.nextRandom(4) == 0 && holdPosition(0, 492, 2, nextState)) {
                            break;
                        }
                        seekTarget(nextState);
                        break;
                    case 3: {
                        // Kinds 3 and 4 turn heading by 25 only for the call and restore it
                        // afterwards, so the helper sees the turned heading.
                        int savedHeading = heading;
                        heading = setPieceAngle;
                        if (((posX < 0 ? 1 : 0) ^ (posY > 0 ? 1 : 0)) != 0) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        flyTowardPoint(1400, 354 + (shotPower * 354 >> 8), nextState);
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
                        holdPosition(1400, 708, 0, nextState);
                        heading = savedHeading;
                        break;
                    }
                    case 5:
                        launchAttack(nextState);
                        break;
                    case 6:
                        deployAt(false, -1, nextState);
                        break;
                    case 7:
                        launchAttack(nextState);
                        break;
                    case 8:
                        holdPosition(0, 492, 0, nextState);
                        break;
                    case 9:
                        circleAround(1100, 354 + (shotPower * 197 >> 8), nextState);
                        break;
                    case 10:
                        if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !deployAt(true, 0, nextState)) {
                            holdPosition(1100, 492, 0, nextState);
                        }
                        break;
                    default:
                        setAction(nextState, true);
                        break;
                }
                break;
            }
            case 20: {
                if (actionTimer != 0) {
                    actionTimer--;
                    break;
                }
                if (Arena.roundPhase >= 3 && collisionMaskB == 0) {
                    startAttack(19, 4);
                }
                break;
            }
            case 21: {
                if (Arena.playerCar != null) {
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
                if (collisionMaskA == 0 && collisionMaskB == 0 && collisionMaskC == 0) {
                    if (side == 0) {
                        approachPoint(53, 130, 0, 24);
                        break;
                    }
                    approachPoint(-53, -130, 0, 24);
                }
                break;
            }
            case 23: {
                if ((capabilities & 4) != 0) {
                    setAction(13, true);
                    Arena.setGameState(2);
                } else if (actionTimer == 0 && Arena.playerCar != null) {
                    actionTimer = 1;
                    steerEnable = 1;
                    desiredSpeed = 115;
                }
                setAim(RaceScene.posX, RaceScene.posY, true, false);
                break;
            }
            case 24: {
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
                if (actionTimer != 0) {
                    actionTimer--;
                    if (actionTimer < 13 && collisionMaskB == 0 && patrolSector(null, true, 29)) {
                        break;
                    }
                    chase(findNearestTarget(528, 275, false, false));
                    break;
                }
                if (collisionMaskB == 0) {
                    patrolSector(null, false, 29);
                }
                break;
            }
            case 26: {
                if (Arena.gameState == 2) {
                    setAction(16, true);
                    break;
                }
                if (Arena.focusCar == null) {
                    setAim(0, 0, false, false);
                    break;
                }
                int destX = posX;
                int destY = posY;
                boolean move = false;
                if (((Arena.focusCar.posX > RaceScene.posX ? 1 : 0) ^ (posX < RaceScene.posX ? 1 : 0)) != 0) {
                    if (posX < RaceScene.posX) {
                        move = true;
                        destX = RaceScene.posX + 768;
                    } else if (posX > RaceScene.posX) {
                        move = true;
                        destX = RaceScene.posX - 768;
                    }
                }
                if (RaceScene.posY > 0) {
                    if (((Arena.focusCar.posY > RaceScene.posY - 2560 ? 1 : 0) ^ (posY < RaceScene.posY - 2560 ? 1 : 0)) != 0) {
                        if (posY > RaceScene.posY - 2560) {
                            move = true;
                            destY = RaceScene.posY - 3840;
                        } else if (posY < RaceScene.posY - 2560) {
                            move = true;
                            destY = RaceScene.posY - 1280;
                        }
                    }
                } else if (((Arena.focusCar.posY > RaceScene.posY + 2560 ? 1 : 0) ^ (posY < RaceScene.posY + 2560 ? 1 : 0)) != 0) {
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
                // The old unit must be told before Arena.controlled changes.
                if (side == 0) {
                    if (actionTimer != 0) {
                        actionTimer--;
                        break;
                    }
                    if ((GameCanvas.newKeys & 0xc0) != 0) {
                        Arena.controlled.setAction(26, false);
                        Arena.controlled = this;
                        setAction(6, true);
                    }
                }
                break;
            }
            case 27: {
                if (RaceScene.velY != 0) {
                    setAction(16, true);
                    break;
                }
                if (Arena.leadCar != null) {
                    Arena.leadCar.evaluateLine(posX, posY, 0, 528, 275, false);
                    if (Arena.leadCar.hasClearPath(0)) {
                        desiredSpeed = 0;
                        setAim(0, 0, false, false);
                        break;
                    }
                    int baseCell = Arena.cellIndexAt(Arena.leadCar.posX, Arena.leadCar.posY);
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
                    // Cells past the goal lines are skipped, and the first cell the lead car has a
                    // clear line to becomes the aim. The break ends only this loop.
                    for (int i = 0; i < Arena.startDirections.length; i += 2) {
                        Arena.setCellFromIndex(baseCell + columnDirection * Arena.startDirections[i]
                                + (rowDirection * Arena.startDirections[i + 1] << 5));
                        if (MathUtil.abs(Arena.cellX) < 13440) {
                            Arena.leadCar.evaluateLine(Arena.cellX, Arena.cellY, 0, 528, 275, false);
                            if (Arena.leadCar.hasClearPath(0)) {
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
                paused = true;
                startAttack(19, 6);
                break;
            }
            case 29: {
                if (Arena.leadCar != null && ((flags & 1) != 0 || Arena.gameMode != 4 && Arena.gameMode != 5)
                        && (Arena.gameState != 6 || (flags & 1) != 0 || Arena.sideCars[side] == this)) {
                    // Just after gameState or prevState 9 or 10, the unit waits out actionTimer
                    // (13 from entry) before leaving.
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
                        // In gameState 6, the unit leaves once the scene x is within ±10624 or it
                        // is its side's car.
                        leave = RaceScene.posX > -10624 && RaceScene.posX < 10624 || Arena.sideCars[side] == this;
                        break;
                    case 10:
                        leave = Arena.playerCar != null;
                        break;
                    default:
                        leave = true;
                        break;
                }
                if (leave) {
                    setAction(16, false);
                    break;
                }
                // At an even index, the next leg is set relative to the current position. The
                // index then moves to odd and waits there.
                if ((wanderIndex & 1) == 0) {
                    setAim(posX + wanderOffsets[wanderIndex], posY + wanderOffsets[wanderIndex + 1], true, true);
                    wanderIndex++;
                    break;
                }
                // Within 256 of the leg's end, the unit pauses for a random count, then advances
                // to the next even index. The % wraps 8 back to 0.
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
                if (Arena.roundPhase >= 3) {
                    startAttack(19, 10);
                }
                break;
            }
            case 32: {
                if (Arena.gameState != 3 && Arena.gameState != 4 && Arena.gameState != 5) {
                    // The unit waits (15 - attributes[5]) >> 2 frames after eventFrame before
                    // reacting. For example, attributes[5] = 7 waits 2 frames and 3 waits 3.
                    if (GameCanvas.frameCount >= eventFrame + (1 * (15 - attributes[5]) >> 2)) {
                        if (canEngage()) {
                            setAction(33, true);
                            break;
                        }
                        if (finishFrame()) {
                            break;
                        }
                    }
                    int refX;
                    int refY;
                    if (Arena.sideCars[side] != null && (Arena.sideCars[1 - side] == null
                            || Arena.sideInfo[side][3] < Arena.sideInfo[1 - side][3]
                            || Arena.sideInfo[side][3] == 20 && Arena.sideInfo[side][4] < Arena.sideInfo[1 - side][4])) {
                        refX = Arena.sideCars[side].posX;
                        refY = Arena.sideCars[side].posY;
                    } else if (Arena.sideCars[1 - side] != null) {
                        refX = Arena.sideCars[1 - side].posX;
                        refY = Arena.sideCars[1 - side].posY;
                    } else {
                        refX = RaceScene.posX;
                        refY = RaceScene.posY;
                    }
                    // Past the goal line at x 13440, the reference point is reflected through
                    // (13440, 0): x becomes 26880 - x and y is negated.
                    if (RaceScene.posX > 13440) {
                        refX = 26880 - refX;
                        refY = -refY;
                    } else if (RaceScene.posX < -13440) {
                        refX -= 26880;
                        refY = -refY;
                    }
                    // This makes refX relative to the own goal line, x = -13440 for side 0 and
                    // 13440 for side 1.
                    if (side == 0) {
                        refX += 13440;
                    } else {
                        refX -= 13440;
                    }
                    moveTo(posX + refX, posY + refY);
                    int goalX;
                    if (side == 0) {
                        goalX = -13440;
                    } else {
                        goalX = 13440;
                    }
                    // Moving toward the own goal uses speed 115; otherwise laneTracks[side][13] is
                    // used.
                    if (velX * goalX > 0) {
                        desiredSpeed = 115;
                    } else {
                        desiredSpeed = Arena.laneTracks[side][13];
                    }
                    // This early exit also keeps the divisor below nonzero. With one of |refX| or
                    // |refY| at 256 or more, dirX or dirY is at least 16 in size.
                    if (MathUtil.abs(refX) < 256 && MathUtil.abs(refY) < 256) {
                        setAim(targetX, targetY, false, false);
                        break;
                    }
                    int reach;
                    if (RaceScene.posX < Arena.laneLimits[1 - side] + 256 && RaceScene.posX > Arena.laneLimits[1 - side] - 256
                            && Arena.sideCars[1 - side] != null && (Arena.sideCars[1 - side].capabilities & 2) != 0) {
                        reach = Arena.laneTracks[side][15];
                    } else if ((side == 0 && Arena.laneLimits[1] > -2560 || side == 1 && Arena.laneLimits[0] < 2560)
                            && Arena.sideCars[1 - side] != null && (Arena.sideCars[1 - side].capabilities & 2) != 0) {
                        reach = 3072;
                    } else if (side == 0 && Arena.laneLimits[1] < -7680 || side == 1 && Arena.laneLimits[0] > 7680) {
                        reach = 768;
                    } else {
                        // reach falls linearly from 3072 to 768 as the opposing lane limit moves
                        // from 2560 to 7680 past the centre line. Example: laneLimits[1] = -5120
                        // gives blend 128 and reach (128 * 3072 + 128 * 768) >> 8 = 1920.
                        int blend;
                        if (side == 0) {
                            blend = (-2560 - Arena.laneLimits[1] << 8) / 5120;
                        } else {
                            blend = (Arena.laneLimits[0] - 2560 << 8) / 5120;
                        }
                        reach = (256 - blend) * 3072 + blend * 768 >> 8;
                    }
                    // point on an ellipse around the own goal, facing the reference point
                    int dirX = refX >> 4;
                    int dirY = refY >> 4;
                    int scaledX = dirX << 10 >> 8;
                    int scaledY = dirY * reach >> 8;
                    int scale;
                    int guardX = (scale = (reach << 10) / MathUtil.sqrt(scaledX * scaledX + scaledY * scaledY)) * dirX >> 8;
                    if (side == 0) {
                        guardX -= 13440;
                    } else {
                        guardX += 13440;
                    }
                    int guardY = scale * dirY >> 8;
                    // Guard points up to 256 past the goal line are kept. Points further out snap
                    // back onto the line.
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
                    if (!finishFrame()) {
                        if ((capabilities & 4) != 0) {
                            // With capability 4, the unit re-picks its chase target every fourth
                            // update.
                            if (actionTimer < 3) {
                                actionTimer++;
                                break;
                            }
                            actionTimer = 0;
                            chase(findNearestTarget(1100, 492, false, false));
                            break;
                        }
                        int destX;
                        int destY;
                        if (Arena.sideCars[side] == this) {
                            destX = Arena.sideInfo[side][0];
                            destY = Arena.sideInfo[side][1];
                            // laneTracks[side][14] is used while the destination lies within
                            // cosThreshold of the heading, and [13] otherwise.
                            if ((destX - posX) * MathUtil.cos(heading) + (destY - posY) * MathUtil.sin(heading)
                                    > MathUtil.approxLength(destX - posX, destY - posY) * cosThreshold) {
                                desiredSpeed = Arena.laneTracks[side][14];
                            } else {
                                desiredSpeed = Arena.laneTracks[side][13];
                            }
                        } else {
                            destX = Arena.sideInfo[1 - side][0];
                            destY = Arena.sideInfo[1 - side][1];
                            desiredSpeed = Arena.laneTracks[side][14];
                        }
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
                if (collisionMaskA == 0) {
                    startAttack(19, 2);
                }
                break;
            }
            case 35: {
                actionTimer++;
                int forward = MathUtil.cos(heading);
                // The unit first waits until its heading points toward +x (side 0) or -x (side 1)
                // within the cos(32) cone. It then waits until x is past ±11776, with aim steering
                // only meanwhile.
                if (side == 0 && forward <= MathUtil.cos(32) || side == 1 && forward >= -MathUtil.cos(32)) {
                    break;
                }
                if (side == 0 && posX > -11776 || side == 1 && posX < 11776) {
                    steerDisable = -2;
                    break;
                }
                // After 39 updates, a unit attacks on its own in gameState 8. A controlled unit
                // within that time goes to state 10.
                if (actionTimer > 39) {
                    if (Arena.gameState == 8 && (MathUtil.nextRandom(4) != 0 || !holdPosition(RaceScene.posZ, 275, 2, 32))) {
                        seekTarget(32);
                    }
                    break;
                }
                if (Arena.controlled == this) {
                    setAction(10, true);
                }
                break;
            }
            case 36: {
                if (paused) {
                    steerDisable = -2;
                    if (side == 0) {
                        setAim(-13184, 0, true, true);
                    } else {
                        setAim(13184, 0, true, true);
                    }
                }
                if (Arena.leadCar != null) {
                    if (feintDirection == 0) {
                        if (actionTimer != 0) {
                            actionTimer--;
                            tryEngageNearby();
                            break;
                        }
                        setAction(32, true);
                        break;
                    }
                    if (((feintDirection != 1 && feintDirection != 2 ? 0 : 1) ^ (side == 0 ? 1 : 0)) != 0) {
                        sideStepAngle = heading - 64 & 0xff;
                    } else {
                        sideStepAngle = heading + 64 & 0xff;
                    }
                    sideStepPower = 256;
                    switch (feintDirection) {
                        case 1:
                            applyCommand(38, 34, 38);
                            break;
                        case 2:
                            applyCommand(38, 33, 38);
                            break;
                        case 3:
                            applyCommand(38, 35, 38);
                            break;
                        case 4:
                            applyCommand(38, 32, 38);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 37: {
                // Once settled (steerDisable -1), this state does nothing more.
                if (steerDisable != -1) {
                    if (Arena.gameState != 13 && scorer != null && scorer != this) {
                        if (aimDistance > desiredSpeed || scorer.steerDisable != -1) {
                            // Each mate lines up (kind & 3) * 64 from the scorer's y, on the side
                            // away from celebrateY.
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
                    // A steerDisable of -1 clears every steering bit and also marks the unit as
                    // settled. Mates test scorer.steerDisable == -1 for this.
                    steerDisable = -1;
                    velX = 0;
                    velY = 0;
                }
                break;
            }
            case 38:
                updateStumble();
                break;
            default:
                break;
        }
        // In state 38, or while 38 is requested, no steering, speed or position update runs, and
        // the collision bits keep their last values.
        if (mode != 38 && action != 38) {
            boolean coasting = (capabilities & 4) != 0;
            int oldVelX = velX;
            int oldVelY = velY;
            // Velocity is rebuilt from zero on every update from the enabled steering bits. The
            // old value only feeds the acceleration limit below.
            velX = 0;
            velY = 0;
            int bits;
            // bit 1: steer toward the aim point
            if (((bits = (steerEnable | controlFlags[side]) & ~steerDisable) & 1) != 0) {
                if (desiredSpeed != 0) {
                    int dx;
                    int dy;
                    if (aimAbsolute) {
                        dx = aimX - posX;
                        dy = aimY - posY;
                    } else {
                        dx = aimX;
                        dy = aimY;
                    }
                    aimDistance = MathUtil.approxLength(dx, dy);
                    int scale;
                    // In relative aim, (aimX, aimY) is only a direction, scaled to length
                    // desiredSpeed. A zero vector gives no velocity.
                    if (!aimAbsolute) {
                        if (aimDistance != 0) {
                            scale = (desiredSpeed << 8) / aimDistance;
                            velX += scale * dx >> 8;
                            velY += scale * dy >> 8;
                        }
                    } else if (!aimArrive) {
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
            if ((bits & 2) != 0) {
                velX += kickX;
                velY += kickY;
            }
            if ((bits & 4) != 0) {
                velX += dragX;
                velY += dragY;
            }
            if ((bits & 8) != 0) {
                int push;
                // A push longer than 29440 is scaled so that it adds 115, since 7536640 / 65536 =
                // 115. Shorter pushes add push >> 8, which also reaches 115 at 29440, so the
                // contribution grows continuously up to that cap.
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
                int relX = posX - edgeData[side][0];
                int relY = posY - edgeData[side][1];
                int depth;
                boolean outside;
                // depth is the cross product of the offset from the line point (edgeData[0],
                // edgeData[1]) with the line direction (edgeData[2], edgeData[3]). A positive
                // value is pushed back along the normal. Units more than 177 over set their bit in
                // collisionMaskA.
                if ((depth = relX * edgeData[side][3] - relY * edgeData[side][2]) > 0) {
                    velX -= depth * edgeData[side][3] >> 8;
                    velY += depth * edgeData[side][2] >> 8;
                    outside = depth > 177;
                } else {
                    outside = false;
                }
                if (outside) {
                    // Each unit owns bit squadIndex + teamOffset of the static masks, so that
                    // index must stay below 32. The bit is cleared whenever this steering bit is
                    // off.
                    collisionMaskA |= 1 << squadIndex + teamOffset;
                } else {
                    collisionMaskA &= ~(1 << squadIndex + teamOffset);
                }
            } else {
                collisionMaskA &= ~(1 << squadIndex + teamOffset);
            }
            if ((bits & 0x20) != 0) {
                boolean inside;
                // Inside the ring the unit is pushed away along (targetX, targetY) by edgeLimits -
                // distance. Example: limit 1000 and distance 800 give scale 64, which moves 64/256
                // of 800 = 200, the missing gap. The distance != 0 test keeps the division
                // defined.
                if (distance < edgeLimits[side] && distance != 0) {
                    int scale = (edgeLimits[side] - distance << 8) / distance;
                    velX -= scale * targetX >> 8;
                    velY -= scale * targetY >> 8;
                    inside = distance < edgeLimits[side] - 177;
                } else {
                    inside = false;
                }
                if (inside) {
                    collisionMaskB |= 1 << squadIndex + teamOffset;
                } else {
                    collisionMaskB &= ~(1 << squadIndex + teamOffset);
                }
            } else {
                collisionMaskB &= ~(1 << squadIndex + teamOffset);
            }
            if ((bits & 0x40) != 0) {
                boolean outside = false;
                // Outside the field, the velocity is forced to at least the distance back to the
                // line, so one step would return the unit before the acceleration and speed caps
                // apply. Being more than 177 out sets the unit's bit in collisionMaskC.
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
                    collisionMaskC |= 1 << squadIndex + teamOffset;
                } else {
                    collisionMaskC &= ~(1 << squadIndex + teamOffset);
                }
            } else {
                collisionMaskC &= ~(1 << squadIndex + teamOffset);
            }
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
                // Coasting skips the acceleration cap. It keeps three quarters of the freshly
                // built velocity, because velX and velY were rebuilt from zero above.
                velX -= velX >> 2;
                velY -= velY >> 2;
            }
            speed = MathUtil.approxLength(velX, velY);
            if (speed != 0) {
                int limit;
                // Top speed is 3 * (49 + attributes[4]): 147 for 0 and 192 for 15. It is then
                // lowered to the current speed and to speedCap.
                if ((limit = 192 * (48 + (1 + attributes[4])) >> 6) > speed) {
                    limit = speed;
                }
                if (limit > speedCap) {
                    limit = speedCap;
                }
                int newSpeed;
                // Energy scales the result by (768 + (energy >> 8)) / 1024. The factor is exactly
                // 1 at energy >> 8 of 256 and three quarters at 0. The rescaling also applies
                // below the limit. Example: limit 147 with energy >> 8 of 128 gives 147 * 896 >>
                // 10 = 128.
                int scale = ((newSpeed = limit * (768 + (energy >> 8)) >> 10) << 8) / speed;
                velX = velX * scale >> 8;
                velY = velY * scale >> 8;
                speed = newSpeed;
            }
            // Fast running drains energy and slow movement restores it. Speeds from 46 to 115
            // leave it unchanged.
            if (speed > 115) {
                regenEnergy(-20);
            } else if (speed < 46) {
                regenEnergy(5);
            }
            if (speed == 0) {
                if (mode != 5 && mode != 25) {
                    if (mode != 35 && mode != 10) {
                        if (mode == 37) {
                            boolean celebrating;
                            if (Arena.gameState == 13) {
                                celebrating = side == (Arena.resultFlags & 3);
                            } else {
                                celebrating = Arena.gameMode != 4 && Arena.gameMode != 5
                                        ? (side == 0) ^ ((Arena.viewFlags & 4) != 0)
                                        : side == Arena.possessionSide && (Arena.viewFlags & 0xc) != 0;
                            }
                            boolean started;
                            if (celebrating) {
                                // Sequence 39 is left playing, and the method returns without
                                // calling updateAiPhase.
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
                            // If neither sequence could start, the animation falls back to
                            // sequence 0.
                            if (!started) {
                                animation.playSequence(0, 0);
                            }
                        } else if (coasting && MathUtil.approxLength(RaceScene.velX, RaceScene.velY) < 39
                                && animation.playSequence(30, 1)) {
                            animation.setFrameTicks(0, false);
                            RaceScene.focusVehicle = this;
                            RaceScene.velX = 0;
                            RaceScene.velY = 0;
                            RaceScene.velZ = 0;
                            RaceScene.posZ = 36;
                        } else if (distance < 2560) {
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
                updateAiPhase();
                return;
            }
            // pick the run animation from the angle between heading and velocity
            int forward = MathUtil.cos(heading) * velX + MathUtil.sin(heading) * velY;
            // Movement within cosThreshold (cos 36) of the heading counts as forward, inside
            // -threshold as backward, and in between as sideways. Both sides are scaled by speed,
            // so no division is needed.
            int threshold = cosThreshold * speed;
            int ticks;
            int sequence;
            int loop;
            if (forward >= threshold) {
                if ((flags & 1) != 0) {
                    if (Arena.gameState != 12 && Arena.gameState != 11) {
                        if (mode != 10 && mode != 35) {
                            // This is hysteresis: sequence 3 starts at speed 51 but, once playing,
                            // holds down to 40. Sequence 2 starts at 30 and then holds at any
                            // lower speed. seqIndex >> 1 is the number passed to playSequence.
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
                        updateAiPhase();
                    }
                } else if (mode == 37
                        && (side == (Arena.resultFlags & 3) || ((side == 0 ? 1 : 0) ^ ((Arena.viewFlags & 4) != 0 ? 1 : 0)) != 0)) {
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
                    // Sequence 4 starts at 129 and holds down to 107.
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
                        updateAiPhase();
                    } else {
                        ticks = 0;
                        sequence = 1;
                        loop = 1;
                        updateAiPhase();
                    }
                }
            } else if (forward > -threshold) {
                if ((flags & 1) == 0) {
                    if (speed < 100 && !coasting) {
                        ticks = 1;
                        sequence = 5;
                        loop = 1;
                        updateAiPhase();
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
                    updateAiPhase();
                }
            } else if ((flags & 1) == 0) {
                // A coasting unit moving backward enters state 38 through applyCommand and skips
                // this update's position change.
                if (coasting) {
                    applyCommand(38, 1, mode);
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
                    updateAiPhase();
                }
            } else if (mode != 35 && mode != 10) {
                ticks = 1;
                sequence = 7;
                loop = 1;
                updateAiPhase();
            } else {
                ticks = 1;
                sequence = 51;
                loop = 1;
                updateAiPhase();
            }
            // Position moves only here, after the animation is chosen. The speed 0 path returns
            // before this.
            posX += velX;
            posY += velY;
            if (sequence != animation.seqIndex >> 1) {
                if (animation.playSequence(sequence, loop)) {
                    animation.setFrameTicks(ticks, false);
                    return;
                }
                // If sequence 2 cannot start, sequence 3 is used instead.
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
}
