/*
 * Contract for a party with a numeric id that can post byte messages under a bulletin-board tag.
 */
package threshold.elgamal.configuration.shareholderinfo;

import communication.bulletinboard.BBT;

import exceptions.TagNotSupportedException;

public interface ShareholderInfo {


    public int getID();


    public void sendMessage(BBT tag, byte[] value)  throws TagNotSupportedException;


}
