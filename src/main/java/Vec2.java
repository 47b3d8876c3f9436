/**
 * Two-component int vectors. The destination comes first, and every factory returns a fresh
 * array.
 */
public final class Vec2 {
	public static final int[] zero() {
		return new int[2];
	}

	public static final int[] create(int x, int y) {
		return new int[] { x, y };
	}

	public static final int[] copy(int[] src) {
		return new int[] { src[0], src[1] };
	}

	public static final void set(int[] dst, int x, int y) {
		dst[0] = x;
		dst[1] = y;
	}

	public static final void set(int[] dst, int[] src) {
		dst[0] = src[0];
		dst[1] = src[1];
	}

	public static final int[] add(int[] a, int[] b) {
		return new int[] { a[0] + b[0], a[1] + b[1] };
	}

	public static final int[] toPixels(int[] v) {
		return new int[] { MathUtil.fromFixed(v[0]), MathUtil.fromFixed(v[1]) };
	}

	public static final int length(int x, int y) {
		// Squares are summed in long so large components do not overflow int.
		long n = (long) x * x + (long) y * y;
		long root = 0;
		long bit = 1L << 62;
		while (bit > n) {
			bit >>= 2;
		}
		// Integer square root rounded down, two bits at a time: length(3, 4) is 5, length(1, 1) is
		// 1.
		while (bit != 0) {
			if (n >= root + bit) {
				n -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return (int) root;
	}

	public static final int length(int[] v) {
		return length(v[0], v[1]);
	}

	/**
	 * Rotates v in place with sine and cosine rounded to fixed point, so repeated turns lose a
	 * little length.
	 */
	public static final void rotate(int[] v, int degrees) {
		double angle = Math.toRadians(degrees);
		// Rounded to the nearest 1/256: 4 degrees gives cos 255 and sin 18.
		int cos = (int) Math.floor(Math.cos(angle) * 256 + 0.5);
		int sin = (int) Math.floor(Math.sin(angle) * 256 + 0.5);
		int x = v[0];
		v[0] = MathUtil.mul(x, cos) - MathUtil.mul(v[1], sin);
		v[1] = MathUtil.mul(x, sin) + MathUtil.mul(v[1], cos);
	}
}
