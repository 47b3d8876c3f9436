import javax.microedition.lcdui.Graphics;

/**
 * For now: the direction keys move the target and fire throws along a straight path from the
 * bottom centre to it.
 */
public final class EggTossMode extends GameMode
{
    public EggTossMode(BaseScreen screen)
    {
        super(screen);
        Vec2.set(origin, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height));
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
            target[1] -= step;
        if(GameCanvas.isKeyDown(2))
            target[1] += step;
        if(GameCanvas.isKeyDown(4))
            target[0] -= step;
        if(GameCanvas.isKeyDown(8))
            target[0] += step;
        if(GameCanvas.isKeyDown(256) && ammo > 0)
        {
            GameCanvas.clearKeys();
            ammo--;
            onTargetMoved();
            addPoint(origin);
            addPoint(target);
            stage.add(new Projectile(0, points, pointCount));
        }
    }

    public final void paint(Graphics g)
    {
        GameCanvas.resetClip(g);
        int x = MathUtil.fromFixed(target[0]);
        int y = MathUtil.fromFixed(target[1]);
        g.setColor(0xffffff);
        g.drawLine(x - 5, y, x + 5, y);
        g.drawLine(x, y - 5, x, y + 5);
    }
}
