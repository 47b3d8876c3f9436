import javax.microedition.lcdui.Graphics;

/**
 * One running instance of an animation. Every step call is one tick; a frame moves on once it
 * has been shown for its duration, and frameReady tells that the current frame has had it.
 */
public final class Sprite {
	public int frame;
	public boolean loop = true;
	public boolean finished;
	public boolean frameReady;
	private final AnimationData data;
	private final short[] frames;
	private int ticks;

	public Sprite(AnimationData data, int animId) {
		this.data = data;
		// Eight shorts per frame: image index, source x, y, width, height, hotspot x, y, and
		// duration in ticks.
		this.frames = data.frames[animId];
	}

	public final int frameCount() {
		return frames.length >> 3;
	}

	public final void setFrame(int index) {
		frame = index;
		ticks = 0;
		frameReady = false;
		finished = false;
	}

	// A looping sprite wraps; one that does not stays on its last frame and becomes finished.
	public final void nextFrame() {
		step(1, loop);
	}

	public final void previousFrame() {
		step(-1, false);
	}

	public final void playForward() {
		step(1, false);
	}

	public final boolean isForwardDone() {
		return frame == frameCount() - 1;
	}

	public final boolean isBackwardDone() {
		return frame == 0;
	}

	private void step(int direction, boolean wrap) {
		// Duration 3 sets frameReady on the third call; duration 0 or 1 makes it ready on every
		// call.
		frameReady = ++ticks >= frames[(frame << 3) + 7];
		if (!frameReady) {
			return;
		}
		int next = frame + direction;
		if (next < 0 || next >= frameCount()) {
			// At an end without wrapping the frame stays; only a forward run marks finished, a
			// backward one just stops at 0.
			if (!wrap) {
				if (direction > 0) {
					finished = true;
				}
				return;
			}
			next = 0;
		}
		frame = next;
		ticks = 0;
		frameReady = false;
		finished = false;
	}

	// The frame's hotspot lands on (x, y).
	public final void draw(Graphics g, int x, int y) {
		int i = frame << 3;
		g.drawRegion(data.images[frames[i]], frames[i + 1], frames[i + 2], frames[i + 3], frames[i + 4], 0,
				x - frames[i + 5], y - frames[i + 6], Graphics.TOP | Graphics.LEFT);
	}

	// Flag 1 mirrors the frame horizontally around its hotspot.
	public final void drawTransformed(Graphics g, int x, int y, int flags) {
		if ((flags & 1) == 0) {
			draw(g, x, y);
			return;
		}
		int i = frame << 3;
		g.drawRegion(data.images[frames[i]], frames[i + 1], frames[i + 2], frames[i + 3], frames[i + 4], 2,
				x - (frames[i + 3] - frames[i + 5]), y - frames[i + 6], Graphics.TOP | Graphics.LEFT);
	}
}
