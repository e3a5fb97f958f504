/*
 * Starts the game and handles all audio through one shared Player. The constructor builds the
 * display and GameCanvas, and the first startApp runs the canvas on its own thread. loadSounds
 * must run before playSound: it packs ten clips into soundData and keeps sound 10 in musicData.
 * playSound closes the current player before building a new one, lets a playing sound 10 or 9
 * block other requests, and records playingSound, which the stop, restart and mark calls then
 * check.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MusicMidlet extends MIDlet
{
    public static Display display;
    public static GameCanvas canvas;
    private static Thread thread;
    /**
     * Pairs of (offset, length) for each sound, read as soundTable[2*i] and soundTable[2*i+1]. The
     * first ten pairs are packed back to back into soundData. The last pair is loaded separately
     * into GameCanvas.resourceData.
     */
    private static final int[] soundTable = {5286, 807, 6093, 871, 6964, 830, 7794, 697, 8491, 3174, 11665, 3207, 14872, 2279, 17151, 193, 17344, 5095, 22439, 5173, 27612, 8016};
    /**
     * The size is the sum of the first ten table lengths, 807 + 871 + ... + 5173 = 22326.
     */
    private static byte[] soundData = new byte[22326];
    /**
     * The last table entry, sound 10, kept as loaded so its Player can be made again.
     */
    private static byte[] musicData;
    /**
     * currentSound is the latest request. playingSound is the sound last handed to playSound, and
     * it keeps that value after the player stops.
     */
    private static int currentSound = -1, playingSound = -1;
    private static Player player;
    private static int loopCount;
    public static boolean musicRestartPending = false;
    private static int pendingSound, pendingLoop, pendingDelay;
    
    public MusicMidlet()
    {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
    }
    
    public final void startApp()
    {
        // The guard keeps a resume after pauseApp from starting a second canvas thread.
        if (thread == null)
        {
            display.setCurrent(canvas);
            thread = new Thread(canvas);
            thread.start();
            
        }
    }
    
    public final void pauseApp() {}
    
    
    public final void destroyApp(boolean unconditional)
    {
        thread = null;
    }
    
    /**
     * The first byte at offset picks the format: 0 gives MIDI and anything else gives AMR. The audio
     * then follows from offset + 1. The stream length is the table length of that sound. Returns null if
     * the player cannot be created.
     */
    private static final Player createPlayer(int sound, byte[] data, int offset)
    {
        
        
        String contentType;
        if (data[offset] == 0)
            contentType = "audio/midi";
        else
            contentType = "audio/amr";
        
        try
        {
            return Manager.createPlayer(new ByteArrayInputStream(data, offset + 1, soundTable[(sound << 1) + 1]), contentType);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
    
    public static final void loadSounds()
    {
        try
        {
            int offset = 0;
            for (int sound = 0; sound < 10; sound++)
            {
                int entry = (sound << 1);
                int length = soundTable[entry + 1];
                System.arraycopy(GameCanvas.readBytes(soundTable[entry], length), 0, soundData, offset, length);
                offset += length;
            }
            GameCanvas.loadResource(27612, 8016);
            musicData = GameCanvas.resourceData;
            // The player is built at load, so music has a player ready. Its stream skips the first
            // byte and is always opened as MIDI here.
            player = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.resourceData, 1, 8016), "audio/midi");


        }
        catch (Throwable t)
        {
        }
    }
    
    public static final void playSound(int sound, int loop)
    {
        // While paused, or while GameCanvas.choiceTable[2][0] is not 1, any request only stops the
        // current sound.
        if (Arena.wasPaused || GameCanvas.choiceTable[2][0] != 1)
        {
            stopPlayer();
            return;
        }
        // While sound 10 is still playing, every request is ignored. A
        // different sound replaces 10 only once 10 has stopped.
        if (playingSound == 10 && player != null)
        {
            if (player.getState() == Player.STARTED)
                return;
            else if (sound != 10)
                closePlayer();
        }
        // Sound 9 also takes priority while started, but unlike 10 it may restart itself.
        if (playingSound == 9 && player != null && player.getState() == Player.STARTED && sound != 9)
            return;
        loopCount = loop;
        currentSound = sound;
        try
        {
            // The old player is closed first, so only one Player is held at a time.
            if (playingSound != -1 && player != null)
            {
                player.close();
                player = null;
            }
            if (player == null)
            {
                // Turns the table offset into a position in soundData, because soundData begins at
                // the first table offset, 5286. Sound 10 is not in soundData but in musicData.
                if (currentSound == 10)
                    player = createPlayer(currentSound, musicData, 0);
                else
                {
                    int offset = soundTable[currentSound << 1] - 5286;
                    player = createPlayer(currentSound, soundData, offset);
                }
            }
            // A loop of 0 maps to -1, which Player treats as looping forever. If createPlayer
            // returned null, this call throws, the catch ends the attempt, and playingSound is
            // still set.
            if (loopCount == 0) player.setLoopCount(-1);
            else player.setLoopCount(loopCount);
            if (player != null)
            {
                // Walks the player through realize and prefetch, then rewinds to 0 so the sound
                // plays from its beginning.
                player.realize();
                player.prefetch();
                player.setMediaTime(0);
                player.start();
            }
        }
        catch (Throwable t)
        {
        }
        playingSound = currentSound;
    }
    
    public static final void stopSound()
    {
        stopPlayer();
    }
    
    public static final void stopPlayer()
    {
        try
        {
            // The player is freed only once some sound has been requested. playingSound keeps its
            // value, so later checks against 10 or 9 still see the stopped sound.
            if (playingSound != -1 && player != null)
            {
                player.deallocate();
                player.close();
                player = null;
            }
        }
        catch (Throwable t)
        {
        }
    }
    
    
    public static void shutdownSound()
    {
        try
        {
            // Releases the player whatever playingSound holds, then calls GameCanvas.clearAll; any
            // failure is only logged.
            if (player != null)
            {
                player.deallocate();
                player.close();
                player = null;
            }
            GameCanvas.clearAll();
        }
        catch (Throwable t)
        {
            System.err.println("Error while stopping a sound: " + t.toString() + " - Current sound index: " + currentSound);
        }
    }
    
    
    public static void closePlayer()
    {
        if (player != null)
        {
            // Closing discards any requested music restart.
            musicRestartPending = false;
            player.close();
            player = null;
        }
    }
    
    public static void restartMusic()
    {
        if (GameCanvas.choiceTable[2][0] != 1) return;

        try
        {
            Thread.sleep(20);
        }
        catch(Exception e){}
       
        // Music is already running, so there is nothing to restart and the pending flag is
        // cleared.
        if (player != null && player.getState() == Player.STARTED)
        {
            musicRestartPending = false;
            return;
        }
        try
        {
            if (player != null) closePlayer();
            player = null;
            try
            { 
              // Reloads sound 10 from the "/i" stream rather than from musicData, then releases
              // the canvas resources; playingSound is left unchanged.
              GameCanvas.openStream("/i"); GameCanvas.loadResource(27612, 8016);
              player = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.resourceData, 1, 8016), "audio/midi");
              GameCanvas.releaseResources();
            }
            catch(Exception e){}
                    
            // Uses loopCount from the last playSound call.
            if (loopCount == 0) player.setLoopCount(-1);
            else player.setLoopCount(loopCount);
            if (player != null)
            {
                player.realize();
                player.prefetch();
                player.setMediaTime(0);
                player.start();
                
                Thread.sleep(20);

            }
        }
        catch(Exception e){}
    }
    
    
    public static void markMusicForRestart()
    {
        // Only music that owns the shared player can be flagged.
        if (player != null && playingSound == 10)
            musicRestartPending = true;
    }
    
    
    /**
     * loop is ignored. The sound is played once, on the second call to flushPendingSound.
     */
    public static void setPendingSound(int sound, int loop)
    {
        pendingSound = sound;
        pendingLoop = 1;
        pendingDelay = 2;
    }
    
    
    public static void flushPendingSound()
    {
        // pendingDelay stops at 0, so after the sound plays, further calls do nothing until
        // setPendingSound sets it to 2 again.
        if (pendingDelay > 0 && --pendingDelay == 0)
            playSound(pendingSound, pendingLoop);
    }

}
