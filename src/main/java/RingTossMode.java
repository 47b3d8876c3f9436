/*
 * Aims and charges a launcher, with all positions in fixed point. While key 256 is held, power
 * bounces between minPower and maxPower; otherwise the aim vector swings back and forth and power
 * decays. Releasing the key after a charge calls fire, which spends one ammo and gives the plotted
 * path points to a new Projectile. Each update moves target to the point power units from origin
 * along the aim and rebuilds the path, which paint draws as trail dots.
 */
import javax.microedition.lcdui.Graphics;

public final class RingTossMode extends GameMode {
	
	/**
	 * With origin 10 pixels above the bottom and the aim straight up, full power puts the target
	 * 30 pixels above the top of the screen.
	 */
	public static final int maxPower = MathUtil.toFixed( BaseScreen.height + 20 );
	
	public int minPower = MathUtil.toFixed( 30 ),
		power = minPower,
		powerStep = MathUtil.toFixed( 10 );
	
	public boolean charging;
	
	public int[] restVector = Vec2.create( MathUtil.toFixed( 0 ), MathUtil.toFixed( -40 ) ),
		aimVector = Vec2.copy( restVector );
	
	/**
	 * With a step of 4, the swing reverses once the angle reaches 48, so it spans -48 to 48. Each
	 * pass through 0 snaps aimVector back to restVector.
	 */
	public int swingAngle = 0,
		swingStep = -4;
	
	public Sprite bowSprite, powerBarSprite, ballSprite, aimSprite;
	
	public RingTossMode( BaseScreen screen ) {
		
		super( screen );
		
		Vec2.set( origin, MathUtil.toFixed( BaseScreen.width / 2 ), MathUtil.toFixed( BaseScreen.height - 10 ) );
		
		loadSprites();
		
	}
	
	public final void loadSprites() {
		
		GameController controller = GameController.instance;
		
		bowSprite = controller.createSprite( 24 );
		aimSprite = controller.createSprite( 27 );
		powerBarSprite = controller.createSprite( 26 );
		
		ballSprite = controller.createSprite( 25 );
		ballSprite.loop = false;
		
	}

	public final void update() {
		
		if ( GameCanvas.isKeyDown( 256 ) ) {
			
			if ( !charging )
				startCharge();
			
			else
				oscillatePower();
			
		} else {
			
			if ( charging )
				fire();
			
			else {
				
				swing();
				decayPower();
				
			}
			
		}
		
		// The target follows the current power every frame, and the path is cleared before
		// plotting so it only describes this target.
		Vec2.set( super.target, trajectoryPoint( power ) );
		clearPath();
		
		plotPathTo( super.target );
		ballSprite.nextFrame();
		
	}
	
	// adds the origin and five evenly spaced points up to dest
	public final void plotPathTo( int[] dest ) {
		
		int rate = 5,
			index;
		
		int[] point = Vec2.copy( origin );
		
		// Integer division can drop a remainder of under 5 units per axis, so the last point may
		// fall slightly short of dest.
		int stepX = ( dest[ 0 ] - point[ 0 ] ) / rate,
			stepY = ( dest[ 1 ] - point[ 1 ] ) / rate;
		
		addPoint( point );
		
		for ( index = 0; index < rate; index++ ) {
			
			point[ 0 ] += stepX;
			point[ 1 ] += stepY;
			
			addPoint( point );
			
		}
		
	}
	
	public final void paint( Graphics g ) {
		
		GameCanvas.resetClip( g );
		
		int ox = BaseScreen.width / 2,
			oy = BaseScreen.height - 33;
		
		// convert to pixels
		int originX = MathUtil.fromFixed( origin[ 0 ] ),
			originY = MathUtil.fromFixed( origin[ 1 ] );
		
		aimSprite.draw( g, ox, oy );
		
		// The aim line has a fixed 20-pixel length whatever the power; the two offset copies below
		// make it three pixels wide.
		int[] trajEnd = Vec2.toPixels( trajectoryPoint( MathUtil.toFixed( 20 ) ) );
		
		g.setColor( 0xFFFF00 );
		g.drawLine( originX, originY, trajEnd[ 0 ], trajEnd[ 1 ] );
		g.drawLine( originX - 1, originY, trajEnd[ 0 ] - 1, trajEnd[ 1 ] );
		g.drawLine( originX + 1, originY, trajEnd[ 0 ] + 1, trajEnd[ 1 ] );
		
		bowSprite.draw( g, ox, oy );
		
		final int fillOff = 25; 
		
		// filled scales 65 pixels by the charge fraction. For example, with minPower 30 and
		// maxPower 180 pixels, power 105 gives 65*75/150 = 32 pixels, revealed to the left of
		// ox-16.
		int y = oy + fillOff,
			width = 65,
			filled = width * MathUtil.fromFixed( power - minPower ) / MathUtil.fromFixed( maxPower - minPower );
		
		// fill bar
		if ( MathUtil.fromFixed( power ) > 0 ) {
			
			g.setClip( ox - 16 - filled, y, filled, 6 );
			powerBarSprite.draw( g, ox, oy );
			
		}
		
		GameCanvas.resetClip( g );
		
		ballSprite.draw( g, ox, oy );
		
		drawTrail( g );
		
		paintOverlay( g );
		
	}
	
	public final void swing() {
		
		swingAngle += swingStep;
		
		Vec2.rotate( aimVector, swingStep );
		
		if ( swingAngle == 0 )
			Vec2.set( aimVector, restVector );
			
		if ( Math.abs( swingAngle ) >= 45 )
			swingStep *= -1;
		
	}
	
	/**
	 * Power is clamped to the range, then powerStep flips at either end so the next call moves
	 * back.
	 */
	public final void oscillatePower() {
		
		power += powerStep;
		
		if ( power > maxPower )
			power = maxPower;
		
		if ( power < minPower )
			power = minPower;
		
		if ( power <= minPower || power >= maxPower )
			powerStep *= -1;
		
	}
	
	public final void reset() {
		
		swingAngle = 0;
		Vec2.set( aimVector, restVector );
		
		// Forces swingStep negative and powerStep positive, so every reset starts the swing and
		// the charge in the same direction.
		if ( swingStep > 0 )
			swingStep *= -1;
		
		power = minPower;
		
		if ( powerStep < 0 )
			powerStep *= -1;
		
		charging = false;
		
		Vec2.set( super.target, MathUtil.toFixed( -100 ), MathUtil.toFixed( -100 ) );
		clearPath();
		
	}
	
	public final void decayPower() {
		
		if ( power > minPower ) {
			
			// Uses the step's magnitude because oscillatePower may have left powerStep negative.
			power -= MathUtil.abs( powerStep );
			
			if ( power < minPower )
				power = minPower;
			
		}
		
	}
	
	public final void startCharge() {
		
		charging = true;
		
	}
	
	public final void fire() {
		
		// charging is cleared before the ammo check, so a release with no ammo still ends the
		// charge.
		charging = false;
		
		// no ammo left
		if ( ammo <= 0 )
			return;
		
		ammo--;
		
		// Takes the trail points gathered by plotPathTo as the projectile path.
		Projectile projectile = new Projectile( 1, points, pointCount );
		
		super.stage.add( projectile );
		
		// ballSprite does not loop, so this plays its animation once through update's nextFrame
		// calls.
		ballSprite.setFrame( 0 );
		
	}
	
	/**
	 * Returns a fresh point distance units from origin along the aim direction.
	 */
	public final int[] trajectoryPoint( int distance ) {
		
		int[] vec = Vec2.zero();
		
		// Dividing by the aim length means only the direction counts: restVector (0, -40) has
		// length 40, so distance 20 gives origin + (0, -20).
		int length = Vec2.length( aimVector );
		
		vec[ 0 ] = origin[ 0 ] + MathUtil.div( MathUtil.mul( distance, aimVector[ 0 ] ), length );
		vec[ 1 ] = origin[ 1 ] + MathUtil.div( MathUtil.mul( distance, aimVector[ 1 ] ), length );
		
		return vec;
		
	}
	
	public final void drawTrail( Graphics g ) {
		
		GameCanvas.resetClip( g );
		
		int[] point;
		
		int w = 4,
			h = 4,
			
			x,
			y,
			
			i;
		
		// Draws every tenth path point as a 4-pixel dot.
		for ( i = 0; i < pointCount; i += 10 ) {
			
			point = points[ i ];
			
			x = MathUtil.fromFixed( point[ 0 ] );
			y = MathUtil.fromFixed( point[ 1 ] );
			
			g.setColor( 0xCCCC00 );
			g.fillArc( x - w / 2, y - h / 2, w, h, 0, 360 );
			
		}
		
		// target point
		x = MathUtil.fromFixed( super.target[ 0 ] );
		y = MathUtil.fromFixed( super.target[ 1 ] );
		g.fillArc( x - w / 2, y - h / 2, w, h, 0, 360 );
		
		g.drawArc( x - Projectile.defaultWidth() / 2, y - Projectile.defaultHeight() / 2, Projectile.defaultWidth(), Projectile.defaultHeight(), 0, 360 );
		
	}

}
