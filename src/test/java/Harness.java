/*
 * Starts the game in MicroEmulator's Headless runner with a temporary descriptor, then drives it
 * with key events through MIDletBridge. It reads or changes its objects by reflection, finding
 * classes by name in the MIDlet's own class loader. launch, or toMainMenu, must run first because
 * every lookup needs that loader. Tests advance by polling, with waitScreen and waitFor, for the
 * menu id or field values the game sets on its own threads.
 */
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real GHero in MicroEmulator's Headless and reaches its classes (loaded by the emulator) by reflection. */
public final class Harness {
    /**
     * Negative codes are the device's soft, select and direction keys; STAR and HASH are the
     * character codes of * and #.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            STAR = 42, HASH = 35;
    /**
     * Set once the MIDlet exists; cls and therefore every lookup by class name depend on it.
     */
    static ClassLoader loader;

    private Harness() {
    }

    /** Starts the MIDlet with the settings of GHero.jad and the given extra descriptor lines. */
    public static void launch(String... settings) throws Exception {
        File jad = File.createTempFile("ghero", ".jad");
        jad.deleteOnExit();
        // GHero.jad is read from the working directory, and each setting is appended as its own
        // descriptor line, such as "HO-CHEAT: true".
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(Paths.get("GHero.jad")), "UTF-8"));
        for (String line : settings) {
            text.append(line).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        // A resizable device of 128 by 160 pixels runs the GHero MIDlet with the temporary file as
        // its descriptor.
        Headless.main(new String[] {"--resizableDevice", "128", "160", "--propertiesjad", jad.getPath(), "GHero"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null, 10000);
        // Game classes live in the emulator's loader, so test code never names their types and
        // reaches them only by string.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // GHero.canvas is a static field filled in after start-up, so both it and its menu are
        // awaited before any key is sent.
        waitFor("the canvas", () -> canvas() != null && get(canvas(), "menu") != null, 10000);
    }

    /** Starts the MIDlet, passes the splash and answers No to the sound question: the main menu is shown. */
    public static void toMainMenu(String... settings) throws Exception {
        launch(settings);
        // Four Selects pass the opening screens to screen 1, where Down and Select answer No and
        // lead to main menu 4.
        for (int i = 0; i < 4; i++) {
            key(SELECT);
        }
        waitScreen(1);
        keys(DOWN, SELECT);
        waitScreen(4);
    }

    /** From the main menu: Quick Play on Easy, then Select on the first song. */
    public static void startQuickPlay() throws Exception {
        keys(DOWN, SELECT);
        waitScreen(6);
        key(SELECT);
        waitScreen(32);
        key(SELECT);
        // state above 0 means a song is running, which is also the condition playSong loops on.
        waitFor("the song", () -> (Integer) get(canvas(), "state") > 0, 10000);
    }

    /** Plays the running song to its end, pressing each note's lanes as it reaches the line. */
    public static void playSong() throws Exception {
        waitFor("the song", () -> (Integer) get(canvas(), "state") > 0, 10000);
        Object track = get(get(canvas(), "song"), "track");
        // A note is pressed only once its position passes 4 beyond hitTop.
        int top = (Integer) get(track, "hitTop") + 4;
        while ((Integer) get(canvas(), "state") > 0) {
            Object note = null;
            Object[] notes = (Object[]) get(track, "notes");
            // Finds the first note with state 1 from firstActive on; only one note is handled per
            // pass of the loop.
            for (int i = (Integer) get(track, "firstActive"); notes != null && i < notes.length && note == null; i++) {
                if (notes[i] != null && (Integer) get(notes[i], "state") == 1) {
                    note = notes[i];
                }
            }
            if (note != null && (Integer) get(note, "position") > top) {
                hold(note, true);
                Object n = note;
                // The lanes stay down until the note reaches state 3, or state 2 when it is small,
                // with up to 3 seconds allowed.
                waitFor("the note", () -> (Integer) get(n, "state") == 3 || (Integer) get(n, "state") == 2
                        && (Boolean) get(n, "small"), 3000);
                hold(note, false);
            }
            Thread.sleep(2);
        }
    }

    private static void hold(Object note, boolean down) throws Exception {
        byte[] slots = (byte[]) get(note, "slots");
        for (int lane = 0; lane < slots.length; lane++) {
            if (slots[lane] > 0 && down) {
                // Lane i is the key '1' + i, so lanes 0, 1 and 2 are keys 1, 2 and 3.
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('1' + lane);
            } else if (slots[lane] > 0) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('1' + lane);
            }
        }
        Thread.sleep(20);
    }

    public static Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    public static Object canvas() throws Exception {
        return get("GHero", "canvas");
    }

    public static Object menu() throws Exception {
        return get(canvas(), "menu");
    }

    public static Object saveData() throws Exception {
        return get(canvas(), "saveData");
    }

    public static int screen() throws Exception {
        Object menu = menu();
        // The current screen id is the menu's getSelectedId, or -1 while no menu exists.
        return menu == null ? -1 : (Integer) call(menu, "getSelectedId");
    }

    /** The text of the selected menu item. */
    public static String selectedText() throws Exception {
        Object menu = menu();
        // Reads the text of items[selected] from the current menu.
        return (String) get(((Object[]) get(menu, "items"))[(Integer) get(menu, "selected")], "text");
    }

    /** The texts of the current menu's items, one line each, with the lines that wrapping broke joined again. */
    public static String texts() throws Exception {
        StringBuilder sb = new StringBuilder();
        Object[] items = (Object[]) get(menu(), "items");
        for (int i = 0; items != null && i < items.length; i++) {
            sb.append(get(items[i], "text")).append('\n');
        }
        // A wrapped line ends in a space before its newline, so replacing " \n" with a space joins
        // it back to the next line, while item ends without a space keep their newline.
        return sb.toString().replace(" \n", " ");
    }

    public static String string(int id) throws Exception {
        return (String) call("GameScreen", "getString", id);
    }

    /** A key as the phone sends it: held about 60 ms, then 100 ms before the next. */
    public static void key(int code) throws Exception {
        // The press and the release go separately through the display access, with pauses between
        // them.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    public static void waitScreen(int id) throws Exception {
        // Screens get 30 seconds, which also covers a whole song played out before the result
        // screen.
        waitFor("screen " + id, () -> screen() == id, 30000);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and fails with an AssertionError naming what it waited for.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A field of an object, or a static field when target is a class name. */
    public static Object get(Object target, String name) throws Exception {
        Field f = field(target, name);
        // A String target is read as a class name, so the field is fetched statically; a String
        // instance itself cannot be used as the target.
        return f.get(target instanceof String ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Walks up the superclasses so inherited private fields are found, and the most derived
        // declaration of a name wins.
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method by name and argument count; a static one when target is a class name. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name, argument count, static for a class-name target or instance
                // otherwise, and fits; the first match in getDeclaredMethods order is invoked.
                if (m.getName().equals(name) && m.getParameterCount() == args.length
                        && (target instanceof String) == Modifier.isStatic(m.getModifiers()) && fits(m, args)) {
                    m.setAccessible(true);
                    // invoke unboxes wrapper arguments for primitive parameters, and any exception
                    // from the game arrives wrapped in InvocationTargetException.
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A new object of a game class, by argument count. */
    public static Object make(String name, Object... args) throws Exception {
        // Takes the first constructor with the right parameter count, without checking the
        // argument types.
        for (Constructor<?> c : cls(name).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any reference parameter; for a primitive parameter only a
            // String is refused, so a wrong wrapper type fails later, inside invoke.
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
            if (types[i].isPrimitive() && (args[i] instanceof String)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> type(Object target) throws Exception {
        // Shared by field and call: a String names a class in the game's loader, and anything else
        // gives its own class.
        return target instanceof String ? cls((String) target) : target.getClass();
    }
}
