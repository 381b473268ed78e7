package de.valsania.android.settings;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Runtime permission helpers.
 */
public abstract class PermissionUtils {

    /**
     * Asks for the permission; the answer arrives in the activity's onRequestPermissionsResult.
     * With finishActivity the activity is closed when the user has already refused it once.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission, boolean finishActivity) {
        if (finishActivity && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            activity.finish();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
