import javax.microedition.lcdui.Graphics;

/**
 * Darts thrown from the launcher at the bottom centre, in a straight line to the crosshair, which
 * the direction keys move within the screen. Fire throws one dart per press while darts are left;
 * the darts left are shown beside the launcher when the round counts them.
 */
public final class BalloonPopMode extends GameMode
{
    public static final int LAUNCHER_ANIMATION = 14;

    public Sprite launcherSprite;

    public BalloonPopMode(BaseScreen screen)
    {
        super(screen);
        Vec2.set(origin, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height));
        launcherSprite = GameController.instance.createSprite(LAUNCHER_ANIMATION);
    }

    public final void reset()
    {
        super.reset();
        Vec2.set(target, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height / 2));
    }

    public final void update()
    {
        int step = MathUtil.scaled(4);
        if(GameCanvas.isKeyDown(1))
            target[1] = Math.max(target[1] - step, 0);
        if(GameCanvas.isKeyDown(2))
            target[1] = Math.min(target[1] + step, origin[1]);
        if(GameCanvas.isKeyDown(4))
            target[0] = Math.max(target[0] - step, 0);
        if(GameCanvas.isKeyDown(8))
            target[0] = Math.min(target[0] + step, MathUtil.toFixed(BaseScreen.width));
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
        int x = MathUtil.fromFixed(origin[0]);
        int y = MathUtil.fromFixed(origin[1]);
        launcherSprite.draw(g, x, y);
        if(Constants.isStarLevel(shotCount))
            GameMIDlet.drawText(0, "" + ammo, x + 12, y - Font.getHeight(0), (short)0);
        x = MathUtil.fromFixed(target[0]);
        y = MathUtil.fromFixed(target[1]);
        g.setColor(0xffffff);
        g.drawLine(x - 5, y, x + 5, y);
        g.drawLine(x, y - 5, x, y + 5);
    }
}
