/*
 * Runs what the Controller actions produce without file dialogs. Keys, a signature, a common point
 * and an encrypted message are serialized to bytes. They are read back through Controller's
 * private new_object_input_stream, called by reflection, and then checked for content. Two key
 * pairs are made once before all tests and shared through static fields.
 */
package forms;

import static org.junit.jupiter.api.Assertions.*;

import curves.CurvePoint;
import curves.EllipticCurve;
import curves.EllipticCurveTest;

import helper.DigitalSignature;
import helper.Message;
import helper.Processor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

import keys.OpenKey;
import keys.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Задачи кнопок Controller без файловых диалогов: то, что действие пишет в файл, читается обратно
 * через new_object_input_stream.
 */
class JobsTest {

    private static SecretKey secretKey1, secretKey2;
    private static OpenKey openKey1, openKey2;

    @BeforeAll
    static void generateKeys() {
        secretKey1 = Processor.generate_secret_key();
        openKey1 = Processor.generate_open_key(secretKey1);
        secretKey2 = Processor.generate_secret_key();
        openKey2 = Processor.generate_open_key(secretKey2);
    }

    /** Записывает объект, как это делают save_*, и читает его, как open_*. */
    private static Object saveAndOpen(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        // The method is private, so it is reached with getDeclaredMethod and setAccessible.
        // Invoking it with a null target works only because it is static.
        Method reader = Controller.class.getDeclaredMethod("new_object_input_stream", InputStream.class);
        reader.setAccessible(true);
        try (ObjectInputStream in = (ObjectInputStream) reader.invoke(null, new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    void keysAreSavedAndShown() throws Exception {
        SecretKey secretKey = (SecretKey) saveAndOpen(secretKey1);
        OpenKey openKey = (OpenKey) saveAndOpen(openKey1);

        assertEquals(secretKey1.getKey(), secretKey.getKey());
        // After the round trip, the open key's point must still equal G multiplied by the secret
        // scalar.
        assertEquals(Processor.getCurve().multiplyPoint(Processor.getG(), secretKey.getKey()), openKey.getPoint());
        assertTrue(secretKey.toString().contains(secretKey.getKey().toString()));
        assertTrue(openKey.toString().contains(openKey.getGenerator().getX().toString()));
        assertTrue(openKey.toString().contains(openKey.getPoint().getY().toString()));
        // generate_open_key must reject a null secret key with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Processor.generate_open_key(null));
    }

    @Test
    void fileReaderRefusesForeignClasses() {
        // File is Serializable and writes without error, so the exception must come from the
        // reader refusing that class when it reads.
        assertThrows(InvalidClassException.class, () -> saveAndOpen(new File("x")));
    }

    @Test
    void signatureIsAcceptedOnlyForTheSameTextAndKey() throws Exception {
        StringBuilder text = new StringBuilder("Документ");
        DigitalSignature sign = (DigitalSignature) saveAndOpen(Processor.sign(text, openKey1, secretKey1));

        assertTrue(sign.toString().contains("r = " + sign.getR()));
        assertTrue(Processor.checkSign(sign, openKey1, text));
        // A single added character in the text must make verification fail.
        assertFalse(Processor.checkSign(sign, openKey1, new StringBuilder("Документ!")));
        // The same text checked with the second pair's open key must also fail.
        assertFalse(Processor.checkSign(sign, openKey2, text));
    }

    @Test
    void commonPointLiesOnTheCurve() throws Exception {
        CurvePoint common = (CurvePoint) saveAndOpen(
                Processor.generate_common_point(openKey1, secretKey1, openKey2, secretKey2));

        assertFalse(common.isInfinity());
        // The point two parties derive must be finite and satisfy the curve equation of the first
        // key's curve.
        assertTrue(EllipticCurveTest.onCurve(openKey1.getCurve(), common));
    }

    @Test
    @SuppressWarnings("unchecked")
    void messageIsEncryptedAndDecryptedBack() throws Exception {
        // generate_table is private and static with three parameters, so it is looked up by exact
        // types and invoked with a null target.
        Method generateTable = Controller.class.getDeclaredMethod("generate_table", EllipticCurve.class,
                CurvePoint.class, BigInteger.class);
        generateTable.setAccessible(true);
        Map<Character, CurvePoint> table = (Map<Character, CurvePoint>) generateTable.invoke(null,
                Processor.getCurve(), Processor.getG(), Processor.getN());
        CurvePoint commonPoint = openKey1.getPoint();

        // 26 entries and 26 distinct points mean each letter maps to its own point, so decryption
        // can tell them apart.
        assertEquals(26, table.size());
        assertEquals(26, table.values().stream().distinct().count());
        String text = "abz";
        CurvePoint[] points = new CurvePoint[text.length()];
        for (int i = 0; i < text.length(); i++)
            points[i] = Processor.encrypt(text.charAt(i), commonPoint, table);
        // '1' has no entry in the table, and encrypt returns null for it.
        assertNull(Processor.encrypt('1', commonPoint, table));

        Message message = (Message) saveAndOpen(new Message(points, table));
        // The decryption key is the inverse of the common point's x modulo n; here openKey1's
        // point serves as the common point.
        BigInteger commonSecretKey = Processor.modInv(commonPoint.getX(), Processor.getN());
        StringBuilder result = new StringBuilder();
        for (CurvePoint point : message.getEncryptedText())
            result.append(Processor.decrypt(point, commonSecretKey, message.getTable()));
        assertEquals(text, result.toString());
    }
}
