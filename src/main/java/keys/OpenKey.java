package keys;

import curves.CurvePoint;
import curves.EllipticCurve;

import java.io.Serializable;
import java.math.BigInteger;

//Открытый ключ
public class OpenKey implements Serializable {

    /**
     * Serializing this key also writes the curve, generator and point, so their classes must be
     * Serializable or writeObject throws NotSerializableException.
     */
    private final EllipticCurve curve; //Эллиптическая кривая
    private final CurvePoint generator;//Генератор
    private final CurvePoint point; //Точка
    private final BigInteger n;
    
    /**
     * Конструктор
     *
     * @param curve эллиптическая кривая
     * @param generator генератор
     * @param point точка
     * @param n целое число n
     */
    public OpenKey(EllipticCurve curve, CurvePoint generator, CurvePoint point, BigInteger n) {
        // Arguments are stored as given, with no null or consistency checks.
        this.curve = curve;
        this.generator = generator;
        this.point = point;
        this.n = n;
    }

    /**
     * Возвращает эллиптическую кривую
     *
     * @return кривая
     */
    public EllipticCurve getCurve() {
        return curve;
    }

    /**
     * Возвращает генератор
     *
     * @return генератор
     */
    public CurvePoint getGenerator() {
        return generator;
    }
    /**
     * Возвращает целое число
     *
     * @return целое число n
     */
    public BigInteger getN() {
        return n;
    }


    /**
     * Возвращает точку
     *
     * @return точка
     */
    public CurvePoint getPoint() {
        return point;
    }


    /**
     * Only the generator and point are printed; the curve and n are left out.
     */
    @Override
    public String toString() {
        return "Открытый ключ\n Генератор = " + generator
                + "\nТочка = " + point;
    }

}
