package unnamed;

import static org.junit.Assert.*;

import org.microemu.app.Headless;

import com.seltezo.manapack.i03.I03;

/** Starts MicroEmulator's headless device once, so lcdui images and record stores work. */
final class Phone {
    private static boolean started;

    /**
     * Synchronized and flagged so the emulator starts once for all test classes.
     */
    static synchronized void start() {
        if(!started) {
            Headless.main(new String[0]);
            started = true;
        }
    }

    /** Chooses a level select item as a user does and returns the screen MenuScreen routes to. */
    static Screen choose(MenuScreen menu, Screen select, int item) {
        LevelSelectScreen.setSelectedIndex((LevelSelectScreen)select, item);
        // Started first, as the loop does, so select then clears its active flag.
        select.startGame(176, 220);
        select.handleKeyPressed(-5);
        // Stopped before nextScreen, in the loop's order.
        select.stopGame();
        return menu.nextScreen();
    }

    /** Opens a game from the menu and starts its scene thread. */
    static I03 openGame(int item) {
        start();
        I03 menu = new I03();
        menu.loadResources();
        choose(menu, menu.nextScreen(), item).startGame(176, 220);
        return menu;
    }

    /** The right soft key ends the game; the menu then returns to level select. */
    static void leave(MenuScreen menu) {
        menu.handleKeyPressed(-7);
        assertFalse(menu.tickGame());
        menu.stopGame();
        assertTrue(menu.nextScreen() instanceof LevelSelectScreen);
    }

    /**
     * Runs a race opened from the menu to its end and counts the heats: each ends in a black text
     * screen, the next heat's or race over.
     */
    static int heatsRun(MenuScreen menu) {
        int heats = 0;
        boolean sky = false;
        for(int frames = 0; menu.tickGame(); frames++) {
            // A heat shows sky at this pixel, so each change from sky to black counts one heat.
            boolean now = pixel(menu, 5, 30) == 0x80c0ff;
            if(sky && !now) {
                heats++;
            }
            sky = now;
            // Bounds a race that never ends.
            assertTrue(frames < 10000);
        }
        return heats;
    }

    static int[] pixels(Screen screen) {
        Image image = Image.createImage(176, 220);
        screen.paintScreen(image.getGraphics());
        return read(image);
    }

    static int pixel(Screen screen, int x, int y) {
        // getRGB gives ARGB, and the mask drops alpha. Rows are 176 wide, so (x, y) is at y * 176
        // + x.
        return pixels(screen)[y * 176 + x] & 0xffffff;
    }

    static int pixel(GameScreen scene, int x, int y) {
        Image image = Image.createImage(176, 220);
        scene.render(image.getGraphics());
        return read(image)[y * 176 + x] & 0xffffff;
    }

    private static int[] read(Image image) {
        int[] rgb = new int[176 * 220];
        image.image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    /** Ticks the screen, as the loop does, until the pixel shows the colour. */
    static void tickUntil(Screen screen, int x, int y, int rgb) throws InterruptedException {
        // Up to 300 tries 10 ms apart, about 3 seconds, for the scene thread to load.
        for(int i = 0; i < 300; i++) {
            screen.tickGame();
            if(pixel(screen, x, y) == rgb) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + Integer.toHexString(rgb) + " at " + x + "," + y);
    }

    static void tick(Screen screen, int frames) {
        for(int i = 0; i < frames; i++) {
            screen.tickGame();
        }
    }

    static void tick(GameScreen scene, int frames) {
        for(int i = 0; i < frames; i++) {
            scene.update();
        }
    }

    static GameContext context() {
        // GameContext ignores its menu, so null serves here.
        GameContext game = new GameContext(null);
        GameContext.setScreenWidth(game, 176);
        GameContext.setScreenHeight(game, 220);
        return game;
    }
}
