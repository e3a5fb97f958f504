public final class Unit
{
	private static int colorDarkGreen = Display.color(7680);
	private static int colorDarkGray = Display.color(2236962);
	private static final int LARGE_SIZE = Display.scaleX(80);
	private static final int MEDIUM_SIZE = Display.scaleX(32);
	/**
	 * Subtraction binds tighter than the shift, so the difference is shifted left by 8 and then
	 * divided by 197. If scaleX returned its argument unchanged, (32 - 80) << 8 = -12288, and
	 * -12288 / 197 = -62, because integer division truncates toward zero.
	 */
	private static final int SIZE_RATIO = (MEDIUM_SIZE - LARGE_SIZE << 8) / 197;
	private static final int MEDIUM_SPACING = Display.scaleX(32);
	private static final int SMALL_HEIGHT = Display.scaleY(16);
	private static final int MARGIN = Display.scaleX(36);
	public int side;
	public int slot;
	public int bonus;
	public int status;
	public final int kind;
	public byte[] attributes;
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
	public int heading;
	public int distance;
	public int angleStep;
	private static int stepCounter;
	private int offsetX;
	private int offsetY;
	public int speed;
	private static int frameCount;
	public Unit target;
	public byte layer;
	public boolean dead;
	public int counter;
	public static final int[] lookupTable = new int[2];
	public static byte[] curveData;
	private static final byte[][] pathBytes = new byte[2][];
	private static final int[][] pathCosts = new int[2][];
	public static final int[][] bounds = new int[2][4];
	public int homeX;
	public int homeY;
	private int lastX;
	private int lastY;
	private static int activeIndex;
	private static boolean paused;
	public static int cutoffLevel;
	public static int farLimit;
	public static int aimOffset;
	public static int aimBias;
	public int charge;
	private static int lastTargetX;
	private static int lastTargetY;
	private static int lastTargetZ;
	public static int phase;
	private static int phaseStart;
	private static int phaseLength;
	private static Unit cachedChannel;
	private static boolean cacheValid;
	private static int limitLeft;
	private static int limitRight;
	private static int limitTop;
	private static int limitBottom;
	private static int centerX;
	private static int centerY;
	public int targetX;
	public int targetY;
	public int targetZ;
	private static Unit lastAttacker;
	private static Unit leadTarget;
	private static int[] pairValues = new int[2];
	public byte stateByte;
	public int energy;
	public Group group;
	private int moveMode = 2;
	private static byte[] bodyBytes;
	private static byte[] altBodyBytes;
	private static short[] bodyShorts;
	private static short[] altBodyShorts;
	public int targetIndex = -1;
	public int sourceIndex = -1;
	public int groupIndex = -1;
	private int lastIndex = -1;
	private int waitTicks;
	private int holdTicks;
	private static final int[] OFFSETS = {1024, 0, -512, 512, 0, -1024, -512, 512};
	public static Unit defaultChannel;
	public int rank;
	public static int anchorX;
	public static int anchorY;
	public static int driftX;
	public int order;
	/**
	 * Indices 0 to 9 are reversed and 10 stays in last place.
	 */
	public static final int[] REVERSED_ORDER = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
	private static final int[][][] START_POSITIONS = {{{19084, 14537}, {18714, 14091}, {14044, 8123}, {176, 8487}},
			{{19600, 14899}, {19250, 14432}, {14060, 7497}, {14060, 7497}}};
	private static int originX;
	private static int originY;
	public int number;
	private static short[][][] curveTables;
	private int moveX;
	private int moveY;
	private int moveZ;
	private static int[] pairCounts = new int[2];
	private Unit follower;
	private int destX;
	private int destY;
	private int pauseTicks;
	private int delay;
	private static int globalTick;
	private int prevX;
	private int prevY;
	private boolean moving;
	private boolean blocked;
	private int rangeMinX;
	private int rangeMaxX;
	private int rangeMinY;
	private int rangeMaxY;
	private int stepX;
	private int stepY;
	private int turnTicks;
	private int idleTicks;
	private static final int[][] savedBounds = new int[2][4];
	private static int boundsIndex;
	private static final int[] sideScores = new int[2];
	private static int spreadScale;
	private static int spreadOffset;

	public Unit(final int type)
	{
		this.attributes = new byte[6];
		this.kind = type;
		this.energy = 65536;
	}

	public final void initChannel(final int channelNumber)
	{
		// channels 0..10 belong to the first side, 11 and up to the second
		if (channelNumber < 11)
		{
			this.bonus = channelNumber;
			this.side = 0;
			this.slot = 0;
		}
		else
		{
			// A second-side channel is numbered from 11, so channel 14 gives bonus 3 and slot 11.
			this.bonus = channelNumber - 11;
			this.side = 1;
			this.slot = 11;
		}
		// Bit 0x1 is set only when bonus is 0, which means channels 0 and 11.
		if (this.bonus == 0) this.flags |= 0x1;
		this.loadModel();
		this.posX = 14592;
		this.posY = 10200;
		this.angleStep = -1;
		// The chained assignment zeroes both velocity components.
		this.velY = (this.velX = 0);
		Unit self = this;
		this.pauseTicks = 2;
	}

	/**
	 * Drops the static object and array references so they can be rebuilt. Counters and other
	 * static ints keep their values.
	 */
	public static final void clearStatics()
	{
		Unit.cachedChannel = null;
		Unit.lastAttacker = null;
		Unit.leadTarget = null;
		Unit.defaultChannel = null;
		Unit.bodyBytes = null;
		Unit.bodyShorts = null;
		Unit.altBodyBytes = null;
		Unit.altBodyShorts = null;
		// The arrays are final, so each entry is set to null instead of the field. The chained
		// assignment clears both entries.
		Unit.pathBytes[0] = (Unit.pathBytes[1] = null);
		Unit.pathCosts[0] = (Unit.pathCosts[1] = null);
		Unit.curveData = null;
		Unit.curveTables = null;
	}
}
