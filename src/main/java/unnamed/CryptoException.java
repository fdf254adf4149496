/*
 * A checked exception with a message, thrown when SeedCipher.decrypt fails.
 */
package unnamed;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
