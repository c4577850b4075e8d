/*
 * Single-party broker: generateShare draws a private key x in [1, p - 2], generatePublicKey posts
 * g^x mod p under PUBLIC_KEY_TAG on the shared board, and getPrivateKeyShadow returns x. Calls
 * must follow init, generateShare, then generatePublicKey, since a null key makes modPow throw.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.SimpleMessage;

import encoding.utils.RandomnessUtils;

import exceptions.TagNotSupportedException;

import java.math.BigInteger;
import java.util.Random;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

// No threads
public class BasicElGamalJavaBroker implements Broker {


    private static final int MAX_ITERATIONS = 1000;
    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private BigInteger privateKey;
    private ThresholdElGamalPublicParameters parameters;
    private ShareholderInfo shareholderInfo; // TODO Use
    private ThresholdCryptographyEngine engine; // TODO Use
    private BulletinBoard bb = BulletinBoard.getInstance();


    public void init(ThresholdElGamalPublicParameters parameters,
                     ShareholderInfo shareholderInfo,
                     ThresholdCryptographyEngine engine)
    {
        this.parameters=parameters;
        this.shareholderInfo = shareholderInfo;
        this.engine = engine;
    }

    /**
     * With limit 0 the key comes from createInRange(p - 2); otherwise a limit-bit value is drawn
     * again until it is nonzero.
     */
    private BigInteger calculatePrivate(BigInteger p, Random random, int limit) {
        BigInteger pSub2 = p.subtract(TWO);
        BigInteger x;

        if (limit == 0)
            x = createInRange(pSub2, random);
        else
            do {
                x = new BigInteger(limit, 0, random);
            } while (x.equals(ZERO));
        return x;
    }

    /**
     * Draws numbers of the bit length of max until one lies in [1, max], for at most 1000 draws;
     * for example p = 23 gives max 21 and five-bit draws from 0 to 31, of which 1 to 21 pass.
     */
    private BigInteger createInRange(BigInteger max, Random random) {
        int maxLength = max.bitLength();

        BigInteger x;
        int count = 0;
        do {
            x = new BigInteger(maxLength, random);
            count++;
        } while ((x.equals(ZERO) || x.compareTo(max) > 0) && count != MAX_ITERATIONS);

        // Fallback value is one bit shorter than max and odd, so it is nonzero and below max.
        if (count == MAX_ITERATIONS)
            return new BigInteger(maxLength - 1, random).setBit(0);
        else
            return x;
    }
    @Override
    public void generateShare() throws TagNotSupportedException {

        privateKey = calculatePrivate(parameters.getP(), RandomnessUtils.getRandomGenerator(), 0);

    }

    @Override
    public void generatePublicKey() throws TagNotSupportedException {

        BigInteger publicKey = parameters.getG().modPow(privateKey, parameters.getP());

        // Encoded with toByteArray, which ElGamalPublicKey decodes back with the signed BigInteger
        // constructor.
        SimpleMessage publicKeyMessage = new SimpleMessage(publicKey.toByteArray());

        bb.addMessage(BBT.PUBLIC_KEY_TAG, publicKeyMessage);

    }

    @Override
    public BigInteger getPrivateKeyShadow() throws TagNotSupportedException {
        // A single party's shadow is its whole private key.
        return privateKey;
    }


}
