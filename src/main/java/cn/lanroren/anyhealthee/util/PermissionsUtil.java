package cn.lanroren.anyhealthee.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.lanroren.anyhealthee.R;

/**
 * Runtime permissions by request code: 3 the second permission of a Bluetooth scan, 4 camera,
 * 5 location, 8 external storage. The request code is also the code the result comes back with.
 */
public class PermissionsUtil {

    private static String[] getPermissions(Activity activity, int code) {
        switch (code) {
            case 3:
                // From Android 12 a Bluetooth scan of an app that targets it needs its own permissions;
                // otherwise the location permission asked with code 5 covers it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
                    return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                }
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            case 4:
                return new String[]{Manifest.permission.CAMERA};
            case 5:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 8:
                // From Android 10 the app writes its own folders and the media store without any
                // permission, and the storage permissions can no longer be granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new String[0];
                }
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            default:
                throw new IllegalArgumentException("Unknown permission code " + code);
        }
    }

    private static String[] getMissing(Activity activity, int code) {
        List<String> missing = new ArrayList<String>();
        for (String permission : getPermissions(activity, code)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * True when the permissions of code are granted. Otherwise asks for them and returns false;
     * the answer arrives in the activity's onRequestPermissionsResult with requestCode code.
     */
    public static boolean requestActivityPermission(Activity activity, int code) {
        String[] missing = getMissing(activity, code);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, code);
        return false;
    }

    /** As requestActivityPermission, with the answer going to the fragment's onRequestPermissionsResult. */
    public static boolean requestFragmentPermission(Activity activity, Fragment fragment, int code) {
        String[] missing = getMissing(activity, code);
        if (missing.length == 0) {
            return true;
        }
        fragment.requestPermissions(missing, code);
        return false;
    }

    /**
     * True when every requested permission was granted. Otherwise tells the user why the action
     * cannot go on: with message when it is not empty, else with the text for requestCode.
     */
    public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                   int[] grantResults, String message) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(getDeniedText(requestCode));
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        return granted;
    }

    private static int getDeniedText(int code) {
        switch (code) {
            case 3:
                return R.string.base_perm_denied_bluetooth;
            case 4:
                return R.string.base_perm_denied_camera;
            case 5:
                return R.string.base_perm_denied_location;
            default:
                return R.string.base_perm_denied_storage;
        }
    }
}
