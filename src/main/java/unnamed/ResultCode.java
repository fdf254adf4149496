/*
 * Maps the service's six-digit result codes to constants both ways: toString gives the code, and
 * fromCode finds the constant by scanning all values.
 */
package unnamed;

/**
 * The service's result codes; toString gives the 6-character code it sends in serverErrorCode.
 */
public enum ResultCode {
    NoError("000000"),
    UserNotFound("100001"),
    InvalidPassword("100002"),
    InvalidWebAppToken("100003"),
    NoLogonSession("100004"),
    UserLocked("100005"),
    UserPwdExpired("100006"),
    UserPwdExpiredNotify("100007"),
    AlreadyLogonSession("100008"),
    NotifyLogonSession("100009"),
    InvalidRequest("900001");

    public final String value;

    ResultCode(String s) {
        value = s;
    }

    @Override
    public String toString() {
        return value;
    }

    /** The constant the service's 6-character code stands for; NoError for a code not listed. */
    public static ResultCode fromCode(String code) {
        for (ResultCode rc : values()) {
            // The match is exact, so a code with spaces, or null, matches nothing.
            // fromCode("100006") gives UserPwdExpired, and fromCode("999999") gives NoError.
            if (rc.value.equals(code)) return rc;
        }
        return NoError;
    }
}
