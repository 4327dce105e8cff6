package unnamed;

/**
 * One page the MIDlet's loop runs: started with the canvas size, ticked once a frame until
 * tickGame() returns false, then stopped.
 */
public interface Screen {
    /**
     * Runs before any paint or key event reaches the screen.
     */
    void startGame(int width, int height);

    void stopGame();

    boolean tickGame();

    void paintScreen(Graphics g);

    void handleKeyPressed(int key);

    void handleKeyReleased(int key);
}
