/**
 * The gun of egg toss: the crosshair moves as GunMode's, and fire throws an egg from the basket at the
 * bottom centre along an arc that comes down on the crosshair. The egg keeps every second point of
 * its path, and during a speed bonus only every fourth, sixth or tenth, so it flies two, three or
 * five times as fast.
 */
public final class EggTossMode extends GunMode
{
    public EggTossMode(BaseScreen screen)
    {
        super(screen);
    }

    public final void loadResources()
    {
        launcherSprite = GameController.instance.createSprite(30);
    }

    public final void update()
    {
        updateAim();
        if(GameCanvas.isKeyDown(256) && ammo > 0)
        {
            // Keys are cleared so one press throws one egg.
            GameCanvas.clearKeys();
            ammo--;
            throwEgg();
            StageScreen.instance.playThrowSound();
        }
    }

    /**
     * Nine points from origin to target, each lifted by 4t(1-t) times the arc height; addPoint
     * fills the steps between them.
     */
    private void throwEgg()
    {
        // Arc height of 40 pixels, in fixed point.
        int arc = MathUtil.toFixed(40);
        int[] point = Vec2.zero();
        clearPath();
        for(int i = 0; i <= 8; i++)
        {
            // The lift i(8-i)/16 equals 4t(1-t) with t = i/8. It is 0 at both ends and the full 40
            // pixels at i = 4, and is subtracted because y grows downward.
            Vec2.set(point, origin[0] + (target[0] - origin[0]) * i / 8, origin[1] + (target[1] - origin[1]) * i / 8 - arc * i * (8 - i) / 16);
            addPoint(point);
        }
        // Speed 1 keeps every second point, speed 2 every fourth.
        int skip = 2 * GameController.instance.speed;
        int n = 1;
        // points[0] is kept as the start. Copying in place works because n never catches up with
        // i.
        for(int i = skip; i < pointCount - 1; i += skip)
            Vec2.set(points[n++], points[i]);
        // The last point is always kept, so the egg still lands on the crosshair.
        Vec2.set(points[n++], points[pointCount - 1]);
        pointCount = n;
        stage.add(new Projectile(0, points, pointCount));
    }
}
