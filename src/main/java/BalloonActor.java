import javax.microedition.lcdui.Graphics;

/**
 * A balloon: while active it plays the sprite of its frame key where its row carries it and goes
 * when its active time runs out. A shot within the balloon's radius pops it: it scores its frame
 * code and plays the pop animation before it can spawn again.
 */
public final class BalloonActor extends Actor
{
    public boolean popping;

    public BalloonActor(Layer layer, int objType, int partIndex)
    {
        super(layer, objType, partIndex);
    }

    public final void onFrameChanged()
    {
        // The sprite is rebuilt from the key of the current frame, so it always matches frame.
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
    }

    public final void tickFrame()
    {
        // Popping is checked before active because onHit deactivates the balloon; the pop
        // animation plays to its end while the balloon counts as busy.
        if(popping)
        {
            sprite.nextFrame();
            popping = !sprite.finished;
            return;
        }
        if(!active)
            return;
        sprite.nextFrame();
        tickDelay();
    }

    public final void paint(Graphics g)
    {
        if(isIdle())
            return;
        int position[] = Vec2.toPixels(getPosition());
        sprite.draw(g, position[0], position[1]);
    }

    public final boolean isIdle()
    {
        // A popping balloon is not idle, so it still paints and is not respawned until the pop
        // ends.
        return !active && !popping;
    }

    /**
     * Round test: the shot's half width around its centre against the balloon's half width
     * around the centre of its spawn area.
     */
    public final boolean collidesWith(Projectile proj)
    {
        return active && GameController.isInRange(proj.position, MathUtil.fromFixed(proj.width) / 2, Vec2.add(getAbsPosition(), getOffset()), MathUtil.fromFixed(getWidth()) / 2);
    }

    public final void onHit(Projectile proj)
    {
        // Deactivating first makes collidesWith false at once, so further shots pass through the
        // pop.
        deactivate();
        addFrameEffect();
        sprite = GameController.instance.createSprite(12);
        // Without looping the sprite reaches finished, which ends popping in tickFrame.
        sprite.loop = false;
        popping = true;
    }

    public final int[] getOffset()
    {
        // This is the centre of the balloon's box: half its width and height from its corner.
        return Vec2.create(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }
}
