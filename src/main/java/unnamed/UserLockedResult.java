/*
 * A distinct ErrorResult subtype with no members, told apart only by its type.
 */
package unnamed;

public class UserLockedResult extends ErrorResult {
}
