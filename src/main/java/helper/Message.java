/*
 * Bundles encrypted curve points with the character-to-point table that Processor.decrypt searches
 * to turn recovered points back into characters.
 */
package helper;

import curves.CurvePoint;

import java.io.Serializable;
import java.util.Map;

public class Message implements Serializable {
	private final CurvePoint encryptedText[]; // зашифрованные символы (точки на
												// кривой ЭК)
	private final Map<Character, CurvePoint> table;

	public Message(CurvePoint[] encryptedText, Map<Character, CurvePoint> table) {
		this.encryptedText = encryptedText;

		this.table = table;
	}

	public CurvePoint[] getEncryptedText() {
		return encryptedText;
	}

	public Map<Character, CurvePoint> getTable() {
		return table;
	}
}
