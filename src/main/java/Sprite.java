import javax.microedition.lcdui.Image;

/**
 * An animated sprite. frameData holds 4 bytes per entry. sequence holds (start, frame count) pairs
 * read as unsigned 16-bit values. A frame has one entry per layer.
 */
public final class Sprite
{
    
    
    int frame;
    int layerCount;
    private Image layerImages[];
    public byte[][] rectTables;
    private byte[] frameData;
    private short[] sequence;
    
    public int dataOffset;
    private int playMode;
    private int ticks;
    int elapsed;
    public int flags;
    int anchor = 20;
    int frameTicks;
    int seqIndex, frameStart = -1;
    
    Sprite(int layerCount, byte[] frameData, short[] sequence)
    {
        this.layerCount = layerCount;
        this.layerImages = new Image[this.layerCount];
        this.rectTables = new byte[this.layerCount][];
        this.frameData = frameData;
        this.sequence = sequence;
    }
    
    
    /**
     * Returns false and changes nothing when the sequence has no frames. With mode = 1 the animation
     * loops. With mode = 2 it counts as already finished. Any other value plays once and then holds
     * the last frame.
     */
    public final boolean playSequence(int sequenceIndex, int mode)
    {
        if ((sequence[(sequenceIndex<<1)+1]&65535) == 0) return false;
        seqIndex = sequenceIndex<<1;
        playMode = mode;
        frame = 0;
        elapsed = 0;
        setFacing(0);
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
        if (playMode == 2 && ticks >= frameTicks) return true;
        return false;
    }
    
    public final void setImage(int layer, Image image)
    {
        this.layerImages[layer] = image;
        // While the match loads (state 6) the mirrored copy is cached at once, since the match
        // draws its sprites flipped; menu fonts are never flipped.
        if (GameCanvas.currentScreen == 6 )
            GameCanvas.getCachedImage(image, 2, false);
    }
    
    public final void setFacing(int facing)
    {
        int start = 0;
        // Each animation frame spans 4 * layerCount bytes of frameData.
        if (sequence != null) start = (sequence[seqIndex]&65535) + facing*((sequence[seqIndex+1]&65535)*(layerCount<<2));
        if (frameStart != start)
        {
            frameStart = start;
        }
        dataOffset = frameStart + frame*(4*layerCount);
    }
    
    public final void advance()
    {
        if (frameData == null || ticks < frameTicks || playMode == 2)
        {
            ticks++;
        } else
        {
            ticks = 0;
            frame++;
            int frames = (sequence[seqIndex+1]&65535)-1;
            if (playMode == 1)
            {
                if (frame > frames) frame = 0;
            } else
            {
                // Stops at the last frame and marks the animation finished, so isFinished can
                // become true.
                if (frame >= frames)
                {
                    frame = frames;
                    playMode = 2;
                }
            }
            dataOffset = frameStart + frame*(4*layerCount);
        }
        elapsed++;
    }
    
    private final int layerEntry(int layer)
    {
        if (dataOffset < 0) return layer<<2;
        else return dataOffset + (layer<<2);
    }
    
    private int layerEntryAt(int layer, int frameIndex)
    {
        int frameOffset = frameStart + frameIndex*(4*layerCount);
        if (frameOffset < 0) return layer<<2;
        else return frameOffset + (layer<<2);
    }
    
    /**
     * The low 13 bits of the first two bytes, times 4, give the position of this entry's data in
     * rectTables. Each rectTables entry holds its region at n..n+3: source x, source y,
     * then width, then height.
     */
    private final int rectOffset(int entry)
    {
        int rectIndex = (frameData[entry]&31)<<8 | frameData[entry+1]&255;
        return rectIndex<<2;
    }
    
    public final int getOffsetX(int layer)
    {
        int entry = layerEntry(layer);
        int offsetX = frameData[entry+2];
        if ((flags & 2) == 0) return offsetX;
        int rect = rectOffset(entry);
        // When flipped, the offset is mirrored using the width, so the image stays anchored on the
        // same side.
        return 1 - (rectTables[layer][rect+2]&255) - offsetX;
    }
    
    public final int getOffsetY(int layer)
    {
        int entry = layerEntry(layer);
        int offsetY = frameData[entry+3];
        if ((flags & 1) == 0) return offsetY;
        int rect = rectOffset(entry);
        return 1 - (rectTables[layer][rect+3]&255) - offsetY;
    }
    
    public final short getWidth(int layer)
    {
        int entry = layerEntry(layer);
        int rect = rectOffset(entry);
        return (short)(rectTables[layer][rect+2]&255);
    }
    
    public final short getFrameWidth(int layer, int frameIndex)
    {
        int entry = layerEntryAt(layer, frameIndex);
        int rect = rectOffset(entry);
        return (short)(rectTables[layer][rect+2]&255);
    }
    
    public final short getHeight(int layer)
    {
        int entry = layerEntry(layer);
        int rect = rectOffset(entry);
        return (short)(rectTables[layer][rect+3]&255);
    }
    
    public final short getFrameHeight(int layer, int frameIndex)
    {
        int entry = layerEntryAt(layer, frameIndex);
        int rect = rectOffset(entry);
        return (short)(rectTables[layer][rect+3]&255);
    }
    
    public final void draw(int x, int y, int layer, boolean useFlags)
    {
        int entry = layerEntry(layer);
        int rect = rectOffset(entry);
        int width = rectTables[layer][rect+2]&255;
        // A width of 0 marks an empty frame, so nothing is drawn.
        if (width == 0) return;
        int regionX = rectTables[layer][rect]&255;
        int height = rectTables[layer][rect+3]&255;
        GameCanvas.drawTransformed(GameCanvas.graphics, layerImages[layer], regionX, rectTables[layer][rect+1]&255, width, height, useFlags ? flags : 0, x + getOffsetX(layer), y + getOffsetY(layer), 20);
    }
}
