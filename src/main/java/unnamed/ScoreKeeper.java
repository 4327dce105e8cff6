package unnamed;

/**
 * Pays or charges the mana score, in units of 256.
 */
public interface ScoreKeeper {
    /**
     * Negative amounts charge. 256 is one point, so -768 costs three.
     */
    void addScore(int amount);
}
