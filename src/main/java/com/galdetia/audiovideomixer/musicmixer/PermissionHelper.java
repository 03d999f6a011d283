/*
 * Checks whether both external-storage read and write permissions are granted and, when either is
 * missing, asks the hosting activity to request both; showPermissionError shows a short toast
 * message. The stored context is cast to Activity whenever a request is made, so callers must pass
 * an activity.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasStoragePermission() {
        int readStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // True needs both permissions granted. One missing permission is enough to request both
        // and return false, so the caller learns the outcome only from the activity's
        // permission-result callback with request code 28.
        if ((readStorage != PackageManager.PERMISSION_GRANTED)
                || (writeStorage != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 28);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 28);
            }
            return false;
        } else {
            return true;
        }
    }

    public void showPermissionError() {
        Toast.makeText(context, R.string.msg_permission, Toast.LENGTH_SHORT).show();
    }
}
