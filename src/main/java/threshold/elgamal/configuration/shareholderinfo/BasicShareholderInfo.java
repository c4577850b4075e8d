/*
 * Identifies a shareholder by an integer id and posts messages on its behalf: sendMessage wraps
 * the bytes in a SimpleMessage, pairs it with this object in a MockSecretMessage, and adds it
 * under the tag to the shared BulletinBoard.
 */
package threshold.elgamal.configuration.shareholderinfo;

import communication.bulletinboard.BBT;
import communication.bulletinboard.BulletinBoard;
import communication.bulletinboard.messages.MockSecretMessage;
import communication.bulletinboard.messages.SimpleMessage;

import exceptions.TagNotSupportedException;

public class BasicShareholderInfo implements ShareholderInfo {


     public int id;


    public BasicShareholderInfo(int id){
        this.id=id;
    }


    public int getID(){
        return id;
    }

    public void sendMessage(BBT tag, byte[] value)  throws TagNotSupportedException {
        SimpleMessage message = new SimpleMessage(value);
        MockSecretMessage msm = new MockSecretMessage(this,message);

        BulletinBoard.getInstance().addMessage(tag,msm);
    }

    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append(id);
        return sb.toString();
    }

    /**
     * Compares ids only; a null argument throws NullPointerException.
     */
    public boolean equals(BasicShareholderInfo other){
        if (id == other.getID())
            return true;
        return false;
    }

}
