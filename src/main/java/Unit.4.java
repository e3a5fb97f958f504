public final class Unit {
    private static int spreadScale = MathUtil.sqrt(7680);
    private static int spinScale = MathUtil.sqrt(2236962);
    private static final int aimCosine = MathUtil.cos(80);
    private static final int coneFactor;
    private static final int reserveLimit = MathUtil.cos(32);

    public int side;
    public int kind;
    public int bonus;
    public int number;
    public final int id;
    public byte[] attributes = new byte[6];
    public int state;
    public Unit partner;
    public String name;
    public static int tick;
    public static int frame;
    public int masked;

    public int posX, posY;
    public int aimX2;
    public int aimY2;
    public int velX;
    public int speed;
    public int heading;
    public int distance;
    public Unit target;
    public boolean dead;
    public static final int[] scratchPoint = new int[2];
    private static boolean initialised;

    public int capabilities;

    public static int shotPower;
    private static int sweepRate;
    private static boolean resetPending;
    private static int aimVecX;
    private static int aimVecY;
    private static int aimLead;
    private static int aimRange;
    private static int barCount;
    private static int energy2;

    // Aim vector of the last started move
    public int dirX, dirY, dirZ;
    /**
     * lastAttacker, leadTarget and holdPoint are static, shared by every unit.
     */
    private static Unit lastAttacker;
    private static Unit leadTarget;
    private static int[] holdPoint = new int[2];
    public Sprite animation;
    public int moveState = -1;
    private static short[][][] actionOffsets;

    private int curveStep;
    private Unit chaseTarget;
    private int animId;

    // Picks a move that fits the shared aim vector and starts it; false if none fits
    private final boolean decideManeuver(final int param) {
        int action;
        // States 5 and 25 always give action 26, and states 35 and 10 give 11 or 12 with no height
        // prediction or repositioning.
        if (moveState != 5 && moveState != 25) {
            if (moveState != 35 && moveState != 10) {
                final int cos = MathUtil.cos(heading);
                final int sin = MathUtil.sin(heading);
                boolean overhead;
                if (this.posX > -4480 && this.posX < 4480) {
                    overhead = false;
                } else if (!animation.hasMove(35)) {
                    overhead = false;
                } else if (attributes[0] + attributes[1] >= 28 && aimRange > 492 && (cos >= 0) == (aimVecX < 0)) {
                    Camera.predict(6);
                    overhead = Camera.predictedHeight >= 416 && Camera.predictedHeight <= 505;
                } else {
                    overhead = false;
                }
                int steps;
                if (overhead) {
                    steps = 6;
                    action = 19;
                } else {
                    boolean lowTouch;
                    if (animation.hasMove(25) && animation.hasMove(26)) {
                        // No touch move is tried when the camera velocity has a positive component
                        // along the heading.
                        if (cos * Camera.velX + sin * Camera.velY > 0) {
                            lowTouch = false;
                        } else {
                            Camera.predict(3);
                            if (Camera.predictedHeight >= 416 && Camera.predictedHeight <= 505) {
                                int limit = MathUtil.approxLength3D(Camera.velX, Camera.velY, Camera.velZ);
                                // The smaller allowance applies when the heading's x sign is
                                // opposite to dirX's and the heading is within about 63 degrees of
                                // the x axis (|sin| < 2|cos|).
                                if ((cos >= 0) == (dirX < 0) && MathUtil.abs(sin) < MathUtil.abs(cos << 1)) {
                                    limit += 98;
                                } else {
                                    limit += 196;
                                }
                                if (limit > 492) {
                                    limit = 492;
                                }
                                if (aimRange > limit) {
                                    // Shrinks aim vector and lead by limit / aimRange in 8-bit
                                    // fixed point so the touch stays within limit. Example: limit
                                    // 492 and aimRange 615 give scale 204, so aimVecX 400 becomes
                                    // 318.
                                    final int scale = (limit << 8) / aimRange;
                                    aimVecX = aimVecX * scale >> 8;
                                    aimVecY = aimVecY * scale >> 8;
                                    aimLead = aimLead * scale >> 8;
                                    aimRange = limit;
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
                        if (animation.hasMove(24) && animation.hasMove(27)) {
                            if (cos * Camera.velX + sin * Camera.velY > 0) {
                                highTouch = false;
                            } else {
                                Camera.predict(3);
                                if (Camera.predictedHeight >= 505 && Camera.predictedHeight <= 594) {
                                    int limit = MathUtil.approxLength3D(Camera.velX, Camera.velY, Camera.velZ);
                                    if ((cos >= 0) == (dirX < 0) && MathUtil.abs(sin) < MathUtil.abs(cos << 1)) {
                                        limit += 98;
                                    } else {
                                        limit += 196;
                                    }
                                    if (limit > 492) {
                                        limit = 492;
                                    }
                                    if (aimRange > limit) {
                                        final int scale = (limit << 8) / aimRange;
                                        aimVecX = aimVecX * scale >> 8;
                                        aimVecY = aimVecY * scale >> 8;
                                        aimLead = aimLead * scale >> 8;
                                        aimRange = limit;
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
                            if (aimRange > 492 && (cos >= 0) == (aimVecX > 0)) {
                                if (!animation.hasMove(34)) {
                                    header = false;
                                } else {
                                    Camera.predict(3);
                                    header = Camera.predictedHeight >= 148 && Camera.predictedHeight <= 327;
                                }
                            } else {
                                header = false;
                            }
                            if (header) {
                                steps = 3;
                                action = 18;
                            } else {
                                if (aimLead > 59) {
                                    final int dot = aimVecX * cos + aimVecY * sin;
                                    final int length = MathUtil.approxLength(aimVecX, aimVecY);
                                    // dot carries the 256 scale of cos and sin, so it is compared
                                    // with length times coneFactor; only an aim inside this cone
                                    // around the heading passes.
                                    if (dot > length * coneFactor) {
                                        if (aimRange < 492 && animation.hasMove(19)) {
                                            steps = 4;
                                            action = 7;
                                        } else {
                                            if (!animation.hasMove(11)) {
                                                return false;
                                            }
                                            steps = 3;
                                            action = 5;
                                        }
                                    } else {
                                        // An aim inside the matching cone behind the heading finds
                                        // no move.
                                        if (dot < -length * coneFactor) {
                                            return false;
                                        }
                                        if (aimRange < 492 && MathUtil.abs(sin) < MathUtil.abs(cos >> 1) && animation.hasMove(20) && animation.hasMove(21)) {
                                            steps = 5;
                                            action = 8;
                                        } else {
                                            if (!animation.hasMove(17) || !animation.hasMove(18)) {
                                                return false;
                                            }
                                            steps = 4;
                                            action = 6;
                                        }
                                    }
                                } else if (speed > 46 && animation.hasMove(10)) {
                                    steps = 1;
                                    action = 9;
                                } else {
                                    if (!animation.hasMove(9)) {
                                        return false;
                                    }
                                    steps = 1;
                                    action = 15;
                                }
                                // The ground moves (actions 5 to 9 and 15) are refused when the
                                // predicted height is above 148.
                                Camera.predict(steps);
                                if (Camera.predictedHeight > 148) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                int startX = this.posX;
                int startY = this.posY;
                // Only actions up to 13 have step offsets; the touch, header and overhead moves
                // start from the current position.
                if (action <= 13) {
                    // Where the move's step offsets carry the unit
                    int offsetX = 0;
                    int offsetY = 0;
                    final short[][] offsets = actionOffsets[action];
                    for (int step = 0; step < steps; step++) {
                        offsetX += offsets[step][0];
                        offsetY += offsets[step][1];
                    }
                    // Step offsets are in the unit's own frame and are rotated by heading; cos and
                    // sin act as 8-bit fixed point, 256 meaning one.
                    startX += cos * offsetX - sin * offsetY >> 8;
                    startY += sin * offsetX + cos * offsetY >> 8;
                }
                final int dx = Camera.predictedX - startX;
                final int dy = Camera.predictedY - startY;
                int reach;
                // A point behind the start allows half the reach of a point in front.
                if (dx * cos + dy * sin < 0) {
                    reach = 120;
                } else {
                    reach = 240;
                }
                int gap;
                // If the predicted point lies beyond reach less 20, the unit slides along the line
                // to it until reach less 20 remains; beyond reach plus 150 the move is refused.
                // Example: gap 300 and reach 240 give scale (80 << 8) / 300 = 68, a shift of about
                // 80/300 of dx and dy, leaving about 220.
                if ((gap = MathUtil.approxLength(dx, dy)) > reach - 20) {
                    if (gap > reach + 150) {
                        return false;
                    }
                    final int scale = (gap - reach + 20 << 8) / gap;
                    this.posX += dx * scale >> 8;
                    this.posY += dy * scale >> 8;
                    updatePosition();
                }
            } else if (aimRange <= 492 && aimLead <= 59) {
                action = 12;
            } else {
                action = 11;
            }
        } else {
            action = 26;
        }
        // The aim fields are static and shared by every unit, so they are copied into this unit
        // before the move starts.
        dirX = aimVecX;
        dirY = aimVecY;
        dirZ = aimLead;
        startAction(38, action, param);
        return true;
    }

    // Picks a team-mate to aim at and leaves its aim vector in the shared aim fields
    public final Unit findNearestTarget(final int height, final int range, final boolean onlyAhead, final boolean checkPath) {
        final byte[] team = Arena.neighbourTable[this.side];
        Unit best = null;
        int bestDistance = 8388607;
        boolean bestClear = false;
        int bestX = 0;
        int bestY = 0;
        int bestLead = 0;
        int bestRange = 0;
        // Slots are scanned in table order; with onlyAhead only mates before this unit are looked
        // at, and the first dead mate ends the scan.
        for (int slot = 0; slot < 11; ++slot) {
            final Unit mate;
            if ((mate = Arena.vehicles[team[slot]]) == this) {
                if (onlyAhead) {
                    break;
                }
                continue;
            }
            else {
                if (mate.dead) {
                    break;
                }
                if (onlyAhead && (mate.masked & 0x1) != 0x0) {
                    continue;
                }
                // Mates whose aim point lies outside ±13440 by ±8704 are skipped.
                if (mate.aimX2 > 13440 || mate.aimX2 < -13440 || mate.aimY2 > 8704 || mate.aimY2 < -8704) {
                    continue;
                }
                final int aimResult;
                if ((aimResult = this.aimAt(mate.aimX2, mate.aimY2, 0, height, range, checkPath)) == 0) {
                    final boolean clear = this.hasClearPath(1024);
                    // A clear path returns at once when onlyAhead is set or energy2 exceeds
                    // reserveLimit; otherwise the mate only becomes a candidate.
                    if (clear && (onlyAhead || Unit.energy2 > Unit.reserveLimit)) {
                        return mate;
                    }
                    // Once a clear candidate is held nothing replaces it; a clear mate replaces an
                    // unclear one whatever its distance, and an unclear mate needs a smaller
                    // barCount and onlyAhead off.
                    if (bestClear || (!clear && (onlyAhead || Unit.barCount >= bestDistance))) {
                        continue;
                    }
                    best = mate;
                    bestDistance = Unit.barCount;
                    bestClear = clear;
                    bestX = Unit.aimVecX;
                    bestY = Unit.aimVecY;
                    bestLead = Unit.aimLead;
                    bestRange = Unit.aimRange;
                }
                else {
                    // Result 3 is only taken without onlyAhead and while no clear candidate is
                    // held; its aim is scaled down to range.
                    if (aimResult != 3 || bestClear || onlyAhead) {
                        continue;
                    }
                    if (Unit.barCount >= bestDistance) {
                        continue;
                    }
                    best = mate;
                    bestDistance = Unit.barCount;
                    // Example: range 492 and aimRange 600 give scale 209, so each aim component
                    // drops to about 82 percent.
                    final int scale = (range << 8) / Unit.aimRange;
                    bestX = Unit.aimVecX * scale >> 8;
                    bestY = Unit.aimVecY * scale >> 8;
                    bestLead = Unit.aimLead * scale >> 8;
                    bestRange = range;
                }
            }
        }
        // With no result the shared aim fields keep whatever the last aimAt left there.
        if (best != null) {
            Unit.aimVecX = bestX;
            Unit.aimVecY = bestY;
            Unit.aimLead = bestLead;
            Unit.aimRange = bestRange;
        }
        return best;
    }

    private final boolean approachPoint(final int vecX, final int vecY, final int unusedA, final int unusedB) {
        if (!this.hasSequence()) {
            return false;
        }
        Unit.aimVecX = vecX;
        Unit.aimVecY = vecY;
        Unit.aimLead = 0;
        Unit.aimRange = MathUtil.approxLength3D(vecX, vecY, 0);
        return this.decideManeuver(24);
    }

    private final boolean flyTowardPoint(final int height, final int range, final int param) {
        if (!this.hasSequence()) {
            return false;
        }
        int flat;
        if (height <= Camera.height) {
            flat = range;
            Unit.aimLead = 0;
        }
        else {
            // Above Camera.height the range splits into a vertical lead sqrt(lift) and a flat part
            // sqrt(range² − lift), lift being 30 times the height difference. Example: height 900
            // over 0 with range 551 gives lift 27000, lead 164 and flat 525.
            final int lift = (height - Camera.height) * 15 << 1;
            flat = MathUtil.sqrt(range * range - lift);
            Unit.aimLead = MathUtil.sqrt(lift);
        }
        Unit.aimVecX = flat * MathUtil.cos(this.heading) >> 8;
        Unit.aimVecY = flat * MathUtil.sin(this.heading) >> 8;
        Unit.aimRange = range;
        return this.decideManeuver(param);
    }

    // Aims at the best-scored open cell in front of the unit
    private final boolean seekTarget(final int param) {
        if (!this.hasSequence()) {
            return false;
        }
        int maxHeight;
        int maxSpeed;
        // Bit 0 of masked raises the height and speed limits; otherwise a Camera.height above 416
        // lowers them.
        if ((this.masked & 0x1) != 0x0) {
            maxHeight = 2000;
            maxSpeed = 708;
        }
        else if (Camera.height > 416) {
            maxHeight = 950;
            maxSpeed = 354;
        }
        else {
            maxHeight = 1100;
            maxSpeed = 492;
        }
        final int rise = MathUtil.sqrt(maxHeight - Camera.height << 8);
        final int reach = (rise + MathUtil.sqrt(maxHeight - 505 << 8)) * Unit.spinScale >> 8;
        final int lift = rise * Unit.spreadScale >> 8;
        final int flat = MathUtil.sqrt(maxSpeed * maxSpeed - lift * lift);
        final int range = reach * flat >> 8;
        int bestScore = (this.side == 0) ? -32767 : 32767;
        int bestX = 0;
        int bestY = 0;
        int bestDistance = 0;
        final int cos = MathUtil.cos(this.heading);
        final int sin = MathUtil.sin(this.heading);
        // Cells 32 to 479 are rows 1 to 14 of 32 cells each; the first and last cell of each row
        // are skipped.
        for (int cell = 32; cell < 480; ++cell) {
            if ((cell & 0x1F) == 0x0 || (cell & 0x1F) == 0x1F) {
                continue;
            }
            final int score = Arena.cellScores[cell];
            // Side 0 keeps the highest score, later ties winning; side 1 keeps the strictly
            // lowest.
            if ((this.side == 0) ^ (score < bestScore)) {
                Arena.setCellFromIndex(cell);
                final int dx = Arena.probeX - this.posX;
                final int dy = Arena.probeY - this.posY;
                final int gap;
                // A cell must lie closer than range and inside the aimCosine cone ahead; a cell at
                // the unit's own spot fails the cone test, so bestDistance stays 0 only when no
                // cell qualified.
                if ((gap = MathUtil.approxLength(dx, dy)) >= range || dx * cos + dy * sin <= gap * Unit.aimCosine) {
                    continue;
                }
                bestScore = score;
                bestX = dx;
                bestY = dy;
                bestDistance = gap;
            }
        }
        if (bestDistance == 0) {
            return false;
        }
        // When aimAt finds no solution, the fallback aim uses the flat speed toward the cell, lift
        // as lead and maxSpeed as range.
        if (this.aimAt(this.posX + bestX, this.posY + bestY, 505, maxHeight, maxSpeed, false) != 0) {
            final int scale = (flat << 8) / bestDistance;
            Unit.aimVecX = bestX * scale >> 8;
            Unit.aimVecY = bestY * scale >> 8;
            Unit.aimLead = lift;
            Unit.aimRange = maxSpeed;
        }
        return this.decideManeuver(param);
    }

    private final boolean returnHome(final int param) {
        // Only units with capability bit 0x4, and only while the camera's horizontal speed is at
        // most 354; the aim is zeroed.
        if ((this.capabilities & 0x4) != 0x0 && MathUtil.approxLength(Camera.velX, Camera.velY) <= 354) {
            this.animId = 0;
            this.dirX = 0;
            this.dirY = 0;
            this.dirZ = 0;
            Camera.updateVehicle(this);
            this.setAction(param, true);
            return true;
        }
        return false;
    }

    private final boolean engageTarget(final Unit receiver, final int height, final int range, final boolean needClear, final int param) {
        if (!this.hasSequence()) {
            return false;
        }
        if (receiver != null && receiver != this) {
            final int aimResult;
            if ((aimResult = this.aimAt(receiver.aimX2, receiver.aimY2, 0, height, range, true)) == 0) {
                if (needClear && !this.hasClearPath(1024)) {
                    return false;
                }
                if (this.decideManeuver(param)) {
                    return true;
                }
                return false;
            }
            else {
                // With needClear any failed aim gives up instead of falling back.
                if (needClear) {
                    return false;
                }
                // Result 3 is scaled down to range; any other non-zero result falls through to the
                // flat aim along the heading at 354.
                if (aimResult == 3) {
                    final int scale = (range << 8) / Unit.aimRange;
                    Unit.aimVecX = Unit.aimVecX * scale >> 8;
                    Unit.aimVecY = Unit.aimVecY * scale >> 8;
                    Unit.aimLead = Unit.aimLead * scale >> 8;
                    Unit.aimRange = range;
                    return this.decideManeuver(param);
                }
            }
        }
        else if (needClear) {
            return false;
        }
        return this.flyTowardPoint(0, 354, param);
    }

    // Aims ahead of the receiver towards the opposing goal line
    private final boolean passIntoSpace(final Unit receiver, final boolean needClear, final int param) {
        if (!hasSequence()) {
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
            // Inside ±9216 the goal point keeps the receiver's y, so the lead runs straight
            // up-field; further out it bends toward y 0.
            if (MathUtil.abs(receiver.posX) < 9216) {
                goalY = receiver.posY;
            } else {
                goalY = 0;
            }
            final int toGoalX = goalX - receiver.posX;
            final int toGoalY = goalY - receiver.posY;
            final int toGoal = MathUtil.approxLength(toGoalX, toGoalY);
            final int gap = MathUtil.approxLength(receiver.posX - posX, receiver.posY - this.posY);
            // lead is an 8-bit fraction of the receiver's distance to the goal point, putting the
            // aim about gap × 115 / 354 + 768 beyond the receiver. Example: gap 3540 and toGoal
            // 6000 give (1918 << 8) / 6000 = 81, an offset of about 1900.
            final int lead = (gap * 115 / 354 + 768 << 8) / toGoal;
            aimX = receiver.posX + (toGoalX * lead >> 8);
            aimY = receiver.posY + (toGoalY * lead >> 8);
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
            if (this.side == 0) {
                aimX = 10624;
            } else {
                aimX = -10624;
            }
            aimY = 0;
        }
        final int aimResult;
        if ((aimResult = aimAt(aimX, aimY, 0, 0, 492, true)) == 0) {
            if (needClear && !hasClearPath(1024) || !decideManeuver(param)) {
                return false;
            }
            // The aim point and receiver are kept in the shared holdPoint and leadTarget.
            if (receiver != null) {
                holdPoint[0] = aimX;
                holdPoint[1] = aimY;
                leadTarget = receiver;
            }
            return true;
        }
        if (needClear) {
            return false;
        }
        if (aimResult == 3) {
            // 125952 is 492 << 8, so the aim is cut to length 492.
            final int scale = 125952 / aimRange;
            aimVecX = aimVecX * scale >> 8;
            aimVecY = aimVecY * scale >> 8;
            aimLead = aimLead * scale >> 8;
            aimRange = 492;
            return decideManeuver(param);
        }
        // Other failed results retry with a direct aim at the receiver.
        return engageTarget(receiver, 0, 492, needClear, param);
    }

    private final boolean passToNearest(final int height, final int range, final int mode, final int param) {
        if (!hasSequence()) {
            return false;
        }
        // Mode 2 limits the search to mates before this unit with bit 0 of masked clear; only mode
        // 0 falls back to the flat aim ahead.
        if (findNearestTarget(height, range, mode == 2, true) != null) {
            return decideManeuver(param);
        }
        if (mode != 0) {
            return false;
        }
        return flyTowardPoint(0, 354, param);
    }

    private final boolean passToLeader(final int param) {
        if (!hasSequence()) {
            return false;
        }
        int aimResult;
        if (Arena.sideLeader[this.side] != null && Arena.sideLeader[this.side] != this) {
            aimResult = aimAt(Arena.sideLeader[this.side].aimX2, Arena.sideLeader[this.side].aimY2, 505, 900, 551, false);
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
            // 141056 is 551 << 8, so the aim is cut to length 551.
            final int scale = 141056 / aimRange;
            aimVecX = aimVecX * scale >> 8;
            aimVecY = aimVecY * scale >> 8;
            aimLead = aimLead * scale >> 8;
            aimRange = 551;
        } else if (energy2 < -coneFactor && Arena.controlledUnit == this) {
            return flyTowardPoint(900, 551, param);
        }
        return decideManeuver(param);
    }

    // Lofts the ball to a team-mate standing near the landing distance, else straight ahead
    private final boolean loftedPass(final int height, final int range, final int param) {
        if (!hasSequence()) {
            return false;
        }
        final int rise = MathUtil.sqrt(height - Camera.height << 8);
        final int reach = (rise + MathUtil.sqrt(height - 505 << 8)) * spinScale >> 8;
        aimLead = rise * spreadScale >> 8;
        aimRange = range;
        final int flat = MathUtil.sqrt(range * range - aimLead * aimLead);
        final int landing = reach * flat >> 8;
        final int cos = MathUtil.cos(heading);
        final int sin = MathUtil.sin(heading);
        final byte[] team = Arena.neighbourTable[side];
        Unit mate;
        // The scan stops at the first dead mate; the unit itself fails the barCount test, its
        // distance being 0.
        for (int slot = 0; slot < 11 && !(mate = Arena.vehicles[team[slot]]).dead; slot++) {
            aimVecX = mate.posX - posX;
            aimVecY = mate.posY - posY;
            // A mate qualifies within 512 of the landing distance and inside the coneFactor cone
            // ahead.
            if ((barCount = MathUtil.approxLength(aimVecX, aimVecY)) != 0 && MathUtil.abs(barCount - landing) <= 512 && aimVecX * cos + aimVecY * sin >= barCount * coneFactor) {
                final int scale;
                aimVecX = (scale = (flat << 8) / barCount) * aimVecX >> 8;
                aimVecY = scale * aimVecY >> 8;
                return decideManeuver(param);
            }
        }
        // With no fitting mate the ball goes straight ahead with the same lead.
        aimVecX = flat * cos >> 8;
        aimVecY = flat * sin >> 8;
        return decideManeuver(param);
    }

    private final boolean passAndSupport(final Unit receiver, final boolean needClear, final int param) {
        // Units not on side 0 also need canAct(0).
        if (this.side != 0 && !canAct(0)) {
            return false;
        }
        if (!hasSequence()) {
            return false;
        }
        if (receiver != null && receiver != this) {
            final int aimResult;
            if ((aimResult = aimAt(receiver.aimX2, receiver.aimY2, 0, 0, 492, true)) == 0) {
                if (needClear && !hasClearPath(1024) || !decideManeuver(param)) {
                    return false;
                }
                // The support run is only planned after a move has started.
                planSupportRun(receiver);
                return true;
            }
            if (needClear) {
                return false;
            }
            if (aimResult == 3) {
                final int scale = 125952 / aimRange;
                aimVecX = aimVecX * scale >> 8;
                aimVecY = aimVecY * scale >> 8;
                aimLead = aimLead * scale >> 8;
                aimRange = 492;
                return decideManeuver(param);
            }
        }
        if (needClear) {
            return false;
        }
        return flyTowardPoint(0, 354, param);
    }

    // Marks this unit as the passer and sets the point it should run to
    private final boolean planSupportRun(final Unit receiver) {
        if (receiver != null && receiver != this) {
            lastAttacker = this;
            // The hold point is 3840 toward the opposing goal, clamped by the side's lane limit,
            // and 2560 from the receiver's y back toward the passer, clamped to ±8704.
            if (side == 0) {
                holdPoint[0] = posX + 3840;
                if (holdPoint[0] > Arena.laneLimits[side]) {
                    holdPoint[0] = Arena.laneLimits[side];
                }
            } else if (side == 1) {
                holdPoint[0] = posX - 3840;
                if (holdPoint[0] < Arena.laneLimits[side]) {
                    holdPoint[0] = Arena.laneLimits[side];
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
            // leadTarget equal to this unit makes runToHoldPoint move it.
            leadTarget = this;
            return true;
        }
        return false;
    }

    private final boolean returnPass(final int unused) {
        if (lastAttacker != null && lastAttacker.side == side && lastAttacker != this) {
            if (passIntoSpace(lastAttacker, false, 16)) {
                lastAttacker = null;
                return true;
            }
            // A failed return pass sends the unit to its anchor point when it is the side's
            // anchor, else to the camera position; false is still returned.
            this.animId = 153;
            if (Arena.anchorUnits[side] == this) {
                moveTo(Arena.anchorPoints[side][0], Arena.anchorPoints[side][1], true, true);
            } else {
                moveTo(Camera.x, Camera.y, true, true);
            }
        }
        return false;
    }

    private final boolean runToHoldPoint() {
        if (leadTarget == this) {
            // The run ends, and leadTarget is cleared, once the unit or the camera position is
            // within 1024 of the hold point.
            if (MathUtil.approxLength(holdPoint[0] - posX, holdPoint[1] - posY) >= 1024 && MathUtil.approxLength(holdPoint[0] - Camera.x, holdPoint[1] - Camera.y) >= 1024) {
                moveTo(holdPoint[0], holdPoint[1], true, false);
                this.animId = 153;
                this.curveStep = 1;
                return true;
            }
            leadTarget = null;
        }
        return false;
    }

    private final boolean chipPass(final Unit receiver, final boolean needClear, final int unused) {
        if (!hasSequence()) {
            return false;
        }
        if (receiver != null) {
            if (aimAt(receiver.posX, receiver.posY, 208, 528, 275, true) == 0) {
                if (needClear && !hasClearPath(1024) || !decideManeuver(29)) {
                    return false;
                }
                return true;
            }
        } else {
            final byte[] team = Arena.neighbourTable[side];
            Unit mate;
            // With no receiver, the first mate in table order that can be aimed at and passes the
            // clear check is used.
            for (int slot = 0; slot < 11 && !(mate = Arena.vehicles[team[slot]]).dead; slot++) {
                if (mate != this && aimAt(mate.posX, mate.posY, 208, 528, 275, true) == 0 && (!needClear || hasClearPath(1024))) {
                    return decideManeuver(29);
                }
            }
        }
        if (needClear) {
            return false;
        }
        return flyTowardPoint(528, 275, 29);
    }

    // Shot at the opposing goal, stronger and higher with more shot power
    private final boolean shoot(final int param) {
        if (!hasSequence()) {
            return false;
        }
        int goalX = 13440;
        if (side == 1) {
            goalX = -13440;
        }
        int goalY = 0;
        // The aim point moves 837 toward the side given by the sign of sweepRate.
        if (sweepRate > 0) {
            goalY += 837;
        } else if (sweepRate < 0) {
            goalY -= 837;
        }
        int power;
        // Power rises from 492 at shotPower 0 to 588 at 152, then stays at 590.
        if (shotPower < 153) {
            power = 492 + (shotPower * 163 >> 8);
        } else {
            power = 590;
        }
        aimVecX = goalX - posX;
        aimVecY = goalY - posY;
        if ((barCount = MathUtil.approxLength(aimVecX, aimVecY)) == 0) {
            return false;
        }
        // Refused when the goal lies in the cone behind the heading and distance exceeds animId.
        if (aimVecX * MathUtil.cos(heading) + aimVecY * MathUtil.sin(heading) < -barCount * coneFactor && distance > animId) {
            return false;
        }
        int lift;
        // Lift grows to 56 at 153 and jumps to 66 just above; above Camera.height 416 it is 28
        // less.
        if (shotPower <= 153) {
            lift = 28 + (shotPower * 47 >> 8);
        } else {
            lift = 66 + ((shotPower - 153) * 69 >> 8);
        }
        if (Camera.height > 416) {
            lift -= 28;
        }
        final int scale = (power << 8) / barCount;
        aimVecX = aimVecX * scale >> 8;
        aimVecY = aimVecY * scale >> 8;
        aimLead = lift * power >> 8;
        final int length;
        if ((length = MathUtil.approxLength3D(aimVecX, aimVecY, aimLead)) == 0) {
            return false;
        }
        // Renormalises so the 3D aim has length power. Example: shotPower 100 gives power 555 and
        // lift 46, a lead of 99 before this step.
        final int norm = (power << 8) / length;
        aimVecX = aimVecX * norm >> 8;
        aimVecY = aimVecY * norm >> 8;
        aimLead = aimLead * norm >> 8;
        aimRange = power;
        return decideManeuver(param);
    }

    // Shot at a random spot of the goal mouth, solved for a fixed ball speed of 590
    private final boolean shootAtGoal(final boolean aimForPost, final int clearRadius, final int param) {
        if (!canAct(0)) {
            return false;
        }
        if (!hasSequence()) {
            return false;
        }
        int goalX;
        if (side == 0) {
            goalX = 13440;
        } else {
            goalX = -13440;
        }
        // Refused when the unit is at or past the goal line's x.
        if ((goalX > posX) != (side == 0)) {
            return false;
        }
        int targetY;
        // Post shots land 546 to 1091 off centre on a random side; others anywhere from −1093 to
        // 1092.
        if (aimForPost) {
            if (MathUtil.random(2) == 0) {
                targetY = 546 + MathUtil.random(546);
            } else {
                targetY = -546 - MathUtil.random(546);
            }
        } else {
            targetY = MathUtil.random(2186) - 1093;
        }
        aimVecX = goalX - posX;
        aimVecY = targetY - posY;
        int targetHeight;
        // Beyond 1408 the target height is 192 to 659, nearer 36 to 191.
        if ((barCount = MathUtil.approxLength(aimVecX, aimVecY)) > 1408) {
            targetHeight = MathUtil.random(468) + 156 + 36;
        } else {
            targetHeight = MathUtil.random(156) + 36;
        }
        aimLead = targetHeight - Camera.height;
        final int flightX = barCount * 15 >> 8;
        final int flightZ = aimLead * 15 >> 7;
        final int discriminant;
        // A negative discriminant has no real root, so no path at this speed reaches the chosen
        // spot.
        if ((discriminant = 1359 * (1359 - flightZ) - flightX * flightX) < 0) {
            return false;
        }
        final int horizontalSquared;
        final int horizontal = MathUtil.sqrt(horizontalSquared = 1359 - (flightZ >> 1) + MathUtil.sqrt(discriminant) << 7);
        aimVecX = aimVecX * horizontal / barCount;
        aimVecY = aimVecY * horizontal / barCount;
        // 348100 is 590 squared, so the vertical part keeps the total speed at aimRange 590.
        aimLead = MathUtil.sqrt(348100 - horizontalSquared);
        aimRange = 590;
        // A negative clearRadius skips the path check.
        if (clearRadius >= 0 && !hasClearPath(clearRadius)) {
            return false;
        }
        return decideManeuver(param);
    }
}
