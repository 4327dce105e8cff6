/*
 * Holds the state shared across the menu and the game scenes: the mana score, four saved flags
 * with four token counts, the selected game, the canvas size and a pause request. The static
 * helpers set what the instance methods only read. readState and writeState persist just the flags
 * and token counts, as four interleaved boolean-then-int pairs, so both must keep the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game context MenuScreen creates once: the mana score (units of 256), the saved flags and
 * token counts, the selected game, the canvas size and the pause request.
 */
public class GameContext implements ScoreKeeper {
    /**
     * GameScreen.drawHud reads these four: X/Y is the bar's top-left corner, FillWidth the width
     * of a full bar.
     */
    public int manaBarX;
    public int manaBarY;
    public int manaBarHeight;
    public int manaBarFillWidth;
    /**
     * drawHud fills the bar in proportion to this, capped at 19200; a score of 9600 fills half the
     * bar.
     */
    private int score;
    private boolean[] flags = new boolean[4];
    private int[] tokenCounts = new int[4];
    private int selectedGame;
    private int screenWidth;
    private int screenHeight;
    private boolean paused;

    public GameContext(MenuScreen menu) {
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void addScore(int amount) {
        score += amount;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public int getSelectedGame() {
        return selectedGame;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPauseRequested() {
        return paused;
    }

    /**
     * Returns the array itself, so a caller's writes change the counts writeState saves.
     */
    public static int[] getTokenCounts(GameContext game) {
        return game.tokenCounts;
    }

    public static void selectGame(GameContext game, int selected) {
        game.selectedGame = selected;
    }

    public static void setScreenWidth(GameContext game, int width) {
        game.screenWidth = width;
    }

    public static void setScreenHeight(GameContext game, int height) {
        game.screenHeight = height;
    }

    /**
     * An IOException partway through leaves the earlier pairs read and the later ones as they
     * were.
     */
    public static void readState(GameContext game, DataInputStream stream) {
        try {
            for(int i = 0; i < 4; i++) {
                game.flags[i] = stream.readBoolean();
                game.tokenCounts[i] = stream.readInt();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeState(GameContext game, DataOutputStream stream) {
        try {
            for(int i = 0; i < 4; i++) {
                stream.writeBoolean(game.flags[i]);
                stream.writeInt(game.tokenCounts[i]);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
