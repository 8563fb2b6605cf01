/*
 * Checks that Processor.setUp replaces the shared generator. Keys made after setUp with 2G as the
 * generator must use 2G.
 */
package helper;

import static org.junit.jupiter.api.Assertions.*;

import curves.CurvePoint;
import curves.EllipticCurve;

import keys.OpenKey;
import keys.SecretKey;

import org.junit.jupiter.api.Test;

class ProcessorTest {

	@Test
	void keysMadeAfterSetUpUseTheNewParameters() {
		EllipticCurve curve = Processor.getCurve();
		CurvePoint G = Processor.getG();
		CurvePoint twoG = curve.doublePoint(G);
		// Processor keeps its parameters in shared state, so the finally block puts G back;
		// otherwise later tests would see 2G.
		try {
			Processor.setUp(Processor.getField(), Processor.getA(), Processor.getB(), twoG, Processor.getN());
			SecretKey secretKey = Processor.generate_secret_key();
			OpenKey openKey = Processor.generate_open_key(secretKey);

			assertEquals(twoG, openKey.getGenerator());
			assertEquals(curve.multiplyPoint(twoG, secretKey.getKey()), openKey.getPoint());
		} finally {
			Processor.setUp(Processor.getField(), Processor.getA(), Processor.getB(), G, Processor.getN());
		}
	}
}
