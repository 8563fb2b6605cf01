/*
 * Holds the r and s pair that Processor.sign produces and Processor.checkSign verifies,
 * serializable so it can be stored.
 */
package helper;

import java.io.Serializable;
import java.math.BigInteger;

public class DigitalSignature implements Serializable {
	private final BigInteger r;
	private final BigInteger s;

	@Override
	public String toString() {
		return "Подпись" + "\nr = " + r + "\ns = " + s;
	}
	
	public BigInteger getR() {
		return r;
	}
	
	public BigInteger getS() {
		return s;
	}
	
	public DigitalSignature(BigInteger r, BigInteger s){
		this.r = r;
		this.s = s;
	}
}
