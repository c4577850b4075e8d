/*
 * Tags naming the bulletin board subjects; each constant carries an int in field i, numbered 0 to
 * 7 in declaration order.
 */
package communication.bulletinboard;

/**
 * Tags that are supported by bulletin board.
 */
public enum BBT {
    SHAREHOLDER_DATA_TAG(0),
    COMMITMENT_TAG(1),
    PUBLIC_KEY_SHARE_TAG(2),
    SECRET_PARTIAL_KEY_SHARE_TAG(3),
    PUBLIC_PARTIAL_KEY_SHARE_TAG(4),
    PUBLIC_KEY_TAG(5),
    CIPHERTEXT_FIRST_TAG(6),
    CIPHERTEXT_SECOND_TAG(7);

    public final int i;

    private BBT(int value) {
        this.i = value;
    }
}
