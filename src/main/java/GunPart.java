/*
 * Runs each level-0 part (Layer.createPart builds GunPart for level 0) as a four-state machine.
 * activate moves an idle or retreating part to playing forward, and tickFrame plays the sprite
 * forward into the shootable state, where only collisions count and tickDelay runs. deactivate,
 * for example from the delay running out or a hit, starts playing back to idle. Item codes 1 and 8
 * hand spawning to the owner's linked slot, at the end and the start of the retreat respectively.
 * Item 7 stops spawning once its owner's counter reaches 3.
 */
import javax.microedition.lcdui.Graphics;

public final class GunPart extends Actor
{
    // 0 idle, 1 playing forward, 2 shootable, 4 playing back
    public int state;

    public GunPart(Layer layer, int objType, int partIndex)
    {
        super(layer, objType, partIndex);
        // Item 0 spawns at once and is shown from frame 0; paint draws it even while idle.
        if(objType == 0)
        {
            spawn();
            sprite.setFrame(0);
        }
    }

    public final void spawn()
    {
        // The owner's counter rises on every hit of its parts, so after the third hit an item 7
        // part no longer spawns.
        if(itemCode != 7 || ((GameLayer)owner).counter < 3)
            super.spawn();
    }

    /**
     * Each frame change builds a fresh non-looping sprite for that frame's key, starting on its
     * last frame.
     */
    public final void onFrameChanged()
    {
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
        sprite.loop = false;
        sprite.setFrame(sprite.frameCount() - 1);
    }

    public final void onSpriteChanged()
    {
        if(sprite != null)
            sprite.setFrame(sprite.frameCount() - 1);
    }

    public final void tickFrame()
    {
        if(sprite == null)
            return;
        switch(state)
        {
        case 0: // '\0'
            break;

        case 1: // '\001'
            if(sprite.frameReady && sprite.isForwardDone())
                state = 2;
            else
                sprite.playForward();
            break;

        case 2: // '\002'
            tickDelay();
            break;

        case 4: // '\004'
            if(sprite.frameReady && sprite.isBackwardDone())
            {
                state = 0;
                if(itemCode == 1)
                {
                    BaseScreen.instance.startSpawning(owner.getSlotLink());
                    owner.spawning = false;
                }
            } else
            {
                sprite.previousFrame();
            }
            break;
        }
    }

    public final void paint(Graphics g)
    {
        if(isIdle() && itemCode != 0)
            return;
        int position[] = Vec2.toPixels(getPosition());
        if(sprite != null)
            sprite.draw(g, position[0], position[1]);
    }

    public final boolean collidesWith(Projectile proj)
    {
        if(!isShooting())
            return false;
        else
            return GameController.rectsIntersect(proj.getBounds(), getBounds());
    }

    public final void onHit(Projectile proj)
    {
        // A hit starts the retreat, counts on the owner and places an effect at the part's centre.
        deactivate();
        ((GameLayer)owner).counter++;
        addFrameEffect();
    }

    /**
     * Centre of the frame box, used as the effect offset: coords (4, 6, 10, 20) give (9, 16).
     */
    public final int[] getOffset()
    {
        return Vec2.create(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

    public final void activate()
    {
        if(state == 0 || state == 4)
            state = 1;
    }

    public final void deactivate()
    {
        // Idle or already retreating parts ignore this, so the handover and the pending-target
        // clear happen once per retreat.
        if(state == 2 || state == 1)
        {
            state = 4;
            clearPendingTarget();
            if(itemCode == 8)
            {
                BaseScreen.instance.startSpawning(owner.getSlotLink());
                owner.spawning = false;
            }
        }
    }

    public final boolean isShooting()
    {
        if(state == 2)
            return true;
        else
            return false;
    }

    public final boolean isIdle()
    {
        if(state == 0)
            return true;
        else
            return false;
    }

}
