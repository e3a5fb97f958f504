/**
 * Fixed-point integer math with angles in 256ths of a turn and sines scaled by 256. It provides
 * sin and cos by table lookup, a binary-search arcSin that atan2 combines with approxLength,
 * bit-by-bit floor square roots, root-free approximate lengths, and 2D and 3D crossing and
 * nearness tests. All methods are static, and the only state is seed, which each nextRandom call
 * replaces.
 */
public final class MathUtil
{
  /**
   * Index i holds the sine of i/256 of a turn times 256, so index 64 holds 256 and index 192 holds
   * -256.
   */
  private static final short[] sineTable = 
  {  0,   6,  13,  19,  25,  31,  38,  44,  
    50,  56,  62,  68,  74,  80,  86,  92,
    98,  104, 109, 115, 121, 126, 132, 137,
    142, 147, 152, 157, 162, 167, 172, 177,
    181, 185, 190, 194, 198, 202, 206, 209,
    213, 216, 220, 223, 226, 229, 231, 234,
    237, 239, 241, 243, 245, 247, 248, 250,
    251, 252, 253, 254, 255, 255, 256, 256,
    256, 256, 256, 255, 255, 254, 253, 252,
    251, 250, 248, 247, 245, 243, 241, 239,
    237, 234, 231, 229, 226, 223, 220, 216,
    213, 209, 206, 202, 198, 194, 190, 185,
    181, 177, 172, 167, 162, 157, 152, 147,
    142, 137, 132, 126, 121, 115, 109, 104,
    98,  92,  86,  80,  74,  68,  62,  56,
    50,  44,  38,  31,  25,  19,  13,  6,
    0,  -6, -13, -19, -25, -31, -38, -44,
    -50, -56, -62, -68, -74, -80, -86, -92,
    -98, -104,-109,-115,-121,-126,-132,-137,
    -142,-147,-152,-157,-162,-167,-172,-177,
    -181,-185,-190,-194,-198,-202,-206,-209,
    -213,-216,-220,-223,-226,-229,-231,-234,
    -237,-239,-241,-243,-245,-247,-248,-250,
    -251,-252,-253,-254,-255,-255,-256,-256,
    -256,-256,-256,-255,-255,-254,-253,-252,
    -251,-250,-248,-247,-245,-243,-241,-239,
    -237,-234,-231,-229,-226,-223,-220,-216,
    -213,-209,-206,-202,-198,-194,-190,-185,
    -181,-177,-172,-167,-162,-157,-152,-147,
    -142,-137,-132,-126,-121,-115,-109,-104,
    -98, -92, -86, -80, -74, -68, -62, -56,
    -50, -44, -38, -31, -25, -19, -13, -6};
    private static long seed;
    
    
    static  {seed = System.currentTimeMillis();}
    
    public static final int abs(int i) { return i >= 0 ? i : -i; }
    public static final int max(int a, int b) { return a >= b ? a : b; }
    public static final int min(int a, int b) { return a < b ? a : b; }
    /**
     * Bits 17..47 of the new state form a non-negative 31-bit int, so the result lies in
     * 0..bound-1 for a positive bound; a bound of 0 throws ArithmeticException.
     */
    public static final int nextRandom(int bound) {
        // 48-bit linear congruential generator
        return (int) ((seed = seed * 25214903917L + 11L & 0xffffffffffffL) >>> 17) % bound;
    }
    /**
     * Masking with 255 wraps any angle into one turn, so sin(-64) reads index 192; cos adds a
     * quarter turn, 64, before the same lookup.
     */
    public static final int sin(int angle) { return sineTable[angle & 255]; }
    public static final int cos(int angle) { return sineTable[angle + 64 & 255]; }
    /**
     * Binary search over the first quarter for the angle of a sine, rounded down: the largest angle whose
     * sine is below the given one. sine is expected in -256..256; a sine of 0 or below gives 256 minus the
     * angle of its magnitude.
     */
    public static final int arcSin(int sine) 
    {
        int negative;
        int low;
        int mid;

        if (sine > 0)
            { negative = 0; }
        else
            { negative = 1; sine = -sine; }
        // For a positive sine the loop keeps sineTable[low] < sine <= sineTable[high] and ends
        // when high is low + 1. Example: sine 128 visits 32, 16, 24, 20, 22, 21 and returns 21,
        // while sine -128 gives 256 - 21 = 235.
        mid = 32; low = 0; int high = 64;
        do
        {
            if (sineTable[mid] >= sine)
                 { high = mid; }
            else
                 { low = mid; }
        } while ((mid = low + high >> 1) != low);

        if (negative != 0)
             { mid = 256 - mid; }
        return mid;
    }
    
    /**
     * Divides y by the approximate length to get a sine in 256ths, then mirrors the angle to 128 -
     * angle when x is negative. A zero vector gives 0.
     */
    public static final int atan2(int x, int y) 
    {
        int length = approxLength(x, y);
        if (length == 0)
             { return 0; }
        // Example: x 3 and y 4 give length 5, a ratio of 1024 / 5 = 204 and an arcSin of 37, about
        // 52 degrees. approxLength can come out under the true length, which pushes the ratio past
        // 256; arcSin then returns 63.
        int angle = arcSin((y << 8) / length);

        // When x < 0 and y < 0 the mirrored value is negative, for example 128 - 235 = -107; sin
        // and cos wrap it through their mask.
        if (x >= 0)
             { return angle; }
        else { return 128 - angle; }
    }
    
    /**
     * Finds the floor root one result bit at a time, from 2^15 down. Setting root bit 2^k needs a
     * remainder of at least (2*root + 2^k) * 2^k, which is (twiceRoot | 2^k) << k. On success that
     * amount is subtracted and 2^(k+1) is added to twiceRoot. Negative input fails every test and
     * gives 0.
     */
    public static final int sqrt(int value) 
    {
        // twiceRoot holds twice the root found so far
        int twiceRoot;

        if (value >= 0x40000000)
        {
            value -= 0x40000000;
            twiceRoot = 65536;
        } 
        else
           { twiceRoot = 0; }

        int trial = (twiceRoot | 16384) << 14;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 32768;
        }

        trial = (twiceRoot | 8192) << 13;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 16384;
        }

        trial = (twiceRoot | 4096) << 12;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 8192;
        }

        trial = (twiceRoot | 2048) << 11;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 4096;
        }

        trial = (twiceRoot | 1024) << 10;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 2048;
        }

        trial = (twiceRoot | 512) << 9;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 1024;
        }

        trial = (twiceRoot | 256) << 8;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 512;
        }

        trial = (twiceRoot | 128) << 7;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 256;
        }

        trial = (twiceRoot | 64) << 6;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 128;
        }

        trial = (twiceRoot | 32) << 5;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 64;
        }

        trial = (twiceRoot | 16) << 4;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 32;
        }

        trial = (twiceRoot | 8) << 3;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 16;
        }

        trial = (twiceRoot | 4) << 2;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 8;
        }

        trial = (twiceRoot | 2) << 1;
        if (value >= trial)
        {
            value -= trial;
            twiceRoot |= 4;
        }

        // Example: sqrt(10) subtracts 4 at k = 1, leaving a remainder of 6 and twiceRoot 4. Then 6
        // >= 5 makes twiceRoot 6, and 6 >> 1 returns 3.
        if (value >= (twiceRoot | 1))
           { twiceRoot |= 2; }

        return twiceRoot >> 1;
    }
    
    public static final long sqrtLong(long value) 
    {
        long rest = value;
        int shift;

        // Counts the base-4 digits of value, so the loop below starts at the result's top bit.
        for (shift = 0; rest > 3L; shift++)
            { rest >>= 2; }

        long twiceRoot = 0L;

        for (; shift >= 0; shift--)
        {
            // This is the same trial as in sqrt. For value 10, shift starts at 1 and the loop
            // subtracts 4, then 5; twiceRoot ends at 6 and the result is 3.
            long trial = twiceRoot | (long)(1 << shift);
            trial <<= shift;
            if (value >= trial)
            {
                value -= trial;
                twiceRoot |= (long)(2 << shift);
            }
        }

        return twiceRoot >> 1;
    }

    public static final int length2D(int x, int y) 
    {
        // Squares can overflow int once |x| or |y| go above about 32767.
        return sqrt(x * x + y * y);
    }

    public static final int length3D(int x, int y, int z)
    {
        return sqrt(x * x + y * y + z * z);
    }

    public static final int maxAbs(int a, int b) 
    {
        if (a < 0)
            { a = -a; }
        if (b < 0)
            { b = -b; }
        return a <= b ? b : a;
    }

    /**
     * Estimates sqrt(a^2 + b^2) without a root as (123 * larger + 51 * smaller) >> 7 of the
     * magnitudes. Example: 3 and 4 give (492 + 153) >> 7 = 5. Two equal values v give about 1.36 *
     * v, against the true 1.41 * v.
     */
    public static final int approxLength(int a, int b)
    {
        if (a < 0)
            { a = -a; }
        if (b < 0)
            { b = -b; }
        return a <= b ? b * 123 + a * 51 >> 7 : a * 123 + b * 51 >> 7;
    }

    public static final int approxLength3D(int x, int y, int z)
    {
        if (x < 0)
            { x = -x; }
        if (y < 0)
            { y = -y; }
        if (z < 0)
            { z = -z; }

        int planar = x > y ? x * 123 + y * 51 >> 7 : y * 123 + x * 51 >> 7;

        return z > planar ? z * 123 + planar * 51 >> 7 : planar * 123 + z * 51 >> 7;
    }

    public static final boolean segmentsIntersect(int aStartX, int aStartY, int aEndX, int aEndY, int bStartX, int bStartY, int bEndX, int bEndY)
    {
        int a, b, c;

    // a*x + b*y = c is the line through segment A. The result is true only when B's ends lie on
    // different sides of A's line and A's ends lie on different sides of B's line. A point on a
    // line counts as not above it, so collinear segments give false.
    a = (aEndY - aStartY);
    b = (aStartX - aEndX);
    c = a * aStartX + b * aStartY;
        if (((a * bStartX + b * bStartY > c) ^ (a * bEndX + b * bEndY > c)))
        {
        a = (bEndY - bStartY);
        b = (bStartX - bEndX);
        c = a * bStartX + b * bStartY;
            return (((a * aStartX + b * aStartY > c) ^ (a * aEndX + b * aEndY > c)));
        }
        else return false;
    }

    public static final boolean lineCrossesSegment(int startX, int startY, int endX, int endY, int lineX, int lineY, int dirX, int dirY)
    {
        int c1, c2;
    // c1 / c2 is the fraction s along start->end at which the segment meets the line through
    // (lineX, lineY) with direction (dirX, dirY).
    c1 = dirX * (startY - lineY) - dirY * (startX - lineX);
    c2 = dirY * (endX - startX) - dirX * (endY - startY);
    // Equal sign bits mean s >= 0, with zero counted as positive, and |c1| < |c2| means s < 1. A
    // segment parallel to the line has c2 = 0 and gives false.
    if ((c1 & Integer.MIN_VALUE) == (c2 & Integer.MIN_VALUE))
            { return abs(c1) < abs(c2); }
        else
            { return false; }
    }

    public static final boolean isNearSegment(int pointX, int pointY, int startX, int startY, int endX, int endY, int unusedRadius)
    {
    int vAB_x = endX - startX;
    int vAB_y = startY - endY;
    int vAO_x = pointX - startX;
    int vAO_y = pointY - startY;

        if (vAB_x == 0 && vAB_y == 0)
            { return (approxLength(vAO_x, vAO_y) < 62); }
        else
        {
        // Because vAB_y is negated, these tests read dot(AB, AP) >= 0 and dot(AB, BP) <= 0, so a
        // point beyond either end gives false.
        if (vAB_x * vAO_x >= vAB_y * vAO_y && vAB_x * (pointX - endX) <= vAB_y * (pointY - endY))
        {
            // |cross(AB, AP)| is the distance to the line times |AB|, so comparing it with 62 *
            // approxLength tests for a distance under about 62 without dividing.
            int S_ABO = abs(vAB_x * vAO_y + vAB_y * vAO_x);
            int l_AB = approxLength(vAB_x, vAB_y);

            return (S_ABO < 62 * l_AB);
        }
        return false;
        }
    }

    public static final boolean isNearLine(int toX, int toY, int toZ, int fromX, int fromY, int fromZ, int pointX, int pointY, int pointZ, int radius)
    {
    int lineDx = toX - fromX;
    int lineDy = toY - fromY;
    int lineDz = toZ - fromZ;
    int offsetX = fromX - pointX;
    int offsetY = fromY - pointY;
    int offsetZ = fromZ - pointZ;
    
    // True when the point lies within radius of the line through from and to: |line x offset|^2 <
    // |line|^2 * radius^2. The >> 8 on each product keeps int range, at the cost of precision.
    int lineLengthSq = (lineDx*lineDx + lineDy*lineDy + lineDz*lineDz) >> 8;
    int offsetSq = (offsetX*offsetX + offsetY*offsetY + offsetZ*offsetZ) >> 8;

    int dot = (lineDx*offsetX + lineDy*offsetY + lineDz*offsetZ) >> 8;

        // Lagrange's identity turns this into |line x offset|^2. Example: for a line from (0,0,0)
        // to (16,0,0) and the point (0,16,0), 1 * 1 - 0 = 1 is compared with 1 * (32*32 >> 8) = 4
        // for radius 32, so the result is true.
        int crossSq = offsetSq * lineLengthSq - dot*dot;

        return crossSq < lineLengthSq*((radius*radius) >> 8) ;
    }
}
