/*
 * Runs a lane-switching shooting game as a state machine: update advances one tick and render
 * draws whatever state is current. loadAssets must run first. It sets the starting score and
 * level, loads images, sounds and config values, builds four fireballs and four enemies, and moves
 * the state from LOADING to STARTING. Key events only set or clear bits in flags. update turns
 * those bits into one-tick presses, moves the player between four lanes, spawns fireballs, tests
 * hits and raises the level as the score grows. update returns false once the game is finished,
 * after the game-over countdown or on the exit key.
 */
package unnamed;

public final class Game extends GameScreen {
    private static final int KEY_LEFT = 2;
    private static final int KEY_FIRE = 1;
    private static final int KEY_RIGHT = 4;
    /**
     * Bit set of KEY_LEFT, KEY_FIRE and KEY_RIGHT, written by setFlag from key events and sampled
     * once per RUNNING tick.
     */
    private int flags;
    private static int keys;
    /**
     * These edge flags are static, so every Game instance shares them. Each xPressed is true only
     * on the first tick its bit is seen, and xHeld keeps the bit from the previous tick.
     */
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean firePressed;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean fireHeld;
    private static final int LOADING = 4;
    private static final int RUNNING = 0;
    private static final int STARTING = 2;
    private static final int GAME_OVER = 3;
    private static final int PAUSED = 1;
    /**
     * One of LOADING, STARTING, RUNNING, PAUSED or GAME_OVER; previousState keeps the state to
     * resume after a pause.
     */
    private int state;
    private int previousState;
    /**
     * Runs 1 to 4 while playing and indexes spawnIntervals as level - 1; during a game it only
     * rises.
     */
    private int level;
    private int screenWidth;
    private int screenHeight;
    private int blinkTick;
    private int playerX;
    private int playerY;
    private int animStep;
    /**
     * Column of the player sprite strip: lane * 3 plus an offset from moveOffsets or animOffsets,
     * so each lane owns three 16-pixel frames.
     */
    private int frame;
    /**
     * Current lane, 0 to 3, wrapping at both ends; it picks the cursor offset, the player frames
     * and the lane a fireball is spawned in.
     */
    private int lane;
    /**
     * Cycles 0 to 3 on each RUNNING tick and indexes bobOffsets to bob the lane cursor.
     */
    private int tickCounter;
    private int flashIndex;
    /**
     * Ticks until the next enemy respawn; it also times the game-over screen. It starts at 0, so
     * the first RUNNING tick respawns at once.
     */
    private int spawnCountdown;
    private int tokenCount;
    /**
     * Once true, update returns false on every later call.
     */
    private boolean finished;
    /**
     * True while the hit animation from animOffsets plays after an enemy touches the player.
     */
    private boolean moving;
    private boolean flashing;
    private int reaperPosY;
    private String statusText;
    private Image playerImage;
    private Image cursorImage;
    private Image backgroundImage;
    private Object levelUpSound;
    private Object shootSound;
    private Object pickupSound;
    private Object bonusSound;
    private FontRenderer font;
    private Fireball[] fireballs;
    private Enemy[] enemies;
    private byte[][] laneOffsets;
    private byte[] bobOffsets;
    private byte[] moveOffsets;
    private byte[] animOffsets;
    private byte[] spawnIntervals;
    // horizontal offsets of the sliding "level" banner
    private int[] flashTable;

    public Game(GameContext game) {
        super(game);
        // Per-lane x and y offsets of the lane cursor from the player's top-left corner.
        laneOffsets = new byte[][] {
            {(byte) 16, (byte) 11},
            {(byte) 16, (byte) 22},
            {(byte) -12, (byte) 24},
            {(byte) -12, (byte) 9}
        };
        bobOffsets = new byte[] {(byte) 0, (byte) 2, (byte) 4, (byte) 2};
        moveOffsets = new byte[] {(byte) 0, (byte) 0, (byte) 1, (byte) 1};
        animOffsets = new byte[] {(byte) 2, (byte) 2, (byte) 2, (byte) 2};
        // Ticks between respawns for each level: level 1 waits 35 ticks, level 4 only 14.
        spawnIntervals = new byte[] {(byte) 35, (byte) 28, (byte) 21, (byte) 14};
        // 38 entries, one per tick while flashing: the banner enters 248 pixels to the right,
        // overshoots to -8, rests centered, then leaves to the right.
        flashTable = new int[] {
            248, 120, 56, 24, 8, 0, -4, -6, -8, -6, -4,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 4, 8, 16, 32, 64, 128, 256
        };
        statusText = "loading";
        state = LOADING;
        font = new FontRenderer();
    }

    public final void loadAssets() {
        GameContext game = getGame();
        boolean[] flags = game.getFlags();
        // Base score is 2560, plus 6400 * (i + 1) for each set flag. With flags 0 and 2 set that
        // is 2560 + 6400 + 19200 = 28160, which starts a fresh instance at level 4.
        game.addScore(2560);
        for(int i = 0; i < 4; i++) {
            if(flags[i]) {
                game.addScore((i + 1) * 25 << 8);
            }
        }
        level = levelForScore(game.getScore());
        screenWidth = game.getScreenWidth();
        screenHeight = game.getScreenHeight();
        // Bundle slots: 0 player strip, 1 cursor strip, 2 background, 3 config text, 4 fireball
        // image, 5 enemy image, 6 to 9 sounds; each slot is nulled once taken.
        Object[] assets = GameUtil.loadBundle("/0.bin", new String[] {"10.png", "11.png", "12.png", "config.txt", "13.png", "14.png", "04.ott", "03.ott", "09.ott", "0b.ott"});
        reaperPosY = GameUtil.readInt((String) assets[3], "REAPER_POS_Y");
        // The player sprite is 16 by 30 pixels, centered horizontally and raised REAPER_POS_Y
        // above the bottom; on a 176-pixel width it sits at x 80.
        playerX = screenWidth - 16 >> 1;
        playerY = screenHeight - 30 - reaperPosY;
        playerImage = (Image) assets[0];
        assets[0] = null;
        cursorImage = (Image) assets[1];
        assets[1] = null;
        backgroundImage = (Image) assets[2];
        assets[2] = null;
        fireballs = new Fireball[4];
        for(int i = 0; i < 4; i++) {
            // All four fireballs share one image, and so do the four enemies below.
            fireballs[i] = new Fireball(this, (Image) assets[4]);
        }
        assets[4] = null;
        enemies = new Enemy[4];
        for(int i = 0; i < 4; i++) {
            enemies[i] = new Enemy(this, (Image) assets[5], GameUtil.readInt((String) assets[3], "KID_POS_Y1"), GameUtil.readInt((String) assets[3], "KID_POS_Y2"));
        }
        assets[5] = null;
        levelUpSound = assets[6];
        shootSound = assets[7];
        pickupSound = assets[9];
        bonusSound = assets[8];
        assets[9] = null;
        assets[8] = null;
        assets[7] = null;
        assets[6] = null;
        tokenCount = 0;
        // STARTING resets the lane and animation on the next update before play begins.
        state = STARTING;
    }

    public final void releaseAssets() {
        fireballs = null;
        enemies = null;
        levelUpSound = null;
        shootSound = null;
        pickupSound = null;
        bonusSound = null;
        font = null;
        playerImage = null;
        cursorImage = null;
        backgroundImage = null;
    }

    /**
     * Returns the highest tier above the current level that the score reaches, with thresholds
     * 6400, 12800 and 19200, and otherwise 1. A level already reached therefore yields 1, so
     * callers act only on a result greater than level. Example: level 2 with score 13000 gives 3.
     */
    private final int levelForScore(int score) {
        if(level < 4 && score >= 19200) {
            return 4;
        }
        if(level < 3 && score >= 12800) {
            return 3;
        }
        if(level < 2 && score >= 6400) {
            return 2;
        }
        return 1;
    }

    public final boolean update() {
        GameContext game = getGame();
        // A pause request from the context is honored in any state except PAUSED, and the state to
        // resume is saved.
        if(state != PAUSED) {
            if(game.isPauseRequested()) {
                previousState = state;
                state = PAUSED;
            }
        }
        switch(state) {
        case RUNNING:
            // Edge detection: pressed is true only on the tick a bit first appears, so holding a
            // key switches lanes or fires only once.
            keys = flags;
            if((keys & KEY_FIRE) == KEY_FIRE) {
                firePressed = !fireHeld;
                fireHeld = true;
            } else {
                firePressed = false;
                fireHeld = false;
            }
            if((keys & KEY_LEFT) == KEY_LEFT) {
                leftPressed = !leftHeld;
                leftHeld = true;
            } else {
                leftPressed = false;
                leftHeld = false;
            }
            if((keys & KEY_RIGHT) == KEY_RIGHT) {
                rightPressed = !rightHeld;
                rightHeld = true;
            } else {
                rightPressed = false;
                rightHeld = false;
            }
            // The hit animation steps through animOffsets and ends on its fourth tick, unless a
            // new left or right press cancels it and moves the lane at once.
            if(moving) {
                if(!leftPressed && !rightPressed) {
                    animStep++;
                    if(animStep >= animOffsets.length) {
                        animStep = 0;
                        moving = false;
                    }
                    frame = lane * 3 + animOffsets[animStep];
                } else {
                    animStep = 0;
                    moving = false;
                    advanceLane();
                }
            } else {
                // Otherwise each tick applies any lane press and cycles the idle frames.
                advanceLane();
            }
            tickCounter++;
            if(tickCounter >= bobOffsets.length) {
                tickCounter = 0;
            }
            // Keeps the highest-indexed inactive fireball; a fire press with no free fireball is
            // dropped.
            int freeFireball = -1;
            for(int i = 0; i < 4; i++) {
                if(fireballs[i].isInactive()) {
                    freeFireball = i;
                }
                fireballs[i].update();
            }
            if(firePressed && freeFireball != -1) {
                GameUtil.playSound(shootSound, 1);
                fireballs[freeFireball].spawn(lane);
            }
            // Remembers the highest-indexed dead enemy for the respawn below.
            int deadEnemy = -1;
            for(int i = 0; i < 4; i++) {
                if(enemies[i].isDead()) {
                    deadEnemy = i;
                }
                for(int j = 0; j < 4; j++) {
                    // Each active fireball is tested as a 15 by 15 box against each enemy; a hit
                    // removes the fireball and reports lane -1.
                    if(!fireballs[j].isInactive() && enemies[i].overlaps(fireballs[j].getPosX(), fireballs[j].getPosY(), 15, 15)) {
                        fireballs[j].deactivate();
                        enemies[i].onHit(-1, level);
                    }
                }
                // The player box is 16 by 30; when onHit with the player's lane returns true, the
                // hit animation starts.
                if(enemies[i].overlaps(playerX, playerY, 16, 30) && enemies[i].onHit(lane, level)) {
                    animStep = 0;
                    moving = true;
                }
                enemies[i].update();
            }
            // At most one dead enemy is revived per interval; if none is dead, the interval still
            // restarts.
            spawnCountdown--;
            if(spawnCountdown <= 0) {
                spawnCountdown = spawnIntervals[level - 1];
                if(deadEnemy != -1) {
                    enemies[deadEnemy].spawn(level - 1);
                }
            }
            if(flashing) {
                flashIndex++;
                if(flashIndex >= flashTable.length) {
                    flashing = false;
                }
            }
            // A level-up breaks out before the score check, so game over is next tested on the
            // following tick.
            int newLevel = 0;
            if((newLevel = levelForScore(game.getScore())) > level) {
                GameUtil.playSound(levelUpSound, 1);
                flashIndex = 0;
                flashing = true;
                level = newLevel;
                break;
            }
            // A score of 0 or less ends the game. spawnCountdown is reused to show the game-over
            // text for 32 ticks before finished is set.
            if(game.getScore() > 0) {
                break;
            }
            statusText = "game over";
            spawnCountdown = 32;
            state = GAME_OVER;
            break;
        // Resets the lane and animation and starts the level banner; play begins on the next tick.
        case STARTING:
            lane = 0;
            animStep = 0;
            tickCounter = 0;
            flashIndex = 0;
            moving = false;
            flashing = true;
            state = RUNNING;
            break;
        case GAME_OVER:
            spawnCountdown--;
            if(spawnCountdown <= 0) {
                finished = true;
            }
            break;
        case PAUSED:
        default:
            break;
        }
        if(finished) {
            return false;
        }
        return true;
    }

    /**
     * Moves one lane per press, wrapping 0 to 3 and 3 to 0. It then steps moveOffsets, so the
     * player alternates between frames lane * 3 and lane * 3 + 1 every two ticks.
     */
    private void advanceLane() {
        if(leftPressed) {
            lane--;
            if(lane < 0) {
                lane = 3;
            }
        } else if(rightPressed) {
            lane++;
            if(lane > 3) {
                lane = 0;
            }
        }
        animStep++;
        if(animStep >= moveOffsets.length) {
            animStep = 0;
        }
        frame = lane * 3 + moveOffsets[animStep];
    }

    public final void render(Graphics g) {
        switch(state) {
        case RUNNING:
            // The bottom 8 pixels are left out of the background draw.
            g.setClip(0, 0, screenWidth, screenHeight - 8);
            g.drawImage(backgroundImage, 0, 0);
            // The cursor strip holds one 10 by 11 frame per lane. Clipping to one frame and
            // shifting the image left by lane * 10 shows only that lane's frame.
            g.setClip(playerX + laneOffsets[lane][0], playerY + laneOffsets[lane][1] + bobOffsets[tickCounter], 10, 11);
            g.drawImage(cursorImage, (playerX + laneOffsets[lane][0]) - lane * 10, playerY + laneOffsets[lane][1] + bobOffsets[tickCounter]);
            // Right-facing enemies and rising fireballs are drawn before the player so they appear
            // behind it; the rest are drawn after and appear in front.
            for(int i = 0; i < 4; i++) {
                if(enemies[i].isFacingRight()) {
                    enemies[i].render(g);
                }
            }
            for(int i = 0; i < 4; i++) {
                if(fireballs[i].isRising()) {
                    fireballs[i].render(g);
                }
            }
            // The same clip-and-shift step selects column frame from the 16-pixel-wide player
            // strip.
            g.setClip(playerX, playerY, 16, 30);
            g.drawImage(playerImage, playerX - frame * 16, playerY);
            for(int i = 0; i < 4; i++) {
                if(!enemies[i].isFacingRight()) {
                    enemies[i].render(g);
                }
            }
            for(int i = 0; i < 4; i++) {
                if(!fireballs[i].isRising()) {
                    fireballs[i].render(g);
                }
            }
            if(flashing) {
                statusText = new StringBuffer("level ").append(level).toString();
                // Text is 6 pixels per character, centered and then shifted by the banner table.
                // Example: "level 2" is 42 pixels wide, so on a 176-pixel screen it rests at x 67.
                font.drawText(g, (screenWidth - statusText.length() * 6 >> 1) + flashTable[flashIndex], screenHeight - 6 >> 1, statusText);
            }
            font.drawNumber(g, 1, 1, tokenCount, 3);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawHud(g);
            break;
        case PAUSED:
        case STARTING:
        case GAME_OVER:
            // A pause from the phone sets no text, so the paused screen names itself.
            String text = state == PAUSED ? "pause" : statusText;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            font.drawText(g, screenWidth - text.length() * 6 >> 1, screenHeight - 6 >> 1, text);
            break;
        case LOADING:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            blinkTick++;
            // The loading text shows while blinkTick / 8 is odd, so it is visible for 8 frames and
            // hidden for the next 8.
            if((blinkTick / 8 & 1) == 1) {
                font.drawText(g, screenWidth - statusText.length() * 6 >> 1, screenHeight - 6 >> 1, statusText);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets or clears the given bits in flags; update reads them on its next RUNNING tick.
     */
    public void setFlag(int flag, boolean set) {
        if(set) {
            flags = flags | flag;
        } else {
            flags = flags & ~flag;
        }
    }

    public final void keyPressed(int key) {
        GameContext game = getGame();
        // While paused, any key resumes the saved state and does nothing else.
        if(state == PAUSED) {
            game.setPaused(false);
            state = previousState;
            return;
        }
        // Keys act only while RUNNING: two codes set KEY_FIRE, two pause, and one ends the game at
        // once through finished.
        if(state == RUNNING) {
            switch(key) {
            case -7:
                finished = true;
                return;
            case -3:
                setFlag(KEY_LEFT, true);
                return;
            case -6:
                setFlag(KEY_FIRE, true);
                return;
            case -5:
                setFlag(KEY_FIRE, true);
                return;
            case -4:
                setFlag(KEY_RIGHT, true);
                return;
            case 35:
                game.setPaused(true);
                previousState = state;
                state = PAUSED;
                break;
            case 42:
                game.setPaused(true);
                previousState = state;
                state = PAUSED;
                break;
            default:
                break;
            }
        }
    }

    public final void keyReleased(int key) {
        // Releases are handled in every state, so a key let go during a pause or before play still
        // clears its bit.
        switch(key) {
        case -3:
            setFlag(KEY_LEFT, false);
            return;
        case -6:
            setFlag(KEY_FIRE, false);
            break;
        case -5:
            setFlag(KEY_FIRE, false);
            break;
        case -4:
            setFlag(KEY_RIGHT, false);
            return;
        default:
            break;
        }
    }

    /**
     * Static accessors that expose private fields of the given instance.
     */
    public static int getScreenWidth(Game game) {
        return game.screenWidth;
    }

    public static int getScreenHeight(Game game) {
        return game.screenHeight;
    }

    public static int getPlayerX(Game game) {
        return game.playerX;
    }

    public static int getPlayerY(Game game) {
        return game.playerY;
    }

    public static GameContext getGame(Game game) {
        return game.getGame();
    }

    public static int getTokenCount(Game game) {
        return game.tokenCount;
    }

    public static void setTokenCount(Game game, int tokenCount) {
        game.tokenCount = tokenCount;
    }

    public static int getLevel(Game game) {
        return game.level;
    }

    public static Object getBonusSound(Game game) {
        return game.bonusSound;
    }

    public static Object getPickupSound(Game game) {
        return game.pickupSound;
    }
}
