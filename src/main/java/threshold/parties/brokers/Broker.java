package threshold.parties.brokers;

import exceptions.TagNotSupportedException;

import java.math.BigInteger;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

/**
 * This interface is used in cases when the share representation
 * can be exposed in Java.
 */
public interface Broker {

    /**
     * In BasicElGamalJavaBroker the other calls read what init stores, so init runs first.
     */
    public void init(ThresholdElGamalPublicParameters parameters, ShareholderInfo shareholderInfo, ThresholdCryptographyEngine engine) throws TagNotSupportedException;

    /**
     * generatePublicKey relies on the key this creates.
     */
    public void generateShare() throws TagNotSupportedException;

    public void generatePublicKey() throws TagNotSupportedException;

    public BigInteger getPrivateKeyShadow() throws TagNotSupportedException;
}
