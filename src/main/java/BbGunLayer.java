/*
 * Adjusts GameLayer by kind: kind 11 turns mirrored on once its x passes the screen middle and
 * paints its sprite under its parts. Kind 13 resets its sprite to the last frame on update and
 * steps it back one frame on each parts update. Layers whose slot id is 2 or 3 never spawn.
 */
import javax.microedition.lcdui.Graphics;

public final class BbGunLayer extends GameLayer
{
	public BbGunLayer(int kind)
    {
        super(kind);
    }

	 public final void update()
	    {
	        super.update();
	        if(kind == 11 && MathUtil.fromFixed(position[0]) > BaseScreen.width / 2)
	            mirrored = true;
	        if(kind == 13)
	            sprite.setFrame(sprite.frameCount() - 1);
	    }

	 public final void updateParts()
	    {
	        super.updateParts();
	        if(kind == 13)
	            sprite.previousFrame();
	    }
	 
	 public final void paint(Graphics g)
	    {
	        if(kind == 11)
	        {
	            paintSprite(g);
	            paintParts(g);
	        } else
	        {
	            super.paint(g);
	        }
	    }

	 public final boolean neverSpawns()
	    {
	        return getSlotId() == 3 || getSlotId() == 2;
	    }
	    
}
