import javax.microedition.lcdui.Graphics;

/**
 * The shoot disks view. StageScreen.createLayer has no case for this game, so the layers are built
 * here, one per level object as in StageScreen; each is a GameLayer, so a kind with background
 * tiles shows its launcher. The bonus runs between startBonus and endBonus (mode 9, 15 seconds):
 * meanwhile every idle disk of a spawning layer is launched again at once, so the sky stays full.
 * Pickups (0 points) are not relaunched.
 */
public final class ShootDisksScreen extends BaseScreen
{
    public static ShootDisksScreen instance;

    public boolean bonus;

    public ShootDisksScreen()
    {
        instance = this;
    }

    public final void initItems()
    {
        super.initItems();
        bonus = false;
        // One layer per level object.
        actors = new Layer[getLevel().getObjectCount()];
        for(int i = 0; i < actors.length; i++)
        {
            actors[i] = new GameLayer(getLevel().getObject(i).first);
            actors[i].frameIndex = i;
            actors[i].spawnIfReady();
            actors[i].update();
        }

    }

    public final void update()
    {
        if(bonus)
            for(int i = 0; i < actors.length; i++)
                if(actors[i].parts != null && actors[i].spawning)
                    for(int j = 0; j < actors[i].parts.length; j++)
                        if(actors[i].parts[j].isIdle() && ScoreEffect.pointsFor(actors[i].parts[j].getFrameAt(0)) > 0)
                            actors[i].parts[j].spawn();

        super.update();
    }

    /**
     * Sky, then a meadow up to the sand strip BaseScreen fills below the 204 pixel layout.
     */
    public final void paintBackground(Graphics g)
    {
        g.setColor(0x8cc8f0);
        // Sky down to y 150, meadow from there to the bottom of the screen.
        g.fillRect(0, 0, width, 150);
        g.setColor(0x5a9a3c);
        g.fillRect(0, 150, width, height - 150);
    }

    public final void release()
    {
        actors = null;
        bonus = false;
        // The constructor sets instance; it is cleared here so the static does not keep the screen
        // alive.
        instance = null;
    }

    public final void startBonus()
    {
        bonus = true;
    }

    public final void endBonus()
    {
        bonus = false;
    }
}
