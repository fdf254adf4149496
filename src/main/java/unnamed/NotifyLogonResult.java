/*
 * A successful logon result whose class name sets it apart from NoErrorResult; it parses the same
 * way.
 */
package unnamed;

public class NotifyLogonResult extends NoErrorResult {
}
