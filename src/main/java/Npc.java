import javax.microedition.lcdui.Graphics;

/**
 * For now a plain target like Level2Actor. Object types 2 and 3, which StageScreen.activateMatching
 * spawns, also walk toward targetX (fixed point) at walkSpeed, which show() sets for the level.
 */
public final class Npc extends Actor
{
    public static int walkSpeed;

    public int targetX;

    public int offsetX;

    public Npc(Layer layer, int objType, int partIndex)
    {
        super(layer, objType, partIndex);
    }

    public static void show()
    {
        walkSpeed = GameCanvas.perFrame(MathUtil.toFixed(2));
    }

    public static void reset()
    {
        walkSpeed = 0;
    }

    public final void onFrameChanged()
    {
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
        offsetX = 0;
    }

    public final int[] getPosition()
    {
        int position[] = super.getPosition();
        position[0] += offsetX;
        return position;
    }

    public final void tickFrame()
    {
        if(!active)
            return;
        sprite.nextFrame();
        if(itemCode == 2 || itemCode == 3)
        {
            int dx = targetX - getPosition()[0];
            offsetX += Math.max(-walkSpeed, Math.min(dx, walkSpeed));
        }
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
