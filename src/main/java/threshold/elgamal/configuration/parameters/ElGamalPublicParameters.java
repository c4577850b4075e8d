package threshold.elgamal.configuration.parameters;

import java.math.BigInteger;

/**
 * The ElGamal group: the prime p, the generator g and q.
 */
public class ElGamalPublicParameters {

    private BigInteger p;
    private BigInteger g;
    private BigInteger q;

    public ElGamalPublicParameters(BigInteger p, BigInteger g, BigInteger q) {
        this.p = p;
        this.g = g;
        this.q = q;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getG() {
        return g;
    }

    public BigInteger getQ() {
        return q;
    }
}
