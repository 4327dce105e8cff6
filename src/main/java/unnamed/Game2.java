package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game context MenuScreen creates once: the mana score (units of 256), the saved flags and
 * token counts, the selected game, the canvas size and the pause request.
 */
public class Game2 implements SoundPlayer {
    public int manaBarX;
    public int manaBarY;
    public int manaBarHeight;
    public int manaBarFillWidth;
    private int score;
    private boolean[] flags = new boolean[4];
    private int[] tokenCounts = new int[4];
    private int selectedGame;
    private int screenWidth;
    private int screenHeight;
    private boolean paused;

    public Game2(MenuScreen menu) {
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

    public void play(int amount) {
        addScore(amount);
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

    public static int[] getTokenCounts(Game2 game) {
        return game.tokenCounts;
    }

    public static void selectLevel(Game2 game, int selected) {
        game.selectedGame = selected;
    }

    public static int getLevelCount(Game2 game) {
        return game.selectedGame;
    }

    public static void setScreenWidth(Game2 game, int width) {
        game.screenWidth = width;
    }

    public static void setScreenHeight(Game2 game, int height) {
        game.screenHeight = height;
    }

    public static void readState(Game2 game, DataInputStream stream) {
        try {
            for(int i = 0; i < 4; i++) {
                game.flags[i] = stream.readBoolean();
                game.tokenCounts[i] = stream.readInt();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeState(Game2 game, DataOutputStream stream) {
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
