/*
 * Moves a 32x32 player along a tile track in 8.8 fixed point, with horizontal speed read from
 * speedTable and vertical climbs or drops of one power level along jumpCurve. update runs the
 * current state (0 idle, 1 walking, 2 rising, 3 descending), and each state calls moveAndCollide.
 * moveAndCollide samples tiles around the sprite, slows the player on floor tile 4 and clears
 * block tile 2 for combo, hit count and a 25-tick boost. The key-controlled instance takes its
 * moves from RaceScreen key bits, while the other picks them on a timer; spawnAt sets position,
 * speed, power level and timer.
 */
package unnamed;

public class Player
{

    private Image sprite;

    private boolean keyControlled;

    private boolean onGround;

    private int stepIndex;

    private int frame;

    private int state;

    private int jumpIndex;

    private int speedIndex;

    /**
     * Position is kept in 1/256 pixels, and getX and getY shift out the fraction, so xFixed 2560
     * is x = 10.
     */
    private int xFixed;

    private int yFixed;

    private int boostTicks;

    private int jumpTimer;

    private int powerLevel;

    private int comboCount;

    private int hitCount;

    private RaceScreen race;

    private byte[] walkFrames = { 2, 2, 3, 3 };

    private byte[] growFrames = { 0, 0, 1, 1 };

    /**
     * Per-tick vertical steps in 1/256 pixels; they sum to 8192, so a full rise or descent moves
     * exactly 32 pixels over 14 ticks.
     */
    private int[] jumpCurve = { 2048, 2048, 1024, 1024, 512, 512, 512, 256, 256, 256, 256, 0, -256, -256 };

    /**
     * Indexed by speedIndex, where 256 is one pixel per tick. Without boost the index is capped at
     * 25 (768, 3 pixels), and with boost it can reach 33 (1024, 4 pixels).
     */
    private int[] speedTable = { 0, 256, 256, 256, 384, 384, 384, 384, 512, 512, 512, 512, 512, 640, 640, 640, 640, 640, 640, 768, 768, 768, 768, 768, 768, 768, 1024, 1024,
                                 1024, 1024, 1024, 1024, 1024, 1024 };

    public Player(RaceScreen race, Image sprite, boolean keyControlled)
    {

        this.keyControlled = keyControlled;
        this.sprite = sprite;
        this.race = race;
    }

    public void spawnAt(int x, int y)
    {

        this.xFixed = x << 8;
        this.yFixed = y << 8;
        this.speedIndex = 0;
        this.hitCount = 0;
        // The key-controlled player begins at power 0, the rival at 1; power ranges 0..2 and gates
        // jumps and descents.
        this.powerLevel = (this.keyControlled) ? 0 : 1;
        // The rival chooses a new move every 76 walking ticks once the timer drops below zero.
        this.jumpTimer = 75;
        this.onGround = false;
        setState(0);
    }

    public int getX()
    {

        return this.xFixed >> 8;
    }

    public int getY()
    {

        return this.yFixed >> 8;
    }

    public void resetCombo()
    {

        this.comboCount = 0;
    }

    public int getComboCount()
    {

        return this.comboCount;
    }

    public int getHitCount()
    {

        return this.hitCount;
    }

    public boolean isWalking()
    {

        if (this.state == 1)
        {

            return true;
        }
        return false;
    }

    public boolean isIdle()
    {

        if (this.state == 0 && this.speedIndex == 0)
        {

            return true;
        }
        return false;
    }

    public void setState(int state)
    {

        this.state = state;
        // State 0 shows frame 2, state 1 runs one walking tick at once, and any other state only
        // stores the value.
        switch (this.state)
        {

            case 0:
                break;
            case 1:
                stepIndex = 0;
                this.frame = this.walkFrames[this.stepIndex];
                updateWalking();
                return;
            default:
                return;
        }
        this.frame = 2;
        return;
    }

    public void update()
    {

        if (this.boostTicks > 0)
        {

            --this.boostTicks;
        }
        switch (this.state)
        {

            case 0:
                updateIdle();
                return;
            case 1:
                updateWalking();
                return;
            case 2:
                updateRising();
                return;
            case 3:
                updateDescent();
                return;
            default:
                return;
        }
    }

    private void updateWalking()
    {

        advanceFrame();
        updateSpeed();
        // A true result means the rival already chose a move this tick, and a left foot on floor
        // tile 4 blocks any new move. Key bit 0x2 climbs and 0x4 descends, and the rival's timer
        // counts only in the ticks that remain.
        if (this.moveAndCollide())
        {

            return;
        }
        else if (this.onGround)
        {

            return;
        }
        else if (this.keyControlled)
        {

            int input = RaceScreen.getKeyBits();
            if ((input & 0x2) == 2)
            {

                startJump();
                return;
            }
            else if ((input & 0x4) == 4)
            {

                this.startDescent();
                return;
            }
        }
        else if (--this.jumpTimer < 0)
        {

            this.jumpTimer = 75;
            chooseNextMove();
        }
    }

    private void updateRising()
    {

        advanceGrowFrame();
        updateSpeed();
        if (this.moveAndCollide())
        {

            return;
        }
        else
        {

            // Subtracts the curve in order, so y rises 16 pixels in the first two ticks and sinks
            // 1 pixel in each of the last two; after 14 ticks the player walks again.
            this.yFixed -= this.jumpCurve[this.jumpIndex];
            if (++this.jumpIndex >= this.jumpCurve.length)
            {

                this.stepIndex = 0;
                this.frame = this.walkFrames[this.stepIndex];
                advanceFrame();
                this.state = 1;
            }
        }
    }

    private void updateDescent()
    {

        advanceGrowFrame();
        updateSpeed();
        if (this.moveAndCollide())
        {

            return;
        }
        else
        {

            // Runs the same curve backwards from its end, so y first rises 1 pixel twice and
            // finishes with two 8-pixel drops.
            this.yFixed += this.jumpCurve[this.jumpIndex];
            if (--this.jumpIndex < 0)
            {

                this.stepIndex = 0;
                this.frame = this.walkFrames[this.stepIndex];
                advanceFrame();
                this.state = 1;
            }
        }
    }

    private void updateIdle()
    {

        decelerate();
        moveAndCollide();
    }

    private void advanceFrame()
    {

        if (++this.stepIndex >= this.walkFrames.length)
        {

            this.stepIndex = 0;
        }
        this.frame = this.walkFrames[this.stepIndex];
    }

    private void advanceGrowFrame()
    {

        if (++this.stepIndex >= this.growFrames.length)
        {

            this.stepIndex = 0;
        }
        this.frame = this.growFrames[this.stepIndex];
    }

    private void decelerate()
    {

        if (--this.speedIndex < 0)
        {

            this.speedIndex = 0;
        }
    }

    private void updateSpeed()
    {

        // Each walking, rising or descending tick raises speedIndex by one. Without boost the
        // index stops at 25 (length 34 minus 9), so when a boost ends it falls straight back from
        // as high as 33 to 25.
        if (this.boostTicks > 0)
        {

            if (++this.speedIndex >= this.speedTable.length)
            {

                this.speedIndex = this.speedTable.length - 1;
            }
        }
        else if (++this.speedIndex >= this.speedTable.length - 8)
        {

            this.speedIndex = this.speedTable.length - 8 - 1;
        }
    }

    private void startJump()
    {

        // Climbing needs powerLevel below 2 and raises it; the step counter is reused, and
        // advanceGrowFrame leaves stepIndex at 1 and frame at 0.
        if (this.powerLevel < 2)
        {

            ++this.powerLevel;
            this.stepIndex = 0;
            this.jumpIndex = 0;
            this.frame = this.growFrames[this.stepIndex];
            advanceGrowFrame();
            this.state = 2;
        }
    }

    private void startDescent()
    {

        // Mirrors startJump: it needs powerLevel above 0, lowers it, and starts the curve at its
        // last entry.
        if (this.powerLevel > 0)
        {

            --this.powerLevel;
            this.stepIndex = 0;
            this.jumpIndex = this.jumpCurve.length - 1; // 13
            this.frame = this.growFrames[this.stepIndex];
            advanceGrowFrame();
            this.state = 3;
        }

    }

    private void chooseNextMove()
    {

        // Level 0 can only climb and level 2 can only descend; at level 1, GameUtil.random(2)
        // picks, with 0 meaning climb.
        switch (this.powerLevel)
        {

            case 0:
                startJump();
                break;
            case 1:
                if (GameUtil.random(2) == 0)
                {

                    startJump();
                }
                else
                {

                    startDescent();
                }
                break;
            case 2:
                this.startDescent();
                break;
        }
    }

    public void resetSpeedIndex()
    {

        // Index 1 reads 256, one pixel per tick, and a walking tick with the left foot on floor
        // tile 4 resets the speed to this.
        this.speedIndex = 1;
    }

    public void startBoost()
    {

        this.boostTicks = 25;
    }

    private boolean moveAndCollide()
    {

        final int FLOOR_TILE = 4;
        final int BLOCK_TILE = 2;
        final int TILE_HALF_PIXELS = 32;
        final int HALF_WIDTH_PIXELS = 16;
        final int FOOT_OFFSET_PIXELS = 4;
        final int HEAD_OFFSET_PIXELS = 8;
        final int BOOST_TRIGGER_ROW = 1;
        // Dados para colisão
        int row = getY() + TILE_HALF_PIXELS - BOOST_TRIGGER_ROW;
        // Probes the sprite's bottom pixel row at its center column; at (100, 40) the row is 71
        // and the column 116, so the feet probe x 112 and 120 and the edges probe x 108 and 124.
        int column = getX() + HALF_WIDTH_PIXELS;
        int leftFoot = race.tileAt(column - FOOT_OFFSET_PIXELS, row);
        int rightFoot = race.tileAt(column + FOOT_OFFSET_PIXELS, row);
        int leftEdge = race.tileAt(column - HEAD_OFFSET_PIXELS, row);
        int rightEdge = race.tileAt(column + HEAD_OFFSET_PIXELS, row);
        if (this.state == 1)
        {
            //
            // WALKING
            //
            if (leftFoot == FLOOR_TILE)
            {

                this.onGround = true;
                resetSpeedIndex();
            }
            else
            {

                this.onGround = false;
            }
            // Move em frente de acordo com o index atua de velocidade
            this.xFixed += this.speedTable[this.speedIndex];
            // A rival reaching floor under its right foot while airborne picks a
            // new move at once and skips block checks this tick.
            if (rightFoot == FLOOR_TILE && !this.keyControlled && !this.onGround)
            {

                chooseNextMove();
                return true;
            }
        }
        else
        {

            // In states 0, 2 and 3 the player moves forward with no floor checks, and the method
            // never returns true.
            this.xFixed += this.speedTable[this.speedIndex];
        }
        // Each edge is checked on its own, so two blocks in one tick add 2 to both counters; every
        // cleared tile goes to RaceScreen.setTile along with keyControlled.
        if (leftEdge == BLOCK_TILE)
        {

            race.setTile(column - 8, row, (byte) 0, this.keyControlled);
            ++this.comboCount;
            ++this.hitCount;
            startBoost();
        }
        if (rightEdge == BLOCK_TILE)
        {

            race.setTile(column + 8, row, (byte) 0, this.keyControlled);
            ++this.comboCount;
            ++this.hitCount;
            startBoost();
        }
        return false;
    }

    public void render(Graphics buffer, int scrollX, int scrollY)
    {

        switch (this.state)
        {

            case 0:
            case 1:
            case 2:
            case 3:
                // States 0 to 3 draw a 32x32 frame at the position minus the scroll offset, and
                // any other state draws nothing.
                buffer.setClip(getX() - scrollX, getY() - scrollY, 32, 32);
                if (this.keyControlled)
                {

                    buffer.drawImage(this.sprite, getX() - scrollX - this.frame * 32, getY() - scrollY);
                }
                else
                {

                    // The rival uses the frames four slots further along the same
                    // strip.
                    buffer.drawImage(this.sprite, getX() - scrollX - (this.frame + 4) * 32, getY() - scrollY);
                }
                break;
            default:
        }
    }
}
