import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The single canvas that runs the whole menu and match flow as a state machine. selectedIndex is
 * the state that is running and cursorRow is the state asked for. Each paint call runs one frame
 * and then queues the next one itself, so all state lives in static fields.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private static final int[][] levelTable;
    private static final int cellSize;
    private static int[][] layouts;
    public static final int[][] choiceTable;
    private static final int[] colorTable;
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
    public static byte[] resourceData;
    public static byte[] pageBuffer;
    private static RecordStore recordStore;
    private static int featureFlags;
    private static byte clubFlags;
    private static byte fxVolume;
    private static short optionFlags;
    private static byte difficulty;
    private static byte difficulty2;
    private static int cupRecordSize;
    private static int defaultRecordSize;
    private static int highScoreC;
    private static String lastMessage;
    private static int[] sectionOffsets;
    private static int lastIndex;
    private static final int[] mapTable;
    private static final int[] frameTable;
    public static String[] labels;
    private static String[] rowNames;
    private static String[] defaultLabels;
    private static Sprite currentMenu;
    public static Sprite goalSprite;
    public static Sprite awayMenu;
    private static Sprite overlayMenu;
    public static final byte[] sineTable;
    public static final byte[] cosineTable;
    private static byte[] angleTable;
    public static int bannerOffset;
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
    private static int loadStep;
    private static int dirtyIndex;
    private static int itemCount;
    private static int labelX;
    private static int[] currentLayout;
    private static int spriteIndex;
    private static int cursorIndex;
    private static boolean exitPending;
    private static String disclaimerText;
    private static int focusIndex;
    public static int selectedIndex;
    private static int cursorRow;
    private static int cursorColumn;
    private static int cursorPage;
    public static int competitionType;
    private static int returnScreen;
    private static int loadStep2;
    private static int currentPage;
    private static int selectedCount;
    private static String[] clubNames;
    private static int[] detailData;
    private static int itemTotal;
    private static int previousRow;
    private static int previousColumn;
    private static int previousPage;
    private static int previousOffset;
    public static int[][] statTable;
    private static String[] labelTexts;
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
    private static int pendingIndex;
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
    private static int itemId;
    public static int optionCount;
    public static int cursorDirection;
    public static int cursorTarget;
    public static Unit[] menuItems;
    public static int activePlayer;
    private static int baseBannerOffset;
    private static int dirtyFlags;
    private static long startTime;

    /**
     * Runs one frame. When cursorRow differs from selectedIndex, the old state's exit step runs
     * first, then the new state's entry step, and only then the frame of whichever state is
     * current. Entry steps may change cursorRow again, which queues another switch for the next
     * frame.
     */
    public final void paint(Graphics g)
    {
        MusicMidlet.flushPendingSound();
        if(MusicMidlet.playPending)
            MusicMidlet.restartSound();
        // A new Graphics object sets bit 4 of dirtyFlags, so every state redraws its static parts
        // instead of only its changing ones.
        if(graphics != g)
        {
            graphics = g;
            dirtyFlags |= 4;
        }
        // Every 13th frame sets bit 0x10 of dirtyFlags, which forces a periodic full redraw even
        // when no input arrives.
        if(++activePlayer % 13 == 0)
            dirtyFlags |= 0x10;
        frame:
        {
            try
            {
                // key state: newly pressed, released and repeated keys
                frameCounter2 = ~heldKeys;
                heldKeys2 &= heldKeys;
                lastKeys &= frameCounter2;
                // pauseTimer is non-zero for one frame only, when the same key set is pressed
                // again after fewer than four frames without a new press. cursorCol counts those
                // idle frames and restarts at each press.
                pauseTimer = 0;
                if(heldKeys2 != 0)
                {
                    if(heldKeys2 != cursorRow2)
                        cursorRow2 = heldKeys2;
                    else if(cursorCol < 4)
                        pauseTimer = cursorRow2;
                    cursorCol = 0;
                    dirtyFlags |= 1;
                }
                else
                {
                    cursorCol++;
                    if(lastKeys != 0)
                        dirtyFlags |= 1;
                }
                int keys;
                // The keys in bits 2 to 5 are latched in pressedKeys and stay there for ten frames
                // after release, counted down by frameCounter, before they clear.
                if((keys = heldKeys & 0x3c) != 0)
                {
                    pressedKeys = keys;
                    frameCounter = 10;
                }
                else if(frameCounter != 0)
                    frameCounter--;
                else
                    pressedKeys = 0;
                // selectedIndex still names the state being left here, and cursorRow names the
                // target.
                if(cursorRow != selectedIndex)
                {
                    new StringBuffer().append("Exit state: ").append(selectedIndex).toString();
                    dirtyFlags |= 8;
                    // some target states get one frame with the banner drawn before switching
                    if(!exitPending && (0x860073fc0400e0L & 1L << cursorRow) != 0L)
                    {
                        // Breaking out of the frame skips the bookkeeping at the end. Bit 8 of
                        // dirtyFlags survives, keys newly pressed stay pending while held, and on
                        // the next frame exitPending lets the switch go through.
                        exitPending = true;
                        graphics.drawImage(bannerImage, 130, 0, 24);
                        break frame;
                    }
                    exitPending = false;
                    // leave the current state
                    switch(selectedIndex)
                    {
                    case 1:
                        // The sound is released unless option 1 was chosen on the sound prompt.
                        if(choiceTable[2][0] != 1)
                            MusicMidlet.closePlayer();
                        break;

                    case 2:
                        // fxVolume set to 1 records that a language has been chosen. At start-up,
                        // state 3 checks it to skip the language list.
                        fxVolume = 1;
                        saveConfig();
                        break;

                    case 3:
                        backgroundImage2 = null;
                        logoImage = null;
                        // Each resource block is read through openStream, a run of loadImage calls
                        // at byte offsets, and then releaseResources. Offsets are positions inside
                        // that stream.
                        openStream("/i");
                        buttonImage = loadImage(35628, 536);
                        backdrop = loadImage(36164, 283);
                        releaseResources();
                        openStream("/j");
                        arrowImage2 = loadImage(0, 143);
                        imageBackdrop = loadImage(143, 148);
                        arrowImage = loadImage(291, 112);
                        footerImage = loadImage(403, 107);
                        barImage = loadImage(510, 112);
                        borderImage = loadImage(622, 107);
                        if(compactLayout)
                        {
                            panelImage2 = loadImage(729, 112);
                            barRightSelected = loadImage(841, 107);
                            choiceTable[0][0] = 1;
                        }
                        buttonImage2 = loadImage(948, 128);
                        bannerImage = loadImage(1076, 140);
                        getCachedImage(Arena.statImage = loadImage(1216, 178), 1, true);
                        getCachedImage(Arena.statImage, 5, true);
                        getCachedImage(Arena.statImage, 6, true);
                        getCachedImage(arrowImage2, 1, true);
                        getCachedImage(arrowImage2, 5, true);
                        getCachedImage(arrowImage2, 6, true);
                        releaseResources();
                        loadTeams();
                        loadMenu((byte)0, true);
                        System.gc();
                        break;

                    case 4:
                        buttonImage = null;
                        openStream("/l");
                        backdrop = loadImage(0, 4409);
                        releaseResources();
                        System.gc();
                        break;

                    case 5:
                        // The target state number is kept as the competition type. Later code
                        // tests competitionType against 7 to 10, 34 and 35.
                        if((competitionType = cursorRow) == 6 && !compactLayout && difficulty2 == 0)
                            cursorRow = 53;
                        if(competitionType > 7 && competitionType < 11)
                        {
                            if(competitionType == 8 && (difficulty & 1) == 0 || competitionType == 9 && (difficulty & 2) == 0 || competitionType == 10 && (difficulty & 4) == 0)
                                cursorRow = 22;
                            else
                                cursorRow = 23;
                            lastIndex = 0;
                        }
                        if(competitionType == 7)
                            cursorRow = 22;
                        break;

                    case 6:
                        backdrop = null;
                        System.gc();
                        break;

                    case 11:
                        if(cursorRow != 5)
                        {
                            // Any target other than the main menu is stored as the type and
                            // replaced by the team screen 36.
                            competitionType = cursorRow;
                            cursorRow = 36;
                        }
                        break;

                    case 13:
                        saveConfig();
                        break;

                    case 14:
                        saveConfig();
                        break;

                    case 15:
                        if(cursorRow == 59)
                            clearMenuImages();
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
                        if(lastIndex == -1)
                        {
                            arrowImage3 = null;
                            System.gc();
                        }
                        break;

                    case 23:
                    {
                        // Only the screens that show standings (30, 31 and 51) need the saved run.
                        // Any other target except the main menu drops the competition state.
                        if(cursorRow != 31 && cursorRow != 51 && cursorRow != 30)
                        {
                            if(cursorRow != 5)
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
                        // Byte 0 of the record packs lastIndex in the high nibble and
                        // choiceTable[1][0] in the low nibble. Both must fit in four bits to come
                        // back unchanged. For example, lastIndex 5 and choice 2 give 0x52.
                        lastIndex = (record[pos] & 0xf0) >> 4;
                        choiceTable[1][0] = record[pos++] & 0xf;
                        currentRound = record[pos++] & 0xff;
                        initLevelState();
                        // Team data from /o must be loaded before the slots are filled, because
                        // each team id indexes resourceData.
                        openStream("/o");
                        loadResourceA(0, 23037);
                        closeStream();
                        clubNames = new String[slotsPerPage];
                        // pointBuffer holds three ints per slot: the team id, resourceData[team],
                        // and a 24-bit value from bytes team+113 to team+115. Slot 2 uses indices
                        // 6, 7 and 8.
                        for(int slot = 0; slotsPerPage != slot; slot++)
                        {
                            // Team ids are two bytes each, high byte first, which limits ids to
                            // 0..65535.
                            int team = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
                            pointBuffer[slot * 3] = team;
                            pointBuffer[slot * 3 + 1] = resourceData[team];
                            pointBuffer[slot * 3 + 2] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                            clubNames[slot] = loadCompetitionTeamName(team);
                        }

                        loadTeam(0, pointBuffer[0]);
                        releaseResources();
                        // This read order must match the write order in the save branch below. The
                        // cup writes a marker byte of 15 for group layout and otherwise writes one
                        // win count per slot.
                        if(competitionType == 9)
                        {
                            if(record[pos++] != 15)
                            {
                                altLayout = false;
                                for(int slot = 0; slotsPerPage != slot; slot++)
                                    scoreTable[slot << 1] = (short)(record[pos++] & 0xff);

                            }
                            else
                            {
                                altLayout = true;
                                pos = readStandings(record, pos);
                            }
                        }
                        else
                        {
                            // Type 10 records carry an extra two-byte id per slot for indexBuffer,
                            // followed by a marker byte whose value 15 sets cancelled.
                            if(competitionType != 8)
                            {
                                for(int slot = 0; slotsPerPage != slot; slot++)
                                    indexBuffer[slot] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;

                                if(record[pos++] == 15)
                                    cancelled = true;
                            }
                            pos = readStandings(record, pos);
                        }
                        int entryCount;
                        // The entry list is a count byte followed by four big-endian bytes per
                        // entry. A count of 0 leaves entries as it was.
                        if((entryCount = record[pos++] & 0xff) != 0)
                        {
                            entries = new int[entryCount];
                            for(int n = 0; entryCount != n; n++)
                                entries[n] = (record[pos++] & 0xff) << 24 | (record[pos++] & 0xff) << 16 | (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;

                        }
                        // Group layout orders each block of four slots on its own. Types 8 and 10
                        // order all slots as one table.
                        if(competitionType == 9 && altLayout)
                        {
                            int groups = slotsPerPage >> 2;
                            for(int group = 0; groups != group; group++)
                            {
                                int start;
                                sortStandings(start = group << 2, start + 4);
                            }

                        }
                        else if(competitionType == 8 || competitionType == 10)
                        {
                            sortStandings(0, slotsPerPage);
                            flagA = false;
                        }
                        // A cup in group layout shows the group table (32) instead of the bracket
                        // (30).
                        if(cursorRow == 30 && altLayout)
                            cursorRow = 32;
                        break;
                    }

                    case 24:
                        // For non-cup types, leaving through 27 or 28 picks a fixed lastIndex and
                        // restarts the round count. For 27 that is lastIndex 7 with page 0 on
                        // screen 37, and for 28 it is lastIndex 5 on screen 36.
                        if(competitionType != 9)
                        {
                            if(cursorRow == 27)
                            {
                                lastIndex = 7;
                                cursorRow = 37;
                                previousPage = 0;
                            }
                            else if(cursorRow == 28)
                            {
                                lastIndex = 5;
                                cursorRow = 36;
                            }
                            currentRound = 0;
                        }
                        break;

                    case 26:
                        backgroundImage4 = null;
                        releaseResources();
                        break;

                    case 29:
                        currentImage = null;
                        System.gc();
                        break;

                    case 30:
                        backgroundImage4 = null;
                        backgroundImage = null;
                        System.gc();
                        break;

                    case 31:
                        backgroundImage4 = null;
                        System.gc();
                        break;

                    case 32:
                        backgroundImage4 = null;
                        System.gc();
                        break;

                    case 33:
                        backgroundImage4 = null;
                        System.gc();
                        break;

                    case 37:
                        backgroundImage4 = null;
                        System.gc();
                        break;

                    case 39:
                        if(cursorRow == 48)
                            Arena.startRace(3);
                        break;

                    case 40:
                        setTextClip(0, 130);
                        choiceTable[3][0] = selectedCount;
                        break;

                    case 42:
                        setTextClip(0, 130);
                        break;

                    case 43:
                        if(cursorRow == 59)
                            clearMenuImages();
                        break;

                    case 44:
                        if(cursorRow == 5)
                        {
                            resetGame(false);
                            break;
                        }
                        if(cursorRow == 60)
                        {
                            Arena.saveResultsIfChanged(true);
                            clearMenuImages();
                        }
                        break;

                    case 47:
                        if(cursorRow == 5)
                            resetGame(true);
                        break;

                    case 48:
                        if(cursorRow != 45 && cursorRow != 46)
                        {
                            if(competitionType > 7 && competitionType < 11)
                            {
                                // Knockout cup result: slot 0 is the player, and pairIndices[1] is
                                // the opponent. Each slot owns two shorts in scoreTable: wins at
                                // slot*2 and last goals at slot*2+1.
                                if(competitionType == 9 && !altLayout)
                                {
                                    scoreTable[1] = (short)Arena.stats[0];
                                    scoreTable[(pairIndices[1] << 1) + 1] = (short)Arena.stats[1];
                                    // Bit 0 of playState clear credits the win to the player.
                                    // Otherwise the opponent advances and dirty marks the player
                                    // as out.
                                    if((Arena.playState & 1) == 0)
                                        scoreTable[0]++;
                                    else
                                    {
                                        scoreTable[pairIndices[1] << 1]++;
                                        dirty = true;
                                    }
                                    storePlayerStatus();
                                    // Pair 0 is the player's own match, so only the remaining
                                    // pairs are simulated. A drawn simulated score advances the
                                    // away side, because only a strictly greater home score counts
                                    // for home.
                                    for(int pair = 1; pairCount != pair; pair++)
                                    {
                                        byte home = pairIndices[pair << 1];
                                        byte away = pairIndices[(pair << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        scoreTable[(home << 1) + 1] = (short)score[0];
                                        scoreTable[(away << 1) + 1] = (short)score[1];
                                        if(score[0] > score[1])
                                            scoreTable[home << 1]++;
                                        else
                                            scoreTable[away << 1]++;
                                        recordScorers(score, home, away);
                                    }

                                    // The round advances only while the player is still in.
                                    if(!dirty)
                                        currentRound++;
                                    sortScorers();
                                    compactPlayerRecords(false);
                                }
                                else
                                {
                                    // League and group results go through recordResult, where each
                                    // slot owns a block of 16 entries (index shifted left by 4).
                                    recordResult(0, pairIndices[1] << 4, (short)Arena.stats[0], (short)Arena.stats[1]);
                                    storePlayerStatus();
                                    for(int pair = 1; pairCount != pair; pair++)
                                    {
                                        byte home = pairIndices[pair << 1];
                                        byte away = pairIndices[(pair << 1) + 1];
                                        int[] score = simulateMatch(home, away);
                                        recordResult(home << 4, away << 4, (short)score[0], (short)score[1]);
                                        recordScorers(score, home, away);
                                    }

                                    if(!altLayout)
                                    {
                                        sortStandings(0, slotsPerPage);
                                    }
                                    else
                                    {
                                        int groups = slotsPerPage >> 2;
                                        for(int group = 0; groups != group; group++)
                                        {
                                            int start;
                                            sortStandings(start = group << 2, start + 4);
                                        }

                                        // After the third group round, if neither of the first two
                                        // entries of byteBufferA is zero, dirty is set and the run
                                        // ends through state 51 below.
                                        if(currentRound == 2 && byteBufferA[0] != 0 && byteBufferA[1] != 0)
                                            dirty = true;
                                    }
                                    if(!dirty)
                                        currentRound++;
                                    sortScorers();
                                    compactPlayerRecords(false);
                                }
                                // The run is complete when the last round has been played. Type 10
                                // also requires cancelled to be set and byteBufferA[0] to be zero.
                                if(currentRound == maxMoves && (competitionType != 10 || cancelled && byteBufferA[0] == 0))
                                {
                                    resetCompetitions(false);
                                    checkAchievements(true);
                                }
                                else if(dirty)
                                {
                                    cursorRow = 51;
                                    resetCompetitions(false);
                                    checkAchievements(false);
                                }
                                else
                                {
                                    // The requested target is kept in cursorColumn, and state 54
                                    // shows a message and returns to it after its countdown.
                                    cursorColumn = cursorRow;
                                    cursorRow = 54;
                                    int entryCount;
                                    if(entries == null)
                                        entryCount = 0;
                                    else
                                        entryCount = entries.length;
                                    // The record has two header bytes, two bytes per slot, one
                                    // count byte and four bytes per entry. For 16 slots and 3
                                    // entries that is 2 + 32 + 1 + 12 = 47 bytes.
                                    int baseSize = 2 + (slotsPerPage << 1) + 1 + (entryCount << 2);
                                    int recordSize;
                                    int modeFlag;
                                    String recordName;
                                    // Per-type tails: the cup adds a marker byte plus either six
                                    // stats bytes or one win byte per slot. The league adds six
                                    // stats bytes per slot. Type 10 adds two index bytes and six
                                    // stats bytes per slot plus a marker byte. These sums must
                                    // equal what writeStandings and the loops below write.
                                    if(competitionType == 9)
                                    {
                                        if(altLayout)
                                            recordSize = baseSize + (1 + slotsPerPage * 6);
                                        else
                                            recordSize = baseSize + (1 + slotsPerPage);
                                        modeFlag = 2;
                                        recordName = "cup";
                                    }
                                    else if(competitionType == 8)
                                    {
                                        recordSize = baseSize + slotsPerPage * 6;
                                        modeFlag = 1;
                                        recordName = "lg";
                                    }
                                    else
                                    {
                                        recordSize = baseSize + ((slotsPerPage << 3) + 1);
                                        modeFlag = 4;
                                        recordName = "ml";
                                    }
                                    byte[] data = new byte[recordSize];
                                    int pos = 0;
                                    // lastIndex is masked to four bits here, so only 0..15
                                    // survives the round trip through the record.
                                    data[pos++] = (byte)(((lastIndex & 0xf) << 4) + choiceTable[1][0]);
                                    data[pos++] = (byte)currentRound;
                                    for(int slot = 0; slotsPerPage != slot; slot++)
                                    {
                                        data[pos++] = (byte)(pointBuffer[slot * 3] >> 8 & 0xff);
                                        data[pos++] = (byte)pointBuffer[slot * 3];
                                    }

                                    if(competitionType == 9)
                                    {
                                        if(altLayout)
                                        {
                                            data[pos++] = 15;
                                            pos = writeStandings(data, pos);
                                        }
                                        else
                                        {
                                            data[pos++] = 0;
                                            for(int slot = 0; slotsPerPage != slot; slot++)
                                                data[pos++] = (byte)scoreTable[slot << 1];

                                        }
                                        // The record size is also kept per type, where
                                        // cupRecordSize, defaultRecordSize and highScoreC are
                                        // stored as 16-bit values in the configuration record.
                                        cupRecordSize = recordSize;
                                    }
                                    else if(competitionType == 8)
                                    {
                                        pos = writeStandings(data, pos);
                                        defaultRecordSize = recordSize;
                                    }
                                    else
                                    {
                                        for(int slot = 0; slotsPerPage != slot; slot++)
                                        {
                                            data[pos++] = (byte)(indexBuffer[slot] >> 8);
                                            data[pos++] = (byte)indexBuffer[slot];
                                        }

                                        if(cancelled)
                                            data[pos++] = 15;
                                        else
                                            data[pos++] = 0;
                                        pos = writeStandings(data, pos);
                                        highScoreC = recordSize;
                                    }
                                    // The entry count is stored in one byte, so at most 255
                                    // entries can be saved.
                                    data[pos++] = (byte)entryCount;
                                    for(int n = 0; entryCount != n; n++)
                                    {
                                        data[pos++] = (byte)(entries[n] >> 24);
                                        data[pos++] = (byte)(entries[n] >> 16 & 0xff);
                                        data[pos++] = (byte)(entries[n] >> 8 & 0xff);
                                        data[pos++] = (byte)entries[n];
                                    }

                                    // Setting the type's bit in difficulty before saving the
                                    // configuration is what later offers this run for continuing.
                                    difficulty |= modeFlag;
                                    saveRecord(recordName, data, recordSize);
                                    saveConfig();
                                    checkAchievements(false);
                                }
                                resetGame(false);
                                // resetGame runs before the names are reloaded, and the names come
                                // from the team ids still held in pointBuffer.
                                openStream("/o");
                                loadResourceA(0, 23037);
                                closeStream();
                                clubNames = new String[slotsPerPage];
                                for(int slot = 0; slot < slotsPerPage; slot++)
                                    clubNames[slot] = loadCompetitionTeamName(pointBuffer[slot * 3]);

                                releaseResources();
                                break;
                            }
                            checkAchievements(false);
                            resetGame(false);
                        }
                        break;

                    case 49:
                        if(awayFlag)
                            awayFlag = false;
                        currentImage = null;
                        lastMessage = null;
                        System.gc();
                        selectedIndex = focusIndex;
                        cursorColumn = cursorPage;
                        break;

                    case 50:
                        lastMessage = null;
                        System.gc();
                        selectedIndex = focusIndex;
                        cursorColumn = cursorPage;
                        break;

                    case 51:
                        if(cursorRow == 52)
                        {
                            // Type 10 has two halves, with cancelled telling which one is current.
                            // When the second half is done and byteBufferA[0] is zero, no new half
                            // starts and the target 52 stays.
                            boolean finished = cancelled && 0 == byteBufferA[0];
                            if(!finished)
                            {
                                int base = 0;
                                // The two slot numbers to exchange are read from byteBufferA at 0
                                // and 1, or at 8 and 9 once cancelled is set.
                                if(cancelled)
                                    base = 8;
                                byte first = byteBufferA[base];
                                byte second = byteBufferA[base + 1];
                                boolean swapAll;
                                // If either listed slot is 0, every slot except the two listed
                                // ones swaps its team with indexBuffer and the half flag flips.
                                // Otherwise only the two listed slots swap.
                                if(swapAll = 0 == first || 0 == second)
                                    cancelled = !cancelled;
                                openStream("/o");
                                loadResourceA(0, 23037);
                                closeStream();
                                int pos = 0;
                                for(int slot = 0; slot < slotsPerPage; slot++)
                                {
                                    int previous = pointBuffer[pos];
                                    // pos walks pointBuffer three ints per slot and must advance
                                    // by 3 on both branches.
                                    if(swapAll ^ (first == slot || second == slot))
                                    {
                                        int team;
                                        pointBuffer[pos++] = team = indexBuffer[slot];
                                        pointBuffer[pos++] = resourceData[team];
                                        pointBuffer[pos++] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                                        clubNames[slot] = loadCompetitionTeamName(team);
                                        indexBuffer[slot] = previous;
                                    }
                                    else
                                    {
                                        pos += 3;
                                    }
                                    // byteBufferA is reset to the identity order for the new half.
                                    byteBufferA[slot] = (byte)slot;
                                }

                                releaseResources();
                                currentRound = 0;
                                // A new half starts with a cleared score table of 160 shorts,
                                // round 0 and no entries.
                                scoreTable = new short[160];
                                entries = null;
                                finished = false;
                            }
                            if(!finished)
                                cursorRow = 31;
                        }
                        break;

                    case 54:
                        selectedIndex = focusIndex;
                        cursorColumn = cursorPage;
                        break;

                    case 55:
                        currentImage = null;
                        System.gc();
                        break;

                    case 56:
                        if(cursorRow == 57)
                        {
                            optionFlags = 0;
                            featureFlags = 0;
                            // On a full reset, choice 4 of choiceTable[1] falls back to 1.
                            if(choiceTable[1][0] == 4)
                                choiceTable[1][0] = 1;
                            resetCompetitions(true);
                        }
                        break;

                    case 59:
                        if(cursorRow == 5)
                            resetGame(true);
                        break;

                    case 60:
                        heldKeys2 = 0;
                        MusicMidlet.restartSound();
                        break;

                    case 63:
                        disclaimerText = null;
                        break;

                    default:
                        break;
                    }
                    // focusIndex keeps the state just left. Entry steps use it to choose where
                    // Back returns and how to place their layouts.
                    focusIndex = selectedIndex;
                    new StringBuffer().append("Enter state: ").append(cursorRow).toString();
                    // enter the new state
                    switch(selectedIndex = cursorRow)
                    {
                    case 0:
                        initSelection();
                        break;

                    case 1:
                        initChoiceList();
                        break;

                    case 2:
                        initTable();
                        break;

                    case 3:
                    {
                        openStream("/i");
                        backgroundImage2 = loadImage(0, 216);
                        logoImage = loadImage(216, 419);
                        loadCharMap(sineTable, 635, 123);
                        goalSprite = new Sprite(1, Arena.loadBytes(758, 492), null);
                        goalSprite.setImage(0, Arena.loadImage(1250, 1187));
                        goalSprite.frameBuffers[0] = Arena.loadBytes(2437, 476);
                        goalSprite.updateOffset(0);
                        loadCharMap(cosineTable, 2913, 52);
                        awayMenu = new Sprite(1, Arena.loadBytes(2965, 208), null);
                        awayMenu.setImage(0, Arena.loadImage(3173, 840));
                        awayMenu.frameBuffers[0] = Arena.loadBytes(4013, 208);
                        awayMenu.updateOffset(0);
                        loadCharMap(angleTable, 4221, 42);
                        overlayMenu = new Sprite(1, Arena.loadBytes(4263, 168), null);
                        overlayMenu.setImage(0, Arena.loadImage(4431, 687));
                        overlayMenu.frameBuffers[0] = Arena.loadBytes(5118, 168);
                        overlayMenu.updateOffset(0);
                        setFont(goalSprite, sineTable);
                        MusicMidlet.loadSounds();
                        releaseResources();
                        // The title bar anchor sits half the height of the first sprite sequence,
                        // plus 2 pixels, below the top.
                        anchorY = 2 + (awayMenu.getSequenceHeight(0, 0) >> 1);
                        anchorYAlt = 2 + (awayMenu.getSequenceHeight(0, 0) >> 1);
                        byte[] config;
                        // saved settings are only used when they were written by this version
                        if(midlet.getAppProperty("MIDlet-Version").hashCode() == (((config = loadRecordBytes("cnf"))[0] & 0xff) << 24) + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff))
                        {
                            // Byte 4 is fxVolume and byte 5 is the language index.
                            fxVolume = config[4];
                            clubFlags = config[5];
                            // Byte 6 packs choices stored minus one: bit 0 for choiceTable[3], bit
                            // 1 for choiceTable[4], bits 3 and 4 for choiceTable[1], and bits 5
                            // and 6 for choiceTable[0].
                            choiceTable[3][0] = (config[6] & 1) + 1;
                            choiceTable[4][0] = (config[6] >> 1 & 1) + 1;
                            choiceTable[1][0] = (config[6] >> 3 & 3) + 1;
                            choiceTable[0][0] = (config[6] >> 5 & 3) + 1;
                            difficulty2 = config[7];
                            // Bytes 8 to 10 form a 24-bit featureFlags value. Byte 11 is
                            // difficulty, and bytes 12 to 19 hold three record sizes and
                            // optionFlags, each two bytes high byte first.
                            featureFlags = ((config[8] & 0xff) << 16) + ((config[9] & 0xff) << 8) + (config[10] & 0xff);
                            difficulty = config[11];
                            cupRecordSize = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
                            defaultRecordSize = ((config[14] & 0xff) << 8) + (config[15] & 0xff);
                            highScoreC = ((config[16] & 0xff) << 8) + (config[17] & 0xff);
                            optionFlags = (short)(((config[18] & 0xff) << 8) + (config[19] & 0xff));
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
                        paintNewGame();
                        break;

                    case 6:
                        loadStep2 = -1;
                        break;

                    case 11:
                        // currentLayout points at the shared array in layouts, so writes into it
                        // later change that layout for every later visit.
                        currentLayout = layouts[10];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 12:
                        loadMatch();
                        break;

                    case 13:
                        currentLayout = layouts[12];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 14:
                        currentLayout = layouts[16];
                        textWidth = 0;
                        initList(-1, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 15:
                        // Coming from the in-match pause (59), the menu graphics are unloaded
                        // first.
                        if(focusIndex == 59)
                            unloadMenu(false);
                        currentLayout = layouts[14];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 16:
                    {
                        cursorTarget = -1;
                        cursorDirection = 1;
                        // Element 0 of each choiceTable row is the current choice, and elements 1
                        // onward are the label indices of the options.
                        int option = choiceTable[7][0];
                        setItemState(choiceTable[7][option], 33);
                        setTextClip(31, 80);
                        break;
                    }

                    case 17:
                        setSelection(choiceTable[9][0]);
                        cursorIndex = 0;
                        cursorTarget = -1;
                        cursorDirection = 1;
                        setTextClip(31, 80);
                        break;

                    case 18:
                        currentPage = 0;
                        cursorIndex = 0;
                        cursorTarget = -1;
                        cursorDirection = 1;
                        startTextScroll(0);
                        break;

                    case 19:
                    case 20:
                        itemCount = 0;
                        if(selectedIndex == 20)
                            setItemState(140, 21);
                        else
                            setItemState(138, 21);
                        cursorTarget = -1;
                        cursorDirection = 1;
                        setTextClip(19, 92);
                        break;

                    case 21:
                    {
                        currentLayout = layouts[28];
                        // Item 0's third value is set to the state being left, so that item leads
                        // back there.
                        currentLayout[2] = focusIndex;
                        String text;
                        // Label 114 is split on '*' and must contain at least one. For "A*B*C",
                        // the short form is "A", the form without the last part is "A B", and the
                        // full form is "A B C".
                        if(focusIndex == 5 || compactLayout || competitionType == 34 && !active || competitionType == 35)
                            text = labels[114].substring(0, labels[114].indexOf('*'));
                        else if(lastIndex == -1)
                            text = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[114].replace('*', ' ');
                        // The text block height plus 8 px of padding pushes the menu list below
                        // the banner.
                        textWidth = textHeight(text, '|') + 8;
                        if(focusIndex != 59)
                        {
                            initList(44 + textWidth + 2, 1);
                        }
                        else
                        {
                            // Over the match scene the list is centred, and the banner sits above
                            // it by half its height.
                            initList(-1, 1);
                            spriteIndex += textWidth >> 1;
                        }
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;
                    }

                    case 22:
                        // A negative lastIndex selects the other layout and also loads the extra
                        // image from /k that state 22 draws.
                        if(lastIndex >= 0)
                            currentLayout = layouts[6];
                        else
                            currentLayout = layouts[5];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        if(lastIndex == -1)
                        {
                            openStream("/k");
                            arrowImage3 = loadImage(0, 2253);
                            releaseResources();
                        }
                        break;

                    case 23:
                    {
                        selectSoftKey();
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
                        colorCount = (byte)((record[0] & 0xf0) >> 4);
                        colorIndex = record[0] & 0xf;
                        currentRound = record[1] & 0xff;
                        if(competitionType == 9)
                        {
                            if(colorCount == 1)
                                stateIndex = 91;
                            if(colorCount == 2)
                                stateIndex = 94;
                            if(colorCount == 3)
                                stateIndex = 95;
                            if(colorCount == 4)
                                stateIndex = 96;
                            if(colorCount == 5)
                                stateIndex = 93;
                            if(colorCount == 6)
                                stateIndex = 92;
                            if(colorCount == 7)
                                stateIndex = 101;
                            if(colorCount == 8)
                                stateIndex = 100;
                        }
                        else if(competitionType == 8)
                        {
                            if(colorCount == 1)
                                stateIndex = 173;
                            else if(colorCount == 2)
                                stateIndex = 174;
                            else if(colorCount == 3)
                                stateIndex = 176;
                            else if(colorCount == 4)
                                stateIndex = 177;
                            else
                                stateIndex = 274;
                        }
                        else if(colorCount == 7)
                            stateIndex = 274;
                        else
                            stateIndex = 271;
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
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;
                    }

                    case 24:
                        selectSoftKey();
                        previousPage = -1;
                        currentLayout = layouts[3];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 25:
                        selectSoftKey();
                        currentLayout = layouts[4];
                        initList(44, 4);
                        cursorIndex = 0;
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 26:
                        cursorTarget = -1;
                        cursorDirection = 1;
                        openStream("/n");
                        backgroundImage4 = loadImage(0, 2891);
                        releaseResources();
                        openStream("/o");
                        loadResourceA(0, 23037);
                        closeStream();
                        openStream("/p");
                        loadResourceB(0, 27962);
                        closeStream();
                        break;

                    case 27:
                    case 28:
                        previousPage = -1;
                        if(selectedIndex == 28)
                            currentLayout = layouts[9];
                        else
                            currentLayout = layouts[8];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 29:
                    {
                        cursorTarget = 254;
                        cursorDirection = 1;
                        updateSoftKeys(false);
                        showMessage(labels[nextScreen], 2);
                        initLevelState();
                        // Slot 0 is always the player's team, taken from entries 0, 1 and 3 of
                        // statTable[0].
                        pointBuffer[0] = statTable[0][0];
                        pointBuffer[1] = statTable[0][1];
                        pointBuffer[2] = statTable[0][3];
                        clubNames = new String[slotsPerPage];
                        clubNames[0] = labelTexts[1];
                        // The section table from /m is read into resourceData and fully used
                        // before /o overwrites resourceData further down.
                        openStream("/m");
                        loadResourceA(788, 642);
                        closeStream();
                        int poolSize;
                        int[] pool;
                        // With choiceTable[12][0] at 1, opponents are drawn at random from a pool.
                        // Otherwise they are read in order from the section data.
                        if(choiceTable[12][0] == 1)
                        {
                            if(lastIndex != 6 && lastIndex != 5)
                            {
                                // A section starts with a count byte followed by that many
                                // two-byte team ids. For lastIndex 5 or 6, sections 1 to 4 are
                                // joined into one pool.
                                pool = new int[poolSize = resourceData[sectionOffsets[previousPage]]];
                                int pos = sectionOffsets[previousPage] + 1;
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
                                int slot = slotsPerPage;
                                // Type 10 draws slotsPerPage teams into indexBuffer. A used entry
                                // becomes -1, and the draw repeats until it lands on an unused
                                // entry that is not the player's team. The pool must therefore
                                // hold enough such teams.
                                while(slot-- > 0)
                                {
                                    int pick;
                                    int team;
                                    do
                                        pick = MathUtil.nextRandom(poolSize);
                                    while((team = pool[pick]) == -1 || team == pointBuffer[0]);
                                    indexBuffer[slot] = team;
                                    pool[pick] = -1;
                                }
                            }
                        }
                        else
                        {
                            int pos = 0;
                            int section = 1;
                            int counter = 0;
                            pool = new int[poolSize = slotsPerPage - 1];
                            if(competitionType != 10)
                            {
                                if(lastIndex != 6 && lastIndex != 5)
                                {
                                    byte count = resourceData[sectionOffsets[previousPage]];
                                    pos = sectionOffsets[previousPage] + 1;
                                    // When a section lists more teams than there are slots, the
                                    // ids are read from the list that follows its count entries.
                                    if(count > slotsPerPage)
                                        pos += count << 1;
                                }
                                for(int n = 0; n < poolSize; n++)
                                {
                                    int team;
                                    do
                                    {
                                        if(lastIndex == 6 || lastIndex == 5)
                                        {
                                            // For lastIndex 5 or 6, each section from 1 upward
                                            // supplies slotsPerPage/4 teams, read after its own id
                                            // list.
                                            if(counter <= 0)
                                            {
                                                pos = sectionOffsets[section] + 1 + (resourceData[sectionOffsets[section++]] << 1);
                                                counter = slotsPerPage >> 2;
                                            }
                                            counter--;
                                        }
                                    }
                                    while((team = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff) == pointBuffer[0]);
                                    pool[n] = team;
                                }

                            }
                            else
                            {
                                if(lastIndex != 5)
                                    pos = sectionOffsets[previousPage] + 1 + (resourceData[sectionOffsets[previousPage]] << 1);
                                // Type 10 reads 2 × slotsPerPage − 1 teams. The first slotsPerPage
                                // go to indexBuffer and the rest to the pool.
                                for(int n = 0; n < (slotsPerPage << 1) - 1; n++)
                                {
                                    int team;
                                    do
                                    {
                                        // For lastIndex 5, sections 1 to 3 are visited in turn,
                                        // and counter moves one id further along each section
                                        // after every full cycle.
                                        if(lastIndex == 5)
                                        {
                                            pos = sectionOffsets[section] + 1 + (resourceData[sectionOffsets[section]] << 1) + (counter << 1);
                                            if(++section >= 4)
                                            {
                                                section = 1;
                                                counter++;
                                            }
                                        }
                                    }
                                    while((team = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff) == pointBuffer[0]);
                                    if(n < slotsPerPage)
                                        indexBuffer[n] = team;
                                    else
                                        pool[n - slotsPerPage] = team;
                                }

                            }
                        }
                        openStream("/o");
                        loadResourceA(0, 23037);
                        closeStream();
                        int teamSlot = slotsPerPage;
                        // Slots slotsPerPage−1 down to 1 are filled in random order from the pool,
                        // and slot 0 keeps the player. In the sequential branch the pool has
                        // exactly slotsPerPage−1 entries, so every pool team is placed.
                        while(teamSlot-- > 1)
                        {
                            int pick;
                            int team;
                            do
                                pick = MathUtil.nextRandom(poolSize);
                            while((team = pool[pick]) == -1 || team == pointBuffer[0]);
                            pointBuffer[teamSlot * 3] = team;
                            pointBuffer[teamSlot * 3 + 1] = resourceData[team];
                            pointBuffer[teamSlot * 3 + 2] = (resourceData[team + 113] & 0xff) << 16 | (resourceData[team + 113 + 1] & 0xff) << 8 | resourceData[team + 113 + 2] & 0xff;
                            clubNames[teamSlot] = loadCompetitionTeamName(team);
                            pool[pick] = -1;
                        }

                        releaseResources();
                        break;
                    }

                    case 30:
                        cursorTarget = 208;
                        cursorDirection = 1;
                        loadMenuScreen();
                        openStream("/k");
                        backgroundImage = loadImage(3971, 960);
                        releaseResources();
                        System.gc();
                        break;

                    case 31:
                        firstItem = 0;
                        cursorDirection = 1;
                        // In round 9 of type 10, with no pairs left, the list has no next step.
                        if(competitionType == 10 && currentRound == 9 && pairCount == 0)
                            cursorTarget = -1;
                        else
                            cursorTarget = 208;
                        loadMenuScreen();
                        break;

                    case 32:
                        cursorIndex = 0;
                        firstItem = 0;
                        cursorTarget = 208;
                        cursorDirection = 1;
                        loadMenuScreen();
                        break;

                    case 33:
                        // The next-button target stays only while rounds remain and the player is
                        // still in.
                        if(currentRound != maxMoves && !dirty)
                            cursorTarget = 208;
                        else
                            cursorTarget = -1;
                        // Returning from the result screen (48) keeps the pairs already built, and
                        // the transition runs in reverse.
                        if(focusIndex != 48)
                        {
                            if(currentRound != maxMoves)
                            {
                                if(competitionType == 9)
                                {
                                    int groupSize;
                                    if(altLayout)
                                    {
                                        pairCount = slotsPerPage >> 1;
                                        groupSize = -1;
                                    }
                                    else
                                    {
                                        // Knockout bracket: pairCount halves each round,
                                        // 2^(maxMoves − round − 1). With maxMoves 4, round 0 has 8
                                        // pairs and round 3 has 1. With lastIndex 6 or above,
                                        // three group rounds come first and are left out of the
                                        // count.
                                        int roundsLeft = maxMoves - currentRound - 1;
                                        if(lastIndex < 6)
                                            groupSize = 1 << currentRound + 1;
                                        else
                                            groupSize = 1 << currentRound - 3 + 1;
                                        pairCount = (byte)(1 << roundsLeft);
                                    }
                                    pairIndices = new byte[pairCount << 1];
                                    if(!altLayout)
                                    {
                                        // pick the teams still in the cup, group by group
                                        int size;
                                        // Slots are scanned in blocks of groupSize = 2^(wins+1),
                                        // taking the teams whose win count matches this round. In
                                        // round 1 the block 0..3 holds the two winners of (0,1)
                                        // and (2,3), so adjacent picks form the next pairs. After
                                        // the player is out (dirty), any team with at least that
                                        // many wins qualifies.
                                        byte[] pairs = new byte[size = pairCount << 1];
                                        int wins;
                                        if(lastIndex > 5)
                                            wins = currentRound - 3;
                                        else
                                            wins = currentRound;
                                        int start = 0;
                                        int count = 0;
                                        // The scan stops only when every pair position is filled,
                                        // so each block must hold exactly two qualifying teams.
                                        while(size != count)
                                        {
                                            for(int n = 0; groupSize != n; n++)
                                            {
                                                int team = start + n;
                                                if(!dirty && scoreTable[team << 1] == wins || dirty && scoreTable[team << 1] >= wins)
                                                {
                                                    pairs[count] = (byte)team;
                                                    count++;
                                                }
                                            }

                                            start += groupSize;
                                        }
                                        pairIndices = pairs;
                                    }
                                    else
                                    {
                                        int pairTotal;
                                        // Group layout: the four indices for group 0 come from
                                        // createFixtures(2), and each later group reuses them
                                        // shifted by 4 × group.
                                        int groups = (pairTotal = pairCount) >> 1;
                                        byte[] pairs = new byte[pairTotal << 1];
                                        System.arraycopy(createFixtures(2), 0, pairs, 0, 4);
                                        for(int group = 1; groups != group; group++)
                                        {
                                            for(int n = 0; 4 != n; n++)
                                                pairs[(group << 2) + n] = (byte)(pairs[n] + (group << 2));

                                        }

                                        pairIndices = pairs;
                                    }
                                }
                                else
                                {
                                    // League rounds have 10 pairs for type 8 and 5 otherwise.
                                    if(competitionType == 8)
                                        pairCount = 10;
                                    else
                                        pairCount = 5;
                                    pairIndices = new byte[pairCount << 1];
                                    pairIndices = createFixtures(pairCount);
                                }
                            }
                            cursorDirection = 1;
                        }
                        else
                        {
                            cursorDirection = -1;
                        }
                        firstItem = 0;
                        loadMenuScreen();
                        break;

                    case 36:
                        resetSelection();
                        break;

                    case 37:
                    {
                        cursorTarget = 208;
                        cursorDirection = 1;
                        cursorIndex = 0;
                        // statTable[0] holds the home pick and statTable[1] the away pick.
                        // Re-entering this screen backs out of the last pick and restores the
                        // cursor to where that pick was made.
                        if(statTable[0] != null)
                        {
                            if(statTable[1] != null)
                            {
                                statTable[1] = null;
                                awayBadge = null;
                                if(competitionType == 34)
                                {
                                    cursorIndex = previousRow;
                                    previousRow = -1;
                                    statTable[0] = null;
                                    firstSelection = null;
                                }
                                else
                                {
                                    cursorIndex = previousColumn;
                                }
                                previousColumn = -1;
                            }
                            else if(previousOffset == -1)
                            {
                                cursorIndex = previousRow;
                                previousRow = -1;
                                statTable[0] = null;
                                firstSelection = null;
                            }
                        }
                        if(previousRow == -1)
                        {
                            nextScreen = 250;
                            loadTeamList(previousPage);
                        }
                        else if(previousColumn == -1)
                        {
                            nextScreen = 249;
                            loadTeamList(previousOffset);
                        }
                        // The grid shows 8 items per row, so barHeight is the row count rounded
                        // up. 19 items give 3 rows.
                        barHeight = itemTotal / 8;
                        if(itemTotal % 8 != 0)
                            barHeight++;
                        int rows = compactLayout ? 1 : barHeight;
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
                        if((endItem = firstItem + 16) > itemTotal)
                            endItem = itemTotal;
                        loadMenuScreen();
                        break;
                    }

                    case 38:
                        if(menuItems == null)
                        {
                            loadPlayers(true);
                            helpLines = loadPageTiles(0);
                            awayBuffer = loadPageTiles(1);
                            System.gc();
                            slotCursor = 0;
                            leftSlot = 0;
                            rightSlot = 1;
                        }
                        if(images == null)
                        {
                            openStream("/o");
                            images = new Image[4];
                            extraImages = new Image[4];
                            pageBuffer = new byte[132];
                            // pageBuffer takes 66 bytes per team: the home kit at 0 and the away
                            // kit at 66. Reads go in ascending offset order, and the same kit is
                            // copied rather than read twice.
                            int homeKit = statTable[0][0] + 1;
                            int awayKit = statTable[1][0] + 1;
                            if(homeKit >= awayKit)
                            {
                                System.arraycopy(readBytes(awayKit, 66), 0, pageBuffer, 66, 66);
                                if(awayKit == homeKit)
                                    System.arraycopy(pageBuffer, 66, pageBuffer, 0, 66);
                                else
                                    System.arraycopy(readBytes(homeKit, 66), 0, pageBuffer, 0, 66);
                            }
                            else
                            {
                                System.arraycopy(readBytes(homeKit, 66), 0, pageBuffer, 0, 66);
                                System.arraycopy(readBytes(awayKit, 66), 0, pageBuffer, 66, 66);
                            }
                            closeStream();
                            openStream("/q");
                            loadResourceA(0, 430);
                            // Each loaded block is cut into four strips: two front images at rows
                            // 0 and 33 and two back images at rows 66 and 99.
                            images[0] = loadImageChunk(59, 0, 33);
                            images[1] = loadImageChunk(59, 33, 33);
                            extraImages[0] = loadImageChunk(59, 66, 33);
                            extraImages[1] = loadImageChunk(59, 99, 33);
                            loadResourceA(430, 194);
                            images[2] = loadImageChunk(50, 0, 27);
                            images[3] = loadImageChunk(50, 33, 27);
                            extraImages[2] = loadImageChunk(50, 66, 27);
                            extraImages[3] = loadImageChunk(50, 99, 27);
                            releaseResources();
                            System.gc();
                        }
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 39:
                        loadRecordScreen();
                        break;

                    case 40:
                        currentLayout = layouts[13];
                        selectedCount = choiceTable[3][0];
                        cursorIndex = 0;
                        itemCount = 2;
                        currentPage = 0;
                        // setTitleState uses the variant and option in that order.
                        setTitleState(choiceTable[5][0], choiceTable[3][0]);
                        cursorTarget = -1;
                        cursorDirection = 1;
                        setTextClip(44, 70);
                        break;

                    case 41:
                        cursorIndex = 0;
                        cursorTarget = -1;
                        cursorDirection = 1;
                        firstItem = 0;
                        endItem = 7;
                        pendingIndex = -1;
                        // The state is entered with no item pending and the highlight colour
                        // reset.
                        highlightColor = 8766418;
                        isWaiting = false;
                        break;

                    case 42:
                        showPageImage();
                        break;

                    case 43:
                        if(focusIndex == 59)
                            unloadMenu(true);
                        currentLayout = layouts[19];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 44:
                        drawPanelRow();
                        break;

                    case 45:
                        if(focusIndex == 60)
                        {
                            if(competitionType != 35 && (Arena.playState & 2) == 0)
                            {
                                if((Arena.playState & 3) == 0)
                                    MusicMidlet.setPendingSound(2, 1);
                                else
                                    MusicMidlet.setPendingSound(3, 1);
                            }
                            unloadMenu(true);
                            cursorTarget = 208;
                            cursorDirection = -1;
                        }
                        else
                        {
                            cursorTarget = -1;
                            cursorDirection = 1;
                        }
                        break;

                    case 46:
                        cursorTarget = -1;
                        cursorDirection = 1;
                        firstItem = 0;
                        break;

                    case 47:
                    {
                        currentLayout = layouts[27];
                        currentLayout[2] = focusIndex;
                        String text;
                        if(compactLayout || competitionType == 34 && !active || competitionType == 35)
                            text = labels[245].substring(0, labels[245].indexOf('*'));
                        else if(lastIndex == -1)
                            text = labels[245].substring(0, labels[245].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[245].replace('*', ' ');
                        textWidth = textHeight(text, '|') + 8;
                        if(focusIndex != 59)
                        {
                            initList(44 + textWidth + 2, 1);
                        }
                        else
                        {
                            initList(-1, 1);
                            spriteIndex += textWidth >> 1;
                        }
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;
                    }

                    case 48:
                        if(focusIndex == 60)
                            unloadMenu(true);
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
                                if(currentRound < maxMoves - 1)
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
                        cursorTarget = 208;
                        cursorDirection = -1;
                        break;

                    case 49:
                        MusicMidlet.setPendingSound(4, 1);
                        cursorTarget = 208;
                        cursorDirection = -1;
                        currentPage = 0;
                        showMessage(labels[nextScreen], 2);
                        updateSoftKeys(true);
                        break;

                    case 50:
                        MusicMidlet.setPendingSound(4, 1);
                        cursorTarget = 208;
                        cursorDirection = -1;
                        currentPage = 0;
                        break;

                    case 51:
                        resetFlagsAndBanner();
                        break;

                    case 53:
                        currentLayout = layouts[1];
                        textWidth = textHeight(labels[287], '|') + 8;
                        initList(44 + textWidth + 2, 1);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 54:
                        delayCount = 19;
                        break;

                    case 55:
                        cursorTarget = -1;
                        cursorDirection = 1;
                        currentPage = 0;
                        showPageImage();
                        break;

                    case 56:
                        currentLayout = layouts[25];
                        textWidth = textHeight(labels[242], '|') + 8;
                        initList(44 + textWidth + 2, 1);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 57:
                        delayCount = 19;
                        break;

                    case 58:
                        currentLayout = layouts[26];
                        initList(44, 4);
                        cursorTarget = 208;
                        cursorDirection = 1;
                        break;

                    case 59:
                        cursorIndex = 0;
                        textWidth = 0;
                        buildAnimFrames();
                        cursorTarget = 208;
                        cursorDirection = 1;
                        baseBannerOffset = 18;
                        break;

                    case 60:
                        baseBannerOffset = 13;
                        break;

                    case 61:
                        baseBannerOffset = 13;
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
                switch(selectedIndex)
                {
                case 0:
                    if(dirtyFlags != 0)
                    {
                        drawBackdrop();
                        drawListHeader(28 + cursorIndex);
                        graphics.drawImage(imageBackdrop, 130, 130, 40);
                        drawText("NEXT", 129, 128, 40);
                    }
                    drawList();
                    if((heldKeys2 & 0x201) != 0)
                    {
                        // The language file is named by one digit, '0' plus the cursor, so at most
                        // ten languages can be listed.
                        labels = loadStrings((char)(48 + cursorIndex), 306);
                        clubFlags = (byte)cursorIndex;
                        cursorRow = 2;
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
                        cursorRow = 4;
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
                        cursorRow = 1;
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
                    // toward colorTable in eighths. At step 4, a component of 0x40 gives 255 −
                    // (191 × 4 >> 3) = 160.
                    if(++delayCount < 8)
                    {
                        // fade the logo panel in from white
                        int red = 0xff - ((0xff - colorTable[0]) * delayCount >> 3);
                        int green = 0xff - ((0xff - colorTable[1]) * delayCount >> 3);
                        int blue = 0xff - ((0xff - colorTable[2]) * delayCount >> 3);
                        graphics.setColor(red, green, blue);
                        graphics.fillRect(28, 56, 82, 18);
                        graphics.drawImage(backgroundImage2, 28, 65, 6);
                        break;
                    }
                    graphics.drawImage(logoImage, 28, 65, 6);
                    if(delayCount >= 0)
                    {
                        // A language saved earlier skips the language list and goes straight to
                        // the sound prompt.
                        if(fxVolume == 1)
                        {
                            labels = loadStrings((char)(48 + clubFlags), 306);
                            cursorRow = 1;
                        }
                        else
                        {
                            cursorRow = 0;
                        }
                    }
                    break;

                case 4:
                    drawBackdrop();
                    if(compactLayout)
                        drawText(labels[132], 116, 5, 24);
                    graphics.drawImage(buttonImage, 65, 35, 17);
                    if(activePlayer % 18 < 9)
                        drawText(labels[236], 65, 77, 17);
                    drawTextBlock(defaultLabels[18], '|', 65, 122, 33);
                    if(heldKeys2 != 0)
                        cursorRow = 5;
                    break;

                case 5:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(194, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    // Layouts hold three ints per item, with the item's label index first. The
                    // link item is recognised by that label.
                    if(compactLayout && demoUrl != null && inputEvent == 1 && currentLayout[cursorIndex * 3] == 137)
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
                        cursorRow = 62;
                        break;
                    }
                    if(hasSecondUrl && secondUrl != null && inputEvent == 1 && currentLayout[cursorIndex * 3] == 139)
                    {
                        MusicMidlet.stopSound();
                        try
                        {
                            midlet.platformRequest(secondUrl);
                        }
                        catch(Throwable t)
                        {
                            System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(t.toString()).toString());
                        }
                        cursorRow = 62;
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 6:
                    new StringBuffer().append("sGameStateDisplayMenuLoadingExecute, step: ").append(loadStep2).toString();
                    // the match is loaded one step per frame
                    switch(loadStep2)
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
                        backgroundImage3 = null;
                        cursorImage = null;
                        cursorSprite = null;
                        crestImage = null;
                        currentImage = null;
                        images = null;
                        extraImages = null;
                        currentLayout = null;
                        rowOffsets = null;
                        detailData = null;
                        clubNames = null;
                        rowNames = null;
                        defaultLabels = null;
                        unloadMenuScreen();
                        releaseImages();
                        System.gc();
                        break;

                    case 3:
                        Arena.initWorld();
                        break;

                    case 4:
                        Arena.reset(false);
                        break;

                    case 5:
                        Arena.loadTrack();
                        break;

                    case 6:
                        Arena.loadObjects();
                        break;

                    case 7:
                        Arena.loadScenery();
                        break;

                    case 8:
                        Arena.initPlayers();
                        break;

                    case 9:
                        Arena.initPhysics();
                        break;

                    case 10:
                        Arena.initHud();
                        break;

                    case 11:
                        RaceScene.initialize();
                        break;

                    case 12:
                        openStream("/v");
                        Arena.loadHudResources();
                        break;

                    case 13:
                        // These offsets are positions inside the /v stream opened in step 12,
                        // which stays open until step 14 releases it.
                        Arena.hudImages = new Image[1];
                        Arena.hudImages[0] = Arena.loadImage(1622, 179);
                        Arena.labelBytes = Arena.loadBytes(1801, 392);
                        Arena.markerImages = new Image[3];
                        Arena.markerImages[2] = Arena.loadImage(2193, 216);
                        loadResourceB(2409, 6);
                        Arena.markerImages[1] = Arena.loadImageRegion(44, 0, 3, 6);
                        Arena.markerImages[0] = Arena.loadImageRegion(44, 3, 3, 6);
                        Arena.sideBytes = Arena.loadBytes(2415, 124);
                        Arena.pageImages = new Image[3];
                        Arena.pageBytes = new byte[3][];
                        Arena.pageImages[2] = Arena.loadImage(2539, 1047);
                        Arena.pageBytes[2] = Arena.loadBytes(3586, 280);
                        break;

                    case 14:
                        releaseResources();
                        break;

                    case 15:
                    {
                        openStream("/n");
                        mainBackground = loadImage(2891, 2224);
                        Arena.loadBackground();
                        releaseResources();
                        openStream("/o");
                        byte[] kits = new byte[66];
                        // Each team has 33-byte kit blocks, and leftSlot or rightSlot picks the
                        // block. The 66-byte buffer takes home at 0 and away at 33.
                        int homeKit = statTable[0][0] + 1 + leftSlot * 33;
                        int awayKit = statTable[1][0] + 1 + rightSlot * 33;
                        if(statTable[0][0] == statTable[1][0])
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
                            loadResourceB(statTable[0][0] + 67, 45);
                        }
                        else if(statTable[0][0] > statTable[1][0])
                        {
                            System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                            System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                            loadResourceB(statTable[0][0] + 67, 45);
                        }
                        else
                        {
                            System.arraycopy(readBytes(homeKit, 33), 0, kits, 0, 33);
                            loadResourceB(statTable[0][0] + 67, 45);
                            System.arraycopy(readBytes(awayKit, 33), 0, kits, 33, 33);
                        }
                        closeStream();
                        openStream("/q");
                        // pageBuffer must hold the chosen kits before the /q images are built.
                        pageBuffer = kits;
                        loadResourceA(624, 6191);
                        Arena.pageImages[0] = Arena.loadImageRegion(47, 0, 33, 36);
                        Arena.pageImages[1] = Arena.loadImageRegion(47, 33, 33, 36);
                        Arena.pageBytes[0] = Arena.loadBytes(6815, 1308);
                        // Both sides share one set of frame bytes.
                        Arena.pageBytes[1] = Arena.pageBytes[0];
                        releaseResources();
                        break;
                    }

                    case 16:
                        resetCards();
                        break;

                    case 17:
                        Arena.initPositions();
                        break;

                    case 18:
                        new WireframeDrawer();
                        break;

                    case 19:
                        Arena.initEffects();
                        break;

                    case 20:
                        Arena.initBall();
                        break;

                    case 21:
                        Arena.initGoals();
                        break;

                    case 22:
                        Arena.initCrowd();
                        break;

                    case 23:
                        Arena.startRace(0);
                        break;

                    // Step 24 has no work. Step 25 finishes loading and starts the match state 60.
                    case 25:
                        Arena.finishLoading();
                        System.gc();
                        cursorRow = 60;
                        break;

                    default:
                        break;
                    }
                    loadStep2++;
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
                    graphics.fillRect(13, 72, loadStep2 << 2, 4);
                    System.gc();
                    break;

                case 11:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(286, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        cursorRow = 5;
                    else
                        moveSelection();
                    break;

                case 12:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(286, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType == 34)
                            cursorRow = 37;
                        else
                            cursorRow = 38;
                    }
                    else if(inputEvent == 1)
                        cursorRow = 6;
                    else
                        moveSelection();
                    break;

                case 13:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(218, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(true);
                    if(inputEvent == 2)
                        cursorRow = 5;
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
                        drawTitleBar(150, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(Arena.wasPaused)
                            cursorRow = 59;
                        else
                            cursorRow = 5;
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
                        drawTitleBar(135, anchorYAlt);
                        drawStepBar(0, 15, 5, 130, 2);
                        drawText(labels[choiceTable[6][option]], 65, 21, 3);
                        drawArrow(0, 18, 107, 21);
                    }
                    drawTitledPanel(30, 82);
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        cursorRow = focusIndex;
                        break;
                    }
                    // Left and right cycle through options 1 to length−1 with wrap-around. With
                    // four elements, left from 1 goes to 3.
                    if((heldKeys2 & 0xc) != 0)
                    {
                        if((heldKeys2 & 4) != 0)
                        {
                            if(--option == 0)
                                option = choiceTable[6].length - 1;
                        }
                        else if((heldKeys2 & 8) != 0)
                        {
                            option++;
                            if(option > choiceTable[6].length - 1)
                                option = 1;
                        }
                        choiceTable[6][0] = option;
                        // The two rows are kept on the same choice.
                        choiceTable[7][0] = option;
                        setItemState(choiceTable[7][option], 33);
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
                        drawTitleBar(161, anchorYAlt);
                        drawStepBar(0, 15, 5, 130, 2);
                        drawText(labels[choiceTable[8][option]], 65, 21, 3);
                        drawArrow(0, 18, 107, 21);
                    }
                    switch(itemId)
                    {
                    case 154:
                        drawPanelHeader(30, 82);
                        graphics.setClip(2, 33, 6, 4);
                        graphics.drawImage(Arena.statImage, 2, 33, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawText(labels[154], 10, 33, 20);
                        // Each legend row sits 6 px plus bannerOffset below the one before, and
                        // the sprite strip is shifted up 4 px per row to show the next icon.
                        int rowY = 39 + bannerOffset;
                        graphics.setClip(2, rowY, 6, 4);
                        graphics.drawImage(Arena.statImage, 2, rowY - 4, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawText(labels[155], 10, rowY, 20);
                        rowY += 6 + bannerOffset;
                        graphics.setClip(2, rowY, 6, 4);
                        graphics.drawImage(Arena.statImage, 2, rowY - 8, 20);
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
                        cursorRow = focusIndex;
                        break;
                    }
                    if((heldKeys2 & 0xc) != 0)
                    {
                        if((heldKeys2 & 4) != 0)
                        {
                            if(--option == 0)
                                option = choiceTable[8].length - 1;
                        }
                        else if((heldKeys2 & 8) != 0)
                        {
                            option++;
                            if(option > choiceTable[8].length - 1)
                                option = 1;
                        }
                        choiceTable[8][0] = option;
                        choiceTable[9][0] = option;
                        setSelection(option);
                    }
                    else
                    {
                        updateTextScroll();
                    }
                    break;
                }

                case 18:
                    updateTextScroll();
                    break;

                case 19:
                case 20:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        if(selectedIndex == 20)
                            drawTitleBar(139, anchorY);
                        else
                            drawTitleBar(137, anchorY);
                        drawFooter(18, 130);
                        drawTitledPanel(18, 94);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                        cursorRow = focusIndex;
                    else
                        updateTextScroll();
                    break;

                case 21:
                    if((dirtyFlags & ~1) != 0)
                    {
                        String text;
                        if(focusIndex == 5 || compactLayout || competitionType == 34 && !active || competitionType == 35)
                            text = labels[114].substring(0, labels[114].indexOf('*'));
                        else if(lastIndex == -1)
                            text = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[114].replace('*', ' ');
                        if(focusIndex != 59)
                        {
                            drawFullBackground();
                            drawTitleBar(113, anchorY);
                            drawFooter(44, 130);
                            drawBanner(text, 44);
                        }
                        else
                        {
                            Arena.renderFrame();
                            drawListHeader(115);
                            drawDivider(0, spriteIndex - textWidth - 2 - 3, 130);
                            drawBanner(text, spriteIndex - textWidth - 2);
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
                        drawTitleBar(136, anchorY);
                        drawFooter(44, 130);
                        if(lastIndex == -1)
                        {
                            graphics.setColor(3819834);
                            graphics.fillRect(40, 98, 50, 32);
                            graphics.setColor(7042411);
                            graphics.drawRect(41, 99, 47, 29);
                            graphics.setClip(43, 101, 44, 26);
                            // The image strip has one 26 px frame per choice, and the clip shows
                            // only the current one.
                            graphics.drawImage(arrowImage3, 43, 101 - (choiceTable[11][0] - 1) * 26, 20);
                            graphics.setClip(0, 0, 130, 130);
                        }
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        if(lastIndex >= 0)
                            cursorRow = 24;
                        else
                            cursorRow = 36;
                    }
                    else if(inputEvent == 2)
                    {
                        // Back goes to the continue screen only when a saved run of this type
                        // exists.
                        if(lastIndex >= 0 && (competitionType == 9 && (difficulty & 2) != 0 || competitionType == 8 && (difficulty & 1) != 0 || competitionType == 10 && (difficulty & 4) != 0))
                            cursorRow = 23;
                        else
                            cursorRow = 5;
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
                        drawTitleBar(nextScreen, anchorY);
                        drawFooter(44, 130);
                        String text;
                        if(cursorIndex == 1)
                        {
                            int level = choiceTable[1][colorIndex];
                            text = (new StringBuffer()).append(labels[stateIndex]).append(" - ").append(labels[105]).append(' ').append(String.valueOf(currentRound + 1)).append('|').append(labels[108]).append(": ").append(labels[level]).toString();
                        }
                        else
                        {
                            text = labels[205];
                        }
                        textWidth = textHeight(text, '|') + 8;
                        graphics.setColor(10725237);
                        graphics.fillRect(0, 74, 130, textWidth);
                        drawTextBlock(text, '|', 65, 78, 17);
                        drawDivider(0, 71, 130);
                        drawDivider(0, 74 + textWidth, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        cursorRow = 5;
                    else
                        moveSelection();
                    break;

                case 24:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(nextScreen, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        cursorRow = 22;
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
                        drawTitleBar(nextScreen, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType != 9)
                        {
                            cursorRow = 31;
                        }
                        else
                        {
                            if(altLayout)
                                cursorRow = 32;
                            else
                                cursorRow = 30;
                        }
                    }
                    else
                    {
                        moveSelection();
                    }
                    break;

                case 26:
                    drawScoreList();
                    break;

                case 27:
                case 28:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(247, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        cursorRow = 24;
                    }
                    else if(inputEvent == 1)
                    {
                        // The selected item's third value becomes lastIndex, and its first value
                        // becomes the title label of the following screens.
                        lastIndex = (byte)currentLayout[cursorIndex * 3 + 2];
                        nextScreen = currentLayout[cursorIndex * 3];
                        int page;
                        // lastIndex picks the section page: 1 to 4 map to themselves, 7 to 0 and 8
                        // to 6. Anything else gives -1, and lastIndex 5 and 6 use the team screen
                        // 36 instead of a single page.
                        switch(lastIndex)
                        {
                        case 1:
                            page = 1;
                            break;

                        case 2:
                            page = 2;
                            break;

                        case 3:
                            page = 3;
                            break;

                        case 4:
                            page = 4;
                            break;

                        case 7:
                            page = 0;
                            break;

                        case 8:
                            page = 6;
                            break;

                        default:
                            page = -1;
                            break;
                        }
                        previousPage = page;
                        currentRound = 0;
                        if(lastIndex != 6 && lastIndex != 5)
                            cursorRow = 37;
                        else
                            cursorRow = 36;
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
                    graphics.drawImage(currentImage, 65, 65, 3);
                    setFont(overlayMenu, angleTable);
                    drawMessage(65);
                    setFont(goalSprite, sineTable);
                    drawPrompts(false);
                    // The screen advances on confirm or when bannerTimer has run out.
                    if(inputEvent == 2)
                        cursorRow = 37;
                    else if(inputEvent == 1 || bannerTimer <= 0)
                    {
                        if(competitionType != 9)
                        {
                            cursorRow = 31;
                            flagA = true;
                        }
                        else if(altLayout)
                            cursorRow = 32;
                        else
                            cursorRow = 30;
                    }
                    break;

                case 30:
                    drawResultScreen();
                    break;

                case 31:
                {
                    // The league table shows four rows at a time, and other types show three.
                    int visible = competitionType != 8 ? 3 : 4;
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(182, anchorY);
                        int top = 17;
                        int upArrowY = 11;
                        int downArrowY = 109;
                        if(competitionType == 10)
                        {
                            String prefix = (new StringBuffer()).append(labels[109]).append(' ').toString();
                            String title;
                            if(cancelled)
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
                            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 5, 124, upArrowY, 17);
                        if(firstItem + visible < slotsPerPage)
                            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 6, 124, downArrowY, 17);
                        drawTable(visible, top);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(currentRound == maxMoves)
                            cursorRow = 51;
                        else if(flagA)
                            cursorRow = 37;
                        else
                            cursorRow = 5;
                        previousColumn = -1;
                        awayBadge = null;
                    }
                    else if(inputEvent == 1)
                    {
                        if(entries != null && currentRound < maxMoves)
                            cursorRow = 25;
                        else if(competitionType == 10 && currentRound == 9 && pairCount == 0);
                        else
                            cursorRow = 33;
                    }
                    else
                    {
                        if((heldKeys2 & 0x10) != 0)
                        {
                            if(firstItem > 0)
                                firstItem--;
                        }
                        else if((heldKeys2 & 0x20) != 0 && firstItem + visible < slotsPerPage)
                            firstItem++;
                    }
                    break;
                }

                case 32:
                {
                    int groups = slotsPerPage >> 2;
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(97, anchorY);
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
                            cursorRow = 37;
                            previousColumn = -1;
                            awayBadge = null;
                        }
                        else if(focusIndex == 51)
                            cursorRow = 51;
                        else
                            cursorRow = 5;
                    }
                    else if(inputEvent == 1)
                    {
                        // After round 3 the group stage ends. Unless the player is out, the groups
                        // are resolved and the bracket (30) follows.
                        if(currentRound != 3)
                        {
                            if(entries != null && currentRound < maxMoves && !dirty)
                                cursorRow = 25;
                            else
                                cursorRow = 33;
                        }
                        else if(dirty)
                        {
                            cursorRow = 33;
                        }
                        else
                        {
                            setupKnockoutStage();
                            compactPlayerRecords(true);
                            cursorRow = 30;
                        }
                    }
                    else if((heldKeys2 & 4) != 0)
                    {
                        // Left and right move a whole group of 4 and wrap between the first and
                        // last group.
                        if((firstItem -= 4) < 0)
                            firstItem = 4 * (groups - 1);
                    }
                    else if((heldKeys2 & 8) != 0 && (firstItem += 4) > 4 * (groups - 1))
                        firstItem = 0;
                    break;
                }

                case 33:
                    drawPairList();
                    break;

                case 36:
                {
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(nextScreen, anchorY);
                        drawHeaderRow(0, 17, 90);
                        if(statTable[0] != null)
                            drawTabEntry(0, 19, false, false);
                    }
                    if(competitionType != 8 && lastIndex != 6 && lastIndex != 5)
                    {
                        int columns = 6;
                        // A row of six icons loses one when the low 16 bits of featureFlags are
                        // all clear.
                        if((featureFlags & 0xffff) == 0)
                            columns--;
                        if(dirtyFlags != 0)
                            drawItemGrid(columns, 17, 3);
                        if(!compactLayout)
                            moveCursor(columns, 3, barHeight);
                    }
                    else
                    {
                        if(dirtyFlags != 0)
                            drawItemGrid(4, 3, 4);
                        if(!compactLayout)
                            moveCursor(4, 4, barHeight);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(statTable[0] == null)
                        {
                            if(competitionType == 34 || competitionType == 35)
                                cursorRow = 11;
                            else if(competitionType == 8 || competitionType == 10)
                                cursorRow = 24;
                            else if(lastIndex == 6 || lastIndex == 5)
                                cursorRow = 28;
                            else
                                cursorRow = 22;
                            break;
                        }
                    }
                    else
                    {
                        if(inputEvent != 1)
                            break;
                        int choice;
                        if(compactLayout)
                            choice = 7;
                        else
                            choice = mapTable[navOffset + cursorIndex << 1];
                        // The first pick fills the home side and sets previousPage, and a second
                        // pick fills the away side through previousOffset.
                        if(statTable[0] == null)
                        {
                            previousPage = choice;
                            if(competitionType == 8 && lastIndex >= 0)
                                lastIndex = (byte)(navOffset + cursorIndex);
                        }
                        else
                        {
                            previousOffset = choice;
                        }
                    }
                    cursorRow = 37;
                    break;
                }

                case 37:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(nextScreen, anchorY);
                        drawHeaderRow(0, 12, 90);
                        drawPanel(37, 27, 55, 40);
                        drawRadarChart();
                        if(statTable[0] == null)
                        {
                            drawTabEntry(0, 14, true, true);
                        }
                        else
                        {
                            drawTabEntry(0, 14, false, true);
                            drawTabEntry(1, 14, true, true);
                        }
                        // 15 px per grid row, at most two rows.
                        int gridHeight = barHeight <= 2 ? 15 * barHeight : 30;
                        drawDivider(0, 67, 130);
                        graphics.setColor(13948852);
                        graphics.fillRect(0, 70, 130, gridHeight);
                        for(int n = 0; n + firstItem < itemTotal && n + firstItem < endItem; n++)
                        {
                            int item = n + firstItem;
                            // Items sit 16 px apart across and 15 px apart down, 8 per row.
                            int x = 2 + 16 * (n % 8);
                            int y = 73 + 15 * (n / 8);
                            // The home team already picked is outlined in red when its page is
                            // shown again.
                            if(previousRow == item && previousPage == previousOffset)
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
                            // detailData holds five ints per item.
                            drawCheckbox(x, y, detailData[item * 5 + 1]);
                            if(compactLayout && n >= 6)
                            {
                                graphics.setClip(x + 1, y + 1, 11, 7);
                                graphics.drawImage(cursorImage, x + 1, y + 1, 20);
                                graphics.setClip(0, 0, 130, 130);
                            }
                        }

                        int footerY = gridHeight + 70;
                        drawStepBar(0, footerY, 8, 130, 3);
                        graphics.setClip(18, footerY + 6, 5, 6);
                        graphics.drawImage(arrowImage2, 13, footerY + 6, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 2, 107, footerY + 6, 20);
                        // clubNames holds two names per grid item, and the first of the pair is
                        // shown.
                        drawText(clubNames[cursorIndex << 1], 65, footerY + 8, 3);
                        if(firstItem > 0)
                            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 5, 123, 61, 20);
                        if(endItem < itemTotal)
                            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 6, 123, footerY + 6, 20);
                    }
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(competitionType == 10 || competitionType == 8)
                        {
                            if(lastIndex == 7)
                                cursorRow = 24;
                            else
                                cursorRow = 36;
                        }
                        else if(competitionType == 9)
                        {
                            if(lastIndex >= 7)
                                cursorRow = 27;
                            else if(lastIndex >= 5)
                                cursorRow = 36;
                            else
                                cursorRow = 28;
                        }
                        else
                        {
                            cursorRow = 36;
                        }
                    }
                    else if(inputEvent == 1)
                    {
                        if(statTable[0] == null)
                        {
                            previousRow = cursorIndex;
                            firstSelection = loadPageImage(0, previousRow);
                            // With a competition selected, the single pick goes to the intro
                            // screen 29. Type 34 uses the same team for both sides.
                            if(lastIndex >= 0)
                                cursorRow = 29;
                            else if(competitionType == 34)
                            {
                                previousColumn = previousRow;
                                awayBadge = loadPageImage(1, previousColumn);
                                cursorRow = 12;
                            }
                            else
                            {
                                cursorRow = 36;
                            }
                        }
                        else
                        {
                            previousColumn = cursorIndex;
                            awayBadge = loadPageImage(1, previousColumn);
                            cursorRow = 38;
                        }
                        detailData = null;
                    }
                    else if(compactLayout)
                        moveCursor(6, 8, 1);
                    else
                        moveCursor(itemTotal, 8, barHeight);
                    break;

                case 38:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(251, anchorY);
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
                    drawText(labels[277 - leftSlot], 25, 75, 10);
                    drawText(labels[277 - rightSlot], 105, 75, 6);
                    graphics.setColor(6382649);
                    graphics.fillRect(0, 80, 27, 1);
                    graphics.fillRect(103, 80, 28, 1);
                    graphics.drawImage(images[2 + leftSlot], 20, 83, 17);
                    graphics.drawRegion(extraImages[2 + rightSlot], 0, 0, 11, 16, 2, 110, 83, 17);
                    graphics.setColor(10725237);
                    graphics.fillRect(35, 71, 20, 24);
                    graphics.fillRect(75, 71, 20, 24);
                    graphics.setColor(9080412);
                    graphics.drawRect(35, 71, 20, 24);
                    graphics.drawRect(75, 71, 20, 24);
                    graphics.setClip(40, 74, 10, 18);
                    graphics.drawImage(images[leftSlot], 40, 74 - animFrame * 18, 20);
                    graphics.setClip(80, 74, 10, 18);
                    graphics.drawImage(extraImages[rightSlot], 80, 74 - animFrame * 18, 20);
                    graphics.setClip(58, 81, 5, 6);
                    graphics.drawImage(arrowImage2, 53, 81, 20);
                    graphics.setClip(0, 0, 130, 130);
                    drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 2, 68, 81, 20);
                    drawPrompts(false);
                    // The kit animation moves one 18 px frame every second frame, cycling through
                    // six.
                    if(activePlayer % 2 == 0)
                        animFrame = ++animFrame % 6;
                    if(inputEvent == 2)
                    {
                        // Leaving drops the kit images and players so that entering 38 again
                        // reloads them.
                        images = null;
                        extraImages = null;
                        menuItems = null;
                        System.gc();
                        if(lastIndex >= 0)
                        {
                            statTable[1] = null;
                            awayBadge = null;
                            previousColumn = -1;
                            cursorRow = 33;
                        }
                        else
                        {
                            cursorRow = 37;
                        }
                    }
                    else if(inputEvent == 1)
                    {
                        if(competitionType == 35)
                            cursorRow = 12;
                        else
                            cursorRow = 39;
                    }
                    else if((heldKeys2 & 0xc) != 0)
                    {
                        if((heldKeys2 & 8) != 0)
                        {
                            if(--slotCursor < 0)
                                slotCursor = 3;
                        }
                        else if((heldKeys2 & 4) != 0)
                        {
                            // slotCursor cycles 0 to 3. Left and right move it in opposite
                            // directions.
                            slotCursor = ++slotCursor % 4;
                        }
                        // two bits of the cursor pick the kit of each side
                        leftSlot = (6 & 1 << slotCursor) >> slotCursor;
                        rightSlot = (3 & 1 << slotCursor) >> slotCursor;
                    }
                    break;

                case 39:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(200, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                        cursorRow = 38;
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
                        drawTitleBar(48, anchorY);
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
                        cursorRow = focusIndex;
                        break;
                    }
                    if((heldKeys2 & 0xc) != 0)
                    {
                        if((heldKeys2 & 4) != 0)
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
                                // frameTable has two ints per variant and option pair, four per
                                // variant, and the second int is the page count. The shifts bind
                                // after the subtractions, so variant 2 with option 1 reads index
                                // 5.
                                currentPage = frameTable[(variant - 1 << 2) + (option - 1 << 1) + 1] - 1;
                            }
                        }
                        else if((heldKeys2 & 8) != 0)
                        {
                            if(cursorIndex == 0)
                            {
                                option++;
                                if(option > choiceTable[3].length - 1)
                                    option = 1;
                                choiceTable[3][0] = option;
                            }
                            else if(++currentPage >= frameTable[(variant - 1 << 2) + (option - 1 << 1) + 1])
                            {
                                currentPage = 0;
                                variant++;
                                if(variant > choiceTable[5].length - 1)
                                    variant = 1;
                                choiceTable[5][0] = variant;
                            }
                        }
                        setTitleState(variant, option);
                        break;
                    }
                    if((heldKeys2 & 0x10) != 0)
                    {
                        // Up and down move between the two rows, with wrap-around.
                        if(--cursorIndex < 0)
                            cursorIndex = itemCount - 1;
                    }
                    else if((heldKeys2 & 0x20) != 0)
                        cursorIndex = ++cursorIndex % itemCount;
                    else
                        updateTextScroll();
                    break;
                }

                case 41:
                    drawLevelMenu();
                    break;

                case 42:
                    drawStatsTable();
                    break;

                case 43:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(117, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(false);
                    if(inputEvent == 2)
                    {
                        if(Arena.wasPaused)
                            cursorRow = 59;
                        else
                            cursorRow = 44;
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
                        drawTitleBar(optionCount, anchorY);
                        drawSummary();
                        drawScore(false);
                    }
                    drawList();
                    drawPrompts(false);
                    if(compactLayout && demoUrl != null && inputEvent == 1 && cursorIndex == 0)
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
                        cursorRow = 62;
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
                    paintScoreList();
                    break;

                case 47:
                    if((dirtyFlags & ~1) != 0)
                    {
                        String text;
                        if(compactLayout || competitionType == 34 && !active || competitionType == 35)
                            text = labels[245].substring(0, labels[245].indexOf('*'));
                        else if(lastIndex == -1)
                            text = labels[245].substring(0, labels[245].lastIndexOf('*')).replace('*', ' ');
                        else
                            text = labels[245].replace('*', ' ');
                        if(focusIndex != 59)
                        {
                            drawFullBackground();
                            drawTitleBar(194, anchorY);
                            drawFooter(44, 130);
                            drawBanner(text, 44);
                        }
                        else
                        {
                            Arena.renderFrame();
                            drawListHeader(194);
                            drawDivider(0, spriteIndex - textWidth - 2 - 3, 130);
                            drawBanner(text, spriteIndex - textWidth - 2);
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
                        drawTitleBar(199, anchorY);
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
                    if(currentImage != null)
                        graphics.drawImage(currentImage, 65, 65, 3);
                    if(bannerTimer > 0)
                    {
                        setFont(overlayMenu, angleTable);
                        drawMessage(65);
                        setFont(goalSprite, sineTable);
                    }
                    else if(currentPage == 0)
                    {
                        String text;
                        if(!awayFlag)
                            text = (new StringBuffer()).append(labels[41]).append('|').append(labels[nextScreen]).toString();
                        else if(!cancelled)
                            text = labels[40];
                        else
                            text = labels[39];
                        drawTextBlock(text, '|', 65, 65, 3);
                    }
                    else if(lastMessage != null)
                    {
                        setFont(overlayMenu, angleTable);
                        drawText(labels[4], 65, 45, 33);
                        setFont(goalSprite, sineTable);
                        drawTextBlock(lastMessage, '|', 65, 48, 17);
                    }
                    drawPrompts(false);
                    if(inputEvent == 1)
                    {
                        // The first confirm cuts the banner short. If there is a message, the next
                        // one shows it, and the last one returns to the stored target.
                        if(bannerTimer > 0)
                            bannerTimer = 0;
                        else if(lastMessage != null && currentPage == 0)
                            currentPage++;
                        else
                            cursorRow = cursorColumn;
                    }
                    break;

                case 50:
                    if(dirtyFlags != 0)
                        drawFullBackground();
                    drawMarker(0, 65, 6);
                    setFont(overlayMenu, angleTable);
                    drawText(labels[4], 65, 45, 33);
                    setFont(goalSprite, sineTable);
                    drawTextBlock(lastMessage, '|', 65, 48, 17);
                    drawPrompts(false);
                    if(inputEvent == 1)
                        cursorRow = cursorColumn;
                    break;

                case 51:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(nextScreen, anchorY);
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
                        drawTitleBar(285, anchorY);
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
                            // previous type in returnScreen. Otherwise difficulty2 is saved as 1,
                            // which stops state 5 from sending type 6 to this screen again.
                            active = true;
                            returnScreen = competitionType;
                            competitionType = 34;
                        }
                        else
                        {
                            difficulty2 = 1;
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
                        cursorRow = cursorColumn;
                    break;

                case 55:
                    paintLevelGrid();
                    break;

                case 56:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(112, anchorY);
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
                        cursorRow = 13;
                    break;

                case 58:
                    if(dirtyFlags != 0)
                    {
                        drawFullBackground();
                        drawTitleBar(166, anchorY);
                        drawFooter(44, 130);
                    }
                    drawList();
                    drawPrompts(true);
                    if(inputEvent == 1)
                    {
                        labels = loadStrings((char)(48 + cursorIndex), 306);
                        clubFlags = (byte)cursorIndex;
                        saveConfig();
                    }
                    moveSelection();
                    break;

                case 59:
                    handleGameState();
                    break;

                case 60:
                    // A pending resume hands over to state 61, and a pause marked by hideNotify
                    // goes to the pause menu.
                    if(Arena.replayActive)
                        cursorRow = 61;
                    else if(Arena.wasPaused)
                        cursorRow = 59;
                    else
                    {
                        Arena.updateRace();
                        Arena.renderFrame();
                    }
                    break;

                case 61:
                    if(Arena.replayActive)
                        Arena.renderFrame();
                    else if(Arena.wasPaused)
                        cursorRow = 59;
                    else
                        cursorRow = 60;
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
                            cursorRow = 3;
                    }
                    break;

                default:
                    break;
                }
                // Keys that are up now are saved for the next frame, where masking with the keys
                // then held yields the new presses.
                heldKeys2 = frameCounter2;
                lastKeys = heldKeys;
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
        MusicMidlet.markSoundDone();
        MusicMidlet.stopSound();
        // During the match (60), the flag sends the next frame to the pause menu. During resume
        // (61), the exit flag is set instead, and during loading (6) a pause is requested.
        if(selectedIndex == 60)
            Arena.wasPaused = true;
        if(selectedIndex == 61)
        {
            Arena.exitRequested = true;
            return;
        }
        if(selectedIndex == 6)
            Arena.pauseRequested = true;
    }

    public final void showNotify()
    {
        // Bit 2 of dirtyFlags forces a full redraw. Clearing heldKeys keeps keys held while hidden
        // from counting as presses. The repaint is forced so that a frame runs at once.
        dirtyFlags |= 2;
        heldKeys = 0;
        repaint();
        serviceRepaints();
    }
}
