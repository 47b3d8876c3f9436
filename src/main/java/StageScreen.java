/*
 * Sets up and paints one mini-game stage, with each choice switched on GameController.levelIndex
 * from 0 to 3. The constructor runs the level's setup, createLayer picks the layer class for each
 * level object, and paintBackground draws the level's colour bands. The constructor publishes the
 * screen in the static instance, and release clears it along with the background, the actor layers
 * and the Npc state. initItems fills actors, which refreshItems, hasActiveUnit, activateMatching
 * and activateSlot work on; the last two expect every slot to be filled.
 */
import javax.microedition.lcdui.Graphics;

public final class StageScreen extends BaseScreen {
    public static StageScreen instance;

    public StageScreen() {
        instance = this;
        // levelIndex selects the game's setup: 0 and 1 load their background, 3 sets the walk speed
        // of its targets; 2 needs no setup.
        switch(GameController.levelIndex) {
            case 0:
                this.loadEggTossBackground();
                return;
            case 1:
                this.loadRingTossBackground();
                return;
            case 2:
                return;
            case 3:
                this.initNpcWalkSpeed();
        }
    }

    public final void release() {
        this.background = null;
        this.clearItems();
        Npc.reset();
        // The static instance is cleared last, so StageScreen.instance stays null until the next
        // screen is constructed.
        instance = null;
    }

    public final void initItems() {
        super.initItems();
        // One layer is built per level object, in object order; frameIndex records that position,
        // and the object's first byte goes to the layer constructor.
        this.actors = new Layer[this.getLevel().getObjectCount()];

        for(int i = 0; i < this.actors.length; ++i) {
            byte objType = this.getLevel().getObject(i).first;
            this.actors[i] = this.createLayer(GameController.levelIndex, objType);
            this.actors[i].frameIndex = i;
            this.actors[i].spawnIfReady();
            this.actors[i].update();
        }

    }

    public final void clearItems() {
        // Does nothing when actors is already null.
        if (this.actors != null) {
            for(int i = 0; i < this.actors.length; ++i) {
                this.actors[i] = null;
            }

            this.actors = null;
        }

    }

    public final Layer createLayer(int type, int index) {
        Layer layer = null;
        // The class depends on GameController.levelIndex, and index goes to its constructor; any
        // other level returns null.
        switch(GameController.levelIndex) {
            case 0:
                layer = new EggTossLayer(index);
                break;
            case 1:
                layer = new Layer(index);
                break;
            case 2:
                layer = new BalloonPopLayer(index);
                break;
            case 3:
                layer = new BbGunLayer(index);
        }

        return layer;
    }

    public final void update() {
        super.update();
    }

    public final void paintBackground(Graphics g) {
        int x = 0;
        // Layouts are drawn for a 176x204 area, and extra height is split evenly above and below
        // by translating down by half of it, e.g. a 220-high screen has 16 extra and shifts by 8.
        switch(GameController.levelIndex) {
            case 0:
                g.setColor(3784187);
                g.fillRect(0, 0, (width), 56);
                // Every translate here is undone before returning so later painting uses the
                // untranslated origin.
                g.translate(0, GameMIDlet.getExtraHeight() >> 1);
                g.setColor(106757);
                g.fillRect(0, 56, (width), 35);
                g.setColor(166918);
                g.fillRect(0, 91, (width), 56);
                g.setColor(3190002);
                g.fillRect(0, 147, (width), 20);
                g.setColor(15778861);
                g.fillRect(0, 167, (width), 40);
                g.translate(0, -(GameMIDlet.getExtraHeight() >> 1));
                // The translate has already been undone, so the base background draws at the
                // untranslated origin.
                super.paintBackground(g);
                return;
            case 1:
                g.setColor(2923999);
                g.fillRect(0, 0, (width), 100 + GameMIDlet.getExtraHeight());
                g.setColor(6143992);
                // x centres the 176-wide layout as half the extra width plus 17; the second post
                // stands 134 pixels to its right, and both posts span only the top strip of extra
                // height.
                x = (GameMIDlet.getExtraWidth() >> 1) + 17;
                g.fillRect(x, 0, 6, GameMIDlet.getExtraHeight() >> 1);
                g.fillRect(x + 134, 0, 6, GameMIDlet.getExtraHeight() >> 1);
                g.setColor(0);
                g.fillRect(x + 2, 0, 2, GameMIDlet.getExtraHeight() >> 1);
                g.fillRect(x + 2 + 134, 0, 2, GameMIDlet.getExtraHeight() >> 1);
                // The base background is offset by half the extra width and height; only the x
                // offset is undone before the lower bands, so they span the full width.
                g.translate(GameMIDlet.getExtraWidth() >> 1, GameMIDlet.getExtraHeight() >> 1);
                super.paintBackground(g);
                g.translate(-(GameMIDlet.getExtraWidth() >> 1), 0);
                g.setColor(6692231);
                g.fillRect(0, 100, (width), 50);
                g.setColor(8992696);
                g.fillRect(0, 150, (width), 58);
                g.translate(0, -(GameMIDlet.getExtraHeight() >> 1));
                return;
            case 2:
                // No translation here: fixed bands cover rows 0 to 208 whatever the screen size.
                g.setColor(2472433);
                g.fillRect(0, 0, width, 115);
                g.setColor(112903);
                g.fillRect(0, 115, width, 15);
                g.setColor(108294);
                g.fillRect(0, 130, width, 26);
                g.setColor(102150);
                g.fillRect(0, 156, width, 29);
                g.setColor(94724);
                g.fillRect(0, 185, width, 23);
                return;
            case 3:
                g.setColor(9544661);
                // The strip above the shifted bands gets the first band's colour, so no unpainted
                // gap is left above them.
                g.fillRect(0, 0, width, GameMIDlet.getExtraHeight() >> 1);
                g.translate(0, GameMIDlet.getExtraHeight() >> 1);
                g.setColor(9544661);
                g.fillRect(0, 0, (width), 53);
                g.setColor(94724);
                g.fillRect(0, 53, (width), 25);
                g.setColor(10979147);
                g.fillRect(0, 78, (width), 58);
                g.setColor(5058821);
                g.fillRect(0, 136, (width), 82);
                g.translate(0, -(GameMIDlet.getExtraHeight() >> 1));
        }

    }

    public final void refreshItems() {
        // Updates each layer that is still present, skipping null slots; does nothing while actors
        // is null.
        if (this.actors != null) {
            for(int i = 0; i < this.actors.length; ++i) {
                if (this.actors[i] != null) {
                    this.actors[i].update();
                }
            }

        }
    }

    public final void loadRingTossBackground() {
        // Background sprites come from GameController.createSprite, with a separate id for each
        // level.
        this.background = GameController.instance.createSprite(36);
    }

    public final boolean hasActiveUnit() {
        // Only level 1 is checked; each part is cast to ThrowerActor, and the method returns true
        // as soon as any part is released.
        if (GameController.levelIndex == 1 && this.actors != null) {
            for(int i = 0; i < this.actors.length; ++i) {
                if (this.actors[i] != null && this.actors[i].parts != null) {
                    Actor[] actors = this.actors[i].parts;

                    for(int j = 0; j < actors.length; ++j) {
                        ThrowerActor unit = (ThrowerActor)actors[j];
                        if (unit.released) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final void loadEggTossBackground() {
        this.background = GameController.instance.createSprite(27);
    }

    public final void initNpcWalkSpeed() {
        Npc.initWalkSpeed();
    }

    // Activates idle actors of the layer whose group matches; stops after the first unless activateAll is set.
    public final void activateMatching(Actor actor, int targetGroup, boolean activateAll) {
        for(int i = 0; i < this.actors.length; ++i) {
            // A layer's group is the itemCode of its first part.
            if (this.actors[i].parts != null && this.actors[i].parts[0].itemCode == targetGroup) {
                Actor[] actors = this.actors[i].parts;
                if (actors != null) {
                    for(int j = 0; j < actors.length; ++j) {
                        // Only parts that are inactive and report isIdle are spawned.
                        if (!actors[j].active && actors[j].isIdle()) {
                            // On level 3, the NPC takes the x of the triggering actor's current
                            // path point as its target before it spawns.
                            if (GameController.levelIndex == 3) {
                                Npc npc = (Npc)actors[j];
                                npc.targetX = actor.getPathPoint(actor.pathIndex)[0];
                            }

                            actors[j].spawn();
                            if (!activateAll) {
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Rewinds to its last frame the sprite of the first kind-13 layer whose frame is ready; later
     * ready layers are left for subsequent calls.
     */
    public final void activateSlot() {
        for(int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i].kind == 13 && this.actors[i].sprite.frameReady) {
                this.actors[i].sprite.setFrame(this.actors[i].sprite.frameCount() - 1);
                return;
            }
        }

    }

    public final void playThrowSound() {
        // Passes the current level index to the engine along with the fixed arguments.
        GameCanvas.engine.playSound(GameController.levelIndex, 0, 1);
    }
}
