package communication.bulletinboard;

import communication.bulletinboard.messages.Message;

import exceptions.TagNotSupportedException;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class BulletinBoard {

    private static BulletinBoard instance;

    /**
     * Every tag is mapped to its own subject in the constructor, and entries are never removed.
     */
    private ConcurrentHashMap<BBT, BulletinSubject> bulletinBoard = new ConcurrentHashMap<BBT, BulletinSubject>();

    private static final BBT[] SUPPORTED_TAGS = BBT.values();

    public BulletinBoard() {
        // Init subjects of bulletin board
        for (int i = 0; i < SUPPORTED_TAGS.length; i++) {
            bulletinBoard.put(SUPPORTED_TAGS[i], new BulletinSubject());
        }

    }

    /**
     * Returns subject by tag
     *
     * @param tag Tag indicating the subject of the messages
     * @return Subject holding the messages of the given tag if subject exists
     * @throws TagNotSupportedException Bulletin Board does not support given subject
     */
    public BulletinSubject getSubject(BBT tag) throws TagNotSupportedException {
        // Check whether particular subject is supported
        if (!bulletinBoard.containsKey(tag)) {
            // No BBT value reaches this, because the constructor maps every tag. A null tag fails
            // earlier, in containsKey, with NullPointerException.
            throw new TagNotSupportedException(tag);
        }
        // Return subject object
        return bulletinBoard.get(tag);
    }

    /**
     * Creates and returns iterator of messages for particular subject.
     *
     * @param tag Tag indicating the subject of the messages
     * @return Messages of particular subject if subject exists
     * @throws TagNotSupportedException Bulletin board does not support given subject
     */
    public Iterator<Message> getMessageIteratorByTag(BBT tag) throws TagNotSupportedException {

        // Get bulletin subject that corresponds to particular tag
        BulletinSubject bulletinSubject = getSubject(tag);

        // Return iterator by calling method from bulletinSubject class
        return bulletinSubject.getMessageIterator();
    }

    /**
     * Adds new message to bulletin board under the corresponding tag (subject)
     *
     * @param tag           Tag indicating the subject of the messages
     * @param newMessage    Message that should be posted to bulletin board
     * @throws TagNotSupportedException Bulletin board does not support subject determined by given tag
     */
    public void addMessage(BBT tag, Message newMessage) throws TagNotSupportedException {
        // Get subject for particular tag
        BulletinSubject subject = getSubject(tag);
        // Add message to subject
        subject.addMessage(newMessage);
    }

    /**
     * Singleton pattern.
     * @return New or preexistent bulletinBoard object.
     */
    public static BulletinBoard getInstance() {
        // The board is created on the first call, and later calls return that same board. Boards
        // made with the public constructor are separate from it.
        if(instance == null){
            instance = new BulletinBoard();
        }
        return instance;
    }

    /**
     *
     * @return a string representation of bulletin board.
     */
    @Override
    public String toString() {
        StringBuilder bulletinContentBuffer = new StringBuilder();

        bulletinContentBuffer.append("[Beginning of buffer]");
        bulletinContentBuffer.append("\n\n");
        // Tags are walked in declaration order, so subjects always print in the same order, each
        // under its tag name.
        for(int i=0; i<SUPPORTED_TAGS.length; i+=1){
            // Never null, since every supported tag was given a subject in the constructor.
            String subjectContent = bulletinBoard.get(SUPPORTED_TAGS[i]).toString();
            bulletinContentBuffer.append(SUPPORTED_TAGS[i]);
            bulletinContentBuffer.append("\n");
            bulletinContentBuffer.append(subjectContent);
        }
        bulletinContentBuffer.append("\n");
        bulletinContentBuffer.append("[End of buffer]");

        return bulletinContentBuffer.toString();
    }
}
