import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless device set up as org.microemu.app.Headless does, with the suite's own
 * descriptor, and the real GameMidlet on it. Frames run on the test's thread: updateScreen, then
 * paint into an image; keys go through BaseCanvas's key handling.
 */
final class Phone {
    /**
     * Kept across Phones so that a restart with clearStore false reuses the same emulator, and
     * with it the same in-memory record store.
     */
    private static Common emulator;

    final GameMidlet midlet;
    final GameScreen game;
    private final Image image;

    /** A phone with an empty record store. */
    Phone() {
        this(true);
    }

    /** Starts the MIDlet again; clearStore false keeps the record store of the last start. */
    Phone(boolean clearStore) {
        // A new emulator also brings a new, empty record store, because the store lives only in
        // memory ("--rms memory").
        if (emulator == null || clearStore) {
            emulator = newEmulator();
        }

        midlet = new GameMidlet();
        midlet.startApp();
        game = (GameScreen) get(midlet, "game");
        game.stop();
        // The image has the game's size, so pixel() coordinates are screen coordinates.
        image = Image.createImage(game.width, game.height);
    }

    private static Common newEmulator() {
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        final DeviceDisplay[] deviceDisplay = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay[0];
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources come from the suite's own class path, as they would from its jar.
            public InputStream getResourceAsStream(String name) {
                return GameMidlet.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        deviceDisplay[0] = new J2SEDeviceDisplay(context);
        Common common = new Common(context) {
            {
                try {
                    // This initializer runs inside the constructor, so jad holds the suite's
                    // manifest before initParams runs. A missing manifest fails every Phone with
                    // IllegalStateException.
                    URL classes = GameMidlet.class.getProtectionDomain().getCodeSource().getLocation();
                    // Resolved against the location of the classes, so the manifest is read from
                    // beside GameMidlet's classes.
                    jad.read(new URL(classes, "META-INF/MANIFEST.MF").openStream());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        List<String> params = new ArrayList<String>();
        // The record store is kept in memory only, so it lasts as long as this Common does.
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        return common;
    }

    /** One frame as the loop runs it. */
    void frame() {
        // Update comes before paint, so the image always shows the state just computed.
        game.updateScreen();
        game.paint(image.getGraphics());
    }

    void frames(int count) {
        for (int i = 0; i < count; ++i) {
            frame();
        }
    }

    /** Presses a key by its game action (Canvas.UP, FIRE ...), then runs a frame. */
    void press(int gameAction) {
        // getKeyCode maps the game action to the device's key code, so keyPressed sees what a real
        // key would send.
        game.keyPressed(game.getKeyCode(gameAction));
        frame();
    }

    void leftSoftKey() {
        game.keyPressed(-6);
        frame();
    }

    void rightSoftKey() {
        game.keyPressed(-7);
        frame();
    }

    void key5() {
        game.keyPressed(Canvas.KEY_NUM5);
        frame();
    }

    /** Runs frames until the game shows screen, failing after max frames. */
    void runUntilScreen(int screen, int max) {
        // The screen is checked before each frame, so no frame runs if the game is already there,
        // and at most max frames run.
        for (int i = 0; i < max && game.screen != screen; ++i) {
            frame();
        }

        if (game.screen != screen) {
            throw new AssertionError("screen " + game.screen + " instead of " + screen);
        }
    }

    /** From the start to the main menu: splash, loading, sound question (answer given), title. */
    Phone toMainMenu(boolean sound) {
        // Splash and loading get up to 400 frames; each later screen must come within 5.
        runUntilScreen(6, 400);
        if (!sound) {
            press(Canvas.DOWN);
        }

        press(Canvas.FIRE);
        runUntilScreen(5, 5);
        press(Canvas.FIRE);
        runUntilScreen(8, 5);
        return this;
    }

    /** The colour of a pixel of the last frame. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** The lines of the text box, joined by "|". */
    String text() {
        // Private fields are read by name through reflection. A renamed field fails in field()
        // with IllegalArgumentException.
        String[] lines = (String[]) get(get(game, "textBox"), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(i > 0 ? "|" : "").append(lines[i]);
        }

        return text.toString();
    }

    String[] menuItems() {
        return (String[]) get(game, "menuItems");
    }

    int selectedRow() {
        return ((Integer) get(game, "selectedRow")).intValue();
    }

    /** Moves the list cursor to the row that reads text and selects it. */
    void choose(String text) {
        String[] items = menuItems();
        int row = 0;
        // The first row with this text is taken. A text not in the list runs past the end with
        // ArrayIndexOutOfBoundsException.
        while (!items[row].equals(text)) {
            ++row;
        }

        while (selectedRow() != row) {
            press(selectedRow() < row ? Canvas.DOWN : Canvas.UP);
        }

        press(Canvas.FIRE);
    }

    /** Runs frames until it is the player's turn, before the hand is looked at. */
    void runUntilPlayersTurn(int max) {
        // Waits for state 11 with playerTurn set and turnPrepared still clear, which is the moment
        // before the hand is looked at.
        for (int i = 0; i < max && !(panelState() == 11 && flag("playerTurn") && !flag("turnPrepared")); ++i) {
            frame();
        }

        if (!(panelState() == 11 && flag("playerTurn") && !flag("turnPrepared"))) {
            throw new AssertionError("not the player's turn, state " + panelState() + " playerTurn " + flag("playerTurn") + " prepared " + flag("turnPrepared") + " cursor " + get(panel(), "cursorPos") + " msg " + get(panel(), "messageMode") + " menu " + flag("menuOpen") + flag("jokerSuitOpen") + flag("menuMode"));
        }
    }

    /** From the main menu to the first turn of a new match with the default options. */
    Phone newMatch() {
        choose("New game");
        runUntilScreen(122, 10);
        press(Canvas.FIRE);
        runUntilScreen(35, 10);
        return dealFromOptions();
    }

    /** On the game options: the left soft key deals, up to the player's first turn. */
    Phone dealFromOptions() {
        leftSoftKey();
        runUntilScreen(11, 10);
        runUntilPlayersTurn(10);
        return this;
    }

    /** In play: the pause menu's "Save and menu". */
    void saveAndMenu() {
        rightSoftKey();
        choose("Save and menu");
        runUntilScreen(8, 10);
    }

    /** On the player's turn: the player's last card goes on the top card, which ends the round. */
    void playLastCard() {
        // 22 shares the suit of 18, so the only card in the hand can be played and the hand is
        // left empty.
        top(18);
        deal(0, new int[] {22});
        // One frame lets the panel take in the new hand before the key.
        frame();
        press(Canvas.FIRE);
    }

    int panelState() {
        return ((Integer) get(panel(), "state")).intValue();
    }

    boolean flag(String name) {
        return ((Boolean) get(panel(), name)).booleanValue();
    }

    int[] ints(String name) {
        return (int[]) get(panel(), name);
    }

    int[][] piles() {
        return (int[][]) get(panel(), "piles");
    }

    /** Gives pile the cards, in the order given. */
    void deal(int pile, int[] cards) {
        // Writes into the panel's own arrays, so the panel sees the change. Slots past the cards
        // become 0. The cards must fit the row, or pileSizes counts cards that were never stored.
        int[] row = piles()[pile];
        for (int i = 0; i < row.length; ++i) {
            row[i] = i < cards.length ? cards[i] : 0;
        }

        ints("pileSizes")[pile] = cards.length;
    }

    /** Puts card on top of the open cards, with nothing owed. */
    void top(int card) {
        // Clears the penalty, the owed cards and the owed turns, so the new top card owes nothing.
        ints("openCards")[0] = card;
        set(panel(), "penaltyActive", Boolean.FALSE);
        set(panel(), "pendingCards", Integer.valueOf(0));
        set(panel(), "queenCount", Integer.valueOf(0));
    }

    String string(int id) {
        return game.getString(id);
    }

    StatsPanel panel() {
        return (StatsPanel) get(game, "statsPanel");
    }

    /**
     * Primitive fields come back boxed, which is why callers cast to Integer or Boolean.
     */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up the superclasses, so inherited private fields are found. A field in a subclass
        // hides one of the same name further up.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }

        throw new IllegalArgumentException(name);
    }
}
