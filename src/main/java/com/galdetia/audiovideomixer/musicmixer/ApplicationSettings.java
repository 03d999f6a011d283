/*
 * Shows the settings screen: a title, the output folder path, a checkbox that is always set
 * checked, a back button and a rate-us entry. The folder path is built from the external storage
 * root and a string resource. Tapping rate-us opens a dialog whose cancel button closes it and
 * whose save button opens the app's store page before closing.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class ApplicationSettings
        extends Activity {

    TextView toolbarTitle, rateUsView;
    String folderPath;
    TextView pathView;
    CheckBox androidCheckBox;
    ImageButton backButton;

    private void initControls() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("App Settings");
        // Joins the external storage root and the folder_name string with a slash; the result is
        // only shown in pathView.
        folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.folder_name);
        androidCheckBox = (CheckBox) findViewById(R.id.chkAndroid);
        // The box is checked on every creation; no stored setting is read and no listener is
        // attached here.
        androidCheckBox.setChecked(true);
        pathView = findViewById(R.id.txt_path);
        pathView.setText("Path :- " + folderPath);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rateUsView = findViewById(R.id.txt_rateus);
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ApplicationSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the dialog layout draw its own shape
                // without the default frame.
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_rate_us);

                // Not cancelable, so the back key and taps outside do nothing; only the two
                // buttons close the dialog.
                dialog.setCancelable(false);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // The current window attributes are copied first, so only width, height and
                // gravity change when they are set back.
                params.copyFrom(dialog.getWindow().getAttributes());
                int dialogWidth;
                // When getScreenWidthDp() reports at least 720, the dialog is a fixed 320 dp wide;
                // narrower screens use the full width, and the height wraps the content.
                if (DimensionUtils.getScreenWidthDp() >= 720) {
                    dialogWidth = DimensionUtils.dpToPx(320);
                } else {
                    dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
                }
                int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = dialogWidth;
                params.height = dialogHeight;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                dialog.getWindow()
                        .setAttributes(params);

                TextView tv_cancel = dialog.findViewById(R.id.tvCancel);
                TextView tv_save = dialog.findViewById(R.id.tvSave);

                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the store page for this package through the market: scheme; with
                        // no app to handle it, nothing opens.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                        }
                        // The dialog closes whether or not the store activity started.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        initControls();
    }

    /**
     * Only calls through to the superclass; nothing is refreshed on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
