/*
 * Tests the card-side helpers without a card: how Configuration rounds bit sizes to bytes, how
 * Debug.showCase turns a CryptoException reason into a status word, and when ElGamalPublicKey
 * counts as initialised. Configuration sizes are static, so each test that depends on them sets
 * them first.
 */
package cat.urv.crises.smartcard.elgamal;

import static org.junit.jupiter.api.Assertions.*;

import javacard.framework.ISOException;
import javacard.security.CryptoException;

import org.junit.jupiter.api.Test;

class CardClassesTest {

    @Test
    void sizesRoundBitsUpToWholeBytes() {
        Configuration.setMaxSize((short) 2048);
        // 1025 bits need 129 bytes because 1025 / 8 = 128.125, which rounds up.
        Configuration.setCurrentSize((short) 1025);

        assertEquals(2048, Configuration.maxSizeInBits);
        assertEquals(256, Configuration.maxSizeInBytes);
        assertEquals(1025, Configuration.currentSizeInBits);
        assertEquals(129, Configuration.currentSizeInBytes);
    }

    @Test
    void showCaseThrowsTheStatusWordOfEachCryptoReason() {
        // Each pair is a reason and the offset added to the base 0x6A00. The unnamed reason 99
        // gives 0x71.
        short[][] reasonAndOffset = {
                {CryptoException.ILLEGAL_VALUE, 0x21},
                {CryptoException.UNINITIALIZED_KEY, 0x51},
                {CryptoException.NO_SUCH_ALGORITHM, 0x41},
                {CryptoException.INVALID_INIT, 0x31},
                {CryptoException.ILLEGAL_USE, 0x11},
                {(short) 99, 0x71}};
        for (short[] pair : reasonAndOffset) {
            ISOException thrown = assertThrows(ISOException.class,
                    () -> Debug.showCase(new CryptoException(pair[0]), (short) 0x6A00));
            assertEquals((short) (0x6A00 + pair[1]), thrown.getReason(), "reason " + pair[0]);
        }
    }

    @Test
    void publicKeyIsInitializedBySetKeyUntilCleared() {
        // getSize below reports the 16 set here, and it does not change when a one-byte key is
        // set.
        Configuration.setMaxSize((short) 16);
        ElGamalPublicKey key = new ElGamalPublicKey(ElGamalPublicProperties.getInstance());
        assertFalse(key.isInitialized());

        key.setKey(new byte[] {1});
        assertTrue(key.isInitialized());
        assertEquals(16, key.getSize());
        key.clearKey();
        assertFalse(key.isInitialized());

        // setKey also takes a MutableBigInteger, and false gives it a persistent array.
        MutableBigInteger y = new MutableBigInteger(false);
        y.copyValue(new byte[] {1, 2});
        key.setKey(y);
        assertTrue(key.isInitialized());
    }
}
