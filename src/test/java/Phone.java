import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: runs MusicMidlet in MicroEmulator without a window, as the phone does, presses its
 * keys and reads the game's static state. Each start loads the game's classes afresh (a new
 * MIDlet class loader), while the record stores live on in the emulator's memory, so a restart
 * is a real restart of the MIDlet.
 */
final class Phone {
    /**
     * The keypad keys use their character codes, so FIRE is '5' (53), UP '2', DOWN '8', LEFT '4',
     * RIGHT '6' and ZERO '0'.
     */
    static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, ZERO = 48, BACK = -1, OK = -4;

    private static Common emulator;
    private static MIDlet midlet;

    /** Starts the MIDlet; a running one is destroyed first. */
    static void start() throws Exception {
        if (emulator == null) {
            File jad = File.createTempFile("program", ".jad");
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-Name: Program\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Developers of Program\n"
                    + "MIDlet-1: Program, , MusicMidlet\n");
            out.close();
            Headless headless = new Headless();
            // The emulator inside Headless is taken by reflection so the tests can drive it
            // directly.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
            // "--rms memory" keeps the record stores in memory for the life of this JVM, across
            // restarts of the MIDlet.
            List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(), "MusicMidlet"}));
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        // The old MIDlet's gate loop has to end before the new one starts, since both share the
        // static gate state.
        stop();
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null) {
            throw new IllegalStateException("MusicMidlet did not start");
        }
        // Frames as fast as the machine draws them, instead of 13 a second, but only as many as
        // frames() lets through.
        set("GameCanvas", "framePeriod", Integer.valueOf(0));
        final MIDlet owner = midlet;
        final javax.microedition.lcdui.Display display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getDisplay();
        // The runnable queues itself again after each pass, so it sits behind every frame the game
        // queues. It ends when atGate returns false.
        display.callSerially(new Runnable() {
            public void run() {
                if (atGate(owner)) {
                    display.callSerially(this);
                }
            }
        });
    }

    private static final Object gate = new Object();
    /** Frames that frames() has let through and the game has not drawn yet. */
    private static int allowed;
    /** True while the event thread waits at the gate (between two frames). */
    private static boolean parked;
    private static Step pending;

    /**
     * The gate, on the event thread between two frames: the frame loop queues its next frame
     * behind the gate, so the game draws one frame per pass and stands still while a test reads
     * its state, whatever the machine's load. Steps of between() run here. False once the MIDlet
     * is gone.
     */
    private static boolean atGate(MIDlet owner) {
        synchronized (gate) {
            // The loop holds the event thread until a frame is allowed, this MIDlet is replaced,
            // or its context is gone.
            while (midlet == owner && allowed == 0 && MIDletBridge.getMIDletContext(owner) != null) {
                if (pending != null) {
                    runPending();
                }
                // parked tells frames() and between() that the event thread has reached the gate.
                parked = true;
                gate.notifyAll();
                try {
                    // The 100 ms timeout rechecks the context, which a notifyDestroyed from within
                    // clears without a notify.
                    gate.wait(100);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            parked = false;
            // The loop also ends when the MIDlet is gone. Waiters are woken so they see
            // destroyed().
            if (midlet != owner || MIDletBridge.getMIDletContext(owner) == null) {
                gate.notifyAll();
                return false;
            }
            // Each pass through the gate uses up one allowed frame.
            allowed--;
            return true;
        }
    }

    private static Throwable failure;

    private static void runPending() {
        try {
            pending.run();
        } catch (Throwable e) {
            // The failure is kept so that between() can rethrow it on the test thread.
            failure = e;
        }
        // Clearing pending is the signal that between() waits for.
        pending = null;
    }

    /** Destroys the running MIDlet, as the phone does when the user leaves it. */
    static void stop() throws Exception {
        MIDlet old = midlet;
        synchronized (gate) {
            midlet = null;                  // the gate lets the event thread go
            allowed = 0;
            gate.notifyAll();
        }
        // The context is already null after the MIDlet's own notifyDestroyed, and then there is
        // nothing to destroy.
        if (old != null && MIDletBridge.getMIDletContext(old) != null) {
            MIDletBridge.getMIDletAccess(old).destroyApp(true);
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(old));
        }
    }

    /**
     * Starts the MIDlet and goes to the main menu (state 5) as a player does: on a first run
     * (no "cnf" yet) through the language list and the control prompt, then the sound prompt
     * (sound on) and the title.
     */
    static void toMainMenu() throws Exception {
        start();
        waitFor(3, 400);                    // the logo; before the first frame state() is 0 too
        for (int i = 0; i < 400 && state() != 0 && state() != 1; i++) {
            frames(1);
        }
        // State 0 after the logo means there is no "cnf" yet, so the language list and the control
        // prompt (2) come before the sound prompt.
        if (state() == 0) {
            press(FIRE);
            waitFor(2, 100);
            press(FIRE);
        }
        waitFor(1, 100);
        press(FIRE);
        waitFor(4, 100);
        press(FIRE);
        waitFor(5, 100);
    }

    /** True once the MIDlet has been destroyed (by the phone or by its own notifyDestroyed). */
    static boolean destroyed() {
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
    }

    static Class type(String name) throws Exception {
        // The current start's class loader, so the fields read are those of the running MIDlet,
        // not a destroyed one.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Object get(String type, String name) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static int getInt(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    static void set(String type, String name, Object value) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The state the game's frame loop is in (GameCanvas.currentScreen). */
    static int state() throws Exception {
        return getInt("GameCanvas", "currentScreen");
    }

    /**
     * Lets the game draw n more frames (a repaint is drawn in the pass after the one that asked
     * for it) and waits until it stands at the gate again. Returns once the MIDlet is gone.
     */
    static void frames(int n) throws Exception {
        int start = getInt("GameCanvas", "frameTick");
        // A frame is drawn in the pass after the one that asked for it, so a single frame can take
        // several passes. 3n + 100 passes mark a loop that no longer draws.
        for (int pass = 0; !destroyed() && getInt("GameCanvas", "frameTick") - start < n; pass++) {
            if (pass > 3 * n + 100) {
                throw new IllegalStateException("the frame loop stopped in state " + state());
            }
            long deadline = System.currentTimeMillis() + 20000;
            synchronized (gate) {
                // One frame at a time: parked is cleared so the wait below lasts until the gate is
                // reached again.
                allowed = 1;
                parked = false;
                gate.notifyAll();
                while (!destroyed() && (allowed > 0 || !parked)) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException("the event thread stopped in state " + state());
                    }
                    gate.wait(100);
                }
            }
        }
    }

    /** Waits until the game is in the given state. */
    static void waitFor(int wanted, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && state() != wanted; i++) {
            frames(1);
        }
        if (state() != wanted) {
            throw new AssertionError("expected state " + wanted + " but the game is in " + state());
        }
    }

    /**
     * Sends the key through the phone's display, as the keypad does: the event is queued and the
     * canvas gets it on the event thread between frames. (Calling the canvas by reflection breaks
     * after a few dozen keys: Java then generates an accessor class the MIDlet class loader
     * cannot load.)
     */
    private static void key(boolean pressed, int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        if (pressed) {
            display.keyPressed(code);
        } else {
            display.keyReleased(code);
        }
    }

    /** Presses and releases a key, leaving the game a few frames for each. */
    static void press(int code) throws Exception {
        key(true, code);
        frames(3);
        key(false, code);
        frames(3);
    }

    static void hold(int code) throws Exception {
        key(true, code);
    }

    static void release(int code) throws Exception {
        key(false, code);
    }

    /** Code for between(). */
    interface Step {
        void run() throws Throwable;
    }

    /**
     * Runs the step on the game's event thread at the gate, between two frames, and waits for
     * it.
     */
    static void between(final Step step) throws Throwable {
        synchronized (gate) {
            pending = step;
            failure = null;
            // Cleared so the event thread parks again after running the step.
            parked = false;
            gate.notifyAll();
            long deadline = System.currentTimeMillis() + 20000;
            while (pending != null && System.currentTimeMillis() < deadline) {
                gate.wait(100);
            }
            if (pending != null) {
                // Cleared so the step cannot run later at a gate it missed.
                pending = null;
                throw new IllegalStateException("the event thread did not run the step");
            }
            if (failure != null) {
                throw failure;
            }
        }
    }

    /**
     * Calls the game's static method of that name and argument count, through a method handle
     * (Method.invoke would break after about 15 calls, as the keys did).
     */
    static Object call(String type, String name, Object[] args) throws Throwable {
        Method[] methods = type(type).getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return MethodHandles.lookup().unreflect(methods[i]).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    /** Reads a field of one of the game's objects (a Unit, say). */
    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static byte[] record(String name) throws Exception {
        javax.microedition.rms.RecordStore store;
        try {
            // With false, openRecordStore throws when the store does not exist. Reflection wraps
            // that in InvocationTargetException, and null is returned.
            Class rs = type("javax.microedition.rms.RecordStore");
            store = (javax.microedition.rms.RecordStore) rs.getMethod("openRecordStore", new Class[] {String.class, Boolean.TYPE})
                    .invoke(null, new Object[] {name, Boolean.FALSE});
        } catch (java.lang.reflect.InvocationTargetException e) {
            return null;
        }
        // Only the first record, id 1, is read. A store with no records also gives null.
        byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
        store.closeRecordStore();
        return data;
    }
}
