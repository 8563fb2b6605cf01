package keys;

import java.io.Serializable;
import java.math.BigInteger;

//Закрытый ключ
public class SecretKey implements Serializable {

    private final BigInteger key; //Ключ

    /**
     * Конструктор
     *
     * @param key ключ
     */
    public SecretKey(BigInteger key) {
        this.key = key;
    }

    /**
     * Возвращает ключ
     *
     * @return ключ
     */
    public BigInteger getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Закрытый ключ\nКлюч = " + key;
    }

}
