/*
 * Tests Shamir sharing in the group p = 2579, q = 1289, g = 2, with threshold 3 and 5 holders. Any
 * three shares rebuild the secret, two shares almost never do, and each public share is g raised
 * to its share mod p.
 */
package garrario;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;
import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;

class ShamirGarraRioTest {

    private static final BigInteger P = BigInteger.valueOf(2579);
    private static final BigInteger G = BigInteger.valueOf(2);
    /**
     * Threshold 3 of 5 holders, so generateShares returns five shares and any three of them
     * suffice.
     */
    private static final ThresholdElGamalPublicParameters PARAMS = new ThresholdElGamalPublicParameters(
            new ElGamalPublicParameters(P, G, BigInteger.valueOf(1289)), 3, 5);

    /**
     * Turns share positions into (x, y) points, with share k evaluated at x = k + 1. For example,
     * positions 0, 2 and 4 become points 1, 3 and 5.
     */
    private static BigInteger[][] points(BigInteger[] shares, int... indexes) {
        BigInteger[][] points = new BigInteger[indexes.length][];
        for (int k = 0; k < indexes.length; k++) {
            points[k] = new BigInteger[] {BigInteger.valueOf(indexes[k] + 1), shares[indexes[k]]};
        }
        return points;
    }

    @Test
    void anyThresholdOfTheSharesRebuildsTheSecret() {
        ShamirGarraRio sss = new ShamirGarraRio(PARAMS);
        BigInteger secret = BigInteger.valueOf(1234);
        BigInteger[] shares = sss.generateShares(secret);
        assertEquals(5, shares.length);

        // Covers all ten 3-of-5 subsets, since C(5,3) = 10.
        for (int a = 0; a < 5; a++)
            for (int b = a + 1; b < 5; b++)
                for (int c = b + 1; c < 5; c++)
                    assertEquals(secret, sss.reconstructSecret(points(shares, a, b, c)), a + "," + b + "," + c);
    }

    @Test
    void fewerSharesThanTheThresholdDoNotRebuildTheSecret() {
        ShamirGarraRio sss = new ShamirGarraRio(PARAMS);
        BigInteger secret = BigInteger.valueOf(1234);
        // Each try fails unless the top coefficient is 0, so ten in a row make a chance failure
        // negligible.
        int rebuilt = 0;
        for (int i = 0; i < 10; i++) {
            if (secret.equals(sss.reconstructSecret(points(sss.generateShares(secret), 0, 1))))
                rebuilt++;
        }
        // The test fails only if all ten tries rebuild the secret.
        assertNotEquals(10, rebuilt);
    }

    @Test
    void publicSharesRaiseTheGeneratorToEachShare() {
        BigInteger[] shares = {BigInteger.valueOf(5), BigInteger.valueOf(10), BigInteger.valueOf(3000)};
        BigInteger[] publicShares = new ShamirGarraRio(PARAMS).calculatePublicShares(shares);

        // 2^5 = 32 and 2^10 = 1024, both below 2579, so no reduction shows. The exponent 3000
        // exceeds p, so that share is checked against modPow directly.
        assertEquals(BigInteger.valueOf(32), publicShares[0]);
        assertEquals(BigInteger.valueOf(1024), publicShares[1]);
        assertEquals(G.modPow(BigInteger.valueOf(3000), P), publicShares[2]);
    }
}
