/*
 * Acts as one shareholder in threshold ElGamal key generation by driving a smart card through
 * javax.smartcardio. init connects to a card and loads the key length, P, Q, G, t and n onto it.
 * generateShare must run after init: it asks the card to compute keys and shares, posts the card's
 * public key share to the bulletin board and starts a key-generation thread. generatePublicKey
 * multiplies all posted shares modulo P and posts the product. Every card exchange goes through
 * sendAPDU, which records the last status word and the shareholder ID in responsesw.
 */
package threshold.parties.brokers;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.BulletinSubject;
import communication.bulletinboard.messages.Message;
import communication.bulletinboard.messages.SimpleMessage;
import communication.card.APDUL;

import encoding.utils.Utils;

import exceptions.TagNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;
import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

import teltazo.FlagTupleSpace;

public class ThresholdElGamalJavaCardBroker implements Broker {

	private ThresholdElGamalPublicParameters parameters;
	private ShareholderInfo shareholderInfo;
	private ThresholdCryptographyEngine engine;
	private BulletinBoard bb = BulletinBoard.getInstance();
	private FlagTupleSpace fts = FlagTupleSpace.getInstance();
	private ThreadThresholdElGamalJavaCardKeyGenerator keyGenerationThread;

	// Java card
	private CardTerminal terminal;
	private Card card;
	private CardChannel channel;
	/**
	 * Index 0 holds the status word of the last response in hex and index 1 the shareholder ID;
	 * initializeCard allocates it, so no command can be sent before that.
	 */
	private String responsesw[];

	/**
	 * Null until setPrivateKey is called; getPrivateKeyShadow returns it unchanged.
	 */
	private BigInteger privateKey;
	
	
	@Override
	public void init(ThresholdElGamalPublicParameters parameters, ShareholderInfo shareholderInfo,
			ThresholdCryptographyEngine engine) {
		this.parameters = parameters;
		this.shareholderInfo = shareholderInfo;
		this.engine = engine;
		
		/**
		 * Connection with (virtual or real) card
		 */
		TerminalFactory factory = TerminalFactory.getDefault();
		List<CardTerminal> terminals;
		try {
			terminals = factory.terminals().list();
			// The reader is chosen by position, so shareholder ID k uses the k-th listed terminal
			// and every ID must be a valid list index.
			terminal =  terminals.get(shareholderInfo.getID());
			card = terminal.connect("T=1");
		
			System.out.print(" card: " +  card);

			channel = card.getBasicChannel();
			byte[] baATR = card.getATR().getBytes();
			String sATR = Utils.toHexString(baATR);
			System.out.println("ATR: " + sATR );
			
			// This runs only once the channel is open, because initializeCard sends through it.
			this.initializeCard();
			
		} catch (CardException e) {
			throw new IllegalStateException("The card could not be reached", e);
		}		
	}

		
	/**
	 * Sends the initial parameters to the Java card
	 */
	private void initializeCard()
	{


		responsesw = new String[2];

		
		// Commands go out in a fixed sequence: the applet is selected, the key length is set, P, Q
		// and G each go as a set of 32-byte chunks, and t and n go in one command.
		try
		{
			/**
			 * Select the Applet
			 */
			sendAPDU(APDUL.SELECT_APPLET.apdu);	
			
			/**
			 * Send the key length information and sets it up in the Java card
			 */
			sendAPDU(APDUL.INIT_2048.apdu);		
			
					
			/*
			 * Send P prime
			 */
			byte[][] pAPDU = prepareAPDUSet(APDUL.SEND_P.apdu, parameters.getP().toByteArray(), APDUL.EMPTY.apdu);
			sendAPDUSet(pAPDU);			
			
			/**
			 * Send Q prime
			 */
			byte[][] qAPDU = prepareAPDUSet(APDUL.SEND_Q.apdu, parameters.getQ().toByteArray(), APDUL.EMPTY.apdu);
			sendAPDUSet(qAPDU);		
			
			/**
			 * Send G
			 */
			
			byte[][] gAPDU = prepareAPDUSet(APDUL.SEND_G.apdu, parameters.getG().toByteArray(), APDUL.EMPTY.apdu);
			sendAPDUSet(gAPDU);	
	
			/**
			 * Send t (threshold) and n (total shares)
			 */
			
			byte[] tnPrefix = APDUL.SEND_T_N.apdu;
			// t and n are cast to one byte each, so only their low eight bits are sent, and only
			// the first two SEND_T_N bytes are used.
			byte[] tnAPDU = {tnPrefix[0], tnPrefix[1], (byte) parameters.getT(), (byte) parameters.getN()}; 			
			sendAPDU(tnAPDU);
			
		}catch (Exception e)
		{
			// Any failure here, including a CardException converted by sendAPDU, reaches the
			// caller of init as an IllegalStateException.
			throw new IllegalStateException("The card could not be initialized", e);
		}
		
	}
	
	/**
	 * Removes the zero sign byte that BigInteger.toByteArray adds when the top bit is set; for
	 * example {0, 0, 5, 7} becomes {5, 7}, and an array of only zeros becomes empty.
	 */
	private byte[] trimLeadingZeros(byte[] byteArray) {
	    // Find the number of leading zeros
	    int leadingZeros = 0;
	    for (int i = 0; i < byteArray.length; i++) {
	        if (byteArray[i] == 0) {
	        	leadingZeros++;
	        } else {
	            break;
	        }
	    }

	    // Create a new byte array without leading zeros
	    byte[] trimmedArray = new byte[byteArray.length - leadingZeros];

	    // Copy the non-zero part of the array to the new array
	    System.arraycopy(byteArray, leadingZeros, trimmedArray, 0, trimmedArray.length);

	    return trimmedArray;
	}
	
	/**
	 * Splits content into 32-byte commands, starting at the least significant end. Tracing a
	 * 70-byte value: the first command carries bytes 38 to 69 with CLA 0x90, the second carries
	 * bytes 6 to 37 with CLA 0x90, and the third carries bytes 0 to 5, left-padded with 26 zeros,
	 * with CLA 0x80. Empty content gives no commands.
	 */
	private byte[][] prepareAPDUSet(byte[] apduPrefix, byte[] content, byte[] suffix){
		byte CLA = (byte) 0x00;
		// 0x20 is the 32 data bytes that every command built here carries.
		byte LC = (byte) 0x20; 
		ArrayList<byte[]> apdus = new ArrayList<byte[]>(); 
		int index;

		content = trimLeadingZeros(content);		
		index = content.length;
		
		
		while (index > 0){
			// CLA is 0x90 while more than 32 bytes remain and 0x80 for the final, most significant
			// chunk.
			if (index > 32)
				CLA = (byte) 0x90;
			else
				CLA = (byte) 0x80;

			byte[] singleAPDU = prepareAPDU(CLA, LC, apduPrefix, content, index);
			apdus.add(singleAPDU);

			if (index > 32) {
				// copyOf with a shorter length keeps the leading bytes, which drops the 32
				// trailing bytes just packed.
				content = Arrays.copyOf(content, index-32);
				index = content.length;					
			}
			else 
				index = 0;
		}
		
		
		byte[][] apdusArray = new byte[apdus.size()][];
		apdus.toArray(apdusArray);
		return apdusArray;
	}
	
	/**
	 * Builds a 38-byte command: five header bytes from setPrefix, 32 data bytes at offset 5, and a
	 * last byte left at zero.
	 */
	private byte[] prepareAPDU(byte CLA, byte LC, byte[] apduPrefix, byte[] content, int index)
	{
		byte[] apduArray = new byte[ 32 + 6];
		// Content shorter than 32 bytes gets leading zeros up to 32; longer content is left as it
		// is.
		content = padLeftByteArray(content, 32);
	
		apduArray = setPrefix(apduPrefix, apduArray, CLA, LC);
		// Short content is now exactly 32 bytes, so index 32 copies it from offset 0; otherwise
		// index - 32 selects the last 32 of the index bytes still unsent.
		if (index < 32){
			index = 32;
		}
		System.arraycopy(content,(index - 32), apduArray, 5, 32);
	
		
		return apduArray;
	}
	
	/**
	 * Right-aligns the array in a zero-filled buffer; for example {1, 2} with size 4 gives {0, 0,
	 * 1, 2}.
	 */
	private byte[] padLeftByteArray(byte[] array, int size)
	{
		if (array.length < size){
			byte[] temp = new byte[size];
			int paddingSize = size - array.length;
			System.arraycopy(array, 0, temp, paddingSize, array.length);
			return temp;
		} else {
			return array;
		}
	}
	
	/**
	 * Byte 0 takes the class byte. Positions 1-3 take the first prefix.length - 1
	 * prefix bytes (at most three) and are zero after that. Byte 4 is LC.
	 */
	private byte[] setPrefix(byte[] prefix, byte[] targetArray, byte CLA, byte LC)
	{

		targetArray[0] = CLA;
		for (int i = 1; i < 4; i++) {
			if (i < prefix.length) {
				targetArray[i] = prefix[i-1];
			} else {
				targetArray[i] = (byte)0;
			}
		}
		targetArray[4] = LC;
		
		return targetArray;
		
	}
	
	@Override
	public void generateShare() throws TagNotSupportedException 
	{
		
		// A card error stops the remaining commands and key generation.
		try
		{
			/**
			 * Compute private key
			 */
			sendAPDU(APDUL.PRIVATE_KEY_COMPUTE.apdu);	
			
			/**
			 * Compute public key
			 */
			sendAPDU(APDUL.PUBLIC_KEY_COMPUTE.apdu);	
			
			/**
			 * Generate polynomial coefficients 
			 */
			sendAPDU(APDUL.GENERATE_COEFFICIENTS.apdu);	
			
			/**
			 * Evaluate the polynomial
			 */
			sendAPDU(APDUL.EVALUATE_POLYNOMIAL.apdu);	

			/**
			 * Generate secret shares
			 */
			sendAPDU(APDUL.GENERATE_SHARES.apdu);	
			
					
		}catch (Exception e)
		{
			throw new IllegalStateException("The card could not generate the key share", e);
		}
	
		// This is reached only when all five card commands return without an exception.
		BigInteger publicKeyShare = getPublicKey();
		SimpleMessage publicKeyShareMessage = new SimpleMessage(
				publicKeyShare.toByteArray());
		// Shares from every broker under this tag are multiplied together later by
		// generatePublicKey.
		this.bb.addMessage(BBT.PUBLIC_KEY_SHARE_TAG, publicKeyShareMessage);
		// The thread gets a reference to this broker, and generateShare returns without waiting
		// for the thread.
		keyGenerationThread = new ThreadThresholdElGamalJavaCardKeyGenerator(
				parameters, shareholderInfo, this);
				keyGenerationThread.start();
	}


	/**
	 * Throws IllegalStateException when the card exchange fails.
	 */
	private BigInteger getPublicKey()
	{
		
		// sendAPDU has already joined any follow-up chunks, so the whole value is parsed as one
		// number.
		try{
			/**
			 * Retrieve public key
			 */
			byte[] pkArray = sendAPDU(APDUL.GET_PK.apdu);
			
			// The card sends the value unsigned, so a first byte of 0x80 or above is no sign.
			return new BigInteger(1, pkArray);
			
		}catch (Exception e)
		{
			throw new IllegalStateException("The card did not send its public key share", e);
		}
		
	}
	


	@Override
	public void generatePublicKey() throws TagNotSupportedException {
		BulletinSubject publicKeyShareBulletin = bb
				.getSubject(BBT.PUBLIC_KEY_SHARE_TAG);
		Iterator<Message> publicKeyShares = publicKeyShareBulletin
				.getMessageIterator();

		// Starting at 1 makes an empty subject give a public key of 1.
		BigInteger publicKey = BigInteger.ONE;

		while (publicKeyShares.hasNext()) {
			// Shares are parsed as signed values, which fits the sign byte that toByteArray adds
			// when generateShare posts them.
			BigInteger publicKeyShare = new BigInteger(publicKeyShares.next()
					.getMessage());
			publicKey = publicKey.multiply(publicKeyShare);
		}

		// The product is reduced only once, at the end; for example shares 3 and 5 with P = 7 give
		// 15 mod 7 = 1.
		publicKey = publicKey.mod(parameters.getP());

		SimpleMessage publicKeyMessage = new SimpleMessage(
				publicKey.toByteArray());

		bb.addMessage(BBT.PUBLIC_KEY_TAG, publicKeyMessage);
	}

	/**
	 * Throws IllegalStateException if the card exchange fails.
	 */
	public byte[] getShare(byte recipientID) {
		try {
			// The command is the GET_SK_SHARE bytes, the recipient ID byte, and then ZERO_BYTE
			// twice, joined in that order.
			byte[] shareAPDU = prepareShortAPDU(APDUL.GET_SK_SHARE.apdu,
					new byte[]{recipientID},  APDUL.ZERO_BYTE.apdu, APDUL.ZERO_BYTE.apdu);
			return sendAPDU(shareAPDU);
		} catch (Exception e) {
			throw new IllegalStateException("The card did not send the share", e);
		}
	}

	
	/**
	 * Joins the parts in order; ByteArrayOutputStream does not actually throw the declared
	 * IOException.
	 */
	private byte[] prepareShortAPDU(byte[]... parts){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++){
			try {
				baos.write(parts[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * This is a hex-string form of the exchange. It returns "0" when the response has no data or
	 * apdu is empty, and otherwise returns the response data as hex.
	 */
	private String send(String apdu, String text) throws CardException
	{   
		String ret, sw="";
		ret = "0";
        CommandAPDU c;
        ResponseAPDU r;

		// An empty apdu sends nothing and records an empty status word.
		if (!apdu.isEmpty())
		{
			c = new CommandAPDU(Utils.hexStringToByteArray(apdu));
			
			r = channel.transmit(c);
			sw = Integer.toHexString(r.getSW());
			responsesw[0] = sw;          
			responsesw[1] = String.valueOf(shareholderInfo.getID());
			
            if (r.getData().length > 0)
                {
                    System.out.println(r.getData());

                    ret = Utils.toHexString(r.getData());

                    // Fetch the remaining response data while the card signals more is available
                    while (sw.compareTo("ffc0") == 0)
                    {
                        c = new CommandAPDU(Utils.hexStringToByteArray("00c0000000"));

            			r = channel.transmit(c);
                        // Each follow-up chunk is put in front, so the last chunk received ends up
                        // first.
                        ret = (Utils.toHexString(r.getData())).concat(ret);
                		sw = Integer.toHexString(r.getSW());
            			responsesw[0] = sw;          
            			responsesw[1] = String.valueOf(shareholderInfo.getID());
                    }
                }
            else
                {
                    System.out.println();
                }
            System.out.println();
		}
		else 
			{
			responsesw[0] = sw;          
			responsesw[1] = String.valueOf(shareholderInfo.getID());
			System.out.println(" --------------------- WARNING: apdu is empty --------------------- ");
			}
		return ret;
	}
	
	
	/**
	 * Commands are sent in array order and each response is kept at the same index; the first
	 * command that fails stops the rest.
	 */
	private byte[][] sendAPDUSet(byte[][] apduSet) throws Exception{

		byte [][] responses = new byte[apduSet.length][];
		
		for (int i = 0; i < apduSet.length; i++)
		{
			responses[i] = sendAPDU(apduSet[i]);
		}
		return responses;
	}
	
	/**
	 * Sends one command and collects its response data. While the status word is ffc0, it sends
	 * SEND_MORE and collects another chunk.
	 */
	private byte[] sendAPDU(byte[] apdu) throws Exception
	{   
      String sw;
     
      try{
    	  System.out.println("Sending:" + Utils.toHexString(apdu));
          CommandAPDU commAPDU = new CommandAPDU(apdu);
          ResponseAPDU r;          
          r = channel.transmit(commAPDU);
          // The status word is kept as lowercase hex without padding, so 0x9000 becomes "9000";
          // the loop compares that form with "ffc0".
          sw = Integer.toHexString(r.getSW());
          ArrayList<byte[]> chunks = new ArrayList<byte[]>();
          responsesw[0] = sw;          
          responsesw[1] = String.valueOf(shareholderInfo.getID());
          System.out.println("ret(SW): " + sw);
          
          // Follow-up chunks are requested only when the first response carried data.
          if (r.getData().length > 0)
          {
        	  chunks.add(r.getData());
              while (sw.compareTo("ffc0") == 0)
                {
                    CommandAPDU c = new CommandAPDU(APDUL.SEND_MORE.apdu);
        			r = channel.transmit(c);
                    chunks.add(r.getData());
                    sw = Integer.toHexString(r.getSW());
                    responsesw[0] = sw;          
                    responsesw[1] = String.valueOf(shareholderInfo.getID());
                 }
           }
          else
          {
        	  System.out.println();
          }
          System.out.println();
          // Chunks are joined in reverse order of arrival
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // For example, chunks A, B and C arrive and give C B A, so the last chunk received
          // becomes the most significant bytes.
          for (int i = (chunks.size() - 1); i >= 0; i--)
          {    
        	  baos.write(chunks.get(i));
          }
          
          
          return baos.toByteArray();
      }catch (CardException e)
      {
    	  // Only CardException is converted here; other exceptions, such as a malformed command
    	  // rejected by CommandAPDU, pass up unchanged.
    	  throw new Exception("Error while sending the APDU " + Utils.toHexString(apdu));
      }
	}

	@Override
	public BigInteger getPrivateKeyShadow() throws TagNotSupportedException
	{
		return privateKey;
	}
	
	/**
	 * Sets the value that getPrivateKeyShadow returns.
	 */
	public void setPrivateKey(BigInteger privateKey){
		this.privateKey = privateKey;
	}
}
