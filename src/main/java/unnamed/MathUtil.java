package unnamed;

import java.util.Random;

/**
 * Integer maths for the battle: random numbers, byte packing and a 512-step circle whose sine and
 * cosine are 16.16 fixed point (65536 = 1).
 */
final class MathUtil {
	private static final Random RANDOM = new Random();
	private static final int[] SINE = new int[512];

	static {
		for (int a = 0; a < 512; a++) {
			// Rounded to the nearest unit: SINE[128] = 65536, SINE[256] = 0.
			SINE[a] = (int) Math.floor(Math.sin(a * Math.PI / 256) * 65536 + 0.5);
		}
	}

	// 0..n-1; 0 when n is not positive.
	public static int random(int n) {
		if (n <= 0) return 0;
		// The shift clears the sign bit, so the remainder is never negative.
		return (RANDOM.nextInt() >>> 1) % n;
	}

	// lo..hi, both included.
	public static int randomRange(int lo, int hi) {
		return lo + random(hi - lo + 1);
	}

	public static int unsigned(byte b) {
		return b & 0xff;
	}

	public static byte toByte(int value) {
		return (byte) value;
	}

	public static int sine(int a) {
		// The mask wraps any int, negatives too: -1 becomes 511.
		return SINE[a & 511];
	}

	public static int cosine(int a) {
		// Cosine runs a quarter turn (128 steps) ahead of sine.
		return SINE[(a + 128) & 511];
	}

	/**
	 * The step of the circle that points along (x, y): 0 along +y, 128 along +x. The step whose
	 * direction (sine, cosine) has the largest projection on (x, y) wins.
	 */
	public static int angle(int x, int y) {
		// Only a larger dot product replaces the best, so (0, 0) gives 0. Example: angle(1, 0) =
		// 128.
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 512; a++) {
			long dot = (long) x * SINE[a] + (long) y * SINE[(a + 128) & 511];
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}
}
