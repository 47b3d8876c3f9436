import javax.microedition.lcdui.Graphics;

/**
 * A disk. On activate it leaves its launcher at the first point of its object type's path
 * (mirrored for a launcher on the right half) and then flies from point to point at the layer's
 * speed times GameController.speed; pathIndex is the point it last passed. It goes when it is hit,
 * when its active time runs out or when it passes the last point. A shot hits when the crosshair
 * circle reaches the circle of the disk's box.
 */
public final class DiskActor extends Actor
{
    /**
     * Fixed-point absolute position, moved along the path in tickFrame.
     */
    public int location[] = Vec2.zero();

    public DiskActor(Layer layer, int objType, int partIndex)
    {
        super(layer, objType, partIndex);
    }

    public final void onFrameChanged()
    {
        sprite = GameController.instance.createSprite(getFrameKeys()[frame]);
    }

    public final void activate()
    {
        active = true;
        updateFacing();
        pathIndex = 0;
        Vec2.set(location, getPathPoint(0));
    }

    public final int[] getAbsPosition()
    {
        return Vec2.copy(location);
    }

    public final void tickFrame()
    {
        if(!active)
            return;
        sprite.nextFrame();
        // Fixed-point distance to cover this frame.
        int step = GameCanvas.perFrame(owner.getSlotSpeed()) * GameController.instance.speed;
        // The step is spent across as many path points as it reaches, so a fast disk does not
        // pause at each point.
        while(step > 0)
        {
            // With no point left the disk goes at once, even if some of its step is unused.
            if(pathIndex + 1 >= getLevelData().pathPoints[itemCode].length)
            {
                deactivate();
                return;
            }
            int next[] = getPathPoint(pathIndex + 1);
            int dx = next[0] - location[0];
            int dy = next[1] - location[1];
            int distance = Vec2.length(dx, dy);
            // The <= also passes zero-length segments, so the division below never sees a zero
            // distance.
            if(distance <= step)
            {
                Vec2.set(location, next);
                pathIndex++;
                step -= distance;
            } else
            {
                // Partial move along the segment. With dx 300, distance 500 and step 100, x grows
                // by 60.
                location[0] += dx * step / distance;
                location[1] += dy * step / distance;
                step = 0;
            }
        }
        // Only reached when the disk did not run off the end of its path.
        tickDelay();
    }

    public final void paint(Graphics g)
    {
        if(!active)
            return;
        int position[] = Vec2.toPixels(location);
        sprite.drawTransformed(g, position[0], position[1], facingLeft ? 1 : 0);
    }

    public final boolean isIdle()
    {
        return !active;
    }

    public final boolean collidesWith(Projectile proj)
    {
        if(!active)
            return false;
        int box[] = getBounds();
        // box[2] is fixed point, so it is turned into pixels; the disk's radius is half its box
        // width.
        return GameController.isInRange(proj.position, Projectile.defaultWidth() / 2, Vec2.create(box[0] + box[2] / 2, box[1] + box[3] / 2), MathUtil.fromFixed(box[2]) / 2);
    }

    public final void onHit(Projectile proj)
    {
        deactivate();
        addFrameEffect();
    }
}
