/*
 * Tests ElGamalOracle in the group p = 2579, g = 2. Encryption throws PublicKeyNotFoundException
 * until a key is on the shared board and then uses the first key posted. Decrypting with the
 * matching private key returns the message, even for the largest value below p.
 */
package threshold.parties.brokers;

import static org.junit.jupiter.api.Assertions.*;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.SimpleMessage;

import exceptions.PublicKeyNotFoundException;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;
import threshold.elgamal.entities.ElGamalCiphertext;

class ElGamalOracleTest {

    private static final BigInteger P = BigInteger.valueOf(2579);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final ElGamalPublicParameters PARAMS = new ElGamalPublicParameters(P, G, BigInteger.valueOf(1289));

    /**
     * Posts h = g^x mod p for the private key x, as toByteArray bytes under PUBLIC_KEY_TAG on the
     * shared board.
     */
    private static void postKey(long privateKey) throws Exception {
        BigInteger h = G.modPow(BigInteger.valueOf(privateKey), P);
        BulletinBoard.getInstance().addMessage(BBT.PUBLIC_KEY_TAG, new SimpleMessage(h.toByteArray()));
    }

    @Test
    void encryptionUsesTheFirstKeyOnTheBoardAndDecryptionUndoesIt() throws Exception {
        BigInteger message = BigInteger.valueOf(42);
        // This runs before any key is posted to the shared board.
        assertThrows(PublicKeyNotFoundException.class, () -> ElGamalOracle.elGamalEncrypt(message, PARAMS));

        postKey(1000);
        // A second key is posted, so a correct decryption with 1000 shows that the first key was
        // used.
        postKey(7);
        ElGamalCiphertext ciphertext = ElGamalOracle.elGamalEncrypt(message, PARAMS);

        assertEquals(message, ElGamalOracle.elGamalDecrypt(ciphertext, BigInteger.valueOf(1000), PARAMS));

        // The second component is reduced mod p, so its size tells nothing of the message.
        BigInteger largest = P.subtract(BigInteger.ONE);
        ElGamalCiphertext ofLargest = ElGamalOracle.elGamalEncrypt(largest, PARAMS);
        assertTrue(ofLargest.getC2().compareTo(P) < 0);
        assertEquals(largest, ElGamalOracle.elGamalDecrypt(ofLargest, BigInteger.valueOf(1000), PARAMS));
    }
}
