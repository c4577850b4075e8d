/*
 * Checks that a broker with threshold 1 of 1 generates a share and a public key, and that its
 * private key shadow decrypts a message encrypted through ElGamalOracle.
 */
package threshold.parties.brokers;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;
import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.BasicShareholderInfo;
import threshold.elgamal.entities.ElGamalCiphertext;

class BasicElGamalJavaBrokerTest {

    @Test
    void thePrivateKeyShadowDecryptsUnderThePostedKey() throws Exception {
        ThresholdElGamalPublicParameters params = new ThresholdElGamalPublicParameters(
                new ElGamalPublicParameters(BigInteger.valueOf(2579), BigInteger.TWO, BigInteger.valueOf(1289)), 1, 1);
        BasicElGamalJavaBroker broker = new BasicElGamalJavaBroker();
        broker.init(params, new BasicShareholderInfo(0), null);
        // The share is generated before the public key, which is the order this broker is driven
        // in.
        broker.generateShare();
        broker.generatePublicKey();

        BigInteger message = BigInteger.valueOf(42);
        ElGamalCiphertext ciphertext = ElGamalOracle.elGamalEncrypt(message, params);

        assertEquals(message, ElGamalOracle.elGamalDecrypt(ciphertext, broker.getPrivateKeyShadow(), params));
    }
}
