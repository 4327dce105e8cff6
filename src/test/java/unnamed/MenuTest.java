package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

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
        // Drawn to an image only to show that painting succeeds.
        select.paintScreen(Image.createImage(176, 220).getGraphics());
        select.handleKeyPressed(-3);
        // Left from item 0 wraps to 7: there are eight items, three of them games.
        assertEquals(7, LevelSelectScreen.getSelectedIndex((LevelSelectScreen)select));
        select.handleKeyPressed(-4);
        select.handleKeyPressed(-4);
        // Three presses of right go 7, 0, 1, 2.
        select.handleKeyPressed(-4);
        assertTrue(select.tickGame());
        select.handleKeyPressed(-5);
        assertFalse(select.tickGame());
        // A game item makes the menu itself the next screen, with game 2 selected.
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
        // Item 7, exit, gives no screen and saves one record.
        assertNull(Phone.choose(menu, select, 7));
        RecordStore store = RecordStore.openRecordStore("I03", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    /** The tutorial item shows /tutorial.txt: down scrolls it, up scrolls back, another key leaves. */
    @Test
    public void tutorialScrollsAndGoesBack() {
        I03 menu = new I03();
        menu.loadResources();
        Screen page = Phone.choose(menu, menu.nextScreen(), 6);
        page.startGame(176, 220);
        int[] top = Phone.pixels(page);
        page.handleKeyPressed(-2);
        // Down from the top moves the page, and up restores it pixel for pixel.
        assertFalse(Arrays.equals(top, Phone.pixels(page)));
        page.handleKeyPressed(-1);
        assertArrayEquals(top, Phone.pixels(page));
        page.handleKeyPressed(-5);
        assertFalse(page.tickGame());
        assertTrue(menu.nextScreen() instanceof LevelSelectScreen);
    }
}
