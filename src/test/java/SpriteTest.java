import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sprite animation that the players, the ball and the fonts are drawn from. */
public class SpriteTest {
    @Test
    public void aSequencePlayedAgainStartsOverFromItsFirstFrame() {
        // One layer, sequence 0 of three frames at 0 in frameData (4 bytes a frame).
        Sprite sprite = new Sprite(1, new byte[12], new short[] {0, 3});
        sprite.playSequence(0, 1);
        sprite.setFrameTicks(0, true);
        sprite.advance();
        // One advance with zero frame ticks steps a whole frame, so the offset is 4 and the replay
        // below has something to reset.
        assertEquals(4, sprite.dataOffset);
        sprite.playSequence(0, 1);
        assertEquals(0, sprite.frame);
        assertEquals(0, sprite.dataOffset);
    }
}
