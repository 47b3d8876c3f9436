/**
 * The shoot disks view. StageScreen.createItem has no case for this game, so the layers are built
 * here, one per level object as in StageScreen. bonus is on between startBonus and endBonus
 * (mode 9).
 */
public final class ScoreView extends BaseScreen
{
    public static ScoreView instance;

    public boolean bonus;

    public ScoreView()
    {
        instance = this;
    }

    public final void initItems()
    {
        super.initItems();
        actors = new Layer[getLevel().getObjectCount()];
        for(int i = 0; i < actors.length; i++)
        {
            actors[i] = new Layer(getLevel().getObject(i).first);
            actors[i].frameIndex = i;
            actors[i].spawnIfReady();
            actors[i].update();
        }

    }

    public final void release()
    {
        actors = null;
        bonus = false;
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
