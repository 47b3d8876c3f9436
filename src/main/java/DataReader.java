/*
 * Each read returns 0, or an empty string for readString, when the stream fails, so a short or
 * damaged resource gives zero values instead of an exception. One shared Random serves every
 * random call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Stream reads that swallow IOException, and the game's random numbers.
 */
public final class DataReader {
	private static final Random random = new Random();

	public static final byte readByte(DataInputStream in) {
		try {
			return in.readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	public static final short readShort(DataInputStream in) {
		try {
			return in.readShort();
		} catch (IOException e) {
			return 0;
		}
	}

	public static final int readInt(DataInputStream in) {
		try {
			return in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public static final String readString(DataInputStream in) {
		try {
			return in.readUTF();
		} catch (IOException e) {
			return "";
		}
	}

	public static final void close(DataInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	// lo..hi, both included.
	public static final int randomInt(int lo, int hi) {
		// Example: randomInt(3, 5) takes nextInt(3), which gives 0..2, so the result is 3..5. hi
		// must be at least lo.
		return lo + random.nextInt(hi - lo + 1);
	}

	// lo..hi-1.
	public static final int randomBetween(int lo, int hi) {
		// hi must be greater than lo, or nextInt gets a bound of zero or less and throws.
		return lo + random.nextInt(hi - lo);
	}

	public static final boolean randomChance(byte percent) {
		// A percent of 0 is never true; 100 or more is always true.
		return random.nextInt(100) < percent;
	}
}
