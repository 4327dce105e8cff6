package unnamed;

import java.util.TimerTask;

public class NotifyTask extends TimerTask {
    public final GameMidlet game;

    public NotifyTask(GameMidlet game) {
        this.game = game;
    }

    /**
     * Wakes a thread waiting on the game's lock object.
     */
    public final void run() {
        synchronized (GameMidlet.getLock(game)) {
            GameMidlet.getLock(game).notify();
        }
    }
}
