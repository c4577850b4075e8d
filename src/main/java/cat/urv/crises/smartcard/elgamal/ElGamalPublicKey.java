package cat.urv.crises.smartcard.elgamal;

import javacard.security.PublicKey;

/**
 * This class holds an ElGamal public key together with its public properties.
 */
public class ElGamalPublicKey implements PublicKey {

    /**
     * The public exponent component y.
     */
    private final MutableBigInteger y;
    private final ElGamalPublicProperties props;
    private boolean initialized = false;

    /**
     * Creates an uninitialized public key bound to the given public properties.
     */
    public ElGamalPublicKey(final ElGamalPublicProperties props) {
        this.y = new MutableBigInteger(false);
        this.props = props;
    }

    /**
     * Function that returns the public key.
     *
     * @return the public key
     */
    public MutableBigInteger getPublicKey() {
        return y;
    }

    /**
     * Returns instance of the public properties.
     *
     * @return instance of the public properties
     */
    public ElGamalPublicProperties getProperties() {
        return props;
    }

    public void setKey(final MutableBigInteger newKey) {
        y.copyValue(newKey);
        initialized = true;
    }

    /**
     * Sets the public key.
     *
     * @param newKey the public key as a byte array
     */
    public void setKey(final byte[] newKey) {
        y.copyValue(newKey);
        initialized = true;
    }

    /**
     * Size of the key, in bits.
     *
     * @return size of the key, in bits
     */
    public short getSize() {
        return Configuration.maxSizeInBits;
    }

    public void clearKey() {
        initialized = false;
    }

    public byte getType() {
        return 0;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
