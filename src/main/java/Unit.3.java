public final class Unit {
    private static int spreadScale = MathUtil.sqrt(7680);
    private static int flightTimeScale = MathUtil.sqrt(2236962);
    private static final int aimCosine  = MathUtil.cos(80);
    private static final int coneFactor = MathUtil.cos(32);
    /**
     * Shifting binds looser than subtraction, so this is (coneFactor - aimCosine) << 8. 197 is 492
     * - 295, so the threshold in isWithinRange climbs from aimCosine at 295 to coneFactor at 492.
     */
    private static final int thresholdSlope = (coneFactor - aimCosine << 8) / 197;
    public int side;
    public int slot;
    public int bonus;
    public byte[] attributes = new byte[6];
    public int appearanceBits;
    public int gainLevel;
    public byte controlByte;
    public byte pendingFlags;
    public Unit partner;
    public String label;
    public static int instanceCount;
    public static int lastHitY;
    public int flags;
    public int posX;
    public int posY;
    public int aimX2;
    public int aimY2;
    public int velX;
    public int velY;
    public int speed;
    public int heading;
    public int angleStep;
    private static int holdCounter;
    private int targetX;
    private int targetY;
    public int distance;
    public Unit target;
    public byte layer;
    public boolean dead;
    public static final int[] lookupTable = new int[2];
    private static boolean paused;
    public static int cutoffLevel;
    public static int farLimit;
    public static int aimOffset;
    public static int aimBias;
    public int capabilities;
    private static int bankIndex;
    private static int alertKind;
    private static int portamentoTime;
    public static int phase;
    private static int sweepRate;
    private static int cacheFrame;
    private static Unit cachedChannel;
    private static boolean chasing;
    private static int aimVecX, aimVecY;
    private static int aimLead, aimRange;
    private static int barCount, energy2;
    public int dirX, dirY, dirZ;
    private static Unit lastAttacker;
    public byte buttons;
    private int attackStage = 2;
    private static byte[] bodyBytes;
    public int mode = -1;
    private Unit chaseTarget;
    private int animId;
    private int aimX, aimY;
    private boolean aimXSet;
    private int bestDist;
    private final int classifyThreat() {
        // Mirrors x for side 1 so both sides share the same zone thresholds.
        int side_prev = side == 0 ? posX : -posX;
        int i2;
        if (side_prev < -6720) {
          i2 = 1;
        } else if (side_prev > 6400 && (posY < -5161 || posY > 5161)) {
          i2 = 4;
        } else if (side_prev > 8320) {
          i2 = 16;
        } else if (side_prev > 4480) {
          i2 = 8;
        } else {
          i2 = 2;
        } 
        int i3 = 1 - side;
        boolean bool = false;
        Unit unit_2 = Arena.sideLeaders[i3];
        // The difference can be at most 11, since 11 * 153 = 1683 <= 1792 and 12 * 153 = 1836 >
        // 1792. Any deficit against the other side always passes.
        if (unit_2 != null && unit_2.mode != 18 && (Arena.sideStats[i3][3] - Arena.sideStats[side][3]) * 153 <= 1792)
          bool = true; 
        // Zone 1 returns before unit_2 is used. Past the bool check unit_2 is non-null, because
        // bool is only set when it exists.
        if (i2 == 1 && (bool || RaceScene.posZ >= 416))
          return i2 | 0x100; 
        if (!bool)
          return i2 | 0x20;
        // A positive dot product means the opposing leader lies ahead of this unit's heading.
        if (MathUtil.cos(heading) * (unit_2.posX - posX) + 
          MathUtil.sin(heading) * (unit_2.posY - posY) > 0)
          return i2 | 0x40; 
        return i2 | 0x80;
    }
    private final int[] computeLeadVector(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, boolean paramBoolean2) {
      int[] arrayOfInt = new int[3];
      int b;
      // Stage 0 and 1 both map to row 0, stages 2 and 3 to rows 1 and 2, and stage 4 and above
      // skip one, so stage 4 shares row 2 with stage 3.
      if (attackStage == 0) {
        b = attackStage;
      } else if (attackStage < 4) {
        b = attackStage - 1;
      } else {
        b = attackStage - 2;
      } 
      // row of the lead table for this stage and stance
      if (paramBoolean1 && paramBoolean2) {
        b = 288 + b * 60 + paramInt1 * 6;
      } else if (!paramBoolean1 && paramBoolean2) {
        b = 108 + b * 60 + paramInt1 * 6;
      } else if (paramBoolean1 && !paramBoolean2) {
        b = 612 + b * 48 + paramInt1 * 6;
      } else {
        b = 468 + b * 48 + paramInt1 * 6;
      } 
      int i2 = Arena.leadTable[b+3];
      int i3 = Arena.leadTable[b+4];
      int i4 = Arena.leadTable[b+5];

      // Side 1 mirrors the x component.
      if (side == 1)
          i2 *= -1;
      arrayOfInt[2] = (i4 << 16) / 2203;
      // Index 1 is computed first because index 0 depends on it.
      arrayOfInt[1] = paramInt3 + (i3 * -39673 << 8) / (i3 * 211 + 39202992 >> 8);
      arrayOfInt[0] = paramInt2 + i2 * (arrayOfInt[1] * 211 - -10156288) / 272243;
      return arrayOfInt;
    }
    private final boolean canEngage() {
      if (!Arena.hasFinishFlag && (GameCanvas.heldKeys & 0xC0) != 0 && side == 0 && 
        Arena.sideStats[side][5] == 0)
        return true;
      if (Arena.sideLeaders[side] == this) {
        int i, j = Arena.sideLeaders[side].posY;
        if (side == 0) {
          i = Arena.sideLeaders[side].posX - -13440;
        } else {
          i = Arena.sideLeaders[side].posX - 13440;
        } 
        int k = MathUtil.approxLength(i, j);
        if (Arena.sideLeaders[1 - side] != null && 
          Arena.sideStats[side][3] >= Arena.sideStats[1 - side][3] && 
          (Arena.sideStats[side][3] != 20 || Arena.sideStats[side][4] >= Arena.sideStats[1 - side][4]) && (
          ((i << 8 >= -k * MathUtil.cos(32) || side != 1) && (i << 8 <= k * MathUtil.cos(32) || side != 0)) || 
          i * MathUtil.cos(Arena.sideLeaders[1 - side].heading) + 
            j * MathUtil.sin(Arena.sideLeaders[1 - side].heading) >= 0 || (
          GameCanvas.competitionType == 34 && k >= 1536 + GameCanvas.gameSpeed * 6144 / 11)))
          return false; 
        return true;
      } 
      if (Arena.sideLeaders[1 - side] != null) {
        int i;
        if (side == 0) {
          i = -(Arena.sideLeaders[1 - side].posX - -13440);
        } else {
          i = Arena.sideLeaders[1 - side].posX - 13440;
        } 
        int k = MathUtil.approxLength(i, Arena.sideLeaders[1 - side].posY);
        // A non-leader only steps in when it is nearer to the opposing leader than its own leader
        // is.
        if (Arena.sideLeaders[side] != this && 
          Arena.sideLeaders[side] != null && ((
          side == 0 && RaceScene.posX < -7808) || (
          side == 1 && RaceScene.posX > 7808)) && (
          Arena.sideLeaders[1 - side].capabilities & 0x2) != 0 && ((
          i << 8 < -k * MathUtil.cos(32) && side == 1) || (
          i << 8 > k * MathUtil.cos(32) && side == 0)) && 
          RaceScene.posX < Arena.sideLineX[1 - side] + 256 && 
          RaceScene.posX > Arena.sideLineX[1 - side] - 256) {
          int m = MathUtil.approxLength(Arena.sideLeaders[1 - side].posX - posX, Arena.sideLeaders[1 - side].posY - posY);
          int n = MathUtil.approxLength(Arena.sideLeaders[side].posX - posX, Arena.sideLeaders[side].posY - posY);
          if (m < n)
            return true; 
        } 
        return false;
      } 
      return false;
    }
    private final void updateTargeting() {
      this.targetX = RaceScene.posX - this.posX;
      this.targetY = RaceScene.posY - this.posY;
      this.distance = MathUtil.approxLength(this.targetX, this.targetY);
      this.capabilities = 0;
      this.aimX2 = this.posX;
      this.aimY2 = this.posY;
      if (this.animId != 0) {
        int i, j;
        // When aimXSet is true, aimX and aimY are an absolute point. Otherwise they are already a
        // vector from the unit.
        if (this.aimXSet) {
          i = this.aimX - this.posX;
          j = this.aimY - this.posY;
        } else {
          i = this.aimX;
          j = this.aimY;
        } 
        this.bestDist = MathUtil.approxLength(i, j);
        if (this.bestDist != 0) {
          // The offset length is about 6 * animId. For example, animId 153 shifts the aim point by
          // roughly 918 toward the aim direction.
          int m = 256 * 6 * this.animId / this.bestDist;
          this.aimX2 += m * i >> 8;
          this.aimY2 += m * j >> 8;
        } 
      } 
      int k = this.targetX * MathUtil.cos(this.heading) + 
        this.targetY * MathUtil.sin(this.heading);
      // Bit 0x4 is only set inside the 0x2 branch, so 0x4 always implies 0x2.
      if (k >= 0 || this.distance <= 240)
        this.capabilities |= 0x1; 
      if (this.distance <= 960 && 
        (k >= 0 || this.distance <= 480)) {
        this.capabilities |= 0x2;
        if (RaceScene.posZ <= 208 && 
          this.distance <= 240 && 
          (k >= 0 || this.distance <= 120) && (
          RaceScene.focusVehicle == null || 
          RaceScene.focusVehicle == this))
          this.capabilities |= 0x4; 
      } 
    }
    
    public final int getDamageMask() {
      if ((flags & 0x6) != 0)
        return 3840; 
      if ((flags & 0x38) != 0)
        return 3840; 
      if ((flags & 0xC0) != 0)
        return 1280; 
      return 0;
    }
    
    public final int getRepairMask() {
      if ((flags & 0x6) != 0)
        return 4352; 
      if ((flags & 0x38) != 0)
        return 4352; 
      if ((flags & 0xC0) != 0)
        return 4352; 
      return 0;
    }
    private final void updateLeadAmount() {
    if (Arena.focusCar != this)
      return; 
    if ((GameCanvas.pressedKeys & 0x3C) == 0 && (alertKind == 1 || (capabilities & 0x2) == 0 || (capabilities & 0x4) != 0)) {
      animId = 0;
    } else if ((GameCanvas.pauseTimer & 0x3C) != 0) {
      holdCounter = 0;
      animId = 153;
    } else if (animId >= 153 && holdCounter < 13) {
      holdCounter++;
      animId = 153;
    } else {
      animId = 115;
    } 
  }
    private final void steerByInput() {
    if (Arena.focusCar != this)
      return; 
    if (alertKind == 1 && (GameCanvas.pressedKeys & 0x3C) != 0) {
      int i = 0;
      if ((GameCanvas.pressedKeys & instanceCount) != 0) {
        i = -256;
      } else if ((GameCanvas.pressedKeys & lastHitY) != 0) {
        i = 256;
      } 
      if ((GameCanvas.pressedKeys & 0x20) != 0) {
        setAim(i, -256, false, false);
      } else if ((GameCanvas.pressedKeys & 0x10) != 0) {
        setAim(i, 256, false, false);
      } else if (i != 0) {
        setAim(i, 0, false, false);
      } 
    } 
  }
    private final void handleStateInput(int paramInt) {
    if (Arena.focusCar != this && mode != 5)
      return; 
    if (Arena.hasFinishFlag) {
      if ((GameCanvas.heldKeys2 & 0x1) != 0) {
        if (alertKind == 4 && (GameCanvas.pauseTimer & 0x1) != 0 && (paramInt & 0x10) != 0) {
          alertKind = 16;
        } else if (alertKind == 256 || alertKind == 512 || alertKind == 32 || alertKind == 64) {
          alertKind = 1;
          phase = 0;
          portamentoTime = 0;
        } else {
          alertKind = 2;
          phase = 0;
          portamentoTime = 0;
        } 
        // Every state change stamps bankIndex, and resetStateIfStale falls back to state 1 after
        // 19 ticks without a stamp.
        bankIndex = GameCanvas.activePlayer;
      } else if (alertKind == 2) {
        if ((GameCanvas.heldKeys & 0x1) != 0) {
          int i = (Arena.sideSupport[side] != null && (paramInt & 0x80) != 0) ? 1 : 0;
          int j = ((side == 0 && posX < 4480 && (posX > -4480 || MathUtil.cos(heading) >= 0)) || (side == 1 && posX > -4480 && (posX < 4480 || MathUtil.cos(heading) <= 0)) || (paramInt & 0x200) == 0) && (paramInt & 0x40) != 0 ? 1 : 0;
          int k = (i == 0 && j == 0) ? 2 : 3;
          // The button must stay held for k more frames before alertKind advances. k is 3 when a
          // follow-up option exists and 2 otherwise.
          if (portamentoTime < k) {
            portamentoTime++;
          } else if (i != 0) {
            alertKind = 128;
          } else if (j != 0) {
            alertKind = 32;
          } else if ((paramInt & 0x200) != 0) {
            alertKind = 256;
          } 
          bankIndex = GameCanvas.activePlayer;
        } else if ((GameCanvas.lastKeys & 0x1) != 0 && (paramInt & 0x4) != 0) {
          alertKind = 4;
          bankIndex = GameCanvas.activePlayer;
        } 
      } else if (alertKind == 32) {
        if ((GameCanvas.lastKeys & 0x1) != 0 || phase >= 256) {
          alertKind = 64;
          bankIndex = GameCanvas.activePlayer;
        } else if ((GameCanvas.heldKeys & 0x1) != 0) {
          // 25 per frame reaches the 256 cap on the 11th held frame.
          phase += 100 / 4;
          if (phase > 256)
            phase = 256; 
          bankIndex = GameCanvas.activePlayer;
        } 
      } else if (alertKind == 256) {
        if ((GameCanvas.lastKeys & 0x1) != 0 || phase >= 256) {
          alertKind = 512;
          bankIndex = GameCanvas.activePlayer;
        } else if ((GameCanvas.heldKeys & 0x1) != 0) {
          // 51 per frame reaches the 256 cap on the 6th held frame.
          phase += 51;
          if (phase > 256)
            phase = 256; 
          bankIndex = GameCanvas.activePlayer;
        } 
        if ((GameCanvas.heldKeys & 0x10) != 0) {
          sweepRate = 1;
        } else if ((GameCanvas.heldKeys & 0x20) != 0) {
          sweepRate = -1;
        } 
      } 
    } else if ((GameCanvas.heldKeys2 & 0x1) != 0) {
      if (alertKind == 4 && (GameCanvas.pauseTimer & 0x1) != 0 && (paramInt & 0x8) != 0) {
        alertKind = 8;
      } else if ((alertKind == 256 || alertKind == 512) && (capabilities & 0x2) != 0 && RaceScene.posZ < 72 && (paramInt & 0x400) != 0) {
        alertKind = 1024;
      } else if (alertKind == 256 || alertKind == 512 || alertKind == 32 || alertKind == 64) {
        alertKind = 1;
        phase = 0;
        portamentoTime = 0;
      } else {
        alertKind = 2;
        phase = 0;
        portamentoTime = 0;
      } 
      bankIndex = GameCanvas.activePlayer;
    } else if ((GameCanvas.heldKeys2 & 0x2) != 0 && (paramInt & 0x200) != 0) {
      alertKind = 256;
      phase = 0;
      portamentoTime = 0;
      bankIndex = GameCanvas.activePlayer;
    } else if ((GameCanvas.heldKeys2 & 0xC0) != 0 && (paramInt & 0x10) != 0) {
      alertKind = 16;
      phase = 0;
      portamentoTime = 0;
      bankIndex = GameCanvas.activePlayer;
    } else if (alertKind == 2) {
      if ((GameCanvas.lastKeys & 0x1) != 0 && (paramInt & 0x4) != 0) {
        alertKind = 4;
        bankIndex = GameCanvas.activePlayer;
      } else if ((GameCanvas.heldKeys & 0x1) != 0) {
        if (portamentoTime < 3) {
          portamentoTime++;
        } else if (Arena.sideSupport[side] != null && (paramInt & 0x80) != 0) {
          alertKind = 128;
        } else if ((paramInt & 0x40) != 0) {
          alertKind = 32;
          phase = 0;
        } 
        bankIndex = GameCanvas.activePlayer;
      } 
    } else if (alertKind == 32) {
      if ((GameCanvas.lastKeys & 0x1) != 0 || phase >= 256) {
        alertKind = 64;
        bankIndex = GameCanvas.activePlayer;
      } else if ((GameCanvas.heldKeys & 0x1) != 0) {
        phase += 100 / 4;
        if (phase > 256)
          phase = 256; 
        bankIndex = GameCanvas.activePlayer;
      } 
    } else if (alertKind == 256) {
      // Outside the finish phase this state listens to bit 0x2 for release and to bits 0x3 for
      // holding.
      if ((GameCanvas.lastKeys & 0x2) != 0 || phase >= 256) {
        alertKind = 512;
        bankIndex = GameCanvas.activePlayer;
      } else if ((GameCanvas.heldKeys & 0x3) != 0) {
        phase += 51;
        if (phase > 256)
          phase = 256; 
        bankIndex = GameCanvas.activePlayer;
      } 
      if ((GameCanvas.heldKeys & 0x10) != 0) {
        sweepRate = 1;
      } else if ((GameCanvas.heldKeys & 0x20) != 0) {
        sweepRate = -1;
      } 
    } 
  }
    private final void handleEscortState() {
    if (Arena.focusCar != this)
      return; 
    if (alertKind == 4) {
      if (!Arena.hasFinishFlag && (GameCanvas.pauseTimer & 0x1) != 0)
        claimTarget(Arena.targetUnit);
      return;
    } 
  }
    private final void updateAttackState() {
    if (this != Arena.focusCar)
      return; 
    if (alertKind == 512) {
      if ((GameCanvas.heldKeys & 0x10) != 0) {
        sweepRate = 1;
      } else if ((GameCanvas.heldKeys & 0x20) != 0) {
        sweepRate = -1;
      } else if (Arena.sweepMode == 0 && sweepRate == 0) {
        if (MathUtil.nextRandom(2) == 0) {
          sweepRate = -1;
          return;
        } 
        sweepRate = 1;
        return;
      } 
      int b = 13440;
      if (side == 1)
        b = -13440; 
      int i = 0;
      if (sweepRate > 0) {
        i += 837;
      } else if (sweepRate < 0) {
        i -= 837;
      } 
      // redirect towards the goal line, keeping the planar and total speed
      int j = MathUtil.approxLength3D(dirX, dirY, dirZ);
      int k = MathUtil.approxLength(dirX, dirY);
      dirX = b - posX;
      dirY = i - posY;
      i = MathUtil.approxLength(dirX, dirY);
      i = (k << 8) / i;
      dirX = dirX * i >> 8;
      dirY = dirY * i >> 8;
      i = MathUtil.approxLength3D(dirX, dirY, dirZ);
      i = (j << 8) / i;
      dirX = dirX * i >> 8;
      dirY = dirY * i >> 8;
      dirZ = dirZ * i >> 8;
      return;
    } 
  }
    private final boolean tryActivateWeapon(int paramInt) {
    if (Arena.focusCar != this)
      return false; 
    boolean bool1 = false;
    switch (alertKind) {
      case 4:
        bool1 = engageTarget(Arena.targetUnit, 0, 492, false, paramInt);
        if (bool1)
          return true; 
        break;
      case 8:
        bool1 = interceptUnit(Arena.targetUnit, false, paramInt);
        if (bool1)
          return true; 
        break;
      case 16:
        bool1 = pursueUnit(Arena.targetUnit, false, paramInt);
        if (bool1)
          return true; 
        break;
      case 512:
        bool1 = launchAttack(paramInt);
        if (bool1)
          return true; 
        break;
      case 1024:
        bool1 = tryMeleeStrike(paramInt);
        if (bool1) {
          applyCommand(38, 20, paramInt);
          return true;
        } 
        break;
      case 128:
        bool1 = attackRun(paramInt);
        if (bool1)
          return true; 
        break;
      case 64:
        bool1 = circleAround(950, 354 + (phase * 138 >> 8), paramInt);
        if (bool1)
          return true; 
        break;
    } 
    if (this.speed != 0 || alertKind == 1) {
      Unit unit2 = this;
      int k = paramInt;
      if (isVisibleToPlayer() && (unit2.capabilities & 0x4) != 0) {
        int m, b1;
        if (unit2.aimXSet) {
          m = unit2.aimX - unit2.posX;
          b1 = unit2.aimY - unit2.posY;
        } else {
          m = unit2.aimX;
          b1 = unit2.aimY;
        } 
        int n = MathUtil.approxLength(m, b1);
        if (n != 0) {
          int b3;
          // Without direction keys the launch speed is sqrt(2 * gravity * speed * frameCounter),
          // and anything under 46 gives up. With keys held, fixed tiers are chosen by speed.
          if ((GameCanvas.heldKeys & 0x3C) == 0) {
            int n1 = (Arena.gravity << 1) * unit2.speed * GameCanvas.frameCounter;
            b3 = MathUtil.sqrt(n1);
            if (b3 < 46)
              return false; 
          } else if (unit2.speed >= 133) {
            b3 = 215;
          } else if (unit2.speed > 46) {
            b3 = 157;
          } else if (unit2.speed > 27) {
            b3 = 78;
          } else {
            b3 = 0;
          } 
          n = (b3 << 8) / n;
          unit2.dirX = n * m >> 8;
          unit2.dirY = n * b1 >> 8;
          // The move stays planar, and true is only returned when a direction existed.
          unit2.dirZ = 0;
          unit2.tryAttackNeighbours(17);
          RaceScene.updateVehicle(unit2);
          unit2.setAction(k, true);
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
    // Resets once 19 or more ticks have passed since bankIndex was last stamped.
    if ((bankIndex + 19) <= GameCanvas.activePlayer)
      resetState(); 
  }
    public static final void resetState() {
    alertKind = 1;
    phase = 0;
    portamentoTime = 0;
    sweepRate = 0;
    bankIndex = GameCanvas.activePlayer;
    Arena.stateCounter = 0;
  }
    /**
     * The result lives in the static fields aimVecX, aimVecY, aimLead, aimRange, barCount and
     * energy2, which hasClearPath and isWithinRange read. Any other aimAt call in between
     * overwrites them. Returns 0 when aimed, 1 when blocked or outside the cone, 2 when
     * unreachable, 3 for a direct or over-limit shot, and 4 when the target is at the unit's own
     * position.
     */
    public final int aimAt(int tx, int ty, int distCar, int inputDist, int paramInt5, boolean checkClear) {
      aimVecX = tx - posX;
      aimVecY = ty - posY;
      if ((barCount = MathUtil.approxLength(aimVecX, aimVecY)) == 0) {
        aimRange = aimLead = 0;
        return 4;
      } 
      // energy2 is the projection of the target direction on the heading, divided by the distance.
      // It is the cosine-scaled value that isWithinRange compares.
      energy2 = (aimVecX * MathUtil.cos(heading) + 
        aimVecY * MathUtil.sin(heading)) / barCount;
      int cameraTravelDistance = RaceScene.posZ;
      if (barCount <= farLimit && 
        cameraTravelDistance <= 36 && distCar <= 36) {
        if (barCount > cutoffLevel) {
          int p = MathUtil.sqrt((Arena.gravity << 1) * barCount + aimOffset) - aimBias;
          p = (p << 8) / barCount;
          aimVecX = aimVecX * p >> 8;
          aimVecY = aimVecY * p >> 8;
          aimLead = 59;
          aimRange = MathUtil.approxLength3D(aimVecX, aimVecY, aimLead);
        } else {
          int p = MathUtil.sqrt((Arena.gravity << 1) * barCount + 31329);
          aimRange = p;
          p = (p << 8) / barCount;
          aimVecX = aimVecX * p >> 8;
          aimVecY = aimVecY * p >> 8;
          aimLead = 0;
        } 
      } else {
        if (barCount <= farLimit && distCar <= 36) {
          inputDist = cameraTravelDistance + 64;
        } else if (inputDist <= 36) {
          if (cameraTravelDistance <= 36 && distCar <= 36) {
            if (checkClear && 
              !isWithinRange(paramInt5))
              return 1; 
            aimLead = 0;
            aimRange = barCount;
            return 3;
          } 
          return 2;
        } else if (inputDist < cameraTravelDistance || inputDist < distCar) {
          return 2;
        } 
        // The subtraction binds before the shift. Both terms are non-negative because inputDist
        // below either height already returned 2.
        int p = MathUtil.sqrt(inputDist - cameraTravelDistance << 8);
        int k = MathUtil.sqrt(inputDist - distCar << 8);
        int m = (p + k) * flightTimeScale >> 8;
        aimVecX = (aimVecX << 8) / m;
        aimVecY = (aimVecY << 8) / m;
        aimLead = p * spreadScale >> 8;
        aimRange = MathUtil.approxLength3D(aimVecX, aimVecY, aimLead);
        // The aim vector stays set even when the range exceeds paramInt5, so callers can still
        // read it with code 3.
        if (aimRange > paramInt5) {
          if (checkClear && 
            !isWithinRange(paramInt5))
            return 1; 
          return 3;
        } 
      } 
      if (!(checkClear && 
        !isWithinRange(aimRange))) {  } else {  return 1; }
      return 0;
    } 
    private final boolean isVisibleToPlayer() {
    // Caches the answer per activePlayer tick and per unit. When another unit asks, the value is
    // recomputed, so only the most recent unit is cached.
    if (cacheFrame != GameCanvas.activePlayer) {
      cacheFrame = GameCanvas.activePlayer;
    } else if (cachedChannel == this) {
      return chasing;
    } 
    cachedChannel = this;
    if (GameCanvas.bannerTimer != 0 || Arena.commentaryLines != null) {
      chasing = false;
    } else if (RaceScene.focusVehicle != null) {
      chasing = (RaceScene.focusVehicle == this);
    } else if (targetX * RaceScene.velX + targetY * RaceScene.velY > 0) {
      chasing = (distance <= 646);
    } else {
      chasing = (distance <= 646 + 15 * MathUtil.approxLength(RaceScene.velX, RaceScene.velY));
    } 
    return chasing;
  }
    /**
     * Checks the 11 vehicles from index 11 - slot for the earliest point where the aim path meets
     * one of them. Each is treated as a circle, since 57600 is 240 squared. The initial 8388607
     * means no hit, so an empty path always passes.
     */
    public final boolean hasClearPath(int paramInt) {
    int k = 8388607;
    int m = aimRange * aimRange - 23409 >> 8;
    int b1 = 11 - slot, b2 = b1 + 11;
    // earliest point at which the aim path meets one of the units
    for (; b1 != b2; b1++) {
      Unit unit = Arena.vehicles[b1];
      if (!unit.dead) {
        int i = unit.posX - posX;
        int j = unit.posY - posY;
        int n = i * aimVecX + j * aimVecY + 36720 >> 8;
        if (n >= 0 || m <= 0) {
          int reach = i * i + j * j - 57600 >> 8;
          int hit;
          // With m zero the equation is linear. n zero then has no solution, so that unit is
          // skipped to avoid dividing by zero.
          if (m == 0) {
            if (n == 0)
              continue; 
            hit = reach / (n << 1);
          } else {
            int disc = n * n - m * reach;
            if (disc < 0)
              continue; 
            hit = (n - MathUtil.sqrt(disc)) / m;
          } 
          if (hit < k)
            k = hit; 
        } 
      } 
    } 
    // The earliest hit, less barCount / aimRange, is scaled by 153 and must be at least paramInt
    // for the path to count as clear.
    return ((k - barCount / aimRange) * 153 >= paramInt);
  }
    /**
     * Below 236 any direction passes. From 236 to 295 energy2 must reach aimCosine, the bound then
     * rises linearly to coneFactor at 492, and stays at coneFactor beyond that. energy2 comes from
     * the latest aimAt call.
     */
    private static boolean isWithinRange(int inputDist) {
    if (inputDist < 236)
      return true; 
    int barLength = 0;
    if (inputDist > 492) {
      barLength = coneFactor;
    } else {
      barLength = aimCosine;
      if (inputDist > 295)
        barLength += (inputDist - 295) * thresholdSlope >> 8; 
    } 
    if (energy2 >= barLength)
      return true; 
    return false;
  }
}
