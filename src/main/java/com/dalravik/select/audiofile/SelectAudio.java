/*
 * Lists the device's external audio files, newest first, and lets the user pick one, handing the
 * choice back through static fields. onCreate sets up the ad configuration, the shared image
 * loader and the back buttons, then starts a background task. That task queries MediaStore, builds
 * one AudioItem per row with a formatted duration and size, and on completion installs an
 * AudioListAdapter on the list. A row tap in the adapter calls selectAudio, which records the
 * entry and finishes the activity. A banner ad sized to the screen width is loaded at the end of
 * onCreate.
 */
package com.dalravik.select.audiofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.galdetia.audiovideomixer.musicmixer.R;
import com.galdetia.audiovideomixer.musicmixer.SelectedAudio;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectAudio extends Activity {
    ImageButton backButton, backButtonSecondary;
    ArrayList<AudioItem> audioItems;
    ListView listView;
    TextView toolbarTitle;
    Typeface titleTypeface;

    private FrameLayout adPlaceholder;
    private AdView adView;
    ImageLoader imageLoader;

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner;
     * 1080 px at density 2.75 gives 392 dp, because the cast truncates 392.7.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Renders a byte count with one decimal and a unit prefix, in SI steps of 1000 or binary steps
     * of 1024. The integer part of the logarithm of size in base unit picks the prefix. For
     * example, 1,500,000 with si gives exp 2, prefix M and "1.5 MB", and 2048 without si gives exp
     * 1, prefix Ki and "2.0 KiB". Values below the unit, including 0 and negatives, return plain
     * bytes such as "999 B".
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
                + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Configures the process-wide ImageLoader singleton with weak memory caching and fade-in
     * display defaults. The adapter overrides these defaults with its own options on each display
     * call, and this must run before the adapter loads any image.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new FadeInBitmapDisplayer(400));
        final DisplayImageOptions defaultOptions = builder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Hands the chosen entry back through static fields on SelectedAudio and closes; state
     * 1 marks the choice as coming from this list.
     */
    public void selectAudio(int position) {
        Log.e("", "File name :" + audioItems.get(position).getTitle());
        Log.e("", "File path :" + audioItems.get(position).getPath());
        try {
            SelectedAudio.state = 1;
            SelectedAudio.name = audioItems.get(position).getTitle();
            SelectedAudio.path = audioItems.get(position).getPath();
            // The fields are set before finish() so the choice is already in place when this
            // activity closes.
            finish();
        } catch (Exception io) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectaudio);
        audioItems = new ArrayList<>();

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(titleTypeface);
        backButton = findViewById(R.id.btn_back);
        backButtonSecondary = findViewById(R.id.btn_back);

        // The completion listener is empty, and the banner request below is made without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Tags requests as child-directed and caps ad content at the G rating; this is set before
        // the banner's loadAd so that request uses it.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(
                                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // The loader is initialized before the task starts because the adapter built when the task
        // finishes uses it.
        initImageLoader();
        listView = findViewById(R.id.listview);
        // execute runs onPreExecute at once on this thread, so the progress dialog appears before
        // the query; the list is filled later in onPostExecute.
        new LoadAudioTask().execute();

        backButtonSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The banner is added to its placeholder and given its size before loadAd, since an AdView
        // needs its size set before it loads.
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adPlaceholder.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Queries MediaStore off the main thread and fills audioItems; the dialog shown in
     * onPreExecute blocks use of the screen until onPostExecute dismisses it and installs the
     * adapter.
     */
    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog = null;
        Cursor cursor = null;

        @Override
        protected Boolean doInBackground(Void... args0) {
            final String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // managedQuery ties the cursor's lifecycle to the activity, so the cursor is not
            // closed here. Rows are sorted by DATE_ADDED descending, so the newest files come
            // first.
            cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            // An empty result skips the loop and leaves the list empty, and the task still returns
            // true.
            if (cursor.moveToFirst()) {
                Uri uri = null;
                do {
                    final String id = AudioIdUtils.formatId(cursor);
                    uri = Uri.withAppendedPath(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                    final int displayNameColumn = cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    String audioName = cursor.getString(displayNameColumn);
                    // getColumnIndex returns -1 instead of throwing when the column is absent,
                    // unlike the other column lookups here.
                    final int filePathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final String filePath = cursor.getString(filePathColumn);
                    final int colAudioDuration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    long audioDuration = cursor.getLong(colAudioDuration);
                    // Minutes come from the whole duration, and seconds from what remains after
                    // those minutes. For example, 185,000 ms gives 3 minutes and 185 - 180 = 5
                    // seconds, so "03:05". An hour or more keeps counting in minutes, so 3,900,000
                    // ms gives "65:00".
                    String audioTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(audioDuration), TimeUnit.MILLISECONDS.toSeconds(audioDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(audioDuration)));
                    final int colSize = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    // Read as long, so sizes above Integer.MAX_VALUE bytes fit.
                    long audioSize = cursor.getLong(colSize);

                    Log.e("", "name " + audioName);
                    Log.e("", "vid duration" + audioTime);
                    Log.e("", "vid size" + formatFileSize(audioSize, true));
                    final long albumId = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Log.e("Tag", "===uri" + uri);
                    // The size is stored already formatted with SI units, for example "4.2 MB".
                    AudioItem model = new AudioItem(audioName, filePath, audioTime, formatFileSize(audioSize, true), 0, false, albumId, uri);
                    audioItems.add(model);
                } while (cursor.moveToNext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // onPostExecute runs on the main thread after doInBackground returns, so audioItems is
            // complete when the adapter copies it.
            AudioListAdapter adapter = new AudioListAdapter(SelectAudio.this,
                    audioItems, imageLoader);
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it and the list
            // cannot be used while it loads.
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
