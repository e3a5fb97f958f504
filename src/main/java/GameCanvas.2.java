import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{

    private static final int[][] levelTable;

    public static final int[][] choiceTable;

    private static final int[] colorTable;
    public static int heldKeys;
    public static int heldKeys2;
    private static MIDlet midlet;
    public static Graphics graphics;

    private static boolean compactLayout;

    private static Image buttonImage;

    private static Image panelImage;

    private static Image buttonImage2;

    private static Image bannerImage;

    private static Image arrowImage2;

    private static Image backgroundImage4;

    private static Image imageBackdrop;
    public static byte[] resourceData;
    public static byte[] pageBuffer;
    private static RecordStore recordStore;


    private static int featureFlags;

    private static int cupRecordSize;
    private static int defaultRecordSize;
    private static int highScoreC;
    private static String lastMessage;

    private static int[] sectionOffsets;

    private static int lastIndex;
    private static final int[] frameTable;
    private static final int[] columnIndices;
    public static String[] labels;

    public static int bannerOffset;

    private static int volume;


    public static int gameSpeed;

    private static int currentRound;
    
    private static int maxMoves;


    private static int[] pointBuffer;


    private static short[] scoreTable;
    private static byte[] byteBufferA;

    public static int competitionType;
    private static boolean cancelled;
    private static boolean awayFlag;

    private static int itemCount;

    private static int[] currentLayout;

    private static int cursorIndex;
    private static int focusIndex;

    private static int cursorRow;

    private static int cursorColumn;

    private static int previousColumn;

    
    private static int currentPage;

    private static String[] clubNames;

    private static int[] detailData;
    private static int itemTotal;
    public static int[][] statTable;
    private static String[] labelTexts;

    private static int firstItem;

    public static int inputEvent;

    private static int delayCount;
    private static int nextScreen;
    private static int textWidth;
    private static int[] rowOffsets;
    private static int cursorY;
    private static int itemId;

    public static int cursorDirection;
    public static int cursorTarget;

    /**
     * The image is decoded from the whole of resourceData, so the loaded resource must fill it
     * exactly.
     */
    public static final Image loadImage(int i, int i1)
    {
        loadResourceA(i, i1);
        return Image.createImage(resourceData, 0, resourceData.length);
    }

    private static Image loadImageChunk(int i1, int i2, int i3) {
        System.arraycopy(pageBuffer, i2, resourceData, i1, i3);
        return loadImageAt(i1 + i3);
    }

    /**
     * Copies i3 bytes but passes the end position i1 + i4, so the image data may end before or
     * after the copied part.
     */
    public static final Image loadImageSlice(int i1, int i2, int i3, int i4) {
        System.arraycopy(pageBuffer, i2, resourceData, i1, i3);
        return loadImageAt(i1 + i4);
    }

    /**
     * Each store holds a single record with id 1, and the buffer size depends on the name. On any
     * failure the buffer is returned as it stands, so a record larger than the buffer gives back a
     * buffer filled only by the code that created it.
     */
    private static final byte[] loadRecordBytes(String str) {
        byte[] data;



        if (str.equals("cnf")) {
            data = new byte[20];
        }

        else if (str.equals("cup")) {
            data = new byte[cupRecordSize];
        }

        else if (str.equals("ml")) {
            data = new byte[highScoreC];
        }

        else {
            data = new byte[defaultRecordSize];
        }

        try {
            recordStore = RecordStore.openRecordStore(str, true);

            if (recordStore.getNumRecords() > 0) {

                recordStore.getRecord(1, data, 0);
            }
            else {

                data = buildRecordHeader();

                saveRecord("cnf", data, 20);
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
    private static final void saveRecord(String str, byte[] bArr, int size) {
        try {
            recordStore = RecordStore.openRecordStore(str, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, bArr, 0, size);
            }

            else {
                recordStore.addRecord(bArr, 0, size);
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
    private static final void deleteRecord(String str) {
        try {
            RecordStore.deleteRecordStore(str);
            return;
        } catch (Throwable th) {
        }
    }

    private static final void loadMenuScreen() {
        openStream("/n");
        backgroundImage4 = loadImage(0, 2891);

        releaseResources();
        return;
    }


    /**
     * Fills one statTable row with five values and the two names for a team record starting at
     * teamType in resourceData. The names land at labelTexts[offset * 2] and [offset * 2 + 1]. If
     * a name fails to decode, its slot keeps its old value.
     */
    private static final void loadTeam(int offset, int teamType) {

        statTable[offset] = new int[5];

        statTable[offset][0] = teamType;

        statTable[offset][1] = resourceData[teamType];

        statTable[offset][2] = (resourceData[teamType + 112] & 255) << 6;

        // A 24-bit big-endian value is held in bytes 113 to 115 of the team record. The byte at
        // 112 is scaled by 64 through the shift left by 6.
        statTable[offset][3] = ((resourceData[teamType + 113] & 255) << 16) | ((resourceData[teamType + 113 + 1] & 255) << 8) | (resourceData[teamType + 113 + 2] & 255);

        statTable[offset][4] = resourceData[teamType + 148] & 255;

        try {

            // two length-prefixed UTF names follow the fixed team record
            teamType += 149;

            // readUTF expects the two-byte length prefix in the stream, so the stream spans the
            // length plus 2. For example, prefix bytes 0x00 0x05 give a 7-byte stream. The second
            // name starts right after the first.
            int index = (((resourceData[teamType] & 255) << 8) | (resourceData[teamType + 1] & 255)) + 2;

            labelTexts[offset << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, teamType, index)));

            int i = teamType + index;
            int leaderWord = (((resourceData[i] & 255) << 8) | (resourceData[i + 1] & 255)) + 2;

            labelTexts[(offset << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, i, leaderWord)));

        } catch (Throwable th) {
            System.err.println("Error while loading team's name: " + th.toString());
        }
        
        return;
    }

    /**
     * Builds the team list for one section. The section starts with a count byte followed by
     * 16-bit big-endian record offsets. The offsets come from resourceData and the records from
     * pageBuffer. Each team gets five ints in detailData, in the same order as in loadTeam, and
     * two names in clubNames.
     */
    private static void loadTeamList(int tabType) {

        openStream("/m");
        loadResourceA(788, 642);
        closeStream();

        itemTotal = resourceData[sectionOffsets[tabType]];

        String[] teamNames = new String[itemTotal << 1];

        int [] teamOffsets = new int[itemTotal * 5];

        int entryPtr = sectionOffsets[tabType] + 1;

        int teamIndex = 0;
        int enableIndex = 0;
        openStream("/o");
        loadResourceB(0, 23037);
        closeStream();

        for (int i = 0; i < itemTotal; i++) {

            // in section 5 only the teams whose bit is set in featureFlags are listed
            if (tabType != 5 || (featureFlags & (1 << i)) != 0) {


                // The first of the five ints is the record offset itself, and the next four are
                // read from the record at that offset.
                teamOffsets[teamIndex++] = (resourceData[entryPtr++] & 255) << 8 | resourceData[entryPtr++] & 255;

                int i5 = teamOffsets[teamIndex - 1];

                teamOffsets[teamIndex++] = pageBuffer[i5] & 255;

                teamOffsets[teamIndex++] = (pageBuffer[i5 + 112] & 255) << 6;

                int GreenColor = (pageBuffer[i5 + 113] & 255) << 16 | (pageBuffer[i5 + 113 + 1] & 255) << 8 | (pageBuffer[i5 + 113 + 2] & 255);
                teamOffsets[teamIndex++] = GreenColor;

                teamOffsets[teamIndex++] = pageBuffer[i5 + 148] & 255;

                try {

                    int offset = i5 + 149;
                    i5 = offset;

                    int dataLen = ((pageBuffer[i5] & 255) << 8 | pageBuffer[i5 + 1] & 255) + 2;

                    teamNames[enableIndex << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(pageBuffer, offset, dataLen)));

                    int i7 = offset + dataLen;
                    dataLen = ((pageBuffer[i7] & 255) << 8 | pageBuffer[i7 + 1] & 255) + 2;
                    teamNames[(enableIndex << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(pageBuffer, i7, dataLen)));

                    
                } catch (Throwable th) {
                    System.err.println("Error while loading team's name: "+ th.toString());
                }

                enableIndex++;
            } else {
                // A skipped team still takes up its two offset bytes, so the pointer must advance
                // past them.
                entryPtr += 2;
            }
        }

        releaseResources();

        // In section 5 the teams kept are packed at the front of both arrays. The arrays are cut
        // to enableIndex entries so that itemTotal, clubNames and detailData stay the same length.
        if (tabType == 5) {
            itemTotal = enableIndex;

            clubNames = new String[enableIndex << 1];
            detailData = new int[itemTotal * 5];
            int clearType = 0;

            int i3 = 0;
            while (i3 < itemTotal) {

                int i4 = clearType + 1;
                detailData[clearType] = teamOffsets[clearType];

                int strIndex = i4 + 1;
                detailData[i4] = teamOffsets[i4];

                int i6 = strIndex + 1;
                detailData[strIndex] = teamOffsets[strIndex];

                int i8 = i6 + 1;
                detailData[i6] = teamOffsets[i6];

                clearType = i8 + 1;
                detailData[i8] = teamOffsets[i8];

                clubNames[i3 << 1] = teamNames[i3 << 1];
                clubNames[(i3 << 1) + 1] = teamNames[(i3 << 1) + 1];
                i3++;
            }

            return;
        }

        clubNames = teamNames;
        detailData = teamOffsets;


        return;
    }

    private static final void moveSelection() {
        if (cursorIndex >= itemCount) {
            return;
        }

        // Each currentLayout entry is three ints: an id, a type word whose top bit marks the entry
        // hidden in the compact layout, and a target or choice index. The type is compared with
        // that bit masked off.
        int i = cursorIndex * 3;

        if (inputEvent == 1) {
            cursorRow = currentLayout[i + 2];
        }

        else if (inputEvent == 2) {
            cursorRow = focusIndex;
        }

        else
            if ( (heldKeys2 & 8) != 0 && (currentLayout[i + 1] & Integer.MAX_VALUE) == 1)
        {
                // Choice 14 is the game speed, which cycles through 0..11. It stores no position
                // in rowOffsets.
                if (currentLayout[i + 2] == 14) {

                    gameSpeed = ++gameSpeed % 12;
                }

                else {


                        // rowOffsets[0] holds the selected position inside rowOffsets, from 1 to
                        // length - 1. The last choice is left out for item 108 until bit 65536 is
                        // set, and for item 259 until bit 1048576 is set. For length 5 the range
                        // is 1..4, or 1..3 while the choice is locked.
                        rowOffsets[0]++;


                        if (rowOffsets[0] >= rowOffsets.length ||
                                rowOffsets[0] >= rowOffsets.length - 1 &&
                                        (currentLayout[i] == 108 && (featureFlags & 65536) == 0 || currentLayout[i] == 259 && (featureFlags & 1048576) == 0)) {
                            rowOffsets[0] = 1;
                        }
                    }
            }

        else if ( (heldKeys2 & 4) != 0 && (currentLayout[i + 1] & Integer.MAX_VALUE) == 1)
        {
            if (currentLayout[i + 2] == 14) {
                if (--gameSpeed < 0) {
                    gameSpeed = 11;
                }
            }

            else if (--rowOffsets[0] < 1) {
                if (currentLayout[i] == 108 && (featureFlags & 65536) == 0 || currentLayout[i] == 259 && (featureFlags & 1048576) == 0) {
                    rowOffsets[0] = rowOffsets.length - 2;
                }

                else {
                    rowOffsets[0] = rowOffsets.length - 1;
                }
            }
        }

        else
            if ( (heldKeys2 & 32) != 0)
        {
            // In the compact layout, entries with the top bit of their type word set are skipped.
            // At least one entry must have that bit clear, or this loop never ends.
            do {
                cursorIndex++;

                if (cursorIndex >= itemCount) {
                    cursorIndex = 0;
                }
            } while (compactLayout && (currentLayout[cursorIndex * 3 + 1] & Integer.MIN_VALUE) != 0);

            selectEntry(cursorIndex);
        }

        else if ( (heldKeys2 & 16) != 0)
        {
            do {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = itemCount - 1;
                }

            } while (compactLayout &&
                    (currentLayout[(cursorIndex * 3) + 1] & Integer.MIN_VALUE) != 0);

        selectEntry(cursorIndex);
        }

        // After a change to entry 257, sound is stopped when the value is 213 and played
        // otherwise.
        if ( (heldKeys2 & 12) != 0) {
            if (currentLayout[i] == 257) {
                if (rowOffsets[rowOffsets[0]] == 213) {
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
    private static final void drawTable(int n, int c) {

        int scoreHeight = n * 19;

        graphics.setColor(3819834);

        graphics.fillRect(0, c, 130, scoreHeight + 12);

        graphics.setColor(9016201);
        graphics.fillRect(0, c + 1, 130, 1);
        graphics.setColor(7042411);
        graphics.fillRect(0, c + 2, 130, 9);

        drawText(labels[105] + ' ' + String.valueOf(currentRound + 1), 0, c + 6, 6);

        int rightCorner = 32;

        int i3 = 0;
        while (i3 < 7) {
            drawText(labels[columnIndices[i3]], rightCorner + 7, c + 6, 3);
            if ((i3 & 1) != 0) {
                graphics.setColor(12297313);
            }

            else {
                graphics.setColor(15062438);
            }

            graphics.fillRect(rightCorner, c + 12, 14, scoreHeight);
            rightCorner += 14;
            i3++;
        }

        int lineTop = c + 12;
        int itemIndex = 0;

        int rowCurrentVal;

        while (itemIndex < n) {

        rowCurrentVal = firstItem + itemIndex;

            // Competition 9 numbers rows 1 to 4 within each group of four. Other competitions
            // number all rows in order.
            String str = competitionType == 9
                    ? String.valueOf((firstItem + itemIndex & 3) + 1)
                    : String.valueOf(firstItem + itemIndex + 1);

            drawText(str + '.', 12, lineTop + 11, 40);

            drawCheckbox(13, lineTop + 1, pointBuffer[byteBufferA[rowCurrentVal] * 3 + 1]);

            drawText(clubNames[byteBufferA[rowCurrentVal]], 19, lineTop + 11, 17);

            int x = 32;
            int j = 0;
            while (j < 7) {
                // the player's own team row is highlighted
                if (byteBufferA[rowCurrentVal] == 0) {
                    if ((j & 1) != 0) {
                        graphics.setColor(6662842);
                    }

                    else {
                        graphics.setColor(8766418);
                    }

                    graphics.fillRect(x, lineTop, 14, 19);
                    graphics.setColor(9008440);
                }

                // scoreTable holds 16 shorts per team, and the first seven are shown.
                drawText(String.valueOf(scoreTable[(byteBufferA[rowCurrentVal] << 4) + j]), x + 7, lineTop + 9, 3);
                x += 14;
                j++;
            }
            graphics.setColor(9008440);

            graphics.fillRect(32, lineTop + 18, 130, 1);
            lineTop += 19;
            itemIndex++;
        }

        drawDivider(0, c + 11 + scoreHeight + 1, 130);
    }

    public final static void drawPrompts(boolean showOnly) {


        // inputEvent is cleared every call, so it reports only a press seen in this frame. -1 in
        // cursorTarget or cursorDirection hides that prompt.
        inputEvent = 0;

        // When showOnly is true, the right prompt appears only for entries of type 0.
        if (cursorTarget != -1 && (
                !showOnly || (currentLayout[cursorIndex * 3 + 1] & Integer.MAX_VALUE) == 0)) {


            graphics.drawImage(imageBackdrop, 130, 130, 40);

            drawText(labels[cursorTarget], 129, 128, 40);

            if ((heldKeys2 & 513) != 0) {
                inputEvent = 1;
                MusicMidlet.playSound(0, 1);
            }
        }

        if (cursorDirection != -1)
        {
            drawTransformed(graphics, imageBackdrop,
                    0, 0, 34, 12,
                    2,
                    0,  130, 36);

            drawText(labels[cursorDirection], 1, 128, 36);
            if ((heldKeys2 & 256) != 0) {
                inputEvent = 2;

                if (cursorDirection == 1) {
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
        // Only type-1 entries other than choice 14 get a choice row. moveSelection uses rowOffsets
        // under this same condition, so the null set here is never read there.
        if ((currentLayout[i + 1] & Integer.MAX_VALUE) == 1 && currentLayout[i + 2] != 14) {
            rowOffsets = choiceTable[currentLayout[i + 2]];
        }

        else {
            rowOffsets = null;
        }

        return;
    }


    private static final String buildMessage(int from, int to) {
        openStream("/m");
        loadResourceA(788, 642);

        int offset = (sectionOffsets[5] + 1) + (from << 1);

        // The two offsets are taken from the section list before the /o data is loaded, because
        // loadResourceA fills resourceData and replaces that list. Adding 149 skips the fixed part
        // of the team record, so only the first name of each team is read.
        int offset_i = ((resourceData[offset] & 255) << 8 | resourceData[offset + 1] & 255) + 149;

        int offset_i2 = -1;
        String strMessages = "";

        if (to != -1) {
            offset = (sectionOffsets[5] + 1) + (to << 1);
            
            offset_i2 = ((resourceData[offset] & 255) << 8 | resourceData[offset + 1] & 255) + 149;
        }


        openStream("/o");
        loadResourceA(0, 23037);
        closeStream();


        int strLen = 2 + ((resourceData[offset_i] & 255) << 8 | resourceData[offset_i + 1] & 255);
        try {
            strMessages = new StringBuffer().append(DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, offset_i, strLen)))).append('|').toString();
        }

        catch (Throwable th2) {

        }

        if (to != -1) {

            strLen = 2 + ((resourceData[offset_i2] & 255) << 8 | resourceData[offset_i2 + 1] & 255);
            try {
                strMessages = new StringBuffer().append(strMessages).append(DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, offset_i2, strLen)))).append('|').toString();
            }

            catch (Throwable th3) {
            }
        }

        releaseResources();
        
        return strMessages;
    }

    private static final void checkAchievements(final boolean showTab) {

        String strMessages = "";
        int originalFlags = featureFlags;

        if ((featureFlags & 131072) == 0 && Arena.stats[0] > Arena.stats[1]) {
            featureFlags |= 131072;
            strMessages = new StringBuffer().append(strMessages).append(labels[6]).append('|').toString();
        }

        if ((featureFlags & 262144) == 0 && Arena.stats[0] - Arena.stats[1] > 2) {
            featureFlags |= 262144;
            strMessages = new StringBuffer().append(strMessages).append(labels[7]).append('|').toString();
        }

        if ((featureFlags & 524288) == 0) {

            int rc = 0;
            Unit lastUnitA = null;

            int index = Arena.participants.length;

            // The list is walked from the end. Three entries in a row of the same unit from round
            // 0 set the bit. Null entries and entries from other rounds are passed over without
            // resetting the count.
            while (index-- > 0) {
                Unit unit;

                if ((unit = Arena.participants[index]) != null && unit.side == 0) {

                    if (unit != lastUnitA) {
                        rc = 1;

                        lastUnitA = unit;
                    }

                    else {

                        if (++rc == 3) {
                            featureFlags |= 524288;
                            strMessages = new StringBuffer().append(strMessages).append(labels[8]).append('|').toString();
                            break;
                        }
                    }
                }
            }
        }

        if (showTab)
        {
            // In competition 9, a win is the score in scoreTable[0] reaching maxMoves, or maxMoves
            // - 3 when lastIndex is above 5. In other competitions, a win is the player's team (0)
            // being first in byteBufferA.
            boolean playerWon = (competitionType != 9 ? byteBufferA[0] == 0: (lastIndex <= 5 ?  (scoreTable[0] == maxMoves):  (scoreTable[0] == maxMoves - 3)));

            if (playerWon) {

                if ((featureFlags & 1048576) == 0) {

                    featureFlags |= 1048576;
                    strMessages = new StringBuffer().append(strMessages).append(labels[10]).append('|').toString();
                }

                if ((featureFlags & 65536) == 0 && choiceTable[1][0] == 3) {

                    featureFlags |= 65536;
                    strMessages = new StringBuffer().append(strMessages).append(labels[9]).append('|').toString();
                }


                // Because of the else-if chain, one win unlocks at most one message of this kind.
                if (competitionType == 9) {

                    if ((featureFlags & 512) == 0 && lastIndex == 2) {

                        featureFlags |= 512;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(9, -1)).toString();
                    }


                    else if ((featureFlags & 2048) == 0 && lastIndex == 1) {

                        featureFlags |= 2048;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(11, -1)).toString();
                    }


                    else if ((featureFlags & 4096) == 0 && lastIndex == 4) {

                        featureFlags |= 4096;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(12, -1)).toString();
                    }

                    else if ((featureFlags & 2) == 0 && lastIndex == 3) {

                        featureFlags |= 2;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(1, -1)).toString();
                    }

                    else if ((featureFlags & 256) == 0 && lastIndex == 5) {

                        featureFlags |= 256;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(8, -1)).toString();

                    }

                    else if ((featureFlags & 1024) == 0 && lastIndex == 6) {

                        featureFlags |= 1024;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(10, -1)).toString();
                    }

                    else if ((featureFlags & 64) == 0 && lastIndex == 7) {

                        featureFlags |= 64;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(6, -1)).toString();
                    }

                    else if ((featureFlags & 128) == 0 && lastIndex == 8) {

                        featureFlags |= 128;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(7, -1)).toString();
                    }
                }

                else if (competitionType == 8) {

                    if ((featureFlags & 1) == 0 && lastIndex == 7) {

                        featureFlags |= 1;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(0, -1)).toString();
                    }


                    else if ((featureFlags & 4) == 0 && lastIndex == 1) {

                        featureFlags |= 4;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(2, -1)).toString();
                    }


                    else if ((featureFlags & 8) == 0 && lastIndex == 2) {

                        featureFlags |= 8;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(3, -1)).toString();
                    }


                    else if ((featureFlags & 16) == 0 && lastIndex == 3) {

                        featureFlags |= 16;
                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(4, -1)).toString();
                    }


                    else if ((featureFlags & 32) == 0 && lastIndex == 4) {

                        featureFlags |= 32;

                        strMessages = new StringBuffer().append(strMessages).append(buildMessage(5, -1)).toString();
                    }
                }

                else if ((featureFlags & 32768) == 0 && lastIndex == 5) {

                    featureFlags |= 32768;
                    strMessages = new StringBuffer().append(strMessages).append(buildMessage(15, -1)).toString();
                }

                else if ((featureFlags & 24576) == 0 && lastIndex == 7) {
                    featureFlags |= 24576;
                    strMessages = new StringBuffer().append(strMessages).append(buildMessage(13, 14)).toString();
                }

                nextScreen = 42;
                previousColumn = cursorColumn;
                cursorColumn = cursorRow;
                cursorRow = 49;
            }

        } else if (currentRound == maxMoves && competitionType == 10) {
            // When cancelled, the check moves from positions 0 and 1 to positions 9 and 8 of
            // byteBufferA.
            if (!cancelled && (byteBufferA[0] == 0 || byteBufferA[1] == 0)) {
                awayFlag = true;
                nextScreen = 42;
                previousColumn = cursorColumn;
                cursorColumn = cursorRow;
                cursorRow = 49;
            } else if (cancelled && (byteBufferA[9] == 0 || byteBufferA[8] == 0)) {
                awayFlag = true;
                nextScreen = 289;
                previousColumn = cursorColumn;
                cursorColumn = cursorRow;
                cursorRow = 49;
            }
        }

        // Settings are saved only when a bit changed. cursorRow 49 set by a win above is kept, so
        // the unlock screen with 50 is used only when no other screen was chosen.
        if (originalFlags != featureFlags) {
            saveConfig();
            // Each message ends with '|', so the joined text can be split on that character.
            lastMessage = new StringBuffer().append(labels[5]).append('|').append(strMessages).toString();
            if (cursorRow != 49) {
                nextScreen = 42;
                previousColumn = cursorColumn;
                cursorColumn = cursorRow;
                cursorRow = 50;
            }
        }
    }

    /**
     * Returns the k-th 16-bit big-endian value after the one-byte count at position i. For
     * example, i = 10 and k = 2 read bytes 15 and 16.
     */
    private static final int readShort(int i,int k)
    {
        int j = i + 1 + (k << 1);

        return (resourceData[j++] & 0xff) << 8 |
           resourceData[j] & 0xff;
    }

    /**
     * The panel is textWidth + 8 high, but never more than maxWidth. For example, textWidth 40
     * gives 48. volume is set to maxWidth - 2 when the text is clamped, and to 130 otherwise.
     */
    private static final void drawPanelHeader(int posY, int maxWidth) {

        int i3;
        if (textWidth > maxWidth) {
            i3 = maxWidth;

            volume = maxWidth - 2;
        } else {
            i3 = textWidth + 8;
            volume = 130;
        }

        graphics.setColor(13948852);
        graphics.fillRect(0, posY, 130, i3);

        drawDivider(0, posY + i3, 130);
    }

    private static final void drawTitledPanel(int i, int j)
    {
        drawPanelHeader(i, j);
        drawTextBlock(labels[itemId], '|', 65, cursorY + 1, 17);
    }

    /**
     * frameTable holds four ints per i and two per k: the first label index and the page count.
     * For example, i = 2 and k = 1 use entries 4 and 5. currentPage is clamped to count - 1 before
     * it is added to that index.
     */
    private static final void setTitleState(int i, int k)
    {
        int j = frameTable[(i - 1 << 2) + (k - 1 << 1) + 1] - 1;

        if(currentPage >= j)
            currentPage = j;

        itemId = frameTable[(i - 1 << 2) + (k - 1 << 1)] + currentPage;
        textWidth = textHeight(labels[itemId], '|');
        cursorY = 46;
        delayCount = 24;
    }

    private static final void setItemState(int i,int j)
    {
        itemId = i;
        textWidth = textHeight(labels[itemId], '|');
        cursorY = j;
        delayCount = 24;
    }

    private static final void setSelection(int i)
    {
        itemId = choiceTable[9][i];
        switch(itemId)
        {
        // Item 154 has no text. Its width grows with bannerOffset, so bannerOffset 4 gives 24.
        case 154:
            textWidth = 12 + 3 * bannerOffset;
            break;

        default:
            textWidth = textHeight(labels[itemId], '|');
            break;
        }
        cursorY = 33;
        delayCount = 24;
    }
}
