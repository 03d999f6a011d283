/*
 * Acts as the launch gate for the terms and privacy notice. The "firstprivacy" flag in the default
 * shared preferences decides the path. Once the notice is accepted, the screen forwards straight
 * to AudioLuncher and finishes; on API 23 and up it goes to MixerPermission instead when storage
 * write permission is missing. Otherwise it shows the notice with two tappable phrases, and the
 * accept button clears the flag and takes the same route.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class GalmeRel extends Activity {
    TextView privacyText;
    SharedPreferences prefs;
    Button acceptButton;
    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted to the given context; both
     * routing branches below rely on it.
     */
    private static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isFirstPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so a fresh install or cleared app data shows the notice.
        isFirstPrivacy = prefs.getBoolean("firstprivacy", true);
        if (!isFirstPrivacy) {
            // Below API 23 permissions are granted at install time, so no runtime check is needed
            // and the launcher opens directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasStoragePermission(this)) {
                    startActivity(new Intent(GalmeRel.this, AudioLuncher.class));
                } else {
                    startActivity(new Intent(this, MixerPermission.class));
                }
            } else {
                startActivity(new Intent(this, AudioLuncher.class));
            }
            finish();
        }
        setContentView(R.layout.mixer_ini_activity);

        acceptButton = (Button)findViewById(R.id.ad_privacy);
        privacyText = (TextView) findViewById(R.id.txt_privacy);
        SpannableString textString = new SpannableString("By Proceeding, you agree to the Terms of Service and Privacy Policy ");
        // Both spans launch the same page through an ACTION_VIEW intent, leaving the choice of
        // browser to the system.
        ClickableSpan clickableText = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
                startActivity(browserIntent);

            }
        };
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
                startActivity(browserIntent);

            }
        };
        // Span bounds are character offsets into the string above, with the end excluded. "Terms
        // of Service" starts at 32 and is 16 characters long, ending at 48; "Privacy Policy" runs
        // from 53 to 67. Changing the sentence means recomputing these offsets.
        textString.setSpan(clickableText,32,48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textString.setSpan(clickablePrivacy,53,67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(textString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither phrase would open anything.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // Storing false makes the next onCreate skip the notice; apply writes to disk in
                // the background, but later reads in this process see the value at once.
                editor.putBoolean("firstprivacy", false);
                editor.apply();
                if (Build.VERSION.SDK_INT >= 23) {
                    if (hasStoragePermission(GalmeRel.this)) {
                        startActivity(new Intent(GalmeRel.this, AudioLuncher.class));
                    } else {
                        startActivity(new Intent(GalmeRel.this, MixerPermission.class));
                    }
                } else {
                    startActivity(new Intent(GalmeRel.this, AudioLuncher.class));
                }
                finish();
            }
        });
    }
}
