package cat.urv.crises.smartcard.elgamal;

import javacard.security.RandomData;

public class Configuration {

    /**
     * Generate keys directly from RAM.
     */
    public final static boolean inRAM = false;

    /**
     * Maximum bit size.
     */
    public static short maxSizeInBits;

    /**
     * Maximum bit size expressed in bytes.
     */
    public static short maxSizeInBytes;

    /**
     * Current bit size.
     */
    public static short currentSizeInBits;
    /**
     * Current bit size expressed in bytes.
     */
    public static short currentSizeInBytes;
    /**
     * Random number generator.
     */
    public static RandomData random;

    /**
     * Initialize the random number generator.
     */
    public static void init() {
        random = RandomData.getInstance(RandomData.ALG_SECURE_RANDOM);

    }

    /**
     * Set the maximum size, in bits, for the public/private keys, the DH
     * parameters and any other cryptographic parameter.
     *
     * @param maxBitPrecision the maximum size, in bits
     */
    public static void setMaxSize(short maxBitPrecision) {
        maxSizeInBits = maxBitPrecision;
        maxSizeInBytes = (short) (maxBitPrecision >> 3);
        if ((maxBitPrecision & 7) > 0) {
            maxSizeInBytes++;
        }
    }

    /**
     * Set current size, in bits, for the public/private keys, the DH
     * parameters and any other cryptographic parameter.
     *
     * @param bitPrecision the current size, in bits
     */
    public static void setCurrentSize(short bitPrecision) {
        currentSizeInBits = bitPrecision;
        currentSizeInBytes = (short) (bitPrecision >> 3);
        if ((bitPrecision & 7) > 0) {
            currentSizeInBytes++;
        }
    }
}
