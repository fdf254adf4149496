/*
 * A read-only view of an SSO outcome: its error kind and message, plus the service's result code
 * and text.
 */
package unnamed;

/**
 * An SSO call's outcome as callers report it.
 */
public interface SsoResult {
    SsoErrorCode getCode();

    String getMessage();

    ResultCode getDetailCode();

    String getDetailMessage();

    String getDescription();
}
