/*
 * Runs a fixed-rate game loop on its own thread and keeps the key state, save data, images,
 * resources and high scores for the screen a subclass supplies. start makes the thread, and each
 * pass of run calls updateScreen, then repaint and serviceRepaints, so the frame's paint ends
 * before the next update begins. The key callbacks only set boolean flags, which stay set until
 * game code or resetInput clears them. saveData is 92 ints that the constructor loads from record
 * 1 of the store and saveRecords writes back whole.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The full-screen canvas under GameScreen: the game loop, the key flags, resources and the save
 * data kept in a record store. Each frame of the loop calls updateScreen and then repaints, and
 * paint draws through renderScreen once needsRepaint is set.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /**
     * The constructor and saveRecords open the same store by this name, so both work on its record
     * 1.
     */
    private static final String STORE_NAME = "save";
    /**
     * Target frame length: run sleeps whatever is left of it, so a frame whose work takes 15 ms
     * sleeps 25 ms, about 25 frames a second.
     */
    private static final int FRAME_MILLIS = 40;
    public int width;
    public int height;
    /**
     * Not set in this class; the tests read it to tell which screen is showing.
     */
    public int screen;
    /**
     * paint draws nothing until this is true, and nothing in this class sets it.
     */
    public boolean needsRepaint;
    /**
     * Stored as 92 big-endian 4-byte ints in index order, 368 bytes per record; the tests use
     * slots such as 5 for a saved match and 80 to 86 for the player name.
     */
    public int[] saveData = new int[92];
    /**
     * Each Pressed flag is set once per key press and each Held flag by key repeat; none is
     * cleared here except by resetInput.
     */
    public boolean actionPressed;
    public boolean backPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean prevPressed;
    public boolean nextPressed;
    public boolean upHeld;
    public boolean downHeld;
    public boolean prevHeld;
    public boolean nextHeld;
    public boolean selectPressed;
    public boolean fireRequested;
    private final Random random = new Random();
    /**
     * Two tables of eight, each kept highest first; a null name marks an empty slot, whatever its
     * score.
     */
    private final int[][] highScores = new int[2][8];
    private final String[][] highScoreNames = new String[2][8];
    /**
     * The thread that run compares with itself at the top of each frame; stop sets it to null to
     * end the loop.
     */
    private Thread loop;

    public BaseCanvas() {
        // Switched before reading the size, so width and height are those of the full screen.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A new store has no records and then saveData stays all zero; an exception part way,
            // such as a record shorter than 368 bytes, ends loading with the slots already read
            // kept.
            if (store.getNumRecords() > 0) {
                // Record ids start at 1, and saveRecords only ever writes record 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < saveData.length; ++i) {
                    saveData[i] = in.readInt();
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Called once per frame on the loop thread, before the repaint.
     */
    public abstract void updateScreen();

    /**
     * Called from paint only while needsRepaint is true.
     */
    public abstract void renderScreen(Graphics graphics);

    /**
     * Writes saveData to the record store, where the constructor reads it back.
     */
    public final void saveRecords() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Same order and width as the constructor's readInt loop, so each slot comes back at
            // its own index.
            for (int i = 0; i < saveData.length; ++i) {
                out.writeInt(saveData[i]);
            }

            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first save adds the store's first record, id 1; later saves overwrite it, so the
            // store keeps one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }

            store.closeRecordStore();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * The image "/NAME.png", or null when there is none.
     */
    public final Image loadImage(String name) {
        try {
            // A name such as "card" loads "/card.png" from the root of the jar; a missing image
            // gives null, so callers must check.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An image with the shape (alpha) of shapeName, coloured by tileName repeated over it from row
     * tileY of the tile on. Returns fallback when either image is missing.
     */
    public final Image loadTiledImage(String shapeName, String tileName, int tileY, Image fallback) {
        Image shape = loadImage(shapeName);
        Image tile = loadImage(tileName);
        if (shape == null || tile == null) {
            return fallback;
        }

        int w = shape.getWidth();
        int h = shape.getHeight();
        int tileW = tile.getWidth();
        int tileH = tile.getHeight();
        // Both buffers hold ARGB ints with a row stride equal to the image width.
        int[] pixels = new int[w * h];
        int[] tilePixels = new int[tileW * tileH];
        shape.getRGB(pixels, 0, w, 0, 0, w, h);
        tile.getRGB(tilePixels, 0, tileW, 0, 0, tileW, tileH);
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int i = y * w + x;
                // Alpha comes from the shape and colour from the tile, which wraps both ways; with
                // tileH 16 and tileY 4, shape row 13 takes tile row (13 + 4) % 16 = 1.
                pixels[i] = pixels[i] & 0xFF000000 | tilePixels[(y + tileY) % tileH * tileW + x % tileW] & 0xFFFFFF;
            }
        }

        // true keeps the alpha, so transparent parts of the shape stay transparent.
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * A reader over the whole resource "/NAME".
     */
    public final ResourceReader openResource(String name) {
        // A missing resource is reported as IllegalArgumentException with its name, not as null.
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IllegalArgumentException(name);
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which stops the loop; the whole resource
            // goes into memory so ResourceReader can index it.
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }

            in.close();
            return new ResourceReader(bytes.toByteArray());
        } catch (IOException e) {
            // A read error is reported the same way as a missing resource.
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Puts name and score into high score table 0 or 1, kept highest first; the lowest falls off
     * a full table.
     */
    public final void addHighScore(int score, String name, int table) {
        // table must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        int[] scores = highScores[table];
        String[] names = highScoreNames[table];
        // Scans up from the bottom past empty slots and lower scores and stops under the first
        // entry whose score is at least the new one, so ties go below older entries. With 90, 70,
        // 50 and five empty slots, score 70 moves pos from 8 to 3, then to 2, and stops there.
        int pos = scores.length;
        while (pos > 0 && (names[pos - 1] == null || scores[pos - 1] < score)) {
            --pos;
        }

        // pos equals the length only when the table is full and no score is below the new one;
        // then nothing changes.
        if (pos < scores.length) {
            // Shifts from the bottom up so no entry is overwritten before it moves; the old last
            // entry is dropped.
            for (int i = scores.length - 1; i > pos; --i) {
                scores[i] = scores[i - 1];
                names[i] = names[i - 1];
            }

            scores[pos] = score;
            names[pos] = name;
        }
    }

    /**
     * A random number from 0 to n - 1.
     */
    public final int nextRandom(int n) {
        // n must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    /**
     * Clears all twelve key flags at once, so no press made before the call is seen after it.
     */
    public final void resetInput() {
        actionPressed = false;
        backPressed = false;
        upPressed = false;
        downPressed = false;
        prevPressed = false;
        nextPressed = false;
        upHeld = false;
        downHeld = false;
        prevHeld = false;
        nextHeld = false;
        selectPressed = false;
        fireRequested = false;
    }

    /**
     * The left soft key (-6) is the action key and the right one (-7) back; the 5 key and the
     * centre key each have a flag of their own.
     */
    protected void keyPressed(int keyCode) {
        // The soft keys are matched by raw key code before getGameAction is asked.
        if (keyCode == -6) {
            actionPressed = true;
        } else if (keyCode == -7) {
            backPressed = true;
        } else if (keyCode == KEY_NUM5) {
            fireRequested = true;
        } else {
            // Keys with no game action handled below leave every flag as it was.
            switch (getGameAction(keyCode)) {
                case UP:
                    upPressed = true;
                    break;
                case DOWN:
                    downPressed = true;
                    break;
                case LEFT:
                    prevPressed = true;
                    break;
                case RIGHT:
                    nextPressed = true;
                    break;
                case FIRE:
                    selectPressed = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repeats only set the four direction Held flags; soft keys, 5 and FIRE set nothing on repeat.
     */
    protected void keyRepeated(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                upHeld = true;
                break;
            case DOWN:
                downHeld = true;
                break;
            case LEFT:
                prevHeld = true;
                break;
            case RIGHT:
                nextHeld = true;
                break;
            default:
                break;
        }
    }

    protected void paint(Graphics graphics) {
        if (needsRepaint) {
            renderScreen(graphics);
        }
    }

    public final void start() {
        // A second start replaces loop, and the earlier thread then leaves run after its current
        // frame, since loop no longer names it.
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Ends the loop; called from another thread, it waits for the running frame to end.
     */
    public final void stop() {
        // Copied before clearing so the join waits on the thread that was running; run checks loop
        // only between frames, so that frame still finishes.
        Thread running = loop;
        loop = null;
        // From the loop thread itself, such as inside updateScreen, joining would wait on itself
        // forever, so the call just returns and the loop ends at its next check.
        if (running != null && running != Thread.currentThread()) {
            try {
                // An interrupted join returns without waiting further.
                running.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long frameStart = System.currentTimeMillis();
            updateScreen();
            repaint();
            // Blocks until the pending paint is done, so updateScreen and renderScreen never run
            // at the same time.
            serviceRepaints();
            // A frame that runs over still sleeps 1 ms: at 55 ms the wait is -15, so the sleep is
            // 1.
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }
}
