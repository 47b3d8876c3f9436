/**
 * Text lookups in GameMIDlet.texts.
 */
public final class Strings {
	// The stored instance itself: MenuScreen compares it by reference.
	public static final String get(int id) {
		return GameMIDlet.texts[id];
	}

	public static final String[] getAll(int[] ids) {
		String[] result = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = get(ids[i]);
		}
		return result;
	}

	// 46 "sound on" or 47 "sound off".
	public static final int soundLabelId() {
		return (GameMIDlet.flags & 3) != 0 ? 46 : 47;
	}

	public static final String levelName(int level) {
		// Level 0 is text 11.
		return get(11 + level);
	}

	// Spots 0..4 are the games, 5 the prize booth.
	public static final String getMenuTitle(int spot) {
		// Spot 0 is text 31, the prize booth text 36.
		return get(31 + spot);
	}
}
