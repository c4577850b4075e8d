/*
 * ElGamal over the group mod p: encryption reads the public key h from the bulletin board and
 * returns (g^r, m * h^r) mod p for a fresh random r, and decryption divides c2 by c1^x mod p using
 * the private key x.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.Message;

import encoding.utils.RandomnessUtils;

import exceptions.PublicKeyNotFoundException;
import exceptions.TagNotSupportedException;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Random;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;
import threshold.elgamal.entities.ElGamalCiphertext;
import threshold.elgamal.entities.ElGamalPublicKey;

public class ElGamalOracle {


    public static ElGamalCiphertext elGamalEncrypt(BigInteger message, ElGamalPublicParameters params) throws PublicKeyNotFoundException, TagNotSupportedException, NoSuchAlgorithmException {
        // Only the first message the iterator yields under PUBLIC_KEY_TAG is used; an empty tag
        // raises PublicKeyNotFoundException.
        Iterator<Message> iterator =BulletinBoard.getInstance().getMessageIteratorByTag(BBT.PUBLIC_KEY_TAG);
        if (!iterator.hasNext())
            throw new PublicKeyNotFoundException();

        byte[] rawPublicKey=iterator.next().getMessage();
        ElGamalPublicKey publicKey = new ElGamalPublicKey(rawPublicKey,params);

        BigInteger p = params.getP();
        BigInteger g = params.getG();

        Random random = RandomnessUtils.getRandomGenerator();

        // r is drawn uniformly below 2 to the bit length of p.
        BigInteger blindingFactor = new BigInteger(p.bitLength(), random);

        BigInteger c1 = g.modPow(blindingFactor, p);
        BigInteger c2Factor = publicKey.getH().modPow(blindingFactor, p);
        // With h = g^x mod p, the value c1^x mod p equals h^r mod p, which elGamalDecrypt inverts.
        BigInteger c2 = message.multiply(c2Factor).mod(p);

        return new ElGamalCiphertext(c1,c2);
    }

    /**
     * Example: p = 23, g = 5, x = 6, so h = 8. With r = 3 and m = 4, c1 = 10 and c2 = 4*6 mod 23 = 1.
     * Then 10^6 mod 23 = 6, whose inverse is 4, and 1*4 mod 23 = 4.
     */
    public static BigInteger elGamalDecrypt(ElGamalCiphertext ciphertext, BigInteger privateKey, ElGamalPublicParameters params) {

        BigInteger c1=ciphertext.getC1();
        BigInteger c2=ciphertext.getC2();

        BigInteger p = params.getP();

        BigInteger c1Res=c1.modPow(privateKey, p);
        // The result is reduced mod p, so only messages in [0, p) come back unchanged; modInverse
        // throws ArithmeticException when c1^x mod p has no inverse, such as zero.
        BigInteger m = c2.multiply(c1Res.modInverse(p)).mod(p);

        return m;
    }

}
