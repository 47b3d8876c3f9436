import javax.microedition.lcdui.Graphics;

/**
 * Base of the modes that aim and fire. origin, target and points are fixed point; points is the
 * flight path, one point per flight tick, which a Projectile follows one point per update.
 */
public class GameMode
{
    /**
     * Fixed-point distance a shot covers in one flight tick.
     */
    public static final int flightStep = GameCanvas.perFrame(MathUtil.toFixed(8));

    public BaseScreen stage;

    public int[] origin = Vec2.zero();

    public int[] target = Vec2.zero();

    /**
     * Starts at 32 entries and doubles when full; entry arrays are reused from shot to shot.
     */
    public int points[][] = new int[32][];

    public int pointCount;

    public int ammo;

    public int shotCount;

    public GameMode(BaseScreen screen)
    {
        stage = screen;
    }

    public void start()
    {
        // Every start reloads ammo from shotCount.
        ammo = shotCount;
        reset();
    }

    public void reset()
    {
        clearPath();
    }

    public void update()
    {
    }

    public void paint(Graphics g)
    {
    }

    /**
     * The shots left, beside the launcher, when the round counts them.
     */
    public void paintOverlay(Graphics g)
    {
        if(Constants.isLimitedShots(shotCount))
            GameMIDlet.drawText(0, "" + ammo, MathUtil.fromFixed(origin[0]) + 12, MathUtil.fromFixed(origin[1]) - Font.getHeight(0), (short)0);
    }

    /**
     * Only levels with a real shot count end on shots; the others end when the timer runs out.
     */
    public boolean isFinished()
    {
        // The stage must be idle as well, so the last shot can land before the round ends.
        return Constants.isLimitedShots(shotCount) && ammo <= 0 && stage.isIdle();
    }

    public final void clearPath()
    {
        pointCount = 0;
    }

    /**
     * The first point is taken as it is; each later one is reached in even steps of at most
     * flightStep per axis from the previous point, so a path from (0, 0) to (40, 0) pixels holds
     * five points after its start.
     */
    public final void addPoint(int[] point)
    {
        if(pointCount == 0)
        {
            storePoint(point[0], point[1]);
            return;
        }
        int last[] = points[pointCount - 1];
        int x = last[0];
        int y = last[1];
        int dx = point[0] - x;
        int dy = point[1] - y;
        // Integer division floors, so leftover distance stretches each step a little. Two equal
        // points still store one step, onto the target.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / flightStep;
        if(steps < 1)
            steps = 1;
        for(int i = 1; i <= steps; i++)
            storePoint(x + dx * i / steps, y + dy * i / steps);

    }

    private void storePoint(int x, int y)
    {
        if(pointCount == points.length)
        {
            // Only references are copied; slots past pointCount stay null until first used.
            int grown[][] = new int[pointCount * 2][];
            System.arraycopy(points, 0, grown, 0, pointCount);
            points = grown;
        }
        // An existing entry is reused, so a shot allocates nothing once the array is warm.
        if(points[pointCount] == null)
            points[pointCount] = Vec2.zero();
        Vec2.set(points[pointCount], x, y);
        pointCount++;
    }
}
