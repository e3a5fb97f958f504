import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite. frameData holds 4 bytes per entry. sequence holds (start, frame count) pairs
 * read as unsigned 16-bit values.
 */
public final class Sprite
{
    
    
    int frame;
    int frameCount;
    private Image images[];
    public byte[][] frameBuffers;
    private byte[] frameData;
    private short[] sequence;
    
    public int dataOffset;
    private int animType;
    private int ticks;
    int elapsed;
    public int flags;
    int anchor = 20;
    int frameTicks;
    int seqIndex, frameStart = -1;
    
    Sprite(int frameCount, byte[] frameData, short[] sequence)
    {
        this.frameCount = frameCount;
        this.images = new Image[this.frameCount];
        this.frameBuffers = new byte[this.frameCount][];
        this.frameData = frameData;
        this.sequence = sequence;
    }
    
    
    /**
     * Returns false and changes nothing when the sequence has no frames. With a = 1 the animation
     * loops. With a = 2 it counts as already finished. Any other value plays once and then holds
     * the last frame.
     */
    public final boolean playSequence(int sequenceIndex, int a)
    {
        if ((sequence[(sequenceIndex<<1)+1]&65535) == 0) return false;
        seqIndex = sequenceIndex<<1;
        animType = a;
        frame = 0;
        elapsed = 0;
        updateOffset(0);
        return true;
    }
    
    public final void setFrameTicks(int newFrameTicks, boolean reset)
    {
        this.frameTicks = newFrameTicks;
        if (ticks > frameTicks || reset) ticks = 0;
    }
    
    public final boolean hasSequence(int sequenceIndex)
    {
        if ((sequence[(sequenceIndex<<1)+1]&65535) != 0) return true;
        return false;
    }
    
    public final boolean isFinished()
    {
        if (animType == 2 && ticks >= frameTicks) return true;
        return false;
    }
    
    public final void setImage(int frameIndex, Image image)
    {
        this.images[frameIndex] = image;
        // While the match loads (state 6) the mirrored copy is cached at once, since the match
        // draws its sprites flipped; menu fonts are never flipped.
        if (GameCanvas.currentScreen == 6 )
            GameCanvas.getCachedImage(image, 2, false);
    }
    
    public final void updateOffset(int n)
    {
        int a = 0;
        // Each animation frame spans 4 * frameCount bytes of frameData.
        if (sequence != null) a = (sequence[seqIndex]&65535) + n*((sequence[seqIndex+1]&65535)*(frameCount<<2));
        if (frameStart != a)
        {
            frameStart = a;
        }
        dataOffset = frameStart + frame*(4*frameCount);
    }
    
    public final void advance()
    {
        if (frameData == null || ticks < frameTicks || animType == 2)
        {
            ticks++;
        } else
        {
            ticks = 0;
            frame++;
            int frames = (sequence[seqIndex+1]&65535)-1;
            if (animType == 1)
            {
                if (frame > frames) frame = 0;
            } else
            {
                // Stops at the last frame and marks the animation finished, so isFinished can
                // become true.
                if (frame >= frames)
                {
                    frame = frames;
                    animType = 2;
                }
            }
            dataOffset = frameStart + frame*(4*frameCount);
        }
        elapsed++;
    }
    
    private final int speedup_index(int n)
    {
        if (dataOffset < 0) return n<<2;
        else return dataOffset + (n<<2);
    }
    
    private int index(int sequenceIndex, int frameIndex)
    {
        int a = frameStart + frameIndex*(4*frameCount);
        if (a < 0) return sequenceIndex<<2;
        else return a + (sequenceIndex<<2);
    }
    
    /**
     * The low 13 bits of the first two bytes, times 4, give the position of this entry's data in
     * frameBuffers. Each frameBuffers entry holds its region at n..n+3: the first two region
     * bytes, then width, then height.
     */
    private final int readFrameSize(int index)
    {
        int a = (frameData[index]&31)<<8 | frameData[index+1]&255;
        return a<<2;
    }
    
    public final int getOffsetX(int frameIndex)
    {
        int index = speedup_index(frameIndex);
        int b_x = frameData[index+2];
        if ((flags & 2) == 0) return b_x;
        int n = readFrameSize(index);
        // When flipped, the offset is mirrored using the width, so the image stays anchored on the
        // same side.
        return 1 - (frameBuffers[frameIndex][n+2]&255) - b_x;
    }
    
    public final int getOffsetY(int frameIndex)
    {
        int index = speedup_index(frameIndex);
        int b_y = frameData[index+3];
        if ((flags & 1) == 0) return b_y;
        int n = readFrameSize(index);
        return 1 - (frameBuffers[frameIndex][n+3]&255) - b_y;
    }
    
    public final short getWidth(int frameIndex)
    {
        int index = speedup_index(frameIndex);
        int n = readFrameSize(index);
        return (short)(frameBuffers[frameIndex][n+2]&255);
    }
    
    public final short getSequenceWidth(int sequenceIndex, int frameIndex)
    {
        int index = index(sequenceIndex, frameIndex);
        int n = readFrameSize(index);
        return (short)(frameBuffers[sequenceIndex][n+2]&255);
    }
    
    public final short getHeight(int frameIndex)
    {
        int index = speedup_index(frameIndex);
        int n = readFrameSize(index);
        return (short)(frameBuffers[frameIndex][n+3]&255);
    }
    
    public final short getSequenceHeight(int sequenceIndex, int frameIndex)
    {
        int index = index(sequenceIndex, frameIndex);
        int n = readFrameSize(index);
        return (short)(frameBuffers[sequenceIndex][n+3]&255);
    }
    
    public final void draw(int x, int y, int frameIndex, boolean setFlags)
    {
        int index = speedup_index(frameIndex);
        int n = readFrameSize(index);
        int width = frameBuffers[frameIndex][n+2]&255;
        // A width of 0 marks an empty frame, so nothing is drawn.
        if (width == 0) return;
        int top = frameBuffers[frameIndex][n]&255;
        int height = frameBuffers[frameIndex][n+3]&255;
        Graphics g = GameCanvas.graphics;
        GameCanvas.drawTransformed(g, images[frameIndex], top, frameBuffers[frameIndex][n+1]&255, width, height, setFlags ? flags : 0, x + getOffsetX(frameIndex), y + getOffsetY(frameIndex), 20);
    }
}
