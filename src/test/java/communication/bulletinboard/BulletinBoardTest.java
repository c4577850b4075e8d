/*
 * Tests the bulletin board. Posts come back in posting order and only under their own tag.
 * toString prints every tag in a fixed order with its messages. getInstance returns one shared
 * board that separately constructed boards do not touch.
 */
package communication.bulletinboard;

import static org.junit.jupiter.api.Assertions.*;

import communication.bulletinboard.messages.Message;
import communication.bulletinboard.messages.SimpleMessage;

import java.math.BigInteger;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class BulletinBoardTest {

    /**
     * Posts the number as toByteArray bytes, the form readers expect, so new BigInteger on
     * getMessage gives it back.
     */
    private static SimpleMessage number(long value) {
        return new SimpleMessage(BigInteger.valueOf(value).toByteArray());
    }

    @Test
    void postedMessagesAreReadBackByTagInOrderAndPrinted() throws Exception {
        BulletinBoard bb = new BulletinBoard();
        bb.addMessage(BBT.PUBLIC_KEY_SHARE_TAG, number(1));
        bb.addMessage(BBT.PUBLIC_KEY_TAG, number(42));
        bb.addMessage(BBT.PUBLIC_KEY_SHARE_TAG, number(255));

        Iterator<Message> shares = bb.getMessageIteratorByTag(BBT.PUBLIC_KEY_SHARE_TAG);
        assertEquals(BigInteger.ONE, new BigInteger(shares.next().getMessage()));
        assertEquals(BigInteger.valueOf(255), new BigInteger(shares.next().getMessage()));
        assertFalse(shares.hasNext());
        // A tag with no posts gives an empty subject, not null.
        assertTrue(bb.getSubject(BBT.COMMITMENT_TAG).isEmpty());

        String printout = bb.toString();
        // Every tag is printed, empty ones included, and each message is printed as <type>:hex, so
        // 255 prints as ff and 42 as 2a.
        assertTrue(printout.startsWith("[Beginning of buffer]\n\nSHAREHOLDER_DATA_TAG\nCOMMITMENT_TAG\n"), printout);
        assertTrue(printout.contains("PUBLIC_KEY_SHARE_TAG\n<SimpleMessage>:1\n<SimpleMessage>:ff\n"), printout);
        assertTrue(printout.contains("PUBLIC_KEY_TAG\n<SimpleMessage>:2a\nCIPHERTEXT_FIRST_TAG"), printout);
        assertTrue(printout.endsWith("CIPHERTEXT_SECOND_TAG\n\n[End of buffer]"), printout);
    }

    @Test
    void getInstanceKeepsOneSharedBoardApartFromConstructedOnes() throws Exception {
        BulletinBoard shared = BulletinBoard.getInstance();
        assertSame(shared, BulletinBoard.getInstance());

        // This post goes to a separate board, so the shared board's PUBLIC_KEY_TAG stays empty.
        new BulletinBoard().addMessage(BBT.PUBLIC_KEY_TAG, number(7));
        assertTrue(shared.getSubject(BBT.PUBLIC_KEY_TAG).isEmpty());
    }
}
