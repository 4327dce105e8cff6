/*
 * A menu screen whose items are the four fixed strings in codes; createScene builds the screen for
 * the selected index, with 0, 1 and 2 giving three different screen types.
 */
package com.seltezo.manapack.i03;

import unnamed.Game;
import unnamed.GameContext;
import unnamed.GameScreen;
import unnamed.Level;
import unnamed.MenuScreen;
import unnamed.RaceScreen;

public class I03 extends MenuScreen {

    
    public static final String codes[] = {"637820", "873257", "926453", "293647"};
    public I03() {
        super(16);
    }
    public final GameScreen createScene(GameContext game) {
        try {
            switch(game.getSelectedGame()) {
                case 0:
                    return new Level(game);
                case 1:
                    return new RaceScreen(game);
                case 2:
                    return new Game(game);
            }     
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any other index or when a constructor throws, so callers get null.
        return null;
    }

    public final String[] getMenuItems() {
        return codes;
    }
}
