/*
 * init decrypts the value to get the user and the two times. The expiry checks compare those times
 * with the device clock. touch re-encrypts the token with a new check time, so after a touch the
 * value matches the fields.
 */
package unnamed;

/**
 * An SSO token. Its value is the service's, encrypted with the policy's token type and key; the
 * plain text is "uid|issued|checked" (milliseconds): when the service issued it, and when the
 * session was last checked with the service.
 */
public class TokenCipher {
    public static final long MINUTE = 60 * 1000L;
    /** How far ahead of this device's clock an issue time may be. */
    public static final long TIME_SYNC_TOLERANCE = 5 * MINUTE;

    public String value;
    public CipherType encType;
    public String encKey;
    public String userId = "";
    public long issued;
    public long checked;

    public void init(String value, CipherType encType, String encKey) {
        this.value = value;
        this.encType = encType;
        this.encKey = encKey;
        try {
            // Splits on a literal bar. Fewer than three parts, or a part that is not a number,
            // ends in the catch.
            String[] parts = CryptoUtil.getInstance().decrypt(encType, encKey, value).split("\\|");
            userId = parts[0];
            issued = Long.parseLong(parts[1]);
            checked = Long.parseLong(parts[2]);
        } catch (Exception e) {
            // an unreadable token counts as issued long ago
            issued = 0;
            checked = 0;
        }
    }

    public String getValue() {
        return value;
    }

    public boolean isExpired(int minutes) {
        // A limit of 0 or less turns the check off. Example: minutes 30, with the token issued 31
        // minutes ago, gives true.
        return minutes > 0 && System.currentTimeMillis() - issued > minutes * MINUTE;
    }

    public boolean isIdleTimedOut(int minutes) {
        // The same rule as isExpired, but counted from the last check time, so touch starts the
        // count again.
        return minutes > 0 && System.currentTimeMillis() - checked > minutes * MINUTE;
    }

    public boolean isCheckTimedOut(int minutes) {
        return isIdleTimedOut(minutes);
    }

    public boolean hasTimeSyncError() {
        // True only when the issue time is more than five minutes in the future by this clock. A
        // device clock that runs ahead of the issue time is never flagged.
        return issued - System.currentTimeMillis() > TIME_SYNC_TOLERANCE;
    }

    /** Marks the session as checked now; the value carries the new time. */
    public void touch() {
        checked = System.currentTimeMillis();
        // Uses the type, key and user id from init, so init must run first.
        value = CryptoUtil.getInstance().encrypt(encType, encKey, userId + "|" + issued + "|" + checked);
    }
}
