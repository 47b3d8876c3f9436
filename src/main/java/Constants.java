/**
 * Frame codes (object.dat objectFlags): 0..19 score (code+1)*100 points; 20..39 prize target
 * code-20; 40..49 pickups worth 0 points that start bonus mode code-40.
 * Prizes 0..4 and 9 are power-ups (0 points, bonus mode = prize index: speed, frozen clock, the
 * shoot disks bonus); the others score.
 */
public final class Constants {
	public static final boolean isTargetFrame(int code) {
		// Only codes 20..39 carry a prize index.
		return code >= 20 && code < 40;
	}

	public static final int targetIndex(int code) {
		return code - 20;
	}

	public static final boolean isBonusTarget(int target) {
		// Prizes 0..4 and 9 are power-ups; every other index scores.
		return target <= 4 || target == 9;
	}

	public static final boolean isScoreBonus(int prize) {
		return !isBonusTarget(prize);
	}

	public static final int bonusModeFor(int code) {
		// A target frame gives its prize index and any other code gives code-40, so 23 and 43 both
		// give mode 3.
		return isTargetFrame(code) ? targetIndex(code) : code - 40;
	}

	// A shot count of 1000 or more stands for unlimited shots.
	public static final boolean isLimitedShots(int shotCount) {
		return shotCount < 1000;
	}
}
