/*
 * Holds the public value h, decoded from big-endian two's-complement bytes such as
 * BigInteger.toByteArray produces, together with the parameters it belongs to; empty bytes throw
 * NumberFormatException.
 */
package threshold.elgamal.entities;

import java.math.BigInteger;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;

public class ElGamalPublicKey {

    private BigInteger h;
    private ElGamalPublicParameters egpp;


    public ElGamalPublicKey(byte[] rawPublicKey, ElGamalPublicParameters egpp){
        h=new BigInteger(rawPublicKey);
        this.egpp=egpp;
    }

    public BigInteger getH() {
        return h;
    }

    public ElGamalPublicParameters getEgpp() {
        return egpp;
    }
}
