/*
 * Checked exception raised when the bulletin board holds no public key.
 */
package exceptions;

public class PublicKeyNotFoundException extends Exception {

    public PublicKeyNotFoundException() {
        super("The public key could not be found in the bulletin board");
    }
}
