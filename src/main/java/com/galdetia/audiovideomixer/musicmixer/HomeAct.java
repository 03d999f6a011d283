/*
 * Lists the videos this app has saved and lets the user play, delete or share them. Each time the
 * screen resumes, VideoLoadTask queries MediaStore off the UI thread for videos whose path
 * contains the app folder name. It then replaces videoList and builds a new static videoAdapter. A
 * row's popup goes through showPopupMenu, which stores the row's uri, path and position in fields
 * that the Delete and Share actions read afterwards. onCreate also prepares the image loader the
 * adapter uses, creates the app folder and loads an adaptive banner ad, and the back key runs a
 * three-step rate-or-exit cycle kept in preferences.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import galmerel.addaudio.selectvideo.SelectVideo;
import galmerel.addaudio.selectvideo.VideoIds;
import galmerel.addaudio.selectvideo.VideoItem;
import popup.ActionItem;
import popup.ActionPopup;

public class HomeAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so VideoAdapter's static delete dialog and playVideo can reach the current adapter;
     * each completed load replaces it, so positions refer to the list from the most recent load.
     */
    static VideoAdapter videoAdapter;
    private FrameLayout adPlaceholder;
    private AdView adView;
    ImageButton selectButton;
    SharedPreferences preferences;
    ArrayList<VideoItem> videoList;
    ListView listView;
    ActionPopup actionMenu;
    /**
     * fileUri, filePath and position are written by showPopupMenu just before the action popup
     * opens and read by its item listener, so they describe the row whose popup was last shown.
     */
    String fileUri;
    String filePath;
    int position;
    Toolbar toolbar;
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeAct.this, SelectVideo.class);
            HomeAct.this.startActivity(intent);
        }
    };

    ImageLoader imageLoader;

    /**
     * Picks the unit power with logarithms. With si true, 1,500,000 bytes gives exp = floor(log
     * 1500000 / log 1000) = 2, prefix 'M', and "1.5 MB". With si false, 2048 gives exp 1, prefix
     * "Ki", and "2.0 KiB". Values below the unit, including zero and negatives, return plain
     * bytes. The decimal separator follows the default locale.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // For positive longs exp stays within 1 to 6, matching the six prefix letters, since
        // Long.MAX_VALUE is about 9.2e18.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 3.0
     * gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Configures the ImageLoader singleton that each adapter receives; it must run before the
     * first VideoLoadTask builds an adapter, and onCreate precedes onResume. RGB_565 stores 2
     * bytes per pixel instead of 4, and the weak memory cache lets the garbage collector reclaim
     * thumbnails.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions defaultOptions = builder.build();


        ImageLoaderConfiguration.Builder build = new ImageLoaderConfiguration.Builder(getApplicationContext());
        build.memoryCache(new WeakMemoryCache());
        build.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration configuration = build.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar, which makes the toolbar the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initImageLoader();
        createAppFolder();

        // Private to this app; holds the "isexit" counter used by showExitDialog.
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        selectButton = (ImageButton) findViewById(R.id.imbgtn_select);
        selectButton.setOnClickListener(selectClickListener);

        videoList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        actionMenu = new ActionPopup(this, 1);
        // Action ids 2 and 3 must match the checks in the item listener below.
        ActionItem deleteAction = new ActionItem(2, "Delete", getResources().getDrawable(R.mipmap.delete_icon));
        ActionItem shareAction = new ActionItem(3, "Share", getResources().getDrawable(R.mipmap.share_icon));

        actionMenu.addItem(deleteAction);
        actionMenu.addItem(shareAction);
        actionMenu.setItemClickListener(new ActionPopup.ItemClickListener() {
            @Override
            public void onItemClick(ActionPopup menu, int pos, int actionId) {
                if (actionId == 2) {
                    Log.e("", " == delete ==");
                    // Uses the row data stored by showPopupMenu; VideoAdapter's static dialog
                    // handles the removal.
                    VideoAdapter.showDeleteDialog(filePath, Uri.parse(fileUri), position);
                } else if (actionId == 3) {
                    Log.e("", " == share ==" + fileUri);
                    try {
                        // Errors while parsing or sharing are swallowed, so a failed share leaves
                        // the screen unchanged.
                        shareFile(Uri.parse(fileUri));
                    } catch (Exception e) {

                    }
                }

            }
        });

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Child-directed treatment and a G content-rating cap are set globally before the first ad
        // request, so that request carries them.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(configuration);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adPlaceholder.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdView needs its size set before loadAd; the size follows the current orientation
        // and screen width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i;
        if (id == R.id.action_settings) {
            i = new Intent(getApplicationContext(), ApplicationSettings.class);
            startActivity(i);

            return true;
        }
        if (id == R.id.action_rateus) {
            // The market scheme opens the store listing for this package; with no app to handle
            // it, nothing opens.
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on each resume; the task replaces its contents on the UI thread,
        // so returning from another screen shows fresh query results without duplicates.
        try {
            new VideoLoadTask().execute();
        } catch (Exception e) {
        }
    }

    public void shareFile(Uri uri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The chooser lets the user pick a target for the video stream; any exception from
            // starting it is swallowed.
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
        }
    }

    public void showPopupMenu(View v, String uri, String path, int pos) {
        try {
            fileUri = uri;
            filePath = path;
            position = pos;
            // The popup anchors to the tapped view; the fields are set first so the actions act on
            // this row.
            actionMenu.showAtView(v);
        } catch (Exception e) {
        }
    }

    /**
     * position indexes the current adapter's rows, which Delete keeps in step with the list.
     */
    public void playVideo(int position) {
        Intent videoPlay = new Intent(this, VideoPlayer.class);
        Bundle bundle = new Bundle();
        // The player receives the row's song value under "song" and a "state" of "0".
        bundle.putString("song", videoAdapter.getItem(position).getSong());
        bundle.putString("state", "0");
        videoPlay.putExtras(bundle);
        startActivity(videoPlay);
    }

    public void createAppFolder() {
        // The folder sits at the root of external storage under the folder_name resource; mkdirs
        // also creates any missing parent directories.
        File dest = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
        if (!dest.exists()) {
            dest.mkdirs();
        }
    }

    // Shows the rate dialog on the first of every three back presses; the other two just exit.
    private void showExitDialog() {
        int isexit = preferences.getInt("isexit", 0);
        Log.e("", "Count Rate " + isexit);
        // Counter 0 advances to 1 and shows the dialog instead of exiting. commit writes
        // synchronously, so the new count is stored before the activity can finish.
        if (isexit == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("isexit", isexit + 1);
            editor.commit();

            final Dialog rateDialog = new Dialog(HomeAct.this);


            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            rateDialog.setContentView(R.layout.dialog_rate_us);

            // Not cancelable, so back or an outside tap cannot dismiss it; only its two buttons
            // close it.
            rateDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = rateDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // On screens at least 720 wide the dialog is fixed at 320 dp; otherwise it fills the
            // width.
            if (DimensionUtils.getScreenWidth() >= 720) {
                layoutParams.width = DimensionUtils.dpToPx(320);
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(layoutParams);


            TextView no = (TextView) rateDialog.findViewById(R.id.tvCancel);
            TextView yes = (TextView) rateDialog.findViewById(R.id.tvSave);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining dismisses the dialog and exits the screen.
                    rateDialog.dismiss();
                    finish();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting opens the store listing and dismisses the dialog but leaves this
                    // screen open; if no app handles the store link, the error is ignored.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    rateDialog.dismiss();
                }
            });
            rateDialog.show();
        } else {
            // Counter 1 moves to 2 and counter 2 wraps back to 0; both exit without the dialog.
            if (isexit == 2) {
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putInt("isexit", 0);
                editor2.commit();
            } else {
                SharedPreferences.Editor editor2 = this.preferences.edit();
                editor2.putInt("isexit", isexit + 1);
                editor2.commit();
            }
            finish();
        }
    }

    /**
     * Queries MediaStore for videos whose path contains the app folder name, newest first, and
     * fills a list of its own off the UI thread; videoList takes its rows and the adapter is built
     * on the UI thread afterwards.
     */
    class VideoLoadTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;
        /**
         * Filled in the background and copied into videoList only in onPostExecute, so the list
         * bound to the ListView changes only on the UI thread.
         */
        ArrayList<VideoItem> loaded = new ArrayList<>();

        VideoLoadTask() {
        }

        protected Boolean doInBackground(Void... voids) {
            String folderName = getResources().getString(R.string.folder_name);
            String[] projection = new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"};
            // The LIKE pattern wraps the folder name in % wildcards, so it matches any path
            // containing the name anywhere, not only the app folder itself.
            this.cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ? ", new String[]{"%" + folderName + "%"}, "datetaken DESC");

            // An empty result skips the loop, leaving loaded empty and producing an empty list on
            // screen.
            if (this.cursor.moveToFirst()) {
                do {
                    // The item uri is the video collection uri with the value from
                    // VideoIds.getVideoId appended.
                    Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoIds.getVideoId(cursor));
                    int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                    String videoTitle = cursor.getString(nameIndex);
                    int pathIndex = cursor.getColumnIndex("_data");
                    String videoPath = cursor.getString(pathIndex);
                    int durationIndex = cursor.getColumnIndexOrThrow("duration");
                    long millis = this.cursor.getLong(durationIndex);
                    // Formats as minutes:seconds with no hours field: 125000 ms gives 2 minutes
                    // and 125 - 120 = 5 seconds, "02:05"; 3725000 ms gives "62:05".
                    String videoTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    int sizeIndex = cursor.getColumnIndexOrThrow("_size");
                    long videoSize = this.cursor.getLong(sizeIndex);
                    // Size is shown in SI units, powers of 1000, through formatFileSize.
                    VideoItem videoItem = new VideoItem(videoTitle, videoUri.toString(), videoPath, videoTime, HomeAct.formatFileSize(videoSize, true), null);
                    this.loaded.add(videoItem);
                } while (this.cursor.moveToNext());
            }
            this.cursor.close();
            return true;
        }

        protected void onPostExecute(Boolean result) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            // A fresh adapter is created on every load rather than notifying the old one, and the
            // static field is updated to match.
            HomeAct.this.videoList.clear();
            HomeAct.this.videoList.addAll(this.loaded);
            videoAdapter = new VideoAdapter(HomeAct.this, HomeAct.this.videoList, HomeAct.this.imageLoader);
            HomeAct.this.listView.setAdapter(videoAdapter);
        }

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog is not cancelable, so the
            // user waits until onPostExecute dismisses it.
            this.progressDialog = new ProgressDialog(HomeAct.this);
            this.progressDialog.setMessage("Loading Video...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
