/*
 * Runs one key-share round for a card-backed broker on its own thread: it reads n shares from the
 * card, posts g^share mod p for each under PUBLIC_PARTIAL_KEY_SHARE_TAG, sends share i privately
 * to the i-th registered shareholder, puts an SS entry in the shared FlagTupleSpace, reads every
 * other shareholder's SS entry, then sums the secret shares addressed to it into privateKey and
 * stores that sum in the broker. The registrations under SHAREHOLDER_DATA_TAG must already be on
 * the board, because both sending and reading walk that list. A SHAREGen entry keyed by the
 * shareholder's string form marks completion.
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

// TODO Adapt to share communication protocol where shares live in cards
public class ThreadThresholdElGamalJavaCardKeyGenerator extends Thread {

    private ThresholdElGamalPublicParameters parameters;
    /**
     * Null until mixShares runs.
     */
    private BigInteger privateKey;
    private ShareholderInfo shareholderInfo;
    private BulletinBoard bb;
    private FlagTupleSpace fts;
    private ThresholdElGamalJavaCardBroker broker;

    public ThreadThresholdElGamalJavaCardKeyGenerator(ThresholdElGamalPublicParameters parameters,
                                           ShareholderInfo shareholderInfo,
                                           ThresholdElGamalJavaCardBroker broker){
        this.parameters=parameters;
        this.shareholderInfo = shareholderInfo;
        this.broker=broker;
        bb=BulletinBoard.getInstance();
        fts= FlagTupleSpace.getInstance();
    }

    @Override
    public void run() {
        try {
            generateShare();
            // Reached only when the whole round finishes; a TagNotSupportedException skips this
            // entry and only prints its trace.
            fts.put("SHAREGen",shareholderInfo.toString());
        } catch (TagNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void generateShare() throws TagNotSupportedException {
        ShamirGarraRio sss = new ShamirGarraRio(parameters);
        BigInteger[] shamirShares = getSharesFromCard();
        BigInteger[] publicShares = sss.calculatePublicShares(shamirShares);
        broadcast(BBT.PUBLIC_PARTIAL_KEY_SHARE_TAG,publicShares);
        sendSecretShare(shamirShares);
        notifyShareSending();
        waitForShares();
        mixShares();
    }

    private BigInteger[] getSharesFromCard() {
        BigInteger[] shares = new BigInteger[parameters.getN()];
        for (int i = 0; i < parameters.getN(); i++) {
            // The index is cast to byte, so indices above 127 reach the card as negative values.
            byte[] shareRaw=broker.getShare((byte) i);
            // The card sends the share unsigned.
            shares[i] = new BigInteger(1, shareRaw);
        }
        return shares;
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }



    // Important method
    private void mixShares() throws TagNotSupportedException {
        privateKey=BigInteger.ZERO;
        // Holding the board's monitor keeps other blocks that lock bb out while the tag is
        // iterated and the key is handed to the broker.
        synchronized (bb){
            Iterator<Message> secretMessageIterator =bb.getMessageIteratorByTag(BBT.SECRET_PARTIAL_KEY_SHARE_TAG);
            while(secretMessageIterator.hasNext()){
                // Every message under this tag must be a MockSecretMessage or the cast throws
                // ClassCastException.
                MockSecretMessage secretMessage =(MockSecretMessage) secretMessageIterator.next();
                if (secretMessage.getRecipientInfo().equals(shareholderInfo)) {
                    // Signed decoding matches the toByteArray encoding used in sendSecretShare.
                    BigInteger shareValue = new BigInteger(secretMessage.getMessage());

                    privateKey = privateKey.add(shareValue); // TODO XOR?
                }
            }
            broker.setPrivateKey(privateKey);
        }
    }

    /**
     * Calls fts.read for the SS entry of each registered shareholder other than this one;
     * mixShares runs only after these calls return.
     */
    private void waitForShares() throws TagNotSupportedException {
        Iterator<Message> shareholderInfoIterator =bb.getSubject(BBT.SHAREHOLDER_DATA_TAG).getMessageIterator();
        while(shareholderInfoIterator.hasNext()){
            ShareholderInfoMessage simMessage =(ShareholderInfoMessage)shareholderInfoIterator.next();
            ShareholderInfo peerShareholderInfo = simMessage.getShareholderInfo();

            if (!peerShareholderInfo.equals(shareholderInfo)){
                fts.read("SS", peerShareholderInfo.toString());
            }
        }
    }

    private void notifyShareSending() {
        fts.put("SS", shareholderInfo.toString());
    }

    private void broadcast(BBT tag, BigInteger[] setOfValues) throws TagNotSupportedException {
        // Each message carries its index.
        for (int i = 0; i < setOfValues.length; i++) {

            KeyShareMessage secretShareMessage = new KeyShareMessage(shareholderInfo, i, setOfValues[i].toByteArray());
            bb.addMessage(tag, secretShareMessage);
        }
    }

    /**
     * Pairs shamirShares[i] with the i-th registration in iteration order; more registrations than
     * n throws ArrayIndexOutOfBoundsException, fewer leave the remaining shares unsent.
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
