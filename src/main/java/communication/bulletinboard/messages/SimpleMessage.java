package communication.bulletinboard.messages;

/**
 * A message that carries plain bytes.
 */
public class SimpleMessage extends Message {

    public SimpleMessage(byte[] message) {
        super(message);
    }
}
