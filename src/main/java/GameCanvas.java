import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
    /**
     * Radar chart axes, five rows: label index, direction of the small chart (1, 2), its label offset (3, 4),
     * direction of the large chart (5, 6) and its label offset (7, 8).
     */
  private static final int[][] radarAxes = { { 17, 0, -13, 0, -1, 0, -11, 0, -1 }, { 22, 13, -3, 6, 0, 11, -2, 4, -1 }, { 18, 8, 12, 7, 3, 6, 10, 6, 7 }, { 20, -8, 12, -7, 3, -6, 10, -6, 7 }, { 21, -13, -3, -6, 0, -11, -2, -4, -1 } };
  private static final int[] rowLabelIds = { 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305 };
    /** Value pairs; the second value of each pair is the rank compared by {@link #findScrollEnd(int)}. */
  private static final int[] creditLines = { -1, 0, 291, 0, 19, 1, 20, 2, 21, 3, 0, 4, 1, 5, 2, 6, 3, 6, 4, 7, 5, 8, 6, 9, 7, 9, 8, 10, 9, 11, 10, 12, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 16, 17, 17 };
  /**
   * There are 46 entries, so the value is 23.
   */
  private static final int creditLineCount = creditLines.length >> 1;
  private static int[][] layouts = { { 137, 0, 19, 163, Integer.MIN_VALUE, 6, 197, 0, 7, 179, Integer.MIN_VALUE, 8, 98, Integer.MIN_VALUE, 9, 270, Integer.MIN_VALUE, 10, 286, Integer.MIN_VALUE, 11, 218, 0, 13, 150, 0, 15, 139, 0, 20, 0, 0, 18, 113, 0, 21 }, { 211, 0, 6, 293, 0, 6 }, { 207, 0, 22, 191, 0, -1 }, { 203, 0, 27, 23, 0, 28 }, { 209, 0, 33, 246, 0, 26 }, { 134, -2147483647, 0, 108, -2147483647, 1, 12, -2147483647, 4, 48, 1, 3, 116, -2147483647, 10, 259, -2147483647, 11 }, { 134, 1, 0, 108, 1, 1, 12, 1, 4, 48, 1, 3, 278, 1, 12 }, { 224, 0, 6, 16, Integer.MIN_VALUE, 41, 15, Integer.MIN_VALUE, 42, 194, 0, 5 }, { 101, 0, 7, 100, 0, 8 }, { 92, 0, 6, 93, 0, 5, 91, 0, 1, 94, 0, 2, 95, 0, 3, 96, 0, 4 }, { 131, 0, 34, 221, 0, 35 }, { 108, 1, 1, 48, 1, 3, 12, 1, 4, 217, 1, 14, 151, 1, 13 }, { 134, -2147483647, 0, 108, -2147483647, 1, 257, 1, 2, 12, -2147483647, 4, 48, 1, 3, 166, 0, 58, 133, Integer.MIN_VALUE, 55, 112, Integer.MIN_VALUE, 56 }, { -1, 1, 3, -1, 1, 5 }, { 135, 0, 16, 48, 0, 40, 161, 0, 17 }, { -1, 1, 6 }, { 257, 1, 2, 12, -2147483647, 4, 48, 1, 3 }, { 243, 0, -1, 240, 0, -1, 117, Integer.MIN_VALUE, 43, 218, 0, 14, 150, 0, 15, 194, 0, 47, 115, 0, 21 }, { 244, 0, -1, 255, 0, -1, 217, 1, 14, 151, 1, 13, 257, 1, 2, 12, 1, 4, 48, 1, 3, 194, 0, 47, 115, 0, 21 }, { 16, 0, 41, 15, 0, 42 }, { -1, Integer.MIN_VALUE, 60, 117, Integer.MIN_VALUE, 43, 195, 0, 45, 142, 0, 46, 194, 0, 47, 115, 0, 21 }, { 225, 0, 6, 195, 0, 45, 142, 0, 46, 194, 0, 5 }, { 235, 0, 39, 279, 0, 36, 195, 0, 45, 142, 0, 46, 194, 0, 5 }, { 235, 0, 12, 279, 0, 36, 194, 0, 5 }, { 210, 0, 52, 182, 0, 31, 246, 0, 26, 194, 0, 5 }, { 211, 0, 13, 293, 0, 57 }, { 167, 0, 13, 168, 0, 13, 169, 0, 13, 172, 0, 13, 170, 0, 13, 171, 0, 13 }, { 211, 0, 59, 293, 0, 5 }, { 211, 0, 5, 293, 0, 62 } };
    /** Option values per menu setting; element 0 of each row holds the index of the current choice. */
  public static final int[][] choiceTable = { { 2, 3, 5, 10 }, { 1, 110, 212, 149, 190 }, { 2, 216, 213 }, { 1, 47, 50 }, { 1, 13, 14 }, { 1, 46, 43, 44, 49 }, { 1, 163, 197, 179, 98, 270, 286 }, { 1, 164, 198, 180, 99, 273, 288 }, { 1, 220, 152, 265, 12 }, { 1, 157, 154, 162, 153 }, { 1, 293, 211 }, { 1, 262, 261, 263, 264, 260 }, { 1, 239, 3 }, { 1, 216, 213 } };
  private static final int[] limitTable = { 393216, 524288, -1, -1, -1, -1, -1, -1, -1, -1 };
  private static final int[] trophyTitles = { 204, 173, 174, 176, 177, 101, 100, 92, 93, 91, 94, 95, 96, 275, 272 };
  private static final int[] logoPanelColor = { 174, 0, 40 };
  public static int heldKeys;
  public static int latchedDirections;
  private static int keysUp;
  public static int newKeys;
  public static int releasedKeys;
  private static int lastNewKeys;
  private static int framesSincePress;
  public static int directionLatchTimer;
  public static int doubleTapKeys;
  private static MIDlet midlet;
    /** Graphics context used by the drawing helpers. */
  public static Graphics graphics;
    /** Whether menu items flagged in their high bit are shown disabled and skipped. */
  private static boolean demoVersion;
  private static String demoUrl;
  private static boolean upsellEnabled;
  private static String upsellUrl;
  private static Image lockedOverlay;
  private static Image logoFadeImage;
  private static Image logoImage;
    /** Background image drawn at the bottom of the screen. */
  private static Image backdrop;
  private static Image titleImage;
    /** Left end of the header row. */
  private static Image headerEndImage;
    /** End cap of the step bar. */
  private static Image stepBarCap;
  private static Image busyIcon;
    /** Left end of an enabled menu row. */
  private static Image rowLeftImage;
    /** Right end of an enabled menu row. */
  private static Image rowRightImage;
    /** Left end of a disabled menu row. */
  private static Image disabledRowLeft;
    /** Right end of a disabled menu row. */
  private static Image disabledRowRight;
    /** Left end of the selected menu row. */
  private static Image selectedRowLeft;
    /** Right end of the selected menu row. */
  private static Image selectedRowRight;
  private static Image[] homeKitImages;
  private static Image[] awayKitImages;
    /** Arrow strip, 5x6 pixels per frame. */
  private static Image arrowStrip;
  private static Image stadiumStrip;
    /** Background of the small radar chart. */
  private static Image smallChartImage;
    /** Background of the large radar chart. */
  private static Image largeChartImage;
  private static Image staminaIcons;
  private static Image crestImage;
    /** Club badges, 7 pixels high each. */
  private static Image badgeStrip;
  public static Image smallBadgeStrip;
    /** Badge of the first team. */
  public static Image homeBadge;
    /** Badge of the second team. */
  public static Image awayBadge;
    /** Corner piece of the pitch drawing. */
  private static Image pitchCorner;
    /** Marker image. */
  private static Image markerIcon;
  private static Image trophyImage;
  private static Image bracketTrophies;
    /** Player pip strip, 5x5 pixels per frame. */
  private static Image pipIcon;
  private static Image promptImage;
  private static InputStream resourceStream;
  private static int streamPosition;
  public static byte[] resourceData;
  public static byte[] secondResource;
  private static int[] crcTable;
  private static RecordStore recordStore;
  private static int featureFlags;
  private static byte languageIndex;
  private static byte languageChosen;
  private static short trophyFlags;
  private static int[][] trophyImageRanges = { { 5579, 689 }, { 4931, 648 }, { 4931, 648 }, { 4931, 648 }, { 4931, 648 }, { 9064, 528 }, { 9592, 608 }, { 8011, 629 }, { 8640, 424 }, { 10200, 482 }, { 10200, 482 }, { 10200, 482 }, { 10200, 482 }, { 7293, 718 }, { 6268, 612 } };
  private static byte savedRunFlags;
  private static byte quickMatchIntroDone;
  private static int cupRecordSize;
  private static int leagueRecordSize;
  private static int ladderRecordSize;
  private static String unlockMessage;
  private static int[] sectionOffsets;
  private static int competitionCategory = -1;
  private static final int[] sectionLabels = { 0, 202, 1, 173, 2, 174, 3, 176, 4, 177, 5, 258 };
  private static final int[] helpPages = { 73, 1, 73, 1, 51, 1, 52, 2, 65, 1, 66, 1, 78, 1, 79, 1 };
    /** Colors indexed by {@code positionGroup}. */
  private static final int[] roleGroupColors = { 15916809, 3458261, 1031265, 16260916 };
  private static final int[] tableColumnLabels = { 188, 189, 183, 187, 186, 184, 185 };
    /** Text strings. */
  public static String[] labels;
  private static String[] rowNames;
  private static String[] defaultLabels;
  private static Sprite currentFont;
    /** Default text renderer. */
  public static Sprite textFont;
    /** Alternate text renderer for titles and values. */
  public static Sprite titleFont;
  public static Sprite bigFont;
  private static byte[] currentCharMap;
    /** Table used with {@link #textFont}. */
  public static final byte[] textCharMap = new byte['Ā'];
    /** Table used with {@link #titleFont}. */
  public static final byte[] titleCharMap = new byte['Ā'];
  public static byte[] bigCharMap = new byte['Ā'];
    /** Text height used to size the list header. */
  public static int bannerOffset;
  private static int textClipTop;
  private static int textClipHeight = 130;
  private static int currentRound;
  private static int lastRound;
  private static int savedDifficulty;
  private static int savedCategory;
  private static int savedRunTitle;
  private static int[] teamInfo;
  private static int teamCount;
  private static short[] standingsTable;
  private static byte[] rankOrder;
  private static byte[] fixtures;
  private static int fixtureCount;
  private static boolean flagA;
  private static boolean groupStage;
  private static boolean knockedOut;
  private static int bracketRounds;
  private static int[] otherDivision;
  private static boolean inTopDivision;
  private static boolean divisionChanged;
  private static int[] playerRecords;
  public static int messageTimer;
  public static String messageText;
  private static int messageType;
    /** Number of used image cache slots. */
  private static int cachedCount = 0;
    /** Source images of the cache. */
  private static final Image[] cachedImages = new Image[50];
    /** Transformed images of the cache. */
  private static final Image[] transformedImages = new Image[50];
    /** Transform code of each cache entry. */
  private static final int[] cachedTransforms = new int[50];
    /** Flag stored with each cache entry. */
  private static final boolean[] cachedPinned = new boolean[50];
    /** Alignment flags of the current menu list. */
  private static int menuAlignment;
    /** Number of items in the current menu list. */
  private static int itemCount;
    /** X coordinate of item labels. */
  private static int labelX;
    /** Current menu items, three values each: label index, state, value table index. */
  private static int[] currentLayout;
    /** Y coordinate of the first visible item. */
  private static int listTop;
    /** Index of the selected item. */
  private static int cursorIndex;
  private static boolean busyIconShown;
  private static String disclaimerText;
  private static int previousScreen = -1;
  public static int currentScreen = -1;
  private static int requestedScreen = -1;
  private static int screenAfterMessage = -1;
  private static int stackedScreenAfterMessage = -1;
  public static int competitionType;
  private static int typeBeforePractice;
  private static int matchLoadStep;
  private static int currentPage;
  private static int savedControlChoice;
    /**
     * Two strings per club; the name is at the odd index.
     */
  private static String[] clubNames;
    /**
     * Five values per club.
     */
  private static int[] clubStats;
  private static int listTeamCount;
  private static int homePick = -1;
  private static int awayPick = -1;
  private static int homeSection = -1;
  private static int awaySection = -1;
    /**
     * One row per team; element 3 holds five packed 4-bit chart values.
     */
  public static int[][] matchTeams = new int[2][];
    /**
     * Two strings per team; the name is at the odd index.
     */
  private static String[] matchTeamNames = new String[4];
  private static int gridRows;
  private static int firstSection;
  private static int animFrame;
  private static int homeKitChoice;
  private static int awayKitChoice;
  private static int kitCombination;
  private static int firstItem;
    /**
     * First entry after firstItem with a higher rank, or creditLineCount.
     */
  private static int endItem;
  private static boolean showEnergy;
    /** Color of the second polygon in the large radar chart. */
  private static int highlightColor;
  private static int markedIndex = -1;
  public static int substitutionCount;
  // Arena drops it with the rest of the match state.
  public static Object matchData;
  public static byte[] formationFigures;
  public static byte[] formationVariants;
  private static int itemCount2;
  public static byte[] formationPositions;
  private static int[] homeFormation;
  private static int[] awayFormation;
  public static int inputEvent;
  private static int titleY;
  private static int altTitleY;
  private static int delayCount;
  private static int titleLabel;
    /** Height of a banner. */
  private static int textBlockHeight;
  private static int[] selectedChoiceRow;
  private static boolean practiceFromQuickMatch;
  private static int textY;
  private static int pageLabel;
  public static int breakTitle;
  public static int nextPeriodLabel;
    /**
     * Shown as the value of menu items with format 14.
     */
  public static int opponentCount = 1;
  public static int leftPromptLabel;
  public static int rightPromptLabel;
    /**
     * Indexed by team start plus player: the first team starts at 0, the second at 16.
     */
  public static Unit[] squadPlayers;
    /** Frame counter used for blinking and sliding effects. */
  public static int frameTick;
  private static int messageHoldTime;
  private static long lastFrameTime;
  // The frame period in milliseconds: 13 frames a second, the rate Arena's clock counts in.
  static int framePeriod = 1000 / 13;
  private static int dirtyFlags;
  private static long startTime = 0L;
  private static Node activeSprite = null;
  
  public final void keyPressed(int keyCode)
  {
    heldKeys |= keyToAction(keyCode, false);
  }
  
  public final void keyReleased(int keyCode)
  {
    // XOR with all ones is a bitwise NOT. Releasing a diagonal clears both of its direction bits.
    heldKeys &= (keyToAction(keyCode, true) ^ 0xFFFFFFFF);
  }
  
  public static final void endDirectionLatch()
  {
    directionLatchTimer = 0;
  }
  
  /**
   * Asks paint for state n. The switch happens at the start of the next frame, with the exit step
   * of the running state and the entry step of n, as for any change of requestedScreen.
   */
  public static final void setScreen(int n)
  {
    requestedScreen = n;
  }
  
  public static final void freeMemory()
  {
    System.gc();
  }
  
  private final int keyToAction(int key, boolean released)
  {
    // Diagonal keys are only honoured on release or on screens 4 and 60
    int diagonalMask = ((released) || (currentScreen == 4) || (currentScreen == 60)) ? -1 : 0;
    // Digit keys '0'..'9', '#' and '*' are matched by character code before the device's game
    // actions. A diagonal is the OR of two direction bits, e.g. '9' gives 0x28 = 32 (down) | 8
    // (right), and '1' gives 0x14 = 16 (up) | 4 (left). On press outside the two listed screens
    // the mask is 0, so a diagonal press sets nothing.
    switch (key)
    {
    case 57: 
      return 0x28 & diagonalMask;
    case 55: 
      return 0x24 & diagonalMask;
    case 53: 
      return 1;
    case 56: 
      return 32;
    case 52: 
      return 4;
    case 54: 
      return 8;
    case 49: 
      return 0x14 & diagonalMask;
    case 51: 
      return 0x18 & diagonalMask;
    case 50: 
      return 16;
    case 48: 
      return 2;
    case 35: 
      return 64;
    case 42: 
      return 128;
    case -1: 
      return 256;
    case -4: 
      return 512;
    }
    // This is the fallback for keys not matched above, using the MIDP game actions FIRE, DOWN, UP,
    // LEFT and RIGHT with the same bits as the digits 5, 8, 2, 4 and 6.
    switch (getGameAction(key))
    {
    case 8: 
      return 1;
    case 6: 
      return 32;
    case 1: 
      return 16;
    case 2: 
      return 4;
    case 5: 
      return 8;
    }
    return 0;
  }
  
  public GameCanvas(MIDlet owner)
  {
    midlet = owner;
    String demoMode = owner.getAppProperty("ms-demoMode");
    // The URL is read only when a mode is given. Mode 2 keeps it and mode 1 drops it, and both
    // turn on demoVersion. Any other value, or one that does not parse, leaves the URL set and
    // demoVersion off.
    if ((demoMode != null) && 
      ((demoUrl = midlet.getAppProperty("ms-demoUrl")) != null)) {
      try
      {
        int mode = Integer.parseInt(demoMode);
        if (mode == 2) {
          demoVersion = true;
        } else if (mode == 1) {
          demoVersion = true;
          demoUrl = null;
        }
      }
      catch (Throwable ignored) {}
    }
    String upsell;
    if ((upsell = midlet.getAppProperty("ms-upsell")) != null) {
      // This follows the same rules as the demo properties, setting upsellEnabled and upsellUrl.
      if ((upsellUrl = midlet.getAppProperty("ms-upsellUrl")) != null) {
        try
        {
          int upsellMode = Integer.parseInt(upsell);
          if (upsellMode == 2) {
            upsellEnabled = true;
          } else if (upsellMode == 1) {
            upsellEnabled = true;
            upsellUrl = null;
          }
        }
        catch (Throwable ignored) {}
      }
    }
    heldKeys = 0;
    // ~0 is -1.
    keysUp = ~0;
    newKeys = releasedKeys = 0;
    doubleTapKeys = directionLatchTimer = 0;
    messageHoldTime = 18;requestedScreen = 63;
    setFullScreenMode(true);
  }
  
  private static final void loadMenuData()
  {
    rowNames = loadStrings('x', 12);
    defaultLabels = loadStrings('y', 34);
    openStream("/m");
    loadResource(0, 788);
    closeStream();
    int i = 0;
    sectionOffsets = new int[8];
    // The first 16 bytes hold eight big-endian 16-bit section offsets. The crest image takes the
    // remaining 772 bytes, since 16+772 = 788.
    for (int j = 0; j < 8; j++) {
      sectionOffsets[j] = (((resourceData[(i++)] & 0xFF) << 8) + (resourceData[(i++)] & 0xFF));
    }
    crestImage = Image.createImage(resourceData, 16, 772);
    releaseResources();
    openStream("/k");
    smallChartImage = loadImage(2253, 167);
    if (demoVersion) {
      lockedOverlay = loadImage(2420, 107);
    }
    markerIcon = loadImage(2648, 1323);
    releaseResources();
  }
  
  private static final void loadMenu(byte mode, boolean full)
  {
    if (full) {
      loadGameData();
    }
    openStream("/l");
    // The ranges are contiguous and ascending, each starting where the previous one ends, e.g.
    // 4409+169 = 4578. Mode 0 (start-up) keeps the title backdrop from /i; mode 1 (back to the
    // main menu) and mode 2 (menus after a match period, whose load step 6 dropped it) load it.
    if (mode != 0) {
      backdrop = loadImage(0, 4409);
    }
    loadImage(4409, 169);
    loadImage(4578, 105);
    if (full)
    {
      headerEndImage = loadImage(4683, 123);
      pitchCorner = loadImage(4806, 131);
      pipIcon = loadImage(4937, 166);
      staminaIcons = loadImage(5103, 193);
      largeChartImage = loadImage(5296, 162);
    }
    releaseResources();
  }
  
  private static final void swapToMenuAssets(boolean full)
  {
    // Sprites are released before the menu assets load, which lowers peak memory.
    Arena.releaseSprites();
    loadMenu((byte)2, full);
    if (full)
    {
      homeFormation = loadFormationPips(0);
      awayFormation = loadFormationPips(1);
    }
    System.gc();
  }
  
  private static void loadMatch()
  {
    if (squadPlayers == null)
    {
      homeKitChoice = 0;awayKitChoice = 1;
      // Teams are drawn only when homePick is still -1. Otherwise matchTeams keeps the teams
      // already loaded.
      if (homePick == -1)
      {
        openStream("/m");
        loadResource(788, 642);
        int j = MathUtil.nextRandom(5);
        int m = sectionOffsets[j];
        int n = MathUtil.nextRandom(resourceData[m]);
        int i = readShort(m, n);
        // Section 0 always pairs with itself. Any other first section pairs with a random section
        // from 1..4.
        int k = j != 0 ? sectionOffsets[(1 + MathUtil.nextRandom(4))] : m;
        int i1;
        // When both teams come from one section, the draw repeats until the index differs. This
        // only ends if that section holds at least two entries.
        if (k == m)
        {
          // Pick a second team from the same section that differs from the first
          byte b1 = resourceData[m];
          while ((i1 = MathUtil.nextRandom(b1)) == n) {}
        }
        else
        {
          i1 = MathUtil.nextRandom(resourceData[k]);
        }
        int i2 = readShort(k, i1);
        releaseResources();
        openStream("/o");
        loadResource(0, 23037);
        closeStream();
        loadTeam(0, i);
        loadTeam(1, i2);
        releaseResources();
        loadBadgeSheet();
        homeBadge = createClippedImage(badgeStrip, matchTeams[0][1], 12, 8, 7);
        // Compares the 3-bit fields at bit homeKitChoice*4 and awayKitChoice*4 of each team's
        // matchTeams[.][4]. When they match, the away side falls back to slot 0.
        if (6 * (matchTeams[0][4] >> (homeKitChoice << 2) & 0x7) == 6 * (matchTeams[1][4] >> (awayKitChoice << 2) & 0x7)) {
          awayKitChoice = 0;
        }
        // Stores a random value in 1..5.
        choiceTable[11][0] = (1 + MathUtil.nextRandom(5));
      }
      if (badgeStrip == null) {
        loadBadgeSheet();
      }
      awayBadge = createClippedImage(badgeStrip, matchTeams[1][1], 12, 8, 7);
      badgeStrip = null;
      loadPlayers(true);
    }
  }
  
  private static final void clearMenuImages()
  {
    headerEndImage = (pitchCorner = (pipIcon = (staminaIcons = (largeChartImage = null))));
    homeFormation = (awayFormation = null);
  }
  
  /**
   * The inverse of swapToMenuAssets, run by the exit steps that go back to the match (15 and 43 to 59,
   * 44 to 60): the menu images and the backdrop go, and the match sprites and the pitch that
   * swapToMenuAssets released come back.
   */
  private static final void swapToMatchAssets()
  {
    backdrop = null;
    clearMenuImages();
    Arena.loadPanels(true);
    System.gc();
  }
  
  public static final void clearAll()
  {
    backdrop = null;
    formationPositions = (formationVariants = (formationFigures = null));
    clearMenuImages();
    Arena.releaseBuffers(true);
    System.gc();
  }
  
  private static final void resetGame(boolean withMenu)
  {
    // Images, match state and sound are dropped before anything is loaded, so old and new assets
    // are not held together.
    releaseImages();
    Arena.clearState();
    squadPlayers = null;
    MusicMidlet.shutdownSound();
    loadMenuData();
    if (withMenu) {
      loadMenu((byte)1, true);
    } else {
      openStream("/l");
      backdrop = loadImage(0, 4409);
      releaseResources();
    }
    System.gc();
  }
  
  public static final byte[] readBytes(int offset, int length)
  {
    try
    {
      // The stream only moves forward, so offsets count from the start of the file opened by
      // openStream. Calls must come in ascending offset order, because a skip cannot go back to an
      // earlier byte.
      streamPosition = ((int)(streamPosition + resourceStream.skip(offset - streamPosition)));
    }
    catch (Throwable ignored) {}
    byte[] bytes = new byte[length];
    int read = 0;
    // Exceptions from read are ignored and the read is tried again, so this loop only ends once
    // exactly length bytes are counted.
    while (read != length) {
      try
      {
        read += resourceStream.read(bytes, read, length - read);
      }
      catch (Throwable ignored) {}
    }
    // The position advances by the requested length, not by what skip reported, keeping later
    // offsets relative to the file start.
    streamPosition += length;
    return bytes;
  }
  
  public static final void loadResource(int offset, int length)
  {
    // The old buffer is dropped and collected before the new one is allocated, so both are never
    // held at once.
    resourceData = null;
    System.gc();
    resourceData = readBytes(offset, length);
  }
  
  public static final void loadSecondResource(int offset, int length)
  {
    secondResource = null;
    System.gc();
    secondResource = readBytes(offset, length);
  }
  
  public static final void releaseResources()
  {
    closeStream();
    secondResource = (resourceData = null);
    crcTable = null;
    System.gc();
  }
  
  public static final void closeStream()
  {
    if (resourceStream != null) {
      try
      {
        resourceStream.close();
      }
      catch (Exception ignored) {}
    }
    resourceStream = null;
    System.gc();
  }
  
  // Writes the CRC-32 of bytes 37..crcOffset-1 at crcOffset, then decodes the buffer as an image
  public static final Image loadImageAt(int crcOffset)
  {
    // The table is built once and kept until releaseResources clears it. -306674912 is 0xEDB88320,
    // the reflected polynomial of standard CRC-32, so each entry is the CRC of one byte value.
    if (null == crcTable)
    {
      crcTable = new int['Ā'];
      for (int j = 0; j != 256; j++)
      {
        int m = j;
        for (int i = 8; i != 0; i--) {
          if (0 == (m & 0x1)) {
            m >>>= 1;
          } else {
            m = -306674912 ^ m >>> 1;
          }
        }
        crcTable[j] = m;
      }
    }
    // Standard CRC-32 starts from all ones and is inverted at the end. The result goes in
    // big-endian at crcOffset, so the buffer must have at least crcOffset+4 bytes.
    int k = -1;
    for (int i = 37; i != crcOffset; i++) {
      k = crcTable[((k ^ resourceData[i]) & 0xFF)] ^ k >>> 8;
    }
    int m = k ^ 0xFFFFFFFF;
    resourceData[crcOffset] = ((byte)(m >> 24));
    resourceData[(crcOffset + 1)] = ((byte)(m >> 16));
    resourceData[(crcOffset + 2)] = ((byte)(m >> 8));
    resourceData[(crcOffset + 3)] = ((byte)m);
    return Image.createImage(resourceData, 0, resourceData.length);
  }
  
  public static final void openStream(String path)
  {
    resourceStream = MusicMidlet.canvas.getClass().getResourceAsStream(path);
    streamPosition = 0;
  }
  
  private static final void loadPlayers(boolean bothTeams)
  {
    openStream("/o");
    loadResource(0, 23037);
    closeStream();
    matchTeams[0][2] |= 4096;
    if (bothTeams)
    {
      matchTeams[1][2] |= 4096;
    }
    int[] playerOffsets = new int[32];
    int k = 0;
    int m = 0;
    for (int i1 = 0; i1 < 32; i1++)
    {
      if (i1 == 0)
      {
        m = 0;
        k = matchTeams[0][0] + 116;
      }
      else if (i1 == 16)
      {
        m = 0;
        k = matchTeams[1][0] + 116;
      }
      // Each team has 16 big-endian 16-bit player offsets starting 116 bytes past matchTeams[t][0].
      // Entries 0..15 belong to team 0 and 16..31 to team 1.
      playerOffsets[i1] = (((resourceData[(k + m++)] & 0xFF) << 8) + (resourceData[(k + m++)] & 0xFF));
    }
    releaseResources();
    Unit.layoutCoords = new byte[44];
    int j = 32;
    // Per team, at most k players get staminaClass 0 and at most m get staminaClass 2, with k+m = 8. For
    // example, k=4 gives m=4 and the remaining players get 1. The counts are drawn again when j
    // reaches 16 for the second team.
    k = 3 + MathUtil.nextRandom(3);
    m = 8 - k;
    squadPlayers = new Unit[32];
    openStream("/p");
    loadResource(0, 27962);
    closeStream();
    do
    {
      if (j == 16)
      {
        k = 3 + MathUtil.nextRandom(3);
        m = 8 - k;
      }
      j--;
      // j counts down from 31 to 0, and j & 0xF is the player's index within its own team, 0..15.
      squadPlayers[j] = new Unit(j & 0xF);
      Unit unit = squadPlayers[j];
      int i1 = playerOffsets[j];
      unit.rosterIndex = j;
      // Three bytes pack six 4-bit attributes, lowest nibble first. For example, 0x12 0x34 0x56
      // gives attributes[0]=6, attributes[1]=5 and so on up to attributes[5]=1.
      int i4 = (resourceData[(i1++)] & 0xFF) << 16 | (resourceData[(i1++)] & 0xFF) << 8 | resourceData[(i1++)] & 0xFF;
      for (int i3 = 6; i3 > 0; i3--) {
        unit.attributes[(i3 - 1)] = ((byte)(i4 >> (i3 - 1 << 2) & 0xF));
      }
      // The high nibble is an exponent and the low nibble is kept as is. For example, 0x3A gives
      // positionBit 8 and appearanceBits 10.
      unit.positionBit = 1 << ((resourceData[i1] & 0xF0) >> 4);
      unit.appearanceBits = resourceData[i1] & 0xF;
      i1++;
      unit.skillBits = resourceData[i1];
      i1++;
      try
      {
        // readUTF also consumes the 2-byte length prefix, so the slice is the string length plus
        // 2.
        int i2 = ((resourceData[i1] & 0xFF) << 8) + (resourceData[(i1 + 1)] & 0xFF) + 2;
        unit.label = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, i1, i2)));
      }
      catch (Throwable error)
      {
        System.err.println("Error while loading player's name: " + error.toString());
      }
      int i = MathUtil.nextRandom(3);
      if ((k > 0) && (i == 1))
      {
        unit.staminaClass = 0;
        k--;
      }
      else if ((m > 0) && (i == 2))
      {
        unit.staminaClass = 2;
        m--;
      }
      else
      {
        unit.staminaClass = 1;
      }
    } while (0 != j);
    applyPlayerStatus();
    releaseResources();
  }

    /**
     * The image is decoded from the whole of resourceData, so the loaded resource must fill it
     * exactly.
     */
    public static final Image loadImage(int offset, int length)
    {
        loadResource(offset, length);
        return Image.createImage(resourceData, 0, resourceData.length);
    }

    private static Image loadImageChunk(int targetOffset, int sourceOffset, int byteCount) {
        System.arraycopy(secondResource, sourceOffset, resourceData, targetOffset, byteCount);
        return loadImageAt(targetOffset + byteCount);
    }

    /**
     * Copies byteCount bytes but passes the end position targetOffset + imageLength, so the image data may end before or
     * after the copied part.
     */
    public static final Image loadImageSlice(int targetOffset, int sourceOffset, int byteCount, int imageLength) {
        System.arraycopy(secondResource, sourceOffset, resourceData, targetOffset, byteCount);
        return loadImageAt(targetOffset + imageLength);
    }

    /**
     * Each store holds a single record with id 1, and the buffer size depends on the name. On any
     * failure the buffer is returned as it stands, so a record larger than the buffer gives back a
     * buffer filled only by the code that created it.
     */
    private static final byte[] loadRecordBytes(String storeName) {
        byte[] data;



        if (storeName.equals("cnf")) {
            data = new byte[20];
        }

        else if (storeName.equals("cup")) {
            data = new byte[cupRecordSize];
        }

        else if (storeName.equals("ml")) {
            data = new byte[ladderRecordSize];
        }

        else {
            data = new byte[leagueRecordSize];
        }

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);

            if (recordStore.getNumRecords() > 0) {

                recordStore.getRecord(1, data, 0);
            }
            else {

                data = buildRecordHeader();

                saveRecord(storeName, data, 20);
            }

            recordStore.closeRecordStore();

        } catch (Throwable th) {
        }

        return data;
    }

    /**
     * The store always keeps its data in record 1. That record is replaced when it exists and
     * added when it does not. Failures are ignored.
     */
    private static final void saveRecord(String storeName, byte[] record, int size) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, record, 0, size);
            }

            else {
                recordStore.addRecord(record, 0, size);
            }

            recordStore.closeRecordStore();
            return;
        } catch (Throwable th) {
            return;
        }
    }

    /**
     * A store that does not exist is ignored.
     */
    private static final void deleteRecord(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
            return;
        } catch (Throwable th) {
        }
    }

    private static final void loadBadgeSheet() {
        openStream("/n");
        badgeStrip = loadImage(0, 2891);

        releaseResources();
        return;
    }

    /**
     * Fills one matchTeams row with five values and the two names for a team record starting at
     * recordOffset in resourceData. The names land at matchTeamNames[teamSlot * 2] and [teamSlot * 2 + 1]. If
     * a name fails to decode, its slot keeps its old value.
     */
    private static final void loadTeam(int teamSlot, int recordOffset) {

        matchTeams[teamSlot] = new int[5];

        matchTeams[teamSlot][0] = recordOffset;

        matchTeams[teamSlot][1] = resourceData[recordOffset];

        matchTeams[teamSlot][2] = (resourceData[recordOffset + 112] & 255) << 6;

        // A 24-bit big-endian value is held in bytes 113 to 115 of the team record. The byte at
        // 112 is scaled by 64 through the shift left by 6.
        matchTeams[teamSlot][3] = ((resourceData[recordOffset + 113] & 255) << 16) | ((resourceData[recordOffset + 113 + 1] & 255) << 8) | (resourceData[recordOffset + 113 + 2] & 255);

        matchTeams[teamSlot][4] = resourceData[recordOffset + 148] & 255;

        try {

            // two length-prefixed UTF names follow the fixed team record
            recordOffset += 149;

            // readUTF expects the two-byte length prefix in the stream, so the stream spans the
            // length plus 2. For example, prefix bytes 0x00 0x05 give a 7-byte stream. The second
            // name starts right after the first.
            int firstNameLength = (((resourceData[recordOffset] & 255) << 8) | (resourceData[recordOffset + 1] & 255)) + 2;

            matchTeamNames[teamSlot << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, recordOffset, firstNameLength)));

            int secondNameOffset = recordOffset + firstNameLength;
            int secondNameLength = (((resourceData[secondNameOffset] & 255) << 8) | (resourceData[secondNameOffset + 1] & 255)) + 2;

            matchTeamNames[(teamSlot << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, secondNameOffset, secondNameLength)));

        } catch (Throwable th) {
            System.err.println("Error while loading team's name: " + th.toString());
        }
        
        return;
    }

    /**
     * Builds the team list for one section. The section starts with a count byte followed by
     * 16-bit big-endian record offsets. The offsets come from resourceData and the records from
     * secondResource. Each team gets five ints in clubStats, in the same order as in loadTeam, and
     * two names in clubNames.
     */
    private static void loadTeamList(int section) {

        openStream("/m");
        loadResource(788, 642);
        closeStream();

        listTeamCount = resourceData[sectionOffsets[section]];

        String[] teamNames = new String[listTeamCount << 1];

        int [] teamOffsets = new int[listTeamCount * 5];

        int entryPtr = sectionOffsets[section] + 1;

        int teamIndex = 0;
        int keptCount = 0;
        openStream("/o");
        loadSecondResource(0, 23037);
        closeStream();

        for (int i = 0; i < listTeamCount; i++) {

            // in section 5 only the teams whose bit is set in featureFlags are listed
            if (section != 5 || (featureFlags & (1 << i)) != 0) {


                // The first of the five ints is the record offset itself, and the next four are
                // read from the record at that offset.
                teamOffsets[teamIndex++] = (resourceData[entryPtr++] & 255) << 8 | resourceData[entryPtr++] & 255;

                int recordOffset = teamOffsets[teamIndex - 1];

                teamOffsets[teamIndex++] = secondResource[recordOffset] & 255;

                teamOffsets[teamIndex++] = (secondResource[recordOffset + 112] & 255) << 6;

                int packedStats = (secondResource[recordOffset + 113] & 255) << 16 | (secondResource[recordOffset + 113 + 1] & 255) << 8 | (secondResource[recordOffset + 113 + 2] & 255);
                teamOffsets[teamIndex++] = packedStats;

                teamOffsets[teamIndex++] = secondResource[recordOffset + 148] & 255;

                try {

                    int offset = recordOffset + 149;
                    recordOffset = offset;

                    int dataLen = ((secondResource[recordOffset] & 255) << 8 | secondResource[recordOffset + 1] & 255) + 2;

                    teamNames[keptCount << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondResource, offset, dataLen)));

                    int secondNameOffset = offset + dataLen;
                    dataLen = ((secondResource[secondNameOffset] & 255) << 8 | secondResource[secondNameOffset + 1] & 255) + 2;
                    teamNames[(keptCount << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondResource, secondNameOffset, dataLen)));

                    
                } catch (Throwable th) {
                    System.err.println("Error while loading team's name: "+ th.toString());
                }

                keptCount++;
            } else {
                // A skipped team still takes up its two offset bytes, so the pointer must advance
                // past them.
                entryPtr += 2;
            }
        }

        releaseResources();

        // In section 5 the teams kept are packed at the front of both arrays. The arrays are cut
        // to keptCount entries so that listTeamCount, clubNames and clubStats stay the same length.
        if (section == 5) {
            listTeamCount = keptCount;

            clubNames = new String[keptCount << 1];
            clubStats = new int[listTeamCount * 5];
            int dataIndex = 0;

            int team = 0;
            while (team < listTeamCount) {

                int i4 = dataIndex + 1;
                clubStats[dataIndex] = teamOffsets[dataIndex];

                int strIndex = i4 + 1;
                clubStats[i4] = teamOffsets[i4];

                int i6 = strIndex + 1;
                clubStats[strIndex] = teamOffsets[strIndex];

                int i8 = i6 + 1;
                clubStats[i6] = teamOffsets[i6];

                dataIndex = i8 + 1;
                clubStats[i8] = teamOffsets[i8];

                clubNames[team << 1] = teamNames[team << 1];
                clubNames[(team << 1) + 1] = teamNames[(team << 1) + 1];
                team++;
            }

            return;
        }

        clubNames = teamNames;
        clubStats = teamOffsets;


        return;
    }

    private static final void moveSelection() {
        if (cursorIndex >= itemCount) {
            return;
        }

        // Each currentLayout entry is three ints: an id, a type word whose top bit marks the entry
        // hidden in the demo version, and a target or choice index. The type is compared with
        // that bit masked off.
        int entry = cursorIndex * 3;

        if (inputEvent == 1) {
            requestedScreen = currentLayout[entry + 2];
        }

        else if (inputEvent == 2) {
            requestedScreen = previousScreen;
        }

        else
            if ( (newKeys & 8) != 0 && (currentLayout[entry + 1] & Integer.MAX_VALUE) == 1)
        {
                // Choice 14 is the game speed, which cycles through 0..11. It stores no position
                // in selectedChoiceRow.
                if (currentLayout[entry + 2] == 14) {

                    opponentCount = ++opponentCount % 12;
                }

                else {


                        // selectedChoiceRow[0] holds the selected position inside selectedChoiceRow, from 1 to
                        // length - 1. The last choice is left out for item 108 until bit 65536 is
                        // set, and for item 259 until bit 1048576 is set. For length 5 the range
                        // is 1..4, or 1..3 while the choice is locked.
                        selectedChoiceRow[0]++;


                        if (selectedChoiceRow[0] >= selectedChoiceRow.length ||
                                selectedChoiceRow[0] >= selectedChoiceRow.length - 1 &&
                                        (currentLayout[entry] == 108 && (featureFlags & 65536) == 0 || currentLayout[entry] == 259 && (featureFlags & 1048576) == 0)) {
                            selectedChoiceRow[0] = 1;
                        }
                    }
            }

        else if ( (newKeys & 4) != 0 && (currentLayout[entry + 1] & Integer.MAX_VALUE) == 1)
        {
            if (currentLayout[entry + 2] == 14) {
                if (--opponentCount < 0) {
                    opponentCount = 11;
                }
            }

            else if (--selectedChoiceRow[0] < 1) {
                if (currentLayout[entry] == 108 && (featureFlags & 65536) == 0 || currentLayout[entry] == 259 && (featureFlags & 1048576) == 0) {
                    selectedChoiceRow[0] = selectedChoiceRow.length - 2;
                }

                else {
                    selectedChoiceRow[0] = selectedChoiceRow.length - 1;
                }
            }
        }

        else
            if ( (newKeys & 32) != 0)
        {
            // In the demo version, entries with the top bit of their type word set are skipped.
            // At least one entry must have that bit clear, or this loop never ends.
            do {
                cursorIndex++;

                if (cursorIndex >= itemCount) {
                    cursorIndex = 0;
                }
            } while (demoVersion && (currentLayout[cursorIndex * 3 + 1] & Integer.MIN_VALUE) != 0);

            selectEntry(cursorIndex);
        }

        else if ( (newKeys & 16) != 0)
        {
            do {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = itemCount - 1;
                }

            } while (demoVersion &&
                    (currentLayout[(cursorIndex * 3) + 1] & Integer.MIN_VALUE) != 0);

        selectEntry(cursorIndex);
        }

        // After a change to entry 257, sound is stopped when the value is 213 and played
        // otherwise.
        if ( (newKeys & 12) != 0) {
            if (currentLayout[entry] == 257) {
                if (selectedChoiceRow[selectedChoiceRow[0]] == 213) {
                    MusicMidlet.stopSound();
                    return;
                }

                MusicMidlet.playSound(0, 1);
            }
        }
        
        return;
    }

    /**
     * Each row is 19 pixels high below a 12-pixel header. Four rows give 76 + 12 = 88. Seven
     * 14-pixel score columns start at x = 32 and alternate in colour.
     */
    private static final void drawTable(int rowCount, int top) {

        int scoreHeight = rowCount * 19;

        graphics.setColor(3819834);

        graphics.fillRect(0, top, 130, scoreHeight + 12);

        graphics.setColor(9016201);
        graphics.fillRect(0, top + 1, 130, 1);
        graphics.setColor(7042411);
        graphics.fillRect(0, top + 2, 130, 9);

        drawText(labels[105] + ' ' + String.valueOf(currentRound + 1), 0, top + 6, 6);

        int columnX = 32;

        int headerColumn = 0;
        while (headerColumn < 7) {
            drawText(labels[tableColumnLabels[headerColumn]], columnX + 7, top + 6, 3);
            if ((headerColumn & 1) != 0) {
                graphics.setColor(12297313);
            }

            else {
                graphics.setColor(15062438);
            }

            graphics.fillRect(columnX, top + 12, 14, scoreHeight);
            columnX += 14;
            headerColumn++;
        }

        int lineTop = top + 12;
        int itemIndex = 0;

        int rowCurrentVal;

        while (itemIndex < rowCount) {

        rowCurrentVal = firstItem + itemIndex;

            // Competition 9 numbers rows 1 to 4 within each group of four. Other competitions
            // number all rows in order.
            String rowNumber = competitionType == 9
                    ? String.valueOf((firstItem + itemIndex & 3) + 1)
                    : String.valueOf(firstItem + itemIndex + 1);

            drawText(rowNumber + '.', 12, lineTop + 11, 40);

            drawClubBadge(13, lineTop + 1, teamInfo[rankOrder[rowCurrentVal] * 3 + 1]);

            drawText(clubNames[rankOrder[rowCurrentVal]], 19, lineTop + 11, 17);

            int x = 32;
            int column = 0;
            while (column < 7) {
                // the player's own team row is highlighted
                if (rankOrder[rowCurrentVal] == 0) {
                    if ((column & 1) != 0) {
                        graphics.setColor(6662842);
                    }

                    else {
                        graphics.setColor(8766418);
                    }

                    graphics.fillRect(x, lineTop, 14, 19);
                    graphics.setColor(9008440);
                }

                // standingsTable holds 16 shorts per team, and the first seven are shown.
                drawText(String.valueOf(standingsTable[(rankOrder[rowCurrentVal] << 4) + column]), x + 7, lineTop + 9, 3);
                x += 14;
                column++;
            }
            graphics.setColor(9008440);

            graphics.fillRect(32, lineTop + 18, 130, 1);
            lineTop += 19;
            itemIndex++;
        }

        drawDivider(0, top + 11 + scoreHeight + 1, 130);
    }

    public final static void drawPrompts(boolean showOnly) {


        // inputEvent is cleared every call, so it reports only a press seen in this frame. -1 in
        // rightPromptLabel or leftPromptLabel hides that prompt.
        inputEvent = 0;

        // When showOnly is true, the right prompt appears only for entries of type 0.
        if (rightPromptLabel != -1 && (
                !showOnly || (currentLayout[cursorIndex * 3 + 1] & Integer.MAX_VALUE) == 0)) {


            graphics.drawImage(promptImage, 130, 130, 40);

            drawText(labels[rightPromptLabel], 129, 128, 40);

            if ((newKeys & 513) != 0) {
                inputEvent = 1;
                MusicMidlet.playSound(0, 1);
            }
        }

        if (leftPromptLabel != -1)
        {
            drawTransformed(graphics, promptImage,
                    0, 0, 34, 12,
                    2,
                    0,  130, 36);

            drawText(labels[leftPromptLabel], 1, 128, 36);
            if ((newKeys & 256) != 0) {
                inputEvent = 2;

                if (leftPromptLabel == 1) {
                    MusicMidlet.playSound(1, 1);
                }
            }
        }
        
        return;
    }

    private static final void selectEntry(int index) {
        if (index >= itemCount) {
            return;
        }
        int i = index * 3;
        // Only type-1 entries other than choice 14 get a choice row. moveSelection uses selectedChoiceRow
        // under this same condition, so the null set here is never read there.
        if ((currentLayout[i + 1] & Integer.MAX_VALUE) == 1 && currentLayout[i + 2] != 14) {
            selectedChoiceRow = choiceTable[currentLayout[i + 2]];
        }

        else {
            selectedChoiceRow = null;
        }

        return;
    }

    private static final String unlockedTeamNames(int firstTeam, int secondTeam) {
        openStream("/m");
        loadResource(788, 642);

        int offset = (sectionOffsets[5] + 1) + (firstTeam << 1);

        // The two offsets are taken from the section list before the /o data is loaded, because
        // loadResource fills resourceData and replaces that list. Adding 149 skips the fixed part
        // of the team record, so only the first name of each team is read.
        int firstNameOffset = ((resourceData[offset] & 255) << 8 | resourceData[offset + 1] & 255) + 149;

        int secondNameOffset = -1;
        String names = "";

        if (secondTeam != -1) {
            offset = (sectionOffsets[5] + 1) + (secondTeam << 1);
            
            secondNameOffset = ((resourceData[offset] & 255) << 8 | resourceData[offset + 1] & 255) + 149;
        }


        openStream("/o");
        loadResource(0, 23037);
        closeStream();


        int nameLength = 2 + ((resourceData[firstNameOffset] & 255) << 8 | resourceData[firstNameOffset + 1] & 255);
        try {
            names = new StringBuffer().append(DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, firstNameOffset, nameLength)))).append('|').toString();
        }

        catch (Throwable th2) {

        }

        if (secondTeam != -1) {

            nameLength = 2 + ((resourceData[secondNameOffset] & 255) << 8 | resourceData[secondNameOffset + 1] & 255);
            try {
                names = new StringBuffer().append(names).append(DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, secondNameOffset, nameLength)))).append('|').toString();
            }

            catch (Throwable th3) {
            }
        }

        releaseResources();
        
        return names;
    }

    private static final void checkAchievements(final boolean showTab) {

        String messages = "";
        int originalFlags = featureFlags;

        if ((featureFlags & 131072) == 0 && Arena.stats[0] > Arena.stats[1]) {
            featureFlags |= 131072;
            messages = new StringBuffer().append(messages).append(labels[6]).append('|').toString();
        }

        if ((featureFlags & 262144) == 0 && Arena.stats[0] - Arena.stats[1] > 2) {
            featureFlags |= 262144;
            messages = new StringBuffer().append(messages).append(labels[7]).append('|').toString();
        }

        if ((featureFlags & 524288) == 0) {

            int runLength = 0;
            Unit lastScorer = null;

            int index = Arena.goalScorers.length;

            // The list is walked from the end. Three entries in a row of the same player from side
            // 0 set the bit. Null entries and side-1 entries are passed over without
            // resetting the count.
            while (index-- > 0) {
                Unit unit;

                if ((unit = Arena.goalScorers[index]) != null && unit.side == 0) {

                    if (unit != lastScorer) {
                        runLength = 1;

                        lastScorer = unit;
                    }

                    else {

                        if (++runLength == 3) {
                            featureFlags |= 524288;
                            messages = new StringBuffer().append(messages).append(labels[8]).append('|').toString();
                            break;
                        }
                    }
                }
            }
        }

        if (showTab)
        {
            // In competition 9, a win is the score in standingsTable[0] reaching lastRound, or lastRound
            // - 3 when competitionCategory is above 5. In other competitions, a win is the player's team (0)
            // being first in rankOrder.
            boolean playerWon = (competitionType != 9 ? rankOrder[0] == 0: (competitionCategory <= 5 ?  (standingsTable[0] == lastRound):  (standingsTable[0] == lastRound - 3)));

            if (playerWon) {

                if ((featureFlags & 1048576) == 0) {

                    featureFlags |= 1048576;
                    messages = new StringBuffer().append(messages).append(labels[10]).append('|').toString();
                }

                if ((featureFlags & 65536) == 0 && choiceTable[1][0] == 3) {

                    featureFlags |= 65536;
                    messages = new StringBuffer().append(messages).append(labels[9]).append('|').toString();
                }


                // Because of the else-if chain, one win unlocks at most one message of this kind.
                if (competitionType == 9) {

                    if ((featureFlags & 512) == 0 && competitionCategory == 2) {

                        featureFlags |= 512;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(9, -1)).toString();
                    }


                    else if ((featureFlags & 2048) == 0 && competitionCategory == 1) {

                        featureFlags |= 2048;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(11, -1)).toString();
                    }


                    else if ((featureFlags & 4096) == 0 && competitionCategory == 4) {

                        featureFlags |= 4096;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(12, -1)).toString();
                    }

                    else if ((featureFlags & 2) == 0 && competitionCategory == 3) {

                        featureFlags |= 2;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(1, -1)).toString();
                    }

                    else if ((featureFlags & 256) == 0 && competitionCategory == 5) {

                        featureFlags |= 256;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(8, -1)).toString();

                    }

                    else if ((featureFlags & 1024) == 0 && competitionCategory == 6) {

                        featureFlags |= 1024;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(10, -1)).toString();
                    }

                    else if ((featureFlags & 64) == 0 && competitionCategory == 7) {

                        featureFlags |= 64;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(6, -1)).toString();
                    }

                    else if ((featureFlags & 128) == 0 && competitionCategory == 8) {

                        featureFlags |= 128;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(7, -1)).toString();
                    }
                }

                else if (competitionType == 8) {

                    if ((featureFlags & 1) == 0 && competitionCategory == 7) {

                        featureFlags |= 1;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(0, -1)).toString();
                    }


                    else if ((featureFlags & 4) == 0 && competitionCategory == 1) {

                        featureFlags |= 4;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(2, -1)).toString();
                    }


                    else if ((featureFlags & 8) == 0 && competitionCategory == 2) {

                        featureFlags |= 8;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(3, -1)).toString();
                    }


                    else if ((featureFlags & 16) == 0 && competitionCategory == 3) {

                        featureFlags |= 16;
                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(4, -1)).toString();
                    }


                    else if ((featureFlags & 32) == 0 && competitionCategory == 4) {

                        featureFlags |= 32;

                        messages = new StringBuffer().append(messages).append(unlockedTeamNames(5, -1)).toString();
                    }
                }

                else if ((featureFlags & 32768) == 0 && competitionCategory == 5) {

                    featureFlags |= 32768;
                    messages = new StringBuffer().append(messages).append(unlockedTeamNames(15, -1)).toString();
                }

                else if ((featureFlags & 24576) == 0 && competitionCategory == 7) {
                    featureFlags |= 24576;
                    messages = new StringBuffer().append(messages).append(unlockedTeamNames(13, 14)).toString();
                }

                titleLabel = 42;
                stackedScreenAfterMessage = screenAfterMessage;
                screenAfterMessage = requestedScreen;
                requestedScreen = 49;
            }

        } else if (currentRound == lastRound && competitionType == 10) {
            // When inTopDivision, the check moves from positions 0 and 1 to positions 9 and 8 of
            // rankOrder.
            if (!inTopDivision && (rankOrder[0] == 0 || rankOrder[1] == 0)) {
                divisionChanged = true;
                titleLabel = 42;
                stackedScreenAfterMessage = screenAfterMessage;
                screenAfterMessage = requestedScreen;
                requestedScreen = 49;
            } else if (inTopDivision && (rankOrder[9] == 0 || rankOrder[8] == 0)) {
                divisionChanged = true;
                titleLabel = 289;
                stackedScreenAfterMessage = screenAfterMessage;
                screenAfterMessage = requestedScreen;
                requestedScreen = 49;
            }
        }

        // Settings are saved only when a bit changed. requestedScreen 49 set by a win above is kept, so
        // the unlock screen with 50 is used only when no other screen was chosen.
        if (originalFlags != featureFlags) {
            saveConfig();
            // Each message ends with '|', so the joined text can be split on that character.
            unlockMessage = new StringBuffer().append(labels[5]).append('|').append(messages).toString();
            if (requestedScreen != 49) {
                titleLabel = 42;
                stackedScreenAfterMessage = screenAfterMessage;
                screenAfterMessage = requestedScreen;
                requestedScreen = 50;
            }
        }
    }

    /**
     * Returns the 16-bit big-endian value number entry after the one-byte count at position sectionStart. For
     * example, sectionStart = 10 and entry = 2 read bytes 15 and 16.
     */
    private static final int readShort(int sectionStart,int entry)
    {
        int position = sectionStart + 1 + (entry << 1);

        return (resourceData[position++] & 0xff) << 8 |
           resourceData[position] & 0xff;
    }

    /**
     * The panel is textBlockHeight + 8 high, but never more than maxHeight. For example, textBlockHeight 40
     * gives 48. textClipHeight is set to maxHeight - 2 when the text is clamped, and to 130 otherwise.
     */
    private static final void drawPanelHeader(int posY, int maxHeight) {

        int panelHeight;
        if (textBlockHeight + 8 > maxHeight) {
            panelHeight = maxHeight;

            textClipHeight = maxHeight - 2;
        } else {
            panelHeight = textBlockHeight + 8;
            textClipHeight = 130;
        }

        graphics.setColor(13948852);
        graphics.fillRect(0, posY, 130, panelHeight);

        drawDivider(0, posY + panelHeight, 130);
    }

    private static final void drawTitledPanel(int top, int maxHeight)
    {
        drawPanelHeader(top, maxHeight);
        drawTextBlock(labels[pageLabel], '|', 65, textY + 1, 17);
    }

    /**
     * helpPages holds four ints per variant and two per option: the first label index and the page count.
     * For example, variant = 2 and option = 1 use entries 4 and 5. currentPage is clamped to count - 1 before
     * it is added to that index.
     */
    private static final void startHelpPage(int variant, int option)
    {
        int lastPage = helpPages[(variant - 1 << 2) + (option - 1 << 1) + 1] - 1;

        if(currentPage >= lastPage)
            currentPage = lastPage;

        pageLabel = helpPages[(variant - 1 << 2) + (option - 1 << 1)] + currentPage;
        textBlockHeight = textHeight(labels[pageLabel], '|');
        textY = 46;
        delayCount = 24;
    }

    private static final void startLabelText(int labelIndex,int top)
    {
        pageLabel = labelIndex;
        textBlockHeight = textHeight(labels[pageLabel], '|');
        textY = top;
        delayCount = 24;
    }

    private static final void startLegendText(int choice)
    {
        pageLabel = choiceTable[9][choice];
        switch(pageLabel)
        {
        // Item 154 has no text. Its height grows with bannerOffset, so bannerOffset 4 gives 24.
        case 154:
            textBlockHeight = 12 + 3 * bannerOffset;
            break;

        default:
            textBlockHeight = textHeight(labels[pageLabel], '|');
            break;
        }
        textY = 33;
        delayCount = 24;
    }

    /**
     * Maps the lowest set bit to a group: bit 0 to 0, bits 1-2 to 1, bits 3-5 to 2, bits 6-7 to 3.
     * Zero, or only higher bits, also gives 0, the same as bit 0. Example: 0x10 gives 2.
     */
    private static final int positionGroup(int positionBit) {
        if ((positionBit & 1) != 0) {
            return 0;
        } else if ((positionBit & 6) != 0) {
            return 1;
        } else if ((positionBit & 56) != 0) {
            return 2;
        } else {
            if ((positionBit & 192) != 0) {
                return 3;
            }
            return 0;
        }
    }

    public static final void swapPlayers(int first, int second) {
        Unit unit = squadPlayers[first];
        // Each player's rosterIndex field is set to its new index so it keeps matching its slot. Swapping
        // an index with itself leaves everything as it was.
        unit.rosterIndex = second;
        squadPlayers[second].rosterIndex = first;
        squadPlayers[first] = squadPlayers[second];
        squadPlayers[second] = unit;
    }

    private static final void loadTrophyImage(boolean award) {
        int trophyBit = 0;
        // The stream must be open before any loadImage call and is released at the end. The
        // divisionChanged branch sets no screen and no bit, and an unmatched competitionCategory leaves titleLabel
        // as it was.
        openStream("/k");
        if (competitionType == 8) {
            if (competitionCategory == 7) {
                trophyImage = loadImage(5579, 689);
                if (award) {
                    titleLabel = 36;
                } else {
                    titleLabel = 204;
                }
                trophyBit = 1;
            } else {
                trophyImage = loadImage(4931, 648);
                switch (competitionCategory) {
                    case 1:
                        if (award) {
                            titleLabel = 25;
                        } else {
                            titleLabel = 173;
                        }
                        trophyBit = 2;
                        break;
                    case 2:
                        if (award) {
                            titleLabel = 30;
                        } else {
                            titleLabel = 175;
                        }
                        trophyBit = 4;
                        break;
                    case 3:
                        if (award) {
                            titleLabel = 33;
                        } else {
                            titleLabel = 176;
                        }
                        trophyBit = 8;
                        break;
                    case 4:
                        if (award) {
                            titleLabel = 38;
                        } else {
                            titleLabel = 178;
                        }
                        trophyBit = 16;
                        break;
                }
            }
        } else if (competitionType != 10) {
            switch (competitionCategory) {
                case 5:
                    trophyImage = loadImage(8640, 424);
                    if (award) {
                        titleLabel = 27;
                    } else {
                        titleLabel = 93;
                    }
                    trophyBit = 256;
                    break;
                case 6:
                    trophyImage = loadImage(8011, 629);
                    if (award) {
                        titleLabel = 26;
                    } else {
                        titleLabel = 92;
                    }
                    trophyBit = 128;
                    break;
                case 7:
                    trophyImage = loadImage(9064, 528);
                    if (award) {
                        titleLabel = 31;
                    } else {
                        titleLabel = 101;
                    }
                    trophyBit = 32;
                    break;
                case 8:
                    trophyImage = loadImage(9592, 608);
                    if (award) {
                        titleLabel = 28;
                    } else {
                        titleLabel = 100;
                    }
                    trophyBit = 64;
                    break;
                default:
                    trophyImage = loadImage(10200, 482);
                    switch (competitionCategory) {
                        case 1:
                            if (award) {
                                titleLabel = 24;
                            } else {
                                titleLabel = 91;
                            }
                            trophyBit = 512;
                            break;
                        case 2:
                            if (award) {
                                titleLabel = 29;
                            } else {
                                titleLabel = 94;
                            }
                            trophyBit = 1024;
                            break;
                        case 3:
                            if (award) {
                                titleLabel = 32;
                            } else {
                                titleLabel = 95;
                            }
                            trophyBit = 2048;
                            break;
                        case 4:
                            if (award) {
                                titleLabel = 37;
                            } else {
                                titleLabel = 96;
                            }
                            trophyBit = 4096;
                            break;
                    }
            }
        } else if (divisionChanged) {
            if (!inTopDivision) {
                trophyImage = loadImage(6880, 413);
            }
        } else if (competitionCategory == 7) {
            trophyImage = loadImage(7293, 718);
            trophyBit = 8192;
            if (award) {
                titleLabel = 35;
            } else {
                titleLabel = 274;
            }
        } else {
            trophyImage = loadImage(6268, 612);
            trophyBit = 16384;
            if (award) {
                titleLabel = 34;
            } else {
                titleLabel = 271;
            }
        }
        if (award) {
            // Each case sets its own bit, and loadTrophyPage tests the same flags by bit number, so
            // the values must stay single bits. The highest one used, 16384, keeps clear of the
            // short's sign bit. When no case matched, trophyBit is 0 and the flags are unchanged.
            trophyFlags = (short) (trophyFlags | trophyBit);
        }
        releaseResources();
    }

    private static final void setCompetitionTitle() {
        switch (competitionType) {
            case 8:
                titleLabel = 179;
                return;
            case 9:
                titleLabel = 98;
                return;
            case 10:
                titleLabel = 270;
                return;
            default:
                titleLabel = 199;
                return;
        }
    }

    private static final void buildPauseMenu() {
        int[] shootoutLayout;
        if (competitionType == 34) {
            if (!practiceFromQuickMatch) {
                int[] practiceLayout = layouts[18];
                // Sized for exactly one triple starting with 255.
                currentLayout = new int[(practiceLayout.length - 3)];
                int length = practiceLayout.length;
                int i = 0;
                for (int i2 = 0; i2 < length; i2 += 3) {
                    if (practiceLayout[i2] != 255) {
                        currentLayout[i + 0] = practiceLayout[i2 + 0];
                        currentLayout[i + 1] = practiceLayout[i2 + 1];
                        currentLayout[i + 2] = practiceLayout[i2 + 2];
                        i += 3;
                    }
                }
            } else {
                currentLayout = layouts[18];
            }
        } else if (competitionType == 35) {
            shootoutLayout = layouts[18];
            // Sized for exactly four dropped triples. layouts[18] must hold four triples starting
            // with one of the five listed values, or the copy leaves zeros at the end or runs past
            // the array.
            currentLayout = new int[(shootoutLayout.length - 12)];
            int length2 = shootoutLayout.length;
            int i3 = 0;
            for (int i4 = 0; i4 < length2; i4 += 3) {
                if (shootoutLayout[i4] != 217 && shootoutLayout[i4] != 151 && shootoutLayout[i4] != 12 && shootoutLayout[i4] != 255 && shootoutLayout[i4] != 237) {
                    currentLayout[i3 + 0] = shootoutLayout[i4 + 0];
                    currentLayout[i3 + 1] = shootoutLayout[i4 + 1];
                    currentLayout[i3 + 2] = shootoutLayout[i4 + 2];
                    i3 += 3;
                }
            }
        } else {
            currentLayout = layouts[17];
        }
        initList(-1, 4);
    }

    private static final void drawCrestGrid(int count, int left, int columns) {
        int i4;
        int top = 36;
        int gridHeight = gridRows << 5;
        graphics.setColor(13948852);
        graphics.fillRect(0, 32, 130, gridHeight);
        for (int item = 0; item < count; item++) {
            // Cells are 31 pixels apart across and 32 down. With three columns and left at 0, item 4
            // sits at (36, 68).
            int cellX = (left + 5) + ((item % columns) * 31);
            int cellY = top + ((item / columns) * 32);
            if (cursorIndex == item) {
                graphics.setColor(12320768);
                graphics.drawRect(cellX - 3, cellY - 3, 25, 29);
                graphics.setColor(16725525);
                graphics.drawRect(cellX - 2, cellY - 2, 23, 27);
            }
            int crest = firstSection + item;
            graphics.setColor(7042411);
            graphics.drawRect(cellX - 1, cellY - 1, 21, 25);
            graphics.setClip(cellX, cellY, 20, 24);
            // The crest image is a vertical strip of 24-pixel frames. Shifting it up by index * 24
            // under the 20x24 clip shows the frame of crest.
            graphics.drawImage(crestImage, cellX, cellY - (crest * 24), 20);
            if (demoVersion) {
                if (crest != 0) {
                    // In the demo version every item except index 0 is overlaid with three copies of
                    // lockedOverlay, 8 pixels apart.
                    for (i4 = cellY; i4 < cellY + 24; i4 += 8) {
                        graphics.drawImage(lockedOverlay, cellX, i4, 20);
                    }
                }
            }
            graphics.setClip(0, 0, 130, 130);
        }
        int barY = gridHeight + 32;
        drawStepBar(0, barY, 5, 130, 3);
        // sectionLabels holds pairs, and the second of each is a label index. Labels 174 and 177 move
        // on to the next entry whenever competitionCategory is not -1.
        i4 = sectionLabels[((firstSection + cursorIndex) << 1) + 1];
        if (competitionCategory != -1) {
            switch (i4) {
                case 174:
                    i4 = 175;
                    break;
                case 177:
                    i4 = 178;
                    break;
            }
        }
        drawText(labels[i4], 65, barY + 8, 3);
        // The clip shows only columns 5-9 of arrowStrip, placed at x 18. The right arrow draws
        // the same 5x6 region with transform 2.
        graphics.setClip(18, barY + 6, 5, 6);
        graphics.drawImage(arrowStrip, 13, barY + 6, 20);
        graphics.setClip(0, 0, 130, 130);
        drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 2, 107, barY + 6, 20);
    }

    private static final Image chooseListedTeam(int teamSlot, int listIndex) {
        // Copies record listIndex (five ints and two names) into slot teamSlot. The crop is chosen by
        // matchTeams[teamSlot][1].
        matchTeams[teamSlot] = new int[5];
        for (int field = 0; field < 5; field++) {
            matchTeams[teamSlot][field] = clubStats[(listIndex * 5) + field];
        }
        matchTeamNames[teamSlot << 1] = clubNames[listIndex << 1];
        matchTeamNames[(teamSlot << 1) + 1] = clubNames[(listIndex << 1) + 1];
        return createClippedImage(badgeStrip, matchTeams[teamSlot][1], 12, 8, 7);
    }

    public static final Image createClippedImage(Image image, int rowIndex, int width, int height, int rowHeight) {
        // The image gets one extra pixel each way because drawRect's outline covers width+1 by
        // height+1 pixels. The source sits at (1,1), shifted up so row rowIndex of height rowHeight is in view.
        // Row 3 with height 7 starts the source at y -20.
        Image createImage = Image.createImage(width + 1, height + 1);
        Graphics graphics = createImage.getGraphics();
        graphics.drawImage(image, 1, 1 + (rowIndex * (-rowHeight)), 20);
        graphics.setColor(0);
        graphics.drawRect(0, 0, width, height);
        return createImage;
    }

    public static final void loadGameData() {
        openStream("/r");
        loadResource(0, 808);
        closeStream();
        byte total = 0;
        formationVariants = new byte[20];
        formationFigures = new byte[30];
        int readPos = 0;
        int i2 = 0;
        int group = 0;
        // Three bytes for formationFigures alternate with one count byte; formationVariants[10..19] keeps the running start of each group
        while (group < 10) {
            if (i2 == 0) {
                int i4 = group * 3;
                formationFigures[i4++] = resourceData[readPos++];
                formationFigures[i4++] = resourceData[readPos++];
                formationFigures[i4] = resourceData[readPos++];
                i2 = 1;
                continue;
            }
            formationVariants[group] = resourceData[readPos++];
            formationVariants[group + 10] = total;
            total += formationVariants[group];
            group++;
            i2 = 0;
        }
        // Each formationPositions entry is 32 bytes, so the count total sets its size. With 40 header
        // bytes in the 808 read, total can be at most 24. Counts 2 and 3 give starts 0 and 2 and a
        // running total of 5.
        int i4 = total << 5;
        formationPositions = new byte[i4];
        int i5 = 0;
        while (i4 != i5) {
            formationPositions[i5++] = resourceData[readPos++];
        }
        releaseResources();
    }

    private static final void fillFormationPips(int formation, int[] pips) {
        // The first triple is fixed. The ten triples after it fill the other 30 of the 33 slots,
        // and formation becomes the byte offset of the entry's 32-byte block.
        pips[0] = -25;
        pips[1] = 0;
        pips[2] = 1;
        int out = 3;
        formation <<= 5;
        for (int pip = 1; pip < 11; pip++) {
            // Within an entry, bytes come in threes. The first is scaled by 27/128 and the second
            // by 15/128, both rounded to nearest; the third is a shift count. A byte of 100 gives
            // 21 and 12. Only 30 of the 32 bytes are read.
            pips[out++] = formationPositions[formation++] * 27 + 64 >> 7;
            pips[out++] = formationPositions[formation++] * 15 + 64 >> 7;
            pips[out++] = 1 << formationPositions[formation++];
        }
    }

    private static final int[] loadFormationPips(int teamSlot) {
        int[] pips = new int[33];
        fillFormationPips(formationIndex(matchTeams[teamSlot][2]), pips);
        return pips;
    }

    private static final void startTextScroll(int labelIndex, int unused) {
        pageLabel = labelIndex;
        textBlockHeight = textHeight(labels[pageLabel], '|');
        textY = 90;
        delayCount = 24;
    }

    private static final void updateTextScroll() {
        // Scrolls only when the text block is taller than the window; textBlockHeight holds that height.
        // After 24 idle ticks it moves up one pixel on even frameTick values. Once its bottom
        // clears the top, it wraps to just below the window.
        if (textBlockHeight > textClipHeight) {
            if (delayCount != 0) {
                delayCount--;
                return;
            }
            if (frameTick % 2 == 0) {
                textY--;
            }
            if (textY + textBlockHeight < textClipTop + 1) {
                textY = textClipTop + textClipHeight;
            }
        }
    }

    public static final int formationIndex(int code) {
        if ((code & 0x1000) != 0) {
            // Bit 12 picks the field layout. When it is set, the group is bits 8-11 and the offset
            // is bits 6-7. When it is clear, the group is bits 2-5 and the offset is bits 0-1. The
            // result is that group's start in formationVariants[10..19] plus the offset, so the group must
            // be 0-9. Example: 0x1345 gives group 3, offset 1, so formationVariants[13] + 1.
            return formationVariants[((code & 0xf00) >> 8) + 10] + ((code & 0xc0) >> 6);
        }
        return formationVariants[((code & 0x3c) >> 2) + 10] + (code & 3);
    }

    private static final void reloadSquad() {
        if (previousScreen == 48 || previousScreen == 50 || previousScreen == 49) {
            loadPlayers(false);
            // Reads matchTeams[0][2], so slot 0 must be filled first. Only focus 48-50 rebuilds it.
            homeFormation = loadFormationPips(0);
            System.gc();
        }
    }

    private static void loadTrophyPage() {
        openStream("/k");
        // A page with its bit set in trophyFlags gets its own image from trophyImageRanges. Any other page
        // gets the fixed image at offset 10682.
        if ((trophyFlags & 1 << currentPage) != 0) {
            trophyImage = loadImage(trophyImageRanges[currentPage][0], trophyImageRanges[currentPage][1]);
        } else {
            trophyImage = loadImage(10682, 216);
        }
        releaseResources();
    }

    private static final void initSoundChoice() {
        cursorIndex = 0;
        int[] choices = choiceTable[2];
        int count = choices.length - 1;
        currentLayout = new int[count * 3];
        for (int item = 0; item < count; item++) {
            int base = item * 3;
            // Element 0 of choiceTable[2] is left out. Each other entry becomes a triple (value,
            // 0, -1), so four entries give three triples.
            currentLayout[base] = choices[item + 1];
            currentLayout[base + 1] = 0;
            currentLayout[base + 2] = -1;
        }
        initList(-1, 1);
        rightPromptLabel = 208;
        leftPromptLabel = -1;
    }

    private static final void loadCharMap(byte[] codeToGlyph, int offset, int glyphCount) {
        loadResource(offset, glyphCount);
        for (int code = 0; code < codeToGlyph.length; code++) {
            codeToGlyph[code] = -1;
        }
        for (int glyph = 0; glyph < glyphCount; glyph++) {
            // Builds an inverse lookup. The resource lists one character code per glyph, so codeToGlyph
            // maps a code to its glyph index and -1 means no glyph. codeToGlyph must cover every code
            // present. A repeated code keeps its last glyph, and past 128 glyphs the stored
            // indices wrap negative.
            codeToGlyph[resourceData[glyph] & 0xff] = (byte) glyph;
        }
    }

    public static final void setFont(Sprite sprite, byte[] glyphMap) {
        currentFont = sprite;
        currentCharMap = glyphMap;
        // Frame 0's height becomes the line height used by all text layout.
        bannerOffset = sprite.getFrameHeight(0, 0);
    }

    public static final int charWidth(char ch) {
        return currentFont.getFrameWidth(0, currentCharMap[ch]);
    }

    public static final int stringWidth(String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        if (length == 0) {
            return 0;
        }
        char[] chars = new char[length];
        text.getChars(0, length, chars, 0);
        int width = 0;
        int index = length;
        // Spaces and '|' count as 4 pixels, and characters with no glyph take the width of 'Z'.
        // "AB" with glyphs 5 and 6 wide gives 10.
        while (index-- > 0) {
            char ch = chars[index];
            if (ch != ' ' && ch != '|') {
                byte glyph = currentCharMap[ch];
                if (glyph == -1) {
                    glyph = currentCharMap[90];
                }
                width += currentFont.getFrameWidth(0, glyph);
            } else {
                width += 4;
            }
        }
        // Neighbouring glyphs overlap by one pixel
        return width - (length - 1);
    }

    private static final String[] loadStrings(char fileLetter, int count) {
        String[] strings = new String[count];
        DataInputStream stream = new DataInputStream(MusicMidlet.canvas.getClass()
                .getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(fileLetter)).toString()));
        int index = 0;
        while (index < count) {
            // Any failure discards the partial result and returns null, so callers must check for
            // null.
            try {
                strings[index] = stream.readUTF();
                index++;
            } catch (Throwable e) {
                System.err.println(new StringBuffer().append("Error while loading strings: ").append(e.toString())
                        .toString());
                try {
                    stream.close();
                } catch (Throwable t) {
                }
                return null;
            }
        }
        try {
            stream.close();
        } catch (Throwable t) {
        }
        return strings;
    }

    private static void setTextClip(int top, int height) {
        textClipTop = top;
        textClipHeight = height;
    }

    private static final int countLines(String text, char separator) {
        // Counts separators plus one, so an empty string is still one line.
        int lines = 0;
        int position = 0;
        do {
            position = text.indexOf(separator, position);
            lines++;
            if (position != -1) {
                position++;
            }
        } while (position != -1);
        return lines;
    }

    public static final int textHeight(String text, char separator) {
        // Lines are 3 pixels apart with no gap after the last one. With a glyph height of 8, two
        // lines give 19.
        return countLines(text, '|') * (bannerOffset + 3) - 3;
    }

    public static final void drawTextBlock(String text, char separator, int x, int y, int anchor) {
        int lines = countLines(text, '|');
        int length = text.length();
        int lineStart = 0;
        // Vertical alignment applies to the whole block. Each line is then drawn top-anchored,
        // with bits 0x02, 0x10, 0x20 and 0x40 cleared and the horizontal bits passed through.
        if ((anchor & 0x40) != 0 || (anchor & 2) != 0) {
            y -= (lines * bannerOffset + (lines - 1) * 3) >> 1;
        }
        if ((anchor & 0x20) != 0) {
            y -= lines * bannerOffset + (lines - 1) * 3;
        }
        int lineAnchor = anchor & ~0x72;
        graphics.setClip(0, textClipTop, 130, textClipHeight);
        int lineEnd;
        // Stops once a line starts below the text window, and skips lines that end above it.
        for (; lineStart < length && y < textClipTop + textClipHeight; lineStart = lineEnd + 1, y += bannerOffset + 3) {
            lineEnd = text.indexOf('|', lineStart);
            if (lineEnd == -1) {
                lineEnd = length;
            }
            if (y + bannerOffset >= textClipTop) {
                drawText(text.substring(lineStart, lineEnd), x, y, lineAnchor | 0x10);
            }
        }
        graphics.setClip(0, 0, 130, 130);
    }

    public static final void drawText(String text, int x, int y, int anchor) {
        int length = text.length();
        char[] chars = new char[length];
        int[][] glyphs = new int[length][2];
        int totalWidth = 0;
        text.getChars(0, length, chars, 0);
        for (int i5 = 0; i5 < length; i5++) {
            if (chars[i5] != ' ' && chars[i5] != '|') {
                byte glyph = currentCharMap[chars[i5] & 0xff];
                if (glyph == -1) {
                    glyph = currentCharMap[90];
                }
                glyphs[i5][0] = glyph;
                glyphs[i5][1] = currentFont.getFrameWidth(0, glyph);
                totalWidth += glyphs[i5][1];
            } else {
                glyphs[i5][0] = -1;
                glyphs[i5][1] = 4;
                totalWidth += 4;
            }
        }
        int width = totalWidth - (length - 1);
        // The anchor bits follow Graphics: HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32, BASELINE 64.
        // Baseline is treated like vertical centre, and left and top need no shift.
        if ((anchor & 0x42) != 0) {
            y -= bannerOffset >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= bannerOffset;
        }
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        for (int i6 = 0; i6 < length; i6++) {
            if (glyphs[i6][0] != -1) {
                Sprite sprite = currentFont;
                sprite.frame = glyphs[i6][0];
                sprite.dataOffset = sprite.frameStart + sprite.frame * (4 * sprite.layerCount);
                currentFont.draw(x, y, 0, false);
            }
            // Advancing by width minus one overlaps neighbouring glyphs by a pixel, which matches
            // stringWidth.
            x += glyphs[i6][1] - 1;
        }
    }

    /**
     * Builds the 20-byte config record. Multi-byte fields are stored high byte first. featureFlags
     * keeps only its low 24 bits; the sizes and trophyFlags keep 16 bits each.
     */
    private static final byte[] buildRecordHeader() {
        // Ties the record to the MIDlet-Version property, since any change to that string changes
        // bytes 0-3. getAppProperty returns null for an absent property, so the property must be
        // set.
        int hashCode = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] record = new byte[20];
        record[0] = (byte) (hashCode >> 24);
        record[1] = (byte) ((hashCode >> 16) & 255);
        record[2] = (byte) ((hashCode >> 8) & 255);
        record[3] = (byte) (hashCode & 255);
        record[4] = languageChosen;
        record[5] = languageIndex;
        // Four 1-based choices are packed into one byte: choiceTable[3] in bit 0, [4] in bits 1-2,
        // [1] in bits 3-4 and [0] from bit 5 up. Each must stay within its field (1-2, 1-4, 1-4,
        // 1-8) or it spills into the next. Choices 2, 3, 1, 2 give 1 + 4 + 0 + 32 = 37.
        record[6] = (byte) ((choiceTable[3][0] - 1) + ((choiceTable[4][0] - 1) << 1) + ((choiceTable[1][0] - 1) << 3) + ((choiceTable[0][0] - 1) << 5));
        record[7] = quickMatchIntroDone;
        record[8] = (byte) ((featureFlags >> 16) & 255);
        record[9] = (byte) ((featureFlags >> 8) & 255);
        record[10] = (byte) (featureFlags & 255);
        record[11] = savedRunFlags;
        record[12] = (byte) ((cupRecordSize >> 8) & 255);
        record[13] = (byte) (cupRecordSize & 255);
        record[14] = (byte) ((leagueRecordSize >> 8) & 255);
        record[15] = (byte) (leagueRecordSize & 255);
        record[16] = (byte) ((ladderRecordSize >> 8) & 255);
        record[17] = (byte) (ladderRecordSize & 255);
        record[18] = (byte) ((trophyFlags >> 8) & 255);
        record[19] = (byte) (trophyFlags & 255);
        return record;
    }

    private static final void saveConfig() {
        // The length must match the 20 bytes that buildRecordHeader produces.
        saveRecord("cnf", buildRecordHeader(), 20);
    }

    private static final void initCompetitionState() {
        int entrantCount;
        int size;
        knockedOut = false;
        fixtureCount = 0;
        int remaining;
        if (competitionType == 8) {
            entrantCount = 20;
            size = 320;
            lastRound = 19;
            rankOrder = new byte[20];
            remaining = 20;
            // Fills rankOrder with 0..19 in order, counting down. lastRound is one less than the
            // slot count.
            while (true) {
                int slot = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                rankOrder[slot] = (byte) slot;
                remaining = slot;
            }
            groupStage = false;
            bracketRounds = 0;
            choiceTable[10][0] = 2;
        } else if (competitionType == 10) {
            entrantCount = 10;
            size = 160;
            lastRound = 9;
            inTopDivision = false;
            otherDivision = new int[10];
            rankOrder = new byte[10];
            remaining = 10;
            while (true) {
                int slot = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                rankOrder[slot] = (byte) slot;
                remaining = slot;
            }
            groupStage = false;
            bracketRounds = 0;
            divisionChanged = false;
            choiceTable[10][0] = 2;
        } else {
            int shift;
            // Sets the slot count: 32 for competitionCategory 7, and 16 for 6 or above 7. From round 4 on,
            // the count is halved and the shift drops from 4 to 1. competitionCategory 7 in round 2 gives 32
            // << 4 = 512 scores; in round 5 it gives 16 << 1 = 32.
            if (competitionCategory > 5) {
                if (competitionCategory == 7) {
                    entrantCount = 32;
                    lastRound = 7;
                    bracketRounds = 3;
                } else {
                    entrantCount = 16;
                    lastRound = 6;
                    bracketRounds = 2;
                }
                if (currentRound <= 3) {
                    shift = 4;
                    groupStage = true;
                    rankOrder = new byte[entrantCount];
                    remaining = entrantCount;
                    while (true) {
                        int slot = remaining - 1;
                        if (remaining <= 0) {
                            break;
                        }
                        rankOrder[slot] = (byte) slot;
                        remaining = slot;
                    }
                    // choiceTable[10][0] is 2 wherever rankOrder is rebuilt as 0..n-1, and 1
                    // otherwise. In those other branches rankOrder keeps its earlier contents.
                    choiceTable[10][0] = 2;
                } else {
                    shift = 1;
                    entrantCount >>= 1;
                    groupStage = false;
                    choiceTable[10][0] = 1;
                }
            } else {
                shift = 1;
                entrantCount = 16;
                lastRound = 4;
                bracketRounds = 3;
                groupStage = false;
                choiceTable[10][0] = 1;
            }
            size = entrantCount << shift;
        }
        // teamInfo holds three ints per slot. standingsTable holds the slot count shifted by shift,
        // so 320 for 20 slots and 160 for 10.
        teamInfo = new int[(entrantCount * 3)];
        standingsTable = new short[size];
        teamCount = entrantCount;
    }

    // Skips the first length-prefixed string of the entry and reads the second one.
 	private static final String loadCompetitionTeamName(int offset) {
		try {
			int start = offset + 149;
			// The entry's data starts 149 bytes in with a length-prefixed string. Both lengths are
			// big-endian 16-bit values, and nameLength includes its own 2 prefix bytes, as readUTF
			// expects.
			int nameStart = start + (((resourceData[start] & 0xFF) << 8 | resourceData[start + 1] & 0xFF) + 2);
			int nameLength = ((resourceData[nameStart] & 0xFF) << 8 | resourceData[nameStart + 1] & 0xFF) + 2;
			return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(
							resourceData, nameStart, nameLength)));
		} catch (Throwable throwable) {
			// Any failure, including a read past the array, yields null.
			System.err.println(new StringBuffer().append("Error while loading team's name for a competition: ").append(throwable.toString()).toString());
			return null;
		}
	}

    // Result: [0] home goals, [1] away goals, [2..4] home scorer slots, [5..7] away scorer slots.
    private static final int[] simulateMatch(int home, int away) {
        int homeStrength = teamInfo[home * 3 + 2];
		int awayStrength = teamInfo[away * 3 + 2];
		int extra = 0;
		int bonusGoals = 0;
		if (MathUtil.nextRandom(6) == 5)
			bonusGoals = MathUtil.nextRandom(3);
		int drawWeight = 0;
		// In modes 8 and 10, or above competitionCategory 5 in the first three rounds, a draw band of half
		// the summed strength joins the roll: strengths 40 and 60 add 50.
		if ((competitionType == 8) || (competitionType == 10) || ((competitionCategory > 5) && (currentRound < 3)))
			drawWeight = homeStrength + awayStrength >> 1;
		int homeGoals;
		int awayGoals;
		int roll = MathUtil.nextRandom(homeStrength + awayStrength + drawWeight);
		if (roll < homeStrength) {
			awayGoals = MathUtil.nextRandom(2);
			// The winner scores at least one goal more than the loser; bonusGoals only raises the
			// ceiling.
			homeGoals = awayGoals + 1 + MathUtil.nextRandom(3 - awayGoals + bonusGoals);
		} else if (roll < homeStrength + awayStrength) {
			homeGoals = MathUtil.nextRandom(2);
			awayGoals = homeGoals + 1 + MathUtil.nextRandom(3 - homeGoals + bonusGoals);
		} else {
			awayGoals = homeGoals = MathUtil.nextRandom(2);
		}
		int[] result = new int[8];
		result[0] = homeGoals;
		result[1] = awayGoals;
		int goalsLeft = homeGoals;
		while (goalsLeft-- > 0) {
			// Each goal goes to one of three scorer slots, which recordScorers maps to positions
			// 10, 9 and 8.
			result[(2 + MathUtil.nextRandom(3))]++;
		}
		goalsLeft = awayGoals;
		while (goalsLeft-- > 0) {
			result[(5 + MathUtil.nextRandom(3))]++;
		}
		return result;
	}

    // Orders teams by points, then goal difference, then goals scored.
    private static final void sortStandings(int from, int to) {
		int taken = 0;
		// Selection sort with a bitmask of taken teams, so team indices must stay below 32. Strict
		// comparisons keep the lower index on a full tie.
		for (int place = from; to != place; place++) {
			int bestPoints = -1;
			int bestDiff = -128;
			int bestGoals = -1;
			int best = -1;
			for (int team = from; to != team; team++)
				if ((taken & 1 << team) == 0) {
					int base = team << 4;
					int points = standingsTable[base];
					int diff = standingsTable[(base + 6)];
					int goals = standingsTable[(base + 4)];
					if (points > bestPoints) {
						bestPoints = points;
						bestDiff = diff;
						bestGoals = goals;
						best = team;
					} else if (points == bestPoints) {
						bestPoints = points;
						if (diff > bestDiff) {
							bestDiff = diff;
							bestGoals = goals;
							best = team;
						} else if ((diff == bestDiff) && (goals > bestGoals)) {
							bestPoints = points;
							bestGoals = goals;
							best = team;
						}
					}
				}
			rankOrder[place] = ((byte) best);
			taken |= 1 << best;
		}
    }

    // Standing entry: [0] points, [1] wins, [2] draws, [3] losses, [4] goals for,
    // [5] goals against, [6] goal difference, [7] goals in the last match.
    private static final void recordResult(int homeBase, int awayBase, short homeGoals, short awayGoals) {
		// Last-match goals are overwritten while the rest accumulate. A win gives 3 points and a
		// draw 1.
		standingsTable[(homeBase + 7)] = homeGoals;
		standingsTable[(awayBase + 7)] = awayGoals;
		standingsTable[(homeBase + 4)] =  ((short)(standingsTable[(homeBase + 4)] + homeGoals));
		standingsTable[(homeBase + 5)] =  ((short)(standingsTable[(homeBase + 5)] + awayGoals));
		standingsTable[(homeBase + 6)] =  ((short)(standingsTable[(homeBase + 6)] + homeGoals));
		standingsTable[(homeBase + 6)] =  ((short)(standingsTable[(homeBase + 6)] - awayGoals));
		standingsTable[(awayBase + 4)] =  ((short)(standingsTable[(awayBase + 4)] + awayGoals));
		standingsTable[(awayBase + 5)] =  ((short)(standingsTable[(awayBase + 5)] + homeGoals));
		standingsTable[(awayBase + 6)] =  ((short)(standingsTable[(awayBase + 6)] + awayGoals));
		standingsTable[(awayBase + 6)] =  ((short)(standingsTable[(awayBase + 6)] - homeGoals));
		if (homeGoals > awayGoals) {
			standingsTable[(homeBase + 1)] =  ((short)(standingsTable[(homeBase + 1)] + 1));
			standingsTable[homeBase] =  ((short)(standingsTable[homeBase] + 3));
			standingsTable[(awayBase + 3)] =  ((short)(standingsTable[(awayBase + 3)] + 1));
		} else if (awayGoals > homeGoals) {
			standingsTable[(awayBase + 1)] =  ((short)(standingsTable[(awayBase + 1)] + 1));
			standingsTable[awayBase] =  ((short)(standingsTable[awayBase] + 3));
			standingsTable[(homeBase + 3)] =  ((short)(standingsTable[(homeBase + 3)] + 1));
		} else {
			standingsTable[(awayBase + 2)] =  ((short)(standingsTable[(awayBase + 2)] + 1));
			standingsTable[awayBase] =  ((short)(standingsTable[awayBase] + 1));
			standingsTable[(homeBase + 2)] =  ((short)(standingsTable[(homeBase + 2)] + 1));
			standingsTable[homeBase] =  ((short)(standingsTable[homeBase] + 1));
		}
    }

    private static final void resetCompetitions(boolean all) {
        if ((competitionType == 9) || (all)) {
			// Bit 0 is mode 8, bit 1 mode 9, bit 2 mode 10. Each one's progress and saved data are
			// cleared together, and the state is saved once at the end.
			savedRunFlags =  ((byte)(savedRunFlags & 0xFFFFFFFD));
			cupRecordSize = 0;
			deleteRecord("cup");
		}
		if ((competitionType == 8) || (all)) {
			savedRunFlags =  ((byte)(savedRunFlags & 0xFFFFFFFE));
			leagueRecordSize = 0;
			deleteRecord("lg");
		}
		if ((competitionType == 10) || (all)) {
			savedRunFlags =  ((byte)(savedRunFlags & 0xFFFFFFFB));
			ladderRecordSize = 0;
			deleteRecord("ml");
		}
		saveConfig();
    }

    // Builds the knockout draw from the group rankings; fails if the player's team did not qualify.
    private static final boolean setupKnockoutStage() {
        int shift;
        // The player's team is index 0 and goes on only as group winner or runner-up. As
        // runner-up, shift swaps the picks so it still lands in order[0].
        if (rankOrder[0] == 0) {
			shift = 0;
		} else {
			if (rankOrder[1] != 0) {
				return false;
			}
			shift = 1;
		}
		choiceTable[10][0] = 1;
		int half = teamCount >> 1;
		int[] order = new int[half];
		int k = 0;
		// Each step of 8 ranking slots covers two groups of four, whose top two sit at ranks 0-1
		// and 4-5. Each winner meets the other group's runner-up, and the second pairing goes into
		// the other half of the draw.
		for (int group = 0; group < teamCount; group += 8) {
			order[k] = rankOrder[(group + shift)];
			order[(k + 1)] = rankOrder[(group + 5 - shift)];
			order[(k + (half >> 1))] = rankOrder[(group + 1 - shift)];
			order[(k + (half >> 1) + 1)] = rankOrder[(group + 4 + shift)];
			k += 2;
		}
		String[] names = new String[half];
		int[] info = new int[half * 3];
		k = 0;
		for (int n = 0; n < half; n++) {
			int team = order[n];
			names[n] = clubNames[team];
			int base = team * 3;
			info[(k++)] = teamInfo[base];
			info[(k++)] = teamInfo[(base + 1)];
			info[(k++)] = teamInfo[(base + 2)];
		}
		clubNames = names;
		teamInfo = info;
		teamCount = half;
		// Knockout slots use two shorts each; the first holds the wins that drawWinnerPath reads.
		standingsTable = new short[half << 1];
		groupStage = false;
		return true;
    }

    private static final void drawWinnerPath(int x, int y, int step, int slot, int rounds, boolean rightSide) {
        int wins = standingsTable[slot << 1];
		if (wins <= 0) {
			return;
		}
		graphics.setColor(16711680);
		for (int round = 0; round < wins; round++)
			if (round >= rounds) {
				if (!rightSide) {
					graphics.fillRect(x, y, 16, 1);
					continue;
				}
				graphics.fillRect(x - 16, y, 16, 1);
			} else {
				if (rightSide) {
					x -= 4;
				}
				graphics.fillRect(x, y, 4, 1);
				if (!rightSide) {
					x += 4;
				}
				// Bit round of the slot tells whether this team was the lower entry at that level,
				// so its path climbs to the junction. step doubles because junctions widen each
				// round.
				if ((slot & 1 << round) != 0) {
					graphics.drawLine(x, y, x, y - step);
					y -= step;
				} else {
					graphics.drawLine(x, y, x, y + step);
					y += step;
				}
				step <<= 1;
			}
    }

    private static final void drawBracket(int x, int y, int slot, int depth, int rounds, boolean rightSide) {
        int height = 48 >> depth;
		int top = y - (height >> 1);
		int bottom = y + (height >> 1);
		graphics.setColor(4868927);
		graphics.drawLine(x, top, x, bottom);
		if (!rightSide) {
			x -= 4;
		}
		graphics.fillRect(x, top, 4, 1);
		graphics.fillRect(x, bottom, 4, 1);
		if (rightSide) {
			x += 4;
		}
		int child = slot << 1;
		depth++;
		if (depth < rounds) {
			drawBracket(x, top, child, depth, rounds, rightSide);
			drawBracket(x, bottom, child + 1, depth, rounds, rightSide);
		} else {
			if (rightSide) {
				// Right-side leaves follow the left ones. With 3 rounds the left leaves are slots
				// 0-7 and the right ones 8-15, each owning three teamInfo ints.
				child += 1 << rounds;
			}
			drawWinnerPath(x, top, height >> 1, child, rounds, rightSide);
			drawWinnerPath(x, bottom, height >> 1, child + 1, rounds, rightSide);
			if (!rightSide) {
				x -= 12;
			}
			drawClubBadge(x, top - 4, teamInfo[(child * 3 + 1)]);
			drawClubBadge(x, bottom - 4, teamInfo[((child + 1) * 3 + 1)]);
		}
    }

    // Round-robin pairings for the current round, as consecutive pairs of team indices.
    private static final byte[] createFixtures(int count) {
		int total = count << 1;
		byte[] first = new byte[count];
		byte[] second = new byte[count];
		byte[] pairs = new byte[total];
		// Team 0 stays fixed and the others rotate by currentRound, wrapping from total back to 1
		// so 0 is never reused. With 4 teams, round 0 gives (0,3),(1,2) and round 1 gives
		// (0,1),(2,3). currentRound must stay below total - 1, because the first value is not
		// wrapped.
		byte next = ((byte)(currentRound + 1));
		first[0] = 0;
		for (int m = 1; m < count; m++) {
			first[m] =  next++;
			if (next == total) {
				next = 1;
			}
		}
		for (int m = count; m-- > 0;) {
			second[m] =  next++;
			if (next == total) {
				next = 1;
			}
		}
		for (int m = 0; m < count; m++) {
			pairs[(m << 1)] =  first[m];
			pairs[(1 + (m << 1))] =  second[m];
		}
		return pairs;
    }

    private static final int readStandings(byte[] data, int offset) {
		for (int team = 0; teamCount != team; team++) {
			short wins = (short)(data[(offset++)] & 0xFF);
			short draws = (short)(data[(offset++)] & 0xFF);
			short goalsFor = (short)((data[(offset++)] & 0xFF) << 8 | data[(offset++)] & 0xFF);
			short goalsAgainst = (short)((data[(offset++)] & 0xFF) << 8 | data[(offset++)] & 0xFF);
			// Six bytes per team. Losses, points and difference are rebuilt, so currentRound must
			// be set before reading. Last-match goals are not stored.
			int base = team << 4;
			standingsTable[(base + 1)] = wins;
			standingsTable[(base + 2)] = draws;
			standingsTable[(base + 4)] = goalsFor;
			standingsTable[(base + 5)] = goalsAgainst;
			standingsTable[(base + 3)] =  ((short)(currentRound - wins - draws));
			standingsTable[base] =  ((short)(wins * 3 + draws));
			standingsTable[(base + 6)] =  ((short)(goalsFor - goalsAgainst));
		}
		return offset;
    }

    private static final int writeStandings(byte[] data, int offset) {
		for (int team = 0; teamCount != team; team++) {
			int base = team << 4;
			// Wins and draws get one byte each, so only 0-255 survive a save.
			data[(offset++)] =  ((byte)standingsTable[(base + 1)]);
			data[(offset++)] =  ((byte)standingsTable[(base + 2)]);
			short goalsFor = standingsTable[(base + 4)];
			data[(offset++)] =  ((byte)(goalsFor >> 8));
			data[(offset++)] =  ((byte)goalsFor);
			short goalsAgainst = standingsTable[(base + 5)];
			data[(offset++)] =  ((byte)(goalsAgainst >> 8));
			data[(offset++)] =  ((byte)goalsAgainst);
		}
		return offset;
    }

    // Applies stored player states to the squad and replaces unavailable starters from the bench.
    private static final void applyPlayerStatus()
    {
        if (playerRecords != null)
        {
            int team = teamInfo[0];
            for (int j = playerRecords.length; j-- > 0;)
            {
                int record = playerRecords[j];
                byte status;
                // A record packs the position in bits 0-3, the team id in bits 4-19, a 3-bit state
                // in bits 20-22 and the goal count from bit 23 up. The low 20 bits are the lookup
                // key.
                if ((record & 0xFFFF0) >> 4 == team && (status = (byte) ((record & 0x700000) >> 20)) != 0)
                {
                    int position = record & 0xF;
                    for (int n = 16; n-- > 0;)
                    {
                        Unit unit = squadPlayers[n];
                        if (position == unit.kind)
                        {
                            unit.cardFlags = status;
                            // A state with bit 2 set, or with both low bits set, marks the player
                            // dead, so he is replaced below.
                            if ((status & 0x4) == 4 || (status & 0x3) == 3)
                                unit.dead = true;
                            break;
                        }
                    }
                }
            }
        }
        int formationBase = formationIndex(0) << 5;
        for (int starter = 0; starter < 11; starter++)
        {
            if (squadPlayers[starter].dead)
            {
                int mask = 0;
                // Each pass widens the search. It tries the exact role from the formation (mask 1
                // for the goalkeeper), then the role group 0xC0, 0x38 or 6, then any fit bench
                // player. Setting pass to 3 ends the search after the first swap.
                for (int pass = 0; pass < 3; pass++)
                {
                    if (pass == 0)
                    {
                        if (starter == 0)
                            mask = 1;
                        else
                            mask = 1 << formationPositions[(formationBase + starter * 3 - 1)];
                    }
                    else if (pass == 1)
                        if ((mask & 0xC0) != 0)
                            mask = 192;
                        else if ((mask & 0x38) != 0)
                            mask = 56;
                        else
                            mask = 6;
                    else
                        mask = -1;

                    for (int sub = 11; sub < 16; sub++)
                    {
                        Unit candidate;
                        if (!(candidate = squadPlayers[sub]).dead)
                        {
                            if ((candidate.positionBit & mask) != 0)
                            {
                                swapPlayers(starter, sub);
                                pass = 3;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void compactPlayerRecords(boolean clearStatus) {
		int length = playerRecords.length;
		int kept = 0;
		for (int k = 0; k < length; k++) {
			int record = playerRecords[k];
			byte status;
			// Clearing spares states that mark a player dead, so they survive until applied.
			if ((clearStatus) && (((status = (byte)((record & 0x700000) >> 20)) & 0x4) != 4)
					&& ((status & 0x3) != 3)) {
				record &= -7340033;
			}
			// Records with neither state nor goals are dropped.
			if ((record & 0xFFF00000) != 0) {
				playerRecords[(kept++)] = record;
			}
		}
		int[] compacted = new int[kept];
		System.arraycopy(playerRecords, 0, compacted, 0, kept);
		playerRecords = compacted;
    }

    // Stores the squad's states and the match's goal scorers in the player records.
    private static final void storePlayerStatus() {
        int homeTeam = matchTeams[0][0];
 		int awayTeam = matchTeams[1][0];
		int goals = Arena.goalScorers[0] == null ? 0 : Arena.stats[0] + Arena.stats[1];
		// Entries past 16 walk Arena.goalScorers one goal at a time, so that list must hold as
		// many entries as the summed score.
		for (int n = 0; n < 16 + goals; n++) {
			int key;
			int value;
			if (n < 16) {
				key = (homeTeam << 4) + squadPlayers[n].kind;
				int status;
				if ((status = squadPlayers[n].cardFlags) != 0) {
					int newStatus;
					// Worked example: a stored state 2 with bit 3 set during the match becomes 3
					// and marks the player dead next match. A dead state (4, or 3 in the low bits)
					// is cleared to 0 after that match, so it lasts one stored match.
					if (((status & 0x4) == 4) || ((status & 0x3) == 3)) {
						newStatus = 0;
					} else if ((status & 0x10) != 0) {
						newStatus = 4;
					} else {
						if ((status & 0x1) != 0) {
							status |= 2;
						}
						if ((status & 0x8) != 0) {
							newStatus = status | 1;
						} else {
							newStatus = status & ~1;
						}
					}
					// Bits 3 and 4 are masked off so only the 3-bit field at bits 20-22 is written
					// and the goal count above it is kept.
					value = (newStatus & 0xFFFFFFE7) << 20;
				} else {
					continue;
				}
			} else {
				Unit scorer;
				if ((scorer = Arena.goalScorers[(n - 16)]).side == 0) {
					key = (homeTeam << 4) + scorer.kind;
				} else {
					key = (awayTeam << 4) + scorer.kind;
				}
				value = 8388608;
			}
			if (playerRecords != null) {
				int length = playerRecords.length;
				int index;
				for (index = length; index-- > 0;) {
					if ((playerRecords[index] & 0xFFFFF) != key) {
						continue;
					}
					if (n < 16) {
						// The mask clears only bits 20-22, so the goal count survives a state
						// update.
						playerRecords[index] &= -7340033;
						playerRecords[index] |= value;
					} else {
						// Adding 1 << 23 counts one goal without touching the key or state bits.
						playerRecords[index] += value;
					}
					break;
				}
				if (index < 0) {
					int[] oldRecords = playerRecords;
					playerRecords = new int[length + 1];
					System.arraycopy(oldRecords, 0, playerRecords, 0, length);
					playerRecords[length] = (value | key);
				}
			} else {
				playerRecords = new int[1];
				playerRecords[0] = (value | key);
			}
		}
    }

    private static final void recordScorers(int[] result, int home, int away) {
        if ((result[0] == 0) && (result[1] == 0)) {
			return;
		}
		int count = playerRecords == null ? 0 : playerRecords.length;
		int homeId = teamInfo[(home * 3)];
		int awayId = teamInfo[(away * 3)];
		for (int slot = 0; slot < 6; slot++) {
			int goals;
			if ((goals = result[(2 + slot)]) != 0) {
				int key;
				if (slot < 3) {
					key = (homeId << 4) + 10 - slot;
				} else {
					key = (awayId << 4) + 10 - (slot - 3);
				}
				int index;
				for (index = 0; index < count; index++) {
					if ((playerRecords[index] & 0xFFFFF) != key) {
						continue;
					}
					playerRecords[index] += (goals << 23);
					break;
				}
				if (index == count) {
					int[] oldRecords = playerRecords;
					playerRecords = new int[++count];
					// With no records yet, count and index are 0, so nothing is copied and a null
					// array is handled.
					if (index != 0) {
						System.arraycopy(oldRecords, 0, playerRecords, 0, index);
					}
					playerRecords[index] = (key | goals << 23);
				}
			}
		}
    }

    // Sorts the player records by goal count, highest first.
    private static final void sortScorers() {
        // Each pass moves the fewest goals among 0..j to j, giving highest first; ties are not
        // kept in order. playerRecords must not be null.
        for (int j = playerRecords.length; j-- > 1;) {
			int lowest = playerRecords[j] >>> 23;
			for (int m = j; m-- > 0;) {
				int goals = playerRecords[m] >>> 23;
				if (lowest > goals) {
					lowest = goals;
					int swap = playerRecords[j];
					playerRecords[j] = playerRecords[m];
					playerRecords[m] = swap;
				}
			}
		}
    }

    public static final void showMessage(String text, int type) {
        messageText = text;
		messageType = type;
		switch (type) {
		case 1:
		case 2:
			// Types 1 and 2 last 26 frames. Type 3 gets 58, of which the first 6 draw nothing.
			messageTimer = 26;
			break;
		case 3:
			messageTimer = 58;
			break;
		default:
			messageTimer = (26 + messageHoldTime);
		}
    }

    public static final void drawMessage(int frame) {
        if (0 == messageTimer) {
			return;
		}
		int offset = messageType != 3 ? 0 : 26;
		// Nothing is drawn while messageTimer - offset exceeds 26, so extra time from showMessage
		// delays the message rather than lengthening it. With extra 10, it stays hidden for 10
		// frames, and the timer still counts down meanwhile.
		if (messageTimer - offset <= 26) {
			int fullHeight;
			switch (messageType) {
			case 1:
				fullHeight = 15;
				break;
			case 3:
				fullHeight = 26;
				break;
			default:
				fullHeight = 16;
			}
			int height;
			if (messageTimer - offset >= 23) {
				// The box opens over 3 frames: with fullHeight 16, timer 25 gives 16 * 1 / 3 = 5
				// rows. Closing uses messageTimer without the offset, so type 3 stays open 26
				// frames longer.
				height = fullHeight * (26 - messageTimer + offset) / 3;
			} else {
				if (messageTimer > 3) {
					height = fullHeight;
				} else {
					height = fullHeight * messageTimer / 3;
				}
			}
			int top;
			int bottom = (top = 65 - (height >> 1)) + height;
			if ((messageTimer > 3) && (messageTimer - offset < 23)) {
				int width;
				if (messageTimer - offset >= 20) {
					width = (23 - messageTimer + offset << 7) / 3;
				} else {
					if (messageTimer > 6) {
						width = 128;
					} else {
						width = (messageTimer - 3 << 7) / 3;
					}
				}
				graphics.setColor(13028242);
				graphics.fillRect(130 - width, top - 1, width, 1);
				graphics.fillRect(0, bottom, width, 1);
				graphics.fillRect(130 - width + 8, top - 3, width, 1);
				graphics.fillRect(0, bottom + 2, width - 8, 1);
				if ((messageTimer > 6) && (messageTimer - offset < 20)) {
					switch (messageType) {
					case 1:
						setFont(bigFont, bigCharMap);
						drawText("G O A L !", 65, 65, 3);
						setFont(textFont, textCharMap);
						break;
					case 3:
						int homeY = top + (bannerOffset | 1);
						int awayY = bottom - 1 - bannerOffset;
						graphics.drawImage(homeBadge, 15, homeY, 3);
						graphics.drawImage(awayBadge, 115, awayY, 3);
						drawText(matchTeamNames[0], 30, homeY, 6);
						drawText(matchTeamNames[2], 100, awayY, 10);
						break;
					default:
						setFont(bigFont, bigCharMap);
						drawText(messageText, 65, 65, 3);
						setFont(textFont, textCharMap);
					}
				}
			}
		}
		// Pausing freezes the whole animation.
		if (!Arena.wasPaused) {
			messageTimer -= 1;
		}
    }

    private static void releaseImages() {
        int i = cachedCount;
		while (i-- > 0) {
			// Entries still in use stay cached.
			if ((cachedImages[i] == null) || (cachedPinned[i])) {
				continue;
			}
			cachedImages[i] = null;
			transformedImages[i] = null;
			cachedCount -= 1;
		}
    }

    /**
     * Returns the cache index holding the specified image/transform combination, creating one if necessary.
     *
     * @param image  Source image.
     * @param alpha  Transform code.
     * @param mirror Flag stored with a new cache entry.
     * @return Cache index of transformed image or -1 if the image is null or the cache is full.
     */
    public static final int getCachedImage(Image image, int alpha, boolean mirror) {
        if (image == null) {
            return -1;
        }

        int freeSlot = cachedCount;
        int i = cachedCount;
        // Scans from the newest slot down, so freeSlot ends at the lowest empty index. If no slot
        // is empty it stays at cachedCount and a new slot is appended.
        while (i-- > 0) {
            Image image2;
            // this transformation has already been applied to the image
            if ((image2 = cachedImages[i]) == image && cachedTransforms[i] == alpha) {
                // A hit needs the same image object and the same transform code. The mirror flag
                // is not compared, so a hit keeps the flag its entry was created with.
                return i;
            }

            // free slot for transformed image
            if (image2 == null) {
                freeSlot = i;
            }
        }

        if (freeSlot == cachedCount) {
            // cache full
            if (cachedCount >= 50) {
                // At most 50 entries. The -1 makes drawTransformed fall back to transforming at
                // draw time.
                return -1;
            }

            cachedCount++;
        }

        // transform image
        cachedImages[freeSlot] = image;
        // The whole source image is transformed once and kept. drawTransformed then cuts regions
        // out of this copy instead of transforming on every draw.
        transformedImages[freeSlot] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), alpha);
        cachedTransforms[freeSlot] = alpha;
        cachedPinned[freeSlot] = mirror;
        return freeSlot;
    }

    /**
     * Transforms the rectangular region of the specified image and renders it at the given position
     * using the given graphics context.
     *
     * @param graphics        Current graphics object.
     * @param image           Source image.
     * @param x               Source x coordinate.
     * @param y               Source y coordinate.
     * @param boxWidth        Crop box width.
     * @param boxHeight       Crop box height.
     * @param alpha           Transform code; only the lower 3 bits are used.
     * @param xoff            X coordinate of drawing point.
     * @param yoff            Y coordinate of drawing point.
     * @param anchor          Drawing anchor point.
     */
    public static final void drawTransformed(Graphics graphics, Image image, int x, int y, int boxWidth, int boxHeight, int alpha, int xoff, int yoff, int anchor) {
        int intAlpha;
        int cachedIndex;

        // Transform 0 needs no cached copy, and a failed cache lookup draws with the transform
        // applied directly. Both take this path.
        if ((intAlpha = alpha & 7) <= 0 || (cachedIndex = getCachedImage(image, intAlpha, false)) == -1) {
            graphics.drawRegion(image, x, y, boxWidth, boxHeight, intAlpha, xoff, yoff, anchor);
            return;
        }

        // draw the matching region of the cached, already transformed image
        if (intAlpha == 5) {
            // The cached copy is the whole image transformed, so the source rectangle must be
            // moved into its coordinates. The codes are the Sprite transform constants. For 5
            // (rotate 90) width and height swap and x is counted from the bottom edge: a 6-high
            // region at y 0 in a 20-high image starts at x 14.
            graphics.drawRegion(transformedImages[cachedIndex], image.getHeight() - y - boxHeight, x, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 3) {
            graphics.drawRegion(transformedImages[cachedIndex], image.getWidth() - x - boxWidth, image.getHeight() - y - boxHeight, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 6) {
            graphics.drawRegion(transformedImages[cachedIndex], y, image.getWidth() - x - boxWidth, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 2) {
            // For the mirror, x is counted from the right edge: a 12-wide region at x 5 in a
            // 30-wide image starts at x 13.
            graphics.drawRegion(transformedImages[cachedIndex], image.getWidth() - x - boxWidth, y, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 1) {
            graphics.drawRegion(transformedImages[cachedIndex], x, image.getHeight() - y - boxHeight, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 7) {
            graphics.drawRegion(transformedImages[cachedIndex], image.getHeight() - y - boxHeight, image.getWidth() - x - boxWidth, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 4) {
            // Transform 4 swaps the axes without reversing either, so the region starts at (y, x).
            graphics.drawRegion(transformedImages[cachedIndex], y, x, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        }
    }

    /**
     * Draws the marker image at the specified position.
     *
     * @param x      X coordinate of drawing point.
     * @param y      Y coordinate of drawing point.
     * @param anchor Drawing anchor point.
     */
    private static void drawMarker(int x, int y, int anchor) {
        graphics.drawImage(markerIcon, x, y, anchor);
    }

    /**
     * Draws a step bar with a divider and end caps.
     *
     * @param x          Not used.
     * @param y          Y coordinate of bar.
     * @param width      Length of the edge lines on either side.
     * @param pipCount   Not used.
     * @param activated  Bit 0: flipped vertically, bit 1: draw the right end too.
     */
    private static final void drawStepBar(int x, int y, int width, int pipCount, int activated) {
        // This is the space left for the bar after the left edge line and cap. With width 20 it is
        // 98. With the right end too it drops to 66, so 20 + 12 + 66 + 12 + 20 fills the 130-pixel
        // screen.
        int barWidth = 130 - width - 12;
        if ((activated & 1) != 0) {
            drawDivider(0, y, 130);
            // When flipped, the divider is on top and the bar starts below its 3 pixels. Otherwise
            // the divider follows the 12-pixel bar.
            y += 3;
        } else {
            drawDivider(0, y + 12, 130);
        }

        if ((activated & 2) != 0) {
            barWidth -= width + 12;
        }

        // draw left edge line
        graphics.setColor(0x6B756B);
        if ((activated & 1) != 0) {
            graphics.fillRect(0, y, width, 2);
        } else {
            graphics.fillRect(0, y + 10, width, 2);
        }

        // draw left end cap
        int capX = width;
        if ((activated & 1) != 0) {
            //  flipped vertically
            drawTransformed(graphics, stepBarCap, 0, 0, 12, 12, 1, capX, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(stepBarCap, capX, y, Graphics.TOP | Graphics.LEFT);
        }

        // draw bar background
        capX += 12;
        graphics.setColor(0x6B756B);
        graphics.fillRect(capX, y, barWidth, 12);
        graphics.setColor(0x899389);
        //  flipped: fill bottom line (y + 12 - 1), else top line (y)
        graphics.fillRect(capX, y + ((activated & 1) != 0 ? 12 - 1 : 0), barWidth, 1);

        // draw right end cap and edge line
        if ((activated & 2) != 0) {
            int rightX = capX + barWidth;
            // Bit 1 is set here, so with only bits 0 and 1 used, activated is 2 (mirror) or 3
            // (rotate 180). The right cap is the left cap mirrored and, when flipped, also turned
            // upside down.
            drawTransformed(graphics, stepBarCap, 0, 0, 12, 12, activated, rightX, y, Graphics.TOP | Graphics.LEFT);
            rightX += 12;
            graphics.setColor(0x6B756B);

            if ((activated & 1) != 0) {
                graphics.fillRect(rightX, y, width, 2);
                return;
            }

            graphics.fillRect(rightX, y + 10, width, 2);
        }
    }

    /**
     * Draws a header row with rounded ends and a divider below.
     *
     * @param x          X coordinate of header row.
     * @param y          Y coordinate of header row.
     * @param width      Width of the middle part.
     */
    private static final void drawHeaderRow(int x, int y, int width) {
        graphics.drawImage(headerEndImage, x, y, Graphics.TOP | Graphics.LEFT);
        drawDivider(0, y + 12, 130);
        // The left end image takes 20 pixels; the middle part and the mirrored right end follow
        // it.
        x += 20;
        graphics.setColor(0x6B756B);

        // draw bar background
        graphics.fillRect(x, y, width, 12);

        // draw top border
        graphics.setColor(0x899389);
        graphics.fillRect(x, y, width, 1);
        drawTransformed(graphics, headerEndImage, 0, 0, 20, 12, 2, x + width, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a divider line, 3 pixels high.
     *
     * @param x      X coordinate of divider.
     * @param y      Y coordinate of divider.
     * @param width  Width of divider.
     */
    private static final void drawDivider(int x, int y, int width) {
        //   draw dark line
        graphics.setColor(0x3A493A);
        // Draws three dark rows; the middle one is overdrawn lighter below.
        graphics.fillRect(x, y, width, 3);

        //   draw light middle line
        graphics.setColor(0x6B756B);
        graphics.fillRect(x, y + 1, width, 1);
    }

    /**
     * Draws an unselected menu row, starting at the left screen edge.
     *
     * @param x          Not used.
     * @param y          Y coordinate of row.
     * @param width      Width of the middle part.
     * @param activated  If the row is drawn disabled.
     */
    private static final void drawButtonRow(int x, int y, int width, boolean activated) {
        final Image leftImage;
        final Image rightImage;
        final int color1;
        final int color2;
        final int color3;

        if (activated) {
            leftImage = disabledRowLeft;
            rightImage = disabledRowRight;
            color1 = 0x3B413B;
            color2 = 0x626262;
            color3 = 0x242424;
        } else {
            leftImage = rowLeftImage;
            rightImage = rowRightImage;
            color1 = 0x657165;
            color2 = 0xA0ACA0;
            color3 = 0x3B413B;
        }

        graphics.drawImage(leftImage, 0, y, Graphics.TOP | Graphics.LEFT);

        // draw bar background
        graphics.setColor(color2);
        // The middle part starts after the 12-pixel left end image, and the right end is placed at
        // width + 12. Rows are 14 pixels high.
        graphics.fillRect(12, y, width, 14);

        // top and bottom border
        graphics.setColor(color1);
        graphics.fillRect(12, y, width, 1);
        graphics.setColor(color3);
        graphics.fillRect(12, y + 14 - 1, width, 1);
        graphics.drawImage(rightImage, width + 12, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the selected menu row with sliding end pieces.
     *
     * @param x      Not used.
     * @param y      Y coordinate of row.
     * @param width  Width of row.
     */
    private static final void drawSlider(int x, int y, int width) {
        // end pieces slide back and forth with the frame counter
        final int dist = MathUtil.abs(8 - (frameTick & 15));
        // dist runs 8 down to 0 and back over 16 frames: 8 at frame 0, 4 at frames 4 and 12, 0 at
        // frame 8. The clip keeps the sliding ends inside the row.
        graphics.setClip(0, y, width, 14);

        // draw underlying bar
        graphics.setColor(0xE7AE24);
        graphics.fillRect(0, y, width, 14);

        // draw top and bottom line
        graphics.setColor(0xD39C14);
        graphics.fillRect(0, y, width, 1);
        graphics.setColor(0xB28003);
        graphics.fillRect(0, y + 14 - 1, width, 1);

        // draw left end
        graphics.drawImage(selectedRowLeft, 0 - dist, y, Graphics.TOP | Graphics.LEFT);

        // draw right end
        graphics.drawImage(selectedRowRight, width + dist, y, Graphics.TOP | Graphics.RIGHT);
        // Restores the full 130x130 clip that the other drawing code expects.
        graphics.setClip(0, 0, 130, 130);
    }

    /**
     * Draws a pair of value arrows, highlighted if the given item is selected.
     *
     * @param index  Index of the item the arrows belong to.
     * @param x      X coordinate of left arrow.
     * @param rightX X coordinate of right arrow.
     * @param y      Y coordinate of arrows.
     */
    private static final void drawArrow(int index, int x, int rightX, int y) {
        // draw left arrow
        int alpha = 0;
        // Frame 1 of the arrow strip is the highlighted arrow. An index of -1 never matches, since
        // cursorIndex is never negative.
        if (index == cursorIndex) {
            alpha = 1;
        }

        // The clip shows one 5x6 frame. It starts at y - 3 because the arrow is vertically centred
        // on y.
        graphics.setClip(x, y - 3, 5, 6);
        // Shifting the strip left by alpha * 5 brings the wanted frame into the clip window.
        graphics.drawImage(arrowStrip, x - alpha * 5, y, Graphics.VCENTER | Graphics.LEFT);
        graphics.setClip(0, 0, 130, 130);
        // draw right arrow
        drawTransformed(graphics, arrowStrip, alpha * 5, 0, 5, 6, 2, rightX, y, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * Draws only the lower background of the game.
     */
    private static final void drawBackdrop() {
        graphics.setColor(0x708AA1);
        graphics.fillRect(0, 0, 130, 130);
        if (backdrop != null) {
            graphics.drawImage(backdrop, 0, 130, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draws the upper and lower background of the game.
     */
    private static final void drawFullBackground() {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 130, 130);
        // The top 26-pixel band reuses the top rows of the backdrop, turned by 180 degrees.
        drawTransformed(graphics, backdrop, 0, 0, 130, 26, 3, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(backdrop, 0, 130, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the title bar of a menu.
     *
     * @param labelIndex   Index of title text.
     * @param y            Y coordinate of title bar.
     */
    private static final void drawTitleBar(int labelIndex, int y) {
        graphics.setColor(0);
        graphics.fillRect(0, y - 2, 130, 1);
        graphics.fillRect(0, y + 2, 130, 1);
        // The alternate renderer is used only for the title. The default is restored afterwards,
        // since other text drawing expects it.
        setFont(titleFont, titleCharMap);
        drawText(labels[labelIndex], 65, y, 3);
        setFont(textFont, textCharMap);
    }

    /**
     * Draws the header of a menu list and the divider above the list.
     *
     * @param labelIndex   Index of title text.
     */
    private static final void drawListHeader(int labelIndex) {
        drawDivider(0, 0, 130);
        setFont(titleFont, titleCharMap);
        // The header height is the text height plus 4, e.g. 14 for a text height of 10, and the
        // title is centred in it.
        final int titlebarHeight = bannerOffset + 4;
        graphics.setColor(0xA0ACA0);
        graphics.fillRect(0, 3, 130, titlebarHeight);
        drawText(labels[labelIndex], 65, 3 + (titlebarHeight >> 1), 3);
        setFont(textFont, textCharMap);
        drawDivider(0, titlebarHeight + 3, 130);
        // This divider closes the textBlockHeight-high space reserved above the list.
        drawDivider(0, listTop - 3 - textBlockHeight, 130);
    }

    /**
     * Draws the footer shown below the last menu entry.
     *
     * @param y            Y coordinate of footer.
     * @param font         Not used.
     */
    private static final void drawFooter(int y, int font) {
        if (demoVersion) {
            // With demoVersion set, label 132 is drawn near the top of the screen as well.
            drawText(labels[132], 65, 16, 17);
        }
        drawDivider(0, y - 3, 130);
    }

    /**
     * Initializes a menu list.
     *
     * @param y        Y coordinate of top menu item, or -1 to center the list.
     * @param menuPos  Alignment flags of item labels.
     */
    private static final void initList(int y, int menuPos) {
        menuAlignment = menuPos;
        int visibleItems;
        if ((itemCount = currentLayout.length / 3) <= 3) {
            visibleItems = itemCount;
        } else {
            visibleItems = 3;
        }

        // Centres the visible rows, e.g. for 3 rows: (130 - 42) / 2 = 44.
        listTop = y == -1 ? (130 - visibleItems * 14) >> 1 : y;
        // Flag 4 puts labels at the left margin, flag 8 at the right margin, and anything else
        // centres them at 65.
        if ((menuAlignment & 4) != 0) {
            labelX = 4;
        } else if ((menuAlignment & 8) != 0) {
            labelX = 126;
        } else {
            labelX = 65;
        }

        // select the first enabled item
        cursorIndex = 0;
        // With demoVersion set, at least one item must lack the high bit, otherwise this runs
        // past the end of currentLayout.
        while (demoVersion && (currentLayout[cursorIndex * 3 + 1] & 0x80000000) != 0) {
            cursorIndex++;
        }

        selectEntry(cursorIndex);
    }

    /**
     * Draws a list of menu items, including the selection cursor, content text and item values.
     */
    private static final void drawList() {
        int entry = 0;
        final int visibleCount;
        int cursorRow;
        if (itemCount <= 3) {
            visibleCount = itemCount;
            cursorRow = cursorIndex;
        } else {
            // scrolling list: the selected item is always in the middle
            visibleCount = 3;
            // The middle of the three rows holds the selection, so drawing starts one item before
            // it and wraps to the end. With 5 items and cursorIndex 0, the first row shows item 4.
            cursorRow = 1;
            int firstShown;
            if ((firstShown = cursorIndex - 1) < 0) {
                firstShown = itemCount + firstShown;
            }

            entry = firstShown * 3;
        }

        // do for each visible line in the menu
        int y = listTop;
        drawDivider(0, listTop - 3, 130);
        for (int row = 0; row < visibleCount; row++) {
            if (row == cursorRow) {
                // the selected menu item
                drawSlider(0, y, 130);
            } else {
                drawButtonRow(0, y, 106, demoVersion && (currentLayout[entry + 1] & 0x80000000) != 0);
            }

            // draw item text
            drawText(labels[currentLayout[entry]], labelX, y + 7, menuAlignment | 2);
            // The high bit marks a disabled item and is masked out here. State 1 means the item
            // has a value with arrows. In a scrolling list only the middle row gets highlighted
            // arrows.
            if ((currentLayout[entry + 1] & 0x7FFFFFFF) == 1) {
                // item has a value, draw arrows
                drawArrow(itemCount <= 3 ? row : row != cursorRow ? -1 : cursorIndex, 60, 121, y + 7);

                String text = null;
                int format = 0;
                // Format 14 shows opponentCount. Format 0 shows the chosen number followed by label
                // 201. Any other format is a row of label indexes.
                if ((format = currentLayout[entry + 2]) == 14) {
                    text = String.valueOf(opponentCount);
                } else {
                    // Element 0 holds the index of the current choice, so the choices themselves
                    // start at element 1.
                    final int value = choiceTable[format][0];
                    if (format == 0) {
                        text = String.valueOf(choiceTable[format][value]) + ' ' + labels[201];
                    } else {
                        text = labels[choiceTable[format][value]];
                    }
                }

                drawText(text, 93, y + 7, 3);
            }

            y += 14;
            entry += 3;
            // Wraps so that a scrolling list continues with the first item after the last.
            if (entry >= currentLayout.length) {
                entry = 0;
            }
        }

        // bottom is the y just below the last drawn row.
        y -= 14;
        // draw divider after the last item
        final int bottom = y + 14;
        drawDivider(0, bottom, 130);

        // draw scrolling arrows, only if more menu items exist than can be drawn
        if (itemCount > 3) {
            // The highlighted arrow frame, turned 90 and 270 degrees, points up and down. It is
            // drawn only when the list scrolls.
            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 63, listTop - 3 - 1 - 6, 0);
            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 63, bottom + 3 + 1, 0);
        }
    }

    /**
     * Draws a club badge of badgeStrip in a black border.
     *
     * @param x      X coordinate of the border.
     * @param y      Y coordinate of the border.
     * @param badge  Badge number, selects the frame.
     */
    private static final void drawClubBadge(int x, int y, int badge) {
        graphics.setColor(0);
        // drawRect covers 13x9 pixels; the clip shows one 11x7 frame inside the border.
        graphics.drawRect(x, y, 12, 8);
        graphics.setClip(x + 1, y + 1, 11, 7);
        // Frames are 7 pixels high and stacked vertically; badge picks the frame.
        graphics.drawImage(badgeStrip, x + 1, y + 1 - badge * 7, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 130, 130);
    }

    /**
     * Draws a team entry and optionally its polygon in the small radar chart.
     *
     * @param index      Index of team tab.
     * @param y          Y coordinate of entry.
     * @param tableMode  Show the badge of the club under the cursor instead of the team badge.
     * @param chart      Paint the polygon of the packed stats or not.
     */
    private static final void drawTabEntry(int index, int y, boolean tableMode, boolean chart) {
        final int x;
        final int chartColor;
        final int titleX;
        final Image badge;
        final int anchor;

        if (index == 0) {
            // first tab
            x = 44;
            chartColor = 0xFF3615;
            titleX = 40;
            badge = homeBadge;
            anchor = 10;
        } else if (index == 1) {
            // second tab
            x = 74;
            chartColor = 0x1DD6FF;
            titleX = 90;
            badge = awayBadge;
            anchor = 6;
        } else {
            x = 37;
            chartColor = 0xFF3615;
            titleX = 53;
            badge = homeBadge;
            anchor = 6;
        }

        String title = null;
        int chartValues = 0;
        if (tableMode) {
            // clubStats holds five values per club: element 1 is the badge number and element 3
            // the packed chart values.
            drawClubBadge(x, y, clubStats[cursorIndex * 5 + 1]);
            // There are two strings per club or team, and the name is the odd one.
            title = clubNames[(cursorIndex << 1) + 1];
            chartValues = clubStats[cursorIndex * 5 + 3];
        } else {
            graphics.drawImage(badge, x, y, Graphics.TOP | Graphics.LEFT);
            title = matchTeamNames[(index << 1) + 1];
            chartValues = matchTeams[index][3];
        }

        drawText(title, titleX, y + 4, anchor);
        if (chart) {
            // five 4-bit values, one per axis; start at the last axis to close the polygon
            int radius = 3 * ((chartValues >> 16) & 15) + 19;
            graphics.setColor(chartColor);
            // Axis values 0 to 15 give radii 19 to 64. Because radarAxes directions are scaled by
            // 64, a value of 15 reaches the full direction vector. The start point is the last
            // axis, held in bits 16 to 19.
            int lastX = 65 + ((radius * radarAxes[4][1]) >> 6);
            int lastY = 50 + ((radius * radarAxes[4][2]) >> 6);
            for (int axis = 0; axis < 5; axis++) {
                // The value of an axis is held in bits 4 * axis to 4 * axis + 3.
                int pointRadius = 3 * ((chartValues >> (axis << 2)) & 15) + 19;
                int pointX = 65 + ((pointRadius * radarAxes[axis][1]) >> 6);
                int pointY = 50 + ((pointRadius * radarAxes[axis][2]) >> 6);
                graphics.drawLine(lastX, lastY, pointX, pointY);
                lastX = pointX;
                lastY = pointY;
            }
        }
    }

    /**
     * Draws a panel background, 40 pixels high.
     *
     * @param x      X coordinate of panel.
     * @param y      Y coordinate of panel.
     * @param width  Width of panel.
     * @param height Not used.
     */
    private static final void drawPanel(int x, int y, int width, int height) {
        graphics.setColor(0x313A31);
        graphics.fillRect(x, y, width, 40);
        graphics.setColor(0x6B756B);
        graphics.drawRect(x, y, width - 1, 39);
    }

    /**
     * Draws the small radar chart background with its axis labels.
     */
    private static final void drawRadarChart() {
        graphics.drawImage(smallChartImage, 65, 50, Graphics.HCENTER | Graphics.VCENTER);

        // draw axis labels
        for (int i = 0; i < 5; i++) {
            // A label is placed at the centre, plus the full direction (the tip at value 15), plus
            // the axis label offset.
            drawText(labels[radarAxes[i][0]], 65 + radarAxes[i][1] + radarAxes[i][3], 50 + radarAxes[i][2] + radarAxes[i][4], 33);
        }
    }

    /**
     * Draws the large radar chart with the polygons of one or two players.
     *
     * @param unit1  First player to draw.
     * @param unit2  Second player to draw.
     */
    private static final void drawStatGraph(Unit unit1, Unit unit2) {
        // The third axis shows attributes[5] and label 19 in two cases. Either shown unit has
        // rosterIndex 0, or only one unit is shown (the other null or the same) and it has rosterIndex of 11
        // or more with positionBit 1.
        final boolean isGoalkeeper = unit1 != null && (unit1.rosterIndex == 0 || (unit2 == null || unit2 == unit1) && unit1.rosterIndex >= 11 && unit1.positionBit == 1)
                || unit2 != null && (unit2.rosterIndex == 0 || unit1 == null && unit2.rosterIndex >= 11 && unit2.positionBit == 1);

        graphics.drawImage(largeChartImage, 109, 51, Graphics.HCENTER | Graphics.VCENTER);

        // draw axis labels
        for (int i = 0; i < 5; i++) {
            int labelIndex;

            // the third axis shows the goalkeeper label instead
            if (i == 2 && isGoalkeeper) {
                labelIndex = 19;
            } else {
                labelIndex = radarAxes[i][0];
            }

            drawText(labels[labelIndex], 109 + radarAxes[i][5] + radarAxes[i][7], 51 + radarAxes[i][6] + radarAxes[i][8], 33);
        }

        Unit unit = unit1;
        graphics.setColor(0x85C3D2);

        while (true) {
            if (unit != null) {
                // start at the last axis to close the polygon
                final int maxRadius = 3 * unit.attributes[4] + 19;
                // Same scaling as the small chart: radius 3 * value + 19, directions scaled by 64,
                // centre (109, 51).
                int lastX = 109 + ((maxRadius * radarAxes[4][5]) >> 6);
                int lastY = 51 + ((maxRadius * radarAxes[4][6]) >> 6);

                for (int i = 0; i < 5; i++) {
                    int attr;

                    if (i == 2 && isGoalkeeper) {
                        attr = unit.attributes[5];
                    } else {
                        attr = unit.attributes[i];
                    }

                    final int currentRadius = attr * 3 + 19;
                    int x = 109 + ((currentRadius * radarAxes[i][5]) >> 6);
                    int y = 51 + ((currentRadius * radarAxes[i][6]) >> 6);
                    graphics.drawLine(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                }
            }

            // unit1 is drawn first and the loop stops after unit2. Equal units are drawn once and
            // a null unit is skipped.
            if (unit == unit2) {
                return;
            }

            // change to color of second polygon
            unit = unit2;
            graphics.setColor(highlightColor);
        }
    }

    /**
     * Draws the corners of the pitch and the pips of eleven players of one team.
     *
     * @param pips      Three values per player: x offset, y offset, state flags.
     * @param x          X coordinate of the pitch centre line.
     * @param y          Not used.
     * @param h_name     Not used.
     * @param tableMode  If the second team is drawn, mirrored to the left.
     */
    private static final void drawFormationPitch(int[] pips, int x, int y, int h_name, boolean tableMode) {
        // Four copies of the 28x16 corner piece, mirrored and flipped around the centre line at x
        // and the line between y 44 and 45.
        drawTransformed(graphics, pitchCorner, 0, 0, 28, 16, 0, x + 1, 45, Graphics.BOTTOM | Graphics.RIGHT);
        drawTransformed(graphics, pitchCorner, 0, 0, 28, 16, 2, x, 45, Graphics.BOTTOM | Graphics.LEFT);
        drawTransformed(graphics, pitchCorner, 0, 0, 28, 16, 1, x + 1, 44, Graphics.TOP | Graphics.RIGHT);
        drawTransformed(graphics, pitchCorner, 0, 0, 28, 16, 3, x, 44, Graphics.TOP | Graphics.LEFT);

        // the second team's players follow the first eleven
        final int firstPlayer = !tableMode ? 0 : 16;
        // pips holds three values per player, 33 for eleven players.
        int pos = 0;
        for (int player = 0; player < 11; player++) {
            final int baseX = x - 2;
            int pipX;
            if (tableMode) {
                // The second team is mirrored: its x offsets run to the left of the centre line.
                pipX = baseX - pips[pos++];
            } else {
                pipX = baseX + pips[pos++];
            }
            // The y offsets are counted upward from 42.
            final int pipY = 42 - pips[pos++];

            final int frame;
            if ((frameTick & 4) == 0 && (0 & 1 << player) != 0) {
                frame = 4;
            } else {
                frame = positionGroup(pips[pos]);
            }
            pos++;

            // draw player pip
            graphics.setClip(pipX, pipY, 5, 5);
            graphics.drawImage(pipIcon, pipX - frame * 5, pipY, Graphics.TOP | Graphics.LEFT);

            // cross out players marked dead
            if (squadPlayers[firstPlayer + player].dead) {
                // The pip clip is still set, so the crossing line stays inside the 5x5 cell. The
                // full clip is restored only after the loop.
                graphics.setColor(0);
                graphics.drawLine(pipX, pipY, pipX + 5, pipY + 5);
            }
        }

        graphics.setClip(0, 0, 130, 130);
    }

    /**
     * Draws a labelled slot for a single flag.
     *
     * @param positionBit  Flag value, a single bit.
     * @param x      X coordinate of slot.
     * @param y      Y coordinate of slot.
     */
    private static final void drawIconSlot(int positionBit, int x, int y) {
        graphics.setColor(0x3B413B);
        graphics.fillRect(x, y, 15, 11);
        // The bottom 2-pixel strip takes the color of the flag's group.
        graphics.setColor(roleGroupColors[positionGroup(positionBit)]);
        graphics.fillRect(x, y + 9, 15, 2);
        // Only the single-bit values listed have their own label; any other value shows label 0.
        drawText(labels[1 == positionBit ? 229
                : 2 == positionBit ? 226
                : 4 == positionBit ? 232 : 8 == positionBit ? 228 : 16 == positionBit ? 233 : 32 == positionBit ? 231 : 128 == positionBit ? 234 : 64 == positionBit ? 227 : 0],
                x + 7, y + 5, 3);
    }

    /**
     * Draws the badge, name and score of one team.
     *
     * @param teamSlot  Team index.
     * @param y         Not used.
     */
    private static final void drawTeamScore(int teamSlot, int y) {
        final Image badge;
        final int x;
        final int nameX;
        final int nameAnchor;
        final int scoreX;
        final int scoreAnchor;

        if (teamSlot == 0) {
            // first team
            badge = homeBadge;
            x = 11;
            nameX = 27;
            nameAnchor = 6;
            scoreX = 60;
            scoreAnchor = 10;
        } else {
            // second team
            badge = awayBadge;
            x = 107;
            nameX = 103;
            scoreX = 70;
            nameAnchor = 10;
            scoreAnchor = 6;
        }

        // Team 0 sits on the left and team 1 mirrors it on the right. The scores sit either side
        // of the dash at x 65, at 60 and 70.
        graphics.drawImage(badge, x, 13, Graphics.TOP | Graphics.LEFT);
        drawText(matchTeamNames[(teamSlot << 1) + 1], nameX, 17, nameAnchor);

        // draw score with the alternate renderer
        setFont(titleFont, titleCharMap);
        // The score uses the alternate renderer; the default is restored after, as in
        // drawTitleBar.
        drawText(String.valueOf(Arena.stats[teamSlot]), scoreX, 17, scoreAnchor);

        // restore default renderer
        setFont(textFont, textCharMap);
    }

    /**
     * Draws the score header with both teams.
     */
    private static final void drawSummary() {
        // Starting at -8 with width 106, the header ends at -8 + 20 + 106 + 20 = 138, so 8 pixels
        // are cut off on each side.
        drawHeaderRow(-8, 11, 106);
        drawText("-", 65, 17, 3);
        drawTeamScore(0, 17);
        drawTeamScore(1, 17);
    }

    /**
     * Draws a text banner at the specified location.
     *
     * @param text  Text to draw, lines separated by '|'.
     * @param y     Y coordinate of banner.
     */
    private static void drawBanner(String text, int y) {
        graphics.setColor(0x6B756B);
        // textBlockHeight is the banner height, and two 1-pixel shadow lines follow below it.
        graphics.fillRect(0, y, 130, textBlockHeight);
        graphics.setColor(0x384038);
        graphics.fillRect(0, y + textBlockHeight, 130, 1);
        graphics.setColor(0x000000);
        graphics.fillRect(0, y + textBlockHeight + 1, 130, 1);
        drawTextBlock(text, '|', 65, y + (textBlockHeight >> 1), 3);
    }

    /**
     * Draws the extra score band in match periods above 3, followed by a divider.
     *
     * @param showMovement If the divider is drawn in any case.
     */
    private static final void drawScore(boolean showMovement) {
        if (Arena.matchPeriod > 3) {
            // draw full band
            graphics.setColor(0xA0ACA0);
            graphics.fillRect(0, 26, 130, 14);

            // Only the low byte of stats 2 and 3 is used. Match period 5 adds stats 4 and 5.
            int home = Arena.stats[2] & 0xFF;
            int away = Arena.stats[3] & 0xFF;
            if (Arena.matchPeriod == 5) {
                home += Arena.stats[4];
                away += Arena.stats[5];
            }

            final String homeStr = String.valueOf(home);
            final String awayStr = String.valueOf(away);
            drawText("-", 65, 33, 3);
            drawText(homeStr, 60, 33, 10);
            drawText(awayStr, 70, 33, 6);
            // Each bracket is placed past the measured width of its number, so it stays next to
            // the number for any digit count.
            drawText("( ", 60 - stringWidth(homeStr), 33, 10);
            drawText(" ) " + labels[223], 70 + stringWidth(awayStr), 33, 6);
            // The band always ends with the divider at 40, just below it (26 + 14).
            showMovement = true;
        }

        // draw division line
        if (showMovement) {
            drawDivider(0, 40, 130);
        }
    }

    /**
     * Loads "/v" and initializes all 22 players on the pitch from it.
     */
    private static final void initPitchPlayers() {
        openStream("/v");
        int i = 22;
        // Units are initialized from 21 down to 0 while "/v" is open. The stream is released
        // only after all 22.
        do {
            (Arena.pitchPlayers[--i]).assignIndex(i);
        } while (0 != i);

        releaseResources();
    }

    /**
     * Sets the first entry and finds the first following entry with a higher rank.
     *
     * @param start Index of first entry.
     */
    private static final void findScrollEnd(int start) {
        firstItem = start;
        // Ranks are at the odd indexes of creditLines.
        final int startRank = creditLines[(firstItem << 1) + 1];

        // The first entry never counts, since its rank is not greater than itself. Ranks 1, 1, 2
        // from start 0 give endItem 2. If no rank is higher, endItem is creditLineCount.
        for (int i = firstItem; i < creditLineCount; i++) {
            if (creditLines[(i << 1) + 1] > startRank) {
                endItem = i;
                return;
            }
        }

        // no higher rank found
        endItem = creditLineCount;
    }

    // Sets the end of the visible range and finds the first item that still fits before it.
    private static final void findScrollStart(int end) {
        endItem = end;
        // end must be at least 1. Only odd entries of creditLines are read, so end 3 reads creditLines[5].
        // The walk goes backwards over items whose value is not below the threshold.
        int threshold = creditLines[(endItem << 1) - 1];
        int index = endItem;
        while (true) {
            int previous = index - 1;
            if (previous >= 0) {
                if (creditLines[(previous << 1) + 1] < threshold) {
                    firstItem = previous + 1;
                    return;
                }
                index = previous;
            } else {
                firstItem = 0;
                return;
            }
        }
    }

    private static final void paintSquad() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(16, altTitleY);
            drawStepBar(0, 13, 76, 130, 0);
            graphics.drawImage(homeBadge, 93, 15, 20);
            drawText(matchTeamNames[1], 110, 19, 6);
            graphics.setColor(0);
            graphics.fillRect(0, 35, 85, 79);
            if (firstItem > 0) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 83, 29, 24);
            }
            if (endItem < 16) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 83, 115, 24);
            }
            int y = 36;
            for (int item = firstItem; item < endItem; item++) {
                int plateColor = 3883323;
                if ((item & 1) != 0) {
                    plateColor = 6648165;
                }
                int rowColor;
                if (cursorIndex != item) {
                    if (markedIndex == item) {
                        rowColor = 8766418;
                    } else if ((item & 1) != 0) {
                        if (item < 11) {
                            rowColor = 11251334;
                        } else {
                            rowColor = 7580020;
                        }
                    } else if (item < 11) {
                        rowColor = 13948852;
                    } else {
                        rowColor = 9553549;
                    }
                } else {
                    rowColor = highlightColor;
                    Unit partner;
                    // Partner details in the top bar are drawn only for the row under the cursor.
                    if ((partner = squadPlayers[cursorIndex].partner) != null) {
                        graphics.setColor(0);
                        graphics.fillRect(2, 17, 74, 13);
                        drawIconSlot(partner.positionBit, 3, 18);
                        if (cursorIndex < 11) {
                            graphics.setColor(9553549);
                        } else {
                            graphics.setColor(13948852);
                        }
                        graphics.fillRect(19, 18, 56, 11);
                        drawText(partner.label, 47, 23, 3);
                    }
                }
                graphics.setColor(plateColor);
                graphics.fillRect(1, y, 10, 11);
                graphics.setClip(2, y + 1, 8, 8);
                graphics.drawImage(staminaIcons, 2 - (squadPlayers[item].staminaClass << 3), y + 1, 20);
                graphics.setClip(0, 0, 130, 130);
                if (!showEnergy) {
                    if (item < 11) {
                        drawIconSlot(homeFormation[item * 3 + 2], 12, y);
                    } else {
                        drawIconSlot(squadPlayers[item].positionBit, 12, y);
                    }
                } else {
                    graphics.setColor(2894892);
                    graphics.fillRect(12, y, 15, 11);
                    graphics.setColor(12566463);
                    graphics.fillRect(12, y + 3, 15, 4);
                    if (squadPlayers[item].energy < 32768) {
                        graphics.setColor(13115938);
                    } else {
                        graphics.setColor(3117877);
                    }
                    // energy is a fraction of 65536. The multiply runs before the shift, so 32768
                    // gives a 7-pixel fill out of 15, and anything under half uses the other fill
                    // color.
                    graphics.fillRect(12, y + 3, 15 * squadPlayers[item].energy >> 16, 4);
                    graphics.setColor(0);
                    graphics.drawRect(12, y + 3, 15, 4);
                }
                graphics.setColor(rowColor);
                graphics.fillRect(28, y, 56, 11);
                drawText(squadPlayers[item].label, 29, y + 5, 6);
                // marker flags drawn at the right edge of the row
                byte status;
                int marker;
                // The order of these tests matters: bit 16 wins over bit 4, which wins over the
                // bit-3 and bit-8 checks. In marker, bits 2 or 4 draw the main flag (bit 2 picks
                // the first color) and bit 16 draws a second flag. Bits 1 and 8 make the matching
                // flag appear only when frameTick has bit 2 or 4 set. For example, 21 = 16+4+1
                // draws the second flag always and the main flag conditionally.
                if ((status = squadPlayers[item].cardFlags) == 0) {
                    marker = 0;
                } else if ((status & 16) != 0) {
                    marker = 2;
                } else if ((status & 4) != 0) {
                    marker = 3;
                } else if ((status & 3) == 0) {
                    marker = 4;
                } else if ((status & 8) != 0) {
                    marker = 21;
                } else if ((status & 3) == 3) {
                    marker = 29;
                } else {
                    marker = 5;
                }
                if ((marker & 6) != 0 && (((marker & 1) == 0) || ((frameTick & 6) != 0))) {
                    if ((marker & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16770048);
                    }
                    // The flag is bannerOffset pixels tall and centered in the 11-pixel row. With
                    // bannerOffset 5, it starts 3 pixels down.
                    graphics.fillRect(79, y + (11 - bannerOffset >> 1), 4, bannerOffset);
                    graphics.setColor(0);
                    graphics.drawRect(79, y + (11 - bannerOffset >> 1), 3, bannerOffset - 1);
                }
                // The second flag sits 2 pixels left and 1 pixel lower, so it overlaps the first.
                if ((marker & 16) != 0 && (((marker & 8) == 0) || ((frameTick & 6) != 0))) {
                    graphics.setColor(16770048);
                    graphics.fillRect(77, y + (11 - bannerOffset >> 1) + 1, 4, bannerOffset);
                    graphics.setColor(0);
                    graphics.drawRect(77, y + (11 - bannerOffset >> 1) + 1, 3, bannerOffset - 1);
                }
                y += 11;
            }
            drawPanel(88, 31, 42, 40);
            if (markedIndex != -1) {
                drawStatGraph(squadPlayers[markedIndex], squadPlayers[cursorIndex]);
            } else {
                drawStatGraph(null, squadPlayers[cursorIndex]);
            }
            graphics.setColor(13948852);
            graphics.fillRect(97, 75, 24, 52);
            graphics.setColor(0);
            graphics.drawRect(97, 75, 23, 51);
            int slotY = 77;
            drawIconSlot(squadPlayers[cursorIndex].positionBit, 101, 77);
            // up to three set bits of skillBits, empty slots after the eighth bit
            int bit = 0;
            int shown = 0;
            while (shown < 3) {
                if (bit >= 8) {
                    slotY += 12;
                    graphics.setColor(10725237);
                    graphics.fillRect(101, slotY, 15, 11);
                    shown++;
                } else {
                    int skill;
                    if ((skill = squadPlayers[cursorIndex].skillBits & 1 << bit) != 0) {
                        slotY += 12;
                        drawIconSlot(skill, 101, slotY);
                        shown++;
                    }
                }
                bit++;
            }
        }
        drawPrompts(false);
        if ((newKeys & 256) != 0) {
            requestedScreen = previousScreen;
            return;
        }
        if ((newKeys & 16) != 0) {
            // A 7-row window moves over 16 items. Moving up past row 0 wraps to the last window (9
            // to 16), and moving down past 15 wraps to 0 to 7. Otherwise the window shifts one row
            // and keeps its size.
            if (--cursorIndex < firstItem) {
                if (firstItem > 0) {
                    firstItem--;
                    endItem--;
                    return;
                } else {
                    endItem = 16;
                    firstItem = 16 - 7;
                    cursorIndex = endItem - 1;
                    return;
                }
            }
        } else if ((newKeys & 32) != 0) {
            if (++cursorIndex >= endItem) {
                if (endItem < 16) {
                    firstItem++;
                    endItem++;
                    return;
                } else {
                    firstItem = 0;
                    endItem = 7;
                    cursorIndex = 0;
                    return;
                }
            }
        } else {
            // Left or right toggles the column between icons and energy bars.
            if ((newKeys & 12) != 0) {
                showEnergy = !showEnergy;
                return;
            }
            if ((newKeys & 1) != 0) {
                // The first press marks the row. A second press on the same row just clears the
                // mark.
                if (markedIndex == -1) {
                    markedIndex = cursorIndex;
                    highlightColor = 14802767;
                    return;
                }
                if (markedIndex != cursorIndex) {
                    // The XOR is true when both picks sit on the same side of the 11-row split
                    // (both below 11, or both 11 and up), so those rows simply trade places. A
                    // pick across the split goes to the pairing rules below instead.
                    if ((markedIndex < 11) ^ (cursorIndex >= 11)) {
                        swapPlayers(markedIndex, cursorIndex);
                    } else {
                        Unit unit3;
                        Unit unit4;
                        // unit3 is always the pick from the first 11 rows and unit4 the one from
                        // the rest, whichever was chosen first.
                        if (markedIndex < 11) {
                            unit3 = squadPlayers[markedIndex];
                            unit4 = squadPlayers[cursorIndex];
                        } else {
                            unit3 = squadPlayers[cursorIndex];
                            unit4 = squadPlayers[markedIndex];
                        }
                        // These early returns skip the reset at the end, so the first pick stays
                        // marked and a different second row can be tried.
                        if (unit4.pendingFlags == 2) {
                            return;
                        }
                        if (unit3.dead || unit4.dead) {
                            return;
                        }
                        if (Arena.pitchPlayers == null) {
                            swapPlayers(markedIndex, cursorIndex);
                        } else if (unit3.partner != null) {
                            // An existing pair is undone only by picking both of its members.
                            // substitutionCount counts pairs, and this branch never lets it go past 3.
                            if (unit4.partner != unit3) {
                                return;
                            }
                            unit3.pendingFlags = 0;
                            unit3.partner = null;
                            unit4.pendingFlags = 0;
                            unit4.partner = null;
                            substitutionCount--;
                        } else {
                            if (unit4.partner != null || substitutionCount >= 3) {
                                return;
                            }
                            unit3.pendingFlags = 2;
                            unit3.partner = unit4;
                            unit4.pendingFlags = 1;
                            unit4.partner = unit3;
                            substitutionCount++;
                        }
                    }
                }
                markedIndex = -1;
                highlightColor = 8766418;
            }
        }
    }

    // Moves the cursor in a grid of count items laid out in columns per row over rows rows.
    private static final void moveCursor(int count, int columns, int rows) {
        if ((newKeys & 8) != 0) {
            // Moving right wraps within the row. From the end of a full row it goes back by
            // columns. Past the end of a short last row it drops by count % columns to the row
            // start: with count 10 and columns 4, 9 goes to 10 and then to 8.
            if (++cursorIndex % columns == 0) {
                cursorIndex -= columns;
                return;
            } else {
                if (cursorIndex >= count) {
                    cursorIndex -= count % columns;
                }
                return;
            }
        }
        if ((newKeys & 4) != 0) {
            if (cursorIndex % columns != 0) {
                cursorIndex--;
                return;
            }
            // Moving left from column 0 jumps to the row end, pulled back into a short last row:
            // with count 10 and columns 4, 8 goes to 11 and then to 9.
            if ((cursorIndex += columns - 1) >= count) {
                cursorIndex -= columns - count % columns;
            }
            return;
        }
        // Horizontal moves return before this point and leave the window alone. Vertical moves
        // recompute endItem, so the window always spans two rows.
        if ((newKeys & 48) != 0) {
            if ((newKeys & 16) != 0) {
                // Moving up from the top row wraps to the bottom. With more than two rows, the
                // cursor takes the last item if that column is missing there, and the window shows
                // the last two rows.
                if (cursorIndex < columns) {
                    cursorIndex += columns * (rows - 1);
                    if (rows > 2) {
                        if (cursorIndex >= count) {
                            cursorIndex = count - 1;
                        }
                        firstItem = (rows - 2) * columns;
                    } else {
                        if (cursorIndex >= count) {
                            cursorIndex -= columns;
                        }
                        firstItem = 0;
                    }
                } else if ((cursorIndex -= columns) < firstItem) {
                    firstItem -= columns;
                }
            } else if ((newKeys & 32) != 0) {
                if ((cursorIndex += columns) >= count) {
                    // Moving down past count wraps to the top row when the grid has at most two
                    // rows or the move leaves the grid. Otherwise the move landed in the gap of
                    // the short last row and is clamped to the last item.
                    if (rows <= 2 || cursorIndex >= rows * columns) {
                        cursorIndex %= columns;
                        firstItem = 0;
                    } else {
                        cursorIndex = count - 1;
                        firstItem = (rows - 2) * columns;
                    }
                } else if (cursorIndex >= endItem) {
                    firstItem += columns;
                }
            }
            endItem = firstItem + (columns << 1);
        }
    }

    private static final void loadDisclaimer() {
        openStream("/i");
        loadCharMap(textCharMap, 635, 123);
        (textFont = new Sprite(1, Arena.loadBytes(758, 492), null)).setImage(0, Arena.loadImage(1250, 1187));
        textFont.rectTables[0] = Arena.loadBytes(2437, 476);
        textFont.setFacing(0);
        setFont(textFont, textCharMap);
        releaseResources();
        disclaimerText = null;
        openStream("/disclaimer");
        if (resourceStream != null) {
            try {
                byte[] arr;
                // available() sizes the buffer and a single read fills it. If the read fails,
                // disclaimerText stays null.
                resourceStream.read(arr = new byte[resourceStream.available()]);
                disclaimerText = new String(arr);
            } catch (IOException e) {
            }
        }
        releaseResources();
        // Without a disclaimer, requestedScreen becomes 3, and both the text pass and delayCount are
        // skipped.
        if (disclaimerText == null) {
            requestedScreen = 3;
            return;
        }
        // Drops carriage returns and turns newlines and wrap points into '|' line breaks.
        int lastSpace = 0;
        int lineStart = 0;
        int length = disclaimerText.length();
        for (int i = 0; i < length; i++) {
            // After a removal, length is refreshed and the next character has moved into index i,
            // so the newline test below sees it.
            if (disclaimerText.indexOf(13, i) == i) {
                disclaimerText = disclaimerText.substring(0, i) + disclaimerText.substring(i + 1, length);
                length = disclaimerText.length();
            }
            if (disclaimerText.indexOf(10, i) == i) {
                length = (disclaimerText = disclaimerText.substring(0, i) + '|' + disclaimerText.substring(i + 1, length)).length();
                lineStart = i;
            } else if (disclaimerText.charAt(i) == ' ' || disclaimerText.charAt(i) == '|') {
                // The span from lineStart to the next space is measured. If it is over 122, the
                // character at lastSpace becomes '|' and the new line starts there. i then jumps
                // to nextSpace, so each pass handles one word.
                int nextSpace = disclaimerText.indexOf(' ', lastSpace + 1);
                if (stringWidth(disclaimerText.substring(lineStart, nextSpace)) > 122) {
                    lineStart = lastSpace;
                    disclaimerText = disclaimerText.substring(0, lineStart) + '|' + disclaimerText.substring(lineStart + 1, length);
                }
                lastSpace = nextSpace;
                i = nextSpace;
            }
        }
        delayCount = 54;
    }

    private static final void initLanguageList() {
        cursorIndex = 0;
        labels = defaultLabels;
        // Six three-int entries are built: ids 22 to 27, each followed by 0 and -1.
        currentLayout = new int[18];
        for (int item = 0; item < 6; item++) {
            int offset = item * 3;
            currentLayout[offset] = item + 22;
            currentLayout[offset + 1] = 0;
            currentLayout[offset + 2] = -1;
        }
        initList(-1, 1);
    }

    private static final void initControlChoice() {
        cursorIndex = 0;
        int[] choices = choiceTable[3];
        // Element 0 of choiceTable[3] is skipped. Each later value becomes one three-int entry.
        int length = choices.length - 1;
        currentLayout = new int[length * 3];
        for (int item = 0; item < length; item++) {
            int offset = item * 3;
            currentLayout[offset] = choices[item + 1];
            currentLayout[offset + 1] = 0;
            currentLayout[offset + 2] = -1;
        }
        initList(-1, 1);
        rightPromptLabel = 208;
        leftPromptLabel = -1;
    }

    private static final void initMainMenu() {
        // layouts[0] is read as three-int entries. Three ints are left out of the copy, or six
        // when neither demoVersion nor upsellEnabled is set. The leading entry is dropped
        // outside the demo, the entry starting with 163 in the demo with upsellEnabled, and the
        // one starting with 139 when upsellEnabled is off.
        int length = (layouts[0].length - (demoVersion || upsellEnabled ? 3 : 6));
        int source = demoVersion ? 0 : 3;
        currentLayout = new int[length];
        int target = 0;
        while (target < length) {
            if (demoVersion && upsellEnabled && layouts[0][source] == 163) {
                source += 3;
            } else if (!upsellEnabled && layouts[0][source] == 139) {
                source += 3;
            }
            currentLayout[target] = layouts[0][source];
            target++;
            source++;
        }
        initList(44, 1);
        rightPromptLabel = 208;
        leftPromptLabel = -1;
        choiceTable[11][0] = 1;
        choiceTable[10][0] = 1;
        competitionType = -1;
        // -1 marks that nothing has been chosen yet.
        competitionCategory = -1;
        homePick = -1;
        awayPick = -1;
        homeSection = -1;
        awaySection = -1;
        // Per-game images and tables are dropped before System.gc() so their memory can be
        // reclaimed for the next game.
        homeBadge = null;
        awayBadge = null;
        homeKitImages = null;
        awayKitImages = null;
        squadPlayers = null;
        matchTeams[0] = null;
        matchTeams[1] = null;
        teamInfo = null;
        standingsTable = null;
        rankOrder = null;
        otherDivision = null;
        playerRecords = null;
        System.gc();
    }

    private static final void paintCupBracket() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(97, altTitleY);
            // The box grows with bracketRounds. Width is 8 per column plus 66. Height is 16 plus 48,
            // 24, 12 and so on, halving per column. For example, bracketRounds 2 gives 82 by 88 at
            // left 24, centered in 130.
            int width = (bracketRounds << 3) + 66;
            int height = 16;
            for (int column = 0; column < bracketRounds; column++) {
                height += 48 >> column;
            }
            int left = (130 - width) >> 1;
            graphics.setColor(7042411);
            graphics.fillRect(left, 12, width, height);
            graphics.setColor(13948852);
            graphics.fillRect(left + 2, 14, width - 4, height - 4);
            int middleY = 12 + (height >> 1);
            graphics.setColor(4868927);
            graphics.fillRect(49, middleY, 32, 1);
            drawBracket(49, middleY, 0, 0, bracketRounds, false);
            drawBracket(81, middleY, 0, 0, bracketRounds, true);
            // bracketTrophies stacks 32-pixel frames vertically. The clip shows one frame, chosen
            // from competitionCategory, and anchor 17 is HCENTER|TOP.
            int imageY = 12 + ((height - 32) >> 1);
            graphics.setClip(51, imageY, 28, 32);
            int frame;
            switch (competitionCategory) {
                case 5:
                    frame = 1;
                    break;
                case 6:
                    frame = 0;
                    break;
                case 7:
                    frame = 2;
                    break;
                case 8:
                    frame = 3;
                    break;
                default:
                    frame = 4;
                    break;
            }
            graphics.drawImage(bracketTrophies, 65, imageY - (frame << 5), 17);
            graphics.setClip(0, 0, 130, 130);
        }
        drawPrompts(false);
        if (inputEvent == 2) {
            if (currentRound != lastRound && !knockedOut) {
                if (currentRound == 0) {
                    requestedScreen = 37;
                } else {
                    requestedScreen = 5;
                }
                awayPick = -1;
                awayBadge = null;
                return;
            }
            requestedScreen = 51;
            return;
        }
        if (inputEvent == 1) {
            if (playerRecords != null && currentRound < lastRound && !knockedOut) {
                requestedScreen = 25;
                return;
            } else {
                requestedScreen = 33;
                return;
            }
        }
    }

    private static final void paintTopScorers() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(246, titleY);
            drawFooter(30, 130);
            int y = 30;
            drawDivider(0, 27, 130);
            // playerRecords must hold at least five values.
            for (int j = 0; j < 5; j++) {
                int entry = playerRecords[j];
                // Each entry is packed as follows. Bits 4 to 19 give the record offset in
                // resourceData. Bits 0 to 3 pick a slot in a table of 2-byte name offsets at
                // record + 116. Bits 23 and up hold goals, read unsigned. For example, (3 << 23) |
                // (288 << 4) | 2 gives goals 3, dataOffset 288 and nameIndex 408.
                int dataOffset = (entry & 0xffff0) >> 4;
                int nameIndex = dataOffset + 116 + ((entry & 0xf) << 1);
                int nameOffset = ((resourceData[nameIndex] & 0xff) << 8 | resourceData[nameIndex + 1] & 0xff) + 5;
                int goals = (entry & ~0x7fffff) >>> 23;
                graphics.setColor(13948852);
                graphics.fillRect(0, y, 100, 16);
                graphics.setColor(10725237);
                graphics.fillRect(100, y, 30, 16);
                drawText(new StringBuffer().append(j + 1).append(" .").toString(), 13, y + 8, 10);
                drawClubBadge(15, y + 4, resourceData[dataOffset]);
                try {
                    // The name in secondResource is a 2-byte big-endian length followed by that many
                    // bytes, which is the readUTF format. The +2 covers the prefix. A bad name is
                    // logged and the rest of the row is still drawn.
                    int nameLength = ((secondResource[nameOffset] & 0xff) << 8 | secondResource[nameOffset + 1] & 0xff) + 2;
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(secondResource, nameOffset, nameLength));
                    drawText(DataInputStream.readUTF(dis), 30, y + 8, 6);
                } catch (Throwable error) {
                    System.err.println(new StringBuffer().append("Error while loading scorer's name: ").append(error.toString()).toString());
                }
                drawText(String.valueOf(goals), 115, y + 8, 3);
                y += 16;
                graphics.setColor(7567178);
                // Each row takes 17 pixels: 16 for the row and 1 for the separator.
                graphics.fillRect(0, y++, 130, 1);
            }
            drawDivider(0, y, 130);
        }
        drawPrompts(false);
        if (inputEvent == 2) {
            requestedScreen = previousScreen;
        }
    }

    private static final void paintFixtures() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(196, titleY);
            if (firstItem > 0) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 65, 14, 17);
            }
            if (firstItem + 5 < fixtureCount) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 65, 107, 17);
            }
            int rows;
            if (fixtureCount > 5) {
                rows = 5;
            } else {
                rows = fixtureCount;
            }
            int y = 23;
            drawDivider(0, 20, 130);
            for (int j = 0; j < rows; j++) {
                int pair = j + firstItem;
                // fixtures holds home and away club indices side by side. teamInfo has three
                // ints per club: [0] is passed to loadTeam and [1] is the badge number.
                byte home = fixtures[pair << 1];
                byte away = fixtures[(pair << 1) + 1];
                if ((pair & 1) != 0) {
                    graphics.setColor(10725237);
                } else if (pair == 0) {
                    graphics.setColor(8766418);
                } else {
                    graphics.setColor(13948852);
                }
                graphics.fillRect(0, y, 130, 16);
                drawClubBadge(12, y + 4, teamInfo[home * 3 + 1]);
                drawText(clubNames[home], 28, y + 8, 6);
                drawClubBadge(106, y + 4, teamInfo[away * 3 + 1]);
                drawText(clubNames[away], 102, y + 8, 10);
                drawText("-", 65, y + 8, 3);
                if (previousScreen == 48 || currentRound == lastRound || knockedOut) {
                    int homeScore;
                    int awayScore;
                    // In this mode standingsTable has 2 shorts per club, otherwise 16. The score is
                    // read at offset 1 or 7 within the club's block.
                    if (competitionType == 9 && !groupStage) {
                        homeScore = (home << 1) + 1;
                        awayScore = (away << 1) + 1;
                    } else {
                        homeScore = (home << 4) + 7;
                        awayScore = (away << 4) + 7;
                    }
                    drawText(String.valueOf(standingsTable[homeScore]), 58, y + 8, 10);
                    drawText(String.valueOf(standingsTable[awayScore]), 72, y + 8, 6);
                }
                y += 16;
            }
            drawDivider(0, y, 130);
        }
        drawPrompts(false);
        if (inputEvent == 2 && playerRecords != null && currentRound < lastRound && !knockedOut) {
            requestedScreen = 25;
            return;
        }
        // && binds tighter than ||, so this means inputEvent 2, or inputEvent 1 with previousScreen
        // 48. An inputEvent 2 that meets the round conditions is already handled above.
        if (inputEvent == 1 && previousScreen == 48 || inputEvent == 2) {
            if (competitionType != 9) {
                requestedScreen = 31;
                return;
            } else {
                if (groupStage) {
                    requestedScreen = 32;
                    return;
                } else {
                    requestedScreen = 30;
                    return;
                }
            }
        } else if (inputEvent == 1) {
            if (!knockedOut) {
                // Only the first pair is carried into the next screen.
                homePick = fixtures[0];
                // homeBadge is built once and kept until initMainMenu clears it. awayBadge is
                // rebuilt on every selection.
                if (homeBadge == null) {
                    homeBadge = createClippedImage(badgeStrip, matchTeams[0][1], 12, 8, 7);
                }
                awayPick = fixtures[1];
                openStream("/o");
                loadResource(0, 23037);
                closeStream();
                loadTeam(1, teamInfo[awayPick * 3]);
                releaseResources();
                awayBadge = createClippedImage(badgeStrip, matchTeams[1][1], 12, 8, 7);
                requestedScreen = 38;
                return;
            }
        } else if ((newKeys & 16) != 0) {
            if (firstItem > 0) {
                firstItem--;
                return;
            }
        } else if ((newKeys & 32) != 0 && firstItem + 5 < fixtureCount) {
            firstItem++;
        }
    }

    /**
     * Entry step of state 36, the section grid. Friendlies and training offer sections 0 to 5 in
     * two rows of three, section 5 only once one of its teams is unlocked (the frame drops the
     * sixth icon by the same test). A league, and a cup or ladder drawn from several sections
     * (competitionCategory 5 or 6), offer sections 1 to 4 in one row, so sectionLabels is read from firstSection 1.
     * After a match (new teams from 48, or the main menu reached from 44 or 48) resetGame(false)
     * has dropped the menu images and the game data that the pickers draw, and kept only the
     * backdrop; they are loaded again here as at start-up (loadMenu mode 0 keeps the backdrop).
     */
    private static final void initSectionGrid() {
        int count;
        if (headerEndImage == null) {
            loadMenu((byte)0, true);
        }
        if (competitionType != 8 && competitionCategory != 6 && competitionCategory != 5) {
            firstSection = 0;
            gridRows = 2;
            if ((featureFlags & 0xffff) == 0) {
                count = 5;
            } else {
                count = 6;
            }
        } else {
            firstSection = 1;
            gridRows = 1;
            count = 4;
        }
        // Without a competition the grid is titled like the team list that follows it, 250 for
        // the first pick and 249 for the second. A competition keeps the title of its variant.
        if (competitionCategory == -1) {
            if (matchTeams[0] == null) {
                titleLabel = 250;
            } else {
                titleLabel = 249;
            }
        }
        // The cursor returns to the section of the pick being made again: homeSection for the
        // first pick, awaySection for the second. awaySection is then cleared, so that Back
        // from the second pick makes state 37 undo the first one.
        int section;
        if (matchTeams[0] == null) {
            section = homeSection;
        } else {
            section = awaySection;
        }
        cursorIndex = section - firstSection;
        if (demoVersion || cursorIndex < 0 || cursorIndex >= count) {
            cursorIndex = 0;
        }
        awaySection = -1;
        firstItem = 0;
        endItem = count;
        rightPromptLabel = 208;
        leftPromptLabel = 1;
    }

    /**
     * Entry step of state 39, the pre-match menu (layouts[7]): start (6), squad (41), formation
     * (42) and leave. After a match (a friendly's rematch from 48, also by way of 49 or 50) the
     * exit step of 48 has run resetGame(false), so the menu images and formation tables that 41
     * and 42 draw are loaded again, and reloadSquad reloads the squad.
     */
    private static final void initPreMatchMenu() {
        if (previousScreen == 48 || previousScreen == 50 || previousScreen == 49) {
            swapToMenuAssets(true);
        }
        reloadSquad();
        currentLayout = layouts[7];
        // In a competition, leaving before kick-off goes to the result screen 48 as a forfeit,
        // which the exit step of 39 scores 0-3 (Arena.startMatch(3)). Otherwise it is the main
        // menu.
        if (competitionType > 7 && competitionType < 11) {
            currentLayout[11] = 48;
        } else {
            currentLayout[11] = 5;
        }
        initList(44, 4);
        rightPromptLabel = 208;
        leftPromptLabel = 1;
    }

    /**
     * Frame of state 42 (label 15), the formation of the player's team, reached from the
     * pre-match menu 39 and from the team management 43 during the match. matchTeams[0][2] holds
     * it as a group of formationVariants (0 to 9) and a variant within the group, in the layout with bit
     * 12 set (see formationIndex), and homeFormation holds its pips (loadFormationPips). The pitch shows
     * it beside the opponent's formation (awayFormation), mirrored, with players sent off crossed
     * out. The name is the group's three figures in formationFigures and a letter for the variant;
     * labels 118 to 127 describe the ten groups in a text window, which is set here and reset by
     * the exit step. Left and right step through every variant of every group. A change reaches
     * the match through Arena.updateFormations, which reloads a team whose formation differs.
     */
    private static final void paintFormation() {
        int code = matchTeams[0][2];
        int group;
        int variant;
        if ((code & 0x1000) != 0) {
            group = (code & 0xf00) >> 8;
            variant = (code & 0xc0) >> 6;
        } else {
            group = (code & 0x3c) >> 2;
            variant = code & 3;
        }
        setTextClip(65, 48);
        if (pageLabel != 118 + group) {
            startLabelText(118 + group, 67);
        }
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(15, altTitleY);
            drawStepBar(0, 13, 5, 130, 2);
            StringBuffer name = new StringBuffer().append(formationFigures[group * 3]).append('-').append(formationFigures[group * 3 + 1]).append('-').append(formationFigures[group * 3 + 2]);
            if (formationVariants[group] > 1) {
                name.append(' ').append((char) (65 + variant));
            }
            drawText(name.toString(), 65, 19, 3);
            // The only row of this screen is the selected one.
            drawArrow(cursorIndex, 30, 95, 19);
            // The badges mark the sides: the player's team on the left, the opponent on the right.
            if (homeBadge != null) {
                graphics.drawImage(homeBadge, 18, 45, 3);
            }
            if (awayBadge != null) {
                graphics.drawImage(awayBadge, 112, 45, 3);
            }
            drawFormationPitch(homeFormation, 65, 44, 0, false);
            if (awayFormation != null) {
                drawFormationPitch(awayFormation, 65, 44, 0, true);
            }
            drawDivider(0, 61, 130);
        }
        drawTitledPanel(64, 50);
        drawPrompts(false);
        if (inputEvent != 0) {
            requestedScreen = previousScreen;
            return;
        }
        if ((newKeys & 0xc) != 0) {
            // A group without variants is passed over.
            do {
                if ((newKeys & 4) != 0) {
                    if (--variant < 0) {
                        if (--group < 0) {
                            group = 9;
                        }
                        variant = formationVariants[group] - 1;
                    }
                } else if (++variant >= formationVariants[group]) {
                    variant = 0;
                    if (++group > 9) {
                        group = 0;
                    }
                }
            } while (variant < 0 || variant >= formationVariants[group]);
            matchTeams[0][2] = 0x1000 | group << 8 | variant << 6;
            homeFormation = loadFormationPips(0);
        } else {
            updateTextScroll();
        }
    }

    /**
     * Entry step of state 44, the break between periods, which Arena asks for (setScreen) with the
     * title in breakTitle and the label of the next period in nextPeriodLabel (layouts[20], item 0).
     * Coming from the match, the menu images and formation tables are loaded for 41 and 42, as
     * the entry steps of 45 and 48 do; the exit step back to 60 lets Arena reload changed
     * formations and releases them again. As in 48, there is no Back.
     */
    private static final void initBreakMenu() {
        if (previousScreen == 60) {
            swapToMenuAssets(true);
        }
        currentLayout = layouts[20];
        // Item 0 goes on with the match. A demo with a URL offers the link (137) there instead,
        // which the frame of 44 opens; a demo without one keeps the item shown disabled.
        if (demoVersion && demoUrl != null) {
            currentLayout[0] = 137;
            currentLayout[1] = 0;
        } else {
            currentLayout[0] = nextPeriodLabel;
        }
        initList(53, 1);
        rightPromptLabel = 208;
        leftPromptLabel = -1;
    }

    /**
     * Frame of state 45, the match statistics (the item 195). Arena.tally holds three ints per
     * row: the home and the away count and the row's label. Row 0 counts the ticks of possession
     * and is shown in percent. Right after the match the entry step shows the right prompt, which
     * goes on to the full-time menu 48; from 44 or 48, Back returns there.
     */
    private static final void paintStatsScreen() {
        if (dirtyFlags != 0) {
            drawFullBackground();
            drawTitleBar(195, titleY);
            drawSummary();
            drawScore(true);
            int y = 43;
            for (int row = 0; row < Arena.tally.length; row += 3) {
                int home = Arena.tally[row];
                int away = Arena.tally[row + 1];
                if (row == 0) {
                    int total = home + away;
                    if (total == 0) {
                        home = 50;
                    } else {
                        home = (home * 100 + (total >> 1)) / total;
                    }
                    away = 100 - home;
                }
                if ((row / 3 & 1) != 0) {
                    graphics.setColor(10725237);
                } else {
                    graphics.setColor(13948852);
                }
                graphics.fillRect(0, y, 130, 11);
                drawText(String.valueOf(home), 4, y + 5, 6);
                drawText(labels[Arena.tally[row + 2]], 65, y + 5, 3);
                drawText(String.valueOf(away), 126, y + 5, 10);
                y += 11;
            }
            drawDivider(0, y, 130);
        }
        drawPrompts(false);
        if (inputEvent == 1) {
            requestedScreen = 48;
        } else if (inputEvent == 2) {
            requestedScreen = previousScreen;
        }
    }

    /**
     * Frame of state 46 (the item 142), the goals of the match as Arena records them: the scorer
     * in goalScorers, and in goalDetails the minute (bit 7 for added time) and the side
     * that scored. Home goals are listed on the left under the home badge and away goals on the
     * right, in the words of Arena's goal banner, an own goal with label 143. Four rows are shown;
     * up and down scroll them.
     */
    private static final void paintGoalList() {
        // A match decided without play, or by too few players left, lists no goals, as in
        // storePlayerStatus.
        int goals = Arena.goalScorers[0] == null ? 0 : Arena.stats[0] + Arena.stats[1];
        if (dirtyFlags != 0) {
            drawFullBackground();
            drawTitleBar(142, titleY);
            drawSummary();
            drawScore(true);
            int y = 43;
            for (int n = firstItem; n < goals && n < firstItem + 4; n++) {
                Unit scorer = Arena.goalScorers[n];
                int minute = Arena.goalDetails[n << 1];
                int side = Arena.goalDetails[(n << 1) + 1];
                StringBuffer text = new StringBuffer().append(scorer.label).append(' ').append(minute & 127).append(" '");
                if ((minute & 128) != 0) {
                    text.append(" +");
                }
                if (side != scorer.side) {
                    text.append(" (").append(labels[143]).append(')');
                }
                if ((n & 1) != 0) {
                    graphics.setColor(10725237);
                } else {
                    graphics.setColor(13948852);
                }
                graphics.fillRect(0, y, 130, 16);
                if (side == 0) {
                    graphics.drawImage(homeBadge, 2, y + 4, 20);
                    drawText(text.toString(), 18, y + 8, 6);
                } else {
                    graphics.drawImage(awayBadge, 115, y + 4, 20);
                    drawText(text.toString(), 112, y + 8, 10);
                }
                y += 16;
            }
            drawDivider(0, 107, 130);
            if (firstItem > 0) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 58, 111, 17);
            }
            if (firstItem + 4 < goals) {
                drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 72, 111, 17);
            }
        }
        drawPrompts(false);
        if (inputEvent == 2) {
            requestedScreen = previousScreen;
        } else if ((newKeys & 16) != 0) {
            if (firstItem > 0) {
                firstItem--;
            }
        } else if ((newKeys & 32) != 0 && firstItem + 4 < goals) {
            firstItem++;
        }
    }

    /**
     * Entry step of state 51, the menu at the end of a competition or of a ladder season
     * (layouts[24]), titled like 23 to 25. Item 210 (next season, 52) is kept only for the ladder
     * while it goes on: the exit step of 51 handles 52 for type 10 alone, and leaves a finished
     * ladder on 52, which has no screen. Item 246 (top scorers, 26) needs the player records.
     * For the cup, the standings item leads to its tree (30) or groups (32), titled 97 as those.
     * No Back: the exit step of 48, where it would lead, records the result.
     */
    private static final void initCompetitionEndMenu() {
        setCompetitionTitle();
        boolean nextSeason = competitionType == 10 && !(inTopDivision && rankOrder[0] == 0);
        int[] items = layouts[24];
        int length = items.length;
        if (!nextSeason) {
            length -= 3;
        }
        if (playerRecords == null) {
            length -= 3;
        }
        currentLayout = new int[length];
        int target = 0;
        for (int source = 0; source < items.length; source += 3) {
            int label = items[source];
            if (label == 210 && !nextSeason || label == 246 && playerRecords == null) {
                continue;
            }
            currentLayout[target] = label;
            currentLayout[target + 1] = items[source + 1];
            currentLayout[target + 2] = items[source + 2];
            if (label == 182 && competitionType == 9) {
                currentLayout[target] = 97;
                if (groupStage) {
                    currentLayout[target + 2] = 32;
                } else {
                    currentLayout[target + 2] = 30;
                }
            }
            target += 3;
        }
        initList(44, 4);
        rightPromptLabel = 208;
        leftPromptLabel = -1;
    }

    /**
     * Match load step 2: drops what loadBadgeSheet loaded and, like the exit steps that go back
     * to the match, the menu images and pips (clearMenuImages). The screens that need them during
     * the match load them again.
     */
    private static final void releaseMenuForMatch() {
        badgeStrip = null;
        clearMenuImages();
    }

    /**
     * Frame of state 55, the trophy cabinet (the options item 133): one page per trophy, titled
     * from trophyTitles. loadTrophyPage loads the page's image, the trophy once it is won
     * (trophyFlags) and a placeholder before; the entry step has loaded page 0. Left and right
     * turn the pages, with wrap-around.
     */
    private static final void paintTrophyCabinet() {
        if (dirtyFlags != 0) {
            drawFullBackground();
            drawTitleBar(133, altTitleY);
            drawStepBar(0, 15, 5, 130, 2);
            drawText(labels[trophyTitles[currentPage]], 65, 21, 3);
            // The only row of this screen is the selected one.
            drawArrow(cursorIndex, 18, 107, 21);
            drawMarker(0, 65, 6);
            graphics.drawImage(trophyImage, 65, 65, 3);
        }
        drawPrompts(false);
        if (inputEvent == 2) {
            requestedScreen = previousScreen;
            return;
        }
        if ((newKeys & 0xc) != 0) {
            if ((newKeys & 4) != 0) {
                if (--currentPage < 0) {
                    currentPage = trophyTitles.length - 1;
                }
            } else if (++currentPage >= trophyTitles.length) {
                currentPage = 0;
            }
            trophyImage = null;
            loadTrophyPage();
        }
    }

    /**
     * Frame of state 59, the pause menu over the frozen match (layouts[17], or [18] in training,
     * as buildPauseMenu filtered it), titled with the mode's main-menu label. The items whose
     * target is -1 act here: 243 and 244 resume the match, as Back does; 240 replays the last
     * recorded moments (state 61 plays them while paused and comes back here when they end); 255,
     * offered only in the practice match started from the first quick-match prompt (53, which
     * kept the quick match in typeBeforePractice), leaves it for that quick match. Values are changed
     * with left and right only, so the right prompt shows for plain items alone, as in state 14.
     */
    private static final void paintPauseMenu() {
        if ((dirtyFlags & ~1) != 0) {
            Arena.renderFrame();
            // Types 6 to 10 are the items 1 to 5 of choiceTable[6], training (34, 35) is item 6.
            if (competitionType < 11) {
                drawListHeader(choiceTable[6][competitionType - 5]);
            } else {
                drawListHeader(choiceTable[6][6]);
            }
        }
        drawList();
        drawPrompts(true);
        int label = currentLayout[cursorIndex * 3];
        if (inputEvent == 2 || inputEvent == 1 && (label == 243 || label == 244)) {
            // The training layout holds settings, saved as the exit step of 14 saves them.
            if (competitionType == 34 || competitionType == 35) {
                saveConfig();
            }
            // Leaving 60 restarted the menu music, and the match plays without it.
            MusicMidlet.stopSound();
            Arena.wasPaused = false;
            // The match reads inputEvent as a skip (2) in frames that draw no prompts (open play
            // and the start of a stoppage), so the Back that resumed must not stay in it.
            inputEvent = 0;
            requestedScreen = 60;
        } else if (inputEvent == 1 && label == 240) {
            if (Arena.startReplay(false)) {
                requestedScreen = 61;
            }
        } else if (inputEvent == 1 && label == 255) {
            practiceFromQuickMatch = false;
            competitionType = typeBeforePractice;
            // As when leaving for the main menu (exit step of 59); the load from 6 draws the teams.
            resetGame(true);
            requestedScreen = 6;
        } else {
            moveSelection();
        }
    }

    /**
     * Runs one frame. When requestedScreen differs from currentScreen, the old state's exit step runs
     * first, then the new state's entry step, and only then the frame of whichever state is
     * current. Entry steps may change requestedScreen again, which queues another switch for the next
     * frame.
     */
    public final void paint(Graphics g)
    {
        MusicMidlet.flushPendingSound();
        if(MusicMidlet.musicRestartPending)
            MusicMidlet.restartMusic();
        // A new Graphics object sets bit 4 of dirtyFlags, so every state redraws its static parts
        // instead of only its changing ones.
        if(graphics != g)
        {
            graphics = g;
            dirtyFlags |= 4;
        }
        // Every 13th frame sets bit 0x10 of dirtyFlags, which forces a periodic full redraw even
        // when no input arrives.
        if(++frameTick % 13 == 0)
            dirtyFlags |= 0x10;
        frame:
        {
            try
            {
                // key state: newly pressed, released and repeated keys
                keysUp = ~heldKeys;
                newKeys &= heldKeys;
                releasedKeys &= keysUp;
                // doubleTapKeys is non-zero for one frame only, when the same key set is pressed
                // again after fewer than four frames without a new press. framesSincePress counts those
                // idle frames and restarts at each press.
                doubleTapKeys = 0;
                if(newKeys != 0)
                {
                    if(newKeys != lastNewKeys)
                        lastNewKeys = newKeys;
                    else if(framesSincePress < 4)
                        doubleTapKeys = lastNewKeys;
                    framesSincePress = 0;
                    dirtyFlags |= 1;
                }
                else
                {
                    framesSincePress++;
                    if(releasedKeys != 0)
                        dirtyFlags |= 1;
                }
                int keys;
                // The keys in bits 2 to 5 are latched in latchedDirections and stay there for ten frames
                // after release, counted down by directionLatchTimer, before they clear.
                if((keys = heldKeys & 0x3c) != 0)
                {
                    latchedDirections = keys;
                    directionLatchTimer = 10;
                }
                else if(directionLatchTimer != 0)
                    directionLatchTimer--;
                else
                    latchedDirections = 0;
                // currentScreen still names the state being left here, and requestedScreen names the
                // target.
                if(requestedScreen != currentScreen)
                {
                    new StringBuffer().append("Exit state: ").append(currentScreen).toString();
                    dirtyFlags |= 8;
                    // some target states get one frame with the busy icon drawn before switching
                    if(!busyIconShown && (0x860073fc0400e0L & 1L << requestedScreen) != 0L)
                    {
                        // Breaking out of the frame skips the bookkeeping at the end. Bit 8 of
                        // dirtyFlags survives, keys newly pressed stay pending while held, and on
                        // the next frame busyIconShown lets the switch go through.
                        busyIconShown = true;
                        graphics.drawImage(busyIcon, 130, 0, 24);
                        break frame;
                    }
                    busyIconShown = false;
                    // leave the current state
                    switch(currentScreen)
                    {
                    case 1:
                        // The sound is released unless option 1 was chosen on the sound prompt.
                        if(choiceTable[2][0] != 1)
                            MusicMidlet.closePlayer();
                        break;

                    case 2:
                        // languageChosen set to 1 records that a language has been chosen. At start-up,
                        // state 3 checks it to skip the language list.
                        languageChosen = 1;
                        saveConfig();
                        break;

                    case 3:
                        logoFadeImage = null;
                        logoImage = null;
                        // Each resource block is read through openStream, a run of loadImage calls
                        // at byte offsets, and then releaseResources. Offsets are positions inside
                        // that stream.
                        openStream("/i");
                        titleImage = loadImage(35628, 536);
                        backdrop = loadImage(36164, 283);
                        releaseResources();
                        openStream("/j");
                        arrowStrip = loadImage(0, 143);
                        promptImage = loadImage(143, 148);
                        selectedRowLeft = loadImage(291, 112);
                        selectedRowRight = loadImage(403, 107);
                        rowLeftImage = loadImage(510, 112);
                        rowRightImage = loadImage(622, 107);
                        if(demoVersion)
                        {
                            disabledRowLeft = loadImage(729, 112);
                            disabledRowRight = loadImage(841, 107);
                            choiceTable[0][0] = 1;
                        }
                        stepBarCap = loadImage(948, 128);
                        busyIcon = loadImage(1076, 140);
                        getCachedImage(Arena.overlayImage = loadImage(1216, 178), 1, true);
                        getCachedImage(Arena.overlayImage, 5, true);
                        getCachedImage(Arena.overlayImage, 6, true);
                        getCachedImage(arrowStrip, 1, true);
                        getCachedImage(arrowStrip, 5, true);
                        getCachedImage(arrowStrip, 6, true);
                        releaseResources();
                        loadMenuData();
                        loadMenu((byte)0, true);
                        System.gc();
                        break;

                    case 4:
                        titleImage = null;
                        openStream("/l");
                        backdrop = loadImage(0, 4409);
                        releaseResources();
                        System.gc();
                        break;

                    case 5:
                        // The target state number is kept as the competition type. Later code
                        // tests competitionType against 7 to 10, 34 and 35.
                        if((competitionType = requestedScreen) == 6 && !demoVersion && quickMatchIntroDone == 0)
                            requestedScreen = 53;
                        if(competitionType > 7 && competitionType < 11)
                        {
                            if(competitionType == 8 && (savedRunFlags & 1) == 0 || competitionType == 9 && (savedRunFlags & 2) == 0 || competitionType == 10 && (savedRunFlags & 4) == 0)
                                requestedScreen = 22;
                            else
                                requestedScreen = 23;
                            competitionCategory = 0;
                        }
                        if(competitionType == 7)
                            requestedScreen = 22;
                        break;

                    case 6:
                        backdrop = null;
                        System.gc();
                        break;

                    case 11:
                        if(requestedScreen != 5)
                        {
                            // Any target other than the main menu is stored as the type and
                            // replaced by the team screen 36.
                            competitionType = requestedScreen;
                            requestedScreen = 36;
                        }
                        break;

                    case 13:
                        saveConfig();
                        break;

                    case 14:
                        saveConfig();
                        break;

                    case 15:
                        // Back to the match: the menu images go and the match graphics that
                        // swapToMenuAssets released come back.
                        if(requestedScreen == 59)
                            swapToMatchAssets();
                        break;

                    case 16:
                        setTextClip(0, 130);
                        break;

                    case 17:
                        setTextClip(0, 130);
                        break;

                    case 19:
                    case 20:
                        setTextClip(0, 130);
                        break;

                    case 22:
                        saveConfig();
                        if(competitionCategory == -1)
                        {
                            stadiumStrip = null;
                            System.gc();
                        }
                        break;

                    case 23:
                    {
                        // Only the screens that show standings (30, 31 and 51) need the saved run.
                        // Any other target except the main menu drops the competition state.
                        if(requestedScreen != 31 && requestedScreen != 51 && requestedScreen != 30)
                        {
                            if(requestedScreen != 5)
                                resetCompetitions(false);
                            break;
                        }
                        byte[] record;
                        int pos = 0;
                        if(competitionType == 9)
                            record = loadRecordBytes("cup");
                        else if(competitionType == 8)
                            record = loadRecordBytes("lg");
                        else
                            record = loadRecordBytes("ml");
                        // Byte 0 of the record packs competitionCategory in the high nibble and
                        // choiceTable[1][0] in the low nibble. Both must fit in four bits to come
                        // back unchanged. For example, competitionCategory 5 and choice 2 give 0x52.
                        competitionCategory = (record[pos] & 0xf0) >> 4;
                        choiceTable[1][0] = record[pos++] & 0xf;
                        currentRound = record[pos++] & 0xff;
                        initCompetitionState();
                        // Team data from /o must be loaded before the slots are filled, because
                        // each team id indexes resourceData.
                        openStream("/o");
                        loadResource(0, 23037);
                        closeStream();
                        clubNames = new String[teamCount];
                        // teamInfo holds three ints per slot: the team id, resourceData[team],
                        // and a 24-bit value from bytes team+113 to team+115. Slot 2 uses indices
                        // 6, 7 and 8.
                        for(int slot = 0; teamCount != slot; slot++)
                        {
                            // Team ids are two bytes each, high byte first, which limits ids to
                            // 0..65535.
                            int team = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            teamInfo[slot * 3] = team;
                            teamInfo[slot * 3 + 1] = resourceData[team];
                            teamInfo[slot * 3 + 2] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                            clubNames[slot] = loadCompetitionTeamName(team);
                        }

                        loadTeam(0, teamInfo[0]);
                        releaseResources();
                        // This read order must match the write order in the save branch below. The
                        // cup writes a marker byte of 15 for group layout and otherwise writes one
                        // win count per slot.
                        if(competitionType == 9)
                        {
                            if(record[pos++] != 15)
                            {
                                groupStage = false;
                                for(int slot = 0; teamCount != slot; slot++)
                                    standingsTable[slot << 1] = (short)(record[pos++] & 0xff);

                            }
                            else
                            {
                                groupStage = true;
                                pos = readStandings(record, pos);
                            }
                        }
                        else
                        {
                            // Type 10 records carry an extra two-byte id per slot for otherDivision,
                            // followed by a marker byte whose value 15 sets inTopDivision.
                            if(competitionType != 8)
                            {
                                for(int slot = 0; teamCount != slot; slot++)
                                    otherDivision[slot] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;

                                if(record[pos++] == 15)
                                    inTopDivision = true;
                            }
                            pos = readStandings(record, pos);
                        }
                        int entryCount;
                        // The entry list is a count byte followed by four big-endian bytes per
                        // entry. A count of 0 leaves playerRecords as it was.
                        if((entryCount = record[pos++] & 0xff) != 0)
                        {
                            playerRecords = new int[entryCount];
                            for(int n = 0; entryCount != n; n++)
                                playerRecords[n] = (record[pos++] & 0xff) << 24 | (record[pos++] & 0xff) << 16 | (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;

                        }
                        // Group layout orders each block of four slots on its own. Types 8 and 10
                        // order all slots as one table.
                        if(competitionType == 9 && groupStage)
                        {
                            int groups = teamCount >> 2;
                            for(int group = 0; groups != group; group++)
                            {
                                int start;
                                sortStandings(start = group << 2, start + 4);
                            }

                        }
                        else if(competitionType == 8 || competitionType == 10)
                        {
                            sortStandings(0, teamCount);
                            flagA = false;
                        }
                        // A cup in group layout shows the group table (32) instead of the bracket
                        // (30).
                        if(requestedScreen == 30 && groupStage)
                            requestedScreen = 32;
                        break;
                    }

                    case 24:
                        // For non-cup types, leaving through 27 or 28 picks a fixed competitionCategory and
                        // restarts the round count. For 27 that is competitionCategory 7 with page 0 on
                        // screen 37, and for 28 it is competitionCategory 5 on screen 36.
                        if(competitionType != 9)
                        {
                            if(requestedScreen == 27)
                            {
                                competitionCategory = 7;
                                requestedScreen = 37;
                                homeSection = 0;
                            }
                            else if(requestedScreen == 28)
                            {
                                competitionCategory = 5;
                                requestedScreen = 36;
                            }
                            currentRound = 0;
                        }
                        break;

                    case 26:
                        badgeStrip = null;
                        releaseResources();
                        break;

                    case 29:
                        trophyImage = null;
                        System.gc();
                        break;

                    case 30:
                        badgeStrip = null;
                        bracketTrophies = null;
                        System.gc();
                        break;

                    case 31:
                        badgeStrip = null;
                        System.gc();
                        break;

                    case 32:
                        badgeStrip = null;
                        System.gc();
                        break;

                    case 33:
                        badgeStrip = null;
                        System.gc();
                        break;

                    case 37:
                        badgeStrip = null;
                        System.gc();
                        break;

                    case 39:
                        // A forfeit: 0-3, and the opponent's win for the cup, as a match lost by
                        // dismissals is recorded in Arena.
                        if(requestedScreen == 48)
                        {
                            Arena.startMatch(3);
                            Arena.playState = Arena.playState & 12 | 1;
                        }
                        break;

                    case 40:
                        setTextClip(0, 130);
                        choiceTable[3][0] = savedControlChoice;
                        break;

                    case 42:
                        setTextClip(0, 130);
                        break;

                    case 43:
                        if(requestedScreen == 59)
                            swapToMatchAssets();
                        break;

                    case 44:
                        if(requestedScreen == 5)
                        {
                            resetGame(false);
                            break;
                        }
                        if(requestedScreen == 60)
                        {
                            Arena.updateFormations(true);
                            swapToMatchAssets();
                        }
                        break;

                    case 47:
                        if(requestedScreen == 5)
                            resetGame(true);
                        break;

                    case 48:
                        if(requestedScreen != 45 && requestedScreen != 46)
                        {
                            if(competitionType > 7 && competitionType < 11)
                            {
                                // Knockout cup result: slot 0 is the player, and fixtures[1] is
                                // the opponent. Each slot owns two shorts in standingsTable: wins at
                                // slot*2 and last goals at slot*2+1.
                                if(competitionType == 9 && !groupStage)
                                {
                                    standingsTable[1] = (short)Arena.stats[0];
                                    standingsTable[(fixtures[1] << 1) + 1] = (short)Arena.stats[1];
                                    // Bit 0 of playState clear credits the win to the player.
                                    // Otherwise the opponent advances and knockedOut marks the player
                                    // as out.
                                    if((Arena.playState & 1) == 0)
                                        standingsTable[0]++;
                                    else
                                    {
                                        standingsTable[fixtures[1] << 1]++;
                                        knockedOut = true;
                                    }
                                    storePlayerStatus();
                                    // Pair 0 is the player's own match, so only the remaining
                                    // pairs are simulated. A drawn simulated score advances the
                                    // away side, because only a strictly greater home score counts
                                    // for home.
                                    for(int pair = 1; fixtureCount != pair; pair++)
                                    {
                                        byte home = fixtures[pair << 1];
                                        byte away = fixtures[(pair << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        standingsTable[(home << 1) + 1] = (short)score[0];
                                        standingsTable[(away << 1) + 1] = (short)score[1];
                                        if(score[0] > score[1])
                                            standingsTable[home << 1]++;
                                        else
                                            standingsTable[away << 1]++;
                                        recordScorers(score, home, away);
                                    }

                                    // The round advances only while the player is still in.
                                    if(!knockedOut)
                                        currentRound++;
                                    sortScorers();
                                    compactPlayerRecords(false);
                                }
                                else
                                {
                                    // League and group results go through recordResult, where each
                                    // slot owns a block of 16 entries (index shifted left by 4).
                                    recordResult(0, fixtures[1] << 4, (short)Arena.stats[0], (short)Arena.stats[1]);
                                    storePlayerStatus();
                                    for(int pair = 1; fixtureCount != pair; pair++)
                                    {
                                        byte home = fixtures[pair << 1];
                                        byte away = fixtures[(pair << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        recordResult(home << 4, away << 4, (short)score[0], (short)score[1]);
                                        recordScorers(score, home, away);
                                    }

                                    if(!groupStage)
                                    {
                                        sortStandings(0, teamCount);
                                    }
                                    else
                                    {
                                        int groups = teamCount >> 2;
                                        for(int group = 0; groups != group; group++)
                                        {
                                            int start;
                                            sortStandings(start = group << 2, start + 4);
                                        }

                                        // After the third group round, if neither of the first two
                                        // entries of rankOrder is zero, knockedOut is set and the run
                                        // ends through state 51 below.
                                        if(currentRound == 2 && rankOrder[0] != 0 && rankOrder[1] != 0)
                                            knockedOut = true;
                                    }
                                    if(!knockedOut)
                                        currentRound++;
                                    sortScorers();
                                    compactPlayerRecords(false);
                                }
                                // The run is complete when the last round has been played. Type 10
                                // also requires inTopDivision to be set and rankOrder[0] to be zero.
                                if(currentRound == lastRound && (competitionType != 10 || inTopDivision && rankOrder[0] == 0))
                                {
                                    resetCompetitions(false);
                                    checkAchievements(true);
                                }
                                else if(knockedOut)
                                {
                                    requestedScreen = 51;
                                    resetCompetitions(false);
                                    checkAchievements(false);
                                }
                                else
                                {
                                    // The requested target is kept in screenAfterMessage, and state 54
                                    // shows a message and returns to it after its countdown.
                                    screenAfterMessage = requestedScreen;
                                    requestedScreen = 54;
                                    int entryCount;
                                    if(playerRecords == null)
                                        entryCount = 0;
                                    else
                                        entryCount = playerRecords.length;
                                    // The record has two header bytes, two bytes per slot, one
                                    // count byte and four bytes per entry. For 16 slots and 3
                                    // entries that is 2 + 32 + 1 + 12 = 47 bytes.
                                    int baseSize = 2 + (teamCount << 1) + 1 + (entryCount << 2);
                                    int recordSize;
                                    int runFlag;
                                    String recordName;
                                    // Per-type tails: the cup adds a marker byte plus either six
                                    // stats bytes or one win byte per slot. The league adds six
                                    // stats bytes per slot. Type 10 adds two index bytes and six
                                    // stats bytes per slot plus a marker byte. These sums must
                                    // equal what writeStandings and the loops below write.
                                    if(competitionType == 9)
                                    {
                                        if(groupStage)
                                            recordSize = baseSize + (1 + teamCount * 6);
                                        else
                                            recordSize = baseSize + (1 + teamCount);
                                        runFlag = 2;
                                        recordName = "cup";
                                    }
                                    else if(competitionType == 8)
                                    {
                                        recordSize = baseSize + teamCount * 6;
                                        runFlag = 1;
                                        recordName = "lg";
                                    }
                                    else
                                    {
                                        recordSize = baseSize + ((teamCount << 3) + 1);
                                        runFlag = 4;
                                        recordName = "ml";
                                    }
                                    byte[] data = new byte[recordSize];
                                    int pos = 0;
                                    // competitionCategory is masked to four bits here, so only 0..15
                                    // survives the round trip through the record.
                                    data[pos++] = (byte)(((competitionCategory & 0xf) << 4) + choiceTable[1][0]);
                                    data[pos++] = (byte)currentRound;
                                    for(int slot = 0; teamCount != slot; slot++)
                                    {
                                        data[pos++] = (byte)(teamInfo[slot * 3] >> 8 & 0xff);
                                        data[pos++] = (byte)teamInfo[slot * 3];
                                    }

                                    if(competitionType == 9)
                                    {
                                        if(groupStage)
                                        {
                                            data[pos++] = 15;
                                            pos = writeStandings(data, pos);
                                        }
                                        else
                                        {
                                            data[pos++] = 0;
                                            for(int slot = 0; teamCount != slot; slot++)
                                                data[pos++] = (byte)standingsTable[slot << 1];

                                        }
                                        // The record size is also kept per type, where
                                        // cupRecordSize, leagueRecordSize and ladderRecordSize are
                                        // stored as 16-bit values in the configuration record.
                                        cupRecordSize = recordSize;
                                    }
                                    else if(competitionType == 8)
                                    {
                                        pos = writeStandings(data, pos);
                                        leagueRecordSize = recordSize;
                                    }
                                    else
                                    {
                                        for(int slot = 0; teamCount != slot; slot++)
                                        {
                                            data[pos++] = (byte)(otherDivision[slot] >> 8);
                                            data[pos++] = (byte)otherDivision[slot];
                                        }

                                        if(inTopDivision)
                                            data[pos++] = 15;
                                        else
                                            data[pos++] = 0;
                                        pos = writeStandings(data, pos);
                                        ladderRecordSize = recordSize;
                                    }
                                    // The entry count is stored in one byte, so at most 255
                                    // entries can be saved.
                                    data[pos++] = (byte)entryCount;
                                    for(int n = 0; entryCount != n; n++)
                                    {
                                        data[pos++] = (byte)(playerRecords[n] >> 24);
                                        data[pos++] = (byte)(playerRecords[n] >> 16 & 0xff);
                                        data[pos++] = (byte)(playerRecords[n] >> 8 & 0xff);
                                        data[pos++] = (byte)playerRecords[n];
                                    }

                                    // Setting the type's bit in savedRunFlags before saving the
                                    // configuration is what later offers this run for continuing.
                                    savedRunFlags |= runFlag;
                                    saveRecord(recordName, data, recordSize);
                                    saveConfig();
                                    checkAchievements(false);
                                }
                                resetGame(false);
                                // resetGame runs before the names are reloaded, and the names come
                                // from the team ids still held in teamInfo.
                                openStream("/o");
                                loadResource(0, 23037);
                                closeStream();
                                clubNames = new String[teamCount];
                                for(int slot = 0; slot < teamCount; slot++)
                                    clubNames[slot] = loadCompetitionTeamName(teamInfo[slot * 3]);

                                releaseResources();
                                break;
                            }
                            checkAchievements(false);
                            resetGame(false);
                        }
                        break;

                    case 49:
                        if(divisionChanged)
                            divisionChanged = false;
                        trophyImage = null;
                        unlockMessage = null;
                        System.gc();
                        currentScreen = previousScreen;
                        screenAfterMessage = stackedScreenAfterMessage;
                        break;

                    case 50:
                        unlockMessage = null;
                        System.gc();
                        currentScreen = previousScreen;
                        screenAfterMessage = stackedScreenAfterMessage;
                        break;

                    case 51:
                        if(requestedScreen == 52)
                        {
                            // Type 10 has two halves, with inTopDivision telling which one is current.
                            // When the second half is done and rankOrder[0] is zero, no new half
                            // starts and the target 52 stays.
                            boolean finished = inTopDivision && 0 == rankOrder[0];
                            if(!finished)
                            {
                                int base = 0;
                                // The two slot numbers to exchange are read from rankOrder at 0
                                // and 1, or at 8 and 9 once inTopDivision is set.
                                if(inTopDivision)
                                    base = 8;
                                byte first = rankOrder[base];
                                byte second = rankOrder[base + 1];
                                boolean swapAll;
                                // If either listed slot is 0, every slot except the two listed
                                // ones swaps its team with otherDivision and the half flag flips.
                                // Otherwise only the two listed slots swap.
                                if(swapAll = 0 == first || 0 == second)
                                    inTopDivision = !inTopDivision;
                                openStream("/o");
                                loadResource(0, 23037);
                                closeStream();
                                int pos = 0;
                                for(int slot = 0; slot < teamCount; slot++)
                                {
                                    int previous = teamInfo[pos];
                                    // pos walks teamInfo three ints per slot and must advance
                                    // by 3 on both branches.
                                    if(swapAll ^ (first == slot || second == slot))
                                    {
                                        int team;
                                        teamInfo[pos++] = team = otherDivision[slot];
                                        teamInfo[pos++] = resourceData[team];
                                        teamInfo[pos++] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                                        clubNames[slot] = loadCompetitionTeamName(team);
                                        otherDivision[slot] = previous;
                                    }
                                    else
                                    {
                                        pos += 3;
                                    }
                                    // rankOrder is reset to the identity order for the new half.
                                    rankOrder[slot] = (byte)slot;
                                }

                                releaseResources();
                                currentRound = 0;
                                // A new half starts with a cleared score table of 160 shorts,
                                // round 0 and no entries.
                                standingsTable = new short[160];
                                playerRecords = null;
                                finished = false;
                            }
                            if(!finished)
                                requestedScreen = 31;
                        }
                        break;

                    case 54:
                        currentScreen = previousScreen;
                        screenAfterMessage = stackedScreenAfterMessage;
                        break;

                    case 55:
                        trophyImage = null;
                        System.gc();
                        break;

                    case 56:
                        if(requestedScreen == 57)
                        {
                            trophyFlags = 0;
                            featureFlags = 0;
                            // On a full reset, choice 4 of choiceTable[1] falls back to 1.
                            if(choiceTable[1][0] == 4)
                                choiceTable[1][0] = 1;
                            resetCompetitions(true);
                        }
                        break;

                    case 59:
                        if(requestedScreen == 5)
                            resetGame(true);
                        break;

                    case 60:
                        newKeys = 0;
                        MusicMidlet.restartMusic();
                        break;

                    case 63:
                        disclaimerText = null;
                        break;

                    default:
                        break;
                    }
                    // previousScreen keeps the state just left. Entry steps use it to choose where
                    // Back returns and how to place their layouts.
                    previousScreen = currentScreen;
                    new StringBuffer().append("Enter state: ").append(requestedScreen).toString();
                    // enter the new state
                    switch(currentScreen = requestedScreen)
                    {
                    case 0:
                        initLanguageList();
                        break;

                    case 1:
                        initSoundChoice();
                        break;

                    case 2:
                        initControlChoice();
                        break;

                    case 3:
                    {
                        openStream("/i");
                        logoFadeImage = loadImage(0, 216);
                        logoImage = loadImage(216, 419);
                        loadCharMap(textCharMap, 635, 123);
                        textFont = new Sprite(1, Arena.loadBytes(758, 492), null);
                        textFont.setImage(0, Arena.loadImage(1250, 1187));
                        textFont.rectTables[0] = Arena.loadBytes(2437, 476);
                        textFont.setFacing(0);
                        loadCharMap(titleCharMap, 2913, 52);
                        titleFont = new Sprite(1, Arena.loadBytes(2965, 208), null);
                        titleFont.setImage(0, Arena.loadImage(3173, 840));
                        titleFont.rectTables[0] = Arena.loadBytes(4013, 208);
                        titleFont.setFacing(0);
                        loadCharMap(bigCharMap, 4221, 42);
                        bigFont = new Sprite(1, Arena.loadBytes(4263, 168), null);
                        bigFont.setImage(0, Arena.loadImage(4431, 687));
                        bigFont.rectTables[0] = Arena.loadBytes(5118, 168);
                        bigFont.setFacing(0);
                        setFont(textFont, textCharMap);
                        MusicMidlet.loadSounds();
                        releaseResources();
                        // The title bar anchor sits half the height of the title font's first glyph,
                        // plus 2 pixels, below the top.
                        titleY = 2 + (titleFont.getFrameHeight(0, 0) >> 1);
                        altTitleY = 2 + (titleFont.getFrameHeight(0, 0) >> 1);
                        byte[] config;
                        // saved settings are only used when they were written by this version
                        if(midlet.getAppProperty("MIDlet-Version").hashCode() == (((config = loadRecordBytes("cnf"))[0] & 0xff) << 24) + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff))
                        {
                            // Byte 4 is languageChosen and byte 5 is the language index.
                            languageChosen = config[4];
                            languageIndex = config[5];
                            // Byte 6 packs choices stored minus one: bit 0 for choiceTable[3], bit
                            // 1 for choiceTable[4], bits 3 and 4 for choiceTable[1], and bits 5
                            // and 6 for choiceTable[0].
                            choiceTable[3][0] = (config[6] & 1) + 1;
                            choiceTable[4][0] = (config[6] >> 1 & 1) + 1;
                            choiceTable[1][0] = (config[6] >> 3 & 3) + 1;
                            choiceTable[0][0] = (config[6] >> 5 & 3) + 1;
                            quickMatchIntroDone = config[7];
                            // Bytes 8 to 10 form a 24-bit featureFlags value. Byte 11 is
                            // savedRunFlags, and bytes 12 to 19 hold three record sizes and
                            // trophyFlags, each two bytes high byte first.
                            featureFlags = ((config[8] & 0xff) << 16) + ((config[9] & 0xff) << 8) + (config[10] & 0xff);
                            savedRunFlags = config[11];
                            cupRecordSize = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
                            leagueRecordSize = ((config[14] & 0xff) << 8) + (config[15] & 0xff);
                            ladderRecordSize = ((config[16] & 0xff) << 8) + (config[17] & 0xff);
                            trophyFlags = (short)(((config[18] & 0xff) << 8) + (config[19] & 0xff));
                        }
                        else
                        {
                            resetCompetitions(true);
                        }
                        System.gc();
                        // State 3 pre-increments delayCount, so -1 makes its first frame use step
                        // 0 of the fade.
                        delayCount = -1;
                        break;
                    }

                    case 4:
                        MusicMidlet.playSound(10, 1);
                        break;

                    case 5:
                        initMainMenu();
                        break;

                    case 6:
                        // The quick match's next match comes straight from 48, as 12 does.
                        if(previousScreen == 48)
                            swapToMenuAssets(true);
                        matchLoadStep = -1;
                        break;

                    case 11:
                        // currentLayout points at the shared array in layouts, so writes into it
                        // later change that layout for every later visit.
                        currentLayout = layouts[10];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 12:
                        // Another go from 48: its exit step has run resetGame(false), which drops
                        // the game data loadMatch reads, so the menu assets are loaded again as
                        // for 39.
                        if(previousScreen == 48)
                            swapToMenuAssets(true);
                        loadMatch();
                        currentLayout = layouts[11];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 13:
                        currentLayout = layouts[12];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 14:
                        currentLayout = layouts[16];
                        textBlockHeight = 0;
                        initList(-1, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 15:
                        // Coming from the in-match pause (59), the menu graphics are unloaded
                        // first.
                        if(previousScreen == 59)
                            swapToMenuAssets(false);
                        currentLayout = layouts[14];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 16:
                    {
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        // Element 0 of each choiceTable row is the current choice, and elements 1
                        // onward are the label indices of the options.
                        int option = choiceTable[7][0];
                        startLabelText(choiceTable[7][option], 33);
                        setTextClip(31, 80);
                        break;
                    }

                    case 17:
                        startLegendText(choiceTable[9][0]);
                        cursorIndex = 0;
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        setTextClip(31, 80);
                        break;

                    case 18:
                        currentPage = 0;
                        cursorIndex = 0;
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        startTextScroll(0, 0);
                        break;

                    case 19:
                    case 20:
                        itemCount = 0;
                        if(currentScreen == 20)
                            startLabelText(140, 21);
                        else
                            startLabelText(138, 21);
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        setTextClip(19, 92);
                        break;

                    case 21:
                    {
                        currentLayout = layouts[28];
                        // Item 0's third value is set to the state being left, so that item leads
                        // back there.
                        currentLayout[2] = previousScreen;
                        String text;
                        // Label 114 is split on '*' and must contain at least one. For "A*B*C",
                        // the short form is "A", the form without the last part is "A B", and the
                        // full form is "A B C".
                        if(previousScreen == 5 || demoVersion || competitionType == 34 && !practiceFromQuickMatch || competitionType == 35)
                            text = labels[114].substring(0, labels[114].indexOf('*'));
                        else if(competitionCategory == -1)
                            text = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[114].replace('*', ' ');
                        // The text block height plus 8 px of padding pushes the menu list below
                        // the banner.
                        textBlockHeight = textHeight(text, '|') + 8;
                        if(previousScreen != 59)
                        {
                            initList(44 + textBlockHeight + 2, 1);
                        }
                        else
                        {
                            // Over the match scene the list is centred, and the banner sits above
                            // it by half its height.
                            initList(-1, 1);
                            listTop += textBlockHeight >> 1;
                        }
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;
                    }

                    case 22:
                        // A negative competitionCategory selects the other layout and also loads the extra
                        // image from /k that state 22 draws.
                        if(competitionCategory >= 0)
                            currentLayout = layouts[6];
                        else
                            currentLayout = layouts[5];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        if(competitionCategory == -1)
                        {
                            openStream("/k");
                            stadiumStrip = loadImage(0, 2253);
                            releaseResources();
                        }
                        break;

                    case 23:
                    {
                        setCompetitionTitle();
                        currentLayout = layouts[2];
                        byte[] record;
                        if(competitionType == 9)
                            record = loadRecordBytes("cup");
                        else if(competitionType == 8)
                            record = loadRecordBytes("lg");
                        else
                            record = loadRecordBytes("ml");
                        // Only the header bytes of the saved record are read here, to name the
                        // competition and round on the continue screen.
                        savedCategory = (byte)((record[0] & 0xf0) >> 4);
                        savedDifficulty = record[0] & 0xf;
                        currentRound = record[1] & 0xff;
                        if(competitionType == 9)
                        {
                            if(savedCategory == 1)
                                savedRunTitle = 91;
                            if(savedCategory == 2)
                                savedRunTitle = 94;
                            if(savedCategory == 3)
                                savedRunTitle = 95;
                            if(savedCategory == 4)
                                savedRunTitle = 96;
                            if(savedCategory == 5)
                                savedRunTitle = 93;
                            if(savedCategory == 6)
                                savedRunTitle = 92;
                            if(savedCategory == 7)
                                savedRunTitle = 101;
                            if(savedCategory == 8)
                                savedRunTitle = 100;
                        }
                        else if(competitionType == 8)
                        {
                            if(savedCategory == 1)
                                savedRunTitle = 173;
                            else if(savedCategory == 2)
                                savedRunTitle = 174;
                            else if(savedCategory == 3)
                                savedRunTitle = 176;
                            else if(savedCategory == 4)
                                savedRunTitle = 177;
                            else
                                savedRunTitle = 274;
                        }
                        else if(savedCategory == 7)
                            savedRunTitle = 274;
                        else
                            savedRunTitle = 271;
                        if(competitionType == 9)
                        {
                            currentLayout[0] = 206;
                            currentLayout[5] = 30;
                        }
                        else
                        {
                            currentLayout[0] = 207;
                            // In round 9 of type 10, the second item leads to 51 instead of 31.
                            if(competitionType == 10 && currentRound == 9)
                                currentLayout[5] = 51;
                            else
                                currentLayout[5] = 31;
                        }
                        initList(44, 4);
                        cursorIndex = 1;
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;
                    }

                    case 24:
                        setCompetitionTitle();
                        homeSection = -1;
                        currentLayout = layouts[3];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 25:
                        setCompetitionTitle();
                        currentLayout = layouts[4];
                        initList(44, 4);
                        cursorIndex = 0;
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 26:
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        openStream("/n");
                        badgeStrip = loadImage(0, 2891);
                        releaseResources();
                        openStream("/o");
                        loadResource(0, 23037);
                        closeStream();
                        openStream("/p");
                        loadSecondResource(0, 27962);
                        closeStream();
                        break;

                    case 27:
                    case 28:
                        homeSection = -1;
                        if(currentScreen == 28)
                            currentLayout = layouts[9];
                        else
                            currentLayout = layouts[8];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 29:
                    {
                        rightPromptLabel = 254;
                        leftPromptLabel = 1;
                        loadTrophyImage(false);
                        showMessage(labels[titleLabel], 2);
                        initCompetitionState();
                        // Slot 0 is always the player's team, taken from entries 0, 1 and 3 of
                        // matchTeams[0].
                        teamInfo[0] = matchTeams[0][0];
                        teamInfo[1] = matchTeams[0][1];
                        teamInfo[2] = matchTeams[0][3];
                        clubNames = new String[teamCount];
                        clubNames[0] = matchTeamNames[1];
                        // The section table from /m is read into resourceData and fully used
                        // before /o overwrites resourceData further down.
                        openStream("/m");
                        loadResource(788, 642);
                        closeStream();
                        int poolSize;
                        int[] pool;
                        // With choiceTable[12][0] at 1, opponents are drawn at random from a pool.
                        // Otherwise they are read in order from the section data.
                        if(choiceTable[12][0] == 1)
                        {
                            if(competitionCategory != 6 && competitionCategory != 5)
                            {
                                // A section starts with a count byte followed by that many
                                // two-byte team ids. For competitionCategory 5 or 6, sections 1 to 4 are
                                // joined into one pool.
                                pool = new int[poolSize = resourceData[sectionOffsets[homeSection]]];
                                int pos = sectionOffsets[homeSection] + 1;
                                for(int n = 0; n < poolSize; n++)
                                    pool[n] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
                            }
                            else
                            {
                                pool = new int[poolSize = resourceData[sectionOffsets[2]] + resourceData[sectionOffsets[1]] + resourceData[sectionOffsets[3]] + resourceData[sectionOffsets[4]]];
                                int section = 1;
                                int pos = 0;
                                int sectionEnd = 0;
                                for(int n = 0; n < poolSize; n++)
                                {
                                    // When n reaches the end of the current section, pos jumps to
                                    // the next section's first id and the end mark grows by that
                                    // section's count.
                                    if(n >= sectionEnd)
                                    {
                                        pos = sectionOffsets[section] + 1;
                                        sectionEnd += resourceData[sectionOffsets[section++]];
                                    }
                                    pool[n] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
                                }
                            }
                            if(competitionType == 10)
                            {
                                int slot = teamCount;
                                // Type 10 draws teamCount teams into otherDivision. A used entry
                                // becomes -1, and the draw repeats until it lands on an unused
                                // entry that is not the player's team. The pool must therefore
                                // hold enough such teams.
                                while(slot-- > 0)
                                {
                                    int pick;
                                    int team;
                                    do
                                        pick = MathUtil.nextRandom(poolSize);
                                    while((team = pool[pick]) == -1 || team == teamInfo[0]);
                                    otherDivision[slot] = team;
                                    pool[pick] = -1;
                                }
                            }
                        }
                        else
                        {
                            int pos = 0;
                            int section = 1;
                            int counter = 0;
                            pool = new int[poolSize = teamCount - 1];
                            if(competitionType != 10)
                            {
                                if(competitionCategory != 6 && competitionCategory != 5)
                                {
                                    byte count = resourceData[sectionOffsets[homeSection]];
                                    pos = sectionOffsets[homeSection] + 1;
                                    // When a section lists more teams than there are slots, the
                                    // ids are read from the list that follows its count entries.
                                    if(count > teamCount)
                                        pos += count << 1;
                                }
                                for(int n = 0; n < poolSize; n++)
                                {
                                    int team;
                                    do
                                    {
                                        if(competitionCategory == 6 || competitionCategory == 5)
                                        {
                                            // For competitionCategory 5 or 6, each section from 1 upward
                                            // supplies teamCount/4 teams, read after its own id
                                            // list.
                                            if(counter <= 0)
                                            {
                                                pos = sectionOffsets[section] + 1 + (resourceData[sectionOffsets[section++]] << 1);
                                                counter = teamCount >> 2;
                                            }
                                            counter--;
                                        }
                                    }
                                    while((team = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff) == teamInfo[0]);
                                    pool[n] = team;
                                }

                            }
                            else
                            {
                                if(competitionCategory != 5)
                                    pos = sectionOffsets[homeSection] + 1 + (resourceData[sectionOffsets[homeSection]] << 1);
                                // Type 10 reads 2 × teamCount − 1 teams. The first teamCount
                                // go to otherDivision and the rest to the pool.
                                for(int n = 0; n < (teamCount << 1) - 1; n++)
                                {
                                    int team;
                                    do
                                    {
                                        // For competitionCategory 5, sections 1 to 3 are visited in turn,
                                        // and counter moves one id further along each section
                                        // after every full cycle.
                                        if(competitionCategory == 5)
                                        {
                                            pos = sectionOffsets[section] + 1 + (resourceData[sectionOffsets[section]] << 1) + (counter << 1);
                                            if(++section >= 4)
                                            {
                                                section = 1;
                                                counter++;
                                            }
                                        }
                                    }
                                    while((team = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff) == teamInfo[0]);
                                    if(n < teamCount)
                                        otherDivision[n] = team;
                                    else
                                        pool[n - teamCount] = team;
                                }

                            }
                        }
                        openStream("/o");
                        loadResource(0, 23037);
                        closeStream();
                        int teamSlot = teamCount;
                        // Slots teamCount−1 down to 1 are filled in random order from the pool,
                        // and slot 0 keeps the player. In the sequential branch the pool has
                        // exactly teamCount−1 entries, so every pool team is placed.
                        while(teamSlot-- > 1)
                        {
                            int pick;
                            int team;
                            do
                                pick = MathUtil.nextRandom(poolSize);
                            while((team = pool[pick]) == -1 || team == teamInfo[0]);
                            teamInfo[teamSlot * 3] = team;
                            teamInfo[teamSlot * 3 + 1] = resourceData[team];
                            teamInfo[teamSlot * 3 + 2] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                            clubNames[teamSlot] = loadCompetitionTeamName(team);
                            pool[pick] = -1;
                        }

                        releaseResources();
                        break;
                    }

                    case 30:
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        loadBadgeSheet();
                        openStream("/k");
                        bracketTrophies = loadImage(3971, 960);
                        releaseResources();
                        System.gc();
                        break;

                    case 31:
                        firstItem = 0;
                        leftPromptLabel = 1;
                        // In round 9 of type 10, with no pairs left, the list has no next step.
                        if(competitionType == 10 && currentRound == 9 && fixtureCount == 0)
                            rightPromptLabel = -1;
                        else
                            rightPromptLabel = 208;
                        loadBadgeSheet();
                        break;

                    case 32:
                        cursorIndex = 0;
                        firstItem = 0;
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        loadBadgeSheet();
                        break;

                    case 33:
                        // The next-button target stays only while rounds remain and the player is
                        // still in.
                        if(currentRound != lastRound && !knockedOut)
                            rightPromptLabel = 208;
                        else
                            rightPromptLabel = -1;
                        // Returning from the result screen (48) keeps the pairs already built, and
                        // the transition runs in reverse.
                        if(previousScreen != 48)
                        {
                            if(currentRound != lastRound)
                            {
                                if(competitionType == 9)
                                {
                                    int blockSize;
                                    if(groupStage)
                                    {
                                        fixtureCount = teamCount >> 1;
                                        blockSize = -1;
                                    }
                                    else
                                    {
                                        // Knockout bracket: fixtureCount halves each round,
                                        // 2^(lastRound − round − 1). With lastRound 4, round 0 has 8
                                        // pairs and round 3 has 1. With competitionCategory 6 or above,
                                        // three group rounds come first and are left out of the
                                        // count.
                                        int roundsLeft = lastRound - currentRound - 1;
                                        if(competitionCategory < 6)
                                            blockSize = 1 << currentRound + 1;
                                        else
                                            blockSize = 1 << currentRound - 3 + 1;
                                        fixtureCount = (byte)(1 << roundsLeft);
                                    }
                                    fixtures = new byte[fixtureCount << 1];
                                    if(!groupStage)
                                    {
                                        // pick the teams still in the cup, group by group
                                        int size;
                                        // Slots are scanned in blocks of blockSize = 2^(wins+1),
                                        // taking the teams whose win count matches this round. In
                                        // round 1 the block 0..3 holds the two winners of (0,1)
                                        // and (2,3), so adjacent picks form the next pairs. After
                                        // the player is out (knockedOut), any team with at least that
                                        // many wins qualifies.
                                        byte[] pairs = new byte[size = fixtureCount << 1];
                                        int wins;
                                        if(competitionCategory > 5)
                                            wins = currentRound - 3;
                                        else
                                            wins = currentRound;
                                        int start = 0;
                                        int count = 0;
                                        // The scan stops only when every pair position is filled,
                                        // so each block must hold exactly two qualifying teams.
                                        while(size != count)
                                        {
                                            for(int n = 0; blockSize != n; n++)
                                            {
                                                int team = start + n;
                                                if(!knockedOut && standingsTable[team << 1] == wins || knockedOut && standingsTable[team << 1] >= wins)
                                                {
                                                    pairs[count] = (byte)team;
                                                    count++;
                                                }
                                            }

                                            start += blockSize;
                                        }
                                        fixtures = pairs;
                                    }
                                    else
                                    {
                                        int pairTotal;
                                        // Group layout: the four indices for group 0 come from
                                        // createFixtures(2), and each later group reuses them
                                        // shifted by 4 × group.
                                        int groups = (pairTotal = fixtureCount) >> 1;
                                        byte[] pairs = new byte[pairTotal << 1];
                                        System.arraycopy(createFixtures(2), 0, pairs, 0, 4);
                                        for(int group = 1; groups != group; group++)
                                        {
                                            for(int n = 0; 4 != n; n++)
                                                pairs[(group << 2) + n] = (byte)(pairs[n] + (group << 2));

                                        }

                                        fixtures = pairs;
                                    }
                                }
                                else
                                {
                                    // League rounds have 10 pairs for type 8 and 5 otherwise.
                                    if(competitionType == 8)
                                        fixtureCount = 10;
                                    else
                                        fixtureCount = 5;
                                    fixtures = new byte[fixtureCount << 1];
                                    fixtures = createFixtures(fixtureCount);
                                }
                            }
                            leftPromptLabel = 1;
                        }
                        else
                        {
                            leftPromptLabel = -1;
                        }
                        firstItem = 0;
                        loadBadgeSheet();
                        break;

                    case 36:
                        initSectionGrid();
                        break;

                    case 37:
                    {
                        // A competition started from the main menu after a match comes here
                        // without the section grid (36), which loads the menu again after
                        // resetGame(false); see initSectionGrid.
                        if(headerEndImage == null)
                            loadMenu((byte)0, true);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        cursorIndex = 0;
                        // matchTeams[0] holds the home pick and matchTeams[1] the away pick.
                        // Re-entering this screen backs out of the last pick and restores the
                        // cursor to where that pick was made.
                        if(matchTeams[0] != null)
                        {
                            if(matchTeams[1] != null)
                            {
                                matchTeams[1] = null;
                                awayBadge = null;
                                if(competitionType == 34)
                                {
                                    cursorIndex = homePick;
                                    homePick = -1;
                                    matchTeams[0] = null;
                                    homeBadge = null;
                                }
                                else
                                {
                                    cursorIndex = awayPick;
                                }
                                awayPick = -1;
                            }
                            else if(awaySection == -1)
                            {
                                cursorIndex = homePick;
                                homePick = -1;
                                matchTeams[0] = null;
                                homeBadge = null;
                            }
                        }
                        if(homePick == -1)
                        {
                            titleLabel = 250;
                            loadTeamList(homeSection);
                        }
                        else if(awayPick == -1)
                        {
                            titleLabel = 249;
                            loadTeamList(awaySection);
                        }
                        // The grid shows 8 items per row, so gridRows is the row count rounded
                        // up. 19 items give 3 rows.
                        gridRows = listTeamCount / 8;
                        if(listTeamCount % 8 != 0)
                            gridRows++;
                        int rows = demoVersion ? 1 : gridRows;
                        if(rows > 2)
                        {
                            // The first visible row is the cursor's row, held back so that two
                            // rows stay on screen. With 3 rows and cursor 20, row 2 would leave
                            // one row, so firstItem becomes (3 − 2) × 8 = 8.
                            if((firstItem = cursorIndex - (cursorIndex & 7)) / 8 + 2 > rows)
                                firstItem = rows - 2 << 3;
                        }
                        else
                        {
                            firstItem = 0;
                        }
                        // At most two rows of 8, 16 items, are drawn.
                        if((endItem = firstItem + 16) > listTeamCount)
                            endItem = listTeamCount;
                        loadBadgeSheet();
                        break;
                    }

                    case 38:
                        // The next round of a competition comes from the fixtures (33) after the
                        // result (48), whose resetGame(false) dropped the menu images and the game
                        // data that loadPlayers and this screen need.
                        if(headerEndImage == null)
                            loadMenu((byte)0, true);
                        if(squadPlayers == null)
                        {
                            loadPlayers(true);
                            homeFormation = loadFormationPips(0);
                            awayFormation = loadFormationPips(1);
                            System.gc();
                            kitCombination = 0;
                            homeKitChoice = 0;
                            awayKitChoice = 1;
                        }
                        if(homeKitImages == null)
                        {
                            openStream("/o");
                            homeKitImages = new Image[4];
                            awayKitImages = new Image[4];
                            secondResource = new byte[132];
                            // secondResource takes 66 bytes per team: the home kit at 0 and the away
                            // kit at 66. Reads go in ascending offset order, and the same kit is
                            // copied rather than read twice.
                            int homeKit = matchTeams[0][0] + 1;
                            int awayKit = matchTeams[1][0] + 1;
                            if(homeKit >= awayKit)
                            {
                                System.arraycopy(readBytes(awayKit, 66), 0, secondResource, 66, 66);
                                if(awayKit == homeKit)
                                    System.arraycopy(secondResource, 66, secondResource, 0, 66);
                                else
                                    System.arraycopy(readBytes(homeKit, 66), 0, secondResource, 0, 66);
                            }
                            else
                            {
                                System.arraycopy(readBytes(homeKit, 66), 0, secondResource, 0, 66);
                                System.arraycopy(readBytes(awayKit, 66), 0, secondResource, 66, 66);
                            }
                            closeStream();
                            openStream("/q");
                            loadResource(0, 430);
                            // Each loaded block is built four times, once per kit palette: the home side's two
                            // kits at 0 and 33 of secondResource, then the away side's two at 66 and 99.
                            homeKitImages[0] = loadImageChunk(59, 0, 33);
                            homeKitImages[1] = loadImageChunk(59, 33, 33);
                            awayKitImages[0] = loadImageChunk(59, 66, 33);
                            awayKitImages[1] = loadImageChunk(59, 99, 33);
                            loadResource(430, 194);
                            homeKitImages[2] = loadImageChunk(50, 0, 27);
                            homeKitImages[3] = loadImageChunk(50, 33, 27);
                            awayKitImages[2] = loadImageChunk(50, 66, 27);
                            awayKitImages[3] = loadImageChunk(50, 99, 27);
                            releaseResources();
                            System.gc();
                        }
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 39:
                        initPreMatchMenu();
                        break;

                    case 40:
                        currentLayout = layouts[13];
                        savedControlChoice = choiceTable[3][0];
                        cursorIndex = 0;
                        itemCount = 2;
                        currentPage = 0;
                        // startHelpPage uses the variant and option in that order.
                        startHelpPage(choiceTable[5][0], choiceTable[3][0]);
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        setTextClip(44, 70);
                        break;

                    case 41:
                        cursorIndex = 0;
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        firstItem = 0;
                        endItem = 7;
                        markedIndex = -1;
                        // The state is entered with no item pending and the highlight colour
                        // reset.
                        highlightColor = 8766418;
                        showEnergy = false;
                        break;

                    case 42:
                        loadTrophyPage();
                        break;

                    case 43:
                        if(previousScreen == 59)
                            swapToMenuAssets(true);
                        currentLayout = layouts[19];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 44:
                        initBreakMenu();
                        break;

                    case 45:
                        if(previousScreen == 60)
                        {
                            if(competitionType != 35 && (Arena.playState & 2) == 0)
                            {
                                if((Arena.playState & 3) == 0)
                                    MusicMidlet.setPendingSound(2, 1);
                                else
                                    MusicMidlet.setPendingSound(3, 1);
                            }
                            swapToMenuAssets(true);
                            rightPromptLabel = 208;
                            leftPromptLabel = -1;
                        }
                        else
                        {
                            rightPromptLabel = -1;
                            leftPromptLabel = 1;
                        }
                        break;

                    case 46:
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        firstItem = 0;
                        break;

                    case 47:
                    {
                        currentLayout = layouts[27];
                        currentLayout[2] = previousScreen;
                        String text;
                        if(demoVersion || competitionType == 34 && !practiceFromQuickMatch || competitionType == 35)
                            text = labels[245].substring(0, labels[245].indexOf('*'));
                        else if(competitionCategory == -1)
                            text = labels[245].substring(0, labels[245].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[245].replace('*', ' ');
                        textBlockHeight = textHeight(text, '|') + 8;
                        if(previousScreen != 59)
                        {
                            initList(44 + textBlockHeight + 2, 1);
                        }
                        else
                        {
                            initList(-1, 1);
                            listTop += textBlockHeight >> 1;
                        }
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;
                    }

                    case 48:
                        if(previousScreen == 60)
                            swapToMenuAssets(true);
                        if(competitionType == 7)
                        {
                            currentLayout = layouts[22];
                        }
                        else if(competitionType == 35)
                        {
                            currentLayout = layouts[23];
                        }
                        else
                        {
                            currentLayout = layouts[21];
                            if(competitionType > 7 && competitionType < 11)
                            {
                                if(competitionType == 9)
                                    currentLayout[0] = 144;
                                else
                                    currentLayout[0] = 145;
                                if(currentRound < lastRound - 1)
                                    currentLayout[2] = 33;
                                else
                                    currentLayout[2] = 51;
                                flagA = false;
                            }
                            else
                            {
                                currentLayout[0] = 225;
                                currentLayout[2] = 6;
                            }
                        }
                        initList(53, 1);
                        rightPromptLabel = 208;
                        leftPromptLabel = -1;
                        break;

                    case 49:
                        MusicMidlet.setPendingSound(4, 1);
                        rightPromptLabel = 208;
                        leftPromptLabel = -1;
                        currentPage = 0;
                        showMessage(labels[titleLabel], 2);
                        loadTrophyImage(true);
                        break;

                    case 50:
                        MusicMidlet.setPendingSound(4, 1);
                        rightPromptLabel = 208;
                        leftPromptLabel = -1;
                        currentPage = 0;
                        break;

                    case 51:
                        initCompetitionEndMenu();
                        break;

                    case 53:
                        currentLayout = layouts[1];
                        textBlockHeight = textHeight(labels[287], '|') + 8;
                        initList(44 + textBlockHeight + 2, 1);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 54:
                        delayCount = 19;
                        break;

                    case 55:
                        rightPromptLabel = -1;
                        leftPromptLabel = 1;
                        currentPage = 0;
                        loadTrophyPage();
                        break;

                    case 56:
                        currentLayout = layouts[25];
                        textBlockHeight = textHeight(labels[242], '|') + 8;
                        initList(44 + textBlockHeight + 2, 1);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 57:
                        delayCount = 19;
                        break;

                    case 58:
                        currentLayout = layouts[26];
                        initList(44, 4);
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        break;

                    case 59:
                        cursorIndex = 0;
                        textBlockHeight = 0;
                        buildPauseMenu();
                        rightPromptLabel = 208;
                        leftPromptLabel = 1;
                        messageHoldTime = 18;
                        break;

                    case 60:
                        messageHoldTime = 13;
                        break;

                    case 61:
                        messageHoldTime = 13;
                        break;

                    case 62:
                        saveConfig();
                        break;

                    case 63:
                        loadDisclaimer();
                        break;

                    default:
                        break;
                    }
                }
                // run the current state for this frame
                switch(currentScreen)
                {
                case 0:
                    if(dirtyFlags != 0)
                    {
                        drawBackdrop();
                        drawListHeader(28 + cursorIndex);
                        graphics.drawImage(promptImage, 130, 130, 40);
                        drawText("NEXT", 129, 128, 40);
                    }
                    drawList();
                    if((newKeys & 0x201) != 0)
                    {
                        // The language file is named by one digit, '0' plus the cursor, so at most
                        // ten languages can be listed.
                        labels = loadStrings((char)(48 + cursorIndex), 306);
                        languageIndex = (byte)cursorIndex;
                        requestedScreen = 2;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 1:
                    if(dirtyFlags != 0)
                    {
                        drawBackdrop();
                        drawListHeader(257);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        choiceTable[2][0] = cursorIndex + 1;
                        requestedScreen = 4;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 2:
                    if(dirtyFlags != 0)
                    {
                        drawBackdrop();
                        drawListHeader(48);
                        drawTextBlock(labels[45], '|', 65, 85, 17);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        choiceTable[3][0] = cursorIndex + 1;
                        requestedScreen = 1;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 3:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 130, 130);
                    // During the first eight frames, the logo panel's colour moves from white
                    // toward logoPanelColor in eighths. At step 4, a component of 0x40 gives 255 −
                    // (191 × 4 >> 3) = 160.
                    if(++delayCount < 8)
                    {
                        // fade the logo panel in from white
                        int red = 0xff - ((0xff - logoPanelColor[0]) * delayCount >> 3);
                        int green = 0xff - ((0xff - logoPanelColor[1]) * delayCount >> 3);
                        int blue = 0xff - ((0xff - logoPanelColor[2]) * delayCount >> 3);
                        graphics.setColor(red, green, blue);
                        graphics.fillRect(28, 56, 82, 18);
                        graphics.drawImage(logoFadeImage, 28, 65, 6);
                        break;
                    }
                    graphics.drawImage(logoImage, 28, 65, 6);
                    if(delayCount >= 0)
                    {
                        // A language saved earlier skips the language list and goes straight to
                        // the sound prompt.
                        if(languageChosen == 1)
                        {
                            labels = loadStrings((char)(48 + languageIndex), 306);
                            requestedScreen = 1;
                        }
                        else
                        {
                            requestedScreen = 0;
                        }
                    }
                    break;

                case 4:
                    drawBackdrop();
                    if(demoVersion)
                        drawText(labels[132], 116, 5, 24);
                    graphics.drawImage(titleImage, 65, 35, 17);
                    if(frameTick % 18 < 9)
                        drawText(labels[236], 65, 77, 17);
                    drawTextBlock(defaultLabels[18], '|', 65, 122, 33);
                    if(newKeys != 0)
                        requestedScreen = 5;
                    break;

                case 5:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(194, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    // Layouts hold three ints per item, with the item's label index first. The
                    // link item is recognised by that label.
                    if(demoVersion && demoUrl != null && inputEvent == 1 && currentLayout[cursorIndex * 3] == 137)
                    {
                        MusicMidlet.stopSound();
                        try
                        {
                            midlet.platformRequest(demoUrl);
                        }
                        catch(Throwable t)
                        {
                            System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(t.toString()).toString());
                        }
                        // The app exits through state 62 after the request, whatever
                        // platformRequest returned.
                        requestedScreen = 62;
                        break;
                    }
                    if(upsellEnabled && upsellUrl != null && inputEvent == 1 && currentLayout[cursorIndex * 3] == 139)
                    {
                        MusicMidlet.stopSound();
                        try
                        {
                            midlet.platformRequest(upsellUrl);
                        }
                        catch(Throwable t)
                        {
                            System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(t.toString()).toString());
                        }
                        requestedScreen = 62;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 6:
                    new StringBuffer().append("sGameStateDisplayMenuLoadingExecute, step: ").append(matchLoadStep).toString();
                    // the match is loaded one step per frame
                    switch(matchLoadStep)
                    {
                    case 0:
                        MusicMidlet.stopSound();
                        break;

                    case 1:
                        MusicMidlet.closePlayer();
                        loadMatch();
                        break;

                    case 2:
                        // Menu images and tables are dropped before the match data loads, so both
                        // are never held at once.
                        smallChartImage = null;
                        lockedOverlay = null;
                        markerIcon = null;
                        crestImage = null;
                        trophyImage = null;
                        homeKitImages = null;
                        awayKitImages = null;
                        currentLayout = null;
                        selectedChoiceRow = null;
                        clubStats = null;
                        clubNames = null;
                        rowNames = null;
                        defaultLabels = null;
                        releaseMenuForMatch();
                        releaseImages();
                        System.gc();
                        break;

                    case 3:
                        Arena.initAiBuffers();
                        break;

                    case 4:
                        Arena.loadPanels(false);
                        break;

                    case 5:
                        Arena.applyDifficulty();
                        break;

                    case 6:
                        Arena.sizeCornerFlags();
                        break;

                    case 7:
                        Arena.buildCellHeights();
                        break;

                    case 8:
                        Arena.readControlOption();
                        break;

                    case 9:
                        Arena.computeAimConstants();
                        break;

                    case 10:
                        Arena.initHudLayout();
                        break;

                    case 11:
                        RaceScene.initialize();
                        break;

                    case 12:
                        openStream("/v");
                        Arena.buildPlayerList();
                        break;

                    case 13:
                        // These offsets are positions inside the /v stream opened in step 12,
                        // which stays open until step 14 releases it.
                        Arena.feetImages = new Image[1];
                        Arena.feetImages[0] = Arena.loadImage(1622, 179);
                        Arena.feetRects = Arena.loadBytes(1801, 392);
                        Arena.headImages = new Image[3];
                        Arena.headImages[2] = Arena.loadImage(2193, 216);
                        loadSecondResource(2409, 6);
                        Arena.headImages[1] = Arena.loadImageRegion(44, 0, 3, 6);
                        Arena.headImages[0] = Arena.loadImageRegion(44, 3, 3, 6);
                        Arena.headRects = Arena.loadBytes(2415, 124);
                        Arena.kitImages = new Image[3];
                        Arena.kitRects = new byte[3][];
                        Arena.kitImages[2] = Arena.loadImage(2539, 1047);
                        Arena.kitRects[2] = Arena.loadBytes(3586, 280);
                        break;

                    case 14:
                        releaseResources();
                        break;

                    case 15:
                    {
                        openStream("/n");
                        smallBadgeStrip = loadImage(2891, 2224);
                        Arena.loadBadges();
                        releaseResources();
                        openStream("/o");
                        byte[] kits = new byte[66];
                        // Each team has 33-byte kit blocks, and homeKitChoice or awayKitChoice picks the
                        // block. The 66-byte buffer takes home at 0 and away at 33.
                        int homeKit = matchTeams[0][0] + 1 + homeKitChoice * 33;
                        int awayKit = matchTeams[1][0] + 1 + awayKitChoice * 33;
                        if(matchTeams[0][0] == matchTeams[1][0])
                        {
                            if(homeKit >= awayKit)
                            {
                                System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                                if(homeKit == awayKit)
                                    System.arraycopy(kits, 33, kits, 0, 33);
                                else
                                    System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                            }
                            else
                            {
                                System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                                System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                            }
                            loadSecondResource(matchTeams[0][0] + 67, 45);
                        }
                        else if(matchTeams[0][0] > matchTeams[1][0])
                        {
                            System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                            System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                            loadSecondResource(matchTeams[0][0] + 67, 45);
                        }
                        else
                        {
                            System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                            loadSecondResource(matchTeams[0][0] + 67, 45);
                            System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                        }
                        closeStream();
                        openStream("/q");
                        // secondResource must hold the chosen kits before the /q images are built.
                        secondResource = kits;
                        loadResource(624, 6191);
                        Arena.kitImages[0] = Arena.loadImageRegion(47, 0, 33, 36);
                        Arena.kitImages[1] = Arena.loadImageRegion(47, 33, 33, 36);
                        Arena.kitRects[0] = Arena.loadBytes(6815, 1308);
                        // Both sides share one set of frame bytes.
                        Arena.kitRects[1] = Arena.kitRects[0];
                        releaseResources();
                        break;
                    }

                    case 16:
                        initPitchPlayers();
                        break;

                    case 17:
                        Arena.loadResources();
                        break;

                    case 18:
                        new WireframeDrawer();
                        break;

                    case 19:
                        Arena.createBuffers();
                        break;

                    case 20:
                        Arena.resetCamera();
                        break;

                    case 21:
                        Arena.initReplayRing();
                        break;

                    case 22:
                        Arena.resetRound();
                        break;

                    case 23:
                        Arena.startMatch(0);
                        break;

                    // Step 24 has no work. Step 25 finishes loading and starts the match state 60.
                    case 25:
                        Arena.chooseStartState();
                        System.gc();
                        requestedScreen = 60;
                        break;

                    default:
                        break;
                    }
                    matchLoadStep++;
                    drawFullBackground();
                    drawText(labels[192], 65, 62, 33);
                    graphics.setColor(9212556);
                    graphics.fillRect(8, 68, 114, 12);
                    graphics.setColor(3951164);
                    graphics.fillRect(9, 69, 112, 10);
                    graphics.setColor(6587028);
                    graphics.drawRect(12, 71, 105, 5);
                    graphics.setColor(13932036);
                    // The bar grows 4 px per step. After step 25 it is 104 px wide, within the 105
                    // px outline.
                    graphics.fillRect(13, 72, matchLoadStep << 2, 4);
                    System.gc();
                    break;

                case 11:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(286, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        requestedScreen = 5;
                    else
                        moveSelection();
                    break;

                case 12:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(286, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType == 34)
                            requestedScreen = 37;
                        else
                            requestedScreen = 38;
                    }
                    else if(inputEvent == 1)
                        requestedScreen = 6;
                    else
                        moveSelection();
                    break;

                case 13:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(218, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(true);
                    if(inputEvent == 2)
                        requestedScreen = 5;
                    else
                        moveSelection();
                    break;

                case 14:
                    // Bit 0 (input only) does not redraw the match scene behind this menu; any
                    // other bit does.
                    if((dirtyFlags & ~1) != 0)
                    {
                        Arena.renderFrame();
                        drawListHeader(218);
                    }
                    drawList();
                    drawPrompts(true);
                    moveSelection();
                    break;

                case 15:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(150, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(Arena.wasPaused)
                            requestedScreen = 59;
                        else
                            requestedScreen = 5;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 16:
                {
                    int option = choiceTable[6][0];
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(135, altTitleY);
                        drawStepBar(0, 15, 5, 130, 2);
                        drawText(labels[choiceTable[6][option]], 65, 21, 3);
                        drawArrow(0, 18, 107, 21);
                    }
                    drawTitledPanel(30, 82);
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = previousScreen;
                        break;
                    }
                    // Left and right cycle through options 1 to length−1 with wrap-around. With
                    // four elements, left from 1 goes to 3.
                    if((newKeys & 0xc) != 0)
                    {
                        if((newKeys & 4) != 0)
                        {
                            if(--option == 0)
                                option = choiceTable[6].length - 1;
                        }
                        else if((newKeys & 8) != 0)
                        {
                            option++;
                            if(option > choiceTable[6].length - 1)
                                option = 1;
                        }
                        choiceTable[6][0] = option;
                        // The two rows are kept on the same choice.
                        choiceTable[7][0] = option;
                        startLabelText(choiceTable[7][option], 33);
                    }
                    else
                    {
                        updateTextScroll();
                    }
                    break;
                }

                case 17:
                {
                    int option = choiceTable[8][0];
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(161, altTitleY);
                        drawStepBar(0, 15, 5, 130, 2);
                        drawText(labels[choiceTable[8][option]], 65, 21, 3);
                        drawArrow(0, 18, 107, 21);
                    }
                    switch(pageLabel)
                    {
                    case 154:
                        drawPanelHeader(30, 82);
                        graphics.setClip(2, 33, 6, 4);
                        graphics.drawImage(Arena.overlayImage, 2, 33, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawText(labels[154], 10, 33, 20);
                        // Each legend row sits 6 px plus bannerOffset below the one before, and
                        // the sprite strip is shifted up 4 px per row to show the next icon.
                        int rowY = 39 + bannerOffset;
                        graphics.setClip(2, rowY, 6, 4);
                        graphics.drawImage(Arena.overlayImage, 2, rowY - 4, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawText(labels[155], 10, rowY, 20);
                        rowY += 6 + bannerOffset;
                        graphics.setClip(2, rowY, 6, 4);
                        graphics.drawImage(Arena.overlayImage, 2, rowY - 8, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawText(labels[156], 10, rowY, 20);
                        break;

                    default:
                        drawTitledPanel(30, 82);
                        break;
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = previousScreen;
                        break;
                    }
                    if((newKeys & 0xc) != 0)
                    {
                        if((newKeys & 4) != 0)
                        {
                            if(--option == 0)
                                option = choiceTable[8].length - 1;
                        }
                        else if((newKeys & 8) != 0)
                        {
                            option++;
                            if(option > choiceTable[8].length - 1)
                                option = 1;
                        }
                        choiceTable[8][0] = option;
                        choiceTable[9][0] = option;
                        startLegendText(option);
                    }
                    else
                    {
                        updateTextScroll();
                    }
                    break;
                }

                case 18:
                {
                    // Credits, one page per rank of creditLines: currentPage is the rank shown,
                    // and findScrollEnd gives its entries, firstItem to endItem - 1. An entry's
                    // text is a line of /y (defaultLabels) below 34, a label above, and -1 an
                    // empty line. The title is the main-menu item that leads here (pageLabel 0).
                    int item = 0;
                    while(creditLines[(item << 1) + 1] < currentPage)
                        item++;
                    findScrollEnd(item);
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(pageLabel, altTitleY);
                        drawStepBar(0, 15, 5, 130, 2);
                        drawText(String.valueOf(currentPage + 1), 65, 21, 3);
                        drawArrow(0, 18, 107, 21);
                        graphics.setColor(13948852);
                        graphics.fillRect(0, 30, 130, 82);
                        drawDivider(0, 112, 130);
                        String[] lines = new String[endItem - firstItem];
                        int height = -3;
                        for(int n = 0; n < lines.length; n++)
                        {
                            int text = creditLines[(firstItem + n) << 1];
                            if(text < 0)
                                lines[n] = "";
                            else if(text < defaultLabels.length)
                                lines[n] = defaultLabels[text];
                            else
                                lines[n] = labels[text];
                            height += textHeight(lines[n], '|') + 3;
                        }
                        // The page is centred in the panel from 30 to 112.
                        int y = 71 - (height >> 1);
                        for(int n = 0; n < lines.length; n++)
                        {
                            drawTextBlock(lines[n], '|', 65, y, 17);
                            y += textHeight(lines[n], '|') + 3;
                        }
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = previousScreen;
                        break;
                    }
                    // Left and right turn the page, with wrap-around: findScrollStart finds the
                    // page that ends where this one starts, findScrollEnd the one after it.
                    if((newKeys & 0xc) != 0)
                    {
                        if((newKeys & 4) != 0)
                        {
                            if(firstItem == 0)
                                findScrollStart(creditLineCount);
                            else
                                findScrollStart(firstItem);
                        }
                        else if(endItem == creditLineCount)
                            findScrollEnd(0);
                        else
                            findScrollEnd(endItem);
                        currentPage = creditLines[(firstItem << 1) + 1];
                        break;
                    }
                    updateTextScroll();
                    break;
                }

                case 19:
                case 20:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        if(currentScreen == 20)
                            drawTitleBar(139, titleY);
                        else
                            drawTitleBar(137, titleY);
                        drawFooter(18, 130);
                        drawTitledPanel(18, 94);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                        requestedScreen = previousScreen;
                    else
                        updateTextScroll();
                    break;

                case 21:
                    if((dirtyFlags & ~1) != 0)
                    {
                        String text;
                        if(previousScreen == 5 || demoVersion || competitionType == 34 && !practiceFromQuickMatch || competitionType == 35)
                            text = labels[114].substring(0, labels[114].indexOf('*'));
                        else if(competitionCategory == -1)
                            text = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[114].replace('*', ' ');
                        if(previousScreen != 59)
                        {
                            drawFullBackground();
                            drawTitleBar(113, titleY);
                            drawFooter(44, 130);
                            drawBanner(text, 44);
                        }
                        else
                        {
                            Arena.renderFrame();
                            drawListHeader(115);
                            drawDivider(0, listTop - textBlockHeight - 2 - 3, 130);
                            drawBanner(text, listTop - textBlockHeight - 2);
                        }
                    }
                    drawList();
                    drawPrompts(false);
                    moveSelection();
                    break;

                case 22:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(136, titleY);
                        drawFooter(44, 130);
                        if(competitionCategory == -1)
                        {
                            graphics.setColor(3819834);
                            graphics.fillRect(40, 98, 50, 32);
                            graphics.setColor(7042411);
                            graphics.drawRect(41, 99, 47, 29);
                            graphics.setClip(43, 101, 44, 26);
                            // The image strip has one 26 px frame per choice, and the clip shows
                            // only the current one.
                            graphics.drawImage(stadiumStrip, 43, 101 - (choiceTable[11][0] - 1) * 26, 20);
                            graphics.setClip(0, 0, 130, 130);
                        }
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        if(competitionCategory >= 0)
                            requestedScreen = 24;
                        else
                            requestedScreen = 36;
                    }
                    else if(inputEvent == 2)
                    {
                        // Back goes to the continue screen only when a saved run of this type
                        // exists.
                        if(competitionCategory >= 0 && (competitionType == 9 && (savedRunFlags & 2) != 0 || competitionType == 8 && (savedRunFlags & 1) != 0 || competitionType == 10 && (savedRunFlags & 4) != 0))
                            requestedScreen = 23;
                        else
                            requestedScreen = 5;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 23:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawFooter(44, 130);
                        String text;
                        if(cursorIndex == 1)
                        {
                            int difficultyLabel = choiceTable[1][savedDifficulty];
                            text = (new StringBuffer()).append(labels[savedRunTitle]).append(" - ").append(labels[105]).append(' ').append(String.valueOf(currentRound + 1)).append('|').append(labels[108]).append(": ").append(labels[difficultyLabel]).toString();
                        }
                        else
                        {
                            text = labels[205];
                        }
                        textBlockHeight = textHeight(text, '|') + 8;
                        graphics.setColor(10725237);
                        graphics.fillRect(0, 74, 130, textBlockHeight);
                        drawTextBlock(text, '|', 65, 78, 17);
                        drawDivider(0, 71, 130);
                        drawDivider(0, 74 + textBlockHeight, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        requestedScreen = 5;
                    else
                        moveSelection();
                    break;

                case 24:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = 22;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 25:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType != 9)
                        {
                            requestedScreen = 31;
                        }
                        else
                        {
                            if(groupStage)
                                requestedScreen = 32;
                            else
                                requestedScreen = 30;
                        }
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 26:
                    paintTopScorers();
                    break;

                case 27:
                case 28:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(247, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = 24;
                    }
                    else if(inputEvent == 1)
                    {
                        // The selected item's third value becomes competitionCategory, and its first value
                        // becomes the title label of the following screens.
                        competitionCategory = (byte)currentLayout[cursorIndex * 3 + 2];
                        titleLabel = currentLayout[cursorIndex * 3];
                        int section;
                        // competitionCategory picks the section: 1 to 4 map to themselves, 7 to 0 and 8
                        // to 6. Anything else gives -1, and competitionCategory 5 and 6 use the team screen
                        // 36 instead of a single section.
                        switch(competitionCategory)
                        {
                        case 1:
                            section = 1;
                            break;

                        case 2:
                            section = 2;
                            break;

                        case 3:
                            section = 3;
                            break;

                        case 4:
                            section = 4;
                            break;

                        case 7:
                            section = 0;
                            break;

                        case 8:
                            section = 6;
                            break;

                        default:
                            section = -1;
                            break;
                        }
                        homeSection = section;
                        currentRound = 0;
                        if(competitionCategory != 6 && competitionCategory != 5)
                            requestedScreen = 37;
                        else
                            requestedScreen = 36;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 29:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                    }
                    drawMarker(0, 65, 6);
                    graphics.drawImage(trophyImage, 65, 65, 3);
                    setFont(bigFont, bigCharMap);
                    drawMessage(65);
                    setFont(textFont, textCharMap);
                    drawPrompts(false);
                    // The screen advances on confirm or when messageTimer has run out.
                    if(inputEvent == 2)
                        requestedScreen = 37;
                    else if(inputEvent == 1 || messageTimer <= 0)
                    {
                        if(competitionType != 9)
                        {
                            requestedScreen = 31;
                            flagA = true;
                        }
                        else if(groupStage)
                            requestedScreen = 32;
                        else
                            requestedScreen = 30;
                    }
                    break;

                case 30:
                    paintCupBracket();
                    break;

                case 31:
                {
                    // The league table shows four rows at a time, and other types show three.
                    int visible = competitionType != 8 ? 3 : 4;
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(182, titleY);
                        int top = 17;
                        int upArrowY = 11;
                        int downArrowY = 109;
                        if(competitionType == 10)
                        {
                            String prefix = (new StringBuffer()).append(labels[109]).append(' ').toString();
                            String title;
                            if(inTopDivision)
                                title = (new StringBuffer()).append(prefix).append(String.valueOf(1)).toString();
                            else
                                title = (new StringBuffer()).append(prefix).append(String.valueOf(2)).toString();
                            drawStepBar(0, 17, 5, 130, 2);
                            top += 6;
                            drawText(title, 65, 23, 3);
                            top += 6;
                            upArrowY = 20;
                            downArrowY = 102;
                        }
                        if(firstItem > 0)
                            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 124, upArrowY, 17);
                        if(firstItem + visible < teamCount)
                            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 124, downArrowY, 17);
                        drawTable(visible, top);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(currentRound == lastRound)
                            requestedScreen = 51;
                        else if(flagA)
                            requestedScreen = 37;
                        else
                            requestedScreen = 5;
                        awayPick = -1;
                        awayBadge = null;
                    }
                    else if(inputEvent == 1)
                    {
                        if(playerRecords != null && currentRound < lastRound)
                            requestedScreen = 25;
                        else if(competitionType == 10 && currentRound == 9 && fixtureCount == 0);
                        else
                            requestedScreen = 33;
                    }
                    else
                    {
                        if((newKeys & 0x10) != 0)
                        {
                            if(firstItem > 0)
                                firstItem--;
                        }
                        else if((newKeys & 0x20) != 0 && firstItem + visible < teamCount)
                            firstItem++;
                    }
                    break;
                }

                case 32:
                {
                    int groups = teamCount >> 2;
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(97, titleY);
                        drawStepBar(0, 13, 5, 130, 2);
                        // Groups of four are named by letter from 'A': firstItem 8 shows group C.
                        char group = (char)(65 + (firstItem >> 2));
                        drawText((new StringBuffer()).append(labels[147]).append(' ').append(group).toString(), 65, 19, 3);
                        drawArrow(0, 30, 95, 19);
                        drawTable(4, 25);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(currentRound == 0)
                        {
                            requestedScreen = 37;
                            awayPick = -1;
                            awayBadge = null;
                        }
                        else if(previousScreen == 51)
                            requestedScreen = 51;
                        else
                            requestedScreen = 5;
                    }
                    else if(inputEvent == 1)
                    {
                        // After round 3 the group stage ends. Unless the player is out, the groups
                        // are resolved and the bracket (30) follows.
                        if(currentRound != 3)
                        {
                            if(playerRecords != null && currentRound < lastRound && !knockedOut)
                                requestedScreen = 25;
                            else
                                requestedScreen = 33;
                        }
                        else if(knockedOut)
                        {
                            requestedScreen = 33;
                        }
                        else
                        {
                            setupKnockoutStage();
                            compactPlayerRecords(true);
                            requestedScreen = 30;
                        }
                    }
                    else if((newKeys & 4) != 0)
                    {
                        // Left and right move a whole group of 4 and wrap between the first and
                        // last group.
                        if((firstItem -= 4) < 0)
                            firstItem = 4 * (groups - 1);
                    }
                    else if((newKeys & 8) != 0 && (firstItem += 4) > 4 * (groups - 1))
                        firstItem = 0;
                    break;
                }

                case 33:
                    paintFixtures();
                    break;

                case 36:
                {
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawHeaderRow(0, 17, 90);
                        if(matchTeams[0] != null)
                            drawTabEntry(0, 19, false, false);
                    }
                    if(competitionType != 8 && competitionCategory != 6 && competitionCategory != 5)
                    {
                        int crestCount = 6;
                        // A row of six icons loses one when the low 16 bits of featureFlags are
                        // all clear.
                        if((featureFlags & 0xffff) == 0)
                            crestCount--;
                        if(dirtyFlags != 0)
                            drawCrestGrid(crestCount, 17, 3);
                        if(!demoVersion)
                            moveCursor(crestCount, 3, gridRows);
                    }
                    else
                    {
                        if(dirtyFlags != 0)
                            drawCrestGrid(4, 3, 4);
                        if(!demoVersion)
                            moveCursor(4, 4, gridRows);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(matchTeams[0] == null)
                        {
                            if(competitionType == 34 || competitionType == 35)
                                requestedScreen = 11;
                            else if(competitionType == 8 || competitionType == 10)
                                requestedScreen = 24;
                            else if(competitionCategory == 6 || competitionCategory == 5)
                                requestedScreen = 28;
                            else
                                requestedScreen = 22;
                            break;
                        }
                    }
                    else
                    {
                        if(inputEvent != 1)
                            break;
                        int choice;
                        if(demoVersion)
                            choice = 7;
                        else
                            choice = sectionLabels[firstSection + cursorIndex << 1];
                        // The first pick fills the home side and sets homeSection, and a second
                        // pick fills the away side through awaySection.
                        if(matchTeams[0] == null)
                        {
                            homeSection = choice;
                            if(competitionType == 8 && competitionCategory >= 0)
                                competitionCategory = (byte)(firstSection + cursorIndex);
                        }
                        else
                        {
                            awaySection = choice;
                        }
                    }
                    requestedScreen = 37;
                    break;
                }

                case 37:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawHeaderRow(0, 12, 90);
                        drawPanel(37, 27, 55, 40);
                        drawRadarChart();
                        if(matchTeams[0] == null)
                        {
                            drawTabEntry(0, 14, true, true);
                        }
                        else
                        {
                            drawTabEntry(0, 14, false, true);
                            drawTabEntry(1, 14, true, true);
                        }
                        // 15 px per grid row, at most two rows.
                        int gridHeight = gridRows <= 2 ? 15 * gridRows : 30;
                        drawDivider(0, 67, 130);
                        graphics.setColor(13948852);
                        graphics.fillRect(0, 70, 130, gridHeight);
                        for(int n = 0; n + firstItem < listTeamCount && n + firstItem < endItem; n++)
                        {
                            int item = n + firstItem;
                            // Items sit 16 px apart across and 15 px apart down, 8 per row.
                            int x = 2 + 16 * (n % 8);
                            int y = 73 + 15 * (n / 8);
                            // The home team already picked is outlined in red when its page is
                            // shown again.
                            if(homePick == item && homeSection == awaySection)
                            {
                                graphics.setColor(12320768);
                                graphics.drawRect(x - 2, y - 2, 16, 12);
                                graphics.setColor(16725525);
                                graphics.drawRect(x - 1, y - 1, 14, 10);
                            }
                            if(cursorIndex == item)
                            {
                                graphics.setColor(6382649);
                                graphics.drawRect(x - 2, y - 2, 16, 12);
                            }
                            // clubStats holds five ints per item.
                            drawClubBadge(x, y, clubStats[item * 5 + 1]);
                            if(demoVersion && n >= 6)
                            {
                                graphics.setClip(x + 1, y + 1, 11, 7);
                                graphics.drawImage(lockedOverlay, x + 1, y + 1, 20);
                                graphics.setClip(0, 0, 130, 130);
                            }
                        }

                        int footerY = gridHeight + 70;
                        drawStepBar(0, footerY, 8, 130, 3);
                        graphics.setClip(18, footerY + 6, 5, 6);
                        graphics.drawImage(arrowStrip, 13, footerY + 6, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 2, 107, footerY + 6, 20);
                        // clubNames holds two names per grid item, and the first of the pair is
                        // shown.
                        drawText(clubNames[cursorIndex << 1], 65, footerY + 8, 3);
                        if(firstItem > 0)
                            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 5, 123, 61, 20);
                        if(endItem < listTeamCount)
                            drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 6, 123, footerY + 6, 20);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType == 10 || competitionType == 8)
                        {
                            if(competitionCategory == 7)
                                requestedScreen = 24;
                            else
                                requestedScreen = 36;
                        }
                        else if(competitionType == 9)
                        {
                            if(competitionCategory >= 7)
                                requestedScreen = 27;
                            else if(competitionCategory >= 5)
                                requestedScreen = 36;
                            else
                                requestedScreen = 28;
                        }
                        else
                        {
                            requestedScreen = 36;
                        }
                    }
                    else if(inputEvent == 1)
                    {
                        if(matchTeams[0] == null)
                        {
                            homePick = cursorIndex;
                            homeBadge = chooseListedTeam(0, homePick);
                            // With a competition selected, the single pick goes to the intro
                            // screen 29. Type 34 uses the same team for both sides.
                            if(competitionCategory >= 0)
                                requestedScreen = 29;
                            else if(competitionType == 34)
                            {
                                awayPick = homePick;
                                awayBadge = chooseListedTeam(1, awayPick);
                                requestedScreen = 12;
                            }
                            else
                            {
                                requestedScreen = 36;
                            }
                        }
                        else
                        {
                            awayPick = cursorIndex;
                            awayBadge = chooseListedTeam(1, awayPick);
                            requestedScreen = 38;
                        }
                        clubStats = null;
                    }
                    else if(demoVersion)
                        moveCursor(6, 8, 1);
                    else
                        moveCursor(listTeamCount, 8, gridRows);
                    break;

                case 38:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(251, titleY);
                        drawHeaderRow(0, 12, 90);
                        drawPanel(37, 27, 55, 40);
                        drawRadarChart();
                        drawTabEntry(0, 14, false, true);
                        drawTabEntry(1, 14, false, true);
                        drawDivider(0, 67, 130);
                    }
                    graphics.setColor(13948852);
                    graphics.fillRect(0, 70, 130, 30);
                    graphics.setColor(10725237);
                    graphics.fillRect(0, 71, 28, 9);
                    graphics.fillRect(102, 71, 28, 9);
                    drawStepBar(0, 100, 5, 130, 3);
                    drawText(labels[290], 65, 108, 3);
                    drawText(labels[277 - homeKitChoice], 25, 75, 10);
                    drawText(labels[277 - awayKitChoice], 105, 75, 6);
                    graphics.setColor(6382649);
                    graphics.fillRect(0, 80, 27, 1);
                    graphics.fillRect(103, 80, 28, 1);
                    graphics.drawImage(homeKitImages[2 + homeKitChoice], 20, 83, 17);
                    graphics.drawRegion(awayKitImages[2 + awayKitChoice], 0, 0, 11, 16, 2, 110, 83, 17);
                    graphics.setColor(10725237);
                    graphics.fillRect(35, 71, 20, 24);
                    graphics.fillRect(75, 71, 20, 24);
                    graphics.setColor(9080412);
                    graphics.drawRect(35, 71, 20, 24);
                    graphics.drawRect(75, 71, 20, 24);
                    graphics.setClip(40, 74, 10, 18);
                    graphics.drawImage(homeKitImages[homeKitChoice], 40, 74 - animFrame * 18, 20);
                    graphics.setClip(80, 74, 10, 18);
                    graphics.drawImage(awayKitImages[awayKitChoice], 80, 74 - animFrame * 18, 20);
                    graphics.setClip(58, 81, 5, 6);
                    graphics.drawImage(arrowStrip, 53, 81, 20);
                    graphics.setClip(0, 0, 130, 130);
                    drawTransformed(graphics, arrowStrip, 5, 0, 5, 6, 2, 68, 81, 20);
                    drawPrompts(false);
                    // The kit animation moves one 18 px frame every second frame, cycling through
                    // six.
                    if(frameTick % 2 == 0)
                        animFrame = ++animFrame % 6;
                    if(inputEvent == 2)
                    {
                        // Leaving drops the kit images and players so that entering 38 again
                        // reloads them.
                        homeKitImages = null;
                        awayKitImages = null;
                        squadPlayers = null;
                        System.gc();
                        if(competitionCategory >= 0)
                        {
                            matchTeams[1] = null;
                            awayBadge = null;
                            awayPick = -1;
                            requestedScreen = 33;
                        }
                        else
                        {
                            requestedScreen = 37;
                        }
                    }
                    else if(inputEvent == 1)
                    {
                        if(competitionType == 35)
                            requestedScreen = 12;
                        else
                            requestedScreen = 39;
                    }
                    else if((newKeys & 0xc) != 0)
                    {
                        if((newKeys & 8) != 0)
                        {
                            if(--kitCombination < 0)
                                kitCombination = 3;
                        }
                        else if((newKeys & 4) != 0)
                        {
                            // kitCombination cycles 0 to 3. Left and right move it in opposite
                            // directions.
                            kitCombination = ++kitCombination % 4;
                        }
                        // two bits of the cursor pick the kit of each side
                        homeKitChoice = (6 & 1 << kitCombination) >> kitCombination;
                        awayKitChoice = (3 & 1 << kitCombination) >> kitCombination;
                    }
                    break;

                case 39:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(200, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        requestedScreen = 38;
                    else
                        moveSelection();
                    break;

                case 40:
                {
                    int option = choiceTable[3][0];
                    int variant = choiceTable[5][0];
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(48, titleY);
                        if(0 == cursorIndex)
                            drawSlider(0, 14, 130);
                        else
                            drawButtonRow(0, 14, 106, false);
                        drawArrow(0, 30, 95, 21);
                        drawText(labels[choiceTable[3][option]], 65, 21, 3);
                        drawStepBar(0, 28, 5, 130, 2);
                        drawText(labels[choiceTable[5][variant]], 65, 34, 3);
                        drawArrow(1, 30, 95, 34);
                    }
                    drawTitledPanel(43, 72);
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        requestedScreen = previousScreen;
                        break;
                    }
                    if((newKeys & 0xc) != 0)
                    {
                        if((newKeys & 4) != 0)
                        {
                            if(cursorIndex == 0)
                            {
                                if(--option == 0)
                                    option = choiceTable[3].length - 1;
                                // The first row changes the option. The second row pages through
                                // the current variant and rolls into the next variant after its
                                // last page.
                                choiceTable[3][0] = option;
                            }
                            else if(--currentPage < 0)
                            {
                                if(--variant == 0)
                                    variant = choiceTable[5].length - 1;
                                choiceTable[5][0] = variant;
                                // helpPages has two ints per variant and option pair, four per
                                // variant, and the second int is the page count. The shifts bind
                                // after the subtractions, so variant 2 with option 1 reads index
                                // 5.
                                currentPage = helpPages[(variant - 1 << 2) + (option - 1 << 1) + 1] - 1;
                            }
                        }
                        else if((newKeys & 8) != 0)
                        {
                            if(cursorIndex == 0)
                            {
                                option++;
                                if(option > choiceTable[3].length - 1)
                                    option = 1;
                                choiceTable[3][0] = option;
                            }
                            else if(++currentPage >= helpPages[(variant - 1 << 2) + (option - 1 << 1) + 1])
                            {
                                currentPage = 0;
                                variant++;
                                if(variant > choiceTable[5].length - 1)
                                    variant = 1;
                                choiceTable[5][0] = variant;
                            }
                        }
                        startHelpPage(variant, option);
                        break;
                    }
                    if((newKeys & 0x10) != 0)
                    {
                        // Up and down move between the two rows, with wrap-around.
                        if(--cursorIndex < 0)
                            cursorIndex = itemCount - 1;
                    }
                    else if((newKeys & 0x20) != 0)
                        cursorIndex = ++cursorIndex % itemCount;
                    else
                        updateTextScroll();
                    break;
                }

                case 41:
                    paintSquad();
                    break;

                case 42:
                    paintFormation();
                    break;

                case 43:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(117, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(Arena.wasPaused)
                            requestedScreen = 59;
                        else
                            requestedScreen = 44;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 44:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(breakTitle, titleY);
                        drawSummary();
                        drawScore(false);
                    }
                    drawList();
                    drawPrompts(false);
                    if(demoVersion && demoUrl != null && inputEvent == 1 && cursorIndex == 0)
                    {
                        MusicMidlet.stopSound();
                        try
                        {
                            midlet.platformRequest(demoUrl);
                        }
                        catch(Throwable t)
                        {
                            System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(t.toString()).toString());
                        }
                        requestedScreen = 62;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 45:
                    paintStatsScreen();
                    break;

                case 46:
                    paintGoalList();
                    break;

                case 47:
                    if((dirtyFlags & ~1) != 0)
                    {
                        String text;
                        if(demoVersion || competitionType == 34 && !practiceFromQuickMatch || competitionType == 35)
                            text = labels[245].substring(0, labels[245].indexOf('*'));
                        else if(competitionCategory == -1)
                            text = labels[245].substring(0, labels[245].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[245].replace('*', ' ');
                        if(previousScreen != 59)
                        {
                            drawFullBackground();
                            drawTitleBar(194, titleY);
                            drawFooter(44, 130);
                            drawBanner(text, 44);
                        }
                        else
                        {
                            Arena.renderFrame();
                            drawListHeader(194);
                            drawDivider(0, listTop - textBlockHeight - 2 - 3, 130);
                            drawBanner(text, listTop - textBlockHeight - 2);
                        }
                    }
                    drawList();
                    drawPrompts(false);
                    moveSelection();
                    break;

                case 48:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(199, titleY);
                        drawSummary();
                        drawScore(false);
                    }
                    drawList();
                    drawPrompts(false);
                    moveSelection();
                    break;

                case 49:
                    if(dirtyFlags != 0)
                        drawFullBackground();
                    drawMarker(0, 65, 6);
                    if(trophyImage != null)
                        graphics.drawImage(trophyImage, 65, 65, 3);
                    if(messageTimer > 0)
                    {
                        setFont(bigFont, bigCharMap);
                        drawMessage(65);
                        setFont(textFont, textCharMap);
                    }
                    else if(currentPage == 0)
                    {
                        String text;
                        if(!divisionChanged)
                            text = (new StringBuffer()).append(labels[41]).append('|').append(labels[titleLabel]).toString();
                        else if(!inTopDivision)
                            text = labels[40];
                        else
                            text = labels[39];
                        drawTextBlock(text, '|', 65, 65, 3);
                    }
                    else if(unlockMessage != null)
                    {
                        setFont(bigFont, bigCharMap);
                        drawText(labels[4], 65, 45, 33);
                        setFont(textFont, textCharMap);
                        drawTextBlock(unlockMessage, '|', 65, 48, 17);
                    }
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        // The first confirm cuts the banner short. If there is a message, the next
                        // one shows it, and the last one returns to the stored target.
                        if(messageTimer > 0)
                            messageTimer = 0;
                        else if(unlockMessage != null && currentPage == 0)
                            currentPage++;
                        else
                            requestedScreen = screenAfterMessage;
                    }
                    break;

                case 50:
                    if(dirtyFlags != 0)
                        drawFullBackground();
                    drawMarker(0, 65, 6);
                    setFont(bigFont, bigCharMap);
                    drawText(labels[4], 65, 45, 33);
                    setFont(textFont, textCharMap);
                    drawTextBlock(unlockMessage, '|', 65, 48, 17);
                    drawPrompts(false);
                    if(inputEvent == 1)
                        requestedScreen = screenAfterMessage;
                    break;

                case 51:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(titleLabel, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    moveSelection();
                    break;

                case 53:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(285, titleY);
                        drawFooter(44, 130);
                        drawBanner(labels[287], 44);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        if(cursorIndex == 1)
                        {
                            // Choosing item 1 starts a one-off match of type 34 and keeps the
                            // previous type in typeBeforePractice. Otherwise quickMatchIntroDone is saved as 1,
                            // which stops state 5 from sending type 6 to this screen again.
                            practiceFromQuickMatch = true;
                            typeBeforePractice = competitionType;
                            competitionType = 34;
                        }
                        else
                        {
                            quickMatchIntroDone = 1;
                            saveConfig();
                        }
                    }
                    moveSelection();
                    break;

                case 54:
                    if(dirtyFlags != 0)
                        drawFullBackground();
                    drawMarker(0, 65, 6);
                    drawText(labels[104], 65, 65, 3);
                    // This message stays for 19 frames after its entry step, and then the stored
                    // target resumes.
                    if(delayCount != 0)
                        delayCount--;
                    else
                        requestedScreen = screenAfterMessage;
                    break;

                case 55:
                    paintTrophyCabinet();
                    break;

                case 56:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(112, titleY);
                        drawFooter(44, 130);
                        drawBanner(labels[242], 44);
                    }
                    drawList();
                    drawPrompts(false);
                    moveSelection();
                    break;

                case 57:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawMarker(0, 65, 6);
                        drawTextBlock(labels[103], '|', 65, 65, 3);
                    }
                    if(delayCount != 0)
                        delayCount--;
                    else
                        requestedScreen = 13;
                    break;

                case 58:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(166, titleY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(true);
                    if(inputEvent == 1)
                    {
                        labels = loadStrings((char)(48 + cursorIndex), 306);
                        languageIndex = (byte)cursorIndex;
                        saveConfig();
                    }
                    moveSelection();
                    break;

                case 59:
                    paintPauseMenu();
                    break;

                case 60:
                    // A pending resume hands over to state 61, and a pause marked by hideNotify
                    // goes to the pause menu.
                    if(Arena.replayActive)
                        requestedScreen = 61;
                    else if(Arena.wasPaused)
                        requestedScreen = 59;
                    else
                    {
                        Arena.updateMatch();
                        Arena.renderFrame();
                    }
                    break;

                case 61:
                    if(Arena.replayActive)
                        Arena.renderFrame();
                    else if(Arena.wasPaused)
                        requestedScreen = 59;
                    else
                        requestedScreen = 60;
                    break;

                case 62:
                    midlet.notifyDestroyed();
                    break;

                case 63:
                    if(disclaimerText == null)
                    {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, 130, 130);
                    }
                    else
                    {
                        if(dirtyFlags != 0)
                        {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 130, 130);
                            drawTextBlock(disclaimerText, '|', 65, 65, 3);
                        }
                        // The disclaimer counts delayCount down once per frame and then hands over
                        // to the start-up screen 3.
                        if(--delayCount < 0)
                            requestedScreen = 3;
                    }
                    break;

                default:
                    break;
                }
                // Keys that are up now are saved for the next frame, where masking with the keys
                // then held yields the new presses.
                newKeys = keysUp;
                releasedKeys = heldKeys;
                // Redraw requests are consumed here. Any exception above skips this step and the
                // two before it, because the catch below ends the frame without them.
                dirtyFlags = 0;
            }
            catch(Exception e) {}
        }
        // paint schedules itself again, which keeps the frame loop running even after an
        // exception.
        MusicMidlet.display.callSerially(this);
    }

    /**
     * A hide event within 8.5 seconds of the previous one only restarts that interval. Otherwise
     * sound stops and the running state is told to pause or exit.
     */
    public final void hideNotify()
    {
        long now;
        // ignore repeated hide events within a short interval
        if((now = System.currentTimeMillis()) - startTime < 8500L)
        {
            startTime = now;
            return;
        }
        startTime = now;
        MusicMidlet.markMusicForRestart();
        MusicMidlet.stopSound();
        // During the match (60), the flag sends the next frame to the pause menu. During a replay
        // (61), its playback is stopped instead, and during loading (6) a pause is requested.
        if(currentScreen == 60)
            Arena.wasPaused = true;
        if(currentScreen == 61)
        {
            Arena.replayPaused = true;
            return;
        }
        if(currentScreen == 6)
            Arena.pauseRequested = true;
    }

    public final void showNotify()
    {
        // Bit 2 of dirtyFlags forces a full redraw. Clearing heldKeys keeps keys held while hidden
        // from counting as presses. The repaint is forced so that a frame runs at once.
        dirtyFlags |= 2;
        heldKeys = 0;
        repaint();
        // MicroEmulator calls showNotify before the canvas becomes current, and serviceRepaints
        // then has no screen to paint on; the frame queued by repaint runs as soon as it is shown.
        if (isShown())
            serviceRepaints();
    }

    /**
     * One turn of the frame loop. MusicMidlet's thread runs it once to start the loop, and every
     * paint queues it again through callSerially, so each call asks for exactly one frame: a
     * repaint request, which requests pending at once merge into, so the loop stays one. Frames
     * are paced to 13 per second, the rate Arena's clock counts in: the call waits for what is
     * left of the period since lastFrameTime, never longer than one period, so a clock set back
     * cannot stall the loop.
     */
    public final void run()
    {
        long wait = lastFrameTime + framePeriod - System.currentTimeMillis();
        if(wait > 0)
        {
            if(wait > framePeriod)
                wait = framePeriod;
            try
            {
                Thread.sleep(wait);
            }
            catch(Throwable ignored) {}
        }
        lastFrameTime = System.currentTimeMillis();
        repaint();
    }
}
