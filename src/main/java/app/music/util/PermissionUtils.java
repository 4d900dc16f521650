package app.music.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * MainActivity's onRequestPermissionsResult and onActivityResult wait for this code.
     */
    private static final int REQUEST_STORAGE = 273;

    /**
     * True when the app may already read and write the music files. Otherwise it asks and returns
     * false: on Android 11 and later through the all-files access screen, before that through
     * the WRITE_EXTERNAL_STORAGE permission dialog.
     */
    public static boolean requestStorageAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // asked for the primary storage, where MediaStore's music lies
            if (Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_STORAGE);
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
