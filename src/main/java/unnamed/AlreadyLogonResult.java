/*
 * A failed SSO call whose getType reports AlreadyLogonResult; it parses like ErrorResult.
 */
package unnamed;

public class AlreadyLogonResult extends ErrorResult {
}
