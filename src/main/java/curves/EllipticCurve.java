/*
 * Implements the group law on a binary-field elliptic curve: sumPoints adds two points,
 * doublePoint doubles one, and multiplyPoint builds scalar multiples from both by left-to-right
 * double-and-add. All coordinate arithmetic goes through the held GF2NField, where addition and
 * subtraction are both XOR. Coefficient a enters the sum and double formulas, while b is only
 * stored.
 */
package curves;

import field.GF2NField;

import java.io.Serializable;
import java.math.BigInteger;

public class EllipticCurve implements Serializable {
	private GF2NField field;

	/** Кривая имеет вид y^2 + xy = x^3 + ax^2 + b **/
	private BigInteger a, b;

	public EllipticCurve(GF2NField field, BigInteger a, BigInteger b) {
		this.field = field;
		this.a = a;
		this.b = b;
	}

	public CurvePoint multiplyPoint(CurvePoint P, BigInteger k) {
		// Bits of k, most significant first. U[N-1-i] holds the multiple for the first i+1 bits,
		// so U[0] ends as kP. Example k=5 ("101"): U[2]=P, U[1]=2P, U[0]=4P+P=5P.
		char multiplier[] = k.toString(2).toCharArray();

		int N = multiplier.length;

		CurvePoint U[] = new CurvePoint[N];

		if (multiplier[0] == '1') {
			U[N - 1] = P.clone();
		} else {
			U[N - 1] = new CurvePoint();
		}

		for (int i = 1; i < N; i++) {
			if (multiplier[i] == '1') {
				U[N - 1 - i] = sumPoints(P.clone(), doublePoint(U[N - i]));
			} else {
				U[N - 1 - i] = doublePoint(U[N - i]);
			}
		}

		return U[0];
	}

	public CurvePoint sumPoints(CurvePoint P, CurvePoint Q) {

		if (P.isInfinity())
			return Q.clone();
		if (Q.isInfinity())
			return P.clone();
		if (P.equals(Q))
			return doublePoint(P);

		BigInteger px, py, qx, qy;

		px = P.getX();
		py = P.getY();
		qx = Q.getX();
		qy = Q.getY();

		BigInteger numerator = field.add(qy, py);
		BigInteger denominator = field.add(qx, px);

		// Equal x with different y means Q is the negative of P, so the sum is infinity; the check
		// also keeps divide from inverting zero.
		if (denominator.compareTo(BigInteger.ZERO) == 0)
			return new CurvePoint();

		BigInteger alpha = field.divide(numerator, denominator);

		BigInteger xResult = field.power(alpha, BigInteger.TWO);

		xResult = field.add(xResult, alpha);
		xResult = field.add(xResult, px);
		xResult = field.add(xResult, qx);
		xResult = field.add(xResult, a);

		BigInteger yResult = field.substract(xResult, px);

		yResult = field.multiply(alpha, yResult);
		yResult = field.add(yResult, xResult);
		yResult = field.add(yResult, py);

		return new CurvePoint(xResult, yResult);
	}

	public CurvePoint doublePoint(CurvePoint P) {
		// A point with x=0 doubles to infinity, and the guard keeps divide(py, px) off a zero
		// divisor.
		if (P.isInfinity() || P.getX().signum() == 0)
			return new CurvePoint();
		BigInteger px, py;

		px = P.getX();
		py = P.getY();

		BigInteger alpha = field.add(px, field.divide(py, px));

		BigInteger xResult = field.power(alpha, BigInteger.TWO);

		xResult = field.add(xResult, alpha);
		xResult = field.add(xResult, a);

		BigInteger yResult = field.power(px, BigInteger.TWO);

		yResult = field.add(yResult, field.multiply(alpha, xResult));
		yResult = field.add(yResult, xResult);

		return new CurvePoint(xResult, yResult);
	}

	public CurvePoint negatePoint(CurvePoint P) {
		// On this curve the negative of (x, y) is (x, x + y).
		BigInteger newX = P.getX();
		BigInteger newY = field.add(P.getX(), P.getY());
		
		return new CurvePoint(newX, newY);
	}

	public GF2NField getField() {
		return field;
	}

	public BigInteger getA() {
		return a;
	}

	public BigInteger getB() {
		return b;
	}
}
