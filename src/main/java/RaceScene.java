import javax.microedition.lcdui.Image;

/**
 * All state is static: the ball, with position pos*, its position one tick ahead in proj*,
 * and velocity vel*.
 */
public final class RaceScene {

    public static int posX;
    public static int posY, posZ;
    public static int mapCell;
    public static int projX, projY, projZ;
    /**
     * Velocity per tick along the position axes: velX moves posX, velY moves posY, and
     * velZ moves posZ, the height.
     */
    public static int velY, velZ, velX;
    public static Unit ballHolder;
    /**
     * Holds the out flags. 0 means in play, 1 or 2 means over the -y or +y touchline, and 4 or 8 means
     * inside the goal at the negative or positive x end. Otherwise 64 (y above 0) or 128 is
     * combined with 16 (negative x end) or 32 (positive x end). updatePhysics may OR in 1 or 2.
     */
    public static int outFlags;

    private static boolean bouncedOffGoal;
    private static int shadowFrames = 4;
    /**
     * Depends on shadowFrames being initialised first, so these two fields must keep their order.
     */
    private static int shadowWidth = 20 / shadowFrames;
    private static byte[] ballFrameData;
    private static short[] ballSequences;
    private static int[] pathCache;

    public static Image ballImage;
    public static byte[] ballRects;
    private static Image shadowImage;
    public static Sprite ballSprite;

    public static final void initialize() {
        outFlags = 0;
        velY = 0;
        velX = 0;
        velZ = 0;
        // Height 36 is ground level; updatePhysics and predict never leave the height below
        // it.
        posZ = 36;
        posY = 0;
        posX = 0;
        ballHolder = null;
        // Slot 0 stamps the frame the path was built for. After it come up to five 10-int segments
        // starting at slot 1, then a 6-int rolling tail. With the limit of 44 in predict, the
        // last slot used is 56.
        pathCache = new int[10 * 6];
        mapCell = Arena.cellIndexAt(posX, posY);
        Arena.nudgeCellCentered(mapCell, (short) 32);
        // The loads below read from this stream, so they must stay between openStream and
        // releaseResources.
        GameCanvas.openStream("/u");
        ballImage = Arena.loadImage(0, 162);
        ballRects = Arena.loadBytes(177, 44);
        // ballFrameData and ballSequences are loaded only when absent; release() clears them, so the next
        // initialize loads them again.
        if (ballFrameData == null) {
            ballFrameData = Arena.loadBytes(221, 20);
            ballSequences = Arena.loadShorts(241, 4);
        }
        shadowImage = GameCanvas.loadImage(245, 108);
        GameCanvas.releaseResources();
        ballSprite = new Sprite(1, ballFrameData, ballSequences);
        ballSprite.setImage(0, ballImage);
        ballSprite.rectTables[0] = ballRects;
        ballSprite.setFrameTicks(0, true);
        ballSprite.playSequence(0, 1);
    }

    public static final void release() {
        ballHolder = null;
        pathCache = null;
        ballFrameData = null;
        ballSequences = null;
        shadowImage = null;
        ballSprite = null;
        ballImage = null;
        ballRects = null;
    }

    public static final void setPosition(int x, int y, int z, boolean clearTouchers) {
        ballHolder = null;
        posX = x;
        posY = y;
        posZ = z;
        velX = 0;
        velZ = 0;
        velY = 0;
        outFlags = outFlagsAt(posX, posY, posZ, false);
        if (clearTouchers) {
            Arena.lastKicker = null;
            Arena.lastToucher = null;
        }
    }

    /**
     * Takes the player's direction as the new velocity unless another player with flag bit 0
     * holds the ball. attributes[3] caps the speed and attributes[1] adds sideways scatter. The
     * player becomes both lastKicker and lastToucher.
     */
    public static final void kick(Unit player) {
        if (ballHolder != null && ballHolder != player && (ballHolder.flags & 1) != 0) {
            return;
        }
        velX = player.dirX;
        velY = player.dirY;
        velZ = player.dirZ;
        int speed = MathUtil.approxLength3D(velX, velY, velZ);
        if (speed != 0) {
            ballHolder = null;
            // With attributes[3] at 15 the cap is (708*64)>>6 = 708; at 0 it is 542.
            int maxSpeed = (708 * (player.attributes[3] + 49)) >> 6;
            if (speed > maxSpeed) {
                // This is an 8.8 ratio: a length of 1000 against a cap of 708 gives 181, about
                // 0.71.
                int scale = (maxSpeed << 8) / speed;
                velX = (velX * scale) >> 8;
                velY = (velY * scale) >> 8;
                velZ = (velZ * scale) >> 8;
            }
            // attributes[1] of 15 or more gives no scatter.
            int spread = 15 - player.attributes[1];
            if (spread > 0) {
                // random sideways deviation, perpendicular to the direction
                int deviation = MathUtil.nextRandom(spread) - (spread >> 1);
                // A shift of 6 halves the deviation for side 0 in match period 0.
                int shift = (Arena.matchPeriod == 0 && player.side == 0) ? 6 : 5;
                // The offset follows (dirY, -dirX), which is perpendicular to the uncapped
                // direction in the velX/velY plane.
                velX += (player.dirY * deviation) >> shift;
                velY -= (player.dirX * deviation) >> shift;
            }
        }
        Arena.lastKicker = player;
        Arena.lastToucher = player;
        Arena.notifyBallPlayed(player);
        // Clearing the stamp makes the next predict rebuild the path for this velocity, as
        // long as GameCanvas.frameTick is not 0.
        pathCache[0] = 0;
        if (Arena.gameState == 11 || Arena.gameState == 12) {
            return;
        }
        // A shot is counted only if its speed is 354 or more and the player is past x 4480 on its
        // own side, positive for side 0 and negative otherwise.
        if (speed >= 354) {
            int goalX;
            if (player.side == 0) {
                if (player.posX < 4480) {
                    return;
                }
                goalX = 13440;
            } else {
                if (player.posX > -4480) {
                    return;
                }
                goalX = -13440;
            }
            if (MathUtil.lineCrossesSegment(goalX, -5161, goalX, 5161, posX, posY, velX, velY)) {
                Arena.tally[3 + player.side]++;
                // headsIntoGoal overwrites projX, projY and projZ.
                if (headsIntoGoal(30)) {
                    Arena.tally[6 + player.side]++;
                }
            }
        }
    }

    /**
     * Acts only while flag bit 0 of the keeper is set and bits 4 and 5 of Arena.eventFlags are
     * clear. Below speed 452 the keeper catches the ball and stops it; otherwise the ball is
     * parried upward and slowed.
     */
    public static final void catchOrParry(Unit keeper) {
        if ((keeper.flags & 1) != 0 && (Arena.eventFlags & 48) == 0) {
            int speed = MathUtil.approxLength3D(velX, velY, velZ);
            if (speed < 452) {
                ballHolder = keeper;
                velX = 0;
                velY = 0;
                velZ = 0;
            } else {
                int keep = 192;
                int angleOffset = 16;
                // Between 452 and 491 the turn grows and the kept speed shrinks. At 491 the offset
                // is 17 and keep is 191; at 452 they are 32 and 129, out of 256.
                if (speed < 492) {
                    angleOffset = 16 - (((492 - speed) * -26214) >> 16);
                    keep = 192 - ((409 * (492 - speed)) >> 8);
                }
                // speed is at least 452 here, so dividing by it is safe.
                int angle = angleOffset + MathUtil.arcSin((velZ << 8) / speed);
                int newSpeed = (speed * keep) >> 8;
                velZ = (newSpeed * MathUtil.sin(angle)) >> 8;
                // The horizontal components are rescaled so that the slowed speed splits into the
                // new velZ and the remaining horizontal part.
                int horizontal = (MathUtil.sqrt((newSpeed * newSpeed) - (velZ * velZ)) << 8) / speed;
                velX = (horizontal * velX) >> 8;
                velY = (horizontal * velY) >> 8;
            }
            Arena.lastToucher = keeper;
            Arena.notifyBallPlayed(keeper);
        }
    }

    /**
     * Returns 0 while |x| is under 13466 and |y| is at most 8704; the y limits are checked first.
     * Negative x is folded onto positive x, and the result code tells the two ends apart. inFlight
     * enlarges the goal by 256 in z and in y.
     */
    private static final int outFlagsAt(int x, int y, int z, boolean inFlight) {
        if (y > 8704) {
            return 2;
        }
        if (y < -8704) {
            return 1;
        }
        int mirrored = x >= 13466 ? 0 : -1;
        if (mirrored < 0) {
            if (x > -13466) {
                return 0;
            }
            mirrored = 1;
            x = -x;
        }
        int maxZ = 625;
        int maxY = 1093;
        if (inFlight) {
            maxZ = 881;
            maxY = 1349;
        }
        if (z < maxZ && x < 14040 && y > (-maxY) && y < maxY) {
            if (mirrored == 0) {
                return 8;
            }
            return 4;
        } else if (y > 0) {
            if (mirrored == 0) {
                return 96;
            }
            return 80;
        } else if (mirrored == 0) {
            return 160;
        } else {
            return 144;
        }
    }

    /**
     * Writes the predicted position at the given tick into proj* and returns its out flags. Tick 1
     * equals pos plus one velocity step, as in updatePhysics. Ticks below 1, or a held ball,
     * give the current position.
     */
    public static final int predict(int tick) {
        if (tick < 1 || ballHolder != null) {
            projX = posX;
            projY = posY;
            projZ = posZ;
            return outFlags;
        }
        // the flight path is rebuilt once per frame
        if (pathCache[0] != GameCanvas.frameTick) {
            pathCache[0] = GameCanvas.frameTick;
            int index = 1;
            int vx = velX;
            int vy = velY;
            int vz = velZ;
            int x = posX + vx;
            int y = posY + vy;
            int z = posZ + vz;
            // If the ball reaches the ground on this step, its vertical speed is reflected and
            // damped, as updatePhysics bounces it.
            if (z <= 36) {
                z = 36;
                vz = (-(vz * Arena.bounceFactor)) >> 8;
            }
            if (z > 36 || vz >= 15) {
                int dragX;
                int dragY;
                int dragZ;
                int length3D = MathUtil.length3D(vx, vy, vz);
                if (length3D != 0) {
                    dragX = (vx * 10) / length3D;
                    dragY = (vy * 10) / length3D;
                    // Deceleration is 10 along the velocity plus 15 of gravity on the height axis,
                    // the same per-tick values updatePhysics uses; changing one requires changing
                    // the other.
                    dragZ = ((vz * 10) / length3D) + 15;
                } else {
                    dragX = 0;
                    dragY = 0;
                    dragZ = 15;
                }
                // Solves z + vz*t - dragZ*t²/2 = 36, giving t = (vz + sqrt(vz² + 2*dragZ*(z-36)))
                // / dragZ, in 8.8 ticks.
                int landingSpeed = MathUtil.sqrt((vz * vz) + (((z - 36) * dragZ) << 1));
                int duration = ((vz + landingSpeed) << 8) / dragZ;
                int limit = pathCache.length - 16;
                // each segment: duration, position, velocity and deceleration
                while (index < limit) {
                    pathCache[index++] = duration;
                    pathCache[index++] = x;
                    pathCache[index++] = y;
                    pathCache[index++] = z;
                    pathCache[index++] = vx;
                    pathCache[index++] = vy;
                    pathCache[index++] = vz;
                    pathCache[index++] = dragX;
                    pathCache[index++] = dragY;
                    pathCache[index++] = dragZ;
                    // Shifting the square by 8 and the product by 9 gives t²/2 on the same 8.8
                    // scale.
                    int durationSq = (duration * duration) >> 8;
                    x += ((vx * duration) >> 8) - ((dragX * durationSq) >> 9);
                    y += ((vy * duration) >> 8) - ((dragY * durationSq) >> 9);
                    vx -= (dragX * duration) >> 8;
                    vy -= (dragY * duration) >> 8;
                    if (z > 36) {
                        z = 36;
                        // After the first landing each segment is a full hop from the ground
                        // lasting 2*vz/dragZ. Later hops damp speed and duration by the same
                        // factor.
                        vz = (landingSpeed * Arena.bounceFactor) >> 8;
                        duration = (vz << 9) / dragZ;
                    } else {
                        vz = (vz * Arena.bounceFactor) >> 8;
                        duration = (duration * Arena.bounceFactor) >> 8;
                    }
                    // Uses the same stop threshold of 15 as updatePhysics. vz is at least 15 past
                    // this point, so hopSpeed cannot be 0.
                    if (vz < 15) {
                        break;
                    }
                    int hopSpeed = MathUtil.length3D(vx, vy, vz);
                    dragX = (vx * 10) / hopSpeed;
                    dragY = (vy * 10) / hopSpeed;
                    dragZ = ((vz * 10) / hopSpeed) + 15;
                }
            }
            // -1 ends the segment list; the tail holds ground position, velocity and horizontal
            // speed.
            pathCache[index++] = -1;
            pathCache[index++] = x;
            pathCache[index++] = y;
            pathCache[index++] = vx;
            pathCache[index++] = vy;
            pathCache[index] = MathUtil.length2D(vx, vy);
        }

        // Elapsed time in 8.8 ticks; tick 1 is time 0 of the first segment.
        int time = (tick - 1) << 8;
        int index = 1;
        int duration;
        for (; (duration = pathCache[index]) != -1; index += 10) {
            if (time <= duration) {
                projX = pathCache[++index];
                projY = pathCache[++index];
                projZ = pathCache[++index];
                int vx = pathCache[++index];
                int vy = pathCache[++index];
                int vz = pathCache[++index];
                int dragX = pathCache[++index];
                int dragY = pathCache[++index];
                int dragZ = pathCache[++index];
                int timeSq = (time * time) >> 8;
                projX += ((vx * time) >> 8) - ((dragX * timeSq) >> 9);
                projY += ((vy * time) >> 8) - ((dragY * timeSq) >> 9);
                projZ += ((vz * time) >> 8) - ((dragZ * timeSq) >> 9);
                return outFlagsAt(projX, projY, projZ, true);
            }
            time -= duration;
        }
        // rolling on the ground after the last bounce
        projX = pathCache[++index];
        projY = pathCache[++index];
        int vx = pathCache[++index];
        int vy = pathCache[++index];
        int speed = pathCache[++index];
        if (speed != 0) {
            // Ground friction removes groundFriction per tick, as in updatePhysics. Distance is v*t -
            // groundFriction*t²/2 until the ball stops, then speed²/(2*groundFriction) in total. A speed of
            // 0 leaves the position unchanged.
            int decel = (time * Arena.groundFriction) >> 8;
            if (decel < speed) {
                int dx = (vx * time) >> 8;
                int dy = (vy * time) >> 8;
                int half = decel >> 1;
                projX += dx - (dx * half) / speed;
                projY += dy - (dy * half) / speed;
            } else {
                projX += (vx * speed) / (Arena.groundFriction << 1);
                projY += (vy * speed) / (Arena.groundFriction << 1);
            }
        }
        projZ = 36;
        return outFlagsAt(projX, projY, projZ, true);
    }

    /**
     * Checks tick 30 first: code 0 gives false and a goal code gives true. Otherwise it bisects
     * ticks 0 to 30 toward where the code first leaves 0, and returns true if a goal code appears
     * on the way.
     */
    public static final boolean headsIntoGoal(int unusedTicks) {
        int endCode = predict(30);
        if (endCode == 0) {
            return false;
        }
        if ((endCode & 12) != 0) {
            return true;
        }
        int low = 0;
        int high = 30;
        int middle = 15;
        while (low < middle) {
            int midCode = predict(middle);
            if ((midCode & 12) != 0) {
                return true;
            }
            if (midCode != 0) {
                high = middle;
            } else {
                low = middle;
            }
            middle = (low + high) >> 1;
        }
        return false;
    }

    /**
     * Advances one tick. A held ball stays put while its holder lives and that holder
     * stays lastToucher; a dead holder releases it.
     */
    public static final void updatePhysics() {
        if (ballHolder != null) {
            if (!ballHolder.dead) {
                Arena.lastToucher = ballHolder;
                outFlags = outFlagsAt(posX, posY, posZ, false);
                return;
            }
            ballHolder = null;
        }
        projX = posX + velX;
        projY = posY + velY;
        projZ = posZ + velZ;
        outFlags = 0;
        if (projY > 8704 || posY > 8704) {
            outFlags = 2;
        } else if (projY < -8704 || posY < -8704) {
            outFlags = 1;
        }
        // The negative end is handled by negating x and velX around resolveGoalEnd and restoring
        // them afterwards, so resolveGoalEnd checks only positive x.
        if (projX > 13404 || posX > 13404) {
            outFlags |= resolveGoalEnd(false);
        } else if (projX < -13404 || posX < -13404) {
            posX = -posX;
            projX = -projX;
            velX = -velX;
            outFlags |= resolveGoalEnd(true);
            posX = -posX;
            projX = -projX;
            velX = -velX;
        }
        // Players are tested only when either end of this tick is at height 505 or below.
        if (posZ <= 505 || projZ <= 505) {
            int length = Arena.pitchPlayers.length;
            while (length-- > 0) {
                Unit unit = Arena.pitchPlayers[length];
                if (Arena.lastToucher == unit && Arena.lastKicker == unit || unit.dead) {
                    continue;
                }
                // Offset from the player's position before its last step, together with the
                // relative velocity, both in the x/y plane.
                int dx = posX - (unit.posX - unit.velX);
                int dy = posY - (unit.posY - unit.velY);
                int relVx = velX - unit.velX;
                int relVy = velY - unit.velY;
                // A positive dot means the two are moving apart.
                long dot = (dx * relVx + dy * relVy) >> 8;
                if (dot > 0L) {
                    continue;
                }
                // 25600 is 160², the contact radius. A value at or below 0 means they already
                // overlap. All quadratic terms are scaled down by 8 bits.
                long distSq = (dx * dx + dy * dy - 25600) >> 8;
                int hitTime;
                int hitZ;
                if (distSq <= 0L) {
                    hitTime = 0;
                    hitZ = projZ;
                } else {
                    long speedSq = (relVx * relVx + relVy * relVy) >> 8;
                    if (speedSq == 0L) {
                        continue;
                    }
                    long discriminant = dot * dot - speedSq * distSq;
                    if (discriminant < 0L) {
                        continue;
                    }
                    // Earlier root of |d + r*t| = 160. A value above speedSq means t > 1, which
                    // falls after this tick.
                    long contact = -dot - MathUtil.sqrtLong(discriminant);
                    if (contact > speedSq) {
                        continue;
                    }
                    // hitTime is in 8.8 fractions of a tick.
                    hitTime = (int) ((contact << 8) / speedSq);
                    hitZ = posZ + ((hitTime * velZ) >> 8);
                }
                if (hitZ > 505) {
                    continue;
                }
                Arena.checkOffsideTouch(unit);
                // Contacts at height 148 or less, or with ballReach bit 3 set, are only reported
                // and do not deflect.
                if (hitZ > 148 && (unit.ballReach & 8) == 0) {
                    int bounce;
                    // A non-negative value means the ball is on the side the heading faces,
                    // which keeps 20/256 of the speed; the other side keeps 80/256.
                    if (dx * MathUtil.cos(unit.heading) + dy * MathUtil.sin(unit.heading) >= 0) {
                        if (hitZ > 416 || (unit.flags & 1) != 0 && (Arena.lastKicker == null || Arena.lastKicker.side != unit.side)
                                && unit.posY < 3753 && unit.posY > -3753 && (unit.posX > 10624 || unit.posX < -10624)) {
                            continue;
                        }
                        bounce = 20;
                        if (MathUtil.approxLength(relVx, relVy) >= 157) {
                            unit.startAction(38, 21, unit.mode);
                        }
                    } else {
                        bounce = 80;
                    }
                    if (distSq <= 0L) {
                        int approxLength = MathUtil.approxLength(dx, dy);
                        if (approxLength != 0) {
                            // 40960 is 160 in 8.8, which pushes the ball out to the contact
                            // radius. A zero offset uses the heading instead.
                            int scale = 40960 / approxLength;
                            projX = unit.posX + ((dx * scale) >> 8);
                            projY = unit.posY + ((dy * scale) >> 8);
                        } else {
                            projX = unit.posX + ((160 * MathUtil.cos(unit.heading)) >> 8);
                            projY = unit.posY + ((160 * MathUtil.sin(unit.heading)) >> 8);
                        }
                    } else {
                        projX = posX + ((hitTime * velX) >> 8);
                        projY = posY + ((hitTime * velY) >> 8);
                        projZ = hitZ;
                    }
                    // Horizontal velocity reverses; vertical velocity is scaled only while rising.
                    velX = (-(velX * bounce)) >> 8;
                    velY = (-(velY * bounce)) >> 8;
                    if (velZ > 0) {
                        velZ = (velZ * bounce) >> 8;
                    }
                    Arena.lastToucher = unit;
                    if ((unit.flags & 1) == 0) {
                        Arena.lastKicker = null;
                    }
                }
            }
        }
        // On the ground, velZ is reflected, damped, and zeroed below 15. Horizontal speed loses
        // groundFriction and stops at or below it.
        if (projZ <= 36) {
            projZ = 36;
            velZ = (-(velZ * Arena.bounceFactor)) >> 8;
            if (velZ < 15) {
                velZ = 0;
            }
            int length2D = MathUtil.length2D(velX, velY);
            if (length2D > Arena.groundFriction) {
                velX -= (velX * Arena.groundFriction) / length2D;
                velY -= (velY * Arena.groundFriction) / length2D;
            } else {
                velX = 0;
                velY = 0;
            }
        } else {
            // In the air, gravity takes 15 per tick, then drag takes 10 along the velocity; below
            // a total of 10 the ball stops.
            velZ -= 15;
            int length3D = MathUtil.length3D(velX, velY, velZ);
            if (length3D > 10) {
                velX -= (velX * 10) / length3D;
                velY -= (velY * 10) / length3D;
                velZ -= (velZ * 10) / length3D;
            } else {
                velX = 0;
                velY = 0;
                velZ = 0;
            }
        }
        posX = projX;
        posY = projY;
        posZ = projZ;
    }

    /**
     * Handles the upright at y 1093, spanning z -256 to 625. resolveGoalEnd calls it again with y
     * negated for the upright at -1093.
     */
    private static final void reflectOffUpright() {
        if (MathUtil.segmentsIntersect(1093, -256, 1093, 625, posY, posZ, projY, projZ)) {
            // Within 62 of the corner (13440, 1093), the bounce is along the axis of the larger
            // offset. 26880 mirrors x about 13440 and 2186 mirrors y about 1093. The velocity on
            // that axis keeps 100/256, reversed.
            if (MathUtil.isNearSegment(13440, 1093, posX, posY, projX, projY, 62)) {
                bouncedOffGoal = true;
                if (MathUtil.abs(posX - 13440) > MathUtil.abs(posY - 1093)) {
                    projX = 26880 - projX;
                    velX = (-(velX * 100)) >> 8;
                } else {
                    projY = (2 * 1093) - projY;
                    velY = (-(velY * 100)) >> 8;
                }
                Arena.lastKicker = null;
            }
            // Along x 13440 to 14040, y is mirrored and held at least 36 from the line on the side
            // it came from; velY keeps 26/256, reversed.
            if (MathUtil.segmentsIntersect(13440, 1093, 14040, 1093, posX, posY, projX, projY)) {
                bouncedOffGoal = true;
                projY = (2 * 1093) - projY;
                if (velY < 0) {
                    if (projY < 1093 + 36) {
                        projY = 1093 + 36;
                    }
                } else if (velY > 0 && projY > 1093 - 36) {
                    projY = 1093 - 36;
                }
                velY = (-(velY * 26)) >> 8;
            }
        }
    }

    /**
     * Each pass reflects proj* off the bar at z 625, both uprights and the back at x 14040. Passes
     * repeat while something was hit, at most 4, because one reflection can carry the point
     * through another surface.
     */
    private static final int resolveGoalEnd(boolean mirrored) {
        int retries = 3;
        do {
            bouncedOffGoal = false;
            if (MathUtil.segmentsIntersect(-1093, 625, 1093, 625, posY, posZ, projY, projZ)) {
                if (MathUtil.isNearSegment(13440, 625, posX, posZ, projX, projZ, 62)) {
                    bouncedOffGoal = true;
                    if (MathUtil.abs(posX - 13440) > MathUtil.abs(posZ - 625)) {
                        projX = 26880 - projX;
                        velX = (-(velX * 100)) >> 8;
                    } else {
                        projZ = (2 * 625) - projZ;
                        velZ = (-(velZ * 100)) >> 8;
                    }
                    Arena.lastKicker = null;
                }
                if (MathUtil.segmentsIntersect(13440, 625, 14040, 625, posX, posZ, projX, projZ)) {
                    bouncedOffGoal = true;
                    // 661 and 589 are 625 ± 36.
                    projZ = (2 * 625) - projZ;
                    if (velZ < 0) {
                        if (projZ < 661) {
                            projZ = 661;
                        }
                    } else if (velZ > 0 && projZ > 589) {
                        projZ = 589;
                    }
                    velZ = (-(velZ * 26)) >> 8;
                }
            }
            reflectOffUpright();
            posY = -posY;
            projY = -projY;
            velY = -velY;
            reflectOffUpright();
            posY = -posY;
            projY = -projY;
            velY = -velY;
            if (MathUtil.segmentsIntersect(14040, -256, 14040, 625, posX, posZ, projX, projZ) && MathUtil.segmentsIntersect(14040, -1093, 14040, 1093, posX, posY, projX, projY)) {
                bouncedOffGoal = true;
                projX = (2 * 14040) - projX;
                if (velX < 0) {
                    if (projX < 14040 + 36) {
                        projX = 14040 + 36;
                    }
                } else if (velX > 0 && projX > 14040 - 36) {
                    projX = 14040 - 36;
                }
                velX = (-(velX * 26)) >> 8;
            }
            if (!bouncedOffGoal) {
                break;
            }
        } while (retries-- > 0);
        // These codes match outFlagsAt without inFlight; mirrored stands for the negative end.
        if (projX < 13466) {
            return 0;
        }
        if (projZ < 625 && projX < 14040 && projY > -1093 && projY < 1093) {
            if (mirrored) {
                return 4;
            }
            return 8;
        }
        // Beyond x 16200, velX and velY are scaled by half the cosine and sine of a random angle,
        // and velZ is set to 15.
        if (projX > 16200) {
            int angle = MathUtil.nextRandom(256);
            velX = (velX * MathUtil.cos(angle)) >> 9;
            velY = (velY * MathUtil.sin(angle)) >> 9;
            velZ = 15;
        }
        if (projY > 0) {
            if (mirrored) {
                return 80;
            }
            return 96;
        } else if (mirrored) {
            return 144;
        } else {
            return 160;
        }
    }

    /**
     * Unless paused, frame ticks become 492/maxAbs - 1, with a minimum of 0. A speed of 100 gives
     * 3, and 247 or more gives 0. At rest the animation does not advance.
     */
    public static final void drawBall(int x, int y) {
        ballSprite.draw(x, y, 0, true);
        if (!Arena.wasPaused) {
            int maxAbs = MathUtil.maxAbs(velX, velY);
            if (maxAbs != 0) {
                int ticksPerFrame = MathUtil.max(0, (492 / maxAbs) - 1);
                ballSprite.setFrameTicks(ticksPerFrame, false);
                ballSprite.advance();
            }
        }
    }

    /**
     * The frame steps with height as shadowFrames*posZ/1280, capped at shadowFrames-1. With 4 frames
     * of 5 pixels, height 36 gives frame 0 and 960 or more gives frame 3.
     */
    public static final void drawShadow() {
        Arena.projectPoint(posX, posY, 0, Arena.mirrorView);
        int x = Arena.screenX - (shadowWidth >> 1);
        int y = Arena.screenY - 1;
        GameCanvas.drawTransformed(GameCanvas.graphics, shadowImage, MathUtil.min((shadowFrames * posZ) / 1280, shadowFrames - 1) * shadowWidth, 0, shadowWidth, 3, 0, x, y, 20);
    }
}
