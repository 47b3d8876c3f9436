/**
 * A countdown in seconds, counted in frames: each tick() is one frame. The count only moves in
 * tick(), so a paused timer is one that is not ticked.
 */
public final class Countdown {
	private int frames;

	public final void start(int seconds) {
		// At 20 FPS, 90 seconds give 1800 frames.
		frames = GameCanvas.toTicks(seconds);
	}

	public final void tick() {
		// The count stops at zero and never goes negative.
		if (frames > 0) {
			frames--;
		}
	}

	public final void pause() {
	}

	public final boolean isExpired() {
		return frames <= 0;
	}

	// Rounded up, so the clock reads 0 only once it has expired.
	public final int getTotalSeconds() {
		int second = GameCanvas.toTicks(1);
		// With 20 frames a second, 21 frames left read as 2 seconds and 20 as 1.
		return (frames + second - 1) / second;
	}

	public final int getMinutes() {
		return getTotalSeconds() / 60;
	}

	public final int getSeconds() {
		return getTotalSeconds() % 60;
	}

	// 90 gives "1:30".
	public static final String formatValue(int seconds) {
		int s = seconds % 60;
		return new StringBuffer().append(seconds / 60).append(s < 10 ? ":0" : ":").append(s).toString();
	}
}
