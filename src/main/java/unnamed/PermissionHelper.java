/*
 * Builder gathers the activity and an optional deny listener. requestCheck then settles one of
 * four outcomes, in this order: an old OS, everything already granted, an earlier refusal handed
 * to the listener, or a new system request.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the storage permission that downloads and uploads need.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 1000;
    /**
     * isAlreadyGranted is true only when both storage permissions are granted.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public interface DenyListener {
        void onDenied(Activity activity);
    }

    public static class Builder {
        public final Activity activity;
        public DenyListener denyListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public boolean isAlreadyGranted() {
            for (String permission : PERMISSIONS) {
                // Stops at the first permission that is not granted.
                if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        public Builder setDenyListener(DenyListener listener) {
            denyListener = listener;
            return this;
        }

        public int getRequestCode() {
            // Always returns the fixed REQUEST_CODE. requestCheck takes its code as an argument,
            // so a caller that passes another value must match that value in
            // onRequestPermissionsResult.
            return REQUEST_CODE;
        }

        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }

    public final Builder builder;

    public PermissionHelper(Builder builder) {
        this.builder = builder;
    }

    /**
     * -1: no runtime permission on this OS, 2: already granted (go on at once); 3: refused before,
     * the deny listener was told; 1: the request is shown and its answer comes to
     * onRequestPermissionsResult.
     */
    public int requestCheck(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return -1;
        if (builder.isAlreadyGranted()) return 2;
        Activity activity = builder.activity;
        // Only the rationale flag of the first permission is checked. Without a deny listener, the
        // request is made again even after a refusal.
        if (builder.denyListener != null && activity.shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
            builder.denyListener.onDenied(activity);
            return 3;
        }
        // Asynchronous: this returns before the user answers.
        activity.requestPermissions(PERMISSIONS, requestCode);
        return 1;
    }
}
