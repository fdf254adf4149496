/*
 * Names the cipher and hash algorithms that a token or a credential hash may use.
 */
package unnamed;

public enum CipherType {
    Invalid, DES, TDES, AES128, AES192, AES256, SEED128, MD5, SHA1, SHA256, SHA384, SHA512
}
