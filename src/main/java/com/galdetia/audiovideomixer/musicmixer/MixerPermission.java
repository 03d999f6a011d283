/*
 * Storage permission screen with allow and deny buttons: deny closes it, and allow calls
 * requestStoragePermission. Permission results with request code 28 route to AudioLuncher when
 * granted, or to PermissionHelper's error display otherwise, and the screen then finishes.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MixerPermission extends Activity {
    Button allowButton;
    Button denyButton;

    /**
     * True below API 23, where storage permission comes with installation, or when
     * PermissionHelper reports it held; otherwise false.
     */
    boolean requestStoragePermission() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionHelper.hasStoragePermission()) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logicbyte_act_permission);

        allowButton = (Button) findViewById(R.id.ad_allow);
        denyButton = (Button) findViewById(R.id.ad_deny);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 28 with a non-empty result is handled; an empty grantResults, as when
        // the request is interrupted, leaves this screen open.
        if (requestCode == 28 && grantResults.length > 0) {
            // This screen finishes in both cases.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, AudioLuncher.class));
            } else {
                PermissionHelper permissionHelper = new PermissionHelper(this);
                permissionHelper.showPermissionError();
            }
            finish();
        }
    }
}
