/*
 * Checked exception whose message embeds the rejected bulletin-board tag, formatted through its
 * string form.
 */
package exceptions;

import communication.bulletinboard.BBT;

public class TagNotSupportedException extends Exception {

    public TagNotSupportedException(BBT unsupportedTagValue) {
        super(String.format("The tag %s is not a valid tag value for the bulletin board", unsupportedTagValue));
    }
}
