package unnamed;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface RestrictedGroup {}
