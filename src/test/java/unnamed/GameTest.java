package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seltezo.manapack.i03.I03;

public class GameTest {
    /**
     * Colours the test looks for on the rendered scene.
     */
    private static final int CURSOR = 0xff00ff;
    private static final int FIREBALL = 0xff8000;

    @BeforeClass
    public static void headless() {
        Phone.start();
    }

    /** Item 2 loads Game on its thread; right turns the cursor a lane; the right soft key leaves. */
    @Test
    public void playedFromTheMenu() throws Exception {
        I03 menu = Phone.openGame(2);
        Phone.tickUntil(menu, 100, 115, CURSOR);
        menu.handleKeyPressed(-4);
        // One tick while the key is held lets the scene act on it.
        menu.tickGame();
        menu.handleKeyReleased(-4);
        assertEquals(CURSOR, Phone.pixel(menu, 100, 123));
        Phone.leave(menu);
    }

    /**
     * Loads on the test thread rather than a scene thread, then runs one frame.
     */
    private static Game loaded(GameContext context) {
        Game game = new Game(context);
        game.loadAssets();
        game.update();
        return game;
    }

    private static void press(Game game, int key) {
        game.keyPressed(key);
        game.update();
        game.keyReleased(key);
        game.update();
    }

    /** Left from lane 0 wraps to lane 3 and right from lane 3 back to lane 0. */
    @Test
    public void lanesWrapAround() {
        Game game = loaded(Phone.context());
        press(game, -3);
        assertEquals(CURSOR, Phone.pixel(game, 72, 114));
        press(game, -4);
        assertEquals(CURSOR, Phone.pixel(game, 100, 115));
    }

    /** Fire throws a fireball the lane's way, and a fifth while four fly throws none. */
    @Test
    public void atMostFourFireballsFly() {
        Game game = loaded(Phone.context());
        press(game, -4);
        for(int shot = 0; shot < 5; shot++) {
            game.keyPressed(-5);
            game.update();
            assertEquals(shot < 4, Phone.pixel(game, 84, 126) == FIREBALL);
            game.keyReleased(-5);
            game.update();
        }
    }

    private static int side(Enemy kid) {
        // One start point per side; a kid spawned there overlaps the 2x2 box around it.
        int[][] starts = {{184, 62}, {184, 158}, {-8, 158}, {-8, 62}};
        for(int side = 0; side < 4; side++) {
            if(kid.overlaps(starts[side][0] - 1, starts[side][1] - 1, 2, 2)) {
                return side;
            }
        }
        throw new AssertionError("kid not at a start");
    }

    /**
     * A kid met in its own lane is caught: a token and mana for the bonus kid, a loss for the
     * others. A fireball turns a kid once, paying the other way round; a kid met in another lane
     * costs mana and turns.
     */
    @Test
    public void hitsFollowTheKidsSide() {
        GameContext context = Phone.context();
        Game game = loaded(context);
        boolean[] seen = new boolean[2];
        // Sixty random spawns let both kinds turn up, which seen checks.
        for(int i = 0; i < 60; i++) {
            Enemy kid = new Enemy(game, Image.createImage(16, 16), 54, 150);
            kid.spawn(0);
            int side = side(kid);
            int mana = context.getScore();
            int tokens = Game.getTokenCount(game);
            // Two fireball hits change mana only once: the bonus kid costs 768, and any other pays
            // 128 and a token.
            assertFalse(kid.onHit(-1, 1));
            assertFalse(kid.onHit(-1, 1));
            // A bonus kid is told apart only by the 768 it cost.
            boolean bonus = context.getScore() == mana - 768;
            assertEquals(bonus ? mana - 768 : mana + 128, context.getScore());
            assertEquals(bonus ? tokens : tokens + 1, Game.getTokenCount(game));
            mana = context.getScore();
            tokens = Game.getTokenCount(game);
            // The next side over is another lane: 768 off, and the kid lives.
            assertFalse(kid.onHit((side + 1) % 4, 1));
            assertEquals(mana - 768, context.getScore());
            assertFalse(kid.isDead());
            assertTrue(kid.onHit(side, 1));
            assertTrue(kid.isDead());
            // Caught in its own lane, the bonus kid pays 128 and a token after the 768, while the
            // others lose 1536 in all.
            assertEquals(bonus ? mana - 768 + 128 : mana - 1536, context.getScore());
            assertEquals(bonus ? tokens + 1 : tokens, Game.getTokenCount(game));
            seen[bonus ? 1 : 0] = true;
        }
        assertTrue(seen[0] && seen[1]);
    }

    /** 25 points raise the level; no mana shows game over and ends the scene 32 frames later. */
    @Test
    public void levelUpAndGameOver() {
        GameContext context = Phone.context();
        Game game = loaded(context);
        // 6400 is 25 points in units of 256.
        context.setScore(6400);
        game.update();
        assertEquals(2, Game.getLevel(game));
        context.setScore(0);
        // Thirty-one ticks plus one more update still run, and the update after that ends the
        // scene.
        Phone.tick(game, 31);
        assertTrue(game.update());
        assertFalse(game.update());
    }
}
