package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.sound.Sound;

/**
 * MIDlet base: a full-screen canvas, a frame timer that wakes the screen loop, the record store
 * and the static helpers the scenes share.
 */
public abstract class GameUtil extends MIDlet implements Runnable {
    private static final String RECORD_STORE = "I03";
    private static final Hashtable loaded = new Hashtable();
    private static final Random rnd = new Random();
    private final Object lock = new Object();
    private final int framesPerSecond;
    private GameCanvas canvas;
    private Timer timer;
    private Screen current;

    public GameUtil(int framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
    }

    protected void startApp() {
        // startApp runs again when the phone resumes the MIDlet, and a second timer and loop must
        // not start.
        if(canvas != null) {
            return;
        }
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        timer = new Timer();
        // The frame period is in milliseconds: 50 at 20 frames a second. framesPerSecond must be 1
        // to 1000, or the division fails or the period is zero.
        timer.schedule(new NotifyTask(this), 0, 1000 / framesPerSecond);
        new Thread(this).start();
    }

    protected void pauseApp() {
        pauseGame(true);
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The screen loop: each screen is started, ticked and drawn once a frame until it is done,
     * then stopped; no next screen ends the MIDlet.
     */
    public void run() {
        loadResources();
        Screen s;
        while((s = nextScreen()) != null) {
            // The screen is started before it becomes current, so no paint or key reaches it
            // unstarted.
            s.startGame(canvas.getWidth(), canvas.getHeight());
            current = s;
            while(s.tickGame()) {
                canvas.repaint();
                // The paint finishes before the loop sleeps until the frame timer wakes the lock.
                canvas.serviceRepaints();
                synchronized(lock) {
                    try {
                        lock.wait();
                    } catch(InterruptedException e) {
                    }
                }
            }
            // current is cleared before stopGame, so canvas events no longer reach a stopped
            // screen.
            current = null;
            s.stopGame();
        }
        timer.cancel();
        notifyDestroyed();
    }

    public abstract void loadResources();

    public abstract Screen nextScreen();

    public abstract void pauseGame(boolean flag);

    public abstract void loadState(DataInputStream stream);

    public abstract void saveState(DataOutputStream stream);

    /**
     * Reads the given record (0 is the first) of the game's record store into loadState.
     */
    public final void readRecord(int record) throws Exception {
        RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
        try {
            // Record store ids start at 1, so record 0 is id 1. The store must already exist,
            // since it is opened without create.
            loadState(new DataInputStream(new ByteArrayInputStream(store.getRecord(record + 1))));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Writes saveState into the given record (0 is the first) of the game's record store.
     */
    public final void writeRecord(int record) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The state is serialised first, so the store stays open only for the write.
        saveState(new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
        try {
            // addRecord takes the next free id. A new record therefore lands at record + 1 only
            // when it is next in order, such as record 0 in an empty store.
            if(store.getNumRecords() > record) {
                store.setRecord(record + 1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public static Object getLock(GameUtil game) {
        return game.lock;
    }

    /**
     * Loads each named entry of a bundle by its extension: .png an Image, .txt a String, .map the
     * bytes, .ott a sound (null on a phone without the sound API). Entries are kept until
     * releaseAll.
     */
    public static Object[] loadBundle(String bundle, String[] names) {
        Object[] objects = new Object[names.length];
        for(int i = 0; i < names.length; i++) {
            String path = bundle + "/" + names[i];
            // Every caller of a path gets the same cached object until releaseAll.
            objects[i] = loaded.get(path);
            if(objects[i] != null) {
                continue;
            }
            byte[] data;
            try {
                data = readFile(path);
            } catch(IOException e) {
                throw new RuntimeException(e.toString());
            }
            if(path.endsWith(".png")) {
                objects[i] = Image.createImage(data);
            } else if(path.endsWith(".txt")) {
                objects[i] = new String(data);
            } else if(path.endsWith(".ott")) {
                try {
                    objects[i] = new Sound(data, Sound.FORMAT_TONE);
                } catch(Throwable t) {
                    // A missing sound API or bad sound data leaves the entry null. It is not
                    // cached, since a Hashtable takes no null value, so a later call tries again.
                    continue;
                }
            } else {
                // Maps are handed out as they are: their callers copy the tiles.
                objects[i] = data;
            }
            loaded.put(path, objects[i]);
        }
        return objects;
    }

    /**
     * Reads the value of a KEY=value line.
     */
    public static int readInt(String config, String key) {
        // The leading newline lets the first line match, and the match index in the prefixed text
        // equals the key's index in config. Example: config "A=1\nB=22" with key "B" matches at 4,
        // and the value starts at 6.
        int start = ("\n" + config).indexOf("\n" + key + "=") + key.length() + 1;
        int end = start;
        while(end < config.length() && config.charAt(end) != '\r' && config.charAt(end) != '\n') {
            end++;
        }
        return Integer.parseInt(config.substring(start, end).trim());
    }

    public static byte[] readFile(String path) throws IOException {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if(in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies in 1 KB chunks until the stream reports its end.
        while((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Plays a sound from loadBundle; a phone without the sound API plays nothing.
     */
    public static void playSound(Object sound, int loops) {
        try {
            if(sound != null) {
                ((Sound)sound).play(loops);
            }
        } catch(Throwable t) {
        }
    }

    /**
     * A random int from 0 to n - 1.
     */
    public static int random(int n) {
        // n must be positive.
        return rnd.nextInt(n);
    }

    public static void releaseAll() {
        loaded.clear();
    }

    /**
     * Hands paint and key events to the running screen; hiding it pauses the game.
     */
    private class GameCanvas extends Canvas {
        GameCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(javax.microedition.lcdui.Graphics g) {
            // current is read once, because the loop thread may clear it between the check and the
            // call.
            Screen s = current;
            if(s != null) {
                s.paintScreen(new Graphics(g));
            }
        }

        protected void keyPressed(int key) {
            Screen s = current;
            if(s != null) {
                s.handleKeyPressed(key);
            }
        }

        protected void keyReleased(int key) {
            Screen s = current;
            if(s != null) {
                s.handleKeyReleased(key);
            }
        }

        protected void hideNotify() {
            // Runs when the canvas leaves the display.
            pauseGame(true);
        }
    }
}
