package unnamed;

/**
 * The menu: the games, "my tokens", two items without action, the tutorial and exit, picked with
 * left and right on the menu bar and chosen with select.
 */
public class LevelSelectScreen implements Screen {
    private final MenuScreen menu;
    private Image[] images;
    private int width;
    private int height;
    private boolean held;

    public LevelSelectScreen(MenuScreen menu) {
        this.menu = menu;
    }

    public static int getSelectedIndex(LevelSelectScreen s) {
        return MenuScreen.getSelectedIndex(s.menu);
    }

    public static void setSelectedIndex(LevelSelectScreen s, int index) {
        MenuScreen.setSelectedIndex(s.menu, index);
    }

    public void startGame(int width, int height) {
        this.width = width;
        this.height = height;
        // loadBundle caches these, so reopening the menu reloads nothing, and stopGame only drops
        // the references.
        Object[] assets = GameUtil.loadBundle("/0.bin", MenuScreen.getMenuImageNames());
        images = new Image[assets.length];
        for(int i = 0; i < assets.length; i++) {
            images[i] = (Image)assets[i];
        }
        // Set on every start, so a menu shown again ticks until select clears it.
        MenuScreen.setActive(menu, true);
    }

    public void stopGame() {
        images = null;
    }

    public boolean tickGame() {
        return MenuScreen.isActive(menu);
    }

    /**
     * 00.png is the background, 01.png stands centred at the top, 08.png at the bottom and t0.png
     * at TOKEN_X/TOKEN_Y; the menu bar shows the left arrow, the selected item's label and the
     * right arrow, cropped from the menu strip.
     */
    public void paintScreen(Graphics g) {
        g.setClip(0, 0, width, height);
        g.drawImage(images[0], 0, 0);
        g.drawImage(images[1], width - images[1].getWidth() >> 1, 0);
        g.drawImage(images[2], width - images[2].getWidth() >> 1, height - images[2].getHeight());
        g.drawImage(images[3], MenuScreen.getTokenX(menu), MenuScreen.getTokenY(menu));
        // Sprite 1 is the strip drawn while a key is down.
        Image strip = MenuScreen.getMenuSprites(menu)[held ? 1 : 0];
        int arrow = MenuScreen.getArrowWidth(menu);
        int[] items = MenuScreen.getItemWidths(menu);
        // Item widths come in pairs: strip offset, then width.
        int index = getSelectedIndex(this) << 1;
        // Centres arrow, label and arrow. With 176 wide, 10-pixel arrows and a 40-pixel label, the
        // bar starts at 58. The left arrow sits at strip offset 0 and the right one at offset
        // arrow.
        int x = width - items[index + 1] - (arrow << 1) >> 1;
        drawPart(g, strip, x, 0, arrow);
        drawPart(g, strip, x + arrow, items[index], items[index + 1]);
        drawPart(g, strip, x + arrow + items[index + 1], arrow, arrow);
    }

    private void drawPart(Graphics g, Image strip, int x, int offset, int partWidth) {
        int y = MenuScreen.getMenuBarY(menu);
        g.setClip(x, y, partWidth, MenuScreen.getMenuBarHeight(menu));
        // The strip is shifted left by offset, so the clip shows just that part.
        g.drawImage(strip, x - offset, y);
    }

    /**
     * Left and right move with wrap-around; select ends the screen, and MenuScreen routes the
     * item. An item that makes no screen ends the program, so the state is saved first.
     */
    public void handleKeyPressed(int key) {
        int games = MenuScreen.getGameCount(menu);
        int index = getSelectedIndex(this);
        held = true;
        switch(key) {
        case -3:
            // Steps back one with wrap-around: 3 games make 8 items, and item 0 goes to (0 + 7) %
            // 8 = 7.
            setSelectedIndex(this, (index + games + 4) % (games + 5));
            break;
        case -4:
            setSelectedIndex(this, (index + 1) % (games + 5));
            break;
        case -5:
        case -6:
            // With 3 games, items 4, 5 and 7 save and end the program, while games, 3 and 6 route
            // to screens.
            if(index > games && index != games + 3) {
                MenuScreen.exitGame(menu);
            }
            MenuScreen.setActive(menu, false);
            break;
        default:
            break;
        }
    }

    public void handleKeyReleased(int key) {
        held = false;
    }
}
