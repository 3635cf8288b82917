import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, in this JVM, and reaches into it as the
 * emulator's keyboard does. Each test class runs in a JVM of its own (see pom.xml).
 */
public class Game {
    /**
     * Soft keys have negative codes. The rest are the character codes of keypad keys 2, 4, 5, 6, 8
     * and #.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, HASH = 35;

    private static boolean started;

    /** Starts the game once in this JVM and waits for the splash's soft key prompt. */
    public static void start() throws Exception {
        start(new String[0]);
    }

    /** The same, with more emulator options: --quit ends the JVM when the MIDlet ends. */
    public static synchronized void start(String[] options) throws Exception {
        // Only the first call starts the emulator. Later calls return at once, even with other
        // options.
        if (!started) {
            // Caller options come first, then the device size and the MIDlet class name last.
            String[] args = new String[options.length + 4];
            System.arraycopy(options, 0, args, 0, options.length);
            System.arraycopy(new String[] { "--resizableDevice", "240", "320", "PlatformGame" }, 0, args, options.length, 4);
            Headless.main(args);
            // started is set before the wait, so a timeout message can read the game state.
            started = true;
            waitFor("splash", new Check() { public boolean ok() throws Exception { return get("MenuCanvas", "gplusAnim") != null; } }, 10000);
            // The splash's soft key prompt shows only after a delay, so this fixed pause waits it
            // out.
            Thread.sleep(3300);
        }
    }

    /** Starts the game and leaves the splash with the given soft key, then waits for the main menu. */
    public static void startToMenu(int softKey) throws Exception {
        start();
        tap(softKey);
        waitForState(1, 15000);
    }

    /** From wherever the game is, back to the main menu, and chooses the item there. */
    public static void choose(int item) throws Exception {
        // resetLevel returns to the main menu from any state. In state 1 the game is already
        // there.
        if (state() != 1) {
            call("PlatformGame", "resetLevel", new Class[0], new Object[0]);
        }
        // The highlight wraps, so any index of the menu is reached. An index outside the menu
        // never is, and this loop does not end.
        while (getInt("MenuCanvas", "selected") != item) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** A new game from the main menu, up to play (state 3). */
    public static void newGame() throws Exception {
        choose(0);
        waitForState(3, 10000);
    }

    /**
     * Pauses play, puts the hero at a place of the level with the camera on it, as the loader
     * does at a level's start, and resumes.
     */
    public static void placeHero(int x, int y) throws Exception {
        // The left soft key pauses play. The hero is moved only while paused, in state 111.
        tap(LEFT_SOFT);
        waitForState(111, 3000);
        set("PlayerController", "playerX", new Integer(x));
        set("PlayerController", "playerY", new Integer(y));
        // The camera target is set first, then the grid is moved to it, so the actors near the new
        // position are loaded.
        call("GameWorld", "followPlayer", new Class[0], new Object[0]);
        call("SpatialGrid", "setPosition", new Class[] { int.class, int.class },
                new Object[] { get("GameWorld", "targetX"), get("GameWorld", "targetY") });
        resume();
    }

    /** Walks into level 1's exit and waits for the score panel of state 6. */
    public static void reachExit() throws Exception {
        // 912 is level 1's exit, and the hero's bottom is put on the floor top at 608.
        placeHero(912, 608 - getInt("PlayerController", "playerHeight"));
        waitForState(6, 3000);
    }

    /** From the pause menu back to play. */
    public static void resume() throws Exception {
        // The pause menu's first item resumes play.
        while (getInt("MenuCanvas", "pauseSelection") != 0) {
            tap(UP);
        }
        tap(FIRE);
        waitForState(3, 3000);
    }

    /** Adds score through the game's own addScore, as the items do: the tier follows it. */
    public static void addScore(int value) throws Exception {
        call("PlayerController", "addScore", new Class[] { int.class }, new Object[] { new Integer(value) });
    }

    /** The level's actors whose class is the given one, from the loaded level's grid. */
    public static java.util.Vector actors(String cls) throws Exception {
        java.util.Vector found = new java.util.Vector();
        // The actors sit in element 1 of each cell. One actor can be in several cells, hence the
        // contains check.
        Object[][][] cells = (Object[][][]) get("SpatialGrid", "cells");
        for (int c = 0; c < cells.length; c++) {
            for (int r = 0; r < cells[c].length; r++) {
                java.util.Vector v = (java.util.Vector) cells[c][r][1];
                for (int i = 0; i < v.size(); i++) {
                    if (v.elementAt(i).getClass().getName().equals(cls) && !found.contains(v.elementAt(i))) {
                        found.addElement(v.elementAt(i));
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the first walker of the given type, or null if there is none.
     */
    public static Object walker(int type) throws Exception {
        java.util.Vector walkers = actors("Walker");
        for (int i = 0; i < walkers.size(); i++) {
            if (intMember(walkers.elementAt(i), "type") == type) return walkers.elementAt(i);
        }
        return null;
    }

    public static Class type(String name) throws Exception {
        // Classes are looked up through the MIDlet's own loader, so the statics read here belong
        // to the running game.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String cls, String name) throws Exception {
        // This works for static fields only, since the field is read with a null target.
        return field(cls, name).get(null);
    }

    public static int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private static Field field(Object o, String name) throws Exception {
        // The search climbs superclasses so inherited fields are found. If no class declares the
        // name, NoSuchFieldException is thrown.
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    public static Object member(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    public static int intMember(Object o, String name) throws Exception {
        return ((Number) member(o, name)).intValue();
    }

    public static void waitForMember(final Object o, final String name, final int low, final int high, long millis) throws Exception {
        waitFor(o.getClass().getName() + "." + name + " in " + low + ".." + high, new Check() {
            public boolean ok() throws Exception {
                int v = intMember(o, name);
                return v >= low && v <= high;
            }
        }, millis);
    }

    public static void setMember(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    public static Object call(String cls, String name, Class[] types, Object[] args) throws Exception {
        Method m = type(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        // This works for static methods only, since the call has a null target.
        return m.invoke(null, args);
    }

    public static int state() throws Exception {
        return getInt("PlatformGame", "gameState");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int key) {
        display().keyPressed(key);
    }

    public static void release(int key) {
        display().keyReleased(key);
    }

    /** A key held for a few frames, long enough for the 30 ms loop to see it. */
    public static void tap(int key) throws Exception {
        hold(key, 100);
    }

    public static void hold(int key, long millis) throws Exception {
        press(key);
        Thread.sleep(millis);
        release(key);
        // The pause after release keeps consecutive taps separate presses.
        Thread.sleep(60);
    }

    /** Taps the keys in turn, then waits for the state. */
    public static void keys(int[] keys, int state) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
        }
        waitForState(state, 2000);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The check runs at least once, then every 20 ms until it passes or the time is up.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + (started ? "" + state() : "-") + ")");
            }
            Thread.sleep(20);
        }
    }

    public static void waitForInt(String cls, String name, int value, long millis) throws Exception {
        waitForRange(cls, name, value, value, millis);
    }

    public static void waitForRange(final String cls, final String name, final int low, final int high, long millis) throws Exception {
        waitFor(cls + "." + name + " in " + low + ".." + high, new Check() {
            public boolean ok() throws Exception {
                int v = getInt(cls, name);
                return v >= low && v <= high;
            }
        }, millis);
    }

    public static void waitForState(final int state, long millis) throws Exception {
        waitFor("state " + state, new Check() { public boolean ok() throws Exception { return state() == state; } }, millis);
    }
}
