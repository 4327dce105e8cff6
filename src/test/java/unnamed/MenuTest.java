package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.rms.RecordStore;

import com.seltezo.manapack.i03.I03;

public class MenuTest {
    @BeforeClass
    public static void headless() {
        Phone.start();
    }

    /** Level select as the program opens it: keys move with wrap-around and select routes a game. */
    @Test
    public void selectOpensTheChosenGame() {
        I03 menu = new I03();
        menu.loadResources();
        Screen select = menu.nextScreen();
        assertTrue(select instanceof LevelSelectScreen);
        select.startGame(176, 220);
        select.paintScreen(Image.createImage(176, 220).getGraphics());
        select.handleKeyPressed(-3);
        assertEquals(7, LevelSelectScreen.getSelectedIndex((LevelSelectScreen)select));
        select.handleKeyPressed(-4);
        select.handleKeyPressed(-4);
        select.handleKeyPressed(-4);
        assertTrue(select.tickGame());
        select.handleKeyPressed(-5);
        assertFalse(select.tickGame());
        assertSame(menu, menu.nextScreen());
        assertEquals(2, MenuScreen.getGameContext(menu).getSelectedGame());
    }

    /** The tokens item opens a page and leads back to level select; the exit item saves and ends. */
    @Test
    public void itemsRouteToTheirScreens() throws Exception {
        I03 menu = new I03();
        menu.loadResources();
        assertTrue(Phone.choose(menu, menu.nextScreen(), 3) instanceof TextScreen);
        Screen select = menu.nextScreen();
        assertTrue(select instanceof LevelSelectScreen);
        assertNull(Phone.choose(menu, select, 7));
        RecordStore store = RecordStore.openRecordStore("I03", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
