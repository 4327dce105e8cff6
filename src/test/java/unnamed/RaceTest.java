package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.seltezo.manapack.i03.I03;

public class RaceTest {
    private static final int SKY = 0x80c0ff;
    private static final int ARROW = 0xff0000;
    private static final int PLAYER_BANNER = 0x0000ff;
    private static final int FONT = 0xffa000;

    @BeforeClass
    public static void headless() {
        Phone.start();
    }

    /** Item 1 loads the race; after the countdown the player's progress arrow moves on; the right soft key leaves. */
    @Test
    public void playedFromTheMenu() throws Exception {
        I03 menu = Phone.openGame(1);
        Phone.tickUntil(menu, 5, 30, SKY);
        assertEquals(ARROW, Phone.pixel(menu, 6, 3));
        Phone.tick(menu, 150);
        assertEquals(SKY, Phone.pixel(menu, 6, 3));
        Phone.leave(menu);
    }

    /** Loads heat 1 and runs it past the countdown into the race. */
    private static RaceScreen racing(GameContext context) {
        RaceScreen race = new RaceScreen(context);
        race.loadAssets();
        // Runs 1 + 32 + 45 = 78 frames; the tests that use this helper expect the race to have
        // started once they have run.
        Phone.tick(race, 1 + 32 + 45);
        return race;
    }

    /** Up and down move a racer one lane, 32 pixels, and no further than the top and bottom lanes. */
    @Test
    public void laneChangesStayWithinThreeLanes() {
        RaceScreen race = racing(Phone.context());
        // Spawning at y 172 puts the racer in the bottom lane, so the lanes lie at 172, 140 and
        // 108.
        Player player = new Player(race, Image.createImage(32, 32), true);
        player.spawnAt(72, 172);
        player.setState(1);
        race.keyPressed(-1);
        race.update();
        for(int i = 0; i < 15; i++) {
            player.update();
        }
        // 172 - 32 = 140: a single lane up after 15 updates.
        assertEquals(140, player.getY());
        for(int i = 0; i < 60; i++) {
            player.update();
        }
        // Holding up for 60 more updates stops at 108, the top lane, and goes no further.
        assertEquals(108, player.getY());
        race.keyReleased(-1);
        race.keyPressed(-2);
        race.update();
        for(int i = 0; i < 90; i++) {
            player.update();
        }
        // Ninety updates with down held come back to 172 and stop at the bottom lane.
        assertEquals(172, player.getY());
    }

    /** The player smashes the five pumpkins at the start of its lane: the fifth shows its banner. */
    @Test
    public void fifthPumpkinShowsTheBanner() {
        RaceScreen race = racing(Phone.context());
        // Bounded to 60 frames so that a missing banner fails at the assert below instead of
        // looping forever.
        for(int i = 0; i < 60 && Phone.pixel(race, 88, 110) != PLAYER_BANNER; i++) {
            race.update();
        }
        assertEquals(PLAYER_BANNER, Phone.pixel(race, 88, 110));
        // Checks x = 96, 112, 128, 144 and 160, the five smashed tiles.
        for(int x = 6 * 16; x < 11 * 16; x += 16) {
            assertEquals(0, race.tileAt(x, 200));
        }
    }

    /** Each heat ends at the finish with its tally paid into the mana; heat 4 is followed by race over. */
    @Test
    public void fourHeatsThenRaceOver() {
        I03 menu = Phone.openGame(1);
        assertEquals(4, Phone.heatsRun(menu));
        // The lower bound is 4 * 5 * 256 = 5120.
        assertTrue(MenuScreen.getGameContext(menu).getScore() >= 4 * 5 * 256);
    }

    /** A pause from the phone stops the race timer, and any key resumes it where it was. */
    @Test
    public void phonePauseKeepsTheTimer() throws Exception {
        GameContext context = Phone.context();
        RaceScreen race = racing(context);
        Phone.tick(race, 20);
        Thread.sleep(50);
        context.setPaused(true);
        race.update();
        assertNotEquals(FONT, Phone.pixel(race, 171, 3));
        race.keyPressed(-4);
        race.update();
        assertEquals(FONT, Phone.pixel(race, 171, 3));
    }

    /**
     * A pause from the phone while "heat 1" shows comes back to "heat 1", not "pause"; one after
     * the finish leaves the race time as it was, not shrunk by the pause.
     */
    @Test
    public void phonePauseKeepsTheHeatTextAndTheFinishTime() throws Exception {
        GameContext context = Phone.context();
        RaceScreen race = new RaceScreen(context);
        race.loadAssets();
        race.update();
        context.setPaused(true);
        race.update();
        Phone.pixel(race, 0, 0); // the phone draws the paused screen
        race.keyPressed(-4);
        assertEquals(FONT, Phone.pixel(race, 71, 108));
        long start = System.currentTimeMillis();
        Phone.tick(race, 32 + 45);
        Thread.sleep(100);
        for(int frames = 0; context.getScore() == 0; frames++) {
            // Fails after 10000 frames instead of hanging if the score never leaves zero.
            assertTrue(frames < 10000);
            race.update();
        }
        long raced = System.currentTimeMillis() - start;
        context.setPaused(true);
        race.update();
        // Sleeps longer than the whole race took, so a time shrunk by the pause would show on
        // screen.
        Thread.sleep(raced + 50);
        race.keyPressed(-4);
        assertEquals(FONT, Phone.pixel(race, 171, 3));
    }
}
