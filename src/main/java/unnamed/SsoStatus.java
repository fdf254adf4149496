/*
 * The two outcomes of an SSO check: success or failure.
 */
package unnamed;

public enum SsoStatus {
    SSOSuccess,
    SSOFail
}
