/*
 * Wraps one share decryption value, set in the constructor and exposed only through its getter.
 */
package threshold.elgamal.entities;

import java.math.BigInteger;

public class ElGamalShareDecryption {

    private BigInteger shareDecryption;

    public ElGamalShareDecryption(BigInteger shareDecryption) {
        this.shareDecryption = shareDecryption;
    }

    public BigInteger getShareDecryption(){
        return shareDecryption;
    }
}
