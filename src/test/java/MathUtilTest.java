import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fixed-point maths that steering, aiming and the ball's physics rest on. */
public class MathUtilTest {
    @Test
    public void sqrtIsTheRoundedDownRootOverTheWholeIntRange() {
        int[] values = {0, 1, 15, 16, 17, 7680, 2236962, 0x3fffffff, 0x40000000, Integer.MAX_VALUE};
        for (int i = 0; i < values.length; i++) {
            // The root is a long so that (root + 1) * (root + 1) cannot overflow: for
            // Integer.MAX_VALUE the root is 46340, and 46341 squared is 2147488281, past the int
            // range.
            long root = MathUtil.sqrt(values[i]);
            assertTrue(values[i] + "", root * root <= values[i] && (root + 1) * (root + 1) > values[i]);
        }
    }

    @Test
    public void atan2TurnsADirectionBackIntoItsAngleInEveryQuadrant() {
        for (int angle = 0; angle < 256; angle++) {
            int found = MathUtil.atan2(MathUtil.cos(angle) * 40, MathUtil.sin(angle) * 40);
            // approxLength overestimates near the diagonals, which lowers the sine by a few steps.
            int error = (found - angle) & 255;
            // The & 255 wraps the difference into 0..255, so up to 6 steps either way pass: angle
            // 0 found as 250 gives error 250.
            assertTrue("angle " + angle + " gave " + found, error <= 6 || error >= 250);
        }
    }

    @Test
    public void isNearSegmentMeasuresThePointItIsGiven() {
        // The segment (0, 0) to (1000, 0): a point 10 from its middle is within 62, one 200 off is not.
        assertTrue(MathUtil.isNearSegment(500, 10, 0, 0, 1000, 0, 62));
        assertFalse(MathUtil.isNearSegment(500, 200, 0, 0, 1000, 0, 62));
    }

    @Test
    public void nextRandomStaysBelowItsBound() {
        for (int i = 0; i < 1000; i++) {
            int r = MathUtil.nextRandom(7);
            assertTrue(r >= 0 && r < 7);
        }
        assertEquals(0, MathUtil.nextRandom(1));
    }
}
