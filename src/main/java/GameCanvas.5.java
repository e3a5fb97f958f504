import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom canvas for rendering in-game menus, field view, HUD and dialogs.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Radar chart axes, five rows: label index, direction of the small chart (1, 2), its label offset (3, 4),
     * direction of the large chart (5, 6) and its label offset (7, 8).
     */
    private static final int levelTable[][];

    /** Value pairs; the second value of each pair is the rank compared by {@link #selectEntry2(int)}. */
    private static final int relJUMPTABLE[];

    /** Number of pairs in {@link #relJUMPTABLE}. */
    private static final int cellSize;

    /** Option values per menu setting; element 0 of each row holds the index of the current choice. */
    public static final int choiceTable[][];

    private static final int valueList[];

    /** Graphics context used by the drawing helpers. */
    public static Graphics graphics;

    /** Whether menu items flagged in their high bit are shown disabled and skipped. */
    private static boolean compactLayout;

    private static boolean jPlus;

    /** Background image drawn at the bottom of the screen. */
    private static Image backdrop;

    /** Left end of the header row. */
    private static Image panelImage;

    /** End cap of the step bar. */
    private static Image buttonImage2;

    /** Left end of an enabled menu row. */
    private static Image barImage;

    /** Right end of an enabled menu row. */
    private static Image borderImage;

    /** Left end of a disabled menu row. */
    private static Image panelImage2;

    /** Right end of a disabled menu row. */
    private static Image barRightSelected;

    /** Left end of the selected menu row. */
    private static Image arrowImage;

    /** Right end of the selected menu row. */
    private static Image footerImage;

    /** Arrow strip, 5x6 pixels per frame. */
    private static Image arrowImage2;

    /** Background of the small radar chart. */
    private static Image backgroundImage3;

    /** Background of the large radar chart. */
    private static Image emblemImage;

    /** Checkbox states, 7 pixels high each. */
    private static Image backgroundImage4;

    /** Badge of the first team. */
    public static Image firstSelection;

    /** Badge of the second team. */
    public static Image awayBadge;

    /** Corner piece of the pitch drawing. */
    private static Image digitImage;

    /** Marker image. */
    private static Image cursorSprite;

    private static Image currentImage;

    private static Image backgroundImage;

    /** Player pip strip, 5x5 pixels per frame. */
    private static Image pipIcon;

    public static byte resourceData[];

    /** Colors indexed by {@code flagGroup}. */
    private static final int colorTable2[];

    /** Text strings. */
    public static String labels[];

    /** Default text renderer. */
    public static TextRenderer goalSprite;

    /** Alternate text renderer for titles and values. */
    public static TextRenderer awayMenu;

    /** Table used with {@link #goalSprite}. */
    public static final byte sineTable[];

    /** Table used with {@link #awayMenu}. */
    public static final byte cosineTable[];

    /** Text height used to size the list header. */
    public static int bannerOffset;

    public static String statusText;

    /** Number of used image cache slots. */
    private static int loadStep;

    /** Source images of the cache. */
    private static final Image cachedImages[];

    /** Transformed images of the cache. */
    private static final Image backImages[];

    /** Transform code of each cache entry. */
    private static final int cachedAlphas[];

    /** Flag stored with each cache entry. */
    private static final boolean cachedMirrors[];

    /** Alignment flags of the current menu list. */
    private static int dirtyIndex;

    /** Number of items in the current menu list. */
    private static int itemCount;

    /** X coordinate of item labels. */
    private static int labelX;

    /** Current menu items, three values each: label index, state, value table index. */
    private static int currentLayout[];

    /** Y coordinate of the first visible item. */
    private static int spriteIndex;

    /** Index of the selected item. */
    private static int cursorIndex;

    /**
     * Two strings per club; the name is at the odd index.
     */
    private static String clubNames[];

    /**
     * Five values per club.
     */
    private static int detailData[];

    /**
     * One row per team; element 3 holds five packed 4-bit chart values.
     */
    public static int statTable[][];

    /**
     * Two strings per team; the name is at the odd index.
     */
    private static String labelTexts[];

    private static int firstItem;

    /**
     * First entry after firstItem with a higher rank, or cellSize.
     */
    private static int endItem;

    /** Color of the second polygon in the large radar chart. */
    private static int highlightColor;

    /** Height of a banner. */
    private static int textWidth;

    /**
     * Shown as the value of menu items with format 14.
     */
    public static int gameSpeed;

    /**
     * Indexed by team start plus player: the first team starts at 0, the second at 16.
     */
    public static Unit menuItems[];

    /** Frame counter used for blinking and sliding effects. */
    public static int activePlayer;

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

        int freeSlot = loadStep;
        int i = loadStep;
        // Scans from the newest slot down, so freeSlot ends at the lowest empty index. If no slot
        // is empty it stays at loadStep and a new slot is appended.
        while (i-- > 0) {
            Image image2;
            // this transformation has already been applied to the image
            if ((image2 = cachedImages[i]) == image && cachedAlphas[i] == alpha) {
                // A hit needs the same image object and the same transform code. The mirror flag
                // is not compared, so a hit keeps the flag its entry was created with.
                return i;
            }

            // free slot for transformed image
            if (image2 == null) {
                freeSlot = i;
            }
        }

        if (freeSlot == loadStep) {
            // cache full
            if (loadStep >= 50) {
                // At most 50 entries. The -1 makes drawTransformed fall back to transforming at
                // draw time.
                return -1;
            }

            loadStep++;
        }

        // transform image
        cachedImages[freeSlot] = image;
        // The whole source image is transformed once and kept. drawTransformed then cuts regions
        // out of this copy instead of transforming on every draw.
        backImages[freeSlot] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), alpha);
        cachedAlphas[freeSlot] = alpha;
        cachedMirrors[freeSlot] = mirror;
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
            graphics.drawRegion(backImages[cachedIndex], image.getHeight() - y - boxHeight, x, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 3) {
            graphics.drawRegion(backImages[cachedIndex], image.getWidth() - x - boxWidth, image.getHeight() - y - boxHeight, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 6) {
            graphics.drawRegion(backImages[cachedIndex], y, image.getWidth() - x - boxWidth, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 2) {
            // For the mirror, x is counted from the right edge: a 12-wide region at x 5 in a
            // 30-wide image starts at x 13.
            graphics.drawRegion(backImages[cachedIndex], image.getWidth() - x - boxWidth, y, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 1) {
            graphics.drawRegion(backImages[cachedIndex], x, image.getHeight() - y - boxHeight, boxWidth, boxHeight, 0, xoff, yoff, anchor);
        } else if (intAlpha == 7) {
            graphics.drawRegion(backImages[cachedIndex], image.getHeight() - y - boxHeight, image.getWidth() - x - boxWidth, boxHeight, boxWidth, 0, xoff, yoff, anchor);
        } else if (intAlpha == 4) {
            // Transform 4 swaps the axes without reversing either, so the region starts at (y, x).
            graphics.drawRegion(backImages[cachedIndex], y, x, boxHeight, boxWidth, 0, xoff, yoff, anchor);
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
        graphics.drawImage(cursorSprite, x, y, anchor);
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
            drawTransformed(graphics, buttonImage2, 0, 0, 12, 12, 1, capX, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(buttonImage2, capX, y, Graphics.TOP | Graphics.LEFT);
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
            drawTransformed(graphics, buttonImage2, 0, 0, 12, 12, activated, rightX, y, Graphics.TOP | Graphics.LEFT);
            rightX += 12;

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
        graphics.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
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
        drawTransformed(graphics, panelImage, 0, 0, 20, 12, 2, x + width, y, Graphics.TOP | Graphics.LEFT);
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
            leftImage = panelImage2;
            rightImage = barRightSelected;
            color1 = 0x3B413B;
            color2 = 0x626262;
            color3 = 0x242424;
        } else {
            leftImage = barImage;
            rightImage = borderImage;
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
        final int dist = MathUtil.abs(8 - (activePlayer & 15));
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
        graphics.drawImage(arrowImage, 0 - dist, y, Graphics.TOP | Graphics.LEFT);

        // draw right end
        graphics.drawImage(footerImage, width + dist, y, Graphics.TOP | Graphics.RIGHT);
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
        graphics.drawImage(arrowImage2, x - alpha * 5, y, Graphics.VCENTER | Graphics.LEFT);
        graphics.setClip(0, 0, 130, 130);
        // draw right arrow
        drawTransformed(graphics, arrowImage2, alpha * 5, 0, 5, 6, 2, rightX, y, Graphics.VCENTER | Graphics.LEFT);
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
        setFont(awayMenu, cosineTable);
        drawText(labels[labelIndex], 65, y, 3);
        setFont(goalSprite, sineTable);
    }

    /**
     * Draws the header of a menu list and the divider above the list.
     *
     * @param labelIndex   Index of title text.
     */
    private static final void drawListHeader(int labelIndex) {
        drawDivider(0, 0, 130);
        setFont(awayMenu, cosineTable);
        // The header height is the text height plus 4, e.g. 14 for a text height of 10, and the
        // title is centred in it.
        final int titlebarHeight = bannerOffset + 4;
        graphics.setColor(0xA0ACA0);
        graphics.fillRect(0, 3, 130, titlebarHeight);
        drawText(labels[labelIndex], 65, 3 + (titlebarHeight >> 1), 3);
        setFont(goalSprite, sineTable);
        drawDivider(0, titlebarHeight + 3, 130);
        // This divider closes the textWidth-high space reserved above the list.
        drawDivider(0, spriteIndex - 3 - textWidth, 130);
    }

    /**
     * Draws the footer shown below the last menu entry.
     *
     * @param y            Y coordinate of footer.
     * @param font         Not used.
     */
    private static final void drawFooter(int y, int font) {
        if (compactLayout) {
            // With compactLayout set, label 132 is drawn near the top of the screen as well.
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
        dirtyIndex = menuPos;
        int visibleItems;
        if ((itemCount = currentLayout.length / 3) <= 3) {
            visibleItems = itemCount;
        } else {
            visibleItems = 3;
        }

        // Centres the visible rows, e.g. for 3 rows: (130 - 42) / 2 = 44.
        spriteIndex = y == -1 ? (130 - visibleItems * 14) >> 1 : y;
        // Flag 4 puts labels at the left margin, flag 8 at the right margin, and anything else
        // centres them at 65.
        if ((dirtyIndex & 4) != 0) {
            labelX = 4;
        } else if ((dirtyIndex & 8) != 0) {
            labelX = 126;
        } else {
            labelX = 65;
        }

        // select the first enabled item
        cursorIndex = 0;
        // With compactLayout set, at least one item must lack the high bit, otherwise this runs
        // past the end of currentLayout.
        while (compactLayout && (currentLayout[cursorIndex * 3 + 1] & 0x80000000) != 0) {
            cursorIndex++;
        }

        selectEntry(cursorIndex);
    }

    /**
     * Draws a list of menu items, including the selection cursor, content text and item values.
     */
    private static final void drawList() {
        int row = 0;
        final int drawItems;
        int cursorPos;
        if (itemCount <= 3) {
            drawItems = itemCount;
            cursorPos = cursorIndex;
        } else {
            // scrolling list: the selected item is always in the middle
            drawItems = 3;
            // The middle of the three rows holds the selection, so drawing starts one item before
            // it and wraps to the end. With 5 items and cursorIndex 0, the first row shows item 4.
            cursorPos = 1;
            int offset3;
            if ((offset3 = cursorIndex - 1) < 0) {
                offset3 = itemCount + offset3;
            }

            row = offset3 * 3;
        }

        // do for each visible line in the menu
        int y = spriteIndex;
        drawDivider(0, spriteIndex - 3, 130);
        for (int i = 0; i < drawItems; i++) {
            if (i == cursorPos) {
                // the selected menu item
                drawSlider(0, y, 130);
            } else {
                drawButtonRow(0, y, 106, compactLayout && (currentLayout[row + 1] & 0x80000000) != 0);
            }

            // draw item text
            drawText(labels[currentLayout[row]], labelX, y + 7, dirtyIndex | 2);
            // The high bit marks a disabled item and is masked out here. State 1 means the item
            // has a value with arrows. In a scrolling list only the middle row gets highlighted
            // arrows.
            if ((currentLayout[row + 1] & 0x7FFFFFFF) == 1) {
                // item has a value, draw arrows
                drawArrow(itemCount <= 3 ? i : i != cursorPos ? -1 : cursorIndex, 60, 121, y + 7);

                String text = null;
                int format = 0;
                // Format 14 shows gameSpeed. Format 0 shows the chosen number followed by label
                // 201. Any other format is a row of label indexes.
                if ((format = currentLayout[row + 2]) == 14) {
                    text = String.valueOf(gameSpeed);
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
            row += 3;
            // Wraps so that a scrolling list continues with the first item after the last.
            if (row >= currentLayout.length) {
                row = 0;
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
            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 5, 63, spriteIndex - 3 - 1 - 6, 0);
            drawTransformed(graphics, arrowImage2, 5, 0, 5, 6, 6, 63, bottom + 3 + 1, 0);
        }
    }

    /**
     * Draws a checkbox beginning at the given location.
     *
     * @param x      X coordinate of checkbox.
     * @param y      Y coordinate of checkbox.
     * @param alpha  State of the checkbox, selects the frame.
     */
    private static final void drawCheckbox(int x, int y, int alpha) {
        graphics.setColor(0);
        // drawRect covers 13x9 pixels; the clip shows one 11x7 frame inside the border.
        graphics.drawRect(x, y, 12, 8);
        graphics.setClip(x + 1, y + 1, 11, 7);
        // Frames are 7 pixels high and stacked vertically; alpha picks the frame.
        graphics.drawImage(backgroundImage4, x + 1, y + 1 - alpha * 7, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 130, 130);
    }

    /**
     * Draws a team entry and optionally its polygon in the small radar chart.
     *
     * @param index      Index of team tab.
     * @param y          Y coordinate of entry.
     * @param tableMode  Show the selected club with a checkbox instead of the team badge.
     * @param chart      Paint the polygon of the packed stats or not.
     */
    private static final void drawTabEntry(int index, int y, boolean tableMode, boolean chart) {
        final int x;
        final int marker;
        final int titleX;
        final Image sprite;
        final int anchor;

        if (index == 0) {
            // first tab
            x = 44;
            marker = 0xFF3615;
            titleX = 40;
            sprite = firstSelection;
            anchor = 10;
        } else if (index == 1) {
            // second tab
            x = 74;
            marker = 0x1DD6FF;
            titleX = 90;
            sprite = awayBadge;
            anchor = 6;
        } else {
            x = 37;
            marker = 0xFF3615;
            titleX = 53;
            sprite = firstSelection;
            anchor = 6;
        }

        String title = null;
        int details = 0;
        if (tableMode) {
            // detailData holds five values per club: element 1 is the checkbox state and element 3
            // the packed chart values.
            drawCheckbox(x, y, detailData[cursorIndex * 5 + 1]);
            // There are two strings per club or team, and the name is the odd one.
            title = clubNames[(cursorIndex << 1) + 1];
            details = detailData[cursorIndex * 5 + 3];
        } else {
            graphics.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);
            title = labelTexts[(index << 1) + 1];
            details = statTable[index][3];
        }

        drawText(title, titleX, y + 4, anchor);
        if (chart) {
            // five 4-bit values, one per axis; start at the last axis to close the polygon
            int radius = 3 * ((details >> 16) & 15) + 19;
            graphics.setColor(marker);
            // Axis values 0 to 15 give radii 19 to 64. Because levelTable directions are scaled by
            // 64, a value of 15 reaches the full direction vector. The start point is the last
            // axis, held in bits 16 to 19.
            int lastX = 65 + ((radius * levelTable[4][1]) >> 6);
            int lastY = 50 + ((radius * levelTable[4][2]) >> 6);
            for (int z = 0; z < 5; z++) {
                // Axis z is held in bits 4z to 4z + 3.
                int radius2 = 3 * ((details >> (z << 2)) & 15) + 19;
                int x3 = 65 + ((radius2 * levelTable[z][1]) >> 6);
                int y3 = 50 + ((radius2 * levelTable[z][2]) >> 6);
                graphics.drawLine(lastX, lastY, x3, y3);
                lastX = x3;
                lastY = y3;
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
        graphics.drawImage(backgroundImage3, 65, 50, Graphics.HCENTER | Graphics.VCENTER);

        // draw axis labels
        for (int i = 0; i < 5; i++) {
            // A label is placed at the centre, plus the full direction (the tip at value 15), plus
            // the axis label offset.
            drawText(labels[levelTable[i][0]], 65 + levelTable[i][1] + levelTable[i][3], 50 + levelTable[i][2] + levelTable[i][4], 33);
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
        // frames 0, or only one unit is shown (the other null or the same) and it has frames of 11
        // or more with gainLevel 1.
        final boolean isGoalkeeper = unit1 != null && (unit1.frames == 0 || (unit2 == null || unit2 == unit1) && unit1.frames >= 11 && unit1.gainLevel == 1)
                || unit2 != null && (unit2.frames == 0 || unit1 == null && unit2.frames >= 11 && unit2.gainLevel == 1);

        graphics.drawImage(emblemImage, 109, 51, Graphics.HCENTER | Graphics.VCENTER);

        // draw axis labels
        for (int i = 0; i < 5; i++) {
            int labelIndex;

            // the third axis shows the goalkeeper label instead
            if (i == 2 && isGoalkeeper) {
                labelIndex = 19;
            } else {
                labelIndex = levelTable[i][0];
            }

            drawText(labels[labelIndex], 109 + levelTable[i][5] + levelTable[i][7], 51 + levelTable[i][6] + levelTable[i][8], 33);
        }

        Unit unit = unit1;
        graphics.setColor(0x85C3D2);

        while (true) {
            if (unit != null) {
                // start at the last axis to close the polygon
                final int maxRadius = 3 * unit.attributes[4] + 19;
                // Same scaling as the small chart: radius 3 * value + 19, directions scaled by 64,
                // centre (109, 51).
                int lastX = 109 + ((maxRadius * levelTable[4][5]) >> 6);
                int lastY = 51 + ((maxRadius * levelTable[4][6]) >> 6);

                for (int i = 0; i < 5; i++) {
                    int attr;

                    if (i == 2 && isGoalkeeper) {
                        attr = unit.attributes[5];
                    } else {
                        attr = unit.attributes[i];
                    }

                    final int currentRadius = attr * 3 + 19;
                    int x = 109 + ((currentRadius * levelTable[i][5]) >> 6);
                    int y = 51 + ((currentRadius * levelTable[i][6]) >> 6);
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
     * @param trace      Three values per player: x offset, y offset, state flags.
     * @param x          X coordinate of the pitch centre line.
     * @param y          Not used.
     * @param h_name     Not used.
     * @param tableMode  If the second team is drawn, mirrored to the left.
     */
    private static final void drawBonusRow(int[] trace, int x, int y, int h_name, boolean tableMode) {
        // Four copies of the 28x16 corner piece, mirrored and flipped around the centre line at x
        // and the line between y 44 and 45.
        drawTransformed(graphics, digitImage, 0, 0, 28, 16, 0, x + 1, 45, Graphics.BOTTOM | Graphics.RIGHT);
        drawTransformed(graphics, digitImage, 0, 0, 28, 16, 2, x, 45, Graphics.BOTTOM | Graphics.LEFT);
        drawTransformed(graphics, digitImage, 0, 0, 28, 16, 1, x + 1, 44, Graphics.TOP | Graphics.RIGHT);
        drawTransformed(graphics, digitImage, 0, 0, 28, 16, 3, x, 44, Graphics.TOP | Graphics.LEFT);

        // the second team's players follow the first eleven
        final int firstPlayer = !tableMode ? 0 : 16;
        // trace holds three values per player, 33 for eleven players.
        int pos = 0;
        for (int player = 0; player < 11; player++) {
            final int baseX = x - 2;
            int trace_x;
            if (tableMode) {
                // The second team is mirrored: its x offsets run to the left of the centre line.
                trace_x = baseX - trace[pos++];
            } else {
                trace_x = baseX + trace[pos++];
            }
            // The y offsets are counted upward from 42.
            final int trace_y = 42 - trace[pos++];

            final int frame;
            if ((activePlayer & 4) == 0 && (0 & 1 << player) != 0) {
                frame = 4;
            } else {
                frame = flagGroup(trace[pos]);
            }
            pos++;

            // draw player pip
            graphics.setClip(trace_x, trace_y, 5, 5);
            graphics.drawImage(pipIcon, trace_x - frame * 5, trace_y, Graphics.TOP | Graphics.LEFT);

            // cross out players marked dead
            if (menuItems[firstPlayer + player].dead) {
                // The pip clip is still set, so the crossing line stays inside the 5x5 cell. The
                // full clip is restored only after the loop.
                graphics.setColor(0);
                graphics.drawLine(trace_x, trace_y, trace_x + 5, trace_y + 5);
            }
        }

        graphics.setClip(0, 0, 130, 130);
    }

    /**
     * Draws a labelled slot for a single flag.
     *
     * @param trace  Flag value, a single bit.
     * @param x      X coordinate of slot.
     * @param y      Y coordinate of slot.
     */
    private static final void drawIconSlot(int trace, int x, int y) {
        graphics.setColor(0x3B413B);
        graphics.fillRect(x, y, 15, 11);
        // The bottom 2-pixel strip takes the color of the flag's group.
        graphics.setColor(colorTable2[flagGroup(trace)]);
        graphics.fillRect(x, y + 9, 15, 2);
        // Only the single-bit values listed have their own label; any other value shows label 0.
        drawText(labels[1 == trace ? 229
                : 2 == trace ? 226
                : 4 == trace ? 232 : 8 == trace ? 228 : 16 == trace ? 233 : 32 == trace ? 231 : 128 == trace ? 234 : 64 == trace ? 227 : 0],
                x + 7, y + 5, 3);
    }

    /**
     * Draws the badge, name and score of one team.
     *
     * @param playerId  Team index.
     * @param y         Not used.
     */
    private static final void drawCounter(int playerId, int y) {
        final Image badge;
        final int x;
        final int nameX;
        final int nameAnchor;
        final int scoreX;
        final int scoreAnchor;

        if (playerId == 0) {
            // first team
            badge = firstSelection;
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
        drawText(labelTexts[(playerId << 1) + 1], nameX, 17, nameAnchor);

        // draw score with the alternate renderer
        setFont(awayMenu, cosineTable);
        // The score uses the alternate renderer; the default is restored after, as in
        // drawTitleBar.
        drawText(String.valueOf(Arena.stats[playerId]), scoreX, 17, scoreAnchor);

        // restore default renderer
        setFont(goalSprite, sineTable);
    }

    /**
     * Draws the score header with both teams.
     */
    private static final void drawSummary() {
        // Starting at -8 with width 106, the header ends at -8 + 20 + 106 + 20 = 138, so 8 pixels
        // are cut off on each side.
        drawHeaderRow(-8, 11, 106);
        drawText("-", 65, 17, 3);
        drawCounter(0, 17);
        drawCounter(1, 17);
    }

    /**
     * Draws a text banner at the specified location.
     *
     * @param text  Text to draw, lines separated by '|'.
     * @param y     Y coordinate of banner.
     */
    private static void drawBanner(String text, int y) {
        graphics.setColor(0x6B756B);
        // textWidth is the banner height, and two 1-pixel shadow lines follow below it.
        graphics.fillRect(0, y, 130, textWidth);
        graphics.setColor(0x384038);
        graphics.fillRect(0, y + textWidth, 130, 1);
        graphics.setColor(0x000000);
        graphics.fillRect(0, y + textWidth + 1, 130, 1);
        drawTextBlock(text, '|', 65, y + (textWidth >> 1), 3);
    }

    /**
     * Draws the extra score band in game modes above 3, followed by a divider.
     *
     * @param showMovement If the divider is drawn in any case.
     */
    private static final void drawScore(boolean showMovement) {
        if (Arena.gameMode > 3) {
            // draw full band
            graphics.setColor(0xA0ACA0);
            graphics.fillRect(0, 26, 130, 14);

            // Only the low byte of stats 2 and 3 is used. Mode 5 adds stats 4 and 5.
            int home = Arena.stats[2] & 0xFF;
            int away = Arena.stats[3] & 0xFF;
            if (Arena.gameMode == 5) {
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
     * Loads "/v" and initializes all 22 vehicles from it.
     */
    private static final void resetCards() {
        openStream("/v");
        int i = 22;
        // Vehicles are initialized from 21 down to 0 while "/v" is open. The stream is released
        // only after all 22.
        do {
            (Arena.vehicles[--i]).initChannel(i);
        } while (0 != i);

        releaseResources();
    }

    /**
     * Sets the first entry and finds the first following entry with a higher rank.
     *
     * @param index Index of first entry.
     */
    private static final void selectEntry2(int index) {
        firstItem = index;
        // Ranks are at the odd indexes of relJUMPTABLE.
        final int fromRate = relJUMPTABLE[(firstItem << 1) + 1];

        // The first entry never counts, since its rank is not greater than itself. Ranks 1, 1, 2
        // from index 0 give endItem 2. If no rank is higher, endItem is cellSize.
        for (int i = firstItem; i < cellSize; i++) {
            if (relJUMPTABLE[(i << 1) + 1] > fromRate) {
                endItem = i;
                return;
            }
        }

        // no higher rank found
        endItem = cellSize;
    }

}
