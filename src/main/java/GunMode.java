import javax.microedition.lcdui.Graphics;

/**
 * The gun: the direction keys move the crosshair target and fire sends a shot that lands on it.
 * The launcher sits at the bottom centre (origin).
 */
public class GunMode extends GameMode
{
    public Sprite launcherSprite;

    public GunMode(BaseScreen screen)
    {
        super(screen);
        // Bottom centre in fixed point.
        Vec2.set(origin, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height));
        // Called from the constructor, so overrides run before the subclass's field initializers;
        // a field set in loadResources must have no initializer of its own.
        loadResources();
    }

    public void loadResources()
    {
        launcherSprite = GameController.instance.createSprite(24);
    }

    public void reset()
    {
        super.reset();
        // Each reset puts the crosshair back in the middle of the screen.
        Vec2.set(target, MathUtil.toFixed(BaseScreen.width / 2), MathUtil.toFixed(BaseScreen.height / 2));
    }

    public void update()
    {
        updateAim();
        if(GameCanvas.isKeyDown(256))
        {
            throwShot();
            // Clearing also drops held direction keys, so aiming stops until they are pressed
            // again.
            GameCanvas.clearKeys();
        }
    }

    /**
     * Moves the target 4 pixels a frame per held direction key, kept on screen.
     */
    public final void updateAim()
    {
        // 4 pixels in fixed point, 1024 at 20 FPS.
        int step = GameCanvas.perFrame(MathUtil.toFixed(4));
        if(GameCanvas.isKeyDown(1))
            target[1] -= step;
        if(GameCanvas.isKeyDown(2))
            target[1] += step;
        if(GameCanvas.isKeyDown(4))
            target[0] -= step;
        if(GameCanvas.isKeyDown(8))
            target[0] += step;
        // The bounds are inclusive, so the crosshair can sit on the right and bottom edges.
        target[0] = Math.max(0, Math.min(target[0], MathUtil.toFixed(BaseScreen.width)));
        target[1] = Math.max(0, Math.min(target[1], MathUtil.toFixed(BaseScreen.height)));
    }

    /**
     * The shot comes into view a quarter of the way from the target back to the launcher and flies
     * onto the target, one flight step a frame.
     */
    public final void throwShot()
    {
        if(ammo <= 0)
            return;
        ammo--;
        clearPath();
        // With the target at (120, 80) and the origin at (120, 320) pixels, the shot starts at
        // (120, 140).
        addPoint(Vec2.create(target[0] + (origin[0] - target[0]) / 4, target[1] + (origin[1] - target[1]) / 4));
        addPoint(target);
        stage.add(new Projectile(0, points, pointCount));
    }

    public void paint(Graphics g)
    {
        // An earlier paint may have left a clip.
        GameCanvas.resetClip(g);
        launcherSprite.draw(g, MathUtil.fromFixed(origin[0]), MathUtil.fromFixed(origin[1]));
        int x = MathUtil.fromFixed(target[0]);
        int y = MathUtil.fromFixed(target[1]);
        // The same radius DiskActor uses for hits, so the drawn circle matches the test.
        int r = Projectile.defaultWidth() / 2;
        g.setColor(0xff0000);
        g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        g.drawLine(x - r - 2, y, x + r + 2, y);
        g.drawLine(x, y - r - 2, x, y + r + 2);
        paintOverlay(g);
    }
}
