/*
 * An Actor runs through a fixed cycle. spawn clears a pending target that points at it, findFrame
 * picks an index from its frame list, setFrame fires the onFrameChanged and onSpriteChanged hooks,
 * and activate marks it live. Its delay comes from the owner's slot time and counts down in
 * tickDelay until deactivate. All table data comes from GameController.instance.levelData indexed
 * by itemCode, and its position is the owner's position plus an anchor. Subclasses supply drawing,
 * collision, hit handling and the idle and shooting states through the empty or constant hooks
 * here.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One part of a Layer. kind picks the owner's anchor, and itemCode indexes the LevelData per-type
 * tables.
 */
public class Actor
{
	public Layer owner;

    public int itemCode;

    public int frame;

    public int kind;

    public Sprite sprite;

    public boolean active;

    public int delay;

    /**
     * Set only by updateFacing; when true, getPathPoint negates the x of each path offset.
     */
    public boolean facingLeft;

    public int pathIndex;

    public int spriteIds[];

    public Actor(Layer layer, int objType, int partIndex)
    {
        owner = layer;
        kind = partIndex;
        setObjectType(objType);
    }

    public void init()
    {
    }

    public void setObjectType(int newType)
    {
        itemCode = newType;
    }

    public final int getObjectType()
    {
        return itemCode;
    }

    public final void selectSpriteIds(int objectType)
    {
        spriteIds = RingTossSprites.spriteIds(objectType);
    }

    public final int[] getSpriteIds()
    {
        return spriteIds;
    }

    /**
     * The object position of the owner in the level, as StageScreen numbers the layers.
     */
    public final int getPositionIndex()
    {
        return owner.frameIndex;
    }

    /**
     * True when the part's x, as returned by Vec2.toPixels, lies right of the screen middle; with
     * a 240-pixel-wide screen, an x of 121 faces left and 120 does not.
     */
    public final void updateFacing()
    {
        facingLeft = Vec2.toPixels(getPosition())[0] > BaseScreen.width / 2;
    }

    // Prefers an eligible target frame, scanning from the end; otherwise a random frame before the first target frame
    public int findFrame()
    {
        int result = -1;
        int frameCount = getFrameList().length;
        int selectableFrame = -1;
        // First pass: the index of the first frame that Constants.isTargetFrame accepts, or -1
        // when none is.
        for(int i = 0; i < frameCount; i++)
            if(Constants.isTargetFrame(getFrameAt(i)))
            {
                selectableFrame = i;
                break;
            }

        if(selectableFrame != -1)
        {
            // Only frames from that first target index to the end are scanned. A frame is taken if
            // the controller allows its target and it is either the current target or wins a
            // random draw using its bonus value.
            for(int i = frameCount - 1; i >= selectableFrame; i--)
            {
                int candidate = Constants.targetIndex(getFrameAt(i));
                if(getController().isSelectable(candidate) && (getController().isCurrentTarget(candidate) || DataReader.randomChance(getLevelData().getBonusValue(candidate))))
                {
                    result = i;
                    break;
                }
            }

        }
        // For a four-frame list whose only target frame is at index 2, indices 3 and 2 are tried,
        // and if neither is accepted the draw uses the range 0 to 2. With no target frame the
        // whole list is the range. When the first frame itself is a target and none is accepted,
        // -1 is returned and spawn does nothing.
        if(result == -1 && selectableFrame != 0)
            result = DataReader.randomBetween(0, selectableFrame != -1 ? selectableFrame : frameCount);
        return result;
    }

    /**
     * Both hooks run after frame is stored, onFrameChanged first; GunPart builds its sprite in the
     * first, so the second sees the new sprite.
     */
    public final void setFrame(int index)
    {
        frame = index;
        onFrameChanged();
        onSpriteChanged();
    }

    public void onFrameChanged()
    {
    }

    public void onSpriteChanged()
    {
    }

    public void tickFrame()
    {
    }

    public void paint(Graphics g)
    {
    }

    /**
     * Counts down only while delay is positive and deactivates on the tick it reaches zero; a
     * delay of zero or less never deactivates the part.
     */
    public final void tickDelay()
    {
        if(delay > 0)
        {
            delay--;
            if(delay == 0)
                deactivate();
        }
    }

    public final int getX()
    {
        return getFrameCoords()[0];
    }

    public final int getY()
    {
        return getFrameCoords()[1];
    }

    public final int getWidth()
    {
        return getFrameCoords()[2];
    }

    public final int getHeight()
    {
        return getFrameCoords()[3];
    }

    /**
     * Absolute box: the getAbsPosition point shifted by the frame's x and y, with the frame's
     * width and height; position (10, 20) and frame coords (2, 3, 8, 9) give (12, 23, 8, 9).
     */
    public final int[] getBounds()
    {
        int pos[] = getAbsPosition();
        int x = pos[0] + getFrameCoords()[0];
        int y = pos[1] + getFrameCoords()[1];
        int w = getFrameCoords()[2];
        int h = getFrameCoords()[3];
        int bounds[];
        (bounds = new int[4])[0] = x;
        bounds[1] = y;
        bounds[2] = w;
        bounds[3] = h;
        return bounds;
    }

    /**
     * Levels 1 and 2 shift the result by half the extra screen width and height, put through
     * MathUtil.toFixed; other levels use owner position plus anchor unchanged.
     */
    public int[] getPosition()
    {
        int position[] = Vec2.add(owner.position, owner.getPartFrames(kind));
        switch(GameController.levelIndex)
        {
        case 1: // '\001'
        case 2: // '\002'
            position[0] += MathUtil.toFixed(GameMIDlet.getExtraWidth() >> 1);
            position[1] += MathUtil.toFixed(GameMIDlet.getExtraHeight() >> 1);
            break;
        }
        return position;
    }

    public int[] getAbsPosition()
    {
        int position[];
        return position = getPosition();
    }

    public boolean collidesWith(Projectile proj)
    {
        return false;
    }

    public void onHit(Projectile proj)
    {
    }

    public void spawn()
    {
        clearPendingTarget();
        int candidate;
        if((candidate = findFrame()) != -1)
        {
            setFrame(candidate);
            active = true;
            activate();
            delay = owner.getSlotTime();
            if(Constants.isTargetFrame(getCurrentFrame()))
                GameController.instance.recordTarget(this);
        }
    }

    public void deactivate()
    {
        active = false;
    }

    public void activate()
    {
        active = true;
    }

    public void onRemove()
    {
    }

    public boolean isShooting()
    {
        return false;
    }

    public boolean isIdle()
    {
        return true;
    }

    public final void clearPendingTarget()
    {
        if(GameController.instance.pendingTarget == this)
            GameController.instance.pendingTarget = null;
    }

    public final GameController getController()
    {
        return GameController.instance;
    }

    public final LevelData getLevelData()
    {
        return GameController.instance.levelData;
    }

    public final int[] getFrameCoords()
    {
        return getLevelData().spawnAreas[itemCode];
    }

    public final byte[] getFrameKeys()
    {
        return getLevelData().objectKinds[itemCode];
    }

    public final byte[] getFrameList()
    {
        return getLevelData().objectFlags[itemCode];
    }

    public final int[] getPathOffset(int index)
    {
        return getLevelData().pathPoints[itemCode][index];
    }

    /**
     * Offset (5, -3) becomes (-5, -3) when facingLeft, and the result is added to getPosition.
     */
    public final int[] getPathPoint(int index)
    {
        int dim[] = Vec2.copy(getPathOffset(index));
        if(facingLeft)
            dim[0] *= -1;
        return Vec2.add(getPosition(), dim);
    }

    public int[] getOffset()
    {
        return Vec2.zero();
    }

    public final void addEffect(int type)
    {
        int dest[] = Vec2.toPixels(Vec2.add(getAbsPosition(), getOffset()));
        GameController.instance.addEffect(type, dest[0], dest[1]);
    }

    public final void addFrameEffect()
    {
        addEffect(getCurrentFrame());
    }

    public final int getCurrentFrame()
    {
        return getFrameAt(frame);
    }

    public final int getFrameAt(int index)
    {
        return getFrameList()[index];
    }

    public static final Sprite loadSprite(int frameKey)
    {
        return GameController.instance.createSprite(frameKey);
    }
}
