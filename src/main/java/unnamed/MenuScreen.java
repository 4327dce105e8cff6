/*
 * Drives the menu flow around a running game. loadResources reads menu images, layout values and
 * saved state into a shared GameContext, and nextScreen decides which Screen comes next. From
 * level select it opens the token or tutorial text screens, or gets a game scene from the subclass
 * through createScene and returns itself. While it is the current screen, startGame runs that
 * scene on its own thread and the key, paint and tick methods forward to it, until stopGame
 * releases the scene's assets. quitGame saves the state record before releasing shared resources.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class MenuScreen extends GameUtil implements Screen {
    private static final String[] menuImageNames = new String[] {"00.png", "01.png", "08.png", "t0.png"};
    private static final String[] menuFileNames = new String[] {"0m0.png", "0m1.png", "config.txt"};
    private static final int STATE_RECORD = 0;
    private int menuBarY;
    private int menuBarHeight;
    private int gameCount;
    private int tokenX;
    private int tokenY;
    private int arrowWidth;
    /**
     * Holds a pair per menu item for gameCount + 5 items: even slots are the item's x start and
     * odd slots its width.
     */
    private int[] itemWidths;
    private boolean dirty;
    private boolean active;
    private int selectedIndex;
    private boolean exiting;
    private Image[] menuSprites;
    private GameContext gameContext;
    private int selectedLevel;
    private int pendingLevel;
    private Screen currentScreen;
    private GameScreen gameScene;
    private Thread gameThread;

    public MenuScreen(int id) {
        super(id);
    }

    public final void loadResources() {
        try {
            menuSprites = new Image[2];
            Object[] assets = GameUtil.loadBundle("/0.bin", menuFileNames);
            menuSprites[0] = (Image)assets[0];
            menuSprites[1] = (Image)assets[1];
            String config = (String)assets[2];
            assets = null;
            menuBarY = GameUtil.readInt(config, "MENUBAR_Y");
            menuBarHeight = GameUtil.readInt(config, "MENUBAR_HEIGHT");
            gameCount = GameUtil.readInt(config, "GAMES");
            itemWidths = new int[gameCount + 5 << 1];
            arrowWidth = GameUtil.readInt(config, "ARROW_WIDTH");
            // Items start after two arrow widths and follow one another. With ARROW_WIDTH 10 and
            // widths 30 and 40, item 1 starts at 20 and item 2 at 50.
            int totalWidth = arrowWidth << 1;
            for(int i = 0; i < gameCount + 5; i ++) {
                itemWidths[(i << 1) + 0] = totalWidth;
                itemWidths[(i << 1) + 1] = GameUtil.readInt(config, new StringBuffer("ITEM_").append(i + 1).append("_WIDTH").toString());
                totalWidth += itemWidths[(i << 1) + 1];
            }
            tokenX = GameUtil.readInt(config, "TOKEN_X");
            tokenY = GameUtil.readInt(config, "TOKEN_Y");
            // Mana bar layout from the config is stored on the shared context.
            gameContext = new GameContext(this);
            gameContext.manaBarX = GameUtil.readInt(config, "MANABAR_X");
            gameContext.manaBarY = GameUtil.readInt(config, "MANABAR_Y");
            gameContext.manaBarHeight = GameUtil.readInt(config, "MANABAR_HEIGHT");
            gameContext.manaBarFillWidth = GameUtil.readInt(config, "MANABAR_FILL_WIDTH");
            // Errors while reading the saved state (a first run has none) are swallowed, so
            // loading still counts as complete.
            try {
                readRecord(STATE_RECORD);
            } catch(Exception e) {
            }
        } catch(Exception e) {
            // Any exception above is only printed; fields after the failing step keep their
            // defaults.
            e.printStackTrace();
        }
    }

    private final void quitGame() {
        // exiting is set first, so it is true even if saving or releasing throws; those errors are
        // ignored.
        exiting = true;
        try {
            writeRecord(STATE_RECORD);
            GameUtil.releaseAll();
        } catch(Exception e) {
        }
    }

    public final Screen nextScreen() {
        // The first call opens level select at the game last chosen in the context.
        if(currentScreen == null) {
            currentScreen = new LevelSelectScreen(this);
            LevelSelectScreen.setSelectedIndex((LevelSelectScreen)currentScreen, gameContext.getSelectedGame());
            return currentScreen;
        }
        int selected;
        if(currentScreen instanceof LevelSelectScreen) {
            // Index gameCount opens the token screen and gameCount + 3 the tutorial; every other
            // index is treated as a game to start.
            if((selected = LevelSelectScreen.getSelectedIndex((LevelSelectScreen)currentScreen)) == gameCount) {
                try {
                    TextScreen textScreen = new TextScreen();
                    // Builds the token page from the four counts in GameContext, each under its
                    // own token image from the same bundle.
                    textScreen.setText(new StringBuffer("\r\n{fc:ffcc00}{sc:996600}MY TOKENS\r\n{fc:ffffff}{sc:808080}\r\n<t0.png>\r\nX").append(GameContext.getTokenCounts(gameContext)[0]).append("\r\n<t1.png>\r\nX").append(GameContext.getTokenCounts(gameContext)[1]).append("\r\n<t2.png>\r\nX").append(GameContext.getTokenCounts(gameContext)[2]).append("\r\n<t3.png>\r\nX").append(GameContext.getTokenCounts(gameContext)[3]).append("\r\n").toString(), "/0.bin");
                    currentScreen = textScreen;
                    return textScreen;
                } catch(Exception e) {
                    e.printStackTrace();
                    // If a text screen cannot be built, currentScreen is cleared and null
                    // returned, so the next call opens level select afresh.
                    currentScreen = null;
                    return null;
                }
            } else if(selected == gameCount + 3) {
                try {
                    TextScreen textScreen = new TextScreen();
                    textScreen.setText(new String(GameUtil.readFile("/tutorial.txt")), "/0.bin");
                    currentScreen = textScreen;
                    return textScreen;
                } catch(Exception e) {
                    e.printStackTrace();
                    currentScreen = null;
                    return null;
                }
            }
            GameContext.selectGame(gameContext, selected);
            // createScene is the subclass hook; a null scene ends the flow the same way.
            gameScene = createScene(gameContext);
            if(gameScene == null) {
                currentScreen = null;
                return null;
            }
            // Returning this makes the menu itself the game screen, forwarding to gameScene.
            currentScreen = this;
            return this;
        }
        // After a game or a text screen, control always returns to level select, positioned at the
        // last selected game.
        if(currentScreen instanceof MenuScreen || currentScreen instanceof TextScreen) {
            currentScreen = new LevelSelectScreen(this);
            LevelSelectScreen.setSelectedIndex((LevelSelectScreen)currentScreen, gameContext.getSelectedGame());
            return currentScreen;
        }
        // Any other current screen ends the flow with null.
        currentScreen = null;
        return null;
    }

    public final void startGame(int width, int height) {
        // The dimensions are stored on the shared context before the scene thread starts.
        GameContext.setScreenWidth(gameContext, width);
        GameContext.setScreenHeight(gameContext, height);
        // The scene runs on its own thread at minimum priority.
        gameThread = new Thread(gameScene);
        gameThread.setPriority(Thread.MIN_PRIORITY);
        gameThread.start();
    }

    public final void stopGame() {
        gameScene.releaseAssets();
        gameThread = null;
    }

    /**
     * These forwarders need gameScene, which nextScreen sets before it returns this.
     */
    public final void handleKeyPressed(int key) {
        gameScene.keyPressed(key);
    }

    public final void handleKeyReleased(int key) {
        gameScene.keyReleased(key);
    }

    public final void paintScreen(Graphics g) {
        gameScene.render(g);
    }

    public final boolean tickGame() {
        return gameScene.update();
    }

    public abstract GameScreen createScene(GameContext gameContext);
    public abstract String[] getMenuItems();

    public final void pauseGame(boolean flag) {
        // This does nothing until loadResources has created the context.
        if(gameContext != null) {
            gameContext.setPaused(true);
        }
    }

    public final void loadState(DataInputStream stream) {
        GameContext.readState(gameContext, stream);
    }

    public final void saveState(DataOutputStream stream) {
        GameContext.writeState(gameContext, stream);
    }

    /**
     * Static accessors that let other screens read and set this menu's layout and selection state;
     * exitGame saves and releases through quitGame.
     */
    public static int getGameCount(MenuScreen s) {
        return s.gameCount;
    }

    public static void setDirty(MenuScreen s, boolean v) {
        s.dirty = v;
    }

    public static boolean isActive(MenuScreen s) {
        return s.active;
    }

    public static void setActive(MenuScreen s, boolean v) {
        s.active = v;
    }

    public static Image[] getMenuSprites(MenuScreen s) {
        return s.menuSprites;
    }

    public static boolean isDirty(MenuScreen s) {
        return s.dirty;
    }

    public static void setSelectedLevel(MenuScreen s, int v) {
        s.selectedLevel = v;
    }

    public static void setPendingLevel(MenuScreen s, int v) {
        s.pendingLevel = v;
    }

    public static String[] getMenuImageNames() {
        return menuImageNames;
    }

    public static int getSelectedLevel(MenuScreen s) {
        return s.selectedLevel;
    }

    public static int getPendingLevel(MenuScreen s) {
        return s.pendingLevel;
    }

    public static GameContext getGameContext(MenuScreen s) {
        return s.gameContext;
    }

    public static int[] getItemWidths(MenuScreen s) {
        return s.itemWidths;
    }

    public static int getSelectedIndex(MenuScreen s) {
        return s.selectedIndex;
    }

    public static void setSelectedIndex(MenuScreen s, int v) {
        s.selectedIndex = v;
    }

    public static int getMenuBarY(MenuScreen s) { return s.menuBarY; }
    public static int getMenuBarHeight(MenuScreen s) { return s.menuBarHeight; }
    public static int getArrowWidth(MenuScreen s) { return s.arrowWidth; }
    public static int getTokenX(MenuScreen s) { return s.tokenX; }
    public static int getTokenY(MenuScreen s) { return s.tokenY; }
    public static void exitGame(MenuScreen s) { s.quitGame(); }
}
