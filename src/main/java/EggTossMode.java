import javax.microedition.lcdui.Graphics;

/**
 * The direction keys move the crosshair; fire throws an egg from the basket at the bottom centre
 * along an arc that comes down on the crosshair. The egg keeps every second point of its path,
 * and during a speed bonus only every fourth, sixth or tenth, so it flies two, three or five
 * times as fast.
 */
public final class EggTossMode extends GameMode
{
    public Sprite basket;

    public EggTossMode(BaseScreen screen)
    {
        super(screen);
        Vec2.set(origin, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height));
        basket = GameController.instance.createSprite(30);
    }

    public final void reset()
    {
        super.reset();
        Vec2.set(target, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height / 2));
    }

    public final void update()
    {
        int step = GameCanvas.perFrame(MathUtil.toFixed(4));
        if(GameCanvas.isKeyDown(1))
            target[1] = Math.max(target[1] - step, 0);
        if(GameCanvas.isKeyDown(2))
            target[1] = Math.min(target[1] + step, MathUtil.toFixed(BaseScreen.height - 1));
        if(GameCanvas.isKeyDown(4))
            target[0] = Math.max(target[0] - step, 0);
        if(GameCanvas.isKeyDown(8))
            target[0] = Math.min(target[0] + step, MathUtil.toFixed(BaseScreen.width - 1));
        if(GameCanvas.isKeyDown(256) && ammo > 0)
        {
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
        int arc = MathUtil.toFixed(40);
        int[] point = Vec2.zero();
        onTargetMoved();
        for(int i = 0; i <= 8; i++)
        {
            Vec2.set(point, origin[0] + (target[0] - origin[0]) * i / 8, origin[1] + (target[1] - origin[1]) * i / 8 - arc * i * (8 - i) / 16);
            addPoint(point);
        }
        int skip = 2 * GameController.instance.speed;
        int n = 1;
        for(int i = skip; i < pointCount - 1; i += skip)
            Vec2.set(points[n++], points[i]);
        Vec2.set(points[n++], points[pointCount - 1]);
        pointCount = n;
        stage.add(new Projectile(0, points, pointCount));
    }

    public final void paint(Graphics g)
    {
        GameCanvas.resetClip(g);
        basket.draw(g, MathUtil.fromFixed(origin[0]), MathUtil.fromFixed(origin[1]));
        int x = MathUtil.fromFixed(target[0]);
        int y = MathUtil.fromFixed(target[1]);
        g.setColor(0xffffff);
        g.drawLine(x - 5, y, x + 5, y);
        g.drawLine(x, y - 5, x, y + 5);
    }
}
