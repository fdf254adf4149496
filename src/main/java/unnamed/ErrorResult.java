/*
 * Adds the SsoResult view to LogonResult for failed calls. Each interface method forwards to a
 * LogonResult getter, so the same errorCode, resultCode and serverMessage fields back both sets of
 * names. Subclasses change only the reported type, because getType uses the runtime class name.
 */
package unnamed;

/**
 * A failed SSO call.
 */
public class ErrorResult extends LogonResult implements SsoResult {
    /**
     * errorCode keeps LogonResult's default NoError until parse or setErrorCode changes it.
     */
    public ErrorResult() {
    }

    public ErrorResult(SsoErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /** The kind of failure: the result class' name. */
    public String getType() {
        return getClass().getSimpleName();
    }

    public String getErrorType() {
        return getType();
    }

    public String getErrorDetail() {
        return getDetail();
    }

    public String getErrorReason() {
        return getServerMessage();
    }

    @Override
    public SsoErrorCode getCode() {
        return getErrorCode();
    }

    @Override
    public String getMessage() {
        return getErrorMessage();
    }

    @Override
    public ResultCode getDetailCode() {
        return getResultCode();
    }

    @Override
    public String getDetailMessage() {
        return getServerMessage();
    }

    @Override
    public String getDescription() {
        // Example: a PwdExpiredResult with ServerError and UserPwdExpired gives "PwdExpiredResult
        // ServerError 100006", because ResultCode prints its code rather than its name.
        return getType() + " " + getErrorCode() + " " + getResultCode();
    }
}
