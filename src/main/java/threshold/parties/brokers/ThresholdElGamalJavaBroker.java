/*
 * Acts as one threshold ElGamal shareholder in pure Java. After init stores the shared parameters,
 * generateShare picks a random private value in [1, p-2], posts g^x mod p to the bulletin board,
 * and starts a ThreadThresholdElGamalKeyGenerator that is handed this broker. generatePublicKey
 * multiplies every posted share modulo p. The private value can later be replaced through
 * setPrivateKey, and getPrivateKeyShadow returns whatever value is current.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.BulletinSubject;
import communication.bulletinboard.messages.Message;
import communication.bulletinboard.messages.SimpleMessage;

import encoding.utils.RandomnessUtils;

import exceptions.TagNotSupportedException;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

import teltazo.FlagTupleSpace;

public class ThresholdElGamalJavaBroker implements Broker {
	private static final int MAX_ITERATIONS = 1000;
	private static final BigInteger ZERO = BigInteger.valueOf(0L);
	private static final BigInteger TWO = BigInteger.valueOf(2L);
	
	private BigInteger privateKey;
	private ThresholdElGamalPublicParameters parameters;
	private ShareholderInfo shareholderInfo;
	
	private ThresholdCryptographyEngine engine;
	
	/**
	 * Both are process-wide singletons, fetched when the broker is constructed.
	 */
	private BulletinBoard bb = BulletinBoard.getInstance();
	private FlagTupleSpace fts = FlagTupleSpace.getInstance();
	
	
	private ThreadThresholdElGamalKeyGenerator keyGenerationThread;
		
	/**
	 * Initialize the broker using the given public parameters and shareholder info
	 */
	@Override
	public void init(ThresholdElGamalPublicParameters parameters, ShareholderInfo shareholderInfo, ThresholdCryptographyEngine engine){
		this.parameters = parameters;
		this.shareholderInfo = shareholderInfo;
		this.engine = engine;
	}
	
	/**
	 * Calculates private key shadow
	 */
	private BigInteger calculatePrivate(BigInteger p, Random random, int expBitLength)
	{
		BigInteger pSub2 = p.subtract(ThresholdElGamalJavaBroker.TWO);

		BigInteger x;

		// generateShare passes 0, so the range branch below is the one that runs there.
		if (expBitLength == 0)
		{
			x = this.createInRange(pSub2, random);
		}
		else
		{
			do
			{
				x = new BigInteger(expBitLength, 0, random);
			}
			while (x.equals(ZERO));
		}

		return x;
	}
	
	/**
	 * Generates random in range
	 */
	private BigInteger createInRange(BigInteger max, Random random)
	{
		// Draws are uniform in [0, 2^bitLength - 1], and values that are 0 or greater than max are
		// rejected. For example, with max = 10 (4 bits) the draws 0 and 11 to 15 are retried.
		int maxLength = max.bitLength();
		int count = 0;
		BigInteger x;

		do
		{
			x = new BigInteger(maxLength, random);
			count += 1;
		}
		while ((x.equals(ZERO)||x.compareTo(max)>0) && (count != ThresholdElGamalJavaBroker.MAX_ITERATIONS));
    
		// fall back to a faster (restricted) method
		if (count == ThresholdElGamalJavaBroker.MAX_ITERATIONS)
		{
			// Because max has maxLength bits, an odd number of maxLength-1 bits lies in [1, max].
			// With max = 10, this returns 1, 3, 5 or 7.
			return new BigInteger(maxLength - 1, random).setBit(0);
		}
    
		return x;
	}
	

	
	/**
	 * Generates a share of a key
	 */
	@Override
	public void generateShare() throws TagNotSupportedException {
		// init must have run first, because parameters supplies p and g.
		this.privateKey = this.calculatePrivate(this.parameters.getP(), RandomnessUtils.getRandomGenerator(), 0);
		BigInteger publicKeyShare= this.parameters.getG().modPow(this.privateKey, this.parameters.getP());
		SimpleMessage publicKeyShareMessage = new SimpleMessage(publicKeyShare.toByteArray());
		this.bb.addMessage(BBT.PUBLIC_KEY_SHARE_TAG, publicKeyShareMessage);
		// The thread receives this broker, so it can replace privateKey through setPrivateKey.
		this.keyGenerationThread = new ThreadThresholdElGamalKeyGenerator(this.parameters, this.privateKey, this.shareholderInfo, this);
		this.keyGenerationThread.start();
	}
	
	/**
	 * merges the shares into public key
	 */
	@Override
	public void generatePublicKey() throws TagNotSupportedException{
		BulletinSubject publicKeyShareBulletin = this.bb.getSubject(BBT.PUBLIC_KEY_SHARE_TAG);
		Iterator<Message> publicKeyShares = publicKeyShareBulletin.getMessageIterator();
		// Starting from 1 means that with no posted shares the public key is 1. For example, with
		// p = 23 and shares 4 and 9, the product is 36, and 36 mod 23 gives 13.
		BigInteger publicKey = BigInteger.ONE;
		//multiply all shares
		while(publicKeyShares.hasNext()){
			BigInteger publicKeyShare = new BigInteger(publicKeyShares.next().getMessage());
			publicKey = publicKey.multiply(publicKeyShare);
		}
		
		//don't forget to normalize to p
		publicKey = publicKey.mod(this.parameters.getP());
		//Update the bb
		SimpleMessage publicKeyMessage = new SimpleMessage(publicKey.toByteArray());
		this.bb.addMessage(BBT.PUBLIC_KEY_TAG, publicKeyMessage);
	}

	protected void setPrivateKey(BigInteger privateKey) throws TagNotSupportedException{
		this.privateKey = privateKey;
	}

	@Override
	public BigInteger getPrivateKeyShadow() throws TagNotSupportedException {		
		// Returns null before generateShare has run.
		return this.privateKey;
	}
}
