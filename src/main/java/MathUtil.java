/**
 * Fixed point with 8 fractional bits.
 */
public final class MathUtil {
	public static final int toFixed(int value) {
		// Example: 3 becomes 768, and 384 stands for 1.5.
		return value << 8;
	}

	public static final int fromFixed(int value) {
		// The arithmetic shift rounds down, so -1 gives -1.
		return value >> 8;
	}

	public static final int mul(int a, int b) {
		// Widened to long so the product cannot overflow before rescaling.
		return (int) ((long) a * b >> 8);
	}

	public static final int div(int a, int b) {
		return (int) (((long) a << 8) / b);
	}

	public static final int abs(int value) {
		return value < 0 ? -value : value;
	}
}
