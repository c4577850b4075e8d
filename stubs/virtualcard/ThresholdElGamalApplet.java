/*
 * Stand-in for the smart card: the applet that answers the APDUL commands of
 * ThresholdElGamalJavaCardBroker, doing the work with java.math.BigInteger. It runs on jCardSim in
 * the reader of VirtualCardProvider.
 */
package virtualcard;

import cat.urv.crises.smartcard.elgamal.Configuration;

import java.math.BigInteger;
import java.util.Arrays;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

public class ThresholdElGamalApplet extends Applet {

    /** Class byte of the last chunk of SEND_P, SEND_Q and SEND_G; 0x90 means more follow. */
    private static final byte LAST_CHUNK = (byte) 0x80;
    /** Status word of a part that more parts follow, fetched with SEND_MORE. */
    private static final short MORE_DATA = (short) 0xFFC0;
    private static final int PART_SIZE = 256;

    private BigInteger p, q, g, x, y;
    private int t, n;
    private BigInteger[] coefficients;
    private BigInteger[] shares;

    /** The chunks received so far, most significant first. */
    private byte[] received = new byte[0];
    /** An answer whose first remaining bytes are still to be sent. */
    private byte[] pending;
    private int remaining;

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        Configuration.init();
        new ThresholdElGamalApplet().register();
    }

    @Override
    public void process(APDU apdu) {
        if (selectingApplet()) {
            return;
        }
        byte[] buffer = apdu.getBuffer();
        switch (buffer[ISO7816.OFFSET_INS]) {
            case 0x10: // INIT_2048
                short bits = Util.getShort(buffer, ISO7816.OFFSET_P1);
                Configuration.setMaxSize(bits);
                Configuration.setCurrentSize(bits);
                break;
            case 0x20: // SEND_P
                p = receive(apdu);
                break;
            case 0x21: // SEND_Q
                q = receive(apdu);
                break;
            case 0x22: // SEND_G
                g = receive(apdu);
                break;
            case 0x23: // SEND_T_N
                t = buffer[ISO7816.OFFSET_P1] & 0xFF;
                n = buffer[ISO7816.OFFSET_P2] & 0xFF;
                break;
            case 0x30: // PRIVATE_KEY_COMPUTE: x in [1, p-2]
                BigInteger max = p.subtract(BigInteger.TWO);
                do {
                    x = random(max.bitLength());
                } while (x.signum() == 0 || x.compareTo(max) > 0);
                break;
            case 0x31: // PUBLIC_KEY_COMPUTE
                y = g.modPow(x, p);
                break;
            case 0x32: // GENERATE_COEFFICIENTS
                coefficients = new BigInteger[t];
                coefficients[0] = x;
                for (int j = 1; j < t; j++) {
                    coefficients[j] = random(p.bitLength());
                }
                break;
            case 0x33: // EVALUATE_POLYNOMIAL
            case 0x34: // GENERATE_SHARES: f(1)..f(n) over the integers, nothing reduced
                shares = new BigInteger[n];
                for (int k = 0; k < n; k++) {
                    BigInteger point = BigInteger.valueOf(k + 1);
                    shares[k] = BigInteger.ZERO;
                    for (int j = t - 1; j >= 0; j--) {
                        shares[k] = shares[k].multiply(point).add(coefficients[j]);
                    }
                }
                break;
            case 0x40: // GET_PK
                answer(apdu, unsigned(y));
                break;
            case 0x41: // GET_SK_SHARE, P1 = recipient index
                answer(apdu, unsigned(shares[buffer[ISO7816.OFFSET_P1] & 0xFF]));
                break;
            case (byte) 0xC0: // SEND_MORE
                sendPart(apdu);
                break;
            default:
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    /**
     * Puts the chunk before those received, since the least significant one comes first, and
     * returns the unsigned value received so far.
     */
    private BigInteger receive(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        short length = apdu.setIncomingAndReceive();
        byte[] value = Arrays.copyOfRange(buffer, ISO7816.OFFSET_CDATA, ISO7816.OFFSET_CDATA + length + received.length);
        System.arraycopy(received, 0, value, length, received.length);
        received = value;
        BigInteger number = new BigInteger(1, received);
        if (buffer[ISO7816.OFFSET_CLA] == LAST_CHUNK) {
            received = new byte[0];
        }
        return number;
    }

    private BigInteger random(int bitLength) {
        byte[] bytes = new byte[(bitLength + 7) / 8];
        Configuration.random.generateData(bytes, (short) 0, (short) bytes.length);
        return new BigInteger(1, bytes).shiftRight(bytes.length * 8 - bitLength);
    }

    /** The value's bytes without a sign byte, as the card holds numbers unsigned. */
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private void answer(APDU apdu, byte[] bytes) {
        pending = bytes;
        remaining = bytes.length;
        sendPart(apdu);
    }

    /**
     * Sends the last of the bytes not yet sent, at most PART_SIZE, with status FFC0 while more
     * remain.
     */
    private void sendPart(APDU apdu) {
        short length = (short) Math.min(PART_SIZE, remaining);
        remaining -= length;
        Util.arrayCopyNonAtomic(pending, (short) remaining, apdu.getBuffer(), (short) 0, length);
        apdu.setOutgoingAndSend((short) 0, length);
        if (remaining > 0) {
            ISOException.throwIt(MORE_DATA);
        }
    }
}
