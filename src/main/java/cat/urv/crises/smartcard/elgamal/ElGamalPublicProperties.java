package cat.urv.crises.smartcard.elgamal;

/**
 * This class hold the global ElGamal parameters.
 */
public class ElGamalPublicProperties {
    /**
     * The ElGamal generator g.
     */
    public final MutableBigInteger g;
    /**
     * The ElGamal large prime p.
     */
    public final MutableBigInteger p;
    /**
     * The value p - 1.
     */
    public final MutableBigInteger p1;
    /**
     * The ElGamal parameter q.
     */
    public final MutableBigInteger q;

    /**
     * The ElGamal public properties instance of the class. This follows the singleton design pattern.
     */
    private static ElGamalPublicProperties instance = null;

    /**
     * The method that retrieves the singleton instance.
     *
     * @return the singleton instance.
     */
    public static ElGamalPublicProperties getInstance() {
        if (instance == null) {
            instance = new ElGamalPublicProperties();
        }
        return instance;
    }

    /**
     * Default constructor. Use getInstance() to obtain the shared instance.
     */
    protected ElGamalPublicProperties() {
        g = new MutableBigInteger(false);
        p = new MutableBigInteger(false);
        p1 = new MutableBigInteger(false);
        q = new MutableBigInteger(false);
    }

    public void clear() {
        p.clear();
        p1.clear();
        g.clear();
        q.clear();
    }
}
