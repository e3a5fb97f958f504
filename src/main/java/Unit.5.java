public final class Unit {
    public int side;
    public int slot;
    public int bonus;

    public final int kind;
    public byte[] attributes = new byte[6];
    public int appearanceBits;
    public int gainLevel;
    public byte controlByte;
    public String label;
    public static int sharedValue;

    public int flags;
    public int posX, posY;
    public int aimX, aimY;
    public int velX, velY;
    public int speed;
    public int heading;
    public int angleStep;

    private int targetX, targetY;
    public int distance;
    public Unit target;
    public boolean dead;

    public int hits;

    public static byte[] curveData;

    public int homeX;

    private int aimAngle;
    private int aimRatio;

    private static boolean paused;
    public int capabilities;

    private static Unit cachedChannel;
    private static boolean chasing;

    public int dirX, dirY, dirZ;

    private static Unit lastAttacker;

    private static Unit leadTarget;
    public byte energyClass;
    public int energy;
    public Sprite animation;
    private int attackStage = 2;

    private static byte[] bodyBytes;
    private static byte[] altBodyBytes;
    private static short[] bodyShorts;
    private static short[] altBodyShorts;

    public int mode = -1;
    public static Unit defaultChannel;
    public int actionTimer;

    public static final int[] angleTable =
    { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10 };
    private static int cannonAngle;
    public int action2;
    private int curveLevel;


    /**
     * Commits action 38/20 when both sequences 36 and 37 exist and the
     * predicted ball position four steps ahead is low and close enough.
     */
    private final boolean tryMeleeStrike(int command) {
        if (!isVisibleToPlayer())
            return false;

        if (animation.hasSequence(36)
                && animation.hasSequence(37)) {
            Bezier.lookupCurve(4);
            // Compares the ball four curve steps ahead with this unit two steps ahead (position
            // plus twice velocity), and only when the ball is no higher than 72.
            if (Bezier.projZ > 72 ||
                    MathUtil.approxLength(Bezier.projX - posX
                            - (velX << 1),
                    Bezier.projY - posY - (velY << 1)) >= 240)
                return false;
            applyCommand(38, 20, command);
            return true;
        }

        return false;
    }


    private final boolean tryMoveAvoidingCrowd() {
        if (!isVisibleToPlayer())
            return false;

        if ((capabilities & 4) == 0)
            return false;

        int avoidX = 0;
        int avoidY = 0;

        int origX = side != 0 ? -13440 : 13440;
        int distX = origX - Bezier.posX;
        int distY = Bezier.posY;
        int origDist = MathUtil.approxLength(distX, distY);
        if (origDist != 0) {
            // w = 40192/dist makes this pull about 157 long whatever the ball's distance
            // (40192/256). It points from the ball toward (origX, 0).
            int w = 40192 / origDist;
            avoidX += distX * w >> 8;
            avoidY -= distY * w >> 8;
        }

        // push away from every other unit, weighted by inverse squared distance
        int i = 11 - slot;
        int end = i + 11;
        while (i != end)
        {
            Unit vi = Arena.vehicles[i];
            distX = vi.posX - posX;
            distY = vi.posY - posY;
            // Squared distance is pre-shifted by 8, so each unit's push is about 160768/d. A unit
            // 1600 away pushes about 100. A unit at the same spot gives distSq 0 and is skipped,
            // which avoids dividing by zero.
            int distSq = (distX * distX + distY * distY) >> 8;
            if (distSq != 0) {
                int w = 160768 / distSq;
                avoidX -= distX * w >> 8;
                avoidY -= distY * w >> 8;
            }
            i++;
        }

        // Near the edges (±12416 in x, ±7680 in y), the push may only point back inward.
        if (Bezier.posX <= -12416)
            avoidX = MathUtil.max(avoidX, 0);
        else if (Bezier.posX >= 12416)
            avoidX = MathUtil.min(avoidX, 0);

        if (Bezier.posY <= -7680)
            avoidY = MathUtil.max(avoidY, 0);
        else if (Bezier.posY >= 7680)
            avoidY = MathUtil.min(avoidY, 0);

        int avoidMag = MathUtil.approxLength(avoidX, avoidY);
        if (avoidMag < 46)
            return false;

        int speedBudget;
        // A push pointing behind the current heading gets the smallest speed budget. Otherwise
        // faster units get the larger one.
        if (avoidX * MathUtil.cos(heading) + avoidY
            * MathUtil.sin(heading) < 0)
            speedBudget = 78;
        else if (speed < 133)
            speedBudget = 157;
        else
            speedBudget = 215;

        // Rescales the push to about speedBudget long. avoidMag is at least 46 here, so the
        // division cannot be by zero.
        int scale = (speedBudget << 8) / avoidMag;
        dirX = avoidX * scale >> 8;
        dirY = avoidY * scale >> 8;
        dirZ = 0;

        tryAttackNeighbours(17);

        Bezier.updateVehicle(this);
        return true;
    }

    private final boolean tryRushLeader(int command)
    {
        if (Arena.leadCar == null
            || Arena.leadCar.side == side
            || Arena.sideStats[side][5] == 1
            || (capabilities & 4) != 0
            || (flags & 1) != 0
            || (capabilities & 1) == 0)
            return false;

        // With cos/sin scaled by 256, this holds when the target is within an angle whose cosine
        // exceeds 32/256 of the heading. The unit then turns straight at it, keeping its speed.
        if (MathUtil.cos(heading) * targetX
            + MathUtil.sin(heading) * targetY > distance * 32)
        {
            heading = MathUtil.atan2(targetX, targetY);
            velX = MathUtil.cos(heading) * speed >> 8;
            velY = MathUtil.sin(heading) * speed >> 8;
        }

        int dot = MathUtil.cos(heading) * MathUtil.cos(Arena.leadCar.heading)
            + MathUtil.sin(heading) * MathUtil.sin(Arena.leadCar.heading);
        // Leader heading opposite or crosswise (dot <= 0), or 540 or more away.
        if (dot <= 0 || distance >= 540)
        {
            applyCommand(38, 23, command);
            return true;
        }

        int lx = Arena.leadCar.posX - posX;
        int ly = Arena.leadCar.posY - posY;
        // The sign of this cross product tells which side of this unit's heading line the leader
        // is on, and selects action 25 or 24.
        if (MathUtil.cos(heading) * ly
            < MathUtil.sin(heading) * lx)
        {
            applyCommand(38, 25, command);
            return true;
        }

        applyCommand(38, 24, command);
        return true;
    }

    private final boolean tryAttackNeighbours(int command)
    {
        boolean hit = false;

        int i = 11 - slot;
        int end = i + 11;
        while (i != end)
        {
            Unit vi = Arena.vehicles[i];
            if (!vi.dead)
            {
                // Only opposing units with capability 4, not flagged and not already in mode-38
                // actions 10/14/23/24/25 are hit. They must also be within 480 and have no higher
                // attributes[3]>>2 than this unit. Every match is hit, not just the first.
                if (vi != null
                    && vi.side != side
                    && (vi.capabilities & 4) != 0
                    && !vi.dead
                    && (vi.flags & 1) == 0
                    && (vi.mode != 38
                            || vi.action2 != 10 && vi.action2 != 14
                            && vi.action2 != 23 && vi.action2 != 24
                            && vi.action2 != 25)
                    && MathUtil.approxLength(vi.posX - posX, vi.posY - posY) <= 480
                    && attributes[3] >> 2 >= vi.attributes[3] >> 2)
                {
                    vi.applyCommand(38, 10, 17);
                    hit = true;
                }
            }
            i++;
        }
        return hit;
    }

    private final boolean tryChargeRival(int command)
    {
        if (Arena.leadCar == null
            || Arena.leadCar.side == side
            || (Arena.leadCar.capabilities & 2) == 0)
            return false;

        // Angles use 256 steps per turn (sides face 0 and 128, and angles wrap with &255). The
        // target must lie within 42 steps, about 59 degrees, of the heading.
        if (MathUtil.sin(heading)
                * targetY
            + MathUtil.cos(heading)
                * targetX <= MathUtil.cos(
                42)
                * distance)
            return false;

        int lastTargetDist = this.distance;
        if (lastTargetDist < 420
            && Bezier.posZ <= 72
            && (capabilities & 1) != 0)
        {
            heading = MathUtil.atan2(
                targetX, targetY);
            velX = MathUtil.cos( heading )
                    * speed >> 8;
            velY = MathUtil.sin( heading ) * speed
                >> 8;
            applyCommand(38, 22, command);
            return true;
        }
        return false;
    }

    private final boolean tryEngageNearby() {
        if (Arena.playerCar != null && Arena.playerCar.side == side)
            return false;

        Bezier.lookupCurve(2);

        if (Bezier.projZ <= 416
                && Bezier.projZ >= 148
                && MathUtil.approxLength(
                    posX - Bezier.projX, posY - Bezier.projY)
                    < 240) {
            applyCommand(38, 28, 35);
            return true;
        }

        Bezier.lookupCurve(4);

        if (Bezier.projZ <= 148
                && MathUtil.approxLength(
                    posX - Bezier.projX, posY - Bezier.projY)
                    < 240) {
            applyCommand(38, 27, 35);
            return true;
        }

        // lookupCurve overwrites Bezier.projX/Y/Z, and the previous test left step 4 in them. Each
        // height band therefore queries its own look-ahead again before testing.
        Bezier.lookupCurve(2);

        if (Bezier.projZ > 416
                && Bezier.projZ <= 594
                && MathUtil.approxLength(
                    posX - Bezier.projX, posY - Bezier.projY)
                    < 240) {
            applyCommand(38, 30, 35);
            return true;
        }

        Bezier.lookupCurve(6);

        if (Bezier.projZ > 594
                && Bezier.projZ <= 773
                && MathUtil.approxLength(
                    posX - Bezier.projX, posY - Bezier.projY)
                    < 240) {
            applyCommand(38, 31, 35);
            return true;
        }

        return false;
    }

    private final boolean tryChaseOrIntercept() {
        if (Arena.flagBits != 0)
            return false;

        boolean ballOnLeft = Bezier.posX < 0;
        boolean selfOnLeft = side == 0;
        if (ballOnLeft != selfOnLeft)
            return false;

        if (posY < 3753 && posY > -3753
                && (posX > 10624 || posX < -10624)
                && (Arena.playerCar == null
                        || Arena.playerCar.side != side)) {

            if (tryEngageNearby())
                return true;

            if (Bezier.hasObstacleAhead(30)
                    && (side != 0
                            || MathUtil.cos(heading) >= 0)
                    && (side != 1
                            || MathUtil.cos(heading) <= 0)) {
                int perpX, perpY;

                // Close to this side's goal line the crossing line is fixed at angle 64, so it
                // runs along y instead of across the heading.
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
                // Scans up to 15 predicted segments. The fork is the midpoint of the first segment
                // whose ends lie across the line through this unit.
                Bezier.lookupCurve(0);
                int prevX = Bezier.projX, prevY = Bezier.projY, prevZ = Bezier.projZ;
                for (int i = 0; i < 15; i++) {
                    Bezier.lookupCurve(i + 1);
                    if (MathUtil.isOnSameSide(prevX, prevY, Bezier.projX, Bezier.projY,
                            posX, posY, perpX, perpY)) {
                        forkPos[0] = prevX + Bezier.projX >> 1;
                        forkPos[1] = prevY + Bezier.projY >> 1;
                        forkPos[2] = prevZ + Bezier.projZ >> 1;
                        segIdx = i;
                        break;
                    }
                    prevX = Bezier.projX;
                    prevY = Bezier.projY;
                    prevZ = Bezier.projZ;
                }

                if (segIdx != -1) {
                    int forkDx = forkPos[0] - posX;
                    int forkDy = forkPos[1] - posY;
                    int distToFork = MathUtil.approxLength(forkDx, forkDy);
                    int forkPosX = posX;
                    int forkPosY = posY;
                    if (distToFork != 0) {
                        // Distance reachable in segIdx steps, in 8.8 form along the fork
                        // direction. For example, lane value 100, segIdx 3 and distToFork 600 give
                        // step 128, which moves the point half way toward the fork.
                        int step = (Arena.laneTracks[side][13] << 8) * segIdx
                                / distToFork;
                        forkPosX += forkDx * step >> 8;
                        forkPosY += forkDy * step >> 8;
                    }

                    if (forkPos[0] <= 13440
                            && forkPos[0] >= -13440
                            && distToFork >= 240
                            && distToFork >= MathUtil.approxLength(
                                    posX - forkPosX, posY - forkPosY)) {

                        int dir = MathUtil.atan2(forkDx, forkDy);
                        boolean leftSide = (side == 0)
                                ^ (MathUtil.sin(dir - heading) < 0);

                        int dxNorm = MathUtil.cos(dir);
                        int dyNorm = MathUtil.sin(dir);

                        int dirSector;
                        // Sector 2 means mostly along x (|dy| < |dx|/2); 3 and 1 mean steep
                        // positive or negative dy. Sector is never 0 or 4 here, so dirIdx is
                        // always sector-1, in 0..2.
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
                        // Sentinel above any height difference, so the first qualifying candidate
                        // always wins.
                        int bestDist = 8388607;
                        int bestStep = -1;
                        int bestDA = -1;
                        int bestDB = -1;
                        int attIdx = 0;

                        for (int i = 0; i < 10; i++) {
                            px += Arena.sinAngle[60 + (dirIdx << 4) + i] * dxNorm >> 8;
                            py += Arena.sinAngle[60 + (dirIdx << 4) + i] * dyNorm >> 8;
                            // A candidate counts only if it lands farther from this unit than the
                            // fork. The second pass also requires the fork to be higher than the
                            // candidate.
                            int[] result = lowerAntiInward(i >> 1, px, py, leftSide, false);
                            if (MathUtil.approxLength(posX - result[0], posY - result[1])
                                    > MathUtil.approxLength(posX - forkPos[0], posY - forkPos[1])) {
                                int evalVar = MathUtil.abs(result[2] - forkPos[2]);
                                if (evalVar < bestDist) {
                                    bestDA = MathUtil.approxLength(result[0] - posX, result[1] - posY);
                                    bestDB = MathUtil.approxLength(forkPos[0] - posX, forkPos[1] - posY);
                                    bestStep = i;
                                    attIdx = 0;
                                    bestDist = MathUtil.abs(result[2] - forkPos[2]);
                                }
                            }
                        }

                        px = posX;
                        py = posY;
                        for (int i = 4; i < 10; i++) {
                            px += Arena.sinAngle[0 + dirIdx * 20 + i] * dxNorm >> 8;
                            py += Arena.sinAngle[0 + dirIdx * 20 + i] * dyNorm >> 8;
                            int[] result = lowerAntiInward(i >> 1, px, py, leftSide, true);
                            if (MathUtil.approxLength(posX - result[0], posY - result[1])
                                    > MathUtil.approxLength(posX - forkPos[0], posY - forkPos[1])) {
                                if (forkPos[2] > result[2]
                                        && MathUtil.abs(result[2] - forkPos[2]) < bestDist) {
                                    bestDA = MathUtil.approxLength(result[0] - posX, result[1] - posY);
                                    bestDB = MathUtil.approxLength(forkPos[0] - posX, forkPos[1] - posY);
                                    bestStep = i;
                                    attIdx = 1;
                                    bestDist = MathUtil.abs(result[2] - forkPos[2]);
                                }
                            }
                        }

                        // bestStep stays -1 when no candidate passed, so a crossing segment (index
                        // 0 or more) never commits in that case. Otherwise the ball must cross
                        // before the chosen step.
                        if (segIdx < bestStep) {
                            aimAngle = dir;
                            if (bestDA != -1)
                                aimRatio = (bestDB << 8) / bestDA;

                            if (attIdx != 0) {
                                if (leftSide)
                                    applyCommand(38, 33, 38);
                                else
                                    applyCommand(38, 32, 38);
                            } else if (leftSide)
                                applyCommand(38, 34, 38);
                            else
                                applyCommand(38, 35, 38);

                            return true;
                        }
                    }
                }
            }

            if (Arena.playerCar != null
                    && Arena.playerCar.side != side
                    && (Arena.playerCar.capabilities & 2) != 0
                    && Bezier.posZ <= 148
                    && posY <= 3753 && posY >= -3753
                    && (side != 0 || posX <= -10624)
                    && (side != 1 || posX >= 10624)) {
                // Ball position six steps ahead along the player's velocity, compared with how far
                // this unit travels in six steps, and only if that point is in front.
                int distX = Bezier.posX + 6 * Arena.playerCar.velX - posX;
                int distY = Bezier.posY + 6 * Arena.playerCar.velY - posY;
                int speedX = 6 * velX;
                int speedY = 6 * velY;
                if (distX * MathUtil.cos(heading) + distY * MathUtil.sin(heading) >= 0
                        && MathUtil.approxLength(distX, distY)
                                <= MathUtil.approxLength(speedX, speedY)) {
                    applyCommand(38, 13, 38);
                    return true;
                }
            }
        }

        if (holdPosition(1100, 492, 2, 32))
            return true;

        if (!((Arena.sideLinks[1 - side] == null
                        || Arena.sideLinks[side] == null
                        || Arena.leadCar == null
                        || Arena.leadCar.side != side
                        || Arena.sideStats[side][3] >= Arena.sideStats[1 - side][3]
                        && (Arena.sideStats[side][3] != 20
                                || Arena.sideStats[side][4] >= Arena.sideStats[1 - side][4]))
                    && (side != 0 || posX <= -11136)
                    && (side != 1 || posX >= 11136)
                    && posY <= 4649 && posY >= -4649)
                && ((side == 0 && MathUtil.cos(heading) > 0)
                        || (side == 1 && MathUtil.cos(heading) < 0))
                && seekTarget(32))
            return true;

        if ((side == 0 && posX < -10624
                || side == 1 && posX > 10624)
                && posY < 5161 && posY > -5161
                && tryMoveAvoidingCrowd())
            return true;

        return false;
    }

    private final boolean isSlotReady(int index) {
        // Higher attribute values shrink the random bound. For example, attribute 8 gives
        // nextRandom(2).
        return MathUtil.nextRandom(4 - (attributes[index] >> 2)) == 0;
    }

    private final void regenEnergy(int amount) {
        int delta = amount * Arena.timeScale;
        energy += delta;

        // The bonus uses |delta|, so it always adds energy, even when draining. For example, delta
        // -100 with bonus 64 gives -75. The result is clamped to 0..65536.
        energy += MathUtil.abs(delta) * Arena.energyBonus[side][energyClass] >> 8;

        if (energy < 0)
            energy = 0;
        else if (energy > 65536)
            energy = 65536;
    }

    public static final void regenAllEnergy(int amount)
    {
        int i = Arena.vehicles.length;
        while (--i >= 0)
        {
            Unit vi = Arena.vehicles[i];
            // Unlike regenEnergy, the 256+bonus factor is not shifted back down, and only the
            // 0x10000 cap is applied. For example, amount 1 with bonus 0 adds 1280.
            int delta = amount * 5 * (256
                    + Arena.energyBonus[vi.side][vi.energyClass]);
            vi.energy = MathUtil.min(0x10000,
                    vi.energy + delta);
        }
    }


    public final void renderAt(int x, int y) {
        Sprite sprite = animation;
        for (int layer = 1; layer < 4; layer++) {
            sprite.draw(x, y, layer, true);
        }

        // Layer 4 is drawn only while this unit holds the linked position. Layer 0 is never drawn
        // here.
        if (applyLinkedPosition(true)) {
            animation.draw(x, y, 4, true);
        }
        animation.draw(x, y, 5, true);
        animation.draw(x, y, 6, true);

        if (!Arena.wasPaused) {
            animation.advance();
        }

        int mode;
        if (Arena.viewLocked && this == Arena.focusCar) {
            mode = 0;
        }
        else if (Arena.spectatorMode && this == Arena.spectatorUnit) {
            // The spectator marker switches between frames 4 and 8 with the parity of hits.
            if ((hits & 1) == 0) {
                mode = 4;
            } else {
                mode = 8;
            }
        }
        else {
            return;
        }
        GameCanvas.drawTransformed(GameCanvas.graphics, Arena.hudFrames,
                0, mode, 6, 4,
                0, x, y - 20, 17);
    }

    /**
     * Updates the linked position without drawing and advances the animation.
     */
    public final void finishFrame() {
        applyLinkedPosition(false);
        if (!Arena.wasPaused) {
            animation.advance();
        }
    }

    private final boolean applyLinkedPosition(boolean flag) {
        if (Bezier.soundTrigger != this) {
            return false;
        }

        // An empty layer 4 releases the link. When drawing, the ball is projected from its own
        // position instead.
        if (animation.getWidth(4) == 0) {
            Bezier.soundTrigger = null;
            if (flag) {
                Arena.project3D(Bezier.posX,
                        Bezier.posY, Bezier.posZ,
                        Arena.mirrorView);
                Bezier.updateCurve(Arena.vpXpoints,
                        Arena.vpYpoints);
            }
            return false;
        }

        int extentX = (animation.getOffsetX(4) << 1)
                + animation.getWidth(4);
        int extentY = (animation.getOffsetY(4) << 1)
                + animation.getHeight(4);

        // convert the screen extent of layer 4 back into a world offset
        int eyeZ = (Bezier.posZ * 2203 >> 8) + (extentY << 7);
        // Fixed-point conversion of the layer-4 screen extent into a world offset: eyeY comes from
        // the vertical extent plus the ball height, and eyeX is scaled by eyeY. Keep the constants
        // and the operation order together, because the integer divisions truncate at each step.
        int eyeY = eyeZ * -39673 / (eyeZ * 211 + 39202992 >> 8);
        int eyeX = extentX * (eyeY * 211 + 10156288) / 544486;

        if (Arena.mirrorView)
        {
            Bezier.posX = posX - eyeX;
        }
        else
        {
            Bezier.posX = posX + eyeX;
        }
        Bezier.posY = posY + eyeY;
        return true;
    }

    public final void applyPose() {
        animation.updateOffset(attackStage);
    }

    public final void chooseFacingPose() {
        if (mode == 12 && actionTimer <= 2) {
            attackStage = 0;
            return;
        }

        int hcos = MathUtil.cos(heading);
        int hsin = MathUtil.sin(heading);

        // Java masks a long shift count to its low 6 bits, so seqIndex values of 128 and above
        // wrap onto the bits of lower sequences in these masks.
        long mask = 1L << (animation.seqIndex >> 1);
        boolean isFront = (mask & 0x1fe980b800000000L) != 0L;
        boolean isSide = (mask & 0x8e0c0c00000000L) != 0L;
        boolean isAngle = (mask & 0xc0400c00000L) != 0L;

        int absHcos = MathUtil.abs(hcos);

        // A heading counts as flat when |sin| < |cos|/2 (stage 2), diagonal in between (stage 3 or
        // 1), and steep when |sin| >= 2|cos| (stage 4 or 0). isSide and isAngle override the slope
        // test.
        if (hsin >= 0) {
            if (hsin >= absHcos >> 1 && !isSide || isAngle) {
                if (hsin >= (absHcos << 1) && !isFront || isSide) {
                    attackStage = 4;
                    if ((mask & 0x3c3f378000L) == 0L) {
                        animation.flags = 0;
                        return;
                    }
                } else {
                    attackStage = 3;
                }
            } else {
                attackStage = 2;
            }
        } else {
            if (hsin <= -(absHcos >> 1) && !isSide || isAngle) {
                if (hsin <= -(absHcos << 1) && !isFront || isSide) {
                    attackStage = 0;
                    if ((mask & 0x3c3f378000L) == 0L) {
                        animation.flags = 0;
                        return;
                    }
                } else {
                    attackStage = 1;
                }
            } else {
                attackStage = 2;
            }
        }

        if (hcos >= 0 ^ Arena.mirrorView) {
            animation.flags = 0;
        } else {
            animation.flags = 2;
        }
    }

    public final void loadModel() {
        int modelIndex;
        if ((flags & 1) != 0) {
            modelIndex = 2;
            // Model arrays are static, loaded once and shared by every unit's Sprite. Flag bit 1
            // selects the alternate model and image set 2.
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

        animation.frameDelay = 33;

        int bit3 = (appearanceBits & 0xc) >> 2;
        int wheelIdx = (appearanceBits & 3);
        // wheelIdx always ends as 0, so layers 5 and 6 share one wheel image.
        if (wheelIdx >= 1)
            wheelIdx = 0;

        animation.setImage(0, Arena.labelImages);
        animation.setImage(1, Arena.sideImages[side]);
        animation.setImage(2, Arena.sideImages[modelIndex]);
        animation.setImage(3, Arena.kitImages[bit3]);
        animation.setImage(4, Bezier.skyImage);
        animation.setImage(5, Arena.wheelImages[wheelIdx]);
        animation.setImage(6, Arena.wheelImages[wheelIdx]);

        animation.frameBuffers[0] = Arena.hudBytes;
        animation.frameBuffers[1] = Arena.sideFrames[side];
        animation.frameBuffers[2] = Arena.sideFrames[modelIndex];
        animation.frameBuffers[3] = Arena.shadowBytes;
        animation.frameBuffers[4] = Bezier.skyData;
        animation.frameBuffers[5] = Arena.cornerBytes;
        animation.frameBuffers[6] = Arena.cornerBytes;
    }


    private final void updateTargeting() {
        curveLevel = 96;
        velY = 0;
        velX = 0;

        if ((Arena.flagBits & 0x10) != 0)
        {
            cannonAngle = 0x50;
        }
        else
        {
            cannonAngle = 0x30;
        }
        if ((Arena.flagBits & 0x40) != 0)
        {
            cannonAngle = -cannonAngle;
        }

        // Wraps a negated angle into 0..255. For example, -48 becomes 208. The unit is then set
        // 512 behind the ball along that angle.
        cannonAngle &= 255;
        posX = Bezier.posX - (MathUtil.cos(cannonAngle) * 512 >> 8);
        posY = Bezier.posY - (MathUtil.sin(cannonAngle) * 512 >> 8);
        finishPlacement();
    }

    private final void placeAtBallSide() {
        velX = 0;
        velY = 0;
        if ((Arena.flagBits & 0x10) != 0) {
            posX = Bezier.posX - 960;
            cannonAngle = 0;
        } else {
            // The unit is placed 960 from the ball on the side given by flag 0x10, facing the ball
            // (angle 0 from the left, 128 from the right).
            posX = Bezier.posX + 960;
            cannonAngle = 128;
        }
        posY = Bezier.posY;
        finishPlacement();
    }

    private final void placeAtCentre() {
        curveLevel = -1;
        velX = 0;
        velY = 0;
        // Each side starts 160 from centre, facing the opposite side.
        if (side == 0) {
            posX = -160;
            heading = 0;
        } else {
            posX = 160;
            heading = 128;
        }
        posY = 0;
        finishPlacement();
    }

}
