/*
 * A successful result whose class name marks a password-expiry notice; it parses like
 * NoErrorResult.
 */
package unnamed;

public class PwdExpiredNotifyResult extends NoErrorResult {
}
