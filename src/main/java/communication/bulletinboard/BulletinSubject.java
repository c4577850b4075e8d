package communication.bulletinboard;

import communication.bulletinboard.messages.Message;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BulletinSubject {

    /**
     * An unbounded queue that keeps messages in insertion order, duplicates included, and allows
     * concurrent posting and reading.
     */
    private ConcurrentLinkedQueue<Message> messages;

    public BulletinSubject() {
        this.messages = new ConcurrentLinkedQueue<Message>();
    }

    /**
     * Adds new message to messages queue
     * @param m Message that needs to be posted to messages
     */
    public void addMessage(Message m) {
        // A null message throws NullPointerException. Otherwise the add always succeeds without
        // blocking.
        this.messages.add(m);
    }

    /**
     * Creates iterator that can be used by consumers to iterate
     * through messages
     * @return Iterator of the messages
     */
    public Iterator<Message> getMessageIterator() {
        // The iterator never throws ConcurrentModificationException, and it may or may not show
        // messages added after it was created.
        return messages.iterator();
    }

    /**
     * Checks whether the subject holds no messages.
     * @return True if the subject is empty
     */
    public boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * Creates String representation of bulletin subject.
     * @return String representation of bulletin subject object
     */
    @Override
    public String toString() {
        // Create string builder for the output
        StringBuilder bulletinSubjectStringBuilder = new StringBuilder();

        // Iterator all the messages under given subject
        Iterator<Message> messageIterator = messages.iterator();

        // While there are messages under given tag
        while(messageIterator.hasNext()) {
            // Retrieve message from iterator
            Message message = messageIterator.next();
            // Append type of the message
            bulletinSubjectStringBuilder.append("<");
            // Each message becomes one line of the form <type>:message. An empty subject yields an
            // empty string.
            bulletinSubjectStringBuilder.append(message.getType());
            bulletinSubjectStringBuilder.append(">:");
            // Append message nature
            bulletinSubjectStringBuilder.append(message.toString());
            // Append new line
            bulletinSubjectStringBuilder.append("\n");
        }

        return bulletinSubjectStringBuilder.toString();
    }
}
