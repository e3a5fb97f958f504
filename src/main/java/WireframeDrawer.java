/**
 * Draws the pitch: scrolling stripes, its lines through projected vertices, the three spots and the
 * centre circle, all placed from Arena.centerX/centerY in an area 130 pixels wide.
 */
public final class WireframeDrawer {

    /**
     * 3502500 is 2342² - 1408², so arcEndY (1871) is where a circle of radius 2342 around
     * (10624, 0) meets x 9216. The fields below depend on it and on each other, so they must keep
     * this order.
     */
    private static final int arcEndY =
            MathUtil.sqrt(3502500);
    private static final int arcAngle =
            MathUtil.arcSin(((arcEndY << 8) / 2342));
    private static final int arcTwoThirdsDx =
            (MathUtil.cos((2 * arcAngle) / 3) * 2342) >> 8;
    private static final int arcTwoThirdsY =
            (MathUtil.sin((2 * arcAngle) / 3) * 2342) >> 8;
    private static final int arcOneThirdDx =
            (MathUtil.cos(arcAngle / 3) * 2342) >> 8;
    private static final int arcOneThirdY =
            (MathUtil.sin(arcAngle / 3) * 2342) >> 8;
    /**
     * Pairs of (lateral, depth). 8282 is 10624 - 2342, and the points between it and ±arcEndY
     * lie on that circle at one and two thirds of its angle.
     */
    private static final int[] vertices = {
        13440, 8704,
        0, 8704,
        0, -8704,
        13440, -8704,
        13440, 5161,
        9216, 5161,
        9216, -5161,
        13440, -5161,
        13440, 2345,
        12032, 2345,
        12032, -2345,
        13440, -2345,
        0, 0,
        10624, 0,
        13184, 8704,
        13259, 8523,
        13440, 8448,
        13184, -8704,
        13218, -8576,
        13312, -8482,
        13440, -8448,
        9216, arcEndY,
        10624 - arcTwoThirdsDx, arcTwoThirdsY,
        10624 - arcOneThirdDx, arcOneThirdY,
        8282, 0,
        10624 - arcOneThirdDx, -arcOneThirdY,
        10624 - arcTwoThirdsDx, -arcTwoThirdsY,
        9216, -arcEndY
    };
    /**
     * The low 5 bits of each byte give a point number. Bit 5 negates that point's screen x, bit 6
     * ends the path, and the sign bit ends it and replays it with every x negated.
     */
    private static final byte[] edgeIndices = {
        0, 32, 35, 3, 64, 1, 66, 4, 5, 6, -121, 8, 9, 10, -117, 14, 15, -112,
        17, 18, 19, -108, 21, 22, 23, 24, 25, 26, -101
    };
    private static final byte[] spotIndices = {12, 13, 45};
    private static final int[] stripeColors = {0x4E873C, 0x67AD4D};
    private static short[] projectedPoints;

    /**
     * Fills the shared static table, so an instance must exist before drawPitch runs. Height
     * is depth*144/256. The perspective scale over 65536 is 1756 at depth 0 and 1487 at depth
     * 8704.
     */
    public WireframeDrawer() {
        projectedPoints = new short[vertices.length];
        int count = vertices.length;
        while (true) {
            int index = count - 1;
            if (count > 1) {
                int depth = vertices[index];
                int lateral = vertices[index - 1];
                int height = (depth * 144) >> 8;
                // perspective divisor grows with the depth of the point
                int scale = 69694208 / (((depth * 211) >> 8) + 39673);
                projectedPoints[index - 1] = (short) ((scale * lateral) >> 16);
                projectedPoints[index] = (short) ((scale * height) >> 16);
                count = index - 1;
            } else {
                return;
            }
        }
    }

    public static final void releaseTable() {
        projectedPoints = null;
    }

    public static final void drawPitch() {
        // Stripes 32 pixels tall scroll with centerY; bit 5 of centerY picks the starting colour.
        int colorIndex = (Arena.centerY & 32) == 0 ? 0 : 1;
        int stripeY = 14 + (Arena.centerY & 31);
        if (stripeY != 14) {
            GameCanvas.graphics.setColor(stripeColors[colorIndex]);
            GameCanvas.graphics.fillRect(0, 14, 130, stripeY);
        }
        while (stripeY < 114) {
            colorIndex ^= 1;
            GameCanvas.graphics.setColor(stripeColors[colorIndex]);
            GameCanvas.graphics.fillRect(0, stripeY, 130, 32);
            stripeY += 32;
        }
        GameCanvas.graphics.setColor(16777215);
        int pathStart = 0;
        int mirrored = 0;
        int lastX = 0;
        int lastY = 0;
        for (int index = 0; index < edgeIndices.length; index++) {
            int code = edgeIndices[index] << 1;
            int x =
                    ((code & 64) == 0)
                            == (mirrored == 0)
                                    ? Arena.centerX + projectedPoints[code & 63]
                                    : Arena.centerX - projectedPoints[code & 63];
            int y = Arena.centerY - projectedPoints[(code & 63) + 1];
            if (index != pathStart) {
                // A line is skipped only when both ends lie left of 0 or both lie right of 129.
                if ((lastX >= 0 || x >= 0) && (lastX < 130 || x < 130)) {
                    GameCanvas.graphics.drawLine(lastX, lastY, x, y);
                }
                // a path flagged at its end is traced a second time, mirrored
                if (mirrored == 0 && (code & 256) != 0) {
                    // Setting pathStart - 1 lets the loop increment land on pathStart. On the
                    // mirrored pass the same flag then ends the path.
                    index = pathStart - 1;
                    mirrored = 1;
                    continue;
                }
                if ((code & 384) != 0) {
                    pathStart = index + 1;
                    mirrored = 0;
                    continue;
                }
            }
            lastX = x;
            lastY = y;
        }
        int length = spotIndices.length;
        while (length-- > 0) {
            int code = spotIndices[length] << 1;
            int x;
            if ((code & 64) == 0) {
                x = Arena.centerX + projectedPoints[code];
            } else {
                code &= 63;
                x = Arena.centerX - projectedPoints[code];
            }
            // Each spot is a 3x3 square centred on its point, kept if any column falls in 0 to 129.
            if (x >= -1 && x < 131) {
                GameCanvas.graphics.fillRect(
                        x - 1, Arena.centerY - projectedPoints[code + 1] - 1, 3, 3);
            }
        }
        // The centre circle, an ellipse 124 by 70, centred two pixels below centerY, is drawn only when it can
        // reach the visible area.
        if (Arena.centerX < 192
                && Arena.centerX >= -62
                && Arena.centerY < 147
                && Arena.centerY >= -19) {
            GameCanvas.graphics.drawArc(
                    Arena.centerX - 62,
                    Arena.centerY - 33,
                    124,
                    70,
                    0,
                    360);
        }
    }
}
