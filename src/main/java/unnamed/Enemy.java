/*
 * Moves an enemy diagonally across the screen from one of four entry points until its whole box
 * has left the view. spawn chooses the side, velocity and variant and sets state 3; update moves
 * and animates only in that state, and state 0 means gone for isDead, overlaps and render. onHit
 * turns a hit into token and score changes that depend on the hit direction and the variant, and
 * either removes or reverses the enemy.
 */
package unnamed;

public class Enemy
{

    private Image sprite;

    private boolean facingRight;

    private boolean hasTurned;

    private int frameIndex;

    private int animStep;

    private int posX;

    private int posY;

    private int velX;

    private int velY;

    private int topY;

    private int bottomY;

    private int state;

    private int variant;

    private int spawnSide;

    private int[] frameCycle = { 0, 0, 1, 1 };

    /**
     * Variant 3 fills two of the five entries, and hits on it score the opposite way to the other
     * variants.
     */
    private int[] variants = { 0, 1, 2, 3, 3 };

    public final Game world;

    public Enemy(Game game, Image sprite, int topY, int bottomY)
    {

        this.world = game;
        this.sprite = sprite;
        this.state = 0;
        this.topY = topY;
        this.bottomY = bottomY;
    }

    /**
     * Tests whether the sprite's center, 8 pixels into the 16x16 box, lies strictly inside the
     * rectangle; with x = 0 and width = 10, a center at 5 matches but one at 0 or 10 does not.
     */
    public boolean overlaps(int x, int y, int width, int height)
    {

        if (this.state == 0)
        {

            return false;
        }
        else if (posX + 8 < x + width && posY + 8 < y + height && posX + 8 > x && this.posY + 8 > y)
        {

            return true;
        }
        return false;
    }

    public boolean isDead()
    {

        if (this.state == 0)
        {

            return true;
        }
        return false;
    }

    public void update()
    {

        switch (this.state)
        {

            default:
                break;
            case 3:
                if (++animStep >= frameCycle.length)
                {

                    animStep = 0;
                }
                // Each variant owns four strip slots: variant 2 on step 2 gives 8 | 1 = 9, and
                // leftward motion adds 2 to reach 11.
                this.frameIndex = this.variant << 2 | this.frameCycle[this.animStep];
                if (this.velX < 0)
                {

                    frameIndex += 2;
                }
                posX += this.velX;
                posY += this.velY;
                // The enemy is retired only once its whole 16-pixel box is past an edge, so an
                // entry at x = -16 is not removed at once.
                if (posX + 16 < 0 || posX > Game.getScreenWidth(world) || posY + 16 < 0 || posY > Game.getScreenHeight(world))
                {

                    this.state = 0;
                }
                break;
        }
    }

    public boolean isFacingRight()
    {

        return facingRight;
    }

    public boolean onHit(int fromDirection, int level)
    {

        ScoreKeeper scoreKeeper = Game.getGame(this.world);
        // A hit from the side the enemy spawned on removes it, and this is the only case that
        // returns true; variant 3 pays out and the others cost 768.
        if (fromDirection == this.spawnSide)
        {

            state = 0;
            if (this.variant == 3)
            {

                // The count is raised first and clamped after, so 999 becomes 1000 and is set back
                // to 999.
                int tokens = Game.getTokenCount(this.world) + 1;
                Game.setTokenCount(this.world, tokens);
                if (tokens > 999)
                {

                    Game.setTokenCount(this.world, 999);
                }
                // The payment falls with level: level 1 gives 128, level 3 gives 96.
                scoreKeeper.addScore(128 - (Game.getLevel(this.world) - 1) * 16);
                GameUtil.playSound(Game.getBonusSound(this.world), 1);
            }
            else
            {

                scoreKeeper.addScore(-768);
                GameUtil.playSound(Game.getPickupSound(this.world), 1);
            }
            return true;
        }
        else if (fromDirection == -1)
        {

            // Direction -1 acts only while the enemy has not yet reversed: variant 3 costs and the
            // others pay, the opposite of the spawn-side case.
            if (!this.hasTurned)
            {

                if (this.variant == 3)
                {

                    scoreKeeper.addScore(-768);
                }
                else
                {

                    int tokens = Game.getTokenCount(this.world) + 1;
                    Game.setTokenCount(this.world, tokens);
                    if (tokens > 999)
                    {

                        Game.setTokenCount(this.world, 999);
                    }
                    scoreKeeper.addScore(128 - (Game.getLevel(this.world) - 1) * 16);
                }
                this.velX = -this.velX;
                this.velY = -this.velY;
                this.hasTurned = true;
            }
        }
        else
        {

            // Any other direction costs 768 and reverses the enemy on every hit, because this
            // branch does not check hasTurned.
            scoreKeeper.addScore(-768);
            this.velX = -this.velX;
            this.velY = -this.velY;
            this.hasTurned = true;
        }
        return false;
    }

    public void spawn(int levelIndex)
    {

        // Sides 0 and 1 enter at the right edge moving left, and sides 2 and 3 enter at x = -16
        // moving right; top entries drift down and face right, bottom entries drift up. A value
        // outside 0-3 keeps the last position and velocity.
        this.spawnSide = GameUtil.random(4);
        switch (this.spawnSide)
        {

            default:
                break;
            case 0:
                posX = Game.getScreenWidth(this.world);
                posY = this.topY;
                this.velX = -2;
                this.velY = 1;
                this.facingRight = true;
                break;
            case 1:
                posX = Game.getScreenWidth(this.world);
                posY = this.bottomY;
                this.velX = -2;
                this.velY = -1;
                this.facingRight = false;
                break;
            case 2:
                posX = -16;
                posY = this.bottomY;
                this.velX = 2;
                this.velY = -1;
                this.facingRight = false;
                break;
            case 3:
                posX = -16;
                posY = this.topY;
                this.velX = 2;
                this.velY = 1;
                this.facingRight = true;
                break;
        }
        this.hasTurned = false;
        this.state = 3;
        this.variant = this.variants[GameUtil.random(this.variants.length)];
    }

    public void render(Graphics buffer)
    {

        if (this.state != 0)
        {

            buffer.setClip(posX, posY, 16, 16);
            // Shifts the strip left by frameIndex * 16 so the 16x16 clip shows one frame; frame 9
            // draws the image at posX - 144.
            buffer.drawImage(this.sprite, posX - this.frameIndex * 16, posY);
        }
    }
}
