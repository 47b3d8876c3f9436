/*
 * A Layer groups the parts of one level object slot: frameIndex selects the slot in
 * GameController.instance.levelData, and kind selects the per-kind tables, and every slot and
 * table getter reads through them. update places the layer from the slot data and decides whether
 * it spawns on its own. updateParts then runs the spawn scheduler while spawning is set and the
 * slot counter is zero, and ticks every part. handleHit gives a projectile to the first part that
 * collides and may pass spawning to another slot through BaseScreen.startSpawning. createPart
 * picks the Actor subclass by levelIndex.
 */
import javax.microedition.lcdui.Graphics;

public class Layer
{
	public Sprite sprite;

    public Actor[] parts;

    /**
     * Kept in the form MathUtil.toFixed produces; getX and paintSprite convert back with
     * fromFixed.
     */
    public int[] position = Vec2.zero();

    public int kind;

    public int frameIndex;

    public boolean mirrored;

    public boolean spawning;

    /**
     * Ticks until spawnOnePart may spawn again.
     */
    public int spawnDelay;

    /**
     * Parts still to spawn in the current batch.
     */
    public int spawnCount;

    /**
     * Rest ticks after a batch, counted down before the next batch is worked out.
     */
    public int idleTimer;

    public Layer(int k)
    {
        kind = k;
    }

    /**
     * A layer whose slot has no link (-1) spawns from the start; a linked one waits for
     * BaseScreen.startSpawning. Levels 0 and 3 shift the position by half the extra screen size.
     */
    public void update()
    {
        Vec2.set(position, getSlotParts());
        switch(GameController.levelIndex)
        {
        case 0: // '\0'
        case 3: // '\003'
            position[0] += MathUtil.toFixed(GameMIDlet.getExtraWidth() >> 1);
            position[1] += MathUtil.toFixed(GameMIDlet.getExtraHeight() >> 1);
            break;
        }
        spawning = getSlotLink() == -1;
        resetTimers();
    }

    /**
     * Each call builds a new parts array, dropping any earlier parts.
     */
    public final void spawnIfReady()
    {
        int objType;
        if((objType = getSlotId()) != -1 && getPartCount() > 0)
            createParts(objType, getPartCount());
    }

    /**
     * The loop index becomes each part's kind, so part i uses anchor i; init runs after the
     * constructor.
     */
    public final void createParts(int objType, int count)
    {
        parts = new Actor[count];
        for(int i = 0; i < parts.length; i++)
        {
            parts[i] = createPart(objType, i);
            parts[i].init();
        }

    }

    public void resetTimers()
    {
        spawnDelay = 0;
        idleTimer = 0;
    }

    public final int getFrameWidth()
    {
        return getFrameData()[2];
    }

    /**
     * One part per anchor point when the kind has any; otherwise the slot's fourth value gives the
     * count.
     */
    public int getPartCount()
    {
        if(getPartFrameCount() > 0)
            return getPartFrameCount();
        else
            return getSlotDelay();
    }

    public int[] getPartFrames(int partIndex)
    {
        if(getPartFrameCount() > 0)
            return getPartFrame(partIndex);
        else
            return Vec2.zero();
    }

    public void updateParts()
    {
        if(parts == null)
            return;
        // Parts tick on every call, but the scheduler runs only while spawning and while the slot
        // counter is zero.
        if(spawning && getSlotCounter() == 0)
            updateSpawning();
        for(int i = 0; i < parts.length; i++)
            if(parts[i] != null)
                parts[i].tickFrame();

    }

    /**
     * With flag true the parts are drawn first and the sprite over them; false draws the sprite
     * alone.
     */
    public final void paintAll(Graphics g, boolean flag)
    {
        if(flag)
            paintParts(g);
        paintSprite(g);
    }

    public void paint(Graphics g)
    {
        paintAll(g, true);
    }

    public final void paintSprite(Graphics g)
    {
        GameCanvas.resetClip(g);
        if(sprite != null)
        {
            int flags = mirrored ? 1 : 0;
            sprite.drawTransformed(g, MathUtil.fromFixed(position[0]), MathUtil.fromFixed(position[1]), flags);
        }
    }

    public final void paintParts(Graphics g)
    {
        GameCanvas.resetClip(g);
        if(parts != null)
        {
            for(int i = 0; i < parts.length; i++)
            {
                Actor part;
                if((part = parts[i]) != null)
                    part.paint(g);
            }

        }
    }

    public final int getX()
    {
        return MathUtil.fromFixed(position[0]);
    }

    public final void setX(int x)
    {
        position[0] = MathUtil.toFixed(x);
    }

    public final void setPosition(int x, int y)
    {
        position[0] = MathUtil.toFixed(x);
        position[1] = MathUtil.toFixed(y);
    }

    public final boolean handleHit(Projectile proj)
    {
        boolean handled;
        handled = false;
        if(parts != null)
        {
            for(int i = 0; i < parts.length; i++)
            {
                Actor part;
                if((part = parts[i]) != null)
                    if(handled |= part.collidesWith(proj))
                    {
                        part.onHit(proj);
                        GameCanvas.engine.vibrate();
                        // A slot with a target hands spawning to every layer with that slot id and
                        // stops this layer's own spawning.
                        if(getSlotTarget() != -1)
                        {
                            getStage().startSpawning(getSlotTarget());
                            spawning = false;
                        }
                        return handled;
                    }
            }

        }
        return handled;
    }

    public boolean neverSpawns()
    {
        return false;
    }

    /**
     * While spawnCount is positive, parts are spawned one per delay, and the last one starts the
     * rest timer. When the rest timer runs out, a new batch count is worked out. An override of
     * neverSpawns returning true stops all of this.
     */
    public void updateSpawning()
    {
        if(parts == null || neverSpawns())
            return;
        int numActive;
        if(spawnCount > 0)
        {
            spawnOnePart();
            if(spawnCount == 0)
                idleTimer = getSlotRest();
        } else
        {
            // idleTimer keeps falling below zero while no batch is started, so the count is
            // checked again on each later call.
            if(--idleTimer > 0)
                return;
            // Holds the number of parts that are not idle (see countActiveParts).
            numActive = countActiveParts();
            // Layers with fewer than 3 parts refill every idle part. Larger ones start a batch
            // only when active plus minimum fits within the maximum, then fill up to the maximum.
            // With 5 parts, maximum 4 and minimum 2, 1 active part gives a batch of 3, while 3
            // active give none.
            if(parts.length < 3)
            {
                if(numActive < parts.length)
                    spawnCount = parts.length - numActive;
            } else
            if(numActive + getMinParts() <= getMaxParts())
                spawnCount = getMaxParts() - numActive;
        }
    }

    public final void spawnOnePart()
    {
        if(spawnCount <= 0)
            return;
        // The delay restarts even when every part is busy; spawnCount then stays and the next try
        // comes one interval later. A part whose spawn does nothing still counts.
        if(spawnDelay <= 0)
        {
            spawnDelay = spawnInterval();
            // Start the search at a random part so spawns are spread out
            int startIdx = DataReader.randomBetween(0, parts.length);
            for(int i = 0; i < parts.length; i++)
            {
                int idx = (startIdx + i) % parts.length;
                if(!parts[idx].isIdle())
                    continue;
                parts[idx].spawn();
                spawnCount--;
                break;
            }

        } else
        {
            spawnDelay--;
        }
    }

    /**
     * Every entry must be non-null here, unlike the null-checking loops.
     */
    public final int countActiveParts()
    {
        int count = 0;
        for(int i = 0; i < parts.length; i++)
            if(!parts[i].isIdle())
                count++;

        return count;
    }

    public final void resetAllParts()
    {
        if(parts == null)
            return;
        for(int i = 0; i < parts.length; i++)
            if(parts[i] != null)
                parts[i].deactivate();

    }

    /**
     * Only parts in the shooting state get onRemove.
     */
    public final void removeDeadParts()
    {
        if(parts == null)
            return;
        for(int i = 0; i < parts.length; i++)
            if(parts[i] != null)
            {
                if(!parts[i].isShooting())
                    continue;
                parts[i].onRemove();
            }

    }

    public final BaseScreen getStage()
    {
        return GameController.instance.view;
    }

    public final LevelData getLevelData()
    {
        return GameController.instance.levelData;
    }

    public final boolean hasFrameData()
    {
        if(getLevelData().hitBoxes[kind].length > 0)
            return true;
        else
            return false;
    }

    /**
     * First hit box of the kind, or a zero box when the kind has none.
     */
    public final int[] getFrameData()
    {
        if(hasFrameData())
        {
            return getLevelData().hitBoxes[kind][0];
        } else
        {
            int empty[];
            return (empty = new int[] {
                0, 0, 0, 0
            });
        }
    }

    public final int getPartFrameCount()
    {
        int count;
        return count = getLevelData().anchorPoints[kind].length;
    }

    public final int[] getPartFrame(int index)
    {
        return getLevelData().anchorPoints[kind][index];
    }

    public final int[] getPartOffsets(int index)
    {
        return getLevelData().exitPoints[kind][index];
    }

    public final int getSpeed()
    {
        return getLevelData().spawnLimits[kind];
    }

    public final byte[] getFrameFlags()
    {
        return getLevelData().backgroundTiles[kind];
    }

    public final boolean hasEntries()
    {
        if(getEntryCount() > 0)
            return true;
        else
            return false;
    }

    public final int getEntryCount()
    {
        return GameController.instance.levelData.hotspots[kind].length;
    }

    /**
     * Wraps the index: with 4 entries, -1 becomes 3 and 5 becomes 1. A kind with no entries makes
     * the modulo throw ArithmeticException. x is negated when mirrored.
     */
    public final int[] getEntryVector(int index)
    {
        int count = getEntryCount();
        if(index < 0)
            index += count;
        index %= count;
        int entry[] = Vec2.copy(GameController.instance.levelData.hotspots[kind][index]);
        if(mirrored)
            entry[0] *= -1;
        return entry;
    }

    public final int getSlotId()
    {
        return GameController.instance.levelData.getObject(frameIndex).second;
    }

    public final int[] getSlotParts()
    {
        return GameController.instance.levelData.getObject(frameIndex).pair;
    }

    public int getSlotCounter()
    {
        return GameController.instance.levelData.getObject(frameIndex).third;
    }

    public final int getSlotTime()
    {
        return GameCanvas.toTicks(GameController.instance.levelData.getObject(frameIndex).x);
    }

    public final int getSlotRest()
    {
        return GameCanvas.toTicks(GameController.instance.levelData.getObject(frameIndex).y);
    }

    public final int spawnInterval()
    {
        return GameCanvas.toTicks(2);
    }

    /**
     * -1 in the slot means all parts; getMinParts follows the same rule.
     */
    public final int getMaxParts()
    {
        byte maxParts;
        if((maxParts = GameController.instance.levelData.getObject(frameIndex).fifth) == -1)
            return parts.length;
        else
            return maxParts;
    }

    public int getMinParts()
    {
        byte minParts;
        if((minParts = GameController.instance.levelData.getObject(frameIndex).sixth) == -1)
            return parts.length;
        else
            return minParts;
    }

    /**
     * Integer division, so a weight below speedScale gives 0.
     */
    public final int getSlotSpeed()
    {
        int speed;
        return (speed = GameController.instance.levelData.getObject(frameIndex).weight) / GameCanvas.speedScale;
    }

    public final int getSlotCode()
    {
        short code;
        return (code = GameController.instance.levelData.getObject(frameIndex).extra) ;
    }

    public final int getSlotDelay()
    {
        return GameController.instance.levelData.getObject(frameIndex).fourth;
    }

    public int getSlotTarget()
    {
        return GameController.instance.levelData.getObject(frameIndex).seventh;
    }

    public final int getSlotLink()
    {
        return GameController.instance.levelData.getObject(frameIndex).eighth;
    }

    public final short[] getSlotStates()
    {
        return GameController.instance.levelData.getObject(frameIndex).values;
    }

    /**
     * Levels 0 to 4 each map to one Actor subclass; any other index gives null.
     */
    public final Actor createPart(int objType, int partIndex)
    {
        Actor actor = null;
        switch(GameController.levelIndex)
        {
        case 0: // '\0'
            actor = new GunPart(this, objType, partIndex);
            break;

        case 1: // '\001'
            actor = new ThrowerActor(this, objType, partIndex);
            break;

        case 3: // '\003'
            actor = new Npc(this, objType, partIndex);
            break;

        case 2: // '\002'
            actor = new BalloonActor(this, objType, partIndex);
            break;

        case 4: // '\004'
            actor = new DiskActor(this, objType, partIndex);
            break;
        }
        return actor;
    }
}
