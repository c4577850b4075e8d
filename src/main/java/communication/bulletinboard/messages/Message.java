package communication.bulletinboard.messages;

import java.math.BigInteger;

/**
 * An entry of the bulletin board. The raw bytes are BigInteger.toByteArray bytes wherever the
 * board's readers turn them back into numbers.
 */
public abstract class Message {

    private byte[] message;

    protected Message(byte[] message) {
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }

    /**
     * The label BulletinSubject prints before each message.
     */
    public String getType() {
        return getClass().getSimpleName();
    }

    /**
     * The bytes read as a two's-complement number, in hex.
     */
    @Override
    public String toString() {
        return new BigInteger(message).toString(16);
    }
}
