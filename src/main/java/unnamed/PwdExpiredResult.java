/*
 * A failed result whose getType reports PwdExpiredResult; LogonResult does the parsing.
 */
package unnamed;

public class PwdExpiredResult extends ErrorResult {
}
