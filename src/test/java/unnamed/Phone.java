package unnamed;

import org.microemu.app.Headless;

/** Starts MicroEmulator's headless device once, so lcdui images and record stores work. */
final class Phone {
    private static boolean started;

    static synchronized void start() {
        if(!started) {
            Headless.main(new String[0]);
            started = true;
        }
    }
}
