package communication.bulletinboard.messages;

import threshold.elgamal.configuration.shareholderinfo.ShareholderInfo;

/**
 * A share addressed to one holder. It is a mock: the bytes are posted as they are, not encrypted.
 */
public class MockSecretMessage extends Message {

    private ShareholderInfo recipientInfo;

    public MockSecretMessage(ShareholderInfo recipientInfo, SimpleMessage message) {
        super(message.getMessage());
        this.recipientInfo = recipientInfo;
    }

    public ShareholderInfo getRecipientInfo() {
        return recipientInfo;
    }

    @Override
    public String toString() {
        return "to " + recipientInfo + ": " + super.toString();
    }
}
