/*
 * The kinds of client-side failure for SSO calls. LogonResult uses ServerError for a failed status
 * from the service and NoError for no failure.
 */
package unnamed;

public enum SsoErrorCode {
    NoError,
    InternalError,
    EncryptError,
    DecryptError,
    MissingNSSOConfig,
    MismatchSSOProvider,
    MismatchAppID,
    FailedToSSOPolicy,
    FailedToSaveToken,
    NetworkOffLine,
    SSOLIveCheckFail,
    ExpiredLiveToken,
    TimeSyncError,
    ServerError
}
