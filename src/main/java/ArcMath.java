/**
 * ArcMath class implements a set of arcus math functions. It provides:
 * 
 * <ul>
 * <li><b><code>acos</code></b> (arc cosine)</li>
 * <li><b><code>asin</code></b> (arc sine)</li>
 * <li><b><code>atan</code></b> (arc tangent)</li>
 * </ul>
 * 
 * <p>
 * The result of all arcus functions is a double value in radiant.
 * </p>
 * 
 */
public class ArcMath {

	/**
	 * Calculates the arc cosine for the given value. This is calculated via the
	 * given asin value (acos(x) = (M_PI / 2.0) - asin(x)).
	 * 
	 * @param value
	 *            specifies the value to calculate the arccos for
	 * @return returns the corresponding arccos value for the given value
	 */
	public static double acos(double value) {
		// Uses acos(x) = pi/2 - asin(x), so it shares the range check in asin.
		double acosValue = asin(value);

		if (acosValue == Double.NaN) {
			return acosValue;
		}

		return (1.5707963267948966 - (acosValue));
	}

	/**
	 * Calculates the arcus sine for the given value. This is calculated via the
	 * given value and tan (asin(x) = atan(x/sqrt(1 - x^2))).
	 * 
	 * @param value
	 *            specifies the value to calculate the arcsin for
	 * @return returns the corresponding asin value for the given value
	 */
	public static double asin(double value) {
		// Outside [-1, 1] the result is NaN. The exact ±1 cases return early because 1 - value *
		// value would be 0 there.
		if ((value < -1.0) || (value > 1.0)) {
			return Double.NaN;
		}

		// Quick check, if value is -1.0 or 1.0
		if (value == -1.0) {
			return -1.5707963267948966; // -PI / 2
		}

		if (value == 1.0) {
			return 1.5707963267948966; // PI / 2
		}

		// asin(x) = atan(x / sqrt(1 - x²)); e.g. 0.5 gives about 0.577, and so pi/6.
		value = value / Math.sqrt(1 - value * value);
		return atan(value);
	}

	/**
	 * Calculates the arcus tangent for the given value using a rational
	 * approximation. Values greater than 1 are inverted, and the argument is
	 * reduced below M_PI/12 by steps of M_PI/6 that are added back afterwards.
	 * 
	 * @param value
	 *            specifies the value to calculate the arctan for
	 * @return returns the corresponding arctan value for the given value
	 */
	public static double atan(double value) {
		double square, M_PI_SIX;
		int steps;
		boolean negative, inverted;
		double pex, part1, part2, result;

		negative = false;
		inverted = false;

		// atan is odd, so the sign is removed here and restored at the end.
		if (value < 0) {
			value = -value;
			negative = true;
		}

		// For x > 1, atan(x) = pi/2 - atan(1/x), which is applied after the approximation.
		if (value > 1) {
			value = 1.0 / value;
			inverted = true;
		}

		steps = 0;
		M_PI_SIX = Math.PI / 6;

		// Each step replaces v by tan(atan(v) - pi/6), and adding pi/6 below undoes it. E.g. 1
		// becomes 0.268, then -0.268, which the odd formula handles, giving -pi/12 + 2·pi/6 =
		// pi/4.
		while (value > Math.PI / 12) {
			steps++;
			value = 1 / (1.7320508075688772 + value)
					* (1.7320508075688772 * value - 1);

		}

		square = value * value;

		part1 = 0.60310579;
		pex = 0.05160454 * square;

		part2 = 0.55913709 / (1.4087812 + square);

		result = (part2 + part1 - pex) * value;

		while (steps > 0) {
			result += M_PI_SIX;
			steps--;
		}

		if (inverted) {
			result = Math.PI / 2 - result;

		}

		if (negative) {
			result = -result;
		}

		return result;
	}
}
