/**
 * Darts thrown from the launcher at the bottom centre, in a straight line to GunMode's crosshair. Fire
 * throws one dart per press while darts are left.
 */
public final class BalloonPopMode extends GunMode
{
    public BalloonPopMode(BaseScreen screen)
    {
        super(screen);
    }

    public final void loadResources()
    {
        launcherSprite = GameController.instance.createSprite(14);
    }

    public final void update()
    {
        updateAim();
        if(GameCanvas.isKeyDown(256) && ammo > 0)
        {
            // Keys are cleared so one press throws one dart.
            GameCanvas.clearKeys();
            ammo--;
            clearPath();
            // A straight path, since addPoint fills the steps from origin to target.
            addPoint(origin);
            addPoint(target);
            stage.add(new Projectile(0, points, pointCount));
        }
    }
}
