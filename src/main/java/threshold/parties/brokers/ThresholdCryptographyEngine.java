/*
 * Runs one complete threshold ElGamal demonstration from its constructor. It builds n brokers (a
 * JavaCard broker at index 0 and Java brokers for the rest) and posts each shareholder's info to
 * the shared bulletin board. Each broker then generates a share, and broker 0 combines the posted
 * shares into a public key. Next it encrypts a fixed plaintext through ElGamalOracle and posts the
 * two ciphertext parts, then reads them back, rebuilds the private key from the first t broker
 * shadows by Shamir reconstruction, and decrypts. The bulletin board and flag tuple space are
 * process-wide singletons shared with the brokers, so the steps must run in this order: each step
 * reads what the previous one posted.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.Message;
import communication.bulletinboard.messages.ShareholderInfoMessage;
import communication.bulletinboard.messages.SimpleMessage;

import exceptions.PublicKeyNotFoundException;
import exceptions.TagNotSupportedException;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import garrario.ShamirGarraRio;

import threshold.elgamal.configuration.parameters.ElGamalPublicParameters;
import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.BasicShareholderInfo;
import threshold.elgamal.entities.ElGamalCiphertext;

import teltazo.FlagTupleSpace;

/**
 * Simulation of threshold generation of key shadows
 */
public class ThresholdCryptographyEngine {

	private static final String DH_GRP_2048_P_STR = "c8a21abbb339218b396ebb685a791be93c36ce28f3325663cebe93cb7d933b9816258c9c4daabfdf214066be21bf29df12fbb68c729e1ce807f8f32f72fc6e1a576790db9f7c82ed8b6c3a2b728bfbd4e736ed2969ab0a75f21c7bcbfa0b80d953bbcc59c5ae6a5105f974344f7c9bc686f26bd1841a67e2f329e6237c9153acf4d0fec0bdf4d552cc40fc359e085d22925e6fc51a9568ea41c764a42a139c970ed9029a643b31f08592450a3c77c2d694eb4f8d95e689d03d94c4ccab9403bf9ee24956ed028493527e1d33ed037e6ca9c0e89b7ae9e2ff0c006447bb07b422b5cda69a62f951edab96bda552b91e37ee4194420c963519e05ea8e55269c407";

	/**
	 * The hex string above is parsed in base 16 into the modulus passed to
	 * ElGamalPublicParameters; q and g below are parsed the same way and passed in the order p, g,
	 * q.
	 */
	private static final BigInteger DH_GRP_14_P = new BigInteger(ThresholdCryptographyEngine.DH_GRP_2048_P_STR,16);
	private static final String DH_GRP_2048_Q_STR = "64510d5dd99c90c59cb75db42d3c8df49e1b671479992b31e75f49e5bec99dcc0b12c64e26d55fef90a0335f10df94ef897ddb46394f0e7403fc7997b97e370d2bb3c86dcfbe4176c5b61d15b945fdea739b7694b4d5853af90e3de5fd05c06ca9dde62ce2d7352882fcba1a27be4de3437935e8c20d33f17994f311be48a9d67a687f605efa6aa966207e1acf042e91492f37e28d4ab47520e3b2521509ce4b876c814d321d98f842c922851e3be16b4a75a7c6caf344e81eca626655ca01dfcf7124ab76814249a93f0e99f681bf3654e0744dbd74f17f86003223dd83da115ae6d34d317ca8f6d5cb5ed2a95c8f1bf720ca21064b1a8cf02f5472a934e203";
	private static final BigInteger DH_GRP_14_Q = new BigInteger(ThresholdCryptographyEngine.DH_GRP_2048_Q_STR,16);
	private static final BigInteger DH_GRP_14_G = new BigInteger("70b2634adcf6286f95e644d1f1174b52fdfc2c0618d8f2f0d513b900b608985625bb257a1ac9ba6af9fd72b6dbc3c2d4dc4fa8e7e1939166f7a5893153e026a5c6f2d59ee9d56248593626d60e8a89a24a5b5c9883b2163cf7c08c38c8fe1473d873f680383a5bfde43926f3ca7084c884ff26460d8f14bd043e550f57eb86215f41a74ff3eccfadbac8aef0cad22de50475e703be559477d91c599ff14b2e9de682101bedc1ca4db6e81b798f39748666c90463038495faae9650291f3d085b061c3c86e1f7ed959ccd042b1468136f776c3dcbcae8616e2eba16d7a65259f2cfc480e727148e7dd56b98fc2f2eb3c0ea1a73f4767d49fb6af0c97e7351b2f5",16);

	/**
	 * With these defaults the key is split into n = 5 shares, and t = 3 of them are used to
	 * rebuild it.
	 */
	private static final int DEFAULT_T = 3;
	private static final int DEFAULT_N = 5;

	/**
	 * Slot i belongs to shareholder i; a slot stays null if that broker's init failed.
	 */
	private Broker[] brokers;

	private int t = ThresholdCryptographyEngine.DEFAULT_T;
	private int n = ThresholdCryptographyEngine.DEFAULT_N;

	private ElGamalPublicParameters egpp;
	private ThresholdElGamalPublicParameters tegpp;

	private BulletinBoard bb;

	/**
	 * Initialize the simulation
	 */
	public ThresholdCryptographyEngine(){
		this.egpp = new ElGamalPublicParameters(ThresholdCryptographyEngine.DH_GRP_14_P, ThresholdCryptographyEngine.DH_GRP_14_G, ThresholdCryptographyEngine.DH_GRP_14_Q);
		// The threshold parameters wrap the plain ElGamal parameters together with t and n, and
		// every broker receives this same instance.
		this.tegpp = new ThresholdElGamalPublicParameters(this.egpp, this.t, this.n);
		this.bb = BulletinBoard.getInstance();
		this.initializeBrokers();
		// Only keyGeneration is timed; the result is printed after encryption and decryption have
		// finished.
		long start = System.currentTimeMillis();
		this.keyGeneration();
		long end = System.currentTimeMillis();
		this.encryptValue();
		this.decryptValue();
		System.out.println("Key generation:"+(end-start));
	}
	
	/**
	 * Initialize the brokers and publish their shareholder info on the bulletin board
	 */
	private void initializeBrokers(){
		// If a broker's init throws TagNotSupportedException, its slot stays null and the loop goes
		// on to the next index.
		this.brokers = new Broker[this.n];
		for(int i=0; i<this.n; i++){
			try{
				System.out.print("Initializing broker "+i);
				// The shareholder info is posted under SHAREHOLDER_DATA_TAG before the broker is
				// created, so it is on the board even when that broker's init later fails.
				BasicShareholderInfo bsi = new BasicShareholderInfo(i);
				ShareholderInfoMessage sim = new ShareholderInfoMessage(bsi, i);
				this.bb.addMessage(BBT.SHAREHOLDER_DATA_TAG, sim);
				// Only index 0 gets the JavaCard broker; indices 1 to n-1 get pure Java brokers.
				if (i==0) {
					this.brokers[i] =  new ThresholdElGamalJavaCardBroker();
				}else {
					this.brokers[i] =  new ThresholdElGamalJavaBroker();
				}
				this.brokers[i].init(this.tegpp, bsi, this);
				System.out.println("... done");
			}catch(TagNotSupportedException e){
				System.out.println("Broker "+i+"... FAILED");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Simulates the key generation
	 */
	private void keyGeneration(){
		//first generate the shares...
		this.generateKeyShares();
		
		// Merging must wait here, because each broker's share generation continues on its own
		// thread after generateShare returns.
		this.waitForBrokers();
		
		//merge the shares into public key
		this.mergeKeyShares();
		System.out.println("Bulletin board after key generation:");
		System.out.println(this.bb.toString());
	}


	/**
	 * Simulates encryption
	 */
	private void encryptValue(){
		// With t = 3 and n = 5, a correct run should end by printing Decrypted:42.
		BigInteger plaintext = new BigInteger("42");
		System.out.print("Generating ElGamal encryption of "+plaintext.toString());
		try {
			ElGamalCiphertext encryptedMessage = ElGamalOracle.elGamalEncrypt(plaintext, this.egpp);
			// c1 and c2 are posted as two's-complement byte arrays; getElGamalCiphertext turns
			// them back with new BigInteger(byte[]), which yields the same values.
			this.bb.addMessage(BBT.CIPHERTEXT_FIRST_TAG, new SimpleMessage(encryptedMessage.getC1().toByteArray()));
			this.bb.addMessage(BBT.CIPHERTEXT_SECOND_TAG, new SimpleMessage(encryptedMessage.getC2().toByteArray()));
			System.out.println("... Done");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PublicKeyNotFoundException e) {
			e.printStackTrace();
		} catch (TagNotSupportedException e) {
			e.printStackTrace();
		}
		System.out.println("Bulletin board after encryption:");
		System.out.println(this.bb.toString());
	}

	/**
	 * Simulates decryption
	 */
	private void decryptValue(){
		ElGamalCiphertext ciphertext;
		try {
			ciphertext = this.getElGamalCiphertext();
			BigInteger privateKey = this.reconstructPrivateKey();
			// Decryption uses the threshold parameters, while encryptValue used the plain ElGamal
			// parameters.
			BigInteger plaintext = ElGamalOracle.elGamalDecrypt(ciphertext, privateKey, this.tegpp);
			System.out.println("Bulletin board after decryption:");
			System.out.println(this.bb.toString());
			System.out.println("Decrypted:" + plaintext);
		} catch (TagNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconstruct the private key
	 */
	private BigInteger reconstructPrivateKey(){
		try {
			// One row per used share: column 0 holds the x coordinate and column 1 the broker's
			// shadow. With t = 3 the points are (1, shadow of broker 0), (2, shadow of broker 1)
			// and (3, shadow of broker 2).
			BigInteger sharePoints[][] = new BigInteger[this.tegpp.getT()][2];
			for(int i=0; i< this.tegpp.getT(); i++){
				BigInteger privateKeyShadow = this.brokers[i].getPrivateKeyShadow();
				// x coordinates are one-based, so broker i is evaluated at i+1.
				sharePoints[i][0] = BigInteger.valueOf(i+1);
				sharePoints[i][1] = privateKeyShadow;
			}
			ShamirGarraRio sss = new ShamirGarraRio(this.tegpp);
			BigInteger reconstructedSecret = sss.reconstructSecret(sharePoints);
			return reconstructedSecret;
		} catch (TagNotSupportedException e) {
			e.printStackTrace();
		}
		// Reached only when a shadow read throws TagNotSupportedException.
		return null;
	}
	
	/**
	 * Retrieve ElGamal ciphertext from bulletinboard
	 * @throws TagNotSupportedException
	 */
	private ElGamalCiphertext getElGamalCiphertext() throws TagNotSupportedException{
		BigInteger c1 = null;
		BigInteger c2 = null;
		Iterator<Message> c1Iterator = this.bb.getSubject(BBT.CIPHERTEXT_FIRST_TAG).getMessageIterator();
		// Only the first message under each tag is read; if a tag has none, that component stays
		// null in the returned ciphertext.
		if(c1Iterator.hasNext()){
			c1 = new BigInteger(c1Iterator.next().getMessage());
		}
		Iterator<Message> c2Iterator = this.bb.getSubject(BBT.CIPHERTEXT_SECOND_TAG).getMessageIterator();
		if(c2Iterator.hasNext()){
			c2 = new BigInteger(c2Iterator.next().getMessage());
		}
		ElGamalCiphertext ciphertext = new ElGamalCiphertext(c1,c2);
		return ciphertext;
	}
	
	/**
	 * wait until all broker finish their key generation
	 */
	private void waitForBrokers(){
		FlagTupleSpace fts = FlagTupleSpace.getInstance();
		// One SHAREGen flag is taken per index from 0 to n-1, keyed by the index as a string, so
		// merging starts only after all n of these calls return.
		for(int i=0; i < this.tegpp.getN(); i++){
			fts.get("SHAREGen", ""+i);
		}
	}
	
	/**
	 * merging the shares into public key
	 */
	private void mergeKeyShares(){
		System.out.print("Generating public key");
		try {
			// A single broker merges for everyone, because the public key is built from the shares
			// on the shared board; the length check only guards an empty array.
			if (this.brokers.length > 0){
				this.brokers[0].generatePublicKey();
				System.out.println("... done");
			}
		} catch (TagNotSupportedException e) {
			System.out.println("... FAILED");
			e.printStackTrace();
		}
	}

	/**
	 * generating the key shares for each broker
	 */
	private void generateKeyShares(){
		// This loops over brokers.length, not t, so every broker is asked to generate a share.
		for(int i=0; i<this.brokers.length; i++){
			System.out.print("Generating "+i+" share");
			try {
				// A broker that throws TagNotSupportedException is reported and skipped; the
				// remaining brokers still generate their shares.
				this.brokers[i].generateShare();
				System.out.println("... done");
			} catch (TagNotSupportedException e) {
				System.out.println("... FAILED");
				e.printStackTrace();
			}
		}
	}


	public static void main(String[] args) {
		new ThresholdCryptographyEngine();
	}	
}
