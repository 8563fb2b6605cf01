/*
 * Checks curve arithmetic against the shared parameters from Processor. Points made by doubling
 * and addition must satisfy the curve equation, G times n must give infinity, and negation must
 * match multiplication by n−1. Field inversion and modular inversion must each give 1.
 */
package curves;

import static org.junit.jupiter.api.Assertions.*;

import field.GF2NField;
import helper.Processor;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

public class EllipticCurveTest {
	private final EllipticCurve curve = Processor.getCurve();
	private final CurvePoint G = Processor.getG();
	private final BigInteger n = Processor.getN();

	/** y^2 + xy = x^3 + ax^2 + b **/
	public static boolean onCurve(EllipticCurve curve, CurvePoint P) {
		// Needs a finite point, because getX and getY of infinity are null.
		GF2NField f = curve.getField();
		BigInteger x = P.getX(), y = P.getY();
		// Both sides use GF2NField operations, not integer arithmetic, so the result depends only
		// on the field's own add and multiply.
		BigInteger left = f.add(f.multiply(y, y), f.multiply(x, y));
		BigInteger x2 = f.multiply(x, x);
		BigInteger right = f.add(f.add(f.multiply(x2, x), f.multiply(curve.getA(), x2)), curve.getB());
		return left.equals(right);
	}

	@Test
	void negatePointGivesMinusP() {
		CurvePoint minusG = curve.negatePoint(G);

		// Because nG is infinity, (n−1)G equals −G; for example, with n = 5, 4G + G = 5G = O.
		assertEquals(curve.multiplyPoint(G, n.subtract(BigInteger.ONE)), minusG);
		assertTrue(curve.sumPoints(G, minusG).isInfinity());
	}

	@Test
	void sumAndDoublingStayOnTheCurveAndGHasOrderN() {
		CurvePoint twoG = curve.doublePoint(G);
		CurvePoint threeG = curve.sumPoints(G, twoG);

		assertTrue(onCurve(curve, G));
		assertTrue(onCurve(curve, twoG));
		assertTrue(onCurve(curve, threeG));
		// Adding G to itself must take the same result as the doubling path.
		assertEquals(twoG, curve.sumPoints(G, G));
		assertTrue(curve.multiplyPoint(G, n).isInfinity());
	}

	@Test
	void fieldInverseAndModInvAboveN() {
		GF2NField f = curve.getField();
		BigInteger x = G.getX(); // 163 бита, больше n

		assertEquals(BigInteger.ONE, f.multiply(x, f.invert(x)));
		// x is larger than n, so this shows modInv still gives x·inv ≡ 1 (mod n) for an argument
		// above the modulus.
		assertEquals(BigInteger.ONE, x.multiply(Processor.modInv(x, n)).mod(n));
	}
}
