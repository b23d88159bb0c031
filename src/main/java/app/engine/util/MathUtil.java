package app.engine.util;

/**
 * Integer trigonometry. trig takes degrees; the scaled helpers take the
 * 256-step angle of the swing (0..128 is a half turn, 64 straight down).
 */
public final class MathUtil {
	/**
	 * Sine of 0..90 degrees times 256, truncated: 30 gives 128 and 45 gives 181. The other
	 * quadrants use symmetry.
	 */
	private static final short[] SINE = new short[91];

	static {
		for (int i = 0; i <= 90; i++) {
			SINE[i] = (short) (Math.sin(Math.toRadians(i)) * 256);
		}
	}

	/** sin (kind 0) or cos (kind 1) of the angle in degrees, times 256. */
	public static int trig(int kind, int degrees) {
		if (kind == 1) {
			degrees += 90;
		}
		// Java's % keeps the sign, so -90 stays -90 here and becomes 270 below.
		degrees %= 360;
		if (degrees < 0) {
			degrees += 360;
		}
		if (degrees <= 90) {
			return SINE[degrees];
		}
		if (degrees <= 180) {
			return SINE[180 - degrees];
		}
		if (degrees <= 270) {
			return -SINE[degrees - 180];
		}
		return -SINE[360 - degrees];
	}

	public static int distance(int dx, int dy) {
		int absX = dx >= 0 ? dx : -dx;
		int absY = dy >= 0 ? dy : -dy;
		int minVal = absX > absY ? absY : absX;
		// Octagonal estimate of the length: 3,4 gives 6 and 100,100 gives 137, against 5 and 141.
		return absX + absY - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
	}

	public static int sinScaled(int length, int angle) {
		// Angle 64 becomes 90 degrees, so length 40 gives 40. The multiply happens before the
		// shift.
		return length * trig(0, angle * 360 / 256) >> 8;
	}

	public static int cosScaled(int length, int angle) {
		return length * trig(1, angle * 360 / 256) >> 8;
	}
}
