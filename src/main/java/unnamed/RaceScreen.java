/*
 * Runs a race of up to four two-racer heats as a state machine: update moves gameState on each
 * tick and render draws what that state shows. loadAssets must run before the first update,
 * because it builds the backgrounds, sprites, sounds and tally images and then moves gameState
 * from 8 to 0. State 0 loads the heat's tile map and spawns both racers. After that come the heat
 * title, the countdown, the race, the run-out and the score tally. Keys collected by keyPressed
 * and keyReleased are published through the static getKeyBits only while racing, and update
 * returns false once the race is over or the player quits.
 */
package unnamed;

public final class RaceScreen extends GameScreen
{

    /**
     * Held-key bits: 1 for the fire group, 2 for '2' or -1, and 4 for '8' or -2.
     */
    private int keyBits;
    /**
     * Static copy of keyBits, taken on each racing tick and cleared in state 6, and read through
     * getKeyBits.
     */
    private static int sharedKeys;
    /**
     * True only on the first racing tick of a fire hold, while fireHeld stays true for the whole
     * hold.
     */
    private static boolean firePressed;
    private static boolean fireHeld;
    /**
     * States are 8 loading, 0 heat setup, 1 heat title, 4 countdown, 2 racing, 6 run-out after the
     * finish, 7 tally, 5 race over and 3 paused.
     */
    private int gameState;
    private int previousState;
    private int level;
    private int bgCols;
    private int bgRows;
    private int trackCols;
    private int trackRows;
    private int levelCols;
    private int levelRows;
    /**
     * Counts up to 15 between countdown steps in state 4; at the start it is set to 15 and counts
     * down while racing, so the countdown stays drawn for 15 more ticks.
     */
    private int stepTimer;
    private int phaseTimer;
    private int countdownLeft;
    private int scrollX;
    private int cameraY;
    private int comboBanner;
    private int bannerFrame;
    /**
     * -1 until a racer crosses the finish, then 0 for the player or 1 for the rival; the first
     * value set is kept.
     */
    private int winner;
    /**
     * Racing ticks with the player at or ahead of the rival, out of totalFrames racing ticks; the
     * ratio gives lead points.
     */
    private int aheadFrames;
    private int totalFrames;
    private int tallyFrame;
    private int totalScore;
    private int blinkTimer;
    private int screenWidth;
    private int screenHeight;
    private long startTime;
    private long finishTime;
    private long pauseStart;
    private boolean finished;
    private byte[] levelTiles;
    /**
     * Index of each of the three countdown pumpkins into wobblePattern.
     */
    private byte[] countdownFrameIdx;
    private boolean[] countdownLit;
    /**
     * Screen x of the player and rival progress arrows, in the range 2 to 43.
     */
    private int[] progressBars;
    private Image skyImage;
    private Image groundImage;
    private Image hudIcon;
    private Image pumpkinIcon;
    private Image arrowIcon;
    private Image victoryImage;
    private Image pumpkinsImage;
    private Image leadImage;
    private Image resultImage;
    private Image[] tileSprites;
    private Image[] comboBanners;
    private Graphics victoryGraphics;
    private Graphics pumpkinsGraphics;
    private Graphics leadGraphics;
    private Graphics resultGraphics;
    private Player playerRacer;
    private Player rivalRacer;
    private FontRenderer fontRenderer;
    private String statusText;
    private Object tickSound;
    private Object countSound;
    private Object goSound;
    private Object winSound;
    private Object cheerSound;
    /**
     * Wobble frame sequence for the pumpkin icon, in which each frame lasts two ticks.
     */
    private byte[] wobblePattern;
    /**
     * Banner x offset for each frame: the banner slides in from the right, overshoots left by up
     * to 8, rests, then slides off to the right.
     */
    private static final int bannerOffsets[] = {
        248, 120, 56, 24, 8, 0, -4, -6, -8, -6, 
        -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        2, 4, 8, 16, 32, 64, 128, 256
    };
    /**
     * One row per tally line, each 21 frames long, with each row starting its slide 3 frames after
     * the one above: the value 120 appears at frames 1, 4, 7 and 10.
     */
    private static final int textOffsets[][] = {
        { 300, 120, 56, 24, 8, 0, -4, -6, -8, -6, 
        -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0 }, { 300, 300, 300, 300, 120, 56, 24, 8, 0, -4, 
        -6, -8, -6, -4, 0, 0, 0, 0, 0, 0, 
        0 }, { 300, 300, 300, 300, 300, 300, 300, 120, 56, 24, 
        8, 0, -4, -6, -8, -6, -4, 0, 0, 0, 
        0 }, { 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 
        120, 56, 24, 8, 0, -4, -6, -8, -6, -4, 
        0 }
    };

    /**
     * Starts in state 8 so render shows the blinking "loading" text until loadAssets completes.
     */
    public RaceScreen(GameContext game)
    {
        super(game);
        wobblePattern = new byte[] {
            0, 0, 1, 1, 2, 2
        };
        statusText = "loading";
        gameState = 8;
        fontRenderer = new FontRenderer();
    }

    public final void loadAssets()
    {
        GameContext game = getGame();
        // The score is set from the highest unlocked index: i = 2 gives 3 * 25 << 8 = 19200, which
        // levelForScore maps to heat 4.
        boolean unlocked[] = game.getFlags();
        game.setScore(0);
        for(int i = 0; i < 4; i++)
		{
            if(unlocked[i])
			{
                game.setScore((i + 1) * 25 << 8);
            }
        }

        level = levelForScore(game.getScore());
        screenWidth = game.getScreenWidth();
        screenHeight = game.getScreenHeight();
        // Bundle entries are used by position: 0 to 3 are the sky and ground maps with their
        // tiles, 4 is the racer sheet, 5, 6, 7 and 14 are level tile sprites, 8, 11, 13, 17 and 18
        // are sounds, and the rest are HUD and banner images.
        Object files[] = GameUtil.loadBundle(
		

        "/0.bin", 
        new String[] {
                "24.map", "02.png", "25.map", "24.png", "21.png", "25.png", "22.png", "2C.png", "09.ott", "23.png", 
                "27.png", "02.ott", "28.png", "05.ott", "29.png", "2A.png", "2B.png", "01.ott", "0a.ott"
            });
        byte mapData[] = (byte[])files[0];
        // Map layout: byte 1 holds the columns, byte 2 the rows, and tile bytes follow from offset
        // 3 in row-major order.
        bgCols = mapData[1];
        bgRows = mapData[2];
        byte tiles[] = new byte[bgCols * bgRows];
        for(int j = 0; j < bgCols * bgRows; j++)
		{
            tiles[j] = mapData[j + 3];
        }

        // The sky's 32x16 tiles are drawn once into one image, so render only blits it.
        skyImage = Image.createImage(bgCols * 32, bgRows * 16);
        TileLayer.drawTiledLayer(skyImage.getGraphics(), 0, 0, bgCols * 32, bgRows * 16, 0, 0, tiles, bgCols, bgRows, (Image)files[1], 32, 16);
		
		
        // Dropping these references lets the map data be collected once the layer is rendered.
        mapData = null;
        tiles = null;
        files[1] = null;
        files[0] = null;
		
        mapData = (byte[])files[2];
        trackCols = mapData[1];
        trackRows = mapData[2];
        tiles = new byte[trackCols * trackRows];
        for(int k = 0; k < trackCols * trackRows; k++)
		{
            tiles[k] = mapData[k + 3];
        }
		
        groundImage = Image.createImage(trackCols * 16, trackRows * 16);
        TileLayer.drawTiledLayer(groundImage.getGraphics(), 0, 0, trackCols * 16, trackRows * 16, 0, 0, tiles, trackCols, trackRows, (Image)files[3], 16, 16);
        mapData = null;
        tiles = null;
        files[3] = null;
        files[2] = null;
		
        // A level tile value t draws tileSprites[t - 1], and 0 means an empty cell.
        tileSprites = new Image[4];
        tileSprites[0] = (Image)files[5];
        tileSprites[1] = (Image)files[6];
        tileSprites[2] = (Image)files[7];
        tileSprites[3] = (Image)files[14];
		
        mapData = null;
        files[14] = null;
        files[7] = null;
        files[6] = null;
        files[5] = null;
		
        // Both racers share one sprite sheet, and the flag marks the player's racer.
        playerRacer = new Player(this, (Image)files[4], true);
        rivalRacer = new Player(this, (Image)files[4], false);
        files[4] = null;
		
        tickSound = files[8];
        countSound = files[11];
        winSound = files[13];
        goSound = files[17];
        cheerSound = files[18];
		
        files[18] = null;
        files[17] = null;
        files[13] = null;
        files[11] = null;
        files[8] = null;
        progressBars = new int[2];
		
        hudIcon = (Image)files[9];
        arrowIcon = (Image)files[12];
		
        files[12] = null;
        files[9] = null;
		
        comboBanners = new Image[2];
        comboBanners[0] = (Image)files[16];
        comboBanners[1] = (Image)files[15];
		
        files[16] = null;
        files[15] = null;
        pumpkinIcon = (Image)files[10];
		
        files[10] = null;
        countdownFrameIdx = new byte[3];
        countdownLit = new boolean[3];
        // statusText serves as a sizing template here: each image is 6 pixels per character plus
        // 1, so the 13-character line gives 79 pixels and "you lose!" gives 55.
        statusText = "victory  : 00";
        victoryImage = Image.createImage(6 * statusText.length() + 1, 7);
        victoryGraphics = victoryImage.getGraphics();
        pumpkinsImage = Image.createImage(6 * statusText.length() + 1, 7);
        pumpkinsGraphics = pumpkinsImage.getGraphics();
        leadImage = Image.createImage(6 * statusText.length() + 1, 7);
        leadGraphics = leadImage.getGraphics();
        statusText = "you lose!";
        resultImage = Image.createImage(6 * statusText.length() + 1, 7);
        resultGraphics = resultImage.getGraphics();
        // Ends with the heat title that states 0 and 1 display; state 0 makes the next update set
        // up the heat.
        statusText = (new StringBuffer("heat ")).append(level).toString();
        gameState = 0;
    }

    /**
     * Drops every asset and racer reference, so update and render must not run on this screen
     * again unless loadAssets runs first.
     */
    public final void releaseAssets()
	{
        skyImage = null;
        groundImage = null;
        tileSprites = null;
        hudIcon = null;
        pumpkinIcon = null;
        arrowIcon = null;
        comboBanners = null;
        victoryImage = null;
        pumpkinsImage = null;
        leadImage = null;
        resultImage = null;
        cheerSound = null;
        tickSound = null;
        countSound = null;
        winSound = null;
        goSound = null;
        victoryGraphics = null;
        pumpkinsGraphics = null;
        leadGraphics = null;
        resultGraphics = null;
        playerRacer = null;
        rivalRacer = null;
        fontRenderer = null;
        levelTiles = null;
    }

    /**
     * The thresholds are 25, 50 and 75 shifted left by 8. Each test also requires the current
     * level field to be below that heat, and that field is still 0 when loadAssets calls this. A
     * score of 12800 gives heat 3 and a score of 0 gives heat 1.
     */
    private final int levelForScore(int score)
	{
        if(level < 4 && score >= 19200)
		{
            return 4;
        }
        if(level < 3 && score >= 12800)
		{
            return 3;
        }
        if(level < 2 && score >= 6400)
		{
            return 2;
        }
        return 1;
    }

    /**
     * Turns a world pixel into a flat tile index, with the level rows aligned to the screen
     * bottom. With screenHeight 208 and 5 rows the level starts at y 128, so y 150 is row 1. Only
     * the flat index is bounds-checked, so an x past the last column reads the next row. An index
     * outside the array is logged and read as 0, meaning empty.
     */
    public int tileAt(int x, int y)
	{
        int posx = x / 16;
        int posy = (y - (screenHeight - levelRows * 16)) / 16;
        int index = posy * levelCols + posx;
        if(index >= 0 && index < levelTiles.length)
		{
            return levelTiles[index];
        }
        System.out.println((new StringBuffer(String.valueOf(index))).append(":").append(levelTiles.length).toString());
        return 0;
    }

    /**
     * Uses the same mapping as tileAt; an out-of-range write is ignored and plays no sound.
     */
    public void setTile(int x, int y, byte type, boolean sound)
	{
        int posx = x / 16;
        int posy = (y - (screenHeight - levelRows * 16)) / 16;
        int index = posy * levelCols + posx;
        if(index >= 0 && index < levelTiles.length)
		{
            if(sound) GameUtil.playSound(tickSound, 1);
            levelTiles[index] = type;
        }
    }

    /**
     * Steps all three pumpkins together, wrapping each index at wobblePattern.length.
     */
    private void advanceCountdown()
	{
        for(int j = 3; j > 0; j--)
		{
            int k = j - 1;
			countdownFrameIdx[k] = (byte)(countdownFrameIdx[k] + 1);
            if(countdownFrameIdx[k] >= wobblePattern.length)
			{
                countdownFrameIdx[k] = 0;
            }
        }
    }
	

    public final boolean update()
	{
        GameContext game = getGame();
		
        // Checked before the switch so that any state except 3 can be paused, and pauseStart lets
        // keyPressed take the pause out of the timer.
        if(gameState != 3 && game.isPauseRequested())
		{
            previousState = gameState;
            gameState = 3;
            pauseStart = System.currentTimeMillis();
        }
        switch(gameState)
		{
        default:
            break;

        case 1:
            phaseTimer--;
            if(phaseTimer <= 0)
            {
                gameState = 4;
            }
            break;

        case 0:
            // Heat n loads map "2" followed by n - 1, so heat 1 reads "20.map"; if the load fails,
            // levelTiles keeps its previous value.
            String mapNames[] = {
                (new StringBuffer("2")).append(level - 1).append(".map").toString()
            };
            try
			{
                byte mapData[] = (byte[])GameUtil.loadBundle("/0.bin", mapNames)[0];
                levelCols = mapData[1];
                levelRows = mapData[2];
                levelTiles = new byte[levelCols * levelRows];
                for(int i = 0; i < levelCols * levelRows; i++)
				{
                    levelTiles[i] = mapData[i + 3];
                }

            }
            catch(Exception ignored) { }
            // Resets the per-heat counters so that the timer, the winner, the banner and the lead
            // ratio start fresh.
            cameraY = 0;
            scrollX = 0;
            finishTime = 0L;
            stepTimer = 0;
            tallyFrame = 0;
            aheadFrames = 0;
            totalFrames = 0;
            winner = -1;
            comboBanner = -1;
            countdownLeft = 3;
            countdownLit[0] = false;
            countdownLit[1] = false;
            countdownLit[2] = false;
            // Both racers start centred on x, with the player 32 pixels below the rival.
            playerRacer.spawnAt(screenWidth - 32 >> 1, (screenHeight - 16) - 32);
            rivalRacer.spawnAt(screenWidth - 32 >> 1, (screenHeight - 48) - 32);
            updateProgress();
            // The heat title shows for 32 ticks in state 1, after which the countdown in state 4
            // begins.
            phaseTimer = 32;
            gameState = 1;
            break;

        case 7:
            // Once the tally has ended, phaseTimer runs 32 ticks before the next heat, or before
            // "race over" after heat 4.
            if(phaseTimer > 0)
            {
                phaseTimer--;
                if(phaseTimer <= 0)
                {
                    level++;
                    if(level > 4)
					{
                        statusText = "race over";
                        gameState = 5;
                        phaseTimer = 32;
                    } else
					{
                        statusText = (new StringBuffer("heat ")).append(level).toString();
                        gameState = 0;
                    }
                }
                break;
            }
            // Tally lines slide in until the last offset frame. After that, each tick moves one
            // point of totalScore into the game score as 256 units: a total of 3 adds 768 over
            // three ticks, and the fourth tick starts the 32-tick delay.
            tallyFrame++;
            if(tallyFrame >= textOffsets[0].length)
			{
                tallyFrame = textOffsets[0].length - 1;
                if(totalScore-- > 0)
				{
                    game.addScore(256);
                } else
				{
                    phaseTimer = 32;
                }
            }
            break;

        case 6:
            // After the finish, input is cleared and walking racers are stopped. The racers keep
            // updating until both are idle, and only then is the tally built, once.
            keyBits = 0;
            sharedKeys = 0;
            if(rivalRacer.isWalking())
            {
                rivalRacer.setState(0);
            }
            if(playerRacer.isWalking())
            {
                playerRacer.setState(0);
            }
            if(rivalRacer.isIdle() && playerRacer.isIdle() && gameState == 6)
            {
                GameUtil.playSound(winSound, 1);
                gameState = 7;
                // A win is worth 10 points. Lead points are the percentage of racing ticks spent
                // ahead, divided by 10: 450 of 600 ticks gives 75 and then 7.
                int victoryPoints = winner == 0 ? 10 : 0;
                int pumpkins = playerRacer.getHitCount();
                int leadPoints = aheadFrames * 100 / totalFrames / 10;
                int lineWidth = victoryImage.getWidth();
                int lineHeight = victoryImage.getHeight();
                // The four tally images are cleared to black and redrawn here, so render only
                // blits them.
                resultGraphics.setClip(0, 0, resultImage.getWidth(), resultImage.getHeight());
                victoryGraphics.setClip(0, 0, lineWidth, lineHeight);
                pumpkinsGraphics.setClip(0, 0, lineWidth, lineHeight);
                leadGraphics.setClip(0, 0, lineWidth, lineHeight);
                resultGraphics.setColor(0);
                victoryGraphics.setColor(0);
                pumpkinsGraphics.setColor(0);
                leadGraphics.setColor(0);
                resultGraphics.fillRect(0, 0, resultImage.getWidth(), resultImage.getHeight());
                victoryGraphics.fillRect(0, 0, lineWidth, lineHeight);
                pumpkinsGraphics.fillRect(0, 0, lineWidth, lineHeight);
                leadGraphics.fillRect(0, 0, lineWidth, lineHeight);
                statusText = winner == 0 ? "you win!" : "you lose!";
                fontRenderer.drawText(resultGraphics, resultImage.getWidth() - statusText.length() * 6 >> 1, 1, statusText);
                // Each value is padded to two digits, so a loss shows "00" and 4 pumpkins show
                // "04".
                fontRenderer.drawText(victoryGraphics, 0, 1, (new StringBuffer("victory  : ")).append(victoryPoints != 0 ? (new StringBuffer("")).append(victoryPoints).toString() : (new StringBuffer("0")).append(victoryPoints).toString()).toString());
                fontRenderer.drawText(pumpkinsGraphics, 0, 1, (new StringBuffer("pumpkins : ")).append(pumpkins >= 10 ? (new StringBuffer("")).append(pumpkins).toString() : (new StringBuffer("0")).append(pumpkins).toString()).toString());
                fontRenderer.drawText(leadGraphics, 0, 1, (new StringBuffer("inlead   : ")).append(leadPoints >= 10 ? (new StringBuffer("")).append(leadPoints).toString() : (new StringBuffer("0")).append(leadPoints).toString()).toString());
                totalScore = victoryPoints + pumpkins + leadPoints;
                break;
            }
            rivalRacer.update();
            playerRacer.update();
            // Keeps the player's 32-pixel sprite centred, but stops at the right end of the level.
            scrollX = playerRacer.getX() - (screenWidth - 32 >> 1);
            if(scrollX > levelCols * 16 - screenWidth)
            {
                scrollX = levelCols * 16 - screenWidth;
            }
            updateProgress();
            break;

        case 2:
            // After the start, stepTimer counts down so that render keeps the countdown visible,
            // and the pumpkins keep wobbling.
            if(stepTimer > 0)
			{
                stepTimer--;
                advanceCountdown();
            }
            sharedKeys = keyBits;
            // Fire bit edge detection: firePressed is true only on the first tick the bit is seen
            // set.
            if((sharedKeys & 1) == 1)
            {
                firePressed = !fireHeld;
                fireHeld = true;
            } else
            {
                firePressed = false;
                fireHeld = false;
            }
            // The player's crossing ends racing at once. It is checked before the rival's, so a
            // crossing by both on the same tick counts as a player win.
            if(playerRacer.getX() > levelCols * 16 - screenWidth - 32)
            {
                if(winner == -1)
				{
                    winner = 0;
                }
                statusText = "";
                finishTime = System.currentTimeMillis();
                gameState = 6;
                break;
            }
            // The rival's crossing only records the winner and stops the rival, and the race goes
            // on until the player crosses.
            if(rivalRacer.getX() > levelCols * 16 - screenWidth - 32)
            {
                if(winner == -1)
                {
                    winner = 1;
                }
                if(rivalRacer.isWalking())
                {
                    rivalRacer.setState(0);
                }
            }
            // Five in a row resets that racer's combo and the other racer's speed index. It also
            // starts banner 0 for the player or banner 1 for the rival, unless a banner is already
            // playing.
            if(playerRacer.getComboCount() == 5)
            {
                playerRacer.resetCombo();
                rivalRacer.resetSpeedIndex();
                if(comboBanner == -1)
                {
                    comboBanner = 0;
                    bannerFrame = 0;
                }
            }
            if(rivalRacer.getComboCount() == 5)
            {
                rivalRacer.resetCombo();
                playerRacer.resetSpeedIndex();
                if(comboBanner == -1)
                {
                    GameUtil.playSound(cheerSound, 1);
                    comboBanner = 1;
                    bannerFrame = 0;
                }
            }
            rivalRacer.update();
            playerRacer.update();
            scrollX = playerRacer.getX() - (screenWidth - 32 >> 1);
            if(scrollX > levelCols * 16 - screenWidth)
            {
                scrollX = levelCols * 16 - screenWidth;
            }
            switch(comboBanner)
            {
            case 0:
            case 1:
                bannerFrame++;
                // Banner lasts bannerOffsets.length frames, which also keeps render's index in
                // range.
                if(bannerFrame >= bannerOffsets.length)
				{
                    comboBanner = -1;
                }
                break;
            }
            // Counted after the finish checks, so the tick that ends the race is not included.
            totalFrames++;
            if(playerRacer.getX() >= rivalRacer.getX())
            {
                aheadFrames++;
            }
            updateProgress();
            break;

        case 4:
            // Every 15 ticks countdownLeft drops from 3 to 0 and lights pumpkins 2, 1 and 0, so
            // the race starts 45 ticks in. Reaching 0 starts both racers and the timer.
            stepTimer++;
            if(stepTimer == 15)
            {
                stepTimer = 0;
                countdownLeft--;
                if(countdownLeft >= 0)
				{
                    countdownLit[countdownLeft] = true;
                    if(countdownLeft == 0)
					{
                        gameState = 2;
                        stepTimer = 15;
                        playerRacer.setState(1);
                        rivalRacer.setState(1);
                        startTime = System.currentTimeMillis();
                        GameUtil.playSound(goSound, 1);
                    } else
                    {
                        GameUtil.playSound(countSound, 1);
                    }
                }
            }
            advanceCountdown();
            break;

        case 5:
            // After 32 ticks of "race over", finished makes update return false.
            phaseTimer--;
            if(phaseTimer <= 0)
            {
                finished = true;
            }
            break;

        case 3:
            break;
        }
		
        if(finished)
        {
            return false;
        } else
        {
            return true;
        }
    }

    private void updateProgress()
	{
        // Maps x, from 0 up to the scrollable width, onto 2 to 43: with 100 columns and
        // screenWidth 176, x 712 gives 2 + 712 * 41 / 1424 = 22.
        progressBars[0] = 2 + playerRacer.getX() * 41 / (levelCols * 16 - screenWidth);
        progressBars[1] = 2 + rivalRacer.getX() * 41 / (levelCols * 16 - screenWidth);
    }

    private void drawLevel(Graphics g)
	{
        // Draws only the visible columns plus one on each side: scrollX 40 with screenWidth 176
        // draws columns 1 up to 13. A scrollX below 16 gives -1, which is clamped to 0.
        int firstCol = scrollX / 16 - 1;
        int lastCol = firstCol + screenWidth / 16 + 2;
        if(firstCol == -1)
		{
            firstCol = 0;
        }
        if(lastCol > levelCols)
		{
            lastCol = levelCols;
        }

        for(int row = 0; row < levelRows; row++)
		{
            for(int col = firstCol; col < lastCol; col++)
			{
                byte tile = levelTiles[row * levelCols + col];
                if(tile > 0)
				{
                    g.drawImage(tileSprites[tile - 1], col * 16 - scrollX, (screenHeight - levelRows * 16) + row * 16);
                }
            }

        }

    }

    public final void render(Graphics g)
    {
		switch(gameState)
		{
			case 0:
			case 1:
			case 5:
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				fontRenderer.drawText(g, screenWidth - statusText.length() * 6 >> 1, (screenHeight - 6) >> 1, statusText);
				return;
				
			case 3:
				String pause = "pause";
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				fontRenderer.drawText(g, screenWidth - pause.length() * 6 >> 1, (screenHeight - 6) >> 1, pause);
				return;
				
			case 2:
			case 4:
			case 6:
			case 7:
				break;

			case 8:
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// The text shows when blinkTimer / 8 is odd, so it is hidden for 8 frames and then
				// shown for 8.
				blinkTimer++;
				if((blinkTimer / 8 & 1) == 1)
				{
					fontRenderer.drawText(g, screenWidth - statusText.length() * 6 >> 1, screenHeight - 6 >> 1, statusText);
				}
				return;

			default:
				return;
		}

		// The sky moves at half the scroll speed and is drawn twice side by side so it wraps: with
		// a 256-wide sky, scrollX 600 becomes 600 % 512 = 88, halved to 44, so the copies are
		// drawn at -44 and 212.
		g.drawImage(skyImage, -(scrollX % (bgCols * 32 << 1) >> 1), 0);
		g.drawImage(skyImage, bgCols * 32 - (scrollX % (bgCols * 32 << 1) >> 1), 0);
		// The ground scrolls at full speed, wrapping every screenWidth, and sits at the bottom of
		// the screen.
		g.drawImage(groundImage, -(scrollX % screenWidth), screenHeight - trackRows * 16);
		g.drawImage(groundImage, screenWidth - scrollX % screenWidth, screenHeight - trackRows * 16);
		drawLevel(g);
		rivalRacer.render(g, scrollX, cameraY);
		playerRacer.render(g, scrollX, cameraY);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(hudIcon, 2, 7);
		// Each arrow is clipped to a 7x6 window; the rival's is drawn 7 pixels left, so it shows
		// icon columns 7 to 13 instead of 0 to 6.
		g.setClip(progressBars[0], 1, 7, 6);
		g.drawImage(arrowIcon, progressBars[0], 1);
		g.setClip(progressBars[1], 13, 7, 6);
		g.drawImage(arrowIcon, progressBars[1] - 7, 13);
		// Pumpkin i - 1 sits at screenWidth - i * 15. Frames are 13 wide: unlit pumpkins use
		// frames 0 to 2 by wobble, and lit ones use 3 to 5.
		if(gameState == 4 || stepTimer > 0)
		{
			for(int i = 3; i > 0; i--)
			{
				g.setClip(screenWidth - i * 15, 6, 13, 10);
				if(countdownLit[i - 1])
				{
					g.drawImage(pumpkinIcon, (screenWidth - i * 15) - (wobblePattern[countdownFrameIdx[i - 1]] + 3) * 13, 6);
					continue;
				}
				g.drawImage(pumpkinIcon, (screenWidth - i * 15) - wobblePattern[countdownFrameIdx[i - 1]] * 13, 6);
			}

		}
		else if(finishTime == 0L)
		{
			// The timer runs in hundredths of a second and freezes at finishTime once the player
			// crosses.
			fontRenderer.drawTimer(g, (screenWidth - 6) - 1, 1, (System.currentTimeMillis() - startTime) / 10L);
		}
		else
		{
			fontRenderer.drawTimer(g, (screenWidth - 6) - 1, 1, (finishTime - startTime) / 10L);
		}
		if(gameState == 2)
		{
			switch(comboBanner)
			{
				case 0:
				case 1:
					g.setClip(0, 0, screenWidth, screenHeight);
					// The slide offset is added to the centred x position; the y position is
					// centred.
					g.drawImage(comboBanners[comboBanner], bannerOffsets[bannerFrame] + (screenWidth - comboBanners[comboBanner].getWidth() >> 1), screenHeight - comboBanners[comboBanner].getHeight() >> 1);
					break;
			}
		}
		if(gameState == 7)
		{
			int resultWidth = resultImage.getWidth();
			int resultHeight = resultImage.getHeight();
			int resultX = textOffsets[0][tallyFrame] + (screenWidth - resultImage.getWidth()) >> 1;
			// The four lines are 10 pixels apart, with the first 10 above the vertical centre.
			int lineY = (screenHeight - 6 >> 1) - 10;
			g.setClip(resultX, lineY, resultWidth, resultHeight);
			g.drawImage(resultImage, resultX, lineY);
			int lineWidth = victoryImage.getWidth();
			int lineHeight = victoryImage.getHeight();
			int victoryX = textOffsets[1][tallyFrame] + (screenWidth - victoryImage.getWidth()) >> 1;
			lineY += 10;
			g.setClip(victoryX, lineY, lineWidth, lineHeight);
			g.drawImage(victoryImage, victoryX, lineY);
			int pumpkinsX = textOffsets[2][tallyFrame] + (screenWidth - pumpkinsImage.getWidth()) >> 1;
			lineY += 10;
			g.setClip(pumpkinsX, lineY, lineWidth, lineHeight);
			g.drawImage(pumpkinsImage, pumpkinsX, lineY);
			int leadX = textOffsets[3][tallyFrame] + (screenWidth - leadImage.getWidth()) >> 1;
			lineY += 10;
			g.setClip(leadX, lineY, lineWidth, lineHeight);
			g.drawImage(leadImage, leadX, lineY);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		drawHud(g);	
		
    }

    public void setKeyFlag(int mask, boolean on)
	{
        if(on)
		{
            keyBits |= mask;
            return;
        } else
        {
            keyBits &= ~mask;
            return;
        }
    }

    /**
     * Static, so it returns the bits copied on the last racing tick, whichever screen copied them.
     */
    public static int getKeyBits()
	{
        return sharedKeys;
    }

    public final void keyPressed(int key)
	{
        GameContext game = getGame();
        // Keys count only in states 2 and 4; while paused, any key resumes the earlier state.
        switch(gameState)
		{
			case 3:
				game.setPaused(false);
				gameState = previousState;
				// The pause span is added to startTime so the race timer excludes it, until the
				// finish fixes the race time.
				if(finishTime == 0L) startTime += System.currentTimeMillis() - pauseStart;
				return;
			
			case 2:
			case 4:
				switch(key)
				{
					case 53: // '5'
					case -6:
					case -5:
					case -4:
						setKeyFlag(1, true);
						break;
						
					case 50: // '2'
					case -1:
						setKeyFlag(2, true);
						break;
						
					case 56: // '8'
					case -2:
						setKeyFlag(4, true);
						break;
						
					case 35: // '#'
					case 42: // '*'
						game.setPaused(true);
						previousState = gameState;
						gameState = 3;
						pauseStart = System.currentTimeMillis();
						return;

					default:
						// Key -7 ends the race, and the next update returns false.
						if(key == -7)
						{
							finished = true;
							return;
						}
						break;
				}				

			default:
				return;
        }
    }

    public final void keyReleased(int key)
	{
        // Releases clear their bits in every state, so a key let go outside racing does not stay
        // set.
        switch(key)
		{
			case 53: // '5'
			case -6:
			case -5:
			case -4:
				setKeyFlag(1, false);
				return;

			case 56: // '8'
			case -2:
				setKeyFlag(4, false);
				break;

			case 50: // '2'
			case -1:
				setKeyFlag(2, false);
				return;

			default:
				break;
        }
    }
}
