/*
 * Compares MIME types, split on '/' into type and subtype, against filters in which either part
 * may be the wildcard "*". matchesMimeType is the single comparison rule. The other methods split
 * their string inputs and then collect every match, test one value, or return the first match. A
 * malformed filter throws IllegalArgumentException, while a malformed candidate simply fails to
 * match.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Helper class for MIME Type comparisons.
 */
public final class MimeTypeMatcher {

    /**
     * Match a MIME Type.
     *
     * @param mimeType A two element array: [type, subtype]
     * @param filterType A two element array to be compared with mimeType; either element may be
     *     the wildcard {@code "*"}.
     * @return Returns true if the mimeType matches the filterType, false otherwise. Note that this
     *     will also return false if mimeType doesn't have exactly two elements.
     */
    public static boolean matchesMimeType(@NonNull String[] mimeType, @NonNull String[] filterType) {
        // The filter is checked before the candidate, so a bad filter throws even when the
        // candidate would not match. "image" splits to one element, and so does "image/", because
        // String.split drops trailing empty strings.
        if (filterType.length != 2) {
            throw new IllegalArgumentException("Ill-formatted MIME type filter. Must be type/subtype.");
        }
        // Catches a leading slash; for example "/png" splits to ["", "png"].
        if (filterType[0].isEmpty() || filterType[1].isEmpty()) {
            throw new IllegalArgumentException(
                    "Ill-formatted MIME type filter. Type or subtype empty.");
        }
        // A candidate such as "text/plain/x" splits to three parts and is rejected here without an
        // exception.
        if (mimeType.length != 2) {
            return false;
        }
        // Comparison is exact and case-sensitive: the filter ["image","*"] accepts ["image","png"]
        // but not ["Image","png"].
        if (!"*".equals(filterType[0]) && !filterType[0].equals(mimeType[0])) {
            return false;
        }
        return "*".equals(filterType[1]) || filterType[1].equals(mimeType[1]);
    }

    /**
     * Returns all MIME Types in the provided list that match the provided filter.
     */
    @NonNull
    public static String[] filterMimeTypes(@Nullable String[] mimeTypes, @NonNull String filterType) {
        if (mimeTypes == null) {
            return new String[0];
        }
        ArrayList<String> matchingMimeTypes = new ArrayList<String>();
        // Split once outside the loop, so a malformed filterType throws as soon as the first
        // element is compared, and an empty mimeTypes array returns without checking the filter.
        String[] filterTypePieces = filterType.split("/");
        for (String mimeType : mimeTypes) {
            String[] mimeTypePieces = mimeType.split("/");
            if (matchesMimeType(mimeTypePieces, filterTypePieces)) {
                matchingMimeTypes.add(mimeType);
            }
        }
        return matchingMimeTypes.toArray(new String[matchingMimeTypes.size()]);
    }

    public static boolean matchesMimePath(@Nullable String mimeType, @NonNull String filterMimePath) {
        if (mimeType == null) {
            return false;
        }
        String[] mimeTypeSplit = mimeType.split("/");
        String[] filterTypeSplit = filterMimePath.split("/");
        return matchesMimeType(mimeTypeSplit, filterTypeSplit);
    }

    /**
     * Returns the first filter in {@code mimeTypes} that the MIME type {@code filterType}
     * matches, or null if there is none.
     */
    @Nullable
    public static String findMatchingMime(
            @Nullable String filterType,
            @NonNull String[] mimeTypes) {
        if (filterType == null) {
            return null;
        }
        // Roles are reversed compared with findFirstMatchingMime: the argument is the candidate
        // and each array entry acts as the filter, so a malformed entry throws
        // IllegalArgumentException.
        String[] mimeTypeSplit = filterType.split("/");
        for (String type : mimeTypes) {
            String[] filterTypeSplit = type.split("/");
            if (matchesMimeType(mimeTypeSplit, filterTypeSplit)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the first MIME type in {@code mimeTypes} that matches {@code filterType},
     * or null if there is none.
     */
    @Nullable
    public static String findFirstMatchingMime(
            @Nullable String[] mimeTypes,
            @NonNull String filterType) {
        if (mimeTypes == null) {
            return null;
        }
        String[] filterTypeSplit = filterType.split("/");
        for (String type : mimeTypes) {
            String[] mimeTypeSplit = type.split("/");
            if (matchesMimeType(mimeTypeSplit, filterTypeSplit)) {
                return type;
            }
        }
        return null;
    }
}
