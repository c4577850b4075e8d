/*
 * Turns a Java Card CryptoException into an ISO status word by adding a reason-specific offset to
 * a caller-chosen base, so each crypto failure leaves the card as its own status word.
 */
package cat.urv.crises.smartcard.elgamal;

import javacard.framework.ISOException;
import javacard.security.CryptoException;

public class Debug {

    /**
     * ISOException.throwIt always throws; for example, base 0x6A00 with ILLEGAL_VALUE yields
     * status word 0x6A21.
     */
    public static void showCase(CryptoException e, short base) {
        switch (e.getReason()) {
            case CryptoException.ILLEGAL_VALUE:
                ISOException.throwIt((short) (base + 0x21));
                break;
            case CryptoException.UNINITIALIZED_KEY:
                ISOException.throwIt((short) (base + 0x51));
                break;
            case CryptoException.NO_SUCH_ALGORITHM:
                ISOException.throwIt((short) (base + 0x41));
                break;
            case CryptoException.INVALID_INIT:
                ISOException.throwIt((short) (base + 0x31));
                break;
            case CryptoException.ILLEGAL_USE:
                ISOException.throwIt((short) (base + 0x11));
                break;
            // Any reason not listed above shares the offset 0x71.
            default:
                ISOException.throwIt((short) (base + 0x71));
                break;
        }
    }
}
