import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] levelTable;
    private static final int cellSize;
    private static int[][] layouts;
    public static final int[][] choiceTable;
    private static final int[] colorTable;
    public static int heldKeys;
    public static int pressedKeys;
    public static Graphics graphics;
    private static Image cursorImage;
    private static Image panelImage;
    private static Image buttonImage2;
    private static Image bannerImage;
    private static Image barImage;
    private static Image borderImage;
    private static Image panelImage2;
    private static Image barRightSelected;
    private static Image arrowImage;
    private static Image footerImage;
    private static Image[] tileImages;
    private static Image arrowImage2;
    private static Image crestImage;
    private static Image backgroundImage4;
    public static Image mainBackground;
    private static Image currentImage;
    public static byte[] resourceData;
    private static Sprite currentMenu;
    private static byte[] charMap;
    public static int bannerOffset;
    private static int currentRound;
    private static int[] pointBuffer;
    private static boolean altLayout;
    private static int[] indexBuffer;
    private static int[] currentLayout;
    private static int cursorIndex;
    public static int competitionType;
    private static String[] clubNames;
    private static int[] detailData;
    public static int[][] statTable;
    private static String[] labelTexts;
    private static int barHeight;
    private static int navOffset;
    public static byte[] fileDataA;
    public static byte[] fileDataB;
    public static byte[] fileDataC;
    private static int[] helpLines;
    private static int delayCount;
    private static int nextScreen;
    private static int textWidth;
    private static boolean active;
    private static int cursorY;
    private static int itemId;
    public static int cursorDirection;
    public static int cursorTarget;
    public static Unit[] menuItems;
    public static int activePlayer;
    private static MIDlet midlet;
    private static boolean compactLayout;
    private static InputStream resourceStream;
    private static RecordStore recordStore;
    private static int featureFlags;
    private static byte clubFlags;
    private static byte fxVolume;
    private static short optionFlags;
    private static int[][] sizeTable;
    private static byte difficulty;
    private static byte difficulty2;
    private static int cupRecordSize;
    private static int defaultRecordSize;
    private static int highScoreC;
    private static int lastIndex;
    private static final int[] mapTable;
    public static String[] labels;
    private static int clipTop;
    private static int volume;
    private static int maxMoves;
    private static int slotsPerPage;
    private static short[] scoreTable;
    private static byte[] byteBufferA;
    private static int pairCount;
    private static boolean dirty;
    private static int columnCount;
    private static boolean cancelled;
    private static boolean awayFlag;
    private static int focusIndex;
    private static int currentPage;

    /**
     * Maps the lowest set bit to a group: bit 0 to 0, bits 1-2 to 1, bits 3-5 to 2, bits 6-7 to 3.
     * Zero, or only higher bits, also gives 0, the same as bit 0. Example: 0x10 gives 2.
     */
    private static final int flagGroup(int i) {
        if ((i & 1) != 0) {
            return 0;
        } else if ((i & 6) != 0) {
            return 1;
        } else if ((i & 56) != 0) {
            return 2;
        } else {
            if ((i & 192) != 0) {
                return 3;
            }
            return 0;
        }
    }

    public static final void swapItems(int i, int i2) {
        Unit unit = menuItems[i];
        // Each item's frames field is set to its new index so it keeps matching its slot. Swapping
        // an index with itself leaves everything as it was.
        unit.frames = i2;
        menuItems[i2].frames = i;
        menuItems[i] = menuItems[i2];
        menuItems[i2] = unit;
    }

    private static final void updateSoftKeys(boolean z) {
        int i = 0;
        // The stream must be open before any loadImage call and is released at the end. The
        // awayFlag branch sets no screen and no bit, and an unmatched lastIndex leaves nextScreen
        // as it was.
        openStream("/k");
        if (competitionType == 8) {
            if (lastIndex == 7) {
                currentImage = loadImage(5579, 689);
                if (z) {
                    nextScreen = 36;
                } else {
                    nextScreen = 204;
                }
                i = 1;
            } else {
                currentImage = loadImage(4931, 648);
                switch (lastIndex) {
                    case 1:
                        if (z) {
                            nextScreen = 25;
                        } else {
                            nextScreen = 173;
                        }
                        i = 2;
                        break;
                    case 2:
                        if (z) {
                            nextScreen = 30;
                        } else {
                            nextScreen = 175;
                        }
                        i = 4;
                        break;
                    case 3:
                        if (z) {
                            nextScreen = 33;
                        } else {
                            nextScreen = 176;
                        }
                        i = 8;
                        break;
                    case 4:
                        if (z) {
                            nextScreen = 38;
                        } else {
                            nextScreen = 178;
                        }
                        i = 16;
                        break;
                }
            }
        } else if (competitionType != 10) {
            switch (lastIndex) {
                case 5:
                    currentImage = loadImage(8640, 424);
                    if (z) {
                        nextScreen = 27;
                    } else {
                        nextScreen = 93;
                    }
                    i = 256;
                    break;
                case 6:
                    currentImage = loadImage(8011, 629);
                    if (z) {
                        nextScreen = 26;
                    } else {
                        nextScreen = 92;
                    }
                    i = 128;
                    break;
                case 7:
                    currentImage = loadImage(9064, 528);
                    if (z) {
                        nextScreen = 31;
                    } else {
                        nextScreen = 101;
                    }
                    i = 32;
                    break;
                case 8:
                    currentImage = loadImage(9592, 608);
                    if (z) {
                        nextScreen = 28;
                    } else {
                        nextScreen = 100;
                    }
                    i = 64;
                    break;
                default:
                    currentImage = loadImage(10200, 482);
                    switch (lastIndex) {
                        case 1:
                            if (z) {
                                nextScreen = 24;
                            } else {
                                nextScreen = 91;
                            }
                            i = 512;
                            break;
                        case 2:
                            if (z) {
                                nextScreen = 29;
                            } else {
                                nextScreen = 94;
                            }
                            i = 1024;
                            break;
                        case 3:
                            if (z) {
                                nextScreen = 32;
                            } else {
                                nextScreen = 95;
                            }
                            i = 2048;
                            break;
                        case 4:
                            if (z) {
                                nextScreen = 37;
                            } else {
                                nextScreen = 96;
                            }
                            i = 4096;
                            break;
                    }
            }
        } else if (awayFlag) {
            if (!cancelled) {
                currentImage = loadImage(6880, 413);
            }
        } else if (lastIndex == 7) {
            currentImage = loadImage(7293, 718);
            i = 8192;
            if (z) {
                nextScreen = 35;
            } else {
                nextScreen = 274;
            }
        } else {
            currentImage = loadImage(6268, 612);
            i = 16384;
            if (z) {
                nextScreen = 34;
            } else {
                nextScreen = 271;
            }
        }
        if (z) {
            // Each case sets its own bit, and showPageImage tests the same flags by bit number, so
            // the values must stay single bits. The highest one used, 16384, keeps clear of the
            // short's sign bit. When no case matched, i is 0 and the flags are unchanged.
            optionFlags = (short) (optionFlags | i);
        }
        releaseResources();
    }

    private static final void selectSoftKey() {
        switch (competitionType) {
            case 8:
                nextScreen = 179;
                return;
            case 9:
                nextScreen = 98;
                return;
            case 10:
                nextScreen = 270;
                return;
            default:
                nextScreen = 199;
                return;
        }
    }

    private static final void buildAnimFrames() {
        int[] iArr;
        if (competitionType == 34) {
            if (!active) {
                int[] iArr2 = layouts[18];
                // Sized for exactly one triple starting with 255.
                currentLayout = new int[(iArr2.length - 3)];
                int length = iArr2.length;
                int i = 0;
                for (int i2 = 0; i2 < length; i2 += 3) {
                    if (iArr2[i2] != 255) {
                        currentLayout[i + 0] = iArr2[i2 + 0];
                        currentLayout[i + 1] = iArr2[i2 + 1];
                        currentLayout[i + 2] = iArr2[i2 + 2];
                        i += 3;
                    }
                }
            } else {
                currentLayout = layouts[18];
            }
        } else if (competitionType == 35) {
            iArr = layouts[18];
            // Sized for exactly four dropped triples. layouts[18] must hold four triples starting
            // with one of the five listed values, or the copy leaves zeros at the end or runs past
            // the array.
            currentLayout = new int[(iArr.length - 12)];
            int length2 = iArr.length;
            int i3 = 0;
            for (int i4 = 0; i4 < length2; i4 += 3) {
                if (iArr[i4] != 217 && iArr[i4] != 151 && iArr[i4] != 12 && iArr[i4] != 255 && iArr[i4] != 237) {
                    currentLayout[i3 + 0] = iArr[i4 + 0];
                    currentLayout[i3 + 1] = iArr[i4 + 1];
                    currentLayout[i3 + 2] = iArr[i4 + 2];
                    i3 += 3;
                }
            }
        } else {
            currentLayout = layouts[17];
        }
        initList(-1, 4);
    }

    private static final void drawItemGrid(int i, int i2, int i3) {
        int i4;
        int i5 = 36;
        int i6 = barHeight << 5;
        graphics.setColor(13948852);
        graphics.fillRect(0, 32, 130, i6);
        for (int i7 = 0; i7 < i; i7++) {
            // Cells are 31 pixels apart across and 32 down. With three columns and i2 at 0, item 4
            // sits at (36, 68).
            int i8 = (i2 + 5) + ((i7 % i3) * 31);
            int i9 = i5 + ((i7 / i3) * 32);
            if (cursorIndex == i7) {
                graphics.setColor(12320768);
                graphics.drawRect(i8 - 3, i9 - 3, 25, 29);
                graphics.setColor(16725525);
                graphics.drawRect(i8 - 2, i9 - 2, 23, 27);
            }
            int i10 = navOffset + i7;
            graphics.setColor(7042411);
            graphics.drawRect(i8 - 1, i9 - 1, 21, 25);
            graphics.setClip(i8, i9, 20, 24);
            // The crest image is a vertical strip of 24-pixel frames. Shifting it up by index * 24
            // under the 20x24 clip shows frame i10.
            graphics.drawImage(crestImage, i8, i9 - (i10 * 24), 20);
            if (compactLayout) {
                if (i10 != 0) {
                    // In compact layout every item except index 0 is overlaid with three copies of
                    // cursorImage, 8 pixels apart.
                    for (i4 = i9; i4 < i9 + 24; i4 += 8) {
                        graphics.drawImage(cursorImage, i8, i4, 20);
                    }
                }
            }
            graphics.setClip(0, 0, 130, 130);
        }
        int i11 = i6 + 32;
        drawStepBar(0, i11, 5, 130, 3);
        // mapTable holds pairs, and the second of each is a label index. Labels 174 and 177 move
        // on to the next entry whenever lastIndex is not -1.
        i4 = mapTable[((navOffset + cursorIndex) << 1) + 1];
        if (lastIndex != -1) {
            switch (i4) {
                case 174:
                    i4 = 175;
                    break;
                case 177:
                    i4 = 178;
                    break;
            }
        }
        drawText(labels[i4], 65, i11 + 8, 3);
        // The clip shows only columns 5-9 of arrowImage2, placed at x 18. The right arrow draws
        // the same 5x6 region with transform 2.
        graphics.setClip(18, i11 + 6, 5, 6);
        graphics.drawImage(arrowImage2, 13, i11 + 6, 20);
        graphics.setClip(0, 0, 130, 130);
        drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 2, 107, i11 + 6, 20);
    }

    private static final Image loadPageImage(int i, int i2) {
        int[] iArr;
        // Copies record i2 (five ints and two names) into slot i. The crop is chosen by
        // statTable[i][1].
        statTable[i] = new int[5];
        for (int i3 = 0; i3 < 5; i3++) {
            iArr = statTable[i];
            iArr[i3] = detailData[(i2 * 5) + i3];
        }
        labelTexts[i << 1] = clubNames[i2 << 1];
        labelTexts[(i << 1) + 1] = clubNames[(i2 << 1) + 1];
        return createClippedImage(backgroundImage4, statTable[i][1], 12, 8, 7);
    }

    public static final Image createClippedImage(Image image, int i, int i2, int i3, int i4) {
        // The image gets one extra pixel each way because drawRect's outline covers width+1 by
        // height+1 pixels. The source sits at (1,1), shifted up so row i of height i4 is in view.
        // Row 3 with height 7 starts the source at y -20.
        Image createImage = Image.createImage(i2 + 1, i3 + 1);
        Graphics graphics = createImage.getGraphics();
        graphics.drawImage(image, 1, 1 + (i * (-i4)), 20);
        graphics.setColor(0);
        graphics.drawRect(0, 0, i2, i3);
        return createImage;
    }

    public static final void loadGameData() {
        openStream("/r");
        loadResourceA(0, 808);
        closeStream();
        byte b = 0;
        fileDataB = new byte[20];
        fileDataA = new byte[30];
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        // Three bytes for fileDataA alternate with one count byte; fileDataB[10..19] keeps the running start of each group
        while (i3 < 10) {
            if (i2 == 0) {
                int i4 = i3 * 3;
                fileDataA[i4++] = resourceData[i++];
                fileDataA[i4++] = resourceData[i++];
                fileDataA[i4] = resourceData[i++];
                i2 = 1;
                continue;
            }
            fileDataB[i3] = resourceData[i++];
            fileDataB[i3 + 10] = b;
            b += fileDataB[i3];
            i3++;
            i2 = 0;
        }
        // Each fileDataC entry is 32 bytes, so the count total b sets its size. With 40 header
        // bytes in the 808 read, b can be at most 24. Counts 2 and 3 give starts 0 and 2 and a
        // running total of 5.
        int i4 = b << 5;
        fileDataC = new byte[i4];
        int i5 = 0;
        while (i4 != i5) {
            fileDataC[i5++] = resourceData[i++];
        }
        releaseResources();
    }

    private static final void fillPaletteEntries(int i, int[] iArr) {
        // The first triple is fixed. The ten triples after it fill the other 30 of the 33 slots,
        // and i becomes the byte offset of the entry's 32-byte block.
        iArr[0] = -25;
        iArr[1] = 0;
        iArr[2] = 1;
        int i2 = 3;
        i <<= 5;
        for (int i3 = 1; i3 < 11; i3++) {
            // Within an entry, bytes come in threes. The first is scaled by 27/128 and the second
            // by 15/128, both rounded to nearest; the third is a shift count. A byte of 100 gives
            // 21 and 12. Only 30 of the 32 bytes are read.
            iArr[i2++] = fileDataC[i++] * 27 + 64 >> 7;
            iArr[i2++] = fileDataC[i++] * 15 + 64 >> 7;
            iArr[i2++] = 1 << fileDataC[i++];
        }
    }

    private static final int[] loadPageTiles(int i) {
        int[] iArr = new int[33];
        fillPaletteEntries(decodeTileIndex(statTable[i][2]), iArr);
        return iArr;
    }

    private static final void startTextScroll(int i, int i2) {
        itemId = i;
        textWidth = textHeight(labels[itemId], '|');
        cursorY = 90;
        delayCount = 24;
    }

    private static final void updateTextScroll() {
        // Scrolls only when the text block is taller than the window; textWidth holds that height.
        // After 24 idle ticks it moves up one pixel on even activePlayer values. Once its bottom
        // clears the top, it wraps to just below the window.
        if (textWidth > volume) {
            if (delayCount != 0) {
                delayCount--;
                return;
            }
            if (activePlayer % 2 == 0) {
                cursorY--;
            }
            if (cursorY + textWidth < clipTop + 1) {
                cursorY = clipTop + volume;
            }
        }
    }

    public static final int decodeTileIndex(int i) {
        if ((i & 0x1000) != 0) {
            // Bit 12 picks the field layout. When it is set, the group is bits 8-11 and the offset
            // is bits 6-7. When it is clear, the group is bits 2-5 and the offset is bits 0-1. The
            // result is that group's start in fileDataB[10..19] plus the offset, so the group must
            // be 0-9. Example: 0x1345 gives group 3, offset 1, so fileDataB[13] + 1.
            return fileDataB[((i & 0xf00) >> 8) + 10] + ((i & 0xc0) >> 6);
        }
        return fileDataB[((i & 0x3c) >> 2) + 10] + (i & 3);
    }

    private static final void resetPageCache() {
        if (focusIndex == 48 || focusIndex == 50 || focusIndex == 49) {
            loadPlayers(false);
            // Reads statTable[0][2], so slot 0 must be filled first. Only focus 48-50 rebuilds it.
            helpLines = loadPageTiles(0);
            System.gc();
        }
    }

    private static void showPageImage() {
        openStream("/k");
        // A page with its bit set in optionFlags gets its own image from sizeTable. Any other page
        // gets the fixed image at offset 10682.
        if ((optionFlags & 1 << currentPage) != 0) {
            currentImage = loadImage(sizeTable[currentPage][0], sizeTable[currentPage][1]);
        } else {
            currentImage = loadImage(10682, 216);
        }
        releaseResources();
    }

    private static final void initChoiceList() {
        cursorIndex = 0;
        int[] iArr = choiceTable[2];
        int i = iArr.length - 1;
        currentLayout = new int[i * 3];
        for (int i2 = 0; i2 < i; i2++) {
            int i3 = i2 * 3;
            // Element 0 of choiceTable[2] is left out. Each other entry becomes a triple (value,
            // 0, -1), so four entries give three triples.
            currentLayout[i3] = iArr[i2 + 1];
            currentLayout[i3 + 1] = 0;
            currentLayout[i3 + 2] = -1;
        }
        initList(-1, 1);
        cursorTarget = 208;
        cursorDirection = -1;
    }

    private static final void loadCharMap(byte[] bArr, int i, int i2) {
        loadResourceA(i, i2);
        for (int i3 = 0; i3 < bArr.length; i3++) {
            bArr[i3] = -1;
        }
        for (int i3 = 0; i3 < i2; i3++) {
            // Builds an inverse lookup. The resource lists one character code per glyph, so bArr
            // maps a code to its glyph index and -1 means no glyph. bArr must cover every code
            // present. A repeated code keeps its last glyph, and past 128 glyphs the stored
            // indices wrap negative.
            bArr[resourceData[i3] & 0xff] = (byte) i3;
        }
    }

    public static final void setFont(Sprite sprite, byte[] bArr) {
        currentMenu = sprite;
        charMap = bArr;
        // Frame 0's height becomes the line height used by all text layout.
        bannerOffset = sprite.getSequenceHeight(0, 0);
    }

    public static final int charWidth(char c) {
        return currentMenu.getSequenceWidth(0, charMap[c]);
    }

    public static final int stringWidth(String str) {
        if (str == null) {
            return 0;
        }
        int length = str.length();
        if (length == 0) {
            return 0;
        }
        char[] cArr = new char[length];
        str.getChars(0, length, cArr, 0);
        int i = 0;
        int i2 = length;
        // Spaces and '|' count as 4 pixels, and characters with no glyph take the width of 'Z'.
        // "AB" with glyphs 5 and 6 wide gives 10.
        while (i2-- > 0) {
            char c = cArr[i2];
            if (c != ' ' && c != '|') {
                byte b = charMap[c];
                if (b == -1) {
                    b = charMap[90];
                }
                i += currentMenu.getSequenceWidth(0, b);
            } else {
                i += 4;
            }
        }
        // Neighbouring glyphs overlap by one pixel
        return i - (length - 1);
    }

    private static final String[] loadStrings(char c, int i) {
        String[] strArr = new String[i];
        DataInputStream stream = new DataInputStream(MusicMidlet.canvas.getClass()
                .getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(c)).toString()));
        int i2 = 0;
        while (i2 < i) {
            // Any failure discards the partial result and returns null, so callers must check for
            // null.
            try {
                strArr[i2] = stream.readUTF();
                i2++;
            } catch (Throwable e) {
                System.err.println(new StringBuffer().append("Error while loading strings: ").append(e.toString())
                        .toString());
                return null;
            }
        }
        return strArr;
    }

    private static void setTextClip(int i, int i2) {
        clipTop = i;
        volume = i2;
    }

    private static final int countLines(String str, char c) {
        // Counts separators plus one, so an empty string is still one line.
        int i = 0;
        int i2 = 0;
        do {
            i2 = str.indexOf(c, i2);
            i++;
            if (i2 != -1) {
                i2++;
            }
        } while (i2 != -1);
        return i;
    }

    public static final int textHeight(String str, char c) {
        // Lines are 3 pixels apart with no gap after the last one. With a glyph height of 8, two
        // lines give 19.
        return countLines(str, '|') * (bannerOffset + 3) - 3;
    }

    public static final void drawTextBlock(String str, char c, int i, int i2, int i3) {
        int lines = countLines(str, '|');
        int length = str.length();
        int i4 = 0;
        // Vertical alignment applies to the whole block. Each line is then drawn top-anchored,
        // with bits 0x02, 0x10 and 0x20 cleared and the horizontal bits passed through.
        if ((i3 & 0x40) != 0 || (i3 & 2) != 0) {
            i2 -= (lines * bannerOffset + (lines - 1) * 3) >> 1;
        }
        if ((i3 & 0x20) != 0) {
            i2 -= lines * bannerOffset + (lines - 1) * 3;
        }
        int i5 = i3 & ~0x32;
        graphics.setClip(0, clipTop, 130, volume);
        int indexOf;
        // Stops once a line starts below the text window, and skips lines that end above it.
        for (; i4 < length && i2 < clipTop + volume; i4 = indexOf + 1, i2 += bannerOffset + 3) {
            indexOf = str.indexOf('|', i4);
            if (indexOf == -1) {
                indexOf = length;
            }
            if (i2 + bannerOffset >= clipTop) {
                drawText(str.substring(i4, indexOf), i, i2, i5 | 0x10);
            }
        }
        graphics.setClip(0, 0, 130, 130);
    }

    public static final void drawText(String str, int i, int i2, int i3) {
        int length = str.length();
        char[] cArr = new char[length];
        int[][] glyphs = new int[length][2];
        int i4 = 0;
        str.getChars(0, length, cArr, 0);
        for (int i5 = 0; i5 < length; i5++) {
            if (cArr[i5] != ' ' && cArr[i5] != '|') {
                byte b = charMap[cArr[i5] & 0xff];
                if (b == -1) {
                    b = charMap[90];
                }
                glyphs[i5][0] = b;
                glyphs[i5][1] = currentMenu.getSequenceWidth(0, b);
                i4 += glyphs[i5][1];
            } else {
                glyphs[i5][0] = -1;
                glyphs[i5][1] = 4;
                i4 += 4;
            }
        }
        int width = i4 - (length - 1);
        // The anchor bits follow Graphics: HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32, BASELINE 64.
        // Baseline is treated like vertical centre, and left and top need no shift.
        if ((i3 & 0x42) != 0) {
            i2 -= bannerOffset >> 1;
        } else if ((i3 & 0x20) != 0) {
            i2 -= bannerOffset;
        }
        if ((i3 & 1) != 0) {
            i -= width >> 1;
        } else if ((i3 & 8) != 0) {
            i -= width;
        }
        for (int i6 = 0; i6 < length; i6++) {
            if (glyphs[i6][0] != -1) {
                Sprite sprite = currentMenu;
                sprite.frame = glyphs[i6][0];
                sprite.dataOffset = sprite.frameStart + sprite.frame * (4 * sprite.frameCount);
                currentMenu.draw(i, i2, 0, false);
            }
            // Advancing by width minus one overlaps neighbouring glyphs by a pixel, which matches
            // stringWidth.
            i += glyphs[i6][1] - 1;
        }
    }

    /**
     * Builds the 20-byte config record. Multi-byte fields are stored high byte first. featureFlags
     * keeps only its low 24 bits; the sizes and optionFlags keep 16 bits each.
     */
    private static final byte[] buildRecordHeader() {
        // Ties the record to the MIDlet-Version property, since any change to that string changes
        // bytes 0-3. getAppProperty returns null for an absent property, so the property must be
        // set.
        int hashCode = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] bArr = new byte[20];
        bArr[0] = (byte) (hashCode >> 24);
        bArr[1] = (byte) ((hashCode >> 16) & 255);
        bArr[2] = (byte) ((hashCode >> 8) & 255);
        bArr[3] = (byte) (hashCode & 255);
        bArr[4] = fxVolume;
        bArr[5] = clubFlags;
        // Four 1-based choices are packed into one byte: choiceTable[3] in bit 0, [4] in bits 1-2,
        // [1] in bits 3-4 and [0] from bit 5 up. Each must stay within its field (1-2, 1-4, 1-4,
        // 1-8) or it spills into the next. Choices 2, 3, 1, 2 give 1 + 4 + 0 + 32 = 37.
        bArr[6] = (byte) ((choiceTable[3][0] - 1) + ((choiceTable[4][0] - 1) << 1) + ((choiceTable[1][0] - 1) << 3) + ((choiceTable[0][0] - 1) << 5));
        bArr[7] = difficulty2;
        bArr[8] = (byte) ((featureFlags >> 16) & 255);
        bArr[9] = (byte) ((featureFlags >> 8) & 255);
        bArr[10] = (byte) (featureFlags & 255);
        bArr[11] = difficulty;
        bArr[12] = (byte) ((cupRecordSize >> 8) & 255);
        bArr[13] = (byte) (cupRecordSize & 255);
        bArr[14] = (byte) ((defaultRecordSize >> 8) & 255);
        bArr[15] = (byte) (defaultRecordSize & 255);
        bArr[16] = (byte) ((highScoreC >> 8) & 255);
        bArr[17] = (byte) (highScoreC & 255);
        bArr[18] = (byte) ((optionFlags >> 8) & 255);
        bArr[19] = (byte) (optionFlags & 255);
        return bArr;
    }

    private static final void saveConfig() {
        // The length must match the 20 bytes that buildRecordHeader produces.
        saveRecord("cnf", buildRecordHeader(), 20);
    }

    private static final void initLevelState() {
        int i;
        int size;
        dirty = false;
        pairCount = 0;
        int i2;
        if (competitionType == 8) {
            i = 20;
            size = 320;
            maxMoves = 19;
            byteBufferA = new byte[20];
            i2 = 20;
            // Fills byteBufferA with 0..19 in order, counting down. maxMoves is one less than the
            // slot count.
            while (true) {
                int i3 = i2 - 1;
                if (i2 <= 0) {
                    break;
                }
                byteBufferA[i3] = (byte) i3;
                i2 = i3;
            }
            altLayout = false;
            columnCount = 0;
            choiceTable[10][0] = 2;
        } else if (competitionType == 10) {
            i = 10;
            size = 160;
            maxMoves = 9;
            cancelled = false;
            indexBuffer = new int[10];
            byteBufferA = new byte[10];
            i2 = 10;
            while (true) {
                int i4 = i2 - 1;
                if (i2 <= 0) {
                    break;
                }
                byteBufferA[i4] = (byte) i4;
                i2 = i4;
            }
            altLayout = false;
            columnCount = 0;
            awayFlag = false;
            choiceTable[10][0] = 2;
        } else {
            int shift;
            // Sets the slot count: 32 for lastIndex 7, and 16 for 6 or above 7. From round 4 on,
            // the count is halved and the shift drops from 4 to 1. lastIndex 7 in round 2 gives 32
            // << 4 = 512 scores; in round 5 it gives 16 << 1 = 32.
            if (lastIndex > 5) {
                if (lastIndex == 7) {
                    i = 32;
                    maxMoves = 7;
                    columnCount = 3;
                } else {
                    i = 16;
                    maxMoves = 6;
                    columnCount = 2;
                }
                if (currentRound <= 3) {
                    shift = 4;
                    altLayout = true;
                    byteBufferA = new byte[i];
                    i2 = i;
                    while (true) {
                        int i3 = i2 - 1;
                        if (i2 <= 0) {
                            break;
                        }
                        byteBufferA[i3] = (byte) i3;
                        i2 = i3;
                    }
                    // choiceTable[10][0] is 2 wherever byteBufferA is rebuilt as 0..n-1, and 1
                    // otherwise. In those other branches byteBufferA keeps its earlier contents.
                    choiceTable[10][0] = 2;
                } else {
                    shift = 1;
                    i >>= 1;
                    altLayout = false;
                    choiceTable[10][0] = 1;
                }
            } else {
                shift = 1;
                i = 16;
                maxMoves = 4;
                columnCount = 3;
                altLayout = false;
                choiceTable[10][0] = 1;
            }
            size = i << shift;
        }
        // pointBuffer holds three ints per slot. scoreTable holds the slot count shifted by shift,
        // so 320 for 20 slots and 160 for 10.
        pointBuffer = new int[(i * 3)];
        scoreTable = new short[size];
        slotsPerPage = i;
    }
}
