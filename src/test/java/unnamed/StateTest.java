package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.seltezo.manapack.i03.I03;

public class StateTest {
    @BeforeClass
    public static void headless() {
        Phone.start();
    }

    @After
    public void forgetState() throws Exception {
        // Removes the saved store so that state from one test never reaches the next.
        RecordStore.deleteRecordStore("I03");
    }

    /** Exits through the menu, which saves the context's state into the record store. */
    private static void saveOnExit(int flag, int tokens) {
        I03 menu = new I03();
        menu.loadResources();
        GameContext context = MenuScreen.getGameContext(menu);
        context.getFlags()[flag] = true;
        GameContext.getTokenCounts(context)[1] = tokens;
        // Item 7 exits, which leaves no next screen.
        assertNull(Phone.choose(menu, menu.nextScreen(), 7));
    }

    /** The tokens page shows the counts read back from the record store at the next start. */
    @Test
    public void tokensPageShowsTheSavedCounts() {
        saveOnExit(0, 7);
        I03 menu = new I03();
        menu.loadResources();
        GameContext context = MenuScreen.getGameContext(menu);
        assertEquals(7, GameContext.getTokenCounts(context)[1]);
        Screen saved = Phone.choose(menu, menu.nextScreen(), 3);
        saved.startGame(176, 220);
        GameContext.getTokenCounts(context)[1] = 0;
        // With the count back at 0 the page must draw differently, which proves it shows the saved
        // count.
        Screen none = Phone.choose(menu, menu.nextScreen(), 3);
        none.startGame(176, 220);
        assertFalse(Arrays.equals(Phone.pixels(saved), Phone.pixels(none)));
    }

    /** A saved flag gives Game and Level its bonus and starts the race at heat 4, its only heat. */
    @Test
    public void savedFlagGivesItsBonus() throws Exception {
        saveOnExit(2, 0);
        I03 game = Phone.openGame(2);
        Phone.tickUntil(game, 100, 115, 0xff00ff);
        // 2560 + 19200 = 21760.
        assertEquals(2560 + 19200, MenuScreen.getGameContext(game).getScore());
        I03 level = Phone.openGame(0);
        Phone.tickUntil(level, 80, 10, 0xc0c0ff);
        assertEquals(2560 + 19200, MenuScreen.getGameContext(level).getScore());
        I03 race = Phone.openGame(1);
        assertEquals(1, Phone.heatsRun(race));
    }

    /** The phone hiding the MIDlet pauses a running game, which shows "pause"; any key resumes it. */
    @Test
    public void phonePausePausesTheGame() throws Exception {
        saveOnExit(0, 0);
        I03 menu = Phone.openGame(2);
        Phone.tickUntil(menu, 100, 115, 0xff00ff);
        menu.pauseApp();
        menu.tickGame();
        // While paused, the game picture at this point is no longer drawn.
        assertEquals(0, Phone.pixel(menu, 5, 30));
        assertEquals(0xffa000, Phone.pixel(menu, 99, 108));
        menu.handleKeyPressed(-4);
        menu.tickGame();
        assertEquals(0x608060, Phone.pixel(menu, 5, 30));
    }
}
