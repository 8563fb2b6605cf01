/*
 * Runs the JavaFX window's actions for an elliptic-curve tool: key generation, signing and
 * checking text files, deriving a shared point from two key pairs, and encrypting or decrypting
 * lowercase text with that point. Each public action asks for its inputs through file choosers in
 * a fixed order. It reads key, point, signature and message files through a restricted object
 * stream, passes the work to Processor, and writes results back by Java serialization. The helpers
 * return null or false after showing their own dialog, so callers just stop. Every dialog and
 * chooser is owned by generateKeysButton's window.
 */
package forms;

import curves.CurvePoint;
import curves.EllipticCurve;

import helper.DigitalSignature;
import helper.Message;
import helper.Processor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import keys.OpenKey;
import keys.SecretKey;

import org.controlsfx.dialog.Dialogs;

/**
 * Holds no state of its own beyond the injected buttons; each action reads what it needs from
 * files at call time, so actions can run in any order.
 */
public class Controller {

    public Button lookPublicKeyButton;
    public Button lookSignButton;
    public Button signerButton;
    public Button checkSignButton;
    /**
     * This is the only button the class reads: its scene's window owns every dialog and file
     * chooser, so it must be attached to a shown scene before any action or helper runs.
     */
    public Button generateKeysButton;
    public Button lookPrivateKeyButton;
    public Button generateCommonPointButton;

    /**
     * Генерирует SecretKey и OpenKey, а затем сохраняет их в файл.
     */
    public void generate_keys() {
        // The secret key is saved before the open key is derived. If the user cancels the first
        // save, nothing else happens. If the user cancels only the second save, the secret key
        // file stays on disk with no matching open key file.
        try {
            // генерация закрытого ключа
            SecretKey secretKey = Processor.generate_secret_key();
            // save_secret_key has already shown the cancel or error dialog, so a false return just
            // ends the action without a second message.
            if (!save_secret_key(secretKey))
                return;

            // генерация открытого ключа
            OpenKey openKey = Processor.generate_open_key(secretKey);
            if (!save_open_key(openKey))
                return;

            show_message("Ключи успешно сгенерированы!");
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Проверяет подпись документа
     */
    public void check_sign() {
        // Asks for three files in order: the text, then the signer's open key, then the signature.
        // A cancel or read error at any step ends the check before Processor is called.
        try {
            // открытие текстового файла
            StringBuilder text = open_txt();
            if (text == null)
                return;

            // открытие открытого ключа пользователя
            OpenKey openKey = open_open_key();
            if (openKey == null)
                return;

            // открытие файла подписи
            DigitalSignature digitalSignature = open_signature();
            if (digitalSignature == null)
                return;

            // проверка подписи
            boolean result = Processor.checkSign(digitalSignature, openKey, text);
            // Only a completed check reaches these dialogs; exceptions thrown inside
            // Processor.checkSign land in the catch below and show the generic error instead.
            if (result)
                show_message("Подпись принята!");
            else
                show_message("Подпись отклонена!");
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Подписывает документ
     */
    public void sign() {
        // Asks for the text, then the open key, then the secret key. The signature is only
        // produced once all three are loaded.
        try {
            // открытие текстового файла
            StringBuilder text = open_txt();
            if (text == null)
                return;

            // открытие открытого ключа пользователя
            OpenKey openKey = open_open_key();
            if (openKey == null)
                return;

            // открытие закрытого ключа пользователя
            SecretKey secretKey = open_secret_key();
            if (secretKey == null)
                return;

            // подпись документа
            DigitalSignature digitalSignature = Processor.sign(text, openKey, secretKey);
            // A null signature from Processor ends the action silently; no file chooser is opened
            // and no dialog is shown.
            if (digitalSignature == null)
                return;

            // сохранение файла подписи
            if (!save_signature(digitalSignature))
                return;

            show_message("Документ был успешно подписан!");
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Позволяет просмотреть открытый ключ
     */
    public void look_open_key() {
        try {
            // открытие открытого ключа
            OpenKey openKey = open_open_key();
            if (openKey == null)
                return;

            // The dialog shows whatever OpenKey.toString returns, so the on-screen format depends
            // entirely on that class.
            show_message(openKey.toString());
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Позволяет просмотреть закрытый ключ пользователя
     */
    public void look_secret_key() {
        try {
            // открытие закрытого ключа пользователя
            SecretKey secretKey = open_secret_key();
            if (secretKey == null)
                return;

            // Displays the secret key's toString in a plain information dialog, the same way the
            // open key is shown.
            show_message(secretKey.toString());
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Позволяет просмотреть подпись документа
     */
    public void look_sign() {
        try {
            // открытие подписи
            DigitalSignature digitalSignature = open_signature();
            if (digitalSignature == null)
                return;

            // Same display path as the keys: the loaded object's toString goes straight into an
            // information dialog.
            show_message(digitalSignature.toString());
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
        }
    }

    /**
     * Генерирует общую точку для двух пользователей
     */
    public void generate_common_point() {
        // открытие закрытого ключа первого пользователя
        SecretKey secretKey1 = open_secret_key();
        // Four open dialogs follow in a set order: first user's secret key, first user's open key,
        // second user's secret key, second user's open key. The secret-key and open-key choosers
        // have identical titles for both users, so the user must follow this order.
        if (secretKey1 == null)
            return;

        // открытие открытого ключа первого пользователя
        OpenKey openKey1 = open_open_key();
        if (openKey1 == null)
            return;

        // открытие закрытого ключа второго пользователя
        SecretKey secretKey2 = open_secret_key();
        if (secretKey2 == null)
            return;

        // открытие открытого ключа второго пользователя
        OpenKey openKey2 = open_open_key();
        // Unlike the other public actions, this method has no try/catch, so an exception from
        // Processor.generate_common_point propagates to the caller. A false return from
        // save_common_point, whether from a cancel or a write error, is followed by the cancel
        // dialog.
        if (openKey2 == null)
            return;

        // генерация общей точки
        CurvePoint common = Processor.generate_common_point(openKey1, secretKey1, openKey2, secretKey2);

        // сохранение
        if (!save_common_point(common))
            show_cancelled_message();
        else
            show_message("Точка успешно сгенерирована");
    }

    /**
     * Шифрует сообщение
     */
    public void encrypt_message() {
        // открытие текстового файла
        StringBuilder message = open_txt();
        // open_txt returns null on both cancel and read error, so an unselected file ends
        // encryption without a cancel dialog.
        if (message == null)
            return;

        // перевод в нижний регистр
        message = new StringBuilder(new String(message).toLowerCase());

        // открытие общей точки
        CurvePoint commonPoint = open_common_point();
        // The point is read only after the text, so a cancelled point file discards the text that
        // was already loaded.
        if (commonPoint == null)
            return;

        // генерация таблицы
        Map<Character, CurvePoint> table = generate_table(Processor.getCurve(), Processor.getG(), Processor.getN());

        // сборка сообщения
        CurvePoint[] points = new CurvePoint[message.length()];
        // Each character is encrypted on its own against the same common point and table. The text
        // was lowercased first, so for example "Ab" is encrypted as 'a' then 'b', and both can
        // match the a-z table keys.
        for (int i = 0; i < message.length(); i++) {
            // получение i-ой буквы
            Character c = message.charAt(i);

            // шифрование буквы
            points[i] = Processor.encrypt(c, commonPoint, table);

            // проверка на null
            if (points[i] == null) {
                // Stops at the first character Processor cannot encrypt; nothing is saved, and the
                // points already computed are discarded.
                show_message("Невозможно зашифровать сообщение!\n" +
                        "Возможно, оно имеет слишком большую длину\n" +
                        "или содержит недопустимые символы!");
                return;
            }
        }

        // сборка зашифрованного сообщения
        Message result = new Message(points, table);

        // сохранение сообщения в файл
        if (!save_encrypted_message_in_file(result))
            show_cancelled_message();
        else
            show_message("Сообщение успешно зашифровано!");
    }

    /**
     * Расшифровивает сообщение
     */
    public void decrypt_message() {
        // открытие файла с зашифрованным сообщением
        Message message = open_encrypted_message();
        // The message file carries its own table, written by encrypt_message, so decryption only
        // needs that file plus the common point.
        if (message == null)
            return;

        // открытие общей точки
        CurvePoint commonPoint = open_common_point();
        // The next step derives the key from the modular inverse of the point's x coordinate
        // modulo n. Each encrypted point is then decrypted with that key and the table from the
        // message file.
        if (commonPoint == null)
            return;

        // вычисление общего секретного ключа
        BigInteger commonSecretKey = Processor.modInv(commonPoint.getX(), Processor.getN());

        // извлечение таблицы и сообщения
        Map<Character, CurvePoint> table = message.getTable();
        // The encrypted points come back in the order encrypt_message stored them, so appending
        // each result rebuilds the text in sequence.
        CurvePoint[] points = message.getEncryptedText();

        // расшифровка сообщения
        StringBuilder result = new StringBuilder("");
        // Any point Processor cannot map back to a character aborts the whole run; a partially
        // decrypted text is never saved.
        for (CurvePoint point : points) {
            // расшифровка
            Character c = Processor.decrypt(point, commonSecretKey, table);

            // проверка результата
            if (c == null) {
                show_message("Невозможно расшифровать сообщение!");
                return;
            }

            // добавление
            result.append(c);
        }

        // The text is written with FileWriter's default charset, matching how open_txt reads with
        // the default charset on the same platform.
        if (!save_message_in_txt(result))
            show_cancelled_message();
        else
            show_message("Сообщение успешно расшифровано!");
    }

    /**
     * Просто сообщение об ошибке.
     */
    private void show_error_message() {
        // Shown by the catch blocks across the class; it carries no detail, and the stack trace
        // goes to standard error instead.
        Dialogs.create()
                .owner(generateKeysButton.getScene().getWindow())
                .title(null)
                .masthead(null)
                .message("Произошла ошибка! Пожалуйста, повторите!")
                .showError();
    }

    /**
     * Если пользователь отменяет операцию.
     */
    private void show_cancelled_message() {
        // Shown when a chooser is closed without a file; the save helpers and most open helpers
        // call it themselves, so callers do not repeat it.
        Dialogs.create()
                .owner(generateKeysButton.getScene().getWindow())
                .title(null)
                .masthead(null)
                .message("Действие отменено пользователем!")
                .showInformation();
    }

    /**
     * Выводит message.
     *
     * @param message - сообщение
     */
    private void show_message(String message) {
        // Shared by every action for results and text displays; it always uses the information
        // style, even for rejections such as a refused signature.
        Dialogs.create()
                .owner(generateKeysButton.getScene().getWindow())
                .title(null)
                .masthead(null)
                .message(message)
                .showInformation();
    }

    /**
     * Сохраняет закрытый ключ.
     *
     * @param secretKey - закрытый ключ
     * @return true, если сохранение прошло успешно
     */
    private boolean save_secret_key(SecretKey secretKey) {
        // This chooser sets no extension filter, unlike the signature, point and message save
        // dialogs, but the extension is still forced below.
        try {
            FileChooser fileChooser = new FileChooser();

            fileChooser.setInitialFileName("Закрытый ключ.privatekey");
            fileChooser.setTitle("Сохраните закрытый ключ");

            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());
            if (file == null) {
                show_cancelled_message();
                return false;
            }
            // A name without the extension gets it appended: choosing "mykey" writes
            // "mykey.privatekey", which the .privatekey filter in open_secret_key then matches.
            if (!file.getName().endsWith(".privatekey")) file = new File(file.getPath() + ".privatekey");

            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // The key is written with standard Java serialization, so reading it back requires
            // SecretKey's class to remain compatible with the version that wrote it.
            oos.writeObject(secretKey);

            // Flushing and closing push the object stream's buffered bytes to the file before true
            // is returned.
            oos.flush();
            oos.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Сохраняет открытый ключ на диск.
     *
     * @param openKey открытый ключ
     * @return true, если сохранение прошло успешно
     */
    private boolean save_open_key(OpenKey openKey) {
        // Same save path as the secret key: choose a file, force the extension, then serialize the
        // object.
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Сохраните открытый ключ");
            fileChooser.setInitialFileName("Открытый ключ.publickey");

            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());
            if (file == null) {
                show_cancelled_message();
                return false;
            }
            // Forcing .publickey keeps the file visible under the filter used by open_open_key.
            if (!file.getName().endsWith(".publickey")) file = new File(file.getPath() + ".publickey");

            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(openKey);

            oos.flush();
            oos.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Сохраняет подпись.
     *
     * @param digitalSignature файл-подпись
     * @return true если сохранение успешно
     */
    private boolean save_signature(DigitalSignature digitalSignature) {
        try {
            FileChooser fileChooser = new FileChooser();

            // The filter list is cleared first, so this single filter is the only one offered in
            // the dialog.
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Подпись (*.signature)", "*.signature");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            fileChooser.setTitle("Сохраните подпись");
            fileChooser.setInitialFileName("подпись.signature");
            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return false;
            }
            // For example "doc" becomes "doc.signature", the extension open_signature filters on.
            if (!file.getName().endsWith(".signature")) file = new File(file.getPath() + ".signature");

            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(digitalSignature);

            oos.flush();
            oos.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Сохраняет общую точку.
     *
     * @param point - точка
     * @return true, если сохранение прошло успешно
     */
    private boolean save_common_point(CurvePoint point) {
        try {
            FileChooser fileChooser = new FileChooser();

            // Restricts the dialog to .commonPoint files, the extension open_common_point looks
            // for.
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Общая точка (*.commonPoint)", "*.commonPoint");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            fileChooser.setTitle("Сохраните точку");
            fileChooser.setInitialFileName("точка.commonPoint");
            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return false;
            }
            // The extension is appended only when it is missing, so "точка.commonPoint" is kept as
            // is.
            if (!file.getName().endsWith(".commonPoint")) file = new File(file.getPath() + ".commonPoint");

            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // The point is stored as one serialized CurvePoint, which open_common_point casts back
            // after reading.
            oos.writeObject(point);

            oos.flush();
            oos.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Сохраняет расшифрованное сообщение в текстовый файл.
     *
     * @param message - расшифрованное сообщение
     * @return true если сохранение успешно
     */
    private boolean save_message_in_txt(StringBuilder message) {
        try {
            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TXT файл (*.txt)", "*.txt");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);
            fileChooser.setTitle("Сохраните сообщение");
            fileChooser.setInitialFileName("сообщение.txt");

            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());
            if (file == null) {
                show_cancelled_message();
                return false;
            }
            if (!file.getName().endsWith(".txt"))
                file = new File(file.getPath() + ".txt");

            // Writes plain text rather than a serialized object, so the decrypted result can be
            // opened in any editor.
            FileWriter fw = new FileWriter(file);
            fw.write(message.toString());

            fw.flush();
            fw.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Сохраняет зашифрованное сообщение.
     *
     * @param message - сообщение
     * @return true, если сохранение прошло успешно
     */
    private boolean save_encrypted_message_in_file(Message message) {
        // The saved Message holds both the encrypted points and the random table, which
        // decrypt_message needs to map points back to letters.
        try {
            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Сообщение (*.message)", "*.message");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);
            fileChooser.setTitle("Сохраните сообщение");
            fileChooser.setInitialFileName("сообщение.message");

            File file = fileChooser.showSaveDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return false;
            }
            // Matches the .message filter used by open_encrypted_message.
            if (!file.getName().endsWith(".message")) file = new File(file.getPath() + ".message");

            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(message);

            oos.flush();
            oos.close();

            return true;
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Открывает текстовый файл.
     *
     * @return содержимое файла
     */
    private StringBuilder open_txt() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Выберите текстовый файл");

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Текстовые файлы (*.txt)", "*.txt");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());
            // Unlike the other open helpers, a cancelled choice returns null without the cancel
            // dialog.
            if (file == null)
                return null;

            // The whole file is read into memory and decoded with the platform default charset, so
            // text written in a different encoding may decode differently.
            return new StringBuilder(new String(Files.readAllBytes(file.toPath())));
        } catch (Exception ex) {
            ex.printStackTrace();
            show_error_message();
            return null;
        }
    }

    /**
     * Открывает открытый ключ.
     *
     * @return открытый ключ
     */
    private OpenKey open_open_key() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Выберите открытый ключ");

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Открытые ключи (*.publickey)", "*.publickey");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());
            if (file == null) {
                show_cancelled_message();
                return null;
            }

            // try-with-resources closes both streams even if reading fails. A file holding another
            // serialized type fails the cast with ClassCastException, which the outer catch
            // reports as an error.
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream oin = new_object_input_stream(fis)) {
                return (OpenKey) oin.readObject();
            }
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Открывает общую точку.
     *
     * @return точка
     */
    private CurvePoint open_common_point() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Выберите общую точку");

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Общие точки (*.commonPoint)", "*.commonPoint");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return null;
            }

            // Reads through the restricted stream, so a file naming a class outside the allowed
            // packages fails with InvalidClassException and is shown as an error.
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream oin = new_object_input_stream(fis)) {
                return (CurvePoint) oin.readObject();
            }
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Открывает закрытый ключ.
     *
     * @return закрытый ключ
     */
    private SecretKey open_secret_key() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Выберите закрытый ключ");

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Закрытые ключи (*.privatekey)", "*.privatekey");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return null;
            }

            // The secret key is read the same way as the open key; only the cast target differs.
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream oin = new_object_input_stream(fis)) {
                return (SecretKey) oin.readObject();
            }
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Открывает файл подписи.
     *
     * @return подпись
     */
    private DigitalSignature open_signature() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Выберите файл с подписью");

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Подпись (*.signature)", "*.signature");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());
            if (file == null) {
                show_cancelled_message();
                return null;
            }

            // Stack trace is printed before the dialog here, the reverse of most helpers; the
            // outcome is the same null return.
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream oin = new_object_input_stream(fis)) {
                return (DigitalSignature) oin.readObject();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            show_error_message();
            return null;
        }
    }

    /**
     * Открывает зашифрованное сообщение.
     *
     * @return сообщение
     */
    private Message open_encrypted_message() {
        try {
            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Сообщение (*.message)", "*.message");
            fileChooser.getExtensionFilters().clear();
            fileChooser.getExtensionFilters().add(extFilter);

            fileChooser.setTitle("Выберите сообщение");
            // An initial file name is set on an open dialog here as well, pre-filling the
            // suggested name.
            fileChooser.setInitialFileName("сообщение.message");

            File file = fileChooser.showOpenDialog(generateKeysButton.getScene().getWindow());

            if (file == null) {
                show_cancelled_message();
                return null;
            }

            // If the chosen name lacks .message and no such file exists, the extension is
            // appended: "msg" becomes "msg.message". An existing file is opened as chosen.
            if (!file.getName().endsWith(".message") && !file.exists()) file = new File(file.getPath() + ".message");

            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new_object_input_stream(fis)) {
                return (Message) ois.readObject();
            }
        } catch (Exception ex) {
            show_error_message();
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Создаёт поток чтения объектов, допускающий только классы программы
     * и базовые классы java.lang, java.math и java.util.
     *
     * @param in входной поток
     * @return поток чтения объектов
     */
    private static ObjectInputStream new_object_input_stream(InputStream in) throws IOException {
        // An anonymous subclass limits which classes deserialization may load; every open helper
        // in this class reads through it.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is resolved first, so a class that cannot be found fails with
                // ClassNotFoundException before the package check runs.
                Class<?> cls = super.resolveClass(desc);
                Class<?> base = cls;
                // Array types are unwrapped to their element type: CurvePoint[][] is checked as
                // CurvePoint, and int[] ends at the primitive int.
                while (base.isArray())
                    base = base.getComponentType();
                // Primitive element types, such as byte in a BigInteger's magnitude, carry no
                // class to restrict and are accepted directly.
                if (base.isPrimitive())
                    return cls;
                String name = base.getName();
                // java.math is needed for BigInteger values, java.util for the HashMap table inside
                // Message, and the field. prefix for the GF2NField inside an OpenKey's curve.
                // Removing a prefix makes saved files of that shape unreadable.
                if (name.startsWith("java.lang.") || name.startsWith("java.math.") || name.startsWith("java.util.")
                        || name.startsWith("curves.") || name.startsWith("field.") || name.startsWith("helper.")
                        || name.startsWith("keys."))
                    return cls;
                // Rejecting the class aborts readObject; the calling helper's catch turns this
                // into the generic error dialog and a null result.
                throw new InvalidClassException(desc.getName(), "Недопустимый класс");
            }
        };
    }

    /**
     * Генерирует таблицу для псевдошифртекста.
     *
     * @param curve эллиптическая кривая
     * @param G     базовая точка
     * @return таблица a-z
     */
    private static Map<Character, CurvePoint> generate_table(EllipticCurve curve, CurvePoint G, BigInteger n) {
        // объявляем таблицу
        Map<Character, CurvePoint> alphabetTable = new HashMap<>();

        // начинаем с буквы a; каждой букве присваиваем уникальную случайную точку
        Character symbol = 'a';

        // Runs once per letter 'a' through 'z', so the finished table always has 26 entries.
        while (symbol <= 'z') {
            CurvePoint corresponding;
            // Keeps drawing multipliers until the product is neither the infinity point nor
            // already assigned to an earlier letter, so no two letters share a point.
            do {
                // The multiplier has n's bit length, so it is uniform over 0 to 2^bits − 1 and can
                // be zero or exceed n; the loop condition, not the range, rules out an infinity
                // result.
                BigInteger randomMultiplier = new BigInteger(n.bitLength(), new SecureRandom());
                corresponding = curve.multiplyPoint(G, randomMultiplier);
                // values().contains scans the map linearly and relies on CurvePoint's equals, so
                // uniqueness holds only as far as equals compares coordinates.
                if (alphabetTable.values().contains(corresponding))
                    corresponding = null;
            } while (corresponding == null || corresponding.isInfinity());
            // symbol++ unboxes, increments and reboxes the Character; after 'z' it becomes '{',
            // which ends the loop.
            alphabetTable.put(symbol++, corresponding);
        }

        // The table is random per call, so two encryptions of the same text give different points,
        // and only the stored table can decode each one.
        return alphabetTable;
    }
}
