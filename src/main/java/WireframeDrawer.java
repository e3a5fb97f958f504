/**
 * Draws scrolling stripes, lines through projected vertices, three dots and an ellipse, all placed
 * from Arena.centerX/centerY in an area 130 pixels wide.
 */
public final class WireframeDrawer {

    /**
     * 3502500 is 2342² - 1408², so magnitude (1871) is where a circle of radius 2342 around
     * (10624, 0) meets x 9216. The fields below depend on it and on each other, so they must keep
     * this order.
     */
    private static final int magnitude =
            MathUtil.sqrt(3502500);
    private static final int cos2Third =
            MathUtil.arcSin(((magnitude << 8) / 2342));
    private static final int sin2Third =
            (MathUtil.cos((2 * cos2Third) / 3) * 2342) >> 8;
    private static final int cos1Third =
            (MathUtil.sin((2 * cos2Third) / 3) * 2342) >> 8;
    private static final int sin1Third =
            (MathUtil.cos(cos2Third / 3) * 2342) >> 8;
    private static final int scaleBase =
            (MathUtil.sin(cos2Third / 3) * 2342) >> 8;
    /**
     * Pairs of (lateral, depth). 8282 is 10624 - 2342, and the points between it and ±magnitude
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
        9216, magnitude,
        10624 - sin2Third, cos1Third,
        10624 - sin1Third, scaleBase,
        8282, 0,
        10624 - sin1Third, -scaleBase,
        10624 - sin2Third, -cos1Third,
        9216, -magnitude
    };
    /**
     * The low 5 bits of each byte give a point number. Bit 5 negates that point's screen x, bit 6
     * ends the path, and the sign bit ends it and replays it with every x negated.
     */
    private static final byte[] edgeIndices = {
        0, 32, 35, 3, 64, 1, 66, 4, 5, 6, -121, 8, 9, 10, -117, 14, 15, -112,
        17, 18, 19, -108, 21, 22, 23, 24, 25, 26, -101
    };
    private static final byte[] tailIndices = {12, 13, 45};
    private static final int[] colors = {0x4E873C, 0x67AD4D};
    private static short[] rotatedPoints;

    /**
     * Fills the shared static table, so an instance must exist before drawWireframe runs. Height
     * is depth*144/256. The perspective scale over 65536 is 1756 at depth 0 and 1487 at depth
     * 8704.
     */
    public WireframeDrawer() {
        rotatedPoints = new short[vertices.length];
        int count = vertices.length;
        while (true) {
            int index = count - 1;
            if (count > 1) {
                int depth = vertices[index];
                int lateral = vertices[index - 1];
                int height = (depth * 144) >> 8;
                // perspective divisor grows with the depth of the point
                int scale = 69694208 / (((depth * 211) >> 8) + 39673);
                rotatedPoints[index - 1] = (short) ((scale * lateral) >> 16);
                rotatedPoints[index] = (short) ((scale * height) >> 16);
                count = index - 1;
            } else {
                return;
            }
        }
    }

    public static final void releaseTable() {
        rotatedPoints = null;
    }

    public static final void drawWireframe() {
        // Stripes 32 pixels tall scroll with centerY; bit 5 of centerY picks the starting colour.
        int colorIndex = (Arena.centerY & 32) == 0 ? 0 : 1;
        int stripeY = 14 + (Arena.centerY & 31);
        if (stripeY != 14) {
            GameCanvas.graphics.setColor(colors[colorIndex]);
            GameCanvas.graphics.fillRect(0, 14, 130, stripeY);
        }
        while (stripeY < 114) {
            colorIndex ^= 1;
            GameCanvas.graphics.setColor(colors[colorIndex]);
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
                                    ? Arena.centerX + rotatedPoints[code & 63]
                                    : Arena.centerX - rotatedPoints[code & 63];
            int y = Arena.centerY - rotatedPoints[(code & 63) + 1];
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
        int length = tailIndices.length;
        while (length-- > 0) {
            int code = tailIndices[length] << 1;
            int x;
            if ((code & 64) == 0) {
                x = Arena.centerX + rotatedPoints[code];
            } else {
                code &= 63;
                x = Arena.centerX - rotatedPoints[code];
            }
            // Each dot is a 3x3 square centred on its point, kept if any column falls in 0 to 129.
            if (x >= -1 && x < 131) {
                GameCanvas.graphics.fillRect(
                        x - 1, Arena.centerY - rotatedPoints[code + 1] - 1, 3, 3);
            }
        }
        // The ellipse is 124 by 70, centred two pixels below centerY, and drawn only when it can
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
