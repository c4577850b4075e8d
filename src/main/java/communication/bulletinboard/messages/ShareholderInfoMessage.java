/*
 * Records a holder's registration on the bulletin board. The holder and its index are kept as
 * fields for toString, and the message bytes carry only the index.
 */
package communication.bulletinboard.messages;

import java.math.BigInteger;

import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

/**
 * The registration of a holder under its index. The raw bytes are the index.
 */
public class ShareholderInfoMessage extends Message {

    private ShareholderInfo shareholderInfo;
    private int index;

    public ShareholderInfoMessage(ShareholderInfo shareholderInfo, int index) {
        // toByteArray gives the minimal two's-complement form, so index 255 becomes the bytes 00
        // FF and new BigInteger on them gives 255 back.
        super(BigInteger.valueOf(index).toByteArray());
        this.shareholderInfo = shareholderInfo;
        this.index = index;
    }

    public ShareholderInfo getShareholderInfo() {
        return shareholderInfo;
    }

    @Override
    public String toString() {
        return "holder " + shareholderInfo + ", index " + index;
    }
}
