/*
 * Holds a point of an elliptic curve as a pair of BigInteger coordinates, where a null x marks the
 * point at infinity. The fields are final, and equals and hashCode compare both coordinates, so
 * points can be compared in tests and used in sets and maps.
 */
package curves;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/** Точка эллиптической кривой; без координат - бесконечно удалённая точка **/
public class CurvePoint implements Serializable {
	private final BigInteger x, y;

	public CurvePoint() {
		this.x = null;
		this.y = null;
	}

	public CurvePoint(BigInteger x, BigInteger y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Only x is checked, so a point built with a non-null x and a null y is not treated as
	 * infinity.
	 */
	public boolean isInfinity() {
		return x == null;
	}

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}

	@Override
	public CurvePoint clone() {
		return new CurvePoint(x, y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CurvePoint))
			return false;
		CurvePoint p = (CurvePoint) o;
		// Objects.equals treats two nulls as equal, so any two infinity points compare equal.
		return Objects.equals(x, p.x) && Objects.equals(y, p.y);
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public String toString() {
		if (isInfinity())
			return "(бесконечно удалённая точка)";
		return "(x = " + x + ", y = " + y + ")";
	}
}
