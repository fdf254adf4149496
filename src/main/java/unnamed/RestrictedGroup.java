/*
 * Empty marker interface whose use is limited to the same library group.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface RestrictedGroup {}
