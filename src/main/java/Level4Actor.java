import javax.microedition.lcdui.Graphics;

/**
 * For now a plain target: while active it plays the sprite of its frame key at its position, can
 * be hit, and goes when its active time runs out; a hit scores its frame code.
 */
public final class Level4Actor extends Actor
{
    public Level4Actor(Layer layer, int objType, int partIndex)
    {
        super(layer, objType, partIndex);
    }

    public final void onFrameChanged()
    {
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
    }

    public final void tickFrame()
    {
        if(!active)
            return;
        sprite.nextFrame();
        tickDelay();
    }

    public final void paint(Graphics g)
    {
        if(!active)
            return;
        int position[] = Vec2.toPixels(getPosition());
        sprite.draw(g, position[0], position[1]);
    }

    public final boolean isIdle()
    {
        return !active;
    }

    public final boolean collidesWith(Projectile proj)
    {
        return active && GameController.rectsIntersect(proj.getBounds(), getBounds());
    }

    public final void onHit(Projectile proj)
    {
        deactivate();
        moveToFrame();
    }
}
