/*
 * Drives an actor through states 0 to 5: setState enters a state and tickFrame advances it each
 * tick, with behaviour branching on itemCode and kind. activate moves idle state 0 to 1, which
 * slides the actor in by recoil (itemCode 3 or 4) or plays its body and throw animations, then
 * reaches state 2. State 2 is the only state in which collidesWith reports hits. Each onHit spends
 * one of remaining and plays the quiver and strap animations in state 3, which returns to 2 or,
 * once none remain, launches. launch leads to 4 or 5, and 4 retracts back to 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ThrowerActor extends Actor {
	
	/**
	 * Slide speed for recoil, 2 pixels per frame in fixed point; state 5 doubles it for itemCode
	 * 3.
	 */
	public static final int
	
		throwSpeed = GameCanvas.perFrame( MathUtil.toFixed( 2 ) );

	/**
	 * speed is negative, so adding it to offsetY moves the thrown sprite up the screen in state 5.
	 */
	public int state,
		speed = GameCanvas.perFrame( MathUtil.toFixed( -10 ) ),
		offsetX,
		offsetY;
	
	public Sprite idleSprite = getController().createSprite( 1 ),
		bodySprite = getController().createSprite( 0 ),
		armSprite,
		throwSprite,
		quiverSprite,
		strapSprite;

	public int recoil;		// position offset while sliding in or out
	
	/**
	 * Set when the last needed hit lands; states 0 and 4 clear it.
	 */
	public boolean released;
	
	/**
	 * Hits still needed. The state 2 animations also use this count to pick frames counting back
	 * from the sprite's end.
	 */
	public int remaining;
	
	public ThrowerActor( Layer layer, int itemCode, int kind ) {
		
		super( layer, itemCode, kind );
		
		armSprite = getController().createSprite( RingTossSprites.armSpriteIds()[ kind ] );

	}

	public final void setObjectType( int objectType ) {
		
		super.setObjectType( objectType );
		
		// Reselects the sprite id table for the new type, so later getSpriteFor calls read from
		// that table.
		selectSpriteIds( getObjectType() );
		
	}
	
	public final void init() {
		
		throwSprite = getSpriteFor( 0 );
		
		sprite = getSpriteFor( 1 );
		
		quiverSprite = getSpriteFor( 4 );
		quiverSprite.loop = false;
		
		strapSprite = getSpriteFor( 5 );
		strapSprite.loop = false;
		
	}
	
	public final void onFrameChanged() {
		
		// Refills the hit count; for example, itemCode 0 with kind 3 gives 3.
		remaining = hitsNeeded( itemCode, kind );
				
		// pick direction from the side of the screen
		facingLeft = Vec2.toPixels( getPosition() )[ 0 ] > BaseScreen.width / 2;
		
		// reset sprite offsets
		offsetX = 0;
		offsetY = 0;

		// reset back to full sprite
		sprite = getSpriteFor( 1 );
		
		// itemCode 3 and 4 start displaced by their full recoil offset and slide in during state
		// 1.
		recoil = isBusy() ? getRecoilOffset( itemCode ) : 0;
		
	}
	
	public final void setState( int newState ) {
		
		this.state = newState;
		
		switch ( this.state ) {
			
			case 0: {
				
				released = false;
				
				updateFacing();
				
				// With no hits left, a waiting kind 2 actor switches to object type 2 and returns
				// early, and an itemCode 2 actor switches to type 0.
				if ( remaining == 0 ) {
					
					if ( isWaiting() && kind == 2 ) {
						
						setObjectType( 2 );
						
						return;
						
					}
					
					else if ( itemCode == 2 )
						setObjectType( 0 );
					
				}
				
				break;
				
			}
				
			case 1: {
				
				return;
				
			}
				
			case 2: {
				
				sprite = getSpriteFor( 2 );
				sprite.loop = false;
				
				// Counts back from the end: a 5-frame sprite with 2 hits remaining shows frame 3.
				if ( isWaiting() && kind == 2 )
					sprite.setFrame( sprite.frameCount() - remaining );

				break;
				
			}
				
			case 3: {
				
				if ( itemCode == 1 )
					sprite = getController().createSprite( 8 );
				
				quiverSprite.setFrame( 0 );
				strapSprite.setFrame( 0 );
				
				return;
				
			}
				
			case 4: {
				
				released = false;
				
				// Starts the full sprite on its last frame so that state 4 can step it backward.
				if ( !isBusy() ) {
					
					sprite = getSpriteFor( 1 );
					sprite.setFrame( sprite.frameCount() - 1 );
					
				}
				
				break;
				
			}
				
			case 5: {
				
				sprite = getSpriteFor( 3 );
				
				// Turning looping off lets sprite.finished end state 5.
				if ( itemCode == 2 || isIdleAtTarget() || itemCode == 4 )
					sprite.loop = false;
				
				break;
				
			}
			
			default: {
				
				break;
				
			}
			
		}
		
	}
	
	public final void tickFrame() {
		
		switch ( this.state ) {
			
			case 1: {
				
				// Slides recoil up to 0. From itemCode 4's -40 pixels, a throwSpeed of 2 pixels
				// takes 20 ticks.
				if ( isBusy() ) {
					
					recoil += throwSpeed;
					
					if ( recoil >= 0 ) {
						
						recoil = 0;
						
						setState( 2 );
						
					}
					
				}
				
				else if ( !isAnimDone() ) {
					
					// Non-busy actors first run the body to its last frame, then the throw and
					// main sprites, and enter state 2 on the main sprite's last frame.
					bodySprite.nextFrame();
					
				} else {
					
					throwSprite.nextFrame();
					sprite.nextFrame();
					
					if ( sprite.frame == sprite.frameCount() - 1 )
						setState( 2 );
					
				}
				
				break;
				
			} 
			
			case 2: {

				if ( isWaiting() ) {
					
					// Waiting actors show how many hits are left rather than animating.
					sprite.setFrame( sprite.frameCount() - remaining );
					
				}
				
				else if ( itemCode == 1 ) {

					if ( sprite.finished ) {
						
						// occasionally switch to another aiming animation
						if ( DataReader.randomInt( 0, 20 ) == 5 ) {
							
							if ( DataReader.randomInt( 0, 3 ) == 0 )
								sprite = getThrowSprite( kind );
							
							else
								sprite = getSpriteFor( 2 );
								
							sprite.loop = false;
							
						}
							
					}
					
					else
						sprite.nextFrame();
					
				}
				
				else if ( isIdleAtTarget() ) {
					
					sprite.setFrame( sprite.frameCount() - remaining );
					
				}
				
				break;
				
			}
				
			case 3: {
				
				quiverSprite.nextFrame();
				strapSprite.nextFrame();
				
				if ( quiverSprite.finished ) {
					
					// With no hits left, state is set directly so that launch, which requires
					// state 2, runs without setState(2) swapping the sprite. Otherwise setState(2)
					// restores the aiming sprite.
					if ( remaining == 0 ) {
						
						state = 2;
						launch();
						
					} else
						setState( 2 );
					
				}
				
				break;
				
			}
				
			case 4: {
				
				updateFacing();
				
				if ( isBusy() ) {

					// Slides back out to the item's recoil offset, then returns to idle.
					recoil -= throwSpeed;
					
					if ( recoil <= getRecoilOffset( itemCode ) ) {
						
						recoil = getRecoilOffset( itemCode );
						
						setState( 0 ); 
						
					}
					
				} else {
					
					// Plays the throw and main sprites backward, then the body, reaching state 0
					// when the body is on frame 0.
					if ( sprite.frame != 0 ) {
						
						throwSprite.previousFrame();
						sprite.previousFrame();
						
					} else {
					
						bodySprite.previousFrame();

						if ( bodySprite.frame == 0 )
							setState( 0 );
					
					}
					
				}
				
				break;
				
			}
				
			case 5: {
				
				if ( isBusy() ) {
					
					if ( itemCode == 3 ) {
						
						// itemCode 3 retracts at twice the slide speed while its sprite animates.
						recoil -= throwSpeed * 2;
						sprite.nextFrame();
						
						if ( recoil <= getRecoilOffset( itemCode ) ) {
							
							recoil = getRecoilOffset( itemCode );
							
							setState( 0 );
							
						}
						
						break;
						
					}
					
					if ( itemCode == 4 ) {
						
						if ( sprite.finished ) {
							
							setState( 4 );
							
							break;
							
						}
						
						sprite.nextFrame();
						
					}
					
					break;
					
				}
				
				if ( isIdleAtTarget() ) {
					
					// At the target, the exit animation plays to its end, then the sound plays and
					// state 4 retracts the actor.
					sprite.nextFrame();
					
					if ( sprite.finished ) {
						
						playSound();
						
						setState( 4 );
						
					}
					
					break;
					
				}
				
				// thrown item has left the top of the screen
				if ( offsetY < MathUtil.toFixed( -BaseScreen.height ) ) {
					
					setState( 4 );
					
					break;
					
				}
				
				// Plays to the second-last frame, then rises by speed. The second-last frame shows
				// while the rise is under half the screen height, e.g. 80 pixels on a 160-pixel
				// screen, and the last frame shows beyond that.
				int last = sprite.frameCount() - 1;
				
				if ( isWaiting() ) {
					
					if ( sprite.frame < last - 1 ) {
						
						sprite.nextFrame();
						
						break;
						
					}
					
					offsetY += speed;
					sprite.setFrame( Math.abs( MathUtil.fromFixed( offsetY ) ) < BaseScreen.height / 2 ? last - 1 : last );
					
					break;
					
				}
				
				if ( itemCode == 2 ) {
					
					offsetY += speed;
					
					if ( sprite.frame < last - 1 ) {
						
						sprite.nextFrame();
						
						break;
						
					}
					
					// Because speed is negative, the sprite drifts left when facing left and right
					// otherwise.
					offsetX += facingLeft ? speed : -speed;
					sprite.setFrame( Math.abs( MathUtil.fromFixed( offsetY ) ) < BaseScreen.height / 2 ? last - 1 : last );
					
				}
				
				break;
				
			}
				
			default:
				
				break;
				
		}
		
		// Every case ends with break, so tickDelay runs on each call.
		tickDelay();
		
	}
	
	public final void paint( Graphics g ) {
		
		int[] position = getPosition();
		
		int originX = MathUtil.fromFixed( position[ 0 ] ),
			originY = MathUtil.fromFixed( position[ 1 ] );
		
		int x = originX + MathUtil.fromFixed( offsetX ),
			y = originY + MathUtil.fromFixed( offsetY );
		
		// Non-busy actors outside states 3 and 5 are clipped to a 30-pixel column that runs from
		// the top of the screen down to 11 pixels below the origin.
		boolean centerThrower = state == 5 || state == 3 || isBusy();
		
		if ( !centerThrower )
			g.setClip( originX - 15, 0, 30, originY + 11 );
		
		else
			GameCanvas.resetClip( g );
		
		if ( !isBusy() ) {

			idleSprite.draw( g, originX, originY );

			throwSprite.draw( g, originX, originY );
			
		}
		
		if ( state == 3 )
			quiverSprite.draw( g, originX, originY );
	
		// itemCode 2 is mirrored when facing right.
		int flip = itemCode == 2 && !facingLeft ? 1 : 0;
	
		// The main sprite is not drawn while idle or retracting.
		if ( state != 0 && state != 4 )
			sprite.drawTransformed( g, x, y, flip );
		
		if ( !isBusy() ) {
		
			bodySprite.draw( g, originX, originY );
			armSprite.draw( g, originX, originY );

		}
			
		if ( state == 3 )
			strapSprite.draw( g, originX, originY );
		
	}
	
	public final void activate() {
		
		if ( state == 0 )
			setState( 1 );
		
	}
	
	public final void deactivate() {
		
		if ( state == 2 )
			setState( 4 );
		
	}
	
	public final void launch() {
		
		// Launches only from state 2; itemCode 1 goes straight to retracting, and the others go to
		// state 5.
		if ( state != 2 )
			return;
		
		if ( itemCode == 1 ) {
			
			setState( 4 );
			
		} else {
			
			setState( 5 );
			
		}
		
		// remaining is zeroed even if hits were left, so the next state 0 entry sees none
		// remaining.
		remaining = 0;
		
		addFrameEffect();
		
	}
	
	public final void playSound() {
		
		StageScreen.instance.playThrowSound();
		
	}
	
	public final boolean isAiming() {
	
		if ( state == 2 ) {
			
			return true;
	
		}
		
		return false;
		
	}
	
	public final boolean isIdle() {
		
		if ( state == 0 ) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	public final boolean collidesWith( Projectile projectile ) {
		
		if ( !isAiming() )
			return false;
		
		// Tests whether the point getHeight above the actor's position lies strictly inside the
		// projectile's box. A box 10 wide centred at 50 spans 45 to 55, and a point at exactly 45
		// or 55 misses.
		int[] mid = getPosition(),
			point = Vec2.create( mid[ 0 ], mid[ 1 ] - getHeight() ),
			bounds = projectile.position;
		
		// top-left corner of the projectile's collision box
		int left = bounds[ 0 ] - projectile.width / 2,
			top = bounds[ 1 ] - projectile.height / 2;
		
		if ( point[ 0 ] > left &&
			point[ 0 ] < left + projectile.width &&
			point[ 1 ] > top &&
			point[ 1 ] < top + projectile.height )
			
			return true;
		
		return false;
			 
	}
	
	public final int[] getPosition() {
		
		int[] point = super.getPosition();
		
		// itemCode 3 applies recoil vertically; itemCode 4 applies it horizontally, mirrored by
		// facing.
		if ( itemCode == 3 )
			point[ 1 ] += recoil;
		
		else if ( itemCode == 4 )
			point[ 0 ] += facingLeft ? -recoil : recoil;
		
		return point;
		
	}
	
	public final void onHit( Projectile projectile ) {
		
		// Each hit uses one of the count from hitsNeeded.
		--remaining;
		
		setState( 3 );
		
		if ( remaining == 0 )
			released = true;
		
	}
	
	public static final int hitsNeeded( int itemCode, int kind ) {
		
		// Only itemCode 0 needs more than one hit: 2 for kind 2 and 3 for kind 3.
		int count = 1;
		
		if ( itemCode == 0 ) {
			
			if ( kind == 2 )
				count = 2;
			
			else if ( kind == 3 )
				count = 3;
			
		}
		
		return count;
		
	}
	
	public final boolean isAnimDone() {
		
		if ( bodySprite.frame == bodySprite.frameCount() - 1 )
			return true;
		
		return false;
		
	}
	
	public final boolean isWaiting() {
		
		// isWaiting and isIdleAtTarget split itemCode 0 by whether its position index equals
		// Positions.index( 6 ); both are false for other itemCodes.
		if ( itemCode == 0 && getPositionIndex() != Positions.index( 6 ) )
			return true;
			
		return false;
		
	}
	
	public final boolean isIdleAtTarget() {
		
		if ( itemCode == 0 && getPositionIndex() == Positions.index( 6 ) )
			return true;
			
		return false;
		
	}
	
	public final boolean isBusy() {
		
		if ( itemCode == 3 || itemCode == 4 )
			return true;
			
		return false;
		
	}
	
	public static final int getRecoilOffset( int itemCode ) {

		// Gives an offset of -80 pixels for itemCode 3 and -40 for all others, in fixed point.
		final int x = itemCode == 3 ? -80 : -40;
		
		return MathUtil.toFixed( x );
	
	}
	
	/**
	 * Reads entry kind*6 + index; for example, kind 2 and index 4 read entry 16.
	 */
	public final Sprite getSpriteFor( int index ) {
		
		// six sprite ids per kind
		return Actor.loadSprite( getSpriteIds()[ kind * 6 + index ] );
		
	}
	
	public static final Sprite getThrowSprite( int type ) {

		// Four ids, indexed by the type argument.
		int[] list = new int[]{ 5, 49, 51, 53 };
		
		return Actor.loadSprite( list[ type ] );
		
	}
		
}
