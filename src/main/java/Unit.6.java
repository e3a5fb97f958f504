public final class Unit {
	public int side;
	public int slot;
	public int bonus;
	public final int kind;
	public byte[] attributes = new byte[6];
	public int gainLevel;
	public byte controlByte;
	public String label;
	public static int instanceCount;
	public static int lastHitY;
	public int flags;
	public int posX;
	public int posY;
	public int aimY2;
	public int velX;
	public int velY;
	public int speed;
	public int heading;
	public int angleStep;
	public int distance;
	private static int activeVoices;
	public static final int[] lookupTable;
	public int homeY;
	private int aimAngle;
	private int aimRatio;
	private static boolean paused;
	public static int cutoffLevel;
	public static int farLimit;
	public static int aimOffset;
	public static int aimBias;
	public int capabilities;
	public int dirX;
	public int dirY;
	public int dirZ;
	public Sprite animation;
	private int attackStage = 2;
	private static byte[] scratchBytes;
	private static short[] scratchShorts;
	public int lastAction = -1;
	public int mode = -1;
	public int action = -1;
	private int loopCount = -1;
	private int readOffset;
	public int deltaValue;
	public static final int[] angleTable;
	private static int attackKind;
	public int action2;
	private static short[][][] curveTables;
	private int curveIndex;
	private int curveStep;
	private int curveLevel;
	private int pauseTicks;
	private int animId;

	static {
		lookupTable = new int[2];
		angleTable = new int[] { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10 };
	}

	private final void placeAtStart() {
		this.curveLevel = -1;
		this.velX = 0;
		this.velY = 0;
		this.posX = RaceScene.posX;
		this.posY = RaceScene.posY;
		this.syncPosition();
		RaceScene.focusVehicle = this;
		RaceScene.posZ = 512;
		// raceFlags bit 0 picks heading 64 and a target 256 ahead in +y; otherwise -64 and 256 in
		// -y.
		if ((Arena.raceFlags & 1) != 0x0) {
			this.heading = 64;
		} else {
			this.heading = -64;
		}
		if ((Arena.raceFlags & 1) != 0x0) {
			this.moveTo(this.posX, this.posY + 256);
		} else {
			this.moveTo(this.posX, this.posY - 256);
		}
	}

	public final void placeBeside(final int dx, final int dz) {
		this.posX = RaceScene.posX + dx;
		this.posY = RaceScene.posY;
		// dz is applied toward y = 0; a posY of 0 counts as non-negative and is reduced.
		if (this.posY < 0) {
			this.posY += dz;
		} else {
			this.posY -= dz;
		}
		this.syncPosition();
	}

	private final void prepareAttack() {
		this.curveLevel = -1;
		this.velX = 0;
		this.velY = 0;
		this.moveTo(0, this.posY);
		this.curveStep = 1;
		this.animId = 76;
		if (this.side == 0) {
			this.setAim(-12288, this.posY, true, true);
		} else {
			this.setAim(12288, this.posY, true, true);
		}
		RaceScene.focusVehicle = this;
		RaceScene.posZ = 59;
		// readOffset is kept only when the previous action was 10.
		if (this.lastAction != 10) {
			this.readOffset = 0;
		}
		// Only game states 2 and 6 enter state 8; cancelAction returns 8 to 2.
		if (Arena.gameState == 2 || Arena.gameState == 6) {
			Arena.setPlayerSide(this.side, false);
			Arena.setGameState(8);
		}
	}

	private final void cancelAction() {
		// Actions 10 and 35 are not cancelled.
		if (this.action != 10 && this.action != 35) {
			this.pauseTicks = 2;
			this.curveLevel = 0;
			if (Arena.gameState == 8) {
				Arena.setGameState(2);
			}
		}
	}

	public final void setAction(final int nextAction, final boolean force) {
		// Requests for 19 and 38 are dropped here; startAttack assigns 19 directly.
		if (nextAction == 38 || nextAction == 19) {
			return;
		} else if (this.action == 38 && !force) {
			// An action 38 in progress is only replaced when forced; otherwise the request is queued.
			this.loopCount = nextAction;
			return;
		}
		this.action = nextAction;
	}

	public final void rollRank() {
		this.deltaValue = ((Arena.gameState == 13) ? 1 : 0) + MathUtil.nextRandom(6 - ((Arena.gameState == 13) ? 1 : 0));
		// 2 and 4 are bumped to 3 and 5, so the result is never 2 or 4. In state 13 the floor
		// rises by one and the random bound shrinks by one.
		if (this.deltaValue == 2 || this.deltaValue == 4) {
			++this.deltaValue;
		}
	}

	private final void startAttack(final int dmg, final int style) {
		this.action = 19;
		Unit.attackKind = style;
	}

	// Reads big-endian shorts: the table count, then per table its frame count,
	// the values per frame and the values themselves.
	public static final void loadFrameTable() {
		GameCanvas.loadResourceA(0, 866);
		int cursor = 0;
		// Counts are read as signed shorts, so a count above 32767 turns negative and the
		// allocation throws. Every frame of a table holds the same number of values; updateState
		// reads values 0 and 1 of tables 0..13.
		final short count = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
		Unit.curveTables = new short[count][][];
		for (int table = 0; table < count; table++) {
			final short frames = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
			Unit.curveTables[table] = new short[frames][];
			final short values = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
			for (int frame = 0; frame != frames; frame++) {
				Unit.curveTables[table][frame] = new short[values];
				for (int value = 0; value < values; value++) {
					Unit.curveTables[table][frame][value] = (short) ((GameCanvas.resourceData[cursor++] & 0xFF) << 8 | (GameCanvas.resourceData[cursor++] & 0xFF));
				}
			}
		}
	}

	private final void updateState() {
		boolean aboutDone = this.animation.isFinished();
		final int i = this.animation.elapsed;
		boolean actOver = false;
		switch (this.action2) {
		case 1:
			if (aboutDone && RaceScene.focusVehicle == this) {
				this.dirX = this.velX >> 1;
				this.dirY = this.velY >> 1;
				this.dirZ = 0;
				RaceScene.updateVehicle(this);
			}
			this.handleStateInput(-1);
			break;
		case 4:
		case 5:
			if (i <= 3) {
				this.updateAttackState();
				if (i == 3) {
					if ((this.capabilities & 0x4) != 0x0) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			} else if (i == 12) {
				this.animation.setFrameTicks(2, true);
			}
			break;
		case 6:
			if (i <= 4) {
				this.updateAttackState();
				if (i == 4) {
					if ((this.capabilities & 0x4) != 0x0) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 7:
			if (i == 4) {
				if ((this.capabilities & 0x4) != 0x0) {
					RaceScene.updateVehicle(this);
					Unit.activeVoices = GameCanvas.activePlayer;
				}
				actOver = true;
			}
			break;
		case 8:
			if (i == 5) {
				if ((this.capabilities & 0x4) != 0x0) {
					RaceScene.updateVehicle(this);
					Unit.activeVoices = GameCanvas.activePlayer;
				}
				actOver = true;
			}
			break;
		case 9:
			if (i <= 1) {
				this.handleEscortState();
				if (i == 1) {
					if ((this.capabilities & 0x4) != 0x0) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 10:
			if (i == 12) {
				this.animation.setFrameTicks(1, true);
				break;
			}
			break;
		case 11:
			if (i == 14 && RaceScene.focusVehicle == this) {
				RaceScene.updateVehicle(this);
			}
			break;
		case 12:
			if (i == 13 && RaceScene.focusVehicle == this) {
				RaceScene.updateVehicle(this);
			}
			break;
		case 13: {
			for (int vi = Arena.vehicles.length; vi > 0; vi--) {
				Unit other = Arena.vehicles[vi - 1];
				// Skips itself, units with flag bit 1, and units already in mode 38 with action2
				// 14 or 10, so those get no new command.
				if (other != this && (other.flags & 1) == 0x0 && (other.mode != 38 || (other.action2 != 14 && other.action2 != 10))) {
					final int d = MathUtil.approxLength(this.posX - other.posX, this.posY - other.posY);
					if (d < 480) {
						if (other.side != this.side) {
							if (RaceScene.focusVehicle != this && other.mode == 38 && other.action2 == 20) {
								Arena.startCarChase(this, this.posX, this.posY, true);
								other.applyCommand(38, 14, 18);
							} else {
								other.applyCommand(38, 10, 18);
							}
						} else {
							other.applyCommand(38, 10, 18);
						}
					}
				}
			}
			this.capabilities |= 0x8;
			if (this.distance < 480 && RaceScene.posZ < 148) {
				RaceScene.focusVehicle = this;
				RaceScene.velX = 0;
				RaceScene.velY = 0;
				RaceScene.velZ = 0;
			}
			// The exit command depends on whether this unit holds the focus.
			if (aboutDone) {
				if (RaceScene.focusVehicle != this) {
					this.applyCommand(38, 29, 32);
					return;
				}
				this.applyCommand(38, 29, 35);
				return;
			}
			break;
		}
		case 14:
			if (aboutDone) {
				this.applyCommand(38, 29, this.loopCount);
				return;
			}
			// From elapsed 12 on, velocity is no longer applied.
			if (12 <= i) {
				if (i == 15) {
					this.animation.setFrameTicks(13, true);
				}
				break;
			}
			this.posX += this.velX;
			this.posY += this.velY;
			break;
		case 15:
			if (i <= 1) {
				this.handleEscortState();
				if (i == 1) {
					if ((this.capabilities & 0x4) != 0x0) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 16:
			if (i <= 3) {
				this.handleEscortState();
				this.updateAttackState();
				this.capabilities |= 0x8;
				if (i == 3) {
					if (RaceScene.posZ >= 416 && RaceScene.posZ <= 505 && this.distance <= 240) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 17:
			if (i <= 3) {
				this.handleEscortState();
				this.updateAttackState();
				this.capabilities |= 0x8;
				if (i == 3) {
					if (RaceScene.posZ > 416 && RaceScene.posZ <= 594 && this.distance <= 240) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 18:
			if (i <= 3) {
				this.updateAttackState();
				this.capabilities |= 0x8;
				if (i == 3) {
					if (RaceScene.posZ > 0 && RaceScene.posZ <= 416 && this.distance <= 240) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 19:
			this.capabilities |= 0x8;
			if (aboutDone) {
				this.applyCommand(38, 29, this.loopCount);
				return;
			}
			if (i <= 6) {
				this.updateAttackState();
				if (i == 6) {
					if (RaceScene.posZ > 416 && RaceScene.posZ < 505 && this.distance <= 240 && MathUtil.nextRandom(4) != 0) {
						RaceScene.updateVehicle(this);
						Unit.activeVoices = GameCanvas.activePlayer;
					}
					actOver = true;
				}
			}
			break;
		case 20:
			if (i == 4) {
				final int sinAbs = MathUtil.cos(this.heading);
				final int cosAbs = MathUtil.sin(this.heading);
				int dx2;
				int dy2;
				// The sequence test XOR the sign of cos picks which diagonal the unit veers to.
				if (this.animation.seqIndex >> 1 == 36 ^ MathUtil.cos(this.heading) < 0) {
					// This turns the heading vector an eighth turn and halves it. E.g. cos 256,
					// sin 0 gives dx2 = dy2 = 128, then a velocity of 76, 76 after the 153 >> 8
					// scale.
					dx2 = sinAbs - cosAbs >> 1;
					dy2 = cosAbs + sinAbs >> 1;
				} else {
					dx2 = sinAbs + cosAbs >> 1;
					dy2 = cosAbs - sinAbs >> 1;
				}
				this.velX = dx2 * 153 >> 8;
				this.velY = dy2 * 153 >> 8;
				Unit.activeVoices = GameCanvas.activePlayer;
				if ((this.capabilities & 0x4) != 0x0) {
					this.tryAction(17);
					RaceScene.focusVehicle = this;
					RaceScene.posZ = 36;
				}
				actOver = true;
			}
			// Velocity is not applied for elapsed 2 to 5.
			if (i < 2 || i >= 6) {
				this.posX += this.velX;
				this.posY += this.velY;
			}
			if (i > 4) {
				this.handleStateInput(-1);
			}
			if (aboutDone && RaceScene.focusVehicle == this) {
				// attributes[1] / 4 - 1, floored at 0, sets how much velocity is added: shift 0
				// doubles it, shift 2 adds a quarter.
				int shift = (this.attributes[1] >> 2) - 1;
				if (shift < 0) {
					shift = 0;
				}
				this.dirX = this.velX + (this.velX >> shift);
				this.dirY = this.velY + (this.velY >> shift);
				this.dirZ = 0;
				RaceScene.updateVehicle(this);
			}
			break;
		case 22:
			if (i >= 1 && this.distance <= 276 && RaceScene.posZ <= 72 && this.isSlotReady(2)) {
				if (Arena.leadCar != null && Arena.leadCar != this) {
					final int dd = MathUtil.approxLength(this.posX - Arena.leadCar.posX, this.posY - Arena.leadCar.posY);
					if (dd <= 640) {
						// A positive dot product means the headings are less than a quarter turn
						// apart. A trackData value of 0 or less skips the random roll.
						if (MathUtil.cos(this.heading) * MathUtil.cos(Arena.leadCar.heading) + MathUtil.sin(this.heading) * MathUtil.sin(Arena.leadCar.heading) > 0 && Arena.trackData[Arena.trackIndex][12] > 0 && MathUtil.nextRandom(Arena.trackData[Arena.trackIndex][12]) == 0) {
							Arena.startCarChase(this, this.posX, this.posY, false);
						}
						Arena.leadCar.applyCommand(38, 10, 18);
					}
				}
				final int pathRadius = 157;
				this.dirX = MathUtil.cos(this.heading) * pathRadius >> 8;
				this.dirY = MathUtil.sin(this.heading) * pathRadius >> 8;
				// The flip keeps dirX non-negative for side 0 and non-positive for side 1.
				if ((this.side == 0 && MathUtil.cos(this.heading) < 0) || (this.side == 1 && MathUtil.cos(this.heading) > 0)) {
					this.dirX = -this.dirX;
					this.dirY = -this.dirY;
				}
				this.dirZ = 0;
				RaceScene.updateVehicle(this);
				Unit.activeVoices = GameCanvas.activePlayer;
				break;
			}
			break;
		case 23: {
			this.posX += this.velX;
			this.posY += this.velY;
			final int probeDist = 160;
			final int probeX = this.posX + (MathUtil.cos(this.heading) * probeDist >> 8);
			final int probeY = this.posY + (MathUtil.sin(this.heading) * probeDist >> 8);
			if (i <= 6) {
				final int dd2 = MathUtil.approxLength(probeX - RaceScene.posX, probeY - RaceScene.posY);
				if (RaceScene.focusVehicle == null && dd2 <= 286 && RaceScene.posZ <= 72) {
					this.dirX = (this.dirY = 0);
					if (this.speed > 0) {
						// Velocity is scaled by strength / speed; e.g. speed 128 gives strength 39
						// + 149 = 188.
						final int strength = 39 + (299 * this.speed >> 8);
						this.dirX = this.velX * strength / this.speed;
						this.dirY = this.velY * strength / this.speed;
					}
					this.dirZ = 0;
					RaceScene.updateVehicle(this);
				}
				for (int vi2 = Arena.vehicles.length; vi2 > 0; vi2--) {
					Unit other3 = Arena.vehicles[vi2 - 1];
					if (other3 != this && (other3.flags & 1) == 0x0 && (other3.mode != 38 || (other3.action2 != 14 && other3.action2 != 10))) {
						final int d2 = MathUtil.approxLength(probeX - other3.posX, probeY - other3.posY);
						if (d2 < 200) {
							// A dot product above cos(8) means the two headings are within 8 angle
							// units of each other.
							if (other3.side != this.side && MathUtil.cos(this.heading) * MathUtil.cos(other3.heading) + MathUtil.sin(this.heading) * MathUtil.sin(other3.heading) > MathUtil.cos(8)) {
								Arena.startCarChase(this, probeX, probeY, true);
								other3.applyCommand(38, 14, 18);
							} else {
								other3.applyCommand(38, 10, 18);
							}
						}
					}
				}
			}
			if (this.speed > 0) {
				final int spd1 = this.speed;
				// Slows by curveIndex / 6 per tick and rescales velocity in 8-bit fixed point to
				// keep its direction; e.g. speed 120 down to 100 gives ratio 213, and velX 60
				// becomes 49.
				this.speed -= this.curveIndex / 6;
				if (this.speed < 0) {
					this.velX = (this.velY = (this.speed = 0));
					break;
				}
				final int ratio = (this.speed << 8) / spd1;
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
			// The probe angle opens by 12 per elapsed tick and stays at 60 from tick 5.
			int angleOffset = (i < 5) ? (i * 12) : 60;
			if (this.action2 == 24) {
				angleOffset = this.heading + angleOffset;
			} else {
				angleOffset = this.heading - angleOffset;
			}
			final int probeDist2 = 160;
			final int probeX = this.posX + (MathUtil.cos(angleOffset) * probeDist2 >> 8);
			final int probeY = this.posY + (MathUtil.sin(angleOffset) * probeDist2 >> 8);
			final int dd3 = MathUtil.approxLength(probeX - RaceScene.posX, probeY - RaceScene.posY);
			if (i == 4) {
				if (Arena.leadCar != null && Arena.leadCar != this && Arena.leadCar.side != this.side && (Arena.leadCar.flags & 0x1) == 0x0) {
					final int pd = MathUtil.approxLength(this.posX - Arena.leadCar.posX, this.posY - Arena.leadCar.posY);
					if (pd < 50) {
						Arena.startCarChase(this, probeX, probeY, true);
						Arena.leadCar.applyCommand(38, 14, 18);
					} else if (pd < 440) {
						Arena.leadCar.applyCommand(38, 10, 18);
					}
				}
			}
			if (i >= 4 && RaceScene.focusVehicle == null && dd3 <= 286 && RaceScene.posZ <= 72) {
				RaceScene.setPosition(probeX, probeY, 36, false);
				this.dirX = (this.dirY = (this.dirZ = 0));
				RaceScene.updateVehicle(this);
			}
			if (i <= 5) {
				final int spd1 = this.speed;
				// Slows by curveIndex / 5 only during the first six ticks; at zero or below the
				// unit stops.
				this.speed -= this.curveIndex / 5;
				if (this.speed <= 0) {
					this.velX = (this.velY = (this.speed = 0));
					break;
				}
				final int ratio = (this.speed << 8) / spd1;
				this.velX = this.velX * ratio >> 8;
				this.velY = this.velY * ratio >> 8;
				break;
			}
			break;
		}
		case 26:
			if (i == 3) {
				this.capabilities |= 0x8;
				RaceScene.updateVehicle(this);
			}
			break;
		case 27:
			if (RaceScene.posZ < 276 && this.distance < 240) {
				RaceScene.focusVehicle = this;
				RaceScene.velX = 0;
				RaceScene.velY = 0;
				RaceScene.velZ = 0;
			}
			// The follow-up is 35 when this unit holds the focus, else 32.
			if (aboutDone) {
				if (RaceScene.focusVehicle != this) {
					this.loopCount = 32;
				} else {
					this.loopCount = 35;
				}
			}
			break;
		case 28:
			if (RaceScene.focusVehicle != this) {
				if (i >= 2 && RaceScene.posZ > 20 && RaceScene.posZ < 544 && this.distance < 240) {
					RaceScene.focusVehicle = this;
					RaceScene.velX = 0;
					RaceScene.velY = 0;
					RaceScene.velZ = 0;
				}
			}
			if (aboutDone) {
				if (RaceScene.focusVehicle != this) {
					this.loopCount = 32;
				} else {
					this.loopCount = 35;
				}
			}
			break;
		case 30:
			if (i == 2) {
				if (RaceScene.posZ > 288 && RaceScene.posZ < 722 && this.distance < 240) {
					RaceScene.applyCollision(this);
					break;
				}
				break;
			} else if (aboutDone) {
				if (RaceScene.focusVehicle != this) {
					this.loopCount = 32;
					break;
				}
				this.loopCount = 35;
				break;
			}
			break;
		case 31:
			if (i == 6) {
				if (RaceScene.posZ > 466 && RaceScene.posZ < 773 && this.distance < 240) {
					RaceScene.applyCollision(this);
					break;
				}
				break;
			} else if (aboutDone) {
				if (RaceScene.focusVehicle != this) {
					this.loopCount = 32;
					break;
				}
				this.loopCount = 35;
				break;
			}
			break;
		case 32:
		case 33:
		case 34:
		case 35: {
			this.capabilities |= 0x8;
			final int aimCos = MathUtil.cos(this.aimAngle);
			final int aimSin = MathUtil.sin(this.aimAngle);
			final int absCos = (aimCos >= 0) ? aimCos : (-aimCos);
			int steerBand = 0;
			// aimSin within half of |aimCos| either way gives band 2; above gives 3, below gives
			// 1. normalizedSteer then maps 1..3 to 0..2.
			if (aimSin >= 0) {
				steerBand = ((aimSin < absCos >> 1) ? 2 : 3);
			} else {
				steerBand = ((aimSin > -(absCos >> 1)) ? 2 : 1);
			}
			final int normalizedSteer = (steerBand == 0) ? steerBand : ((steerBand < 4) ? (steerBand - 1) : (steerBand - 2));
			// 32 and 33 read rows of 20 entries from index 0; 34 and 35 read rows of 16 from index
			// 60, just past three 20-entry rows. E.g. action2 34, steer 2, elapsed 5 gives 60 + 32
			// + 5 = 97.
			final int angleIndex = (this.action2 != 33 && this.action2 != 32) ? (60 + (normalizedSteer << 4) + i) : (0 + normalizedSteer * 20 + i);
			final int speedScale = Arena.selectionOrder[angleIndex] * this.aimRatio >> 8;
			final int scaledMove = speedScale * Arena.laneTracks[this.side][17] >> 8;
			this.posX += scaledMove * aimCos >> 8;
			this.posY += scaledMove * aimSin >> 8;
			// Checked only while the scene point moves against this unit's heading, and never for
			// the player car.
			if (MathUtil.cos(this.heading) * RaceScene.velX + MathUtil.sin(this.heading) * RaceScene.velY < 0 && Arena.playerCar != this) {
				final int elapsedCopy = i;
				final Unit other2 = this;
				final int frame = other2.animation.frame;
				int baseIndex = 0;
				int stageIdx;
				// attackStage 0 maps to row 0, 1 to 3 map to rows 0 to 2, and 4 up map to two
				// less; the initial stage 2 uses row 1.
				if (other2.attackStage == 0) {
					stageIdx = other2.attackStage;
				} else if (other2.attackStage < 4) {
					stageIdx = other2.attackStage - 1;
				} else {
					stageIdx = other2.attackStage - 2;
				}
				// Each frame takes 6 bytes; sequences 57 and 58 hold 10 frames per stage row, 56
				// and 59 hold 8. Any other sequence leaves baseIndex at 0.
				if (other2.animation.seqIndex >> 1 == 58) {
					baseIndex = 288 + stageIdx * 60 + frame * 6;
				} else if (other2.animation.seqIndex >> 1 == 57) {
					baseIndex = 108 + stageIdx * 60 + frame * 6;
				} else if (other2.animation.seqIndex >> 1 == 59) {
					baseIndex = 612 + stageIdx * 48 + frame * 6;
				} else if (other2.animation.seqIndex >> 1 == 56) {
					baseIndex = 468 + stageIdx * 48 + frame * 6;
				}
				// Each entry holds two end points (x, lift, height) of the swept segment.
				int offsetX1 = Arena.selectionOrder[baseIndex + 3];
				final byte lift1 = Arena.selectionOrder[baseIndex + 4];
				final byte height1 = Arena.selectionOrder[baseIndex + 5];
				int offsetX2 = Arena.selectionOrder[baseIndex];
				final byte lift2 = Arena.selectionOrder[baseIndex + 1];
				final byte height2 = Arena.selectionOrder[baseIndex + 2];
				if (other2.side == 1) {
					offsetX1 = -offsetX1;
					offsetX2 = -offsetX2;
				}
				final int z1 = (height1 << 16) / 2203;
				final int projY1 = other2.posY + (lift1 * -39673 << 8) / (lift1 * 211 + 39202992 >> 8);
				final int projX1 = other2.posX + offsetX1 * (projY1 * 211 - -10156288) / 272243;
				final int z2 = (height2 << 16) / 2203;
				final int projY2 = other2.posY + (lift2 * -39673 << 8) / (lift2 * 211 + 39202992 >> 8);
				final int projX2 = other2.posX + offsetX2 * (projY2 * 211 - -10156288) / 272243;
				RaceScene.projX = projX1 + projX2 >> 1;
				RaceScene.projY = projY1 + projY2 >> 1;
				RaceScene.projZ = z1 + z2 >> 1;
				// Both dot products positive means the scene point projects strictly between the
				// two end points; only then is the distance test made, with radius
				// laneTracks[side][16].
				if ((RaceScene.posX - projX2) * (projX1 - projX2) + (RaceScene.posY - projY2) * (projY1 - projY2) + (RaceScene.posZ - z2) * (z1 - z2) > 0 && (RaceScene.posX - projX1) * (projX2 - projX1) + (RaceScene.posY - projY1) * (projY2 - projY1) + (RaceScene.posZ - z1) * (z2 - z1) > 0 && MathUtil.circleOverlapsSegment(projX2, projY2, z2, projX1, projY1, z1, RaceScene.posX, RaceScene.posY, RaceScene.posZ, Arena.laneTracks[other2.side][16])) {
					// A catch is refused during the first 11 frames of 32 and 33, and whenever the
					// scene speed exceeds 354; the point is deflected instead.
					if (((other2.action2 != 33 && other2.action2 != 32) || elapsedCopy >= 11) && MathUtil.approxLength3D(RaceScene.velX, RaceScene.velY, RaceScene.velZ) <= 354) {
						RaceScene.focusVehicle = other2;
						RaceScene.velX = 0;
						RaceScene.velY = 0;
						RaceScene.velZ = 0;
						// The caught point snaps to the segment midpoint stored just above, with
						// its velocity zeroed.
						RaceScene.posX = RaceScene.projX;
						RaceScene.posY = RaceScene.projY;
						RaceScene.posZ = RaceScene.projZ;
					} else {
						final int dx3 = projX1 - projX2;
						final int dy3 = projY1 - projY2;
						final int sp = MathUtil.approxLength(RaceScene.velX, RaceScene.velY);
						// The deflection leaves at 32 off the segment direction, at half the
						// previous planar speed; the sequence and the side together pick which
						// way.
						int ang = MathUtil.atan2(dx3, dy3);
						if ((other2.animation.seqIndex >> 1 == 58 || other2.animation.seqIndex >> 1 == 59) ^ other2.side == 1) {
							ang -= 32;
						} else {
							ang += 32;
						}
						RaceScene.velX = MathUtil.cos(ang) * (sp >> 1) >> 8;
						RaceScene.velY = MathUtil.sin(ang) * (sp >> 1) >> 8;
						Arena.leadCar = other2;
					}
				}
			}
			if (aboutDone) {
				if (RaceScene.focusVehicle == this && Arena.raceFlags == 0) {
					this.applyCommand(38, 29, 35);
					return;
				}
				this.applyCommand(38, 29, 33);
				return;
			}
			break;
		}
		}
		if (this.action2 <= 13) {
			// Move by this frame's offset, rotated by the heading.
			final short shipMoveX = Unit.curveTables[this.action2][i][0];
			final short shipMoveY = Unit.curveTables[this.action2][i][1];
			final int shipCos = MathUtil.cos(this.heading);
			final int shipSin = MathUtil.sin(this.heading);
			this.posX += shipCos * shipMoveX - shipSin * shipMoveY >> 8;
			this.posY += shipSin * shipMoveX + shipCos * shipMoveY >> 8;
			// For action2 0..13 the end is taken from the curve table length, overriding the
			// animation's finished flag. action2 must lie in 0..13 and elapsed within the table's
			// frame count here, or the array access throws.
			aboutDone = (i == Unit.curveTables[this.action2].length - 1);
		}
		// resetState runs only when a hit frame was reached and this is the focus car.
		if (actOver && Arena.focusCar == this) {
			resetState();
		}
		if (aboutDone) {
			// The queued loopCount becomes the next action, forced so that it replaces an action
			// 38.
			this.setAction(this.loopCount, true);
			return;
		}
	}

	private final void finishAction() {
		switch (this.action2) {
		case 1:
			this.heading = MathUtil.atan2(this.velX, this.velY);
			break;
		case 6:
		case 8: {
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
			// The heading snaps to 0 when cos is negative, otherwise to 128.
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
			// When this unit is the lead car, the next action is forced: 2 for the focus car, 15
			// otherwise.
			if (Arena.leadCar == this) {
				if (Arena.focusCar == this) {
					this.setAction(2, true);
				} else {
					this.setAction(15, true);
				}
			}
			break;
		}
		case 24: {
			// With atan2 taking (x, y), as in the velocity-to-heading calls, this turns the
			// heading a quarter turn one way; case 25 turns it the other way.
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
		// Cleared last so every case above still sees the finishing action2.
		this.action2 = -1;
	}
}
