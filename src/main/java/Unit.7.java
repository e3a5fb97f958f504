public final class Unit {
    public int side;
    // Index of the first slot of this unit's team (0 or 11).
    public int teamOffset;
    // Slot of this unit in its team's layout.
    public int bonus;
    public int number;
    public byte type;
    public String name;
    public int flags;
    public int posX;
    public int posY;
    public int counter;
    public int timer;
    public int velX;
    public int velY;
    public int speed;
    public int heading;
    private int targetX;
    private int targetY;
    public int power;
    private static int lastActionTime;
    public boolean dead;
    public static final int[] lookupTable = new int[2];
    // x,y pairs, one per slot.
    public static byte[] layoutCoords;
    private static final byte[][] pathBytes = new byte[2][];
    private static final int[][] pathCosts = new int[2][];
    // Per team: width, minX, height, minY.
    public static final int[][] bounds = new int[2][4];
    public int homeX;
    public int homeY;
    private static boolean initialized;
    public static int tickCount;
    public static int lastTick;
    public int traits;
    private static int refDirX;
    private static int refDirY;
    public int facing;
    private static int[] teamValues = new int[2];
    public byte group;
    public AnimationPlayer animation;
    public int mode = -1;
    public int pendingMode = -1;
    private int returnMode = -1;
    public int command;
    private int launchSpeed;
    private int curveStep;
    private int delay;
    private static int[] controlFlags = new int[2];
    private Unit chaseTarget;
    private int focusX;
    private int focusY;
    private int pauseTicks;
    private static int globalCounter;
    private int aimX;
    private int aimY;
    private boolean aimXSet;
    private boolean aimYSet;
    private int bestDist;
    private int cooldown;
    private int mixIndex;
    private int mixStep;
    private int kickX;
    private int kickY;
    private int dragX;
    private int dragY;
    private static final int[][] edgeData = new int[2][4];
    private static int collisionMaskA;
    private static final int[] edgeLimits = new int[2];
    private static int collisionMaskB;

    // Starts an action with its animation; mode 38 marks a running action.
    public final void startAction(int source, int command, int returnMode) {
        // Repeating the running command does not restart its animation.
        if (mode == 38 && command == this.command) {
            return;
        }
        switch (command) {
            case 1:
                // If the animation cannot start, only the heading is realigned to the velocity,
                // and mode and command stay unchanged.
                if (!animation.play(8, 0)) {
                    heading = MathUtil.atan2(velX, velY);
                    return;
                }
                animation.setMode(1, true);
                if ((traits & 4) != 0) {
                    RaceScene.focusUnit = this;
                    RaceScene.focusTimer = 36;
                    lastActionTime = GameCanvas.activePlayer;
                }
                break;
            case 4:
            case 5:
                {
                    animation.play(11, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 6:
                // The sign of the cross product of heading and the reference direction tells which
                // side the reference lies on. It is flipped when the unit faces left (cos below
                // 0), so a mirrored sprite still picks the correct one of the two animations.
                if ((MathUtil.cos(heading) * refDirY > MathUtil.sin(heading) * refDirX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    animation.play(17, 0);
                } else {
                    animation.play(18, 0);
                }
                animation.setMode(1, true);
                break;
            case 7:
                {
                    animation.play(19, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 8:
                if ((MathUtil.cos(heading) * refDirY > MathUtil.sin(heading) * refDirX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    animation.play(20, 0);
                } else {
                    animation.play(21, 0);
                }
                animation.setMode(1, true);
                break;
            case 9:
                {
                    animation.play(10, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 10:
                if (!animation.play(13, 0)) {
                    return;
                }
                animation.setMode(2, true);
                break;
            case 11:
                {
                    animation.play(49, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 12:
                {
                    animation.play(50, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 13:
                {
                    animation.play(60, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 14:
                if (!animation.play(14, 0)) {
                    return;
                }
                animation.setMode(2, true);
                // Speed is raised to at least 46 and then scaled by 13/18. For example, 46 becomes
                // 33. The velocity is rebuilt from the heading as an 8.8 fixed-point product.
                if (speed < 46) {
                    speed = 46;
                }
                speed = speed * 13 / 18;
                velX = MathUtil.cos(heading) * speed >> 8;
                velY = MathUtil.sin(heading) * speed >> 8;
                break;
            case 15:
                {
                    animation.play(9, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 16:
                if ((MathUtil.cos(heading) >= 0) ^ (facing < 0)) {
                    animation.play(25, 0);
                } else {
                    animation.play(26, 0);
                }
                animation.setMode(1, true);
                break;
            case 17:
                if ((MathUtil.cos(heading) >= 0) ^ (facing < 0)) {
                    animation.play(24, 0);
                } else {
                    animation.play(27, 0);
                }
                animation.setMode(1, true);
                break;
            case 18:
                {
                    animation.play(34, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 19:
                {
                    animation.play(35, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 20:
                {
                    animation.play(36, 0);
                    int cos = MathUtil.cos(heading);
                    int sin = MathUtil.sin(heading);
                    // Nearest unit of the other team ahead of this one.
                    Unit nearest = null;
                    int nearestDist = 0x7f_ff_ff;
                    int idx;
                    // teamOffset 0 scans slots 11 to 21, and teamOffset 11 scans slots 0 to 10.
                    // Either way it covers the 11 slots of the other team.
                    int end = (idx = 11 - teamOffset) + 11;
                    for (; idx != end; idx++) {
                        Unit other = Arena.vehicles[idx];
                        int dx = other.posX - posX;
                        int dy = other.posY - posY;
                        // A positive dot product with the heading means the other unit is ahead.
                        if (cos * dx + sin * dy > 0) {
                            int dist = MathUtil.approxLength(dx, dy);
                            if (nearest == null || dist < nearestDist) {
                                nearest = other;
                                nearestDist = dist;
                            }
                        }
                    }
                    boolean onLeft;
                    if (nearest == null) {
                        onLeft = posY < 0;
                    } else {
                        // This is the sign of the projection on the left-hand normal (-sin, cos).
                        // With no unit ahead, the side of the centre line (posY) decides.
                        onLeft = (nearest.posX - posX) * -sin + (nearest.posY - posY) * cos < 0;
                    }
                    if (onLeft ^ (MathUtil.cos(heading) < 0)) {
                        animation.play(36, 0);
                    } else {
                        animation.play(37, 0);
                    }
                    animation.setMode(1, true);
                    break;
                }
            case 21:
                if (!animation.play(33, 0)) {
                    return;
                }
                animation.setMode(0, true);
                break;
            case 22:
                {
                    animation.play(32, 0);
                    animation.setMode(1, true);
                    if (speed != 0 && power >= 240) {
                        // Checking speed first avoids a division by zero. The unit jumps ahead by
                        // velocity*steps/256. At speed 180 that gives 256 steps, one full velocity
                        // length per 256/256.
                        int steps = 46080 / speed;
                        posX += velX * steps >> 8;
                        posY += velY * steps >> 8;
                        updateTargeting();
                    }
                    break;
                }
            case 23:
                {
                    animation.play(12, 0);
                    animation.setMode(1, true);
                    // Speed is capped at 115 and then mapped to 111 + speed*278/256. A speed of 0
                    // gives 111, and 115 gives 111 + 124 = 235.
                    if (speed > 115) {
                        speed = 115;
                    }
                    launchSpeed = 111 + (speed * 278 >> 8);
                    speed = launchSpeed;
                    velX = MathUtil.cos(heading) * speed >> 8;
                    velY = MathUtil.sin(heading) * speed >> 8;
                    lastActionTime = GameCanvas.activePlayer;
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
                // Command 24 and command 25 pick opposite animations, and the choice swaps when
                // the unit faces left.
                if ((command == 24) ^ (MathUtil.cos(heading) < 0)) {
                    animation.play(15, 0);
                } else {
                    animation.play(16, 0);
                }
                animation.setMode(1, true);
                lastActionTime = GameCanvas.activePlayer;
                break;
            case 26:
                {
                    animation.play(23, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 27:
                {
                    animation.play(47, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 28:
                {
                    animation.play(48, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 29:
                {
                    if ((flags & 1) == 0) {
                        animation.play(31, 0);
                        animation.setMode(2, true);
                        break;
                    }
                    animation.play(55, 0);
                    animation.setMode(1, true);
                    if (RaceScene.focusUnit == this) {
                        RaceScene.focusTimer = 416;
                    }
                    break;
                }
            case 30:
                {
                    animation.play(53, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 31:
                {
                    animation.play(54, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 32:
                {
                    animation.play(57, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 33:
                {
                    animation.play(58, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 34:
                {
                    animation.play(59, 0);
                    animation.setMode(1, true);
                    break;
                }
            case 35:
                {
                    animation.play(56, 0);
                    animation.setMode(1, true);
                    break;
                }
            default:
                return;
        }
        // A running action is finished before the new command replaces it.
        if (mode == 38) {
            finishAction();
        }
        pendingMode = 38;
        this.command = command;
        // If the caller passes 38, the stored return mode is kept while an action is already
        // running. Chained actions therefore return to the mode that came before the first action,
        // never to 38.
        if (returnMode != 38) {
            this.returnMode = returnMode;
        } else if (mode != 38) {
            this.returnMode = mode;
        }
        updateState();
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public static final void setControlFlag(int direction, int flag) {
        // The second argument is the index into controlFlags and must be 0 or 1. resolveCollisions
        // reads bit 4 of both entries.
        controlFlags[flag] = direction;
    }

    public final void setHoldSteer() {
        // pauseTicks 2 matches neither 1 nor 4 in steerToGoal, so steering falls back to the
        // stored target offset.
        pauseTicks = 2;
    }

    // follow another vehicle.
    private final void chase(Unit veh) {
        // Do not follow yourself.
        if (veh == null || veh == this) {
            return;
        }

        chaseTarget = veh;
        pauseTicks = 1;
    }

    private final void moveTo(int x, int y) {
        focusX = x;
        focusY = y;
        pauseTicks = 4;
    }

    // steer toward a point.
    private final void steerToward(int dx, int dy) {
        int current = MathUtil.cos(heading) * dy - MathUtil.sin(heading) * dx;
        int next = heading;

        if (current > 0) {
            next += 16;
        } else {
            next -= 16;
        }

        // Check if this direction gets closer.
        int newCross = MathUtil.cos(next) * dy - MathUtil.sin(next) * dx;
        // The new heading is kept only if it does not overshoot the target by more than the
        // current error. This stops the heading from swinging back and forth in 16-step turns.
        if (current > 0 && (newCross > 0 || -newCross < current)
                || current <= 0 && (newCross < 0 || newCross < -current)) {
            // Set direction.
            heading = next;
        }
    }

    private final void steerToGoal() {
        // pauseTicks selects the goal: 1 follows chaseTarget, 4 moves to focusX/focusY, and any
        // other value uses targetX/targetY.
        if (pauseTicks == 1) {
            // Chase another vehicle.
            steerToward(chaseTarget.posX - posX, chaseTarget.posY - posY);
            return;
        }

        if (pauseTicks == 4) {
            // Move to a location.
            steerToward(focusX - posX, focusY - posY);
            return;
        }

        // Otherwise, use the stored target offset.
        steerToward(targetX, targetY);
    }

    public static final void setStepSize(int stepSize) {
        globalCounter = stepSize;
    }

    // set aim point
    private final void setAim(int x, int y, boolean useX, boolean useY) {
        aimX = x;
        aimY = y;
        aimXSet = useX;
        aimYSet = useY;

        // Resetting bestDist to the sentinel lets the next distance check accept its first
        // candidate.
        bestDist = 0x7f_ff_ff;
    }

    private final void aimAt(int tag, boolean alignX) {
        Arena.setCellFromIndex(tag);

        aimX = Arena.spawnX;

        if (alignX) {
            aimY = Arena.spawnY;
        } else {
            aimY = homeY;
        }

        aimXSet = true;
        aimYSet = true;

        bestDist = 0x7f_ff_ff;
    }

    public static final void resolveCollisions() {
        // Collisions are resolved only on every fourth frame.
        if ((GameCanvas.activePlayer & 3) != 0) {
            return;
        }

        int i = 22;
        while (i-- > 0) {
            Unit vi = Arena.vehicles[i];

            // reset accumulated collision displacement
            vi.mixIndex = 0;
            vi.mixStep = 0;
            // Collision aiding forces.
            vi.kickX = 0;
            vi.kickY = 0;

            // recovery ticks
            if (vi.cooldown < -3) {
                vi.cooldown = 0;
            } else if (vi.cooldown > 0) {
                vi.cooldown -= 4;
            } else {
                vi.cooldown = 10;
            }
        }

        boolean player_ball = ((controlFlags[0] | controlFlags[1]) & 4) != 0;

        // i runs from 21 down to 1 and j from 0 to below i, so each pair of the 22 units is tested
        // once. Unit 0 only ever appears as vj.
        for (i = 22; i-- > 1;) {
            Unit vi = Arena.vehicles[i];

            if (vi.dead) {
                // Can't collide if dead.
                continue;
            }

            boolean player_collide = vi.mode == 0 || vi.mode == 13;

            for (int j = 0; j < i; j++) {
                Unit vj = Arena.vehicles[j];

                // A pair is skipped only when both units are resting (cooldown above 0). One
                // active unit is enough to test the pair.
                if (vj.dead || vi.cooldown > 0 && vj.cooldown > 0) {
                    // Can't collide if dead or recovering.
                    continue;
                }

                int rx = vj.posX - vi.posX;
                int ry = vj.posY - vi.posY;
                int rl = MathUtil.approxLength(rx, ry);

                // Skipping zero distance also keeps the divisions below from dividing by zero.
                if (rl == 0) {
                    // Vehicles are on top of each other?
                    // Our physics can't handle this.
                    continue;
                }

                if (rl <= 0x640) {
                    // Vehicles are too close.
                    vi.cooldown = -4;
                    vj.cooldown = -4;

                    // Push apart?
                    if (rl <= 0x190) {
                        // rx*push>>8 has a size of about 19584/256, roughly 76, for any distance
                        // up to 0x190. Nearby units are pushed apart by a fixed step, not by a
                        // force that grows as they close.
                        int push = 19584 / rl;
                        int mx = rx * push >> 8;
                        int my = ry * push >> 8;
                        vi.mixIndex -= mx;
                        vi.mixStep -= my;
                        vj.mixIndex += mx;
                        vj.mixStep += my;
                    }
                }

                if (vi.side != vj.side) {
                    // Opposing units repel only while either control flag has bit 4 set, or while
                    // either unit's curveStep has bit 4.
                    if (!player_ball && ((vi.curveStep | vj.curveStep) & 4) == 0) {
                        continue;
                    }

                    int bump;
                    if (rl <= 0x400) {
                        // Inside 0x400 the kick has a fixed size of about 0x73 whatever the
                        // distance. Beyond that it falls as 0x1cc*256/rl, which also gives 115 at
                        // rl 0x400, so the two ranges meet with no jump. Far apart, bump truncates
                        // to 0 and the pair's cooldowns are left alone.
                        bump = (0x73 << 8) / rl;
                    } else {
                        bump = (0x1cc << 8) / (rl * rl >> 8);
                    }

                    // Accelerate to separate.
                    if (bump != 0) {
                        int kickX = rx * bump >> 8;
                        int kickY = ry * bump >> 8;
                        vi.kickX -= kickX;
                        vi.kickY -= kickY;
                        vj.kickX += kickX;
                        vj.kickY += kickY;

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

                boolean player_other = vj.mode == 0 || vj.mode == 13;

                // Teammates interact only when exactly one of them is in mode 0 or 13. That unit
                // shoves the other away with a step of about 0x99 and is not moved itself.
                if (!(player_collide ^ player_other)) {
                    continue;
                }

                // Something got knocked out of the way.
                int move_mag = (0x99 << 8) / rl;
                int accel_mx = rx * move_mag >> 8;
                int accel_my = ry * move_mag >> 8;

                if (player_collide) {
                    vj.mixIndex += accel_mx;
                    vj.mixStep += accel_my;
                } else {
                    vi.mixIndex -= accel_mx;
                    vi.mixStep -= accel_my;
                }

                vi.cooldown = -4;
                vj.cooldown = -4;
            }
        }
    }

    // Load a team's layout: slot coordinates, bounds and the links between slots.
    public static final void loadTrack(int index) {
        int offset;
        if (index == 0) {
            offset = 0;
            Arena.vehicles[0].homeX = -0x2f00;
        } else {
            offset = 11;
            Arena.vehicles[11].homeX = 0x2f00;
        }

        Arena.vehicles[offset].homeY = 0;
        Arena.vehicles[offset].flags = 1;
        int id = offset << 1;
        // Slot 0 of both teams has the same layout point (-0x2f, 0). Its home is set directly and
        // flag 1 keeps placeCars from moving it.
        layoutCoords[id++] = -0x2f;
        layoutCoords[id++] = 0;

        int track_id = GameCanvas.statTable[index][2];
        int tgs = GameCanvas.decodeTileIndex(track_id);
        int ptr = tgs << 5;

        // This is the x distance from the first entry to the tenth (each entry is 3 bytes). x
        // values are scaled so that this span maps to 40 layout units, and y values are scaled by
        // 68/254.
        int startX = GameCanvas.fileDataC[ptr + 3 * 9] - GameCanvas.fileDataC[ptr];

        int minX = 0x7f_ff_ff;
        int maxX = -0x7f_ff_ff;

        int minY = 0x7f_ff_ff;
        int maxY = -0x7f_ff_ff;

        for (int i = 1; i < 11; i++) {
            int x = GameCanvas.fileDataC[ptr++] * 40 / startX;
            int y = GameCanvas.fileDataC[ptr++] * 68 / 254;
            Arena.vehicles[i + offset].flags = 1 << GameCanvas.fileDataC[ptr++];

            // Team 1's y values are negated unless the view is mirrored, and the view being
            // mirrored reverses that choice.
            if (index == 1 ^ Arena.mirrorView) {
                y = -y;
            }

            if (maxX < x) {
                maxX = x;
            } else if (minX > x) {
                minX = x;
            }

            if (maxY < y) {
                maxY = y;
            } else if (minY > y) {
                minY = y;
            }

            layoutCoords[id++] = (byte) x;
            layoutCoords[id++] = (byte) y;
        }

        // Fill in the bounds for this layout.
        bounds[index][0] = maxX - minX;
        bounds[index][1] = minX;

        bounds[index][2] = maxY - minY;
        bounds[index][3] = minY;

        // Load the links between slots and their rest lengths.
        int p = (GameCanvas.fileDataC[ptr] & 0xff) << 8 | GameCanvas.fileDataC[ptr + 1] & 0xff;
        byte[] ld2i = GameCanvas.resourceData;
        int len = ld2i[p++];
        byte[] ld3 = new byte[len];
        int[] path = new int[len];
        for (int i = 0; i < len; i++) {
            byte k = ld2i[p++];

            int m = offset + (k & 0x0f);
            int n = offset + ((k & 0xf0) >> 4);
            int dxs = (layoutCoords[n << 1] - layoutCoords[m << 1]) << 8;
            int dys = (layoutCoords[n << 1 | 1] - layoutCoords[m << 1 | 1]) << 8;

            ld3[i] = k;
            // Rest lengths are measured on the layout coordinates shifted left by 8.
            path[i] = MathUtil.approxLength(dxs, dys);
        }

        pathBytes[index] = ld3;
        pathCosts[index] = path;
        lookupTable[index] = track_id;
    }

    // Mirror the layout across the y=0 line.
    public static final void mirrorTrack() {
        int i = 1;
        int j = Arena.vehicles.length;
        while (j-- > 0) {
            // Mirror layout.
            layoutCoords[i] = (byte) -layoutCoords[i];
            // Mirror car.
            Unit v = Arena.vehicles[j];
            // Only units with flag 1 keep a stored home, because placeCars recomputes all the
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

    public static final void placeCars(
            int side, int Rax, int Rbx, int Ray, int Rby) {
        int[] bound = bounds[side]; // width, minX, height, minY

        // The x range runs the other way for the second team.
        int rex, rix;
        if (side == 0) {
            // Side 0 maps layout minX to Rax and minX+width to Rbx. Side 1 maps minX to Rbx and
            // the maximum to Rax. rex is truncated by the integer division.
            rex = (Rbx - Rax) / bound[0];
            rix = Rax - (rex * bound[1]);
        } else {
            rex = (Rax - Rbx) / bound[0];
            rix = Rbx - (rex * bound[1]);
        }

        int rey = (Rby - Ray) / bound[2];
        int riy = Ray - (rey * bound[3]);

        int offset;
        if (side == 0) {
            offset = 0;
        } else {
            offset = 11;
        }

        for (int i = offset + 11; i-- > offset;) {
            Unit v = Arena.vehicles[i];
            if ((v.flags & 1) != 0) {
                // Slots with flag bit 1 keep their position.
                continue;
            }

            // The shift applies to the sum: (offset + bonus) << 1 is the x index of the slot's
            // pair.
            int j = offset + v.bonus << 1;
            v.homeX = rix + (layoutCoords[j] * rex);
            v.homeY = riy + (layoutCoords[j + 1] * rey);
        }
    }

    // Restore positions from home, with a little jitter.
    public static final void resetPositions() {
        int i = Arena.vehicles.length;
        while (i-- > 0) {
            Unit v = Arena.vehicles[i];
            if (v.dead) {
                continue;
            }

            v.posX = v.homeX;
            v.posY = v.homeY;
            v.posX += MathUtil.nextRandom(0x80) - 0x40;
            v.posY += MathUtil.nextRandom(0x80) - 0x40;
            v.velX = 0;
            v.velY = 0;
            // Each unit is turned to face the point RaceScene.posX/posY, and its velocity is
            // zeroed so it starts from rest.
            v.heading = MathUtil.atan2(RaceScene.posX - v.posX, RaceScene.posY - v.posY);
        }
    }

    // Spring forces along the links between a team's slots.
    public static final void applyForces(int side) {
        // Spring forces are computed only on every eighth frame.
        if ((GameCanvas.activePlayer & 7) != 0) {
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
            Unit vi = Arena.vehicles[i];
            // Reset force accumulators.
            vi.dragX = 0;
            vi.dragY = 0;
        }

        // Each byte holds the two slots of one link.
        byte[] bytes = pathBytes[side];
        int[] path = pathCosts[side];

        int i2 = bytes.length;
        while (i2-- > 0) {
            int j = bytes[i2] & 0x0f;
            int k = (bytes[i2] & 0xf0) >> 4;
            Unit vj = Arena.vehicles[offset + j];
            Unit vk = Arena.vehicles[offset + k];

            // If either is dead, no forces applied on either.
            if (vj.dead || vk.dead) {
                continue;
            }

            // Their relative position.
            int dx = vk.posX - vj.posX;
            int dy = vk.posY - vj.posY;
            int dl = MathUtil.approxLength(dx, dy);

            if (dl == 0) {
                // Vehicles are on top of each other?
                // Our physics can't handle this.
                continue;
            }

            // Damping on the relative speed plus stretch against the rest length.
            int boost = 0xc0;
            int drag = 0x20;
            // Damping uses the relative speed along the link, times 0x20, plus the stretch beyond
            // the rest length, times 0xc0. For example, dl 1000 against a rest length of 800 with
            // no relative motion gives 38400, a scale of 38, and forceX = 38*dx. A stretched link
            // pulls vj toward vk and vk toward vj.
            int koeff = ((vk.velX - vj.velX) * dx + (vk.velY - vj.velY) * dy) / dl
                    * drag + (dl - path[i2]) * boost;
            int scale = koeff / dl;
            int forceX = scale * dx;
            int forceY = scale * dy;

            vj.dragX += forceX;
            vj.dragY += forceY;
            vk.dragX -= forceX;
            vk.dragY -= forceY;
        }
    }

    public static final void setEdge(int Repx, int Repy, int Depx, int Depy, int side) {
        if (side == 0) {
            // Mask bits 0 to 10 cover slots 0 to 10 (side 0), and bits 11 to 21 cover slots 11 to
            // 21 (side 1). Bits are only ever set here, never cleared.
            collisionMaskA |= 0x7ff;
        } else {
            collisionMaskA |= 0x3ff800;
        }

        edgeData[side][0] = Repx;
        edgeData[side][1] = Repy;
        int dx = Depx - Repx;
        int dy = Depy - Repy;
        int dl = MathUtil.approxLength(dx, dy);
        // The direction is stored as a unit vector scaled by 256. For example, dx 300 and dy 400
        // with dl about 500 give about 153 and 204.
        edgeData[side][2] = (dx << 8) / dl;
        edgeData[side][3] = (dy << 8) / dl;
    }

    public static final void setEdgeLimit(int limit, int side) {
        if (side == 0) {
            collisionMaskB |= 0x7ff;
        } else {
            collisionMaskB |= 0x3ff800;
        }

        edgeLimits[side] = limit;
    }
}
