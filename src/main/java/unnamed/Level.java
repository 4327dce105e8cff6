/*
 * Runs a lane-crossing screen: the player steps between map lanes in 40-pixel moves while four
 * Koopa vehicles are released along them, and the GameContext score sets a level from 1 to 4 that
 * paces spawning. loadAssets must run first; it builds the background and the lane spawn table and
 * moves state from 5 to 1. update then resets (1), plays (2), pauses (3) or counts down game over
 * (4), and render draws the matching view. Key handlers set bits in flags, which each play frame
 * copies into savedFlags for the movement code.
 */
package unnamed;

public final class Level extends GameScreen {
	/**
	 * Bit 2 is set while key -1 is held and bit 4 while key -2 is held.
	 */
	private int flags;
	/**
	 * Static, so one copy is shared by every Level instance.
	 */
	private static int savedFlags;
	/**
	 * 5 loading, 1 reset, 2 playing, 3 paused, 4 game over; previousState is restored when a pause
	 * ends.
	 */
	private int state, previousState;
	private int level, width, height;
	private int mapWidth, mapHeight;
	private int offsetX, offsetY;
	private int playerX, playerY, moveState;
	private int laneCount, gameOverTimer;
	private int spawnX, laneY;
	private int spawnDir;
	private int animFrame, wobbleOffset, wobbleIndex, flashIndex;
	private int vehicleTimer, spawnTimer, blinkCounter, score;

	private String status;
	private boolean finished, shaking, flashing, hit;
	private byte tiles[];
	private Image background, playerSprite, trailSprite, spawnSprite;
	private Koopa vehicles[];
	private Object levelUpSound, scoreSound, gameOverSound;
	private FontRenderer font;
	private int laneSpawns[][];
	private byte wobbleTable[] = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	private int animOffsets[] = { 0, 1, 2, 3, 2, 1 };
	/**
	 * Per-frame x offsets for the level banner: it starts 248 pixels right of centre, slides in,
	 * overshoots 8 left, rests, then slides off right over 38 frames.
	 */
	private int flashTable[] = {0xf8, 0x78, 0x38, 0x18, 0x08, 0, -0x04, -0x06, -0x08, -0x06, -0x04, 0, 0, 0, 0, 0, 0, 0,
			 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100
	};
	/**
	 * Indexed by level - 1: frames between vehicle releases here, and frames between choosing new
	 * spawn lanes in spawnRate.
	 */
	private int spawnDelays[] = { 140, 120, 105, 90 };
    private int spawnRate[] = { 600, 500, 400, 300 };
	public Level(GameContext game) {
        super(game);
		status = "loading";
		state = 5;
		font = new FontRenderer();
	}

	public final void loadAssets() {
        GameContext game = getGame();
		boolean powerups[] = game.getFlags();
		// Scores are kept in units of 256 per point. The shift binds after the multiply, so flag i
		// adds 6400 * (i + 1); for example, flags 0 and 2 set give 2560 + 6400 + 19200 = 28160,
		// which levelForScore maps to level 4.
		game.addScore(2560);
		for (int i = 0; i < 4; i++) {
			if (powerups[i]) {
				game.addScore(25 * (i + 1) << 8);
			}
		}
		level = levelForScore(game.getScore());
		width = game.getScreenWidth();
		height = game.getScreenHeight();
		// Entries come back in this order: 0 map, 1 tile image, 2 and 5 vehicle images, 3 player,
		// 4 trail, 6 spawn marker, 7 to 9 sounds.
		Object[] assets = GameUtil.loadBundle("/0.bin", new String[] { "31.map", "30.png", "31.png", "32.png", "33.png", "34.png", "35.png", "04.ott", "09.ott", "0b.ott", });
		byte[] map = (byte[]) assets[0];
        // Byte 1 holds the width and byte 2 the height in tiles, followed by row-major tiles from
        // byte 3.
        mapWidth = map[1];
		mapHeight = map[2];
		tiles = new byte[mapWidth * mapHeight];
		for (int i = 0; i < mapWidth * mapHeight; i++)
			tiles[i] = map[i + 3];
		background = Image.createImage(width, height);
		Graphics bgGraphics = background.getGraphics();
		// Centres the map, with subtraction applied before the shift; width 176 with 10 columns
		// gives (176 - 160) >> 1 = 8.
		offsetX = width - (mapWidth * 16) >> 1;
		offsetY = height - (mapHeight * 16) >> 1;
		TileLayer.drawTiledLayer(bgGraphics, 0, 0, width, height, -offsetX, -offsetY, tiles, mapWidth, mapHeight,
                                 (Image) assets[1], 16, 16);

        map = null;
		assets[1] = null;
		assets[0] = null;
		laneCount = 0;

		for (int i = 0; i < mapHeight; i++) {
			if (tiles[i * mapWidth] == 3 || tiles[i * mapWidth] == 5) {
				laneCount++;
			}
		}

		// Two entries per lane: the even one starts at x = -16, the odd one at x = width, and both
		// share one y.
		laneSpawns = new int[laneCount << 1][2];
        int laneIndex = 0;
		for (int row = 0; row < mapHeight; row++) {
			if (tiles[row * mapWidth] == 3) {
				laneSpawns[laneIndex][0] = -16;
				laneSpawns[laneIndex + 1][0] = width;
				// Puts the bottom of a 23-pixel-tall vehicle 4 pixels below the row top; row 2
				// gives 32 - 23 + 4 = 13.
				laneSpawns[laneIndex][1] = laneSpawns[laneIndex + 1][1] = row * 16 - 23 + 4;
				laneIndex += 2;
			} else if (tiles[row * mapWidth] == 5) {
				laneSpawns[laneIndex][0] = -16;
				laneSpawns[laneIndex + 1][0] = width;
				laneSpawns[laneIndex][1] = laneSpawns[laneIndex + 1][1] = row * 16 - 23 + 12;
				laneIndex += 2;
			}
		}
		vehicles = new Koopa[4];
		for (int vehicle = 0; vehicle < 4; vehicle++) {
			vehicles[vehicle] = new Koopa(this, (Image) assets[2], (Image) assets[5], laneSpawns, game);
		}
        assets[5] = null;
		assets[2] = null;
        moveState = 3;
		playerX = width - 32 >> 1;
		playerY = 0;
		playerSprite = (Image) assets[3];
		assets[3] = null;
		trailSprite = (Image) assets[4];
		assets[4] = null;
		spawnSprite = (Image) assets[6];
		assets[6] = null;
		levelUpSound = assets[7];
		scoreSound = assets[8];
		gameOverSound = assets[9];
		assets[9] = null;
		assets[8] = null;
		assets[7] = null;
		score = 0;
		state = 1;
	}

	public final void releaseAssets() {
		background = null;
        playerSprite = null;
        trailSprite = null;
        spawnSprite = null;
        levelUpSound = null;
		   scoreSound = null;
           gameOverSound = null;
		tiles = null;
		vehicles = null;
		font = null;
	}

	/**
	 * Thresholds are 25, 50 and 75 points. A branch is skipped once level already reaches it, so a
	 * level-4 player gets 1 back, but update only applies results above level, so level never
	 * drops.
	 */
	private final int levelForScore(int s) {
		if (level < 4 && s >= 19200) {
			return 4;
		}
		if (level < 3 && s >= 12800) {
			return 3;
		}
		if (level < 2 && s >= 6400) {
			return 2;
		}
		return 1;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public final boolean update() {
        GameContext game = getGame();
		if (state != 3 && game.isPauseRequested()) {
			previousState = state;
			state = 3;
		}
		switch (state) {
		case 1:
			// Every round starts with the banner showing and all timers at 0, so the first play
			// frame both spawns and releases a vehicle.
			shaking = false;
			flashing = true;
			hit = false;
			animFrame = 0;
			flashIndex = 0;
			wobbleIndex = 0;
			vehicleTimer = 0;
			spawnTimer = 0;
            
			state = 2;
			break;

		case 2:
			// key flags are latched once per frame for the movement logic
			savedFlags = flags;
			advanceMove();
			if (--spawnTimer <= 0) {
				int lane = GameUtil.random(laneCount);
				spawnDir = GameUtil.random(2);
				laneY = laneSpawns[lane << 1][1];
				spawnX = spawnDir == 0 ? 3 : width - 16;
				for (int i = 0; i < 4; i++) {
					vehicles[i].setStart(lane, spawnDir);
				}
				spawnTimer = spawnRate[level - 1];
			}
			boolean allInactive = true;
			int firstInactive = -1;
			// Activity is sampled before each update, so a vehicle that stops this frame can only
			// be reused from the next frame.
			for (int vehicle = 0; vehicle < 4; vehicle++) {
				if (!vehicles[vehicle].isActive()) {
					if (firstInactive == -1) {
						firstInactive = vehicle;
					}
				} else {
					allInactive = false;
				}
				vehicles[vehicle].update();
			}

			// At most one vehicle is released per delay, or at once when all four are idle.
			if(--vehicleTimer <= 0 || allInactive) {
				if(firstInactive != -1) {
					vehicles[firstInactive].loadSpawn();
				}
				vehicleTimer = spawnDelays[level - 1];
			}
			if (shaking && ++wobbleIndex >= wobbleTable.length) {
				shaking = false;
				wobbleIndex = 0;
			}
			wobbleOffset = wobbleTable[wobbleIndex];
			if (++animFrame >= animOffsets.length)
				animFrame = 0;

			if (flashing && ++flashIndex >= flashTable.length) {
				flashing = false;
			}
			// The "game over" text is shown for 32 frames, then update returns false.
			if (game.getScore() <= 0) {
				status = "game over";
				gameOverTimer = 32;
				state = 4;
			}

			int newLevel;
            if ((newLevel = levelForScore(game.getScore())) > level) {
				GameUtil.playSound(levelUpSound, 1);
				flashIndex = 0;
				flashing = true;
				level = newLevel;
			}
			break;

		case 4:
			if (--gameOverTimer <= 0)
				finished = true;
			break;
		}

		if (finished)
			return false;
		return true;
	}

	public void addScore() {
        getGame().addScore(256);
        if (++score > 999) {
			score = 999;
		}
		GameUtil.playSound(scoreSound, 1);
	}

	public void onGameOver() {
		GameUtil.playSound(gameOverSound, 1);
	}

	public void startShake() {
		shaking = true;
	}

	public boolean collides(int x, int y, int width, int height) {
		if (playerX < x + width && playerY < y + height && playerX + 32 > x && playerY + 48 > y) {
			return true;
		}
		return false;
	}

	/**
	 * Only an exact touch counts, with vertical overlap: for side 0 the box's right edge must meet
	 * the player's left edge, and for any other side the player's right edge must meet the box's
	 * left edge.
	 */
	public boolean hitsEdge(int x, int y, int width, int height, byte side) {
		if (side == 0) {
			if (x + width == playerX && playerY < y + height && playerY + 48 > y) {
				return true;
			}
		} else if (playerX + 32 == x && playerY < y + height && playerY + 48 > y) {
			return true;
		}
		return false;
	}

	public void clearHit() {
		hit = false;
	}

	public boolean isAbovePlayer(int x, int width) {
		if (x > playerX && x + width < playerX + 32) {
			return true;
		}
		return false;
	}

	public int tileAt(int x, int y) {
		int index;
		// Converts screen coordinates to an index into the centred map; indexes outside the array
		// give 0.
		if ((index = (y - offsetY) / 16 * mapWidth + (x - offsetX) / 16) >= 0 && index < tiles.length) {
			return tiles[index];
		}
		return 0;
	}

	private void advanceMove() {
		switch (moveState) {
		case 1:
			moveUp();
			break;
		case 2:
			moveDown();
			break;
		case 3:
			checkMoveStart();
			break;
		}
	}

	public int getPlayerY() {
		return playerY;
	}

	public boolean isMoving() {
		if (moveState != 1 && moveState != 2) {
			return false;
		}
		return true;
	}

	public boolean isAligned() {
		if (moveState == 3 && playerY % 40 == 0) {
			return true;
		}
		return false;
	}

	private void checkMoveStart() {
		int savedFlags = getSavedFlags();
		moveState = 3;
        boolean blocked = false;
		for (int vehicle = 0; vehicle < 4; vehicle++) {
			if (collides(vehicles[vehicle].getPosX(), vehicles[vehicle].getPosY(), 16, 23)) {
				if (isAbovePlayer(vehicles[vehicle].getPosX(), 16)) {
					continue;
				}
				blocked = true;
			}
		}

		if (blocked) {
			return;
		}

		// The flags must equal 2 or 4 exactly, so holding both keys starts nothing, and the target
		// lane must stay within 0 to laneCount - 1.
		if (savedFlags == 2 && playerY / 40 > 0) {
			setMoveState(1);
		} else if (savedFlags == 4 && playerY / 40 < laneCount - 1) {
			setMoveState(2);
		}
	}

	private void moveUp() {
		if (getSavedFlags() == 4) {
			moveState = 2;
			return;
		}
		// The player moves 4 pixels a frame and goes idle on a multiple of 40, so 40 runs 36, 32,
		// ... 0 in 10 frames.
		if ((playerY - 4) % 40 != 0) {
			playerY -= 4;
		} else {
			playerY -= 4;
			moveState = 3;
		}
	}

	private void moveDown() {
		if (getSavedFlags() == 2) {
			moveState = 1;
			return;
		}
		if ((playerY + 4) % 40 != 0) {
			playerY += 4;
		} else {
			playerY += 4;
			moveState = 3;
		}
	}

	public void setMoveState(int state) {
		// Takes the first step in the same frame the key is seen.
		moveState = state;
		switch (state) {
		case 1:
			moveUp();
			break;
		case 2:
			moveDown();
			break;
		}
	}

	private void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
	}

	/**
	 * Play view layers are drawn in this order: background, spawn marker, moving vehicles, player
	 * and trail, then stopped vehicles over the player, the banner and the score.
	 */
	public final void render(Graphics graphics) {
		switch (state) {
		case 1:
			break;
		case 2:
            graphics.drawImage(background, 0, 0);
           
			// laneY is 0 until the first spawn, since no lane y built in loadAssets equals 0.
			if (laneY != 0) {
                graphics.setClip(spawnX - animOffsets[animFrame], laneY, 16, 12);
				// The clip shows one 16-pixel half of the marker image, chosen by spawnDir and
				// shifted by the animation offset.
				graphics.drawImage(spawnSprite, spawnX - animOffsets[animFrame] - spawnDir * 16, laneY);
			}
			for (int i = 0; i < 4; i++) {
				if (vehicles[i].isMoving()) {
					vehicles[i].render(graphics, offsetX, offsetY);
				}
			}
			graphics.setClip(0, 0, width, height);
			graphics.drawImage(playerSprite, playerX, playerY);
			graphics.setClip(playerX + 1, playerY + 12, 14, 24);
			graphics.drawImage(trailSprite, playerX + 1 - wobbleOffset * 14, playerY + 12);
            
			for (int i = 0; i < 4; i++) {
				if (!vehicles[i].isMoving()) {
					vehicles[i].render(graphics, offsetX, offsetY);
				}
			}

			if (flashing) {
				status = new StringBuffer("level ").append(level).toString();
                font.drawText(graphics, flashTable[flashIndex] + (width - status.length() * 6 >> 1), height - 6 >> 1, status);
			}

			font.drawNumber(graphics, 1, 1, score, 3);
			graphics.setClip(0, 0, width, height);
            drawHud(graphics);
			break;
		case 3:
			String pause = "pause";
			clearScreen(graphics);
			font.drawText(graphics, width - pause.length() * 6 >> 1, height - 6 >> 1, pause);
			break;
		case 4:
			clearScreen(graphics);
            font.drawText(graphics, width - status.length() * 6 >> 1, height - 6 >> 1, status);
			break;
		case 5:
			graphics.setColor(0);
			graphics.fillRect(0, 0, width, height);
			if ((++blinkCounter / 8 & 1) == 1) {
				font.drawText(graphics, width - status.length() * 6 >> 1, height - 6 >> 1, status);
			}
			break;
		}
	}

	public void setFlag(int flag, boolean on) {
		if (on) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
	}

	public static int getSavedFlags() {
		return savedFlags;
	}

	public final void keyPressed(int key) {
        GameContext game = getGame();
		if (state == 3) {
            game.setPaused(false);
			state = previousState;
			return;
		}
		if (state == 2) {
			switch (key) {
			case -1:
				setFlag(2, true);
				break;
			case -2:
				setFlag(4, true);
				break;
			case 42:
			case 35:
				game.setPaused(true);
				previousState = state;
				state = 3;
				break;
			case -7:
                finished = true;
                break;
			}
		}
	}

	public final void keyReleased(int key) {
		// Bits are cleared in every state, so a key released during a pause does not stay set.
		switch (key) {
		case -1:
			setFlag(2, false);
			break;
		case -2:
			setFlag(4, false);
			break;
		}
	}
}
