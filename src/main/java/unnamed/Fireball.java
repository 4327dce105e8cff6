/*
 * Launches a projectile from the player's position along one of four diagonals, each chosen by a
 * frameTable row. update moves it at a fixed velocity while it is in state 1. It stops when it
 * passes a screen edge or when deactivate sets state 0, and render draws it only while it is
 * active.
 */
package unnamed;

/**
 * Representa um Projetil
 */
public class Fireball
{

    private Image sprite;

    private int frameIndex;

    private int state;

    private int posX;

    private int posY;

    private int velX;

    private int velY;

    public final Game world;

    // { int speedX, int speedY, int frame, int offsetX, int offsetY }
    private byte[][] frameTable = { { 4, -2, 1, 11, 11 }, { 4, 2, 0, 3, 17 }, { -4, 2, 1, 2, 15 }, { -4, -2, 0, -7, 12 } };

    public Fireball(Game game, Image sprite)
    {

        world = game;
        this.sprite = sprite;
        state = 0;
    }

    public boolean isInactive()
    {

        if (state == 0)
        {

            return true;
        }
        return false;
    }

    public boolean isRising()
    {

        if (velY < 0)
        {

            return true;
        }
        return false;
    }

    public int getPosX()
    {

        return posX;
    }

    public int getPosY()
    {

        return posY;
    }

    public void update()
    {

        if (state == 1)
        {

            posX += velX;
            posY += velY;
            if (posX + 15 < 0 || posX > Game.getScreenWidth(world) || posY + 15 < 0 || posY > Game.getScreenHeight(world))
            {

                state = 0;
            }
        }
    }

    public void deactivate()
    {

        state = 0;
    }

    /**
     * direction indexes frameTable, so it must be 0-3; direction 2 moves (-4, 2) per tick with
     * frame 1, starting 2 pixels right of and 15 below the player.
     */
    public void spawn(int direction)
    {

        state = 1;
        velX = frameTable[direction][0];
        velY = frameTable[direction][1];
        frameIndex = frameTable[direction][2]; // imagem
        posX = Game.getPlayerX(world) + frameTable[direction][3];
        posY = Game.getPlayerY(world) + frameTable[direction][4];
    }

    public void render(Graphics buffer)
    {

        if (state == 1)
        {

            buffer.setClip(posX, posY, 15, 15);
            // The 15x15 clip leaves one frame of the strip visible.
            buffer.drawImage(sprite, posX - frameIndex * 15, posY);
        }
    }
}
