/*
 * Arithmetic in a binary extension field whose elements are bit-packed polynomials in BigInteger,
 * reduced modulo the polynomial given at construction. Addition is XOR, multiply shifts and
 * reduces bit by bit, and invert runs the extended Euclidean algorithm on polynomials; divide and
 * power are built from these. Inputs are expected already reduced, with degree below fieldSize,
 * because each reduction step clears only one leading term.
 */
package field;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;

public class GF2NField implements Serializable {
	// Прежнее значение по умолчанию: с ним открываются уже сохранённые ключи
	private static final long serialVersionUID = -1783353857052802095L;

	private final BigInteger reducingPolynomial;
	/**
	 * Degree of the reducing polynomial, from countBinarySize.
	 */
	private final int fieldSize;

	public GF2NField(BigInteger reducingPolynomial) {
		this.reducingPolynomial = reducingPolynomial;

		fieldSize = countBinarySize(reducingPolynomial);
	}

	public BigInteger add(BigInteger e1, BigInteger e2) {
		return e1.xor(e2);
	}

	public BigInteger substract(BigInteger e1, BigInteger e2) {
		return e1.xor(e2);
	}

	/**
	 * For each set bit of e2, highest first, shifts e1 by that bit's position, XORing in the
	 * polynomial whenever the degree reaches fieldSize, and XORs the result in. Example with 1011
	 * (x^3+x+1): 010 times 110 gives 011 from bit 2 and 100 from bit 1, so 111.
	 */
	public BigInteger multiply(BigInteger e1, BigInteger e2) {
		BigInteger result = BigInteger.ZERO;

		BigInteger element2Actual = e2;

		while (element2Actual.compareTo(BigInteger.ZERO) != 0) {
			BigInteger actualResult = e1;

			int actualElement2Size = countBinarySize(element2Actual);

			for (int x = 0; x < actualElement2Size; x++) {
				actualResult = actualResult.shiftLeft(1);

				if (actualResult.bitLength() > fieldSize)
					actualResult = actualResult.xor(reducingPolynomial);
			}

			element2Actual = element2Actual.clearBit(countBinarySize(element2Actual));

			result = result.xor(actualResult);
		}

		return result;
	}

	public BigInteger divide(BigInteger e1, BigInteger e2) {
		return multiply(e1, invert(e2));
	}

	/**
	 * Records each polynomial division as a (dividend, divisor, quotient) triple, drops the final
	 * step whose remainder is zero, then substitutes backwards so bezoutIdentity ends as [c0,
	 * poly, e, c1] with 1 = c0*poly + c1*e, making c1 the inverse. For zero e the loop never runs
	 * and the list lookup throws IndexOutOfBoundsException.
	 */
	public BigInteger invert(BigInteger e) {
		if (e.compareTo(BigInteger.ONE) == 0)
			return BigInteger.ONE;

		BigInteger remainder = e;
		BigInteger numerator = reducingPolynomial;
		BigInteger denumerator = e;

		ArrayList<BigInteger> resultList = new ArrayList<BigInteger>();
		ArrayList<BigInteger> bezoutIdentity = new ArrayList<BigInteger>();

		while (remainder.compareTo(BigInteger.ZERO) != 0) {
			int numeratorBinarySize = countBinarySize(numerator);
			int denumeratorBinarySize = countBinarySize(denumerator);

			BigInteger tempNumerator = numerator;
			BigInteger result = BigInteger.ZERO;

			while (numeratorBinarySize >= denumeratorBinarySize) {
				result = result.xor(BigInteger.ONE.shiftLeft(numeratorBinarySize - denumeratorBinarySize));

				tempNumerator = tempNumerator.xor(denumerator.shiftLeft(numeratorBinarySize - denumeratorBinarySize));

				numeratorBinarySize = countBinarySize(tempNumerator);
				denumeratorBinarySize = countBinarySize(denumerator);
			}

			remainder = tempNumerator;

			resultList.add(numerator);
			resultList.add(denumerator);
			resultList.add(result);

			numerator = denumerator;
			denumerator = remainder;
		}

		if (resultList.size() > 3) {
			resultList.remove(resultList.size() - 1);
			resultList.remove(resultList.size() - 1);
			resultList.remove(resultList.size() - 1);
		}

		bezoutIdentity.add(BigInteger.ONE);
		bezoutIdentity.add(resultList.get(resultList.size() - 3));
		bezoutIdentity.add(resultList.get(resultList.size() - 2));
		bezoutIdentity.add(resultList.get(resultList.size() - 1));

		while (resultList.size() != 3) {
			resultList.remove(resultList.size() - 1);
			resultList.remove(resultList.size() - 1);
			resultList.remove(resultList.size() - 1);

			BigInteger temp = bezoutIdentity.get(0);

			bezoutIdentity.set(0, bezoutIdentity.get(3));

			bezoutIdentity.set(1, resultList.get(resultList.size() - 3));
			bezoutIdentity.set(2, resultList.get(resultList.size() - 2));
			// New c1 = old c0 + old c1 * q, where adding stands in for subtracting in
			// characteristic 2.
			bezoutIdentity.set(3, add(temp, multiply(bezoutIdentity.get(3), resultList.get(resultList.size() - 1))));
		}

		return bezoutIdentity.get(3);
	}

	/**
	 * Square-and-multiply from the low bit; the loop stops at the top bit and the final multiply
	 * folds in its power. Example exponent 2: one pass makes a = e^2, giving 1*e^2. Exponent zero
	 * gives 1, or 0 when e is 0.
	 */
	public BigInteger power(BigInteger e, BigInteger exponent) {
		if (exponent.compareTo(BigInteger.ZERO) == 0 && e.compareTo(BigInteger.ZERO) != 0)
			return BigInteger.ONE;
		if (exponent.compareTo(BigInteger.ZERO) == 0 && e.compareTo(BigInteger.ZERO) == 0)
			return BigInteger.ZERO;

		BigInteger result = BigInteger.ONE;
		BigInteger a = e;
		BigInteger x = exponent;

		while (x.compareTo(BigInteger.ONE) != 0) {
			if (x.mod(BigInteger.TWO).compareTo(BigInteger.ONE) == 0)
				result = multiply(result, a);

			x = x.shiftRight(1);

			a = multiply(a, a);
		}

		return multiply(result, a);
	}

	/**
	 * Index of the highest set bit, i.e. the degree: 1011 gives 3, zero gives -1.
	 */
	private static int countBinarySize(BigInteger value) {
		int result = -1;

		while (value.compareTo(BigInteger.ZERO) != 0) {
			value = value.shiftRight(1);

			result++;
		}

		return result;
	}

	public BigInteger getReducingPolynomial() {
		return reducingPolynomial;
	}

	public int getFieldSize() {
		return fieldSize;
	}
}
