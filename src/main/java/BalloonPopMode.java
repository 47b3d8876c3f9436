import javax.microedition.lcdui.Graphics;

/**
 * Darts thrown from the launcher at the bottom centre, in a straight line to Hud's crosshair. Fire
 * throws one dart per press while darts are left; the darts left are shown beside the launcher
 * when the round counts them.
 */
public final class BalloonPopMode extends Hud
{
    public static final int LAUNCHER_ANIMATION = 14;

    public BalloonPopMode(BaseScreen screen)
    {
        super(screen);
    }

    public final void loadResources()
    {
        launcherSprite = GameController.instance.createSprite(LAUNCHER_ANIMATION);
    }

    public final void update()
    {
        updateAim();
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
        super.paint(g);
        if(Constants.isStarLevel(shotCount))
            GameMIDlet.drawText(0, "" + ammo, MathUtil.fromFixed(origin[0]) + 12, MathUtil.fromFixed(origin[1]) - Font.getHeight(0), (short)0);
    }
}
