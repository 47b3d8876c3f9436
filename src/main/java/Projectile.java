import javax.microedition.lcdui.Graphics;

/**
 * A shot in flight. It copies its path and moves one point per update; readyToHit is true on the
 * one update that reaches the last point. position is the centre, and position, width and height
 * are fixed point like Actor.getBounds.
 */
public class Projectile
{
    public int type;

    public int path[][];

    public int count;

    /**
     * Starts before the path so the first update lands on point 0, where position already is.
     */
    public int index = -1;

    public int[] position;

    public int width = MathUtil.toFixed(defaultWidth());

    public int height = MathUtil.toFixed(defaultHeight());

    public boolean alive = true;

    public boolean hitTarget;

    public Projectile(int type, int[][] points, int count)
    {
        this.type = type;
        this.count = count;
        // Points are copied, so later changes to the caller's arrays do not move the shot; count
        // must be at least 1 and at most points.length.
        path = new int[count][];
        for(int i = 0; i < count; i++)
            path[i] = Vec2.copy(points[i]);

        position = Vec2.copy(path[0]);
    }

    public static int defaultWidth()
    {
        return 16;
    }

    public static int defaultHeight()
    {
        return 16;
    }

    public void update()
    {
        // index runs one past the last point, so the last point is reached on one update only.
        if(index < count)
            index++;
        if(index < count)
            Vec2.set(position, path[index]);
    }

    public boolean readyToHit()
    {
        // With count 3 this is true only while index is 2; the next update takes index to 3 and it
        // stays false.
        return index == count - 1;
    }

    public void onImpact()
    {
        alive = false;
    }

    public int[] getBounds()
    {
        int bounds[] = new int[4];
        // Bounds are left, top, width, height, taken from the centre.
        bounds[0] = position[0] - width / 2;
        bounds[1] = position[1] - height / 2;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    public void paint(Graphics g)
    {
        if(!alive)
            return;
        GameCanvas.resetClip(g);
        g.setColor(0xffffff);
        g.fillArc(MathUtil.fromFixed(position[0]) - 3, MathUtil.fromFixed(position[1]) - 3, 6, 6, 0, 360);
    }
}
