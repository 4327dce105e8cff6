package unnamed;

/**
 * A game scene run by MenuScreen: run() loads its assets on a thread of its own while the loop
 * already ticks and draws its loading state.
 */
public abstract class GameScreen implements Runnable {
    private final GameContext game;

    public GameScreen(GameContext game) {
        this.game = game;
    }

    public GameContext getGame() {
        return game;
    }

    public void run() {
        loadAssets();
    }

    public abstract void loadAssets();

    public abstract void releaseAssets();

    public abstract boolean update();

    public abstract void render(Graphics g);

    public abstract void keyPressed(int key);

    public abstract void keyReleased(int key);

    /**
     * The mana bar: filled in proportion to the score, full at the top level's threshold.
     */
    public void drawHud(Graphics g) {
        g.setColor(0x202040);
        g.fillRect(game.manaBarX, game.manaBarY, game.manaBarFillWidth, game.manaBarHeight);
        g.setColor(0x4080ff);
        // The score is capped at 19200, so the fill never passes the frame. For example, 9600 on a
        // 100-pixel bar fills 50 pixels. Multiplying before dividing keeps small scores from
        // rounding to zero.
        g.fillRect(game.manaBarX, game.manaBarY, Math.min(game.getScore(), 19200) * game.manaBarFillWidth / 19200, game.manaBarHeight);
    }
}
