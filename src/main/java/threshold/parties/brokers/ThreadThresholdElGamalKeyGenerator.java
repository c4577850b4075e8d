/*
 * Runs one round of distributed key generation on its own thread: it splits the given private key
 * into n Shamir shares, posts g^share mod p for each under PUBLIC_PARTIAL_KEY_SHARE_TAG, sends
 * share i privately to the i-th shareholder registered under SHAREHOLDER_DATA_TAG, puts an SS
 * entry in the shared FlagTupleSpace, reads the SS entry of every other shareholder, and finally
 * replaces privateKey with the sum of the secret shares addressed to it and passes that sum to the
 * broker. Completion is marked by a SHAREGen entry keyed by the shareholder's string form.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.KeyShareMessage;
import communication.bulletinboard.messages.Message;
import communication.bulletinboard.messages.MockSecretMessage;
import communication.bulletinboard.messages.ShareholderInfoMessage;

import exceptions.TagNotSupportedException;

import java.math.BigInteger;
import java.util.Iterator;

import garrario.ShamirGarraRio;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

import teltazo.FlagTupleSpace;

public class ThreadThresholdElGamalKeyGenerator extends Thread {

    private ThresholdElGamalPublicParameters parameters;
    /**
     * Holds the dealer's own secret until mixShares overwrites it with this party's combined
     * share.
     */
    private BigInteger privateKey;
    private ShareholderInfo shareholderInfo;
    private BulletinBoard bb;
    private FlagTupleSpace fts;
    private ThresholdElGamalJavaBroker broker;

    public ThreadThresholdElGamalKeyGenerator(ThresholdElGamalPublicParameters parameters,
                                              BigInteger privateKey,
                                              ShareholderInfo shareholderInfo,
                                              ThresholdElGamalJavaBroker broker){
        this.parameters=parameters;
        this.privateKey = privateKey;
        this.shareholderInfo = shareholderInfo;
        this.broker=broker;
        bb=BulletinBoard.getInstance();
        fts= FlagTupleSpace.getInstance();
    }

    @Override
    public void run() {
        try {
            generateShare();
            // Skipped when a TagNotSupportedException aborts the round, whose trace is only
            // printed.
            fts.put("SHAREGen",shareholderInfo.toString());
        } catch (TagNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void generateShare() throws TagNotSupportedException {
        ShamirGarraRio sss = new ShamirGarraRio(parameters);
        BigInteger[] shamirShares = sss.generateShares(privateKey);
        BigInteger[] publicShares = sss.calculatePublicShares(shamirShares);
        broadcast(BBT.PUBLIC_PARTIAL_KEY_SHARE_TAG,publicShares);
        sendSecretShare(shamirShares);
        notifyShareSending();
        waitForShares();
        mixShares();
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }



    // Important method
    private void mixShares() throws TagNotSupportedException {
        // With registrations seen in the same order by every dealer, recipient k adds f_j(k + 1)
        // from each dealer j, giving the summed polynomial at k + 1, which is a share of the sum
        // of all secrets; nothing is reduced mod p.
        privateKey=BigInteger.ZERO;
        synchronized (bb){
            Iterator<Message> secretMessageIterator =bb.getMessageIteratorByTag(BBT.SECRET_PARTIAL_KEY_SHARE_TAG);
            while(secretMessageIterator.hasNext()){
                // Every message under this tag must be a MockSecretMessage; its bytes decode
                // signed, matching toByteArray in sendSecretShare.
                MockSecretMessage secretMessage =(MockSecretMessage) secretMessageIterator.next();
                if (secretMessage.getRecipientInfo().equals(shareholderInfo)) {
                    BigInteger shareValue = new BigInteger(secretMessage.getMessage());

                    privateKey = privateKey.add(shareValue); // TODO XOR?
                }
            }
            broker.setPrivateKey(privateKey);
        }
    }

    private void waitForShares() throws TagNotSupportedException {
        Iterator<Message> shareholderInfoIterator =bb.getSubject(BBT.SHAREHOLDER_DATA_TAG).getMessageIterator();
        while(shareholderInfoIterator.hasNext()){
            ShareholderInfoMessage simMessage =(ShareholderInfoMessage)shareholderInfoIterator.next();
            ShareholderInfo peerShareholderInfo = simMessage.getShareholderInfo();
            if (!peerShareholderInfo.equals(shareholderInfo)){
                // mixShares starts only after each of these reads returns.
                fts.read("SS", peerShareholderInfo.toString());
            }
        }
    }

    private void notifyShareSending() {
        fts.put("SS", shareholderInfo.toString());
    }

    /**
     * Each public share is posted as its own message tagged with the sender and its index i.
     */
    private void broadcast(BBT tag, BigInteger[] setOfValues) throws TagNotSupportedException {
        for (int i = 0; i < setOfValues.length; i++) {

            KeyShareMessage secretShareMessage = new KeyShareMessage(shareholderInfo, i, setOfValues[i].toByteArray());
            bb.addMessage(tag, secretShareMessage);
        }
    }

    /**
     * Share order must match registration order: more registrations than n throws
     * ArrayIndexOutOfBoundsException, fewer leave the last shares unsent.
     */
    private void sendSecretShare(BigInteger[] shamirShares) throws TagNotSupportedException {
        Iterator<Message> shareholderInfoIterator =bb.getSubject(BBT.SHAREHOLDER_DATA_TAG).getMessageIterator();
        int i =0;
        while(shareholderInfoIterator.hasNext()){
            ShareholderInfoMessage simMessage =(ShareholderInfoMessage)shareholderInfoIterator.next();
            ShareholderInfo recipientShareholderInfo = simMessage.getShareholderInfo();

            recipientShareholderInfo.sendMessage(BBT.SECRET_PARTIAL_KEY_SHARE_TAG,shamirShares[i].toByteArray());
            i++;
        }
    }



}
