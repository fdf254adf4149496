/*
 * encrypt and decrypt share one run method. run builds the key, sets up a new padded CBC cipher on
 * every call and passes the whole input through it. encrypt wraps any failure in
 * IllegalStateException, while decrypt reports bad hex, bad padding or a wrong key as
 * CryptoException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * SEED128 in CBC mode with PKCS#7 padding (BouncyCastle's SEEDEngine). As with CryptoUtil's other
 * ciphers the key's first 16 bytes, padded with spaces, are both key and IV, and the cipher text
 * is hex.
 */
public class SeedCipher {

    public static String encrypt(String key, String data) {
        try {
            return Hex.toHexString(run(true, key, data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String key, String hex) throws CryptoException {
        try {
            return new String(run(false, key, Hex.decode(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    private static byte[] run(boolean encrypt, String key, byte[] input) throws Exception {
        byte[] keyBytes = new byte[16];
        // The key bytes start as spaces, so a short key is padded. Example: "abc" becomes abc
        // followed by 13 spaces.
        Arrays.fill(keyBytes, (byte) 0x20);
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        // Takes at most 16 bytes, so a longer key's extra bytes are ignored, and keys with the
        // same first 16 bytes act alike.
        System.arraycopy(given, 0, keyBytes, 0, Math.min(16, given.length));

        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(keyBytes), keyBytes));
        // getOutputSize gives an upper bound. The real length is what processBytes and doFinal add
        // up to, so the result is cut to n.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int n = cipher.processBytes(input, 0, input.length, out, 0);
        // doFinal adds the padding when encrypting, and checks and removes it when decrypting.
        // Example: 5 input bytes encrypt to 16 bytes, and 16 input bytes to 32.
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }
}
