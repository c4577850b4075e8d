package communication.bulletinboard.messages;

import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

/**
 * A public partial key share: the value with the given index, posted by sender.
 */
public class KeyShareMessage extends Message {

    private ShareholderInfo sender;
    private int index;

    public KeyShareMessage(ShareholderInfo sender, int index, byte[] value) {
        super(value);
        this.sender = sender;
        this.index = index;
    }

    @Override
    public String toString() {
        return "from " + sender + ", share " + index + ": " + super.toString();
    }
}
