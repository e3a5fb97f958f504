import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  private static final int[][] levelTable = { { 17, 0, -13, 0, -1, 0, -11, 0, -1 }, { 22, 13, -3, 6, 0, 11, -2, 4, -1 }, { 18, 8, 12, 7, 3, 6, 10, 6, 7 }, { 20, -8, 12, -7, 3, -6, 10, -6, 7 }, { 21, -13, -3, -6, 0, -11, -2, -4, -1 } };
  private static final int[] rowLabelIds = { 294, 295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305 };
  private static final int[] relJUMPTABLE = { -1, 0, 291, 0, 19, 1, 20, 2, 21, 3, 0, 4, 1, 5, 2, 6, 3, 6, 4, 7, 5, 8, 6, 9, 7, 9, 8, 10, 9, 11, 10, 12, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 16, 17, 17 };
  /**
   * There are 46 entries, so the value is 23.
   */
  private static final int cellSize = relJUMPTABLE.length >> 1;
  private static int[][] layouts = { { 137, 0, 19, 163, Integer.MIN_VALUE, 6, 197, 0, 7, 179, Integer.MIN_VALUE, 8, 98, Integer.MIN_VALUE, 9, 270, Integer.MIN_VALUE, 10, 286, Integer.MIN_VALUE, 11, 218, 0, 13, 150, 0, 15, 139, 0, 20, 0, 0, 18, 113, 0, 21 }, { 211, 0, 6, 293, 0, 6 }, { 207, 0, 22, 191, 0, -1 }, { 203, 0, 27, 23, 0, 28 }, { 209, 0, 33, 246, 0, 26 }, { 134, -2147483647, 0, 108, -2147483647, 1, 12, -2147483647, 4, 48, 1, 3, 116, -2147483647, 10, 259, -2147483647, 11 }, { 134, 1, 0, 108, 1, 1, 12, 1, 4, 48, 1, 3, 278, 1, 12 }, { 224, 0, 6, 16, Integer.MIN_VALUE, 41, 15, Integer.MIN_VALUE, 42, 194, 0, 5 }, { 101, 0, 7, 100, 0, 8 }, { 92, 0, 6, 93, 0, 5, 91, 0, 1, 94, 0, 2, 95, 0, 3, 96, 0, 4 }, { 131, 0, 34, 221, 0, 35 }, { 108, 1, 1, 48, 1, 3, 12, 1, 4, 217, 1, 14, 151, 1, 13 }, { 134, -2147483647, 0, 108, -2147483647, 1, 257, 1, 2, 12, -2147483647, 4, 48, 1, 3, 166, 0, 58, 133, Integer.MIN_VALUE, 55, 112, Integer.MIN_VALUE, 56 }, { -1, 1, 3, -1, 1, 5 }, { 135, 0, 16, 48, 0, 40, 161, 0, 17 }, { -1, 1, 6 }, { 257, 1, 2, 12, -2147483647, 4, 48, 1, 3 }, { 243, 0, -1, 240, 0, -1, 117, Integer.MIN_VALUE, 43, 218, 0, 14, 150, 0, 15, 194, 0, 47, 115, 0, 21 }, { 244, 0, -1, 255, 0, -1, 217, 1, 14, 151, 1, 13, 257, 1, 2, 12, 1, 4, 48, 1, 3, 194, 0, 47, 115, 0, 21 }, { 16, 0, 41, 15, 0, 42 }, { -1, Integer.MIN_VALUE, 60, 117, Integer.MIN_VALUE, 43, 195, 0, 45, 142, 0, 46, 194, 0, 47, 115, 0, 21 }, { 225, 0, 6, 195, 0, 45, 142, 0, 46, 194, 0, 5 }, { 235, 0, 39, 279, 0, 36, 195, 0, 45, 142, 0, 46, 194, 0, 5 }, { 235, 0, 12, 279, 0, 36, 194, 0, 5 }, { 210, 0, 52, 182, 0, 31, 246, 0, 26, 194, 0, 5 }, { 211, 0, 13, 293, 0, 57 }, { 167, 0, 13, 168, 0, 13, 169, 0, 13, 172, 0, 13, 170, 0, 13, 171, 0, 13 }, { 211, 0, 59, 293, 0, 5 }, { 211, 0, 5, 293, 0, 62 } };
  public static final int[][] choiceTable = { { 2, 3, 5, 10 }, { 1, 110, 212, 149, 190 }, { 2, 216, 213 }, { 1, 47, 50 }, { 1, 13, 14 }, { 1, 46, 43, 44, 49 }, { 1, 163, 197, 179, 98, 270, 286 }, { 1, 164, 198, 180, 99, 273, 288 }, { 1, 220, 152, 265, 12 }, { 1, 157, 154, 162, 153 }, { 1, 293, 211 }, { 1, 262, 261, 263, 264, 260 }, { 1, 239, 3 }, { 1, 216, 213 } };
  private static final int[] limitTable = { 393216, 524288, -1, -1, -1, -1, -1, -1, -1, -1 };
  private static final int[] keyCodes = { 204, 173, 174, 176, 177, 101, 100, 92, 93, 91, 94, 95, 96, 275, 272 };
  private static final int[] colorTable = { 174, 0, 40 };
  public static int heldKeys;
  public static int pressedKeys;
  private static int frameCounter2;
  public static int heldKeys2;
  public static int lastKeys;
  private static int cursorRow2;
  private static int cursorCol;
  public static int frameCounter;
  public static int pauseTimer;
  private static MIDlet midlet;
  public static Graphics graphics;
  private static boolean compactLayout;
  private static String demoUrl;
  private static boolean hasSecondUrl;
  private static String secondUrl;
  private static Image cursorImage;
  private static Image backgroundImage2;
  private static Image logoImage;
  private static Image backdrop;
  private static Image buttonImage;
  private static Image panelImage;
  private static Image buttonImage2;
  private static Image bannerImage;
  private static Image barImage;
  private static Image borderImage;
  private static Image panelImage2;
  private static Image barRightSelected;
  private static Image arrowImage;
  private static Image footerImage;
  private static Image[] images;
  private static Image[] extraImages;
  private static Image arrowImage2;
  private static Image arrowImage3;
  private static Image backgroundImage3;
  private static Image emblemImage;
  private static Image plateImage;
  private static Image crestImage;
  private static Image backgroundImage4;
  public static Image mainBackground;
  public static Image firstSelection;
  public static Image awayBadge;
  private static Image digitImage;
  private static Image cursorSprite;
  private static Image currentImage;
  private static Image backgroundImage;
  private static Image pipIcon;
  private static Image imageBackdrop;
  private static InputStream resourceStream;
  private static int streamPosition;
  public static byte[] resourceData;
  public static byte[] pageBuffer;
  private static int[] crcTable;
  private static RecordStore recordStore;
  private static int featureFlags;
  private static byte clubFlags;
  private static byte fxVolume;
  private static short optionFlags;
  private static int[][] sizeTable = { { 5579, 689 }, { 4931, 648 }, { 4931, 648 }, { 4931, 648 }, { 4931, 648 }, { 9064, 528 }, { 9592, 608 }, { 8011, 629 }, { 8640, 424 }, { 10200, 482 }, { 10200, 482 }, { 10200, 482 }, { 10200, 482 }, { 7293, 718 }, { 6268, 612 } };
  private static byte difficulty;
  private static byte difficulty2;
  private static int cupRecordSize;
  private static int defaultRecordSize;
  private static int highScoreC;
  private static String lastMessage;
  private static int[] sectionOffsets;
  private static int lastIndex = -1;
  private static final int[] mapTable = { 0, 202, 1, 173, 2, 174, 3, 176, 4, 177, 5, 258 };
  private static final int[] frameTable = { 73, 1, 73, 1, 51, 1, 52, 2, 65, 1, 66, 1, 78, 1, 79, 1 };
  private static final int[] colorTable2 = { 15916809, 3458261, 1031265, 16260916 };
  private static final int[] columnIndices = { 188, 189, 183, 187, 186, 184, 185 };
  public static String[] labels;
  private static String[] rowNames;
  private static String[] defaultLabels;
  private static Menu currentMenu;
  public static Menu goalSprite;
  public static Menu awayMenu;
  private static Menu overlayMenu;
  private static byte[] charMap;
  public static final byte[] sineTable = new byte['Ā'];
  public static final byte[] cosineTable = new byte['Ā'];
  private static byte[] angleTable = new byte['Ā'];
  public static int bannerOffset;
  private static int clipTop;
  private static int volume = 130;
  private static int currentRound;
  private static int maxMoves;
  private static int colorIndex;
  private static int colorCount;
  private static int stateIndex;
  private static int[] pointBuffer;
  private static int slotsPerPage;
  private static short[] scoreTable;
  private static byte[] byteBufferA;
  private static byte[] pairIndices;
  private static int pairCount;
  private static boolean flagA;
  private static boolean altLayout;
  private static boolean dirty;
  private static int columnCount;
  private static int[] indexBuffer;
  private static boolean cancelled;
  private static boolean awayFlag;
  private static int[] entries;
  public static int bannerTimer;
  public static String statusText;
  private static int bannerMode;
  private static int loadStep = 0;
  private static final Image[] cachedImages = new Image[50];
  private static final Image[] backImages = new Image[50];
  private static final int[] cachedAlphas = new int[50];
  private static final boolean[] cachedMirrors = new boolean[50];
  private static int dirtyIndex;
  private static int itemCount;
  private static int labelX;
  private static int[] currentLayout;
  private static int spriteIndex;
  private static int cursorIndex;
  private static boolean exitPending;
  private static String disclaimerText;
  private static int focusIndex = -1;
  public static int selectedIndex = -1;
  private static int cursorRow = -1;
  private static int cursorColumn = -1;
  private static int cursorPage = -1;
  public static int competitionType;
  private static int returnScreen;
  private static int loadStep2;
  private static int currentPage;
  private static int selectedCount;
  private static String[] clubNames;
  private static int[] detailData;
  private static int itemTotal;
  private static int previousRow = -1;
  private static int previousColumn = -1;
  private static int previousPage = -1;
  private static int previousOffset = -1;
  public static int[][] statTable = new int[2][];
  private static String[] labelTexts = new String[4];
  private static int barHeight;
  private static int navOffset;
  private static int animFrame;
  private static int leftSlot;
  private static int rightSlot;
  private static int slotCursor;
  private static int firstItem;
  private static int endItem;
  private static boolean isWaiting;
  private static int highlightColor;
  private static int pendingIndex = -1;
  public static int pageCount;
  public static byte[] fileDataA;
  public static byte[] fileDataB;
  private static int itemCount2;
  public static byte[] fileDataC;
  private static int[] helpLines;
  private static int[] awayBuffer;
  public static int inputEvent;
  private static int anchorY;
  private static int anchorYAlt;
  private static int delayCount;
  private static int nextScreen;
  private static int textWidth;
  private static int[] rowOffsets;
  private static boolean active;
  private static int cursorY;
  private static int itemId;
  public static int optionCount;
  public static int cursorValue;
  public static int gameSpeed = 1;
  public static int cursorDirection;
  public static int cursorTarget;
  public static Unit[] menuItems;
  public static int activePlayer;
  private static int baseBannerOffset;
  private static long lastFrameTime;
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
  
  public static final void resetInput()
  {
    frameCounter = 0;
  }
  
  private final int keyToAction(int key, boolean released)
  {
    // Diagonal keys are only honoured on release or on screens 4 and 60
    int isGameBoy = ((released) || (selectedIndex == 4) || (selectedIndex == 60)) ? -1 : 0;
    // Digit keys '0'..'9', '#' and '*' are matched by character code before the device's game
    // actions. A diagonal is the OR of two direction bits, e.g. '9' gives 0x28 = 32 (down) | 8
    // (right), and '1' gives 0x14 = 16 (up) | 4 (left). On press outside the two listed screens
    // the mask is 0, so a diagonal press sets nothing.
    switch (key)
    {
    case 57: 
      return 0x28 & isGameBoy;
    case 55: 
      return 0x24 & isGameBoy;
    case 53: 
      return 1;
    case 56: 
      return 32;
    case 52: 
      return 4;
    case 54: 
      return 8;
    case 49: 
      return 0x14 & isGameBoy;
    case 51: 
      return 0x18 & isGameBoy;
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
    // turn on compactLayout. Any other value, or one that does not parse, leaves the URL set and
    // compactLayout off.
    if ((demoMode != null) && 
      ((demoUrl = midlet.getAppProperty("ms-demoUrl")) != null)) {
      try
      {
        int mode = Integer.parseInt(demoMode);
        if (mode == 2) {
          compactLayout = true;
        } else if (mode == 1) {
          compactLayout = true;
          demoUrl = null;
        }
      }
      catch (Throwable ignored) {}
    }
    String upsell;
    if ((upsell = midlet.getAppProperty("ms-upsell")) != null) {
      // This follows the same rules as the demo properties, setting hasSecondUrl and secondUrl.
      if ((secondUrl = midlet.getAppProperty("ms-upsellUrl")) != null) {
        try
        {
          int upsellMode = Integer.parseInt(upsell);
          if (upsellMode == 2) {
            hasSecondUrl = true;
          } else if (upsellMode == 1) {
            hasSecondUrl = true;
            secondUrl = null;
          }
        }
        catch (Throwable ignored) {}
      }
    }
    heldKeys = 0;
    // ~0 is -1.
    frameCounter2 = ~0;
    heldKeys2 = lastKeys = 0;
    pauseTimer = frameCounter = 0;
    baseBannerOffset = 18;cursorRow = 63;
    setFullScreenMode(true);
  }
  
  private static final void loadTeams()
  {
    rowNames = loadStrings('x', 12);
    defaultLabels = loadStrings('y', 34);
    openStream("/m");
    loadResourceA(0, 788);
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
    backgroundImage3 = loadImage(2253, 167);
    if (compactLayout) {
      cursorImage = loadImage(2420, 107);
    }
    cursorSprite = loadImage(2648, 1323);
    releaseResources();
  }
  
  private static final void loadMenu(byte mode, boolean full)
  {
    if (full) {
      loadGameData();
    }
    openStream("/l");
    // The ranges are contiguous and ascending, each starting where the previous one ends, e.g.
    // 4409+169 = 4578.
    if (mode == 1) {
      backdrop = loadImage(0, 4409);
    }
    loadImage(4409, 169);
    loadImage(4578, 105);
    if (full)
    {
      panelImage = loadImage(4683, 123);
      digitImage = loadImage(4806, 131);
      pipIcon = loadImage(4937, 166);
      plateImage = loadImage(5103, 193);
      emblemImage = loadImage(5296, 162);
    }
    releaseResources();
  }
  
  private static final void unloadMenu(boolean full)
  {
    // Sprites are released before the menu assets load, which lowers peak memory.
    Arena.releaseSprites();
    loadMenu((byte)2, full);
    if (full)
    {
      helpLines = loadPageTiles(0);
      awayBuffer = loadPageTiles(1);
    }
    System.gc();
  }
  
  private static void loadMatch()
  {
    if (menuItems == null)
    {
      leftSlot = 0;rightSlot = 1;
      // Teams are drawn only when previousRow is still -1. Otherwise statTable keeps the teams
      // already loaded.
      if (previousRow == -1)
      {
        openStream("/m");
        loadResourceA(788, 642);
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
        loadResourceA(0, 23037);
        closeStream();
        loadTeam(0, i);
        loadTeam(1, i2);
        releaseResources();
        loadMenuScreen();
        firstSelection = createClippedImage(backgroundImage4, statTable[0][1], 12, 8, 7);
        // Compares the 3-bit fields at bit leftSlot*4 and rightSlot*4 of each team's
        // statTable[.][4]. When they match, the away side falls back to slot 0.
        if (6 * (statTable[0][4] >> (leftSlot << 2) & 0x7) == 6 * (statTable[1][4] >> (rightSlot << 2) & 0x7)) {
          rightSlot = 0;
        }
        // Stores a random value in 1..5.
        choiceTable[11][0] = (1 + MathUtil.nextRandom(5));
      }
      if (backgroundImage4 == null) {
        loadMenuScreen();
      }
      awayBadge = createClippedImage(backgroundImage4, statTable[1][1], 12, 8, 7);
      backgroundImage4 = null;
      loadPlayers(true);
    }
  }
  
  private static final void clearMenuImages()
  {
    panelImage = (digitImage = (pipIcon = (plateImage = (emblemImage = null))));
    helpLines = (awayBuffer = null);
  }
  
  private static final void clearAll()
  {
    backdrop = null;
    fileDataC = (fileDataB = (fileDataA = null));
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
    menuItems = null;
    MusicMidlet.shutdownSound();
    loadTeams();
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
    int target = offset;
    try
    {
      // The stream only moves forward, so offsets count from the start of the file opened by
      // openStream. Calls must come in ascending offset order, because a skip cannot go back to an
      // earlier byte.
      streamPosition = ((int)(streamPosition + resourceStream.skip(target - streamPosition)));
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
  
  public static final void loadResourceA(int offset, int length)
  {
    // The old buffer is dropped and collected before the new one is allocated, so both are never
    // held at once.
    resourceData = null;
    System.gc();
    resourceData = readBytes(offset, length);
  }
  
  public static final void loadResourceB(int offset, int length)
  {
    pageBuffer = null;
    System.gc();
    pageBuffer = readBytes(offset, length);
  }
  
  public static final void releaseResources()
  {
    closeStream();
    pageBuffer = (resourceData = null);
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
    loadResourceA(0, 23037);
    closeStream();
    statTable[0][2] |= 4096;
    if (bothTeams)
    {
      statTable[1][2] |= 4096;
    }
    int[] playerOffsets = new int[32];
    int k = 0;
    int m = 0;
    for (int i1 = 0; i1 < 32; i1++)
    {
      if (i1 == 0)
      {
        m = 0;
        k = statTable[0][0] + 116;
      }
      else if (i1 == 16)
      {
        m = 0;
        k = statTable[1][0] + 116;
      }
      // Each team has 16 big-endian 16-bit player offsets starting 116 bytes past statTable[t][0].
      // Entries 0..15 belong to team 0 and 16..31 to team 1.
      playerOffsets[i1] = (((resourceData[(k + m++)] & 0xFF) << 8) + (resourceData[(k + m++)] & 0xFF));
    }
    releaseResources();
    Unit.curveData = new byte[44];
    int j = 32;
    // Per team, at most k players get buttons 0 and at most m get buttons 2, with k+m = 8. For
    // example, k=4 gives m=4 and the remaining players get 1. The counts are drawn again when j
    // reaches 16 for the second team.
    k = 3 + MathUtil.nextRandom(3);
    m = 8 - k;
    menuItems = new Unit[32];
    openStream("/p");
    loadResourceA(0, 27962);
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
      menuItems[j] = new Unit(j & 0xF);
      Unit unit = menuItems[j];
      int i1 = playerOffsets[j];
      unit.frames = j;
      // Three bytes pack six 4-bit attributes, lowest nibble first. For example, 0x12 0x34 0x56
      // gives attributes[0]=6, attributes[1]=5 and so on up to attributes[5]=1.
      int i4 = (resourceData[(i1++)] & 0xFF) << 16 | (resourceData[(i1++)] & 0xFF) << 8 | resourceData[(i1++)] & 0xFF;
      for (int i3 = 6; i3 > 0; i3--) {
        unit.attributes[(i3 - 1)] = ((byte)(i4 >> (i3 - 1 << 2) & 0xF));
      }
      // The high nibble is an exponent and the low nibble is kept as is. For example, 0x3A gives
      // gainLevel 8 and appearanceBits 10.
      unit.gainLevel = 1 << ((resourceData[i1] & 0xF0) >> 4);
      unit.appearanceBits = resourceData[i1] & 0xF;
      i1++;
      unit.controlByte = resourceData[i1];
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
        unit.buttons = 0;
        k--;
      }
      else if ((m > 0) && (i == 2))
      {
        unit.buttons = 2;
        m--;
      }
      else
      {
        unit.buttons = 1;
      }
    } while (0 != j);
    applyPlayerStatus();
    releaseResources();
  }
}
