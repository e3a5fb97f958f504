import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private static final int[][] dataTables;
    private static final int[] relJUMPTABLE;
    private static int[][] layouts;
    public static final int[][] choiceTable;
    private static final int[] colorTable;
    public static int heldKeys2;
    public static Graphics graphics;
    private static boolean compactLayout;
    private static boolean hasSecondUrl;
    private static Image buttonImage;
    private static Image panelImage;
    private static Image borderImage;
    private static Image panelImage2;
    private static Image barRightSelected;
    private static Image[] images;
    private static Image[] extraImages;
    private static Image arrowImage2;
    private static Image plateImage;
    private static Image backgroundImage4;
    public static Image firstSelection;
    public static Image awayBadge;
    private static Image backgroundImage;
    private static Image imageBackdrop;
    private static InputStream resourceStream;
    public static byte[] resourceData;
    public static byte[] pageBuffer;
    private static int lastIndex;
    public static String[] labels;
    private static String[] defaultLabels;
    public static Sprite goalSprite;
    public static final byte[] sineTable;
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
    private static boolean altLayout;
    private static boolean dirty;
    private static int columnCount;
    private static int[] indexBuffer;
    private static int[] entries;
    private static int[] currentLayout;
    private static int cursorIndex;
    private static String disclaimerText;
    private static int focusIndex;
    private static int cursorRow;
    public static int competitionType;
    private static String[] clubNames;
    private static int previousRow;
    private static int previousColumn;
    private static int previousPage;
    private static int previousOffset;
    public static int[][] statTable;
    private static String[] labelTexts;
    private static int firstItem;
    private static int endItem;
    private static boolean isWaiting;
    private static int highlightColor;
    private static int pendingIndex;
    public static int pageCount;
    private static int[] helpLines;
    public static int inputEvent;
    private static int anchorY;
    private static int anchorYAlt;
    private static int delayCount;
    public static int cursorDirection;
    public static int cursorTarget;
    public static Unit[] menuItems;
    public static int activePlayer;
    private static int dirtyFlags;


    // Sets the end of the visible range and finds the first item that still fits before it.
    private static final void findScrollStart(int end) {
        endItem = end;
        // end must be at least 1. Only odd entries of relJUMPTABLE are read, so end 3 reads relJUMPTABLE[5].
        // The walk goes backwards over items whose value is not below the threshold.
        int threshold = relJUMPTABLE[(endItem << 1) - 1];
        int index = endItem;
        while (true) {
            int previous = index - 1;
            if (previous >= 0) {
                if (relJUMPTABLE[(previous << 1) + 1] < threshold) {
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

    private static final void drawLevelMenu() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(16, anchorYAlt);
            drawStepBar(0, 13, 76, 130, 0);
            graphics.drawImage(firstSelection, 93, 15, 20);
            drawText(labelTexts[1], 110, 19, 6);
            graphics.setColor(0);
            graphics.fillRect(0, 35, 85, 79);
            if (firstItem > 0) {
                drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 5, 83, 29, 24);
            }
            if (endItem < 16) {
                drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 6, 83, 115, 24);
            }
            int y = 36;
            for (int item = firstItem; item < endItem; item++) {
                int plateColor = 3883323;
                if ((item & 1) != 0) {
                    plateColor = 6648165;
                }
                int rowColor;
                if (cursorIndex != item) {
                    if (pendingIndex == item) {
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
                    if ((partner = menuItems[cursorIndex].partner) != null) {
                        graphics.setColor(0);
                        graphics.fillRect(2, 17, 74, 13);
                        drawIconSlot(partner.gainLevel, 3, 18);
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
                graphics.drawImage(plateImage, 2 - (menuItems[item].buttons << 3), y + 1, 20);
                graphics.setClip(0, 0, 130, 130);
                if (!isWaiting) {
                    if (item < 11) {
                        drawIconSlot(helpLines[item * 3 + 2], 12, y);
                    } else {
                        drawIconSlot(menuItems[item].gainLevel, 12, y);
                    }
                } else {
                    graphics.setColor(2894892);
                    graphics.fillRect(12, y, 15, 11);
                    graphics.setColor(12566463);
                    graphics.fillRect(12, y + 3, 15, 4);
                    if (menuItems[item].energy < 32768) {
                        graphics.setColor(13115938);
                    } else {
                        graphics.setColor(3117877);
                    }
                    // energy is a fraction of 65536. The multiply runs before the shift, so 32768
                    // gives a 7-pixel fill out of 15, and anything under half uses the other fill
                    // color.
                    graphics.fillRect(12, y + 3, 15 * menuItems[item].energy >> 16, 4);
                    graphics.setColor(0);
                    graphics.drawRect(12, y + 3, 15, 4);
                }
                graphics.setColor(rowColor);
                graphics.fillRect(28, y, 56, 11);
                drawText(menuItems[item].label, 29, y + 5, 6);
                // marker flags drawn at the right edge of the row
                byte layer;
                int marker;
                // The order of these tests matters: bit 16 wins over bit 4, which wins over the
                // bit-3 and bit-8 checks. In marker, bits 2 or 4 draw the main flag (bit 2 picks
                // the first color) and bit 16 draws a second flag. Bits 1 and 8 make the matching
                // flag appear only when activePlayer has bit 2 or 4 set. For example, 21 = 16+4+1
                // draws the second flag always and the main flag conditionally.
                if ((layer = menuItems[item].layer) == 0) {
                    marker = 0;
                } else if ((layer & 16) != 0) {
                    marker = 2;
                } else if ((layer & 4) != 0) {
                    marker = 3;
                } else if ((layer & 3) == 0) {
                    marker = 4;
                } else if ((layer & 8) != 0) {
                    marker = 21;
                } else if ((layer & 3) == 3) {
                    marker = 29;
                } else {
                    marker = 5;
                }
                if ((marker & 6) != 0 && (((marker & 1) == 0) || ((activePlayer & 6) != 0))) {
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
                if ((marker & 16) != 0 && (((marker & 8) == 0) || ((activePlayer & 6) != 0))) {
                    graphics.setColor(16770048);
                    graphics.fillRect(77, y + (11 - bannerOffset >> 1) + 1, 4, bannerOffset);
                    graphics.setColor(0);
                    graphics.drawRect(77, y + (11 - bannerOffset >> 1) + 1, 3, bannerOffset - 1);
                }
                y += 11;
            }
            drawPanel(88, 31, 42, 40);
            if (pendingIndex != -1) {
                drawStatGraph(menuItems[pendingIndex], menuItems[cursorIndex]);
            } else {
                drawStatGraph(null, menuItems[cursorIndex]);
            }
            graphics.setColor(13948852);
            graphics.fillRect(97, 75, 24, 52);
            graphics.setColor(0);
            graphics.drawRect(97, 75, 23, 51);
            int slotY = 77;
            drawIconSlot(menuItems[cursorIndex].gainLevel, 101, 77);
            // up to three set bits of controlByte, empty slots after the eighth bit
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
                    if ((skill = menuItems[cursorIndex].controlByte & 1 << bit) != 0) {
                        slotY += 12;
                        drawIconSlot(skill, 101, slotY);
                        shown++;
                    }
                }
                bit++;
            }
        }
        drawPrompts(false);
        if ((heldKeys2 & 256) != 0) {
            cursorRow = focusIndex;
            return;
        }
        if ((heldKeys2 & 16) != 0) {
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
        } else if ((heldKeys2 & 32) != 0) {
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
            if ((heldKeys2 & 12) != 0) {
                isWaiting = !isWaiting;
                return;
            }
            if ((heldKeys2 & 1) != 0) {
                // The first press marks the row. A second press on the same row just clears the
                // mark.
                if (pendingIndex == -1) {
                    pendingIndex = cursorIndex;
                    highlightColor = 14802767;
                    return;
                }
                if (pendingIndex != cursorIndex) {
                    // The XOR is true when both picks sit on the same side of the 11-row split
                    // (both below 11, or both 11 and up), so those rows simply trade places. A
                    // pick across the split goes to the pairing rules below instead.
                    if ((pendingIndex < 11) ^ (cursorIndex >= 11)) {
                        swapItems(pendingIndex, cursorIndex);
                    } else {
                        Unit unit3;
                        Unit unit4;
                        // unit3 is always the pick from the first 11 rows and unit4 the one from
                        // the rest, whichever was chosen first.
                        if (pendingIndex < 11) {
                            unit3 = menuItems[pendingIndex];
                            unit4 = menuItems[cursorIndex];
                        } else {
                            unit3 = menuItems[cursorIndex];
                            unit4 = menuItems[pendingIndex];
                        }
                        // These early returns skip the reset at the end, so the first pick stays
                        // marked and a different second row can be tried.
                        if (unit4.pendingFlags == 2) {
                            return;
                        }
                        if (unit3.dead || unit4.dead) {
                            return;
                        }
                        if (Arena.vehicles == null) {
                            swapItems(pendingIndex, cursorIndex);
                        } else if (unit3.partner != null) {
                            // An existing pair is undone only by picking both of its members.
                            // pageCount counts pairs, and this branch never lets it go past 3.
                            if (unit4.partner != unit3) {
                                return;
                            }
                            unit3.pendingFlags = 0;
                            unit3.partner = null;
                            unit4.pendingFlags = 0;
                            unit4.partner = null;
                            pageCount--;
                        } else {
                            if (unit4.partner != null || pageCount >= 3) {
                                return;
                            }
                            unit3.pendingFlags = 2;
                            unit3.partner = unit4;
                            unit4.pendingFlags = 1;
                            unit4.partner = unit3;
                            pageCount++;
                        }
                    }
                }
                pendingIndex = -1;
                highlightColor = 8766418;
            }
        }
    }

    // Moves the cursor in a grid of count items laid out in columns per row over rows rows.
    private static final void moveCursor(int count, int columns, int rows) {
        if ((heldKeys2 & 8) != 0) {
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
        if ((heldKeys2 & 4) != 0) {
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
        if ((heldKeys2 & 48) != 0) {
            if ((heldKeys2 & 16) != 0) {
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
            } else if ((heldKeys2 & 32) != 0) {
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
        loadCharMap(sineTable, 635, 123);
        (goalSprite = new Sprite(1, Arena.loadBytes(758, 492), null)).setImage(0, Arena.loadImage(1250, 1187));
        goalSprite.frameBuffers[0] = Arena.loadBytes(2437, 476);
        goalSprite.updateOffset(0);
        setFont(goalSprite, sineTable);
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
        // Without a disclaimer, cursorRow becomes 3, and both the text pass and delayCount are
        // skipped.
        if (disclaimerText == null) {
            cursorRow = 3;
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

    private static final void initSelection() {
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

    private static final void initTable() {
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
        cursorTarget = 208;
        cursorDirection = -1;
    }

    private static final void resetGame() {
        // layouts[0] is read as three-int entries. Three ints are left out of the copy, or six
        // when the layout is neither compact nor has a second URL. The leading entry is dropped
        // when not compact, the entry starting with 163 when compact with a second URL, and the
        // one starting with 139 when there is no second URL.
        int length = (layouts[0].length - (compactLayout || hasSecondUrl ? 3 : 6));
        int source = compactLayout ? 0 : 3;
        currentLayout = new int[length];
        int target = 0;
        while (target < length) {
            if (compactLayout && hasSecondUrl && layouts[0][source] == 163) {
                source += 3;
            } else if (!hasSecondUrl && layouts[0][source] == 139) {
                source += 3;
            }
            currentLayout[target] = layouts[0][source];
            target++;
            source++;
        }
        initList(44, 1);
        cursorTarget = 208;
        cursorDirection = -1;
        choiceTable[11][0] = 1;
        choiceTable[10][0] = 1;
        competitionType = -1;
        // -1 marks that nothing has been chosen yet.
        lastIndex = -1;
        previousRow = -1;
        previousColumn = -1;
        previousPage = -1;
        previousOffset = -1;
        // Per-game images and tables are dropped before System.gc() so their memory can be
        // reclaimed for the next game.
        firstSelection = null;
        awayBadge = null;
        images = null;
        extraImages = null;
        menuItems = null;
        statTable[0] = null;
        statTable[1] = null;
        pointBuffer = null;
        scoreTable = null;
        byteBufferA = null;
        indexBuffer = null;
        entries = null;
        System.gc();
    }

    private static final void drawResultScreen() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(97, anchorYAlt);
            // The box grows with columnCount. Width is 8 per column plus 66. Height is 16 plus 48,
            // 24, 12 and so on, halving per column. For example, columnCount 2 gives 82 by 88 at
            // left 24, centered in 130.
            int width = (columnCount << 3) + 66;
            int height = 16;
            for (int column = 0; column < columnCount; column++) {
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
            drawBracket(49, middleY, 0, 0, columnCount, false);
            drawBracket(81, middleY, 0, 0, columnCount, true);
            // backgroundImage stacks 32-pixel frames vertically. The clip shows one frame, chosen
            // from lastIndex, and anchor 17 is HCENTER|TOP.
            int imageY = 12 + ((height - 32) >> 1);
            graphics.setClip(51, imageY, 28, 32);
            int frame;
            switch (lastIndex) {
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
            graphics.drawImage(backgroundImage, 65, imageY - (frame << 5), 17);
            graphics.setClip(0, 0, 130, 130);
        }
        drawPrompts(false);
        if (inputEvent == 2) {
            if (currentRound != maxMoves && !dirty) {
                if (currentRound == 0) {
                    cursorRow = 37;
                } else {
                    cursorRow = 5;
                }
                previousColumn = -1;
                awayBadge = null;
                return;
            }
            cursorRow = 51;
            return;
        }
        if (inputEvent == 1) {
            if (entries != null && currentRound < maxMoves && !dirty) {
                cursorRow = 25;
                return;
            } else {
                cursorRow = 33;
                return;
            }
        }
    }

    private static final void drawScoreList() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(246, anchorY);
            drawFooter(30, 130);
            int y = 30;
            drawDivider(0, 27, 130);
            // entries must hold at least five values.
            for (int j = 0; j < 5; j++) {
                int entry = entries[j];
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
                drawCheckbox(15, y + 4, resourceData[dataOffset]);
                try {
                    // The name in pageBuffer is a 2-byte big-endian length followed by that many
                    // bytes, which is the readUTF format. The +2 covers the prefix. A bad name is
                    // logged and the rest of the row is still drawn.
                    int nameLength = ((pageBuffer[nameOffset] & 0xff) << 8 | pageBuffer[nameOffset + 1] & 0xff) + 2;
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pageBuffer, nameOffset, nameLength));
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
            cursorRow = focusIndex;
        }
    }

    private static final void drawPairList() {
        if (dirtyFlags != 0) {
            drawBackdrop();
            drawTitleBar(196, anchorY);
            if (firstItem > 0) {
                drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 5, 65, 14, 17);
            }
            if (firstItem + 5 < pairCount) {
                drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 6, 65, 107, 17);
            }
            int rows;
            if (pairCount > 5) {
                rows = 5;
            } else {
                rows = pairCount;
            }
            int y = 23;
            drawDivider(0, 20, 130);
            for (int j = 0; j < rows; j++) {
                int pair = j + firstItem;
                // pairIndices holds home and away club indices side by side. pointBuffer has three
                // ints per club: [0] is passed to loadTeam and [1] is drawn in the checkbox.
                byte home = pairIndices[pair << 1];
                byte away = pairIndices[(pair << 1) + 1];
                if ((pair & 1) != 0) {
                    graphics.setColor(10725237);
                } else if (pair == 0) {
                    graphics.setColor(8766418);
                } else {
                    graphics.setColor(13948852);
                }
                graphics.fillRect(0, y, 130, 16);
                drawCheckbox(12, y + 4, pointBuffer[home * 3 + 1]);
                drawText(clubNames[home], 28, y + 8, 6);
                drawCheckbox(106, y + 4, pointBuffer[away * 3 + 1]);
                drawText(clubNames[away], 102, y + 8, 10);
                drawText("-", 65, y + 8, 3);
                if (focusIndex == 48 || currentRound == maxMoves || dirty) {
                    int homeScore;
                    int awayScore;
                    // In this mode scoreTable has 2 shorts per club, otherwise 16. The score is
                    // read at offset 1 or 7 within the club's block.
                    if (competitionType == 9 && !altLayout) {
                        homeScore = (home << 1) + 1;
                        awayScore = (away << 1) + 1;
                    } else {
                        homeScore = (home << 4) + 7;
                        awayScore = (away << 4) + 7;
                    }
                    drawText(String.valueOf(scoreTable[homeScore]), 58, y + 8, 10);
                    drawText(String.valueOf(scoreTable[awayScore]), 72, y + 8, 6);
                }
                y += 16;
            }
            drawDivider(0, y, 130);
        }
        drawPrompts(false);
        if (inputEvent == 2 && entries != null && currentRound < maxMoves && !dirty) {
            cursorRow = 25;
            return;
        }
        // && binds tighter than ||, so this means inputEvent 2, or inputEvent 1 with focusIndex
        // 48. An inputEvent 2 that meets the round conditions is already handled above.
        if (inputEvent == 1 && focusIndex == 48 || inputEvent == 2) {
            if (competitionType != 9) {
                cursorRow = 31;
                return;
            } else {
                if (altLayout) {
                    cursorRow = 32;
                    return;
                } else {
                    cursorRow = 30;
                    return;
                }
            }
        } else if (inputEvent == 1) {
            if (!dirty) {
                // Only the first pair is carried into the next screen.
                previousRow = pairIndices[0];
                // firstSelection is built once and kept until resetGame clears it. awayBadge is
                // rebuilt on every selection.
                if (firstSelection == null) {
                    firstSelection = createClippedImage(backgroundImage4, statTable[0][1], 12, 8, 7);
                }
                previousColumn = pairIndices[1];
                openStream("/o");
                loadResourceA(0, 23037);
                closeStream();
                loadTeam(1, pointBuffer[previousColumn * 3]);
                releaseResources();
                awayBadge = createClippedImage(backgroundImage4, statTable[1][1], 12, 8, 7);
                cursorRow = 38;
                return;
            }
        } else if ((heldKeys2 & 16) != 0) {
            if (firstItem > 0) {
                firstItem--;
                return;
            }
        } else if ((heldKeys2 & 32) != 0 && firstItem + 5 < pairCount) {
            firstItem++;
        }
    }
}
