/*
 * Static entry points for keys, signatures, per-symbol encryption and key agreement on one
 * elliptic curve. The field, curve, generator G and order n sit in static fields, given defaults
 * by the static initializer and replaced by setUp; generate_open_key, encrypt and decrypt read
 * them, so setUp must come first when other parameters are wanted. sign, checkSign and
 * generate_common_point take the curve, generator and order from the OpenKey passed in instead.
 */
package helper;

import curves.CurvePoint;
import curves.EllipticCurve;

import field.GF2NField;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import keys.OpenKey;
import keys.SecretKey;

public class Processor {
	private static GF2NField field;

	private static BigInteger a, b;
	private static CurvePoint G;
	private static BigInteger n;

	private static EllipticCurve curve;

	// Параметры по умолчанию: поле GF(2^163) с многочленом x^163 + x^7 + x^6 + x^3 + 1
	static {
		BigInteger rp = BigInteger.ONE.shiftLeft(163);
		rp = rp.add(BigInteger.ONE.shiftLeft(7));
		rp = rp.add(BigInteger.ONE.shiftLeft(6));
		rp = rp.add(BigInteger.ONE.shiftLeft(3));
		rp = rp.add(BigInteger.ONE);

		field = new GF2NField(rp);

		a = BigInteger.ONE;
		b = BigInteger.ONE;

		curve = new EllipticCurve(field, a, b);

		G = new CurvePoint(new BigInteger("2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8", 16),
				new BigInteger("289070fb05d38ff58321f2e800536d538ccdaa3d9", 16));
		n = new BigInteger("5846006549323611672814741753598448348329118574063");
	}

	public static void setUp(GF2NField field, BigInteger a, BigInteger b, CurvePoint g, BigInteger n) { // Устанавливает
																										// значения
																										// переменных
																										// в процессоре
		Processor.field = field;

		Processor.a = a;
		Processor.b = b;

		// Rebuilt so getCurve and its callers follow the new field and coefficients.
		curve = new EllipticCurve(field, a, b);

		Processor.G = g;
		Processor.n = n;
	}

	public static OpenKey generate_open_key(SecretKey secretKey) { // Генерирует
																	// открытый
																	// ключ
		if (secretKey == null)
			throw new IllegalArgumentException("Закрытый ключ не задан");

		CurvePoint Y = curve.multiplyPoint(G, secretKey.getKey());

		return new OpenKey(curve, G, Y, n);
	}

	public static SecretKey generate_secret_key() { // Генерирует закрытый ключ
		SecureRandom rnd = new SecureRandom();

		BigInteger key;

		// Draws values with as many bits as n and retries until one is positive.
		do {
			key = new BigInteger(n.bitLength(), rnd);
		} while (key.compareTo(BigInteger.ZERO) <= 0);

		return new SecretKey(key);
	}

	public static DigitalSignature sign(StringBuilder message, OpenKey openKey, SecretKey secretKey) {
		EllipticCurve curve = openKey.getCurve();
		GF2NField field = curve.getField();
		int fieldSize = field.getFieldSize();
		CurvePoint G = openKey.getGenerator();
		BigInteger secret = secretKey.getKey();

		BigInteger e = hashFunction(message);

		BigInteger k, r, s;

		SecureRandom sr = new SecureRandom();

		while (true) { // повторяем, пока r и s не станут ненулевыми
			// k has as many bits as the field degree; r is the raw x-coordinate of kG and s = k^-1
			// (e + d r) mod n.
			k = new BigInteger(fieldSize, sr);

			CurvePoint kP = curve.multiplyPoint(G, k);

			r = kP.getX();

			if (r.compareTo(BigInteger.ZERO) != 0) {			
				s = ((modInv(k, openKey.getN())).multiply(e.add(secret.multiply(r)))).mod(openKey.getN());

				if (s.compareTo(BigInteger.ZERO) != 0)
					break;
			}
		}

		return new DigitalSignature(r, s);
	}

	public static boolean checkSign(DigitalSignature sign, OpenKey openKey, StringBuilder message) {
		BigInteger e = hashFunction(message);

		BigInteger r = sign.getR();
		BigInteger s = sign.getS();

		// s outside 1..n-1 is rejected before it is inverted.
		if (s.signum() <= 0 || s.compareTo(openKey.getN()) >= 0)
			return false;

		EllipticCurve curve = openKey.getCurve();

		CurvePoint G = openKey.getGenerator();

		BigInteger w = modInv(s, openKey.getN());

		BigInteger u1 = (e.multiply(w)).mod(openKey.getN());
		BigInteger u2 = (r.multiply(w)).mod(openKey.getN());

		// With s = k^-1 (e + d r), u1 + u2 d = w (e + d r) = k mod n, so for a matching signature
		// X is kG and its x equals r.
		CurvePoint X = curve.sumPoints(curve.multiplyPoint(G, u1), curve.multiplyPoint(openKey.getPoint(), u2));

		BigInteger v = X.getX();

		return v.equals(r);
	}

	public static CurvePoint encrypt(Character symbol, CurvePoint commonPoint, Map<Character, CurvePoint> table) {
		CurvePoint corresponding = table.get(symbol);

		if (corresponding == null) {
			return null;
		}

		// A symbol missing from the table yields null; otherwise its point is multiplied by the
		// shared point's x-coordinate.
		BigInteger commonSecret = commonPoint.getX();

		EllipticCurve curve = Processor.getCurve();

		return curve.multiplyPoint(corresponding, commonSecret);
	}

	public static Character decrypt(CurvePoint encryptedSymbol, BigInteger commonSecretInversed,
			Map<Character, CurvePoint> table) {

		EllipticCurve curve = Processor.getCurve();

		// commonSecretInversed must undo encrypt's multiplier for the table points; the result is
		// looked up in the table, giving null when nothing matches.
		CurvePoint corresponding = curve.multiplyPoint(encryptedSymbol, commonSecretInversed);

		return Processor.get_char_by_point(corresponding, table);
	}

	/**
	 * Runs both parties' sides in one call on Alice's curve, G and n. Each side forms s = k +
	 * x*a*d mod n from its random k, the x of R = kG and the x of its public point, and U =
	 * R_other + (x_other*a_other) Q_other. When public points are d*G, U_alice = s_bob G, so
	 * W_alice = s_alice s_bob G, the same point Bob's side reaches.
	 */
	public static CurvePoint generate_common_point(OpenKey openKey_alice, SecretKey secretKey_alice,
			OpenKey openKey_bob, SecretKey secretKey_bob) {
		// Берем эллиптическую кривую, которая используется
		EllipticCurve curve = openKey_alice.getCurve();

		CurvePoint G = openKey_alice.getGenerator(); // Генератор точек на
														// кривой

		BigInteger n = openKey_alice.getN(); // Порядок точки G

		// Генерируем случайное число с помощью Алисы:
		BigInteger k_alice = new BigInteger(openKey_alice.getN().bitLength(), new SecureRandom());
		CurvePoint R_alice = curve.multiplyPoint(G, k_alice); // Вычисляем
																// случайную
																// точку на кривой
		BigInteger x_alice = R_alice.getX(); // и берем ее х-координату

		BigInteger d_alice = secretKey_alice.getKey();
		BigInteger a_alice = openKey_alice.getPoint().getX();

		// Генерируем Боба:

		BigInteger k_bob = new BigInteger(openKey_bob.getN().bitLength(), new SecureRandom());

		CurvePoint R_bob = curve.multiplyPoint(G, k_bob);
		BigInteger x_bob = R_bob.getX();

		BigInteger d_bob = secretKey_bob.getKey();
		BigInteger a_bob = openKey_bob.getPoint().getX();

		// Вычисления элементов

		BigInteger s_alice = k_alice.add(x_alice.multiply(a_alice).multiply(d_alice)).mod(n);
		BigInteger s_bob = k_bob.add(x_bob.multiply(a_bob).multiply(d_bob)).mod(n);

		CurvePoint U_alice = curve.sumPoints(R_bob, curve.multiplyPoint(openKey_bob.getPoint(), x_bob.multiply(a_bob).mod(n)));
		CurvePoint U_bob = curve.sumPoints(R_alice,
				curve.multiplyPoint(openKey_alice.getPoint(), x_alice.multiply(a_alice).mod(n)));

		CurvePoint W_alice = curve.multiplyPoint(U_alice, s_alice); // генерируется 2 W, но мы берем один
		curve.multiplyPoint(U_bob, s_bob); // результат не используется

		return W_alice;
	}

	/**
	 * SHA-256 over the UTF-32 bytes of the text; the digest is read as a signed number and negated
	 * when negative, so the result is never negative. If hashing or encoding fails, a message is
	 * printed and null returned.
	 */
	private static BigInteger hashFunction(StringBuilder message) {
		MessageDigest md;
		String text;
		BigInteger result = null;

		try {
			md = MessageDigest.getInstance("SHA-256");

			text = message.toString();

			md.update(text.getBytes("UTF-32"));

			byte[] digest = md.digest();

			result = new BigInteger(digest);

			if (result.compareTo(BigInteger.ZERO) < 0)
				result = result.negate();

		} catch (Exception ex) {
			System.out.println("Something went wrong :(");
		}

		return result;
	}

	public static GF2NField getField() {
		return field;
	}

	public static BigInteger getA() {
		return a;
	}

	public static BigInteger getB() {
		return b;
	}

	public static CurvePoint getG() {
		return G;
	}

	public static BigInteger getN() {
		return n;
	}

	public static EllipticCurve getCurve() {
		return curve;
	}

	/**
	 * Linear scan by CurvePoint.equals; with duplicate points the first entry in map iteration
	 * order wins, and no match gives null.
	 */
	private static Character get_char_by_point(CurvePoint point, Map<Character, CurvePoint> table) {
		for (Map.Entry<Character, CurvePoint> entry : table.entrySet()) {
			if (entry.getValue().equals(point))
				return entry.getKey();
		}

		return null;
	}

	/**
	 * Extended Euclid on value and n, keeping t within 0..n-1; returns null when the gcd is not 1,
	 * and zero value throws from n.divide. Example modInv(3, 7): q=2, r=1, t becomes -2 reduced to
	 * 5, the next remainder is 0, b0 is 1, so 5 is returned (3*5 = 15 = 1 mod 7).
	 */
	public static BigInteger modInv(BigInteger value, BigInteger n) {
		BigInteger b0 = value;
		BigInteger n0 = n;
		BigInteger t0 = BigInteger.ZERO;
		BigInteger t = BigInteger.ONE;
		BigInteger q = n.divide(b0);
		BigInteger r = n0.subtract(q.multiply(b0));
		while (r.compareTo(BigInteger.ZERO) > 0) {
			BigInteger temp = t0.subtract(q.multiply(t));
			if (temp.compareTo(BigInteger.ZERO) > 0)
				temp = temp.mod(n);
			if (temp.compareTo(BigInteger.ZERO) < 0)
				temp = n.subtract(temp.negate().mod(n));
			t0 = t;
			t = temp;
			n0 = b0;
			b0 = r;
			q = n0.divide(b0);
			r = n0.subtract(q.multiply(b0));
		}
		if (!b0.equals(BigInteger.ONE))
			return null;
		return t.mod(n);
	}
}
