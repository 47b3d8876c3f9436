/*
 * Keeps a count of ten shots and draws them as a row of dots that slides up into place. While any
 * shots are left, each press of key 256 fires one. Once the shots run out, a two-line message
 * blinks until key 16384 refills the shots and restarts the slide.
 */
import javax.microedition.lcdui.Graphics;

public final class BbGunMode extends GunMode {
	
	public int shots;			// qty of ammo left
	
	public Sprite dotSprite;
	public int scrollY = 20;
	
	public BbGunMode( BaseScreen screen ) {
		
		super( screen );
		
	}
	
	public final void loadResources() {
		
		super.launcherSprite = GameController.instance.createSprite( 24 );

		dotSprite = GameController.instance.createSprite( 37 );
		// Every dot is drawn with the sprite's last frame.
		dotSprite.setFrame( dotSprite.frameCount() - 1 );
		
		shots = 10;
		
	}
	
	public final void reset() {
		
		super.reset();
		
		shots = 10;
		
	}
	
	public final void update() {
		
		updateAim();
		
		// animate slide-up
		if ( scrollY > 0 ) {
			
			scrollY -= GameCanvas.perFrame( 4 );
			
			if ( scrollY < 0 )
				scrollY = 0;
			
		}
		
		if ( shots > 0 ) {
			
			if ( GameCanvas.isKeyDown( 256 ) ) {

				throwShot();
				
				shots--;
				
				// consume the input
				GameCanvas.clearKeys();
				
			}
			
		} else if ( GameCanvas.isKeyDown( 16384 ) ) {
			
			shots = 10;
			
			scrollY = 20;
			
		}
		
	}
	
	public final void paint( Graphics g ) {

		super.paint( g );
		
		GameCanvas.resetClip( g );
		
		int x,
			y,
			width = 80;
		
		// Centres an 80-pixel row (ten dots 8 pixels apart), then shifts it 2 pixels to the right.
		x = ( BaseScreen.width + 4 - width ) >> 1;
		
		// scrollY runs from 20 down to 0, so the dots start 20 pixels below their resting row and
		// rise into it.
		y = BaseScreen.height - 8 + scrollY;
		
		for ( int i = 0; i < shots; i++ )
			dotSprite.draw( g, x + 8 * i, y );

		// blinking message when out of ammo
		if ( shots == 0 && GameCanvas.frameCount % 12 < 8 ) {
			
			y = BaseScreen.height / 2 - Font.getHeight( 0 );
			
			final int space = 5;
			
			GameMIDlet.drawCentered( 0, Strings.get( 90 ), y, ( short ) 0 );
			
			GameMIDlet.drawCentered( 1, Strings.get( 91 ), y + Font.getHeight( 0 ) + space, ( short ) 0 );
			
		}
		
	}

}
