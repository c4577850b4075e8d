/*
 * Holds the pair c1, c2 of one ElGamal ciphertext. Both are set once in the constructor and only
 * read after that, with no checks or reduction.
 */
package threshold.elgamal.entities;

import java.math.BigInteger;

/**
 * An ElGamal ciphertext (c1, c2).
 */
public class ElGamalCiphertext {

    private BigInteger c1;
    private BigInteger c2;

    public ElGamalCiphertext(BigInteger c1, BigInteger c2) {
        this.c1 = c1;
        this.c2 = c2;
    }

    public BigInteger getC1() {
        return c1;
    }

    public BigInteger getC2() {
        return c2;
    }
}
