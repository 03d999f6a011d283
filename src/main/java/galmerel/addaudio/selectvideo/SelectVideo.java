/*
 * Lists the device's videos so the user can pick one to send to AudioVideoMix, with AdMob banner
 * and interstitial ads around the list. onCreate sets up ads and the image loader, then starts
 * LoadVideosTask. That task queries MediaStore on a background thread, fills the shared videos
 * list and then installs a VideoAdapter on the list view. A row click calls back into openVideo
 * with the row index, which reads the same list. The image loader, list view and list must all
 * exist before the task finishes, which is why onCreate sets them up first.
 */
package galmerel.addaudio.selectvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.galdetia.audiovideomixer.musicmixer.AudioVideoMix;
import com.galdetia.audiovideomixer.musicmixer.R;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectVideo extends Activity {

    ImageButton backButton;

    ListView listView;
    ImageLoader imageLoader;

    /**
     * Written only by LoadVideosTask.doInBackground. The adapter gets its own copy, so openVideo's
     * row indices line up because this list is not changed after onPostExecute.
     */
    ArrayList<VideoItem> videos;

    private InterstitialAd interstitialAd;

    private FrameLayout adContainer;
    private AdView adView;

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Converts the screen width from pixels to density-independent pixels, since the adaptive
     * banner API takes a dp width. For example, 1080 px at density 2.75 gives 392 dp.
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
     * Picks the largest power of the unit that fits and prints one decimal. With SI, 1,500,000
     * gives exp 2 and prefix 'M', so "1.5 MB"; without SI, 2048 gives "2.0 KiB". Values below the
     * unit, including negatives, come back as plain bytes such as "999 B". String.format uses the
     * default locale, so the decimal separator can vary.
     */
    public static String formatFileSize(long size, boolean SI) {
        int unit = SI ? 1000 : 1024;
        if (size < unit) {
            return size + " B";
        }
        // Floor of log base unit, which is at least 1 here because size >= unit; charAt(exp - 1)
        // therefore starts at 'k' or 'K'.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (SI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Configures the shared ImageLoader singleton that VideoAdapter later uses for thumbnails. It
     * must run before the adapter is built, because displayImage needs an initialised loader.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.memoryCache(new WeakMemoryCache());
        builder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration configuration = builder.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(configuration);
    }


    /**
     * Takes an index from the adapter's click listener and passes that video's file path to
     * AudioVideoMix under the "song" key. The interstitial is shown only if it has finished
     * loading; otherwise the new screen opens with no ad.
     */
    public void openVideo(int i) {
        Log.e("", "==video path " + this.videos.get(i).path);
        Intent stIntent = new Intent(this, AudioVideoMix.class);
        Bundle data = new Bundle();
        data.putString("song", this.videos.get(i).path);
        stIntent.putExtras(data);
        startActivity(stIntent);
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_act);

        // The completion callback is left empty; the ad loads below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Marks requests as child-directed with G-rated content. It is set before the interstitial
        // and banner loads below, so both requests carry these settings.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build();
        MobileAds.setRequestConfiguration(configuration);

        // ADMOB Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_id));
        // On a freshly created InterstitialAd both checks are false, so a load is requested here
        // every time onCreate runs.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(backListener);

        // The loader, list view and list are set up before the task starts, because onPostExecute
        // uses all three and doInBackground adds to the list.
        initImageLoader();

        listView = (ListView) findViewById(R.id.listview);

        videos = new ArrayList<>();

        new LoadVideosTask().execute();

        adContainer = findViewById(R.id.fl_adplaceholder);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(adView);

        // Request an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner size must be set before loadAd.
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Shows a non-cancelable progress dialog, then runs the MediaStore query off the main thread.
     * Afterwards it dismisses the dialog and attaches the adapter on the main thread.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        LoadVideosTask() {
        }

        @Override
        @SuppressLint("NewApi")
        protected Boolean doInBackground(Void... voids) {

            String folderName = getResources().getString(R.string.folder_name);
            // These are the MediaStore column names for id, file path, display name, byte size,
            // duration in ms and date added. The sort below uses datetaken, so the newest videos
            // come first.
            String[] projection = {"_id", "_data", "_display_name", "_size", "duration", "date_added"};
            // Skip videos that live in the app's own output folder
            this.cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data not like ? ", new String[]{"%" + folderName + "%"}, "datetaken DESC");
            // An empty result skips the loop and leaves the list empty, so the adapter shows no
            // rows.
            if (this.cursor.moveToFirst()) {
                do {
                    Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoIds.getVideoId(this.cursor));
                    String videoTitle = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_display_name"));
                    String videoPath = this.cursor.getString(this.cursor.getColumnIndex("_data"));
                    long millis = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("duration"));
                    // Whole minutes, then the leftover seconds. For example, 125000 ms gives
                    // "02:05". Hours are not split out, so 100 minutes shows as "100:00".
                    String videoTimeDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    // Size is read as a long, so files above 2 GB keep their size.
                    String videoSize = SelectVideo.formatFileSize(this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_size")), true);
                    VideoItem videoItem = new VideoItem(videoTitle, videoUri.toString(), videoPath, videoTimeDuration, videoSize, null);
                    SelectVideo.this.videos.add(videoItem);
                } while (this.cursor.moveToNext());
            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Built with the activity as context, which VideoAdapter casts back to SelectVideo on
            // row clicks.
            SelectVideo.this.listView.setAdapter(new VideoAdapter(SelectVideo.this, SelectVideo.this.videos, SelectVideo.this.imageLoader));
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(SelectVideo.this);
            this.progressDialog.setMessage("Loading Video...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
