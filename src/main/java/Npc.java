import javax.microedition.lcdui.Graphics;

/**
 * A BB gun target. A type with path points walks them from its anchor, pathIndex being the point it
 * heads for (x mirrored on the right half); when hit it sends an idle part of its layer's target type
 * walking to that point's x and opens a door. A type without path points walks to the targetX that
 * StageScreen.activateMatching gives it. offsetX is the distance walked, fixed point; walkSpeed is
 * shared, set by initWalkSpeed().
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

    public static void initWalkSpeed()
    {
        // Every Npc walks at this one shared speed: two fixed-point units passed through
        // GameCanvas.perFrame.
        walkSpeed = GameCanvas.perFrame(MathUtil.toFixed(2));
    }

    public static void reset()
    {
        walkSpeed = 0;
    }

    public final boolean hasPath()
    {
        return getLevelData().pathPoints[itemCode].length > 0;
    }

    public final void onFrameChanged()
    {
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
        // A new frame restarts the walk from the anchor, so offsetX is cleared along with the
        // sprite.
        offsetX = 0;
    }

    public final void activate()
    {
        super.activate();
        pathIndex = 0;
        if(hasPath())
        {
            updateFacing();
            targetX = getPathPoint(0)[0];
        } else
        {
            // With no path, targetX must already be set here, since facing comes from which side
            // of the position it lies.
            facingLeft = targetX < getPosition()[0];
        }
    }

    public final int[] getAbsPosition()
    {
        int position[] = getPosition();
        position[0] += offsetX;
        return position;
    }

    public final int[] getOffset()
    {
        return Vec2.create(0, getY() + getHeight() / 2);
    }

    public final void tickFrame()
    {
        if(!active)
            return;
        sprite.nextFrame();
        int dx = targetX - getAbsPosition()[0];
        // The step is clamped to plus or minus walkSpeed, so it never overshoots: dx 3 with
        // walkSpeed 5 moves 3 and lands exactly on targetX.
        offsetX += Math.max(-walkSpeed, Math.min(dx, walkSpeed));
        // The next point is taken only on a frame where dx was exactly zero, so a walker stops one
        // frame on each point; the last point stays the final target.
        if(dx == 0 && pathIndex < getLevelData().pathPoints[itemCode].length - 1)
            targetX = getPathPoint(++pathIndex)[0];
        tickDelay();
    }

    public final void paint(Graphics g)
    {
        if(!active)
            return;
        int position[] = Vec2.toPixels(getAbsPosition());
        sprite.drawTransformed(g, position[0], position[1], facingLeft ? 1 : 0);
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
        addFrameEffect();
        // A slot target of -1 means the hit sends nobody walking and opens no door.
        if(hasPath() && owner.getSlotTarget() != -1)
        {
            StageScreen.instance.activateMatching(this, owner.getSlotTarget(), false);
            StageScreen.instance.activateSlot();
        }
    }
}
