/*
 * An unchecked exception that carries an SSO error kind and the service's result code, with both
 * in its message.
 */
package unnamed;

public class SsoException extends RuntimeException {
    public final SsoErrorCode errorCode;
    public final ResultCode resultCode;

    public SsoException(SsoErrorCode errorCode) {
        this(errorCode, ResultCode.NoError);
    }

    public SsoException(SsoErrorCode errorCode, ResultCode resultCode) {
        // Example message: "InternalError 000000", because ResultCode prints its code.
        super(errorCode + " " + resultCode);
        this.errorCode = errorCode;
        this.resultCode = resultCode;
    }

    public SsoErrorCode getErrorCode() {
        return errorCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
