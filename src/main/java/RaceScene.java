import javax.microedition.lcdui.Image;

/**
 * All state is static: one moving object with position pos*, its position one tick ahead in proj*,
 * and velocity vel*.
 */
public final class RaceScene {

    public static int posX;
    public static int posY, posZ;
    public static int mapCell;
    public static int projX, projY, projZ;
    /**
     * The velocity names do not match the position axes: velZ moves posX, velX moves posY, and
     * velY moves posZ, the height.
     */
    public static int velX, velY, velZ;
    public static Unit focusVehicle;
    /**
     * Holds a view code. 0 means in the open, 1 or 2 means past the y limits, and 4 or 8 means
     * inside the box at the negative or positive x end. Otherwise 64 (y above 0) or 128 is
     * combined with 16 (negative x end) or 32 (positive x end). updatePhysics may OR in 1 or 2.
     */
    public static int cameraState;

    private static boolean hitWall;
    private static int detailLevel = 4;
    /**
     * Depends on detailLevel being initialised first, so these two fields must keep their order.
     */
    private static int iconSize = 20 / detailLevel;
    private static byte[] spriteData;
    private static short[] palette;
    private static int[] pathCache;

    public static Image skyImage;
    public static byte[] skyData;
    private static Image hudImage;
    public static Sprite renderer;

    public static final void initialize() {
        cameraState = 0;
        velX = 0;
        velZ = 0;
        velY = 0;
        // Height 36 is ground level; updatePhysics and lookupCurve never leave the height below
        // it.
        posZ = 36;
        posY = 0;
        posX = 0;
        focusVehicle = null;
        // Slot 0 stamps the frame the path was built for. After it come up to five 10-int segments
        // starting at slot 1, then a 6-int rolling tail. With the limit of 44 in lookupCurve, the
        // last slot used is 56.
        pathCache = new int[10 * 6];
        mapCell = Arena.cellIndexAt(posX, posY);
        Arena.nudgeCellCentered(mapCell, (short) 32);
        // The loads below read from this stream, so they must stay between openStream and
        // releaseResources.
        GameCanvas.openStream("/u");
        skyImage = Arena.loadImage(0, 162);
        skyData = Arena.loadBytes(177, 44);
        // spriteData and palette are loaded only when absent; release() clears them, so the next
        // initialize loads them again.
        if (spriteData == null) {
            spriteData = Arena.loadBytes(221, 20);
            palette = Arena.loadShorts(241, 4);
        }
        hudImage = GameCanvas.loadImage(245, 108);
        GameCanvas.releaseResources();
        renderer = new Sprite(1, spriteData, palette);
        renderer.setImage(0, skyImage);
        renderer.frameBuffers[0] = skyData;
        renderer.setFrameTicks(0, true);
        renderer.playSequence(0, 1);
    }

    public static final void release() {
        focusVehicle = null;
        pathCache = null;
        spriteData = null;
        palette = null;
        hudImage = null;
        renderer = null;
        skyImage = null;
        skyData = null;
    }

    public static final void setPosition(int x, int y, int z, boolean clearCars) {
        focusVehicle = null;
        posX = x;
        posY = y;
        posZ = z;
        velZ = 0;
        velY = 0;
        velX = 0;
        cameraState = classifyView(posX, posY, posZ, false);
        if (clearCars) {
            Arena.playerCar = null;
            Arena.leadCar = null;
        }
    }

    /**
     * Takes the vehicle's direction as the new velocity unless another vehicle with flag bit 0
     * holds the object. attributes[3] caps the speed and attributes[1] adds sideways scatter. The
     * vehicle becomes both playerCar and leadCar.
     */
    public static final void updateVehicle(Unit vehicle) {
        if (focusVehicle != null && focusVehicle != vehicle && (focusVehicle.flags & 1) != 0) {
            return;
        }
        velZ = vehicle.dirX;
        velX = vehicle.dirY;
        velY = vehicle.dirZ;
        int approxLength3D = MathUtil.approxLength3D(velZ, velX, velY);
        if (approxLength3D != 0) {
            focusVehicle = null;
            // With attributes[3] at 15 the cap is (708*64)>>6 = 708; at 0 it is 542.
            int maxSpeed = (708 * (vehicle.attributes[3] + 49)) >> 6;
            if (approxLength3D > maxSpeed) {
                // This is an 8.8 ratio: a length of 1000 against a cap of 708 gives 181, about
                // 0.71.
                int scale = (maxSpeed << 8) / approxLength3D;
                velZ = (velZ * scale) >> 8;
                velX = (velX * scale) >> 8;
                velY = (velY * scale) >> 8;
            }
            // attributes[1] of 15 or more gives no scatter.
            int spread = 15 - vehicle.attributes[1];
            if (spread > 0) {
                // random sideways deviation, perpendicular to the direction
                int deviation = MathUtil.nextRandom(spread) - (spread >> 1);
                // A shift of 6 halves the deviation for side 0 in game mode 0.
                int shift = (Arena.gameMode == 0 && vehicle.side == 0) ? 6 : 5;
                // The offset follows (dirY, -dirX), which is perpendicular to the uncapped
                // direction in the velZ/velX plane.
                velZ += (vehicle.dirY * deviation) >> shift;
                velX -= (vehicle.dirX * deviation) >> shift;
            }
        }
        Arena.playerCar = vehicle;
        Arena.leadCar = vehicle;
        Arena.notifyCarPassed(vehicle);
        // Clearing the stamp makes the next lookupCurve rebuild the path for this velocity, as
        // long as GameCanvas.activePlayer is not 0.
        pathCache[0] = 0;
        if (Arena.gameState == 11 || Arena.gameState == 12) {
            return;
        }
        // A shot is counted only if its speed is 354 or more and the vehicle is past x 4480 on its
        // own side, positive for side 0 and negative otherwise.
        if (approxLength3D >= 354) {
            int goalX;
            if (vehicle.side == 0) {
                if (vehicle.posX < 4480) {
                    return;
                }
                goalX = 13440;
            } else {
                if (vehicle.posX > -4480) {
                    return;
                }
                goalX = -13440;
            }
            if (MathUtil.isOnSameSide(goalX, -5161, goalX, 5161, posX, posY, velZ, velX)) {
                Arena.tally[3 + vehicle.side]++;
                // hasObstacleAhead overwrites projX, projY and projZ.
                if (hasObstacleAhead(30)) {
                    Arena.tally[6 + vehicle.side]++;
                }
            }
        }
    }

    /**
     * Acts only while flag bit 0 of the vehicle is set and bits 4 and 5 of Arena.eventFlags are
     * clear. Below speed 452 the vehicle captures the object and stops it; otherwise the object is
     * turned upward and slowed.
     */
    public static final void applyCollision(Unit vehicle) {
        if ((vehicle.flags & 1) != 0 && (Arena.eventFlags & 48) == 0) {
            int approxLength3D = MathUtil.approxLength3D(velZ, velX, velY);
            if (approxLength3D < 452) {
                focusVehicle = vehicle;
                velZ = 0;
                velX = 0;
                velY = 0;
            } else {
                int keep = 192;
                int angleOffset = 16;
                // Between 452 and 491 the turn grows and the kept speed shrinks. At 491 the offset
                // is 17 and keep is 191; at 452 they are 32 and 129, out of 256.
                if (approxLength3D < 492) {
                    angleOffset = 16 - (((492 - approxLength3D) * -26214) >> 16);
                    keep = 192 - ((409 * (492 - approxLength3D)) >> 8);
                }
                // approxLength3D is at least 452 here, so dividing by it is safe.
                int arcSin = angleOffset + MathUtil.arcSin((velY << 8) / approxLength3D);
                int newSpeed = (approxLength3D * keep) >> 8;
                velY = (newSpeed * MathUtil.sin(arcSin)) >> 8;
                // The horizontal components are rescaled so that the slowed speed splits into the
                // new velY and the remaining horizontal part.
                int horizontal = (MathUtil.sqrt((newSpeed * newSpeed) - (velY * velY)) << 8) / approxLength3D;
                velZ = (horizontal * velZ) >> 8;
                velX = (horizontal * velX) >> 8;
            }
            Arena.leadCar = vehicle;
            Arena.notifyCarPassed(vehicle);
        }
    }

    /**
     * Returns 0 while |x| is under 13466 and |y| is at most 8704; the y limits are checked first.
     * Negative x is folded onto positive x, and the result code tells the two ends apart. inFlight
     * enlarges the box by 256 in z and in y.
     */
    private static final int classifyView(int x, int y, int z, boolean inFlight) {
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
     * Writes the predicted position at the given tick into proj* and returns its view code. Tick 1
     * equals pos plus one velocity step, as in updatePhysics. Ticks below 1, or a captured object,
     * give the current position.
     */
    public static final int lookupCurve(int tick) {
        if (tick < 1 || focusVehicle != null) {
            projX = posX;
            projY = posY;
            projZ = posZ;
            return cameraState;
        }
        // the flight path is rebuilt once per frame
        if (pathCache[0] != GameCanvas.activePlayer) {
            pathCache[0] = GameCanvas.activePlayer;
            int index = 1;
            int vx = velZ;
            int vy = velX;
            int vz = velY;
            int x = posX + vx;
            int y = posY + vy;
            int z = posZ + vz;
            // If the object reaches the ground on this step, its vertical speed is reflected and
            // damped, as updatePhysics bounces it.
            if (z <= 36) {
                z = 36;
                vz = (-(vz * Arena.cameraPitch)) >> 8;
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
                        vz = (landingSpeed * Arena.cameraPitch) >> 8;
                        duration = (vz << 9) / dragZ;
                    } else {
                        vz = (vz * Arena.cameraPitch) >> 8;
                        duration = (duration * Arena.cameraPitch) >> 8;
                    }
                    // Uses the same stop threshold of 15 as updatePhysics. vz is at least 15 past
                    // this point, so length3D2 cannot be 0.
                    if (vz < 15) {
                        break;
                    }
                    int length3D2 = MathUtil.length3D(vx, vy, vz);
                    dragX = (vx * 10) / length3D2;
                    dragY = (vy * 10) / length3D2;
                    dragZ = ((vz * 10) / length3D2) + 15;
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
                return classifyView(projX, projY, projZ, true);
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
            // Ground friction removes cameraFov per tick, as in updatePhysics. Distance is v*t -
            // cameraFov*t²/2 until the object stops, then speed²/(2*cameraFov) in total. A speed of
            // 0 leaves the position unchanged.
            int decel = (time * Arena.cameraFov) >> 8;
            if (decel < speed) {
                int dx = (vx * time) >> 8;
                int dy = (vy * time) >> 8;
                int half = decel >> 1;
                projX += dx - (dx * half) / speed;
                projY += dy - (dy * half) / speed;
            } else {
                projX += (vx * speed) / (Arena.cameraFov << 1);
                projY += (vy * speed) / (Arena.cameraFov << 1);
            }
        }
        projZ = 36;
        return classifyView(projX, projY, projZ, true);
    }

    /**
     * Checks tick 30 first: code 0 gives false and a box code gives true. Otherwise it bisects
     * ticks 0 to 30 toward where the code first leaves 0, and returns true if a box code appears
     * on the way.
     */
    public static final boolean hasObstacleAhead(int ticks) {
        int lookupCurve = lookupCurve(30);
        if (lookupCurve == 0) {
            return false;
        }
        if ((lookupCurve & 12) != 0) {
            return true;
        }
        int low = 0;
        int high = 30;
        int middle = 15;
        while (low < middle) {
            int lookupCurve2 = lookupCurve(middle);
            if ((lookupCurve2 & 12) != 0) {
                return true;
            }
            if (lookupCurve2 != 0) {
                high = middle;
            } else {
                low = middle;
            }
            middle = (low + high) >> 1;
        }
        return false;
    }

    /**
     * Advances one tick. A captured object stays put while its vehicle lives and that vehicle
     * stays leadCar; a dead vehicle releases it.
     */
    public static final void updatePhysics() {
        if (focusVehicle != null) {
            if (!focusVehicle.dead) {
                Arena.leadCar = focusVehicle;
                cameraState = classifyView(posX, posY, posZ, false);
                return;
            }
            focusVehicle = null;
        }
        projX = posX + velZ;
        projY = posY + velX;
        projZ = posZ + velY;
        cameraState = 0;
        if (projY > 8704 || posY > 8704) {
            cameraState = 2;
        } else if (projY < -8704 || posY < -8704) {
            cameraState = 1;
        }
        // The negative end is handled by negating x and velZ around resolveBounds and restoring
        // them afterwards, so resolveBounds checks only positive x.
        if (projX > 13404 || posX > 13404) {
            cameraState |= resolveBounds(false);
        } else if (projX < -13404 || posX < -13404) {
            posX = -posX;
            projX = -projX;
            velZ = -velZ;
            cameraState |= resolveBounds(true);
            posX = -posX;
            projX = -projX;
            velZ = -velZ;
        }
        // Vehicles are tested only when either end of this tick is at height 505 or below.
        if (posZ <= 505 || projZ <= 505) {
            int length = Arena.vehicles.length;
            while (length-- > 0) {
                Unit unit = Arena.vehicles[length];
                if (Arena.leadCar == unit && Arena.playerCar == unit || unit.dead) {
                    continue;
                }
                // Offset from the vehicle's position before its last step, together with the
                // relative velocity, both in the x/y plane.
                int dx = posX - (unit.posX - unit.velX);
                int dy = posY - (unit.posY - unit.velY);
                int relVx = velZ - unit.velX;
                int relVy = velX - unit.velY;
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
                    hitZ = posZ + ((hitTime * velY) >> 8);
                }
                if (hitZ > 505) {
                    continue;
                }
                Arena.notifyCarPassing(unit);
                // Contacts at height 148 or less, or with capability bit 3 set, are only reported
                // and do not deflect.
                if (hitZ > 148 && (unit.capabilities & 8) == 0) {
                    int bounce;
                    // A non-negative value means the object is on the side the heading faces,
                    // which keeps 20/256 of the speed; the other side keeps 80/256.
                    if (dx * MathUtil.cos(unit.heading) + dy * MathUtil.sin(unit.heading) >= 0) {
                        if (hitZ > 416 || (unit.flags & 1) != 0 && (Arena.playerCar == null || Arena.playerCar.side != unit.side)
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
                            // 40960 is 160 in 8.8, which pushes the object out to the contact
                            // radius. A zero offset uses the heading instead.
                            int scale = 40960 / approxLength;
                            projX = unit.posX + ((dx * scale) >> 8);
                            projY = unit.posY + ((dy * scale) >> 8);
                        } else {
                            projX = unit.posX + ((160 * MathUtil.cos(unit.heading)) >> 8);
                            projY = unit.posY + ((160 * MathUtil.sin(unit.heading)) >> 8);
                        }
                    } else {
                        projX = posX + ((hitTime * velZ) >> 8);
                        projY = posY + ((hitTime * velX) >> 8);
                        projZ = hitZ;
                    }
                    // Horizontal velocity reverses; vertical velocity is scaled only while rising.
                    velZ = (-(velZ * bounce)) >> 8;
                    velX = (-(velX * bounce)) >> 8;
                    if (velY > 0) {
                        velY = (velY * bounce) >> 8;
                    }
                    Arena.leadCar = unit;
                    if ((unit.flags & 1) == 0) {
                        Arena.playerCar = null;
                    }
                }
            }
        }
        // On the ground, velY is reflected, damped, and zeroed below 15. Horizontal speed loses
        // cameraFov and stops at or below it.
        if (projZ <= 36) {
            projZ = 36;
            velY = (-(velY * Arena.cameraPitch)) >> 8;
            if (velY < 15) {
                velY = 0;
            }
            int length2D = MathUtil.length2D(velZ, velX);
            if (length2D > Arena.cameraFov) {
                velZ -= (velZ * Arena.cameraFov) / length2D;
                velX -= (velX * Arena.cameraFov) / length2D;
            } else {
                velZ = 0;
                velX = 0;
            }
        } else {
            // In the air, gravity takes 15 per tick, then drag takes 10 along the velocity; below
            // a total of 10 the object stops.
            velY -= 15;
            int length3D = MathUtil.length3D(velZ, velX, velY);
            if (length3D > 10) {
                velZ -= (velZ * 10) / length3D;
                velX -= (velX * 10) / length3D;
                velY -= (velY * 10) / length3D;
            } else {
                velZ = 0;
                velX = 0;
                velY = 0;
            }
        }
        posX = projX;
        posY = projY;
        posZ = projZ;
    }

    /**
     * Handles the upright at y 1093, spanning z -256 to 625. resolveBounds calls it again with y
     * negated for the upright at -1093.
     */
    private static final void clampToGround() {
        if (MathUtil.segmentsIntersect(1093, -256, 1093, 625, posY, posZ, projY, projZ)) {
            // Within 62 of the corner (13440, 1093), the bounce is along the axis of the larger
            // offset. 26880 mirrors x about 13440 and 2186 mirrors y about 1093. The velocity on
            // that axis keeps 100/256, reversed.
            if (MathUtil.isWithinSector(13440, 1093, posX, posY, projX, projY, 62)) {
                hitWall = true;
                if (MathUtil.abs(posX - 13440) > MathUtil.abs(posY - 1093)) {
                    projX = 26880 - projX;
                    velZ = (-(velZ * 100)) >> 8;
                } else {
                    projY = (2 * 1093) - projY;
                    velX = (-(velX * 100)) >> 8;
                }
                Arena.playerCar = null;
            }
            // Along x 13440 to 14040, y is mirrored and held at least 36 from the line on the side
            // it came from; velX keeps 26/256, reversed.
            if (MathUtil.segmentsIntersect(13440, 1093, 14040, 1093, posX, posY, projX, projY)) {
                hitWall = true;
                projY = (2 * 1093) - projY;
                if (velX < 0) {
                    if (projY < 1093 + 36) {
                        projY = 1093 + 36;
                    }
                } else if (velX > 0 && projY > 1093 - 36) {
                    projY = 1093 - 36;
                }
                velX = (-(velX * 26)) >> 8;
            }
        }
    }

    /**
     * Each pass reflects proj* off the bar at z 625, both uprights and the back at x 14040. Passes
     * repeat while something was hit, at most 4, because one reflection can carry the point
     * through another surface.
     */
    private static final int resolveBounds(boolean mirrored) {
        int retries = 3;
        do {
            hitWall = false;
            if (MathUtil.segmentsIntersect(-1093, 625, 1093, 625, posY, posZ, projY, projZ)) {
                if (MathUtil.isWithinSector(13440, 625, posX, posZ, projX, projZ, 62)) {
                    hitWall = true;
                    if (MathUtil.abs(posX - 13440) > MathUtil.abs(posZ - 625)) {
                        projX = 26880 - projX;
                        velZ = (-(velZ * 100)) >> 8;
                    } else {
                        projZ = (2 * 625) - projZ;
                        velY = (-(velY * 100)) >> 8;
                    }
                    Arena.playerCar = null;
                }
                if (MathUtil.segmentsIntersect(13440, 625, 14040, 625, posX, posZ, projX, projZ)) {
                    hitWall = true;
                    // 661 and 589 are 625 ± 36.
                    projZ = (2 * 625) - projZ;
                    if (velY < 0) {
                        if (projZ < 661) {
                            projZ = 661;
                        }
                    } else if (velY > 0 && projZ > 589) {
                        projZ = 589;
                    }
                    velY = (-(velY * 26)) >> 8;
                }
            }
            clampToGround();
            posY = -posY;
            projY = -projY;
            velX = -velX;
            clampToGround();
            posY = -posY;
            projY = -projY;
            velX = -velX;
            if (MathUtil.segmentsIntersect(14040, -256, 14040, 625, posX, posZ, projX, projZ) && MathUtil.segmentsIntersect(14040, -1093, 14040, 1093, posX, posY, projX, projY)) {
                hitWall = true;
                projX = (2 * 14040) - projX;
                if (velZ < 0) {
                    if (projX < 14040 + 36) {
                        projX = 14040 + 36;
                    }
                } else if (velZ > 0 && projX > 14040 - 36) {
                    projX = 14040 - 36;
                }
                velZ = (-(velZ * 26)) >> 8;
            }
            if (!hitWall) {
                break;
            }
        } while (retries-- > 0);
        // These codes match classifyView without inFlight; mirrored stands for the negative end.
        if (projX < 13466) {
            return 0;
        }
        if (projZ < 625 && projX < 14040 && projY > -1093 && projY < 1093) {
            if (mirrored) {
                return 4;
            }
            return 8;
        }
        // Beyond x 16200, velZ and velX are scaled by half the cosine and sine of a random angle,
        // and velY is set to 15.
        if (projX > 16200) {
            int nextRandom = MathUtil.nextRandom(256);
            velZ = (velZ * MathUtil.cos(nextRandom)) >> 9;
            velX = (velX * MathUtil.sin(nextRandom)) >> 9;
            velY = 15;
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
    public static final void updateCamera(int x, int y) {
        renderer.draw(x, y, 0, true);
        if (!Arena.wasPaused) {
            int maxAbs = MathUtil.maxAbs(velZ, velX);
            if (maxAbs != 0) {
                int max = MathUtil.max(0, (492 / maxAbs) - 1);
                renderer.setFrameTicks(max, false);
                renderer.advance();
            }
        }
    }

    /**
     * The frame steps with height as detailLevel*posZ/1280, capped at detailLevel-1. With 4 frames
     * of 5 pixels, height 36 gives frame 0 and 960 or more gives frame 3.
     */
    public static final void drawScene() {
        Arena.projectPoint(posX, posY, 0, Arena.mirrorView);
        int x = Arena.screenX - (iconSize >> 1);
        int y = Arena.screenY - 1;
        GameCanvas.drawTransformed(GameCanvas.graphics, hudImage, MathUtil.min((detailLevel * posZ) / 1280, detailLevel - 1) * iconSize, 0, iconSize, 3, 0, x, y, 20);
    }
}
