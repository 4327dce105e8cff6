package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seltezo.manapack.i03.I03;

public class LevelTest {
    /**
     * The player's colour on the rendered scene.
     */
    private static final int PLAYER = 0xc0c0ff;

    @BeforeClass
    public static void headless() {
        Phone.start();
    }

    /** Item 0 loads Level on its thread; down moves the player a lane; the right soft key leaves. */
    @Test
    public void playedFromTheMenu() throws Exception {
        I03 menu = Phone.openGame(0);
        // Waits until the scene thread has loaded and drawn the player in the top lane.
        Phone.tickUntil(menu, 80, 10, PLAYER);
        menu.handleKeyPressed(-2);
        // Held for 12 frames, the player moves one lane down, from y 10 to 50.
        Phone.tick(menu, 12);
        menu.handleKeyReleased(-2);
        assertEquals(PLAYER, Phone.pixel(menu, 80, 50));
        assertNotEquals(PLAYER, Phone.pixel(menu, 80, 10));
        Phone.leave(menu);
    }

    private static Level loaded(GameContext game) {
        Level level = new Level(game);
        level.loadAssets();
        level.update();
        return level;
    }

    /** The player steps 40 pixels a lane and stays within the map's three lanes. */
    @Test
    public void laneMovesStopAtTheOuterLanes() {
        Level level = loaded(Phone.context());
        level.keyPressed(-1);
        // Up from the top lane stays at 0.
        Phone.tick(level, 12);
        assertEquals(0, level.getPlayerY());
        level.keyReleased(-1);
        level.keyPressed(-2);
        Phone.tick(level, 10);
        assertEquals(40, level.getPlayerY());
        // Still held, the player reaches the third lane at 80 and stops there.
        Phone.tick(level, 40);
        assertEquals(80, level.getPlayerY());
    }

    /**
     * tileAt reads the row drawn at a screen y, the map being 4 pixels taller than the screen; a
     * screen larger than the map has it drawn without reading past it.
     */
    @Test
    public void tilesAreReadAndDrawnWithinTheMap() {
        assertEquals(3, loaded(Phone.context()).tileAt(0, 30));
        GameContext large = Phone.context();
        GameContext.setScreenWidth(large, 240);
        GameContext.setScreenHeight(large, 320);
        // Must load on a 240x320 screen without reading past the map.
        loaded(large);
    }

    private static Koopa walker(Level level, GameContext game, int[][] spawns, int lane, int side) {
        Image image = Image.createImage(16, 16);
        Koopa koopa = new Koopa(level, image, image, spawns, game);
        koopa.setStart(lane, side);
        koopa.loadSpawn();
        // The walker gets at most 2000 frames to finish; one still active fails.
        for(int i = 0; i < 2000 && koopa.isActive(); i++) {
            koopa.update();
        }
        assertFalse(koopa.isActive());
        return koopa;
    }

    /** A walker from the left is carried over the player and scores when it leaves at the marked right side. */
    @Test
    public void walkerLeavingAtTheMarkedSideScores() {
        GameContext game = Phone.context();
        Level level = loaded(game);
        int mana = game.getScore();
        walker(level, game, new int[][] {{-16, 13}, {-16, 13}}, 0, 1);
        // 256 is one point.
        assertEquals(mana + 256, game.getScore());
    }

    /** A walker in a lane without the player turns at the edge tile, then falls and costs mana. */
    @Test
    public void walkerFallingAtAnEdgeCostsMana() {
        GameContext game = Phone.context();
        Level level = loaded(game);
        int mana = game.getScore();
        Koopa koopa = walker(level, game, new int[][] {{-16, 53}, {-16, 53}}, 0, 1);
        // 1024 is four points. The walker ends on the 16-pixel tile at x 80, less its own 16-pixel
        // width.
        assertEquals(mana - 1024, game.getScore());
        assertTrue(koopa.getPosX() >= 80 - 16 && koopa.getPosX() < 96);
    }

    /**
     * With no mana left the scene shows game over and ends 32 frames later; a pause from the phone
     * meanwhile comes back to "game over", not "pause".
     */
    @Test
    public void noManaEndsTheGame() {
        GameContext game = Phone.context();
        Level level = loaded(game);
        game.setScore(0);
        level.update();
        game.setPaused(true);
        level.update();
        // Paints once so the scene draws its paused state before the key.
        Phone.pixel(level, 0, 0); // the phone draws the paused screen
        level.keyPressed(-4);
        // This is the game over colour, so the key brought back game over, not pause.
        assertEquals(0xffa000, Phone.pixel(level, 64, 108));
        Phone.tick(level, 30);
        assertTrue(level.update());
        assertFalse(level.update());
    }
}
