package cat.urv.crises.smartcard.elgamal;

import javacard.framework.JCSystem;
import javacard.framework.Util;

/**
 * A big-endian unsigned number of Configuration.maxSizeInBytes bytes.
 */
public class MutableBigInteger {

    private final byte[] value;

    /**
     * @param inRAM true for a transient array, false for a persistent one
     */
    public MutableBigInteger(boolean inRAM) {
        if (inRAM) {
            value = JCSystem.makeTransientByteArray(Configuration.maxSizeInBytes, JCSystem.CLEAR_ON_RESET);
        } else {
            value = new byte[Configuration.maxSizeInBytes];
        }
    }

    /**
     * Copies the number right-aligned and zero-fills the bytes before it.
     *
     * @param newValue the number as a big-endian byte array
     */
    public void copyValue(byte[] newValue) {
        short offset = (short) (value.length - newValue.length);
        Util.arrayFillNonAtomic(value, (short) 0, offset, (byte) 0);
        Util.arrayCopyNonAtomic(newValue, (short) 0, value, offset, (short) newValue.length);
    }

    public void copyValue(MutableBigInteger other) {
        copyValue(other.value);
    }

    public void clear() {
        Util.arrayFillNonAtomic(value, (short) 0, (short) value.length, (byte) 0);
    }
}
