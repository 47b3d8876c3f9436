/*
 * Holds the current screen's layers, its live projectiles and the hit and shot tally, and stores
 * itself in the static instance when constructed, which is how GunPart reaches it. update advances
 * the tick counter, then every layer's parts, then the projectiles. paint draws in one order:
 * background, a per-level fill, the layers with level-0 and level-2 extra copies, a level-4 fill,
 * the level-3 gate image, the controller's current mode, and the projectiles last. Applying a
 * projectile tries the layers top-most first and counts shots and hits for getPercent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
	public static final int width = GameCanvas.screenWidth;

    public static final int height = GameCanvas.screenHeight;

    public static BaseScreen instance;

    public Sprite background;

    /**
     * Null means no layers: updateActors and renderScene then return early, but startSpawning and
     * collectParts index it without that check.
     */
    public Layer actors[];

    /**
     * Holds Projectile objects only; each loop casts its elements to Projectile.
     */
    public Vector effects;

    public int tick;

    public int hits;

    public int shots;

    public BaseScreen()
    {
        effects = new Vector();
        instance = this;
    }

    public void initItems()
    { }

    /**
     * Clears projectiles and the tally but leaves tick, layers and background as they are.
     */
    public void reset()
    {
        effects.removeAllElements();
        resetCounters();
    }

    public void release()
    {
    }

    public boolean hasNoActors()
    {
        if(actors == null)
            return true;
        else
            return false;
    }

    public void update()
    {
        tick++;
        // Wraps to 0 past 0xfffffff so the counter stays non-negative.
        if(tick > 0xfffffff)
            tick = 0;
        updateActors();
        updateEffects();
    }

    public final void paint(Graphics g)
    {
        GameCanvas.resetClip(g);
        paintBackground(g);
        switch(GameController.levelIndex)
        {
        case 0: // '\0'
            GameMIDlet.fillBackground(0x28c06);
            break;

        case 1: // '\001'
            GameMIDlet.fillBackground(0x8937b8);
            break;

        case 2: // '\002'
            GameMIDlet.fillBackground(0x17204);
            break;

        case 3: // '\003'
            GameMIDlet.fillBackground(0x4d3105);
            break;
        }
        renderScene(g);
        // Level 4's fill comes after the layers, while the fills for levels 0 to 3 come before
        // them.
        switch(GameController.levelIndex)
        {
        case 4: // '\004'
            GameMIDlet.fillBackground(0xb79765);
            break;
        }
        // The gate is centred across and aligned to the bottom; the shift binds after the
        // subtraction, so a 240-wide screen and a 100-wide image give x 70.
        if(GameController.levelIndex == 3)
            g.drawImage(GameController.instance.gateImage, GameCanvas.screenWidth - GameController.instance.gateImage.getWidth() >> 1, GameCanvas.screenHeight - GameController.instance.gateImage.getHeight(), 0);
        GameController.instance.mode.paint(g);
        renderEffects(g);
    }

    public void paintBackground(Graphics g)
    {
        // Without a background image nothing is drawn, including the level-1 images below.
        if(background == null)
            return;
        int x = 0;
        int y = 0;
        switch(GameController.levelIndex)
        {
        // Level 0 draws the background twice, 230 pixels apart, both offset by half the extra
        // screen size.
        case 0: // '\0'
            x = GameMIDlet.getExtraWidth() >> 1;
            y = GameMIDlet.getExtraHeight() >> 1;
            background.draw(g, x - 230, y);
            break;

        case 1: // '\001'
        	g.drawImage(GameController.instance.rt1Image, 0 - GameController.instance.rt1Image.getWidth(), 76, 0);
        	g.drawImage(GameController.instance.rt2Image, 176, 66, 0);
            break;
        }
        background.draw(g, x, y);
    }

    public void updateActors()
    {
        if(hasNoActors())
            return;
        for(int i = 0; i < actors.length; i++)
            actors[i].updateParts();

    }

    /**
     * Only level 0 acts here. Variants 3 and 4 just move the layer to x 0 or to the screen width
     * before its regular paint. Variants 0, 1 and 2 first paint sprite-only copies (paintAll with
     * false) at fixed x values. They then leave x at 0 or at half the extra width for the regular
     * paint in renderScene.
     */
    private void renderActor(Graphics g, int variant, int index)
    {
        switch(GameController.levelIndex)
        {
        case 0: // '\0'
            switch(variant)
            {
            case 4: // '\004'
                actors[index].setX(width);
                break;

            case 3: // '\003'
                actors[index].setX(0);
                break;

            case 0: // '\0'
                actors[index].setX(200);
                actors[index].paintAll(g, false);
                actors[index].setX(0);
                break;

            case 1: // '\001'
                actors[index].setX(-75 + -76);
                actors[index].paintAll(g, false);
                actors[index].setX(148 + 148);
                actors[index].paintAll(g, false);
                actors[index].setX(GameMIDlet.getExtraWidth() >> 1);
                break;

            case 2: // '\002'
                actors[index].setX(-73 + -34);
                actors[index].paintAll(g, false);
                actors[index].setX(126 + 126);
                actors[index].paintAll(g, false);
                actors[index].setX(GameMIDlet.getExtraWidth() >> 1);
                break;
            }
            break;
        }
    }

    /**
     * Each layer gets its regular paint at the end of the loop; the switch only adds copies or
     * moves the layer first. For level 0 the variant is chosen by layer index and
     * LevelData.currentLevel; for example, layer 3 in level 5 uses variant 2.
     */
    public void renderScene(Graphics g)
    {
        if(hasNoActors())
            return;
        for(int i = 0; i < actors.length; i++)
        {
            int n = i;
            switch(GameController.levelIndex)
            {
            case 0: // '\0'
                switch(i)
                {
                case 3: // '\003'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 0: // '\0'
                    case 3: // '\003'
                        renderActor(g, 1, i);
                        break;

                    case 5: // '\005'
                        renderActor(g, 2, i);
                        break;
                    }
                    break;

                case 0: // '\0'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 6: // '\006'
                        renderActor(g, 0, i);
                        break;
                    }
                    break;

                case 5: // '\005'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 2: // '\002'
                    case 3: // '\003'
                    case 5: // '\005'
                    case 6: // '\006'
                        renderActor(g, 3, i);
                        break;

                    case 4: // '\004'
                    case 8: // '\b'
                    case 9: // '\t'
                        renderActor(g, 2, i);
                        break;
                    }
                    break;

                case 4: // '\004'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 0: // '\0'
                    case 3: // '\003'
                    case 5: // '\005'
                        renderActor(g, 3, i);
                        break;

                    case 2: // '\002'
                        renderActor(g, 1, i);
                        break;

                    case 6: // '\006'
                        renderActor(g, 1, i);
                        break;
                    }
                    break;

                case 6: // '\006'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 1: // '\001'
                    case 2: // '\002'
                    case 6: // '\006'
                    case 9: // '\t'
                        renderActor(g, 3, i);
                        break;

                    case 7: // '\007'
                        renderActor(g, 2, i);
                        break;

                    case 8: // '\b'
                        renderActor(g, 1, i);
                        break;
                    }
                    break;

                case 7: // '\007'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 7: // '\007'
                    case 9: // '\t'
                        renderActor(g, 3, i);
                        break;

                    case 10: // '\n'
                    case 11: // '\013'
                        renderActor(g, 2, i);
                        break;
                    }
                    break;

                case 8: // '\b'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 7: // '\007'
                    case 10: // '\n'
                    case 11: // '\013'
                        renderActor(g, 3, i);
                        break;

                    case 9: // '\t'
                        renderActor(g, 4, i);
                        break;
                    }
                    break;

                case 9: // '\t'
                    switch(GameMIDlet.getLevelData().currentLevel)
                    {
                    case 10: // '\n'
                    case 11: // '\013'
                        renderActor(g, 3, i);
                        break;
                    }
                    break;

                case 1: // '\001'
                case 2: // '\002'
                default:
                    break;
                }
                break;

            case 2: // '\002'
                switch(i)
                {
                case 0: // '\0'
                    // Copies land at x - 176 and then x + 176, since the shift of 352 starts from
                    // the first copy's x; x 30 gives copies at -146 and 206, after which x is
                    // reset to half the extra width.
                    actors[i].setX(actors[i].getX() - 176);
                    actors[i].paint(g);
                    actors[i].setX(actors[i].getX() + 352);
                    actors[i].paint(g);
                    g.setColor(0x25b9f1);
                    actors[i].setX(GameMIDlet.getExtraWidth() >> 1);
                    break;
                }
                break;

            case 1: // '\001'
            case 3: // '\003'
            case 4: // '\004'
            default:
                break;
            }
            actors[n].paint(g);
        }

    }

    /**
     * Every layer whose slot id equals objType is switched on, not just the first, and its spawn
     * and rest timers restart.
     */
    public final void startSpawning(int objType)
    {
        for(int i = 0; i < actors.length; i++)
            if(actors[i].getSlotId() == objType)
            {
                actors[i].spawning = true;
                actors[i].resetTimers();
            }

    }

    public final void add(Projectile proj)
    {
        effects.addElement(proj);
    }

    /**
     * True once no projectile is left in the list.
     */
    public final boolean isIdle()
    {
        return effects.isEmpty();
    }

    public final void updateEffects()
    {
        // Three separate passes: every projectile moves first, then each ready one is applied to
        // the layers and told of its impact, then dead ones are removed.
        for(int i = 0; i < effects.size(); i++)
        {
            Projectile proj;
            (proj = (Projectile)effects.elementAt(i)).update();
        }

        for(int i = 0; i < effects.size(); i++)
        {
            Projectile proj;
            if((proj = (Projectile)effects.elementAt(i)).readyToHit())
            {
                applyEffect(proj);
                proj.onImpact();
            }
        }

        // At most one finished effect is dropped per tick
        for(int i = 0; i < effects.size(); i++)
        {
            Projectile proj;
            if(!(proj = (Projectile)effects.elementAt(i)).alive)
            {
                effects.removeElement(proj);
                break;
            }
        }

    }

    public void applyEffect(Projectile proj)
    {
        // Every applied projectile counts as a shot. Layers are tried from last to first, so the one
        // painted on top takes the hit, and at most one layer does.
        shots++;
        if(actors != null)
        {
            for(int i = actors.length - 1; i >= 0; i--)
                if(actors[i].handleHit(proj))
                {
                    hits++;
                    // Stays unset for a projectile that reaches no layer.
                    proj.hitTarget = true;
                    return;
                }

        }
    }

    public final void renderEffects(Graphics g)
    {
        for(int i = 0; i < effects.size(); i++)
        {
            Projectile proj;
            (proj = (Projectile)effects.elementAt(i)).paint(g);
        }

    }

    public final void resetCounters()
    {
        hits = 0;
        shots = 0;
    }

    /**
     * Integer percentage, truncated: 2 hits in 3 shots gives 66; no shots gives 0 instead of
     * dividing by zero.
     */
    public final int getPercent()
    {
        if(shots == 0)
            return 0;
        else
            return hits * 100 / shots;
    }

    /**
     * Sets one hit in one shot so getPercent reports 100.
     */
    public final void completeAll()
    {
        shots = hits = 1;
    }

    /**
     * Position of the first layer whose kind matches, or the zero vector when none does.
     */
    public final int[] collectParts(int kind)
    {
        int result[] = Vec2.zero();
        for(int i = 0; i < actors.length; i++)
            if(actors[i].kind == kind)
            {
                Vec2.set(result, actors[i].position);
                break;
            }

        return result;
    }

    public final LevelData getLevel()
    {
        return GameController.instance.levelData;
    }
}
