/*
 * Drives a walker as a mode machine: 3 inactive, 1 and 2 walking left and right, 4 falling, 5
 * held, and 6 and 7 stepping left and right under the world's isAbovePlayer and isAligned checks.
 * loadSpawn places it on a spawnTable row and starts it walking, and update then sends each tick
 * to the current mode's method. A change made through setMode also runs one tick of the new mode,
 * while a direct assignment to mode waits for the next update. Walking reads floor tiles through
 * sampleTiles and calls world.addScore when the walker leaves past a world edge; falling below the
 * world costs 1024.
 */
package unnamed;

public class Koopa
{

    private Image sprite;

    private Image shellSprite;

    private int mode;

    private int frameIndex;

    private int spriteOffset;

    private int spriteBase;

    private int posX;

    private int posY;

    private int startIndex;

    private int startDir;

    private int animIndex;

    /**
     * A tile 6 or 7 ahead turns the walker only while this is above 0, and each turn lowers it; a
     * spawn, an entry into mode 6 or 7, or an edge hit resets it to 2.
     */
    private int hitsLeft;

    private int leftTile;

    private int rightTile;

    private int[][] spawnTable;

    private byte[] leftPattern = { 0, 0, 1, 1, 2, 2 };

    private byte[] rightPattern = { 3, 3, 4, 4, 5, 5 };

    /**
     * Gives a 16-tick cycle for shellSprite: frames 0, 1 and 2 each show for three ticks, then
     * frame 3 holds for seven.
     */
    private byte[] animFrames = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3 }; // index animação

    private Level world;

    private ScoreKeeper scoreKeeper;

    public Koopa(Level level, Image walkSprite, Image shellSprite, int[][] spawnPoints, ScoreKeeper scoreKeeper)
    {

        this.sprite = walkSprite;
        this.shellSprite = shellSprite;
        this.world = level;
        this.spawnTable = spawnPoints;
        this.scoreKeeper = scoreKeeper;
        this.hitsLeft = 2;
        this.setMode(3);
    }

    public void setStart(int index, int direction)
    {

        this.startDir = direction;
        this.startIndex = index;
    }

    public int getPosX()
    {

        return posX;
    }

    public int getPosY()
    {

        return posY;
    }

    public boolean isActive()
    {

        if (this.mode != 3)
        {

            return true;
        }
        return false;
    }

    public void loadSpawn()
    {

        int rnd = GameUtil.random(this.spawnTable.length);
        // Skips the row that setStart marked, taking the next one and wrapping to 0; with
        // startIndex 1 and startDir 1, a draw of 3 uses row 4.
        if (rnd == (this.startIndex << 1) + this.startDir)
        {

            ++rnd;
            if (rnd >= this.spawnTable.length)
            {

                rnd = 0;
            }
        }
        this.hitsLeft = 2;
        this.posX = this.spawnTable[rnd][0];
        this.posY = this.spawnTable[rnd][1];
        // Even rows start walking right (mode 2) and odd rows walk left (mode 1). The mode is set
        // directly, so the first step comes on the next update, and rows past 5 keep the old mode.
        switch (rnd)
        {

            case 0:
            case 2:
            case 4:
                this.mode = 2;
                break;
            case 1:
            case 3:
            case 5:
                this.mode = 1;
                break;
        }
        // Offsets the walk strip by GameUtil.random(2) whole six-frame sets, six being the length
        // of each walking pattern.
        this.spriteBase = GameUtil.random(2);
        this.spriteBase *= 6;
    }

    public void setMode(int mode)
    {

        this.mode = mode;
        switch (this.mode)
        {

            default:
                break;
            case 4:
                // Entering mode 4 calls world.onGameOver() once and runs one falling step at once.
                world.onGameOver();
                updateFalling();
                break;
            case 1:
                this.frameIndex = 0;
                this.spriteOffset = this.leftPattern[this.frameIndex];
                updateLeft();
                break;
            case 2:
                this.frameIndex = 0;
                this.spriteOffset = this.rightPattern[this.frameIndex];
                updateRight();
                break;
            case 5:
                updateHeld();
                break;
            case 6:
                this.hitsLeft = 2;
                updateWalkLeft();
                break;
            case 7:
                this.hitsLeft = 2;
                updateWalkRight();
                break;
        }
    }

    public void update()
    {

        switch (this.mode)
        {

            default:
                break;
            case 4:
                updateFalling();
                break;
            case 1:
                updateLeft();
                break;
            case 2:
                updateRight();
                break;
            case 5:
                updateHeld();
                break;
            case 6:
                updateWalkLeft();
                break;
            case 7:
                updateWalkRight();
                break;
        }
    }

    public boolean isMoving()
    {

        if (this.mode != 4 && this.mode != 1 && this.mode != 2)
        {

            return false;
        }
        return true;
    }

    /**
     * Drops 4 pixels per tick; once the walker is below the world height it costs 1024 points and
     * becomes inactive.
     */
    private void updateFalling()
    {

        if (posY > world.getHeight())
        {

            scoreKeeper.addScore(-1024);
            this.setMode(3);
            return;
        }
        posY += 4;
    }

    private void updateHeld()
    {

        // Holds 13 pixels below the player's y and leaves x unchanged while held.
        posY = world.getPlayerY() + 13;

        if (world.isAligned())
        {

            // Offsets above 3 come from rightPattern, so a held sprite leaves moving the way it was
            // facing.
            if (this.spriteOffset > 3)
            {

                this.setMode(7);
            }
            else
            {

                this.setMode(6);
            }
            return;
        }
    }

    private void updateWalkLeft()
    {

        // Steps one pixel while isAbovePlayer holds and switches to held mode 5 when
        // world.isMoving() is true. Otherwise, while aligned, it keeps stepping only as long as
        // its 16x23 box collides; any exit clears the hit and runs a walking-left tick at once.
        if (world.isAbovePlayer(posX, 16))
        {

            --posX;
            if (world.isMoving())
            {

                resetFrameLeft();
                this.setMode(5);
                return;
            }
            nextLeftFrame();
        }
        else if (world.isAligned())
        {

            if (!world.collides(posX, posY, 16, 23))
            {

                world.clearHit();
                this.mode = 1;
                updateLeft();
                return;
            }
            --posX;
            nextLeftFrame();
        }
        else
        {

            world.clearHit();
            this.mode = 1;
            updateLeft();
        }
    }

    private void updateWalkRight()
    {

        // Mirrors updateWalkLeft, stepping right and returning to mode 2.
        if (world.isAbovePlayer(posX, 16))
        {

            ++posX;
            if (world.isMoving())
            {

                resetFrameRight();
                this.setMode(5);
                return;
            }
            nextRightFrame();
        }
        else if (world.isAligned())
        {

            if (!world.collides(posX, posY, 16, 23))
            {

                world.clearHit();
                this.mode = 2;
                updateRight();
                return;
            }
            ++posX;
            nextRightFrame();
        }
        else
        {

            world.clearHit();
            this.mode = 2;
            updateRight();
        }
    }

    private void updateLeft()
    {

        if (++this.animIndex >= this.animFrames.length)
        {

            this.animIndex = 0;
        }
        // Hitting an edge while aligned starts stepping left (mode 6), with hitsLeft back at 2 and
        // a call to world.startShake(); when not aligned, the walker turns back.
        if (world.hitsEdge(posX, posY, 16, 23, (byte) 1))
        {

            if (world.isAligned())
            {

                --posX;
                this.hitsLeft = 2;
                this.mode = 6;
                world.startShake();
                nextLeftFrame();
            }
            else
            {

                turnRight();
                return;
            }
            return;
        }
        else
        {

            sampleTiles();
            // A tile 6 or 7 under the leading corner turns the walker while hitsLeft allows; the
            // same tile under the trailing corner makes it fall instead.
            if ((leftTile == 6 || leftTile == 7) && hitsLeft > 0)
            {

                turnRight();
                return;
            }
            else if (rightTile == 6 || rightTile == 7)
            {

                resetFrameLeft();
                this.setMode(4);
                return;
            }
            else if (--posX == 0)
            {

                // Having just reached x = 0, the walker reverses unless it is at the y of row
                // startIndex * 2 with startDir 0. In that case it keeps going and leaves once x
                // drops below -16, at -17, scoring through world.addScore.
                if (posY != spawnTable[this.startIndex << 1][1] || startDir != 0)
                {

                    this.frameIndex = 0;
                    this.spriteOffset = this.rightPattern[this.frameIndex];
                    this.mode = 2;
                    return;
                }
                else if (posX < -16)
                {

                    world.addScore();
                    this.setMode(3);
                    return;
                }
            }
            else if (posX < 0 && posX < -16)
            {

                world.addScore();
                this.setMode(3);
                return;
            }
            nextLeftFrame();
        }
    }

    private void updateRight()
    {

        if (++this.animIndex >= this.animFrames.length)
        {

            this.animIndex = 0;
        }
        if (world.hitsEdge(posX, posY, 16, 23, (byte) 0))
        {

            if (world.isAligned())
            {

                ++posX;
                this.hitsLeft = 2;
                this.mode = 7;
                nextRightFrame();
            }
            else
            {

                turnLeft();
                return;
            }
            return;
        }
        sampleTiles();
        if ((rightTile == 6 || rightTile == 7) && hitsLeft > 0)
        {

            turnLeft();
            return;
        }
        else if (leftTile == 6 || leftTile == 7)
        {

            resetFrameRight();
            this.setMode(4);
            return;
        }
        else if (++posX + 16 == world.getWidth())
        {

            // At the right edge (x + 16 equal to the world width) this mirrors the left case with
            // startDir 1, and the walker leaves once x passes the width.
            if (posY != spawnTable[this.startIndex << 1][1] || startDir != 1)
            {

                this.frameIndex = 0;
                this.spriteOffset = this.leftPattern[this.frameIndex];
                this.mode = 1;
                return;
            }
            else if (posX > world.getWidth())
            {

                world.addScore();
                this.setMode(3);
                return;
            }
        }
        else if (posX + 16 > world.getWidth() && posX > world.getWidth())
        {

            world.addScore();
            this.setMode(3);
            return;
        }
        nextRightFrame();
    }

    private void turnLeft()
    {

        --hitsLeft;
        --posX;
        this.frameIndex = 0;
        this.spriteOffset = this.leftPattern[this.frameIndex];
        this.mode = 1;
        return;
    }

    private void turnRight()
    {

        --hitsLeft;
        ++posX;
        --hitsLeft;
        this.frameIndex = 0;
        this.spriteOffset = this.rightPattern[this.frameIndex];
        this.mode = 2;
    }

    private void nextLeftFrame()
    {

        // Walks six entries whose offsets repeat in pairs, so each pose shows for two ticks.
        if (++this.frameIndex >= this.leftPattern.length)
        {

            this.frameIndex = 0;
        }
        this.spriteOffset = this.leftPattern[this.frameIndex];
    }

    private void nextRightFrame()
    {

        if (++this.frameIndex >= this.rightPattern.length)
        {

            this.frameIndex = 0;
        }
        this.spriteOffset = this.rightPattern[this.frameIndex];
    }

    /**
     * Frame 2 gives offset 1 here or 4 on the right, the pose set just before the held or falling
     * mode starts.
     */
    private void resetFrameLeft()
    {

        this.frameIndex = 2;
        this.spriteOffset = this.leftPattern[this.frameIndex];
    }

    private void resetFrameRight()
    {

        this.frameIndex = 2;
        this.spriteOffset = this.rightPattern[this.frameIndex];
    }

    /**
     * Reads the tile row at the feet (posY + 23) under the leftmost column and the rightmost one
     * (posX + 15). A probe that would sit on or past a world edge is skipped and reads 0, so posX
     * = 0 leaves leftTile at 0.
     */
    private void sampleTiles()
    {

        byte HEIGHT = 23;
        byte WIDTH = 16;
        this.leftTile = 0;
        this.rightTile = 0;
        if (posX > 0)
        {
            this.leftTile = world.tileAt(posX, posY + HEIGHT);
        }
        if (posX + WIDTH < world.getWidth())
        {
            this.rightTile = world.tileAt(posX + WIDTH - 1, posY + HEIGHT);
        }
    }

    public void render(Graphics buffer, int originX, int originY)
    {

        if (this.mode != 3)
        {
            buffer.setClip(getPosX(), getPosY(), 16, 23);
            // Frames are 16 pixels wide, and the offset combines the pose with spriteBase; offset
            // 4 with base 6 draws the strip at posX - 160.
            buffer.drawImage(this.sprite, getPosX() - (this.spriteOffset + this.spriteBase) * 16, getPosY());
            if (this.mode == 1 || this.mode == 2)
            {

                // Walking modes also draw a 20x15 shellSprite frame directly above the body.
                buffer.setClip(getPosX(), getPosY() - 15, 20, 15);
                buffer.drawImage(this.shellSprite, getPosX() - this.animFrames[this.animIndex] * 20, getPosY() - 15);
            }
        }
    }
}
