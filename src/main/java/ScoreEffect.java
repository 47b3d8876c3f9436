import javax.microedition.lcdui.Graphics;

/**
 * A points popup that rises from where a part was hit and expires after a second, plus the
 * {target, shown} counter helpers.
 */
public final class ScoreEffect {
	public int type;
	public boolean active = true;
	private int x;
	private int y;
	private int age;

	public ScoreEffect(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public final void update() {
		// Rises one pixel per update.
		y--;
		// Lasts GameCanvas.toTicks(1) updates, then stops being active.
		if (++age >= GameCanvas.toTicks(1)) {
			active = false;
		}
	}

	public final void paint(Graphics g) {
		int points = pointsFor(type);
		if (points > 0) {
			String text = new StringBuffer().append('+').append(points).toString();
			// Halving the text width and font height centres the text on (x, y).
			GameMIDlet.drawText(0, text, x - (Font.stringWidth(0, text) >> 1), y - (Font.getHeight(0) >> 1), (short) 0);
		}
	}

	/**
	 * Score codes give (code+1)*100, scoring prize targets 1000; power-up targets and pickups 0.
	 */
	public static final int pointsFor(int type) {
		if (type < 20) {
			// Code 0 gives 100, code 19 gives 2000.
			return (type + 1) * 100;
		}
		return Constants.isTargetFrame(type) && !Constants.isBonusTarget(Constants.targetIndex(type)) ? 1000 : 0;
	}

	public static final int[] createValue() {
		// value[0] is the target, value[1] the value shown.
		return new int[2];
	}

	public static final void setValue(int[] value, int x) {
		value[0] = x;
		value[1] = x;
	}

	// Moves the shown value value[1] toward the target value[0].
	public static final void stepCounter(int[] value) {
		value[1] = approach(value[1], value[0]);
	}

	// An eighth of the distance, at least 1, so it always lands on target.
	public static final int approach(int current, int target) {
		// From 0 toward 100: 12, then 23, and so on; once within 8 it moves 1 per step and lands
		// on 100.
		return approachBy(current, target, Math.max(1, Math.abs(target - current) >> 3));
	}

	public static final int approachBy(int current, int target, int step) {
		if (current < target) {
			return Math.min(current + step, target);
		}
		return Math.max(current - step, target);
	}
}
