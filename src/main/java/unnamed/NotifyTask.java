/*
 * A TimerTask that, each time it runs, wakes one thread waiting on the game's GameUtil lock.
 */
package unnamed;

import java.util.TimerTask;

public class NotifyTask extends TimerTask {
    public final GameUtil game;

    public NotifyTask(GameUtil game) {
        this.game = game;
    }

    public final void run() {
        synchronized (GameUtil.getLock(game)) {
            GameUtil.getLock(game).notify();
        }
    }
}
