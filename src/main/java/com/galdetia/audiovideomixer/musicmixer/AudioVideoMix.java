/*
 * Lets the user pick a time slice of a video and an audio file, preview both together, then mux
 * them with FFmpeg into a new .mkv file that opens in VideoPlayer. onCreate reads the video path
 * and wires the buttons; setupListeners prepares the video and links its range bar to the playback
 * position; onResume builds the audio player once the code sees SelectedAudio.state equal to 1.
 * The views, the audio player and the playing flag are static, so the static ProgressHandler can
 * move both bars' thumbs every 50 ms during playback and pause at the slice end. exportMix builds
 * the FFmpeg command from the two bars; the callbacks show a dialog, then launch the player or
 * report failure.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalravik.select.audiofile.SelectAudio;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioVideoMix extends Activity {
    ImageButton addButton;
    /**
     * Tracks the play button's icon state: flipped on each press, cleared on completion, at the
     * slice end, on close and in onResume; togglePlayback decides from videoView.isPlaying()
     * instead.
     */
    static boolean playing;
     /**
      * Null until an audio file is chosen, and set back to null after release on close, back and
      * back press, so every use is null-checked.
      */
     static MediaPlayer audioPlayer;

    private static TextView endAudioText;
    /**
     * One instance shared by all screens of this class, created in the static block.
     */
    private static ProgressHandler progressHandler;
     static View playButton;
    static LinearLayout addLayout;
    static LinearLayout audioSelectLayout;
    static VideoView videoView;
    ImageButton createButton;
    private TextView leftPointer;
    private TextView rightPointer;
    ImageButton backButton;
    /**
     * Holds the video path and the chosen slice; exportMix reads its start and duration in
     * milliseconds.
     */
    private VideoSliceData sliceData;
    Context context;
    ProgressDialog progressDialog;
    Handler handler;
    TextView fileNameText;

    static {
        playing = false;
        audioPlayer = null;
        progressHandler = new ProgressHandler();
    }

    public AudioVideoMix() {
        this.sliceData = new VideoSliceData();
        this.progressDialog = null;
        this.handler = new Handler();
    }

    /**
     * Minutes are whole minutes and seconds are what is left: 125,000 ms gives minutes 2, seconds
     * 125 - 120 = 5, so "02:05"; 100 or more minutes print with three digits.
     */
    @SuppressLint({"NewApi"})
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @SuppressLint({"NewApi"})
    public static String formatTime(long millis, boolean includeMillis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Must run before setupListeners, which uses videoView, playButton and the two seek bars
     * looked up here.
     */
    private void bindViews() {
        this.leftPointer = (TextView) findViewById(R.id.left_pointer);
        this.rightPointer = (TextView) findViewById(R.id.right_pointer);
        audioSeekBar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        videoSeekBar = (VideoSliceSeekBarH) findViewById(R.id.seekBar1);
        videoView = (VideoView) findViewById(R.id.videoView1);
        ImageView imageView = (ImageView) findViewById(R.id.ivScreen);
        playButton = findViewById(R.id.btnPlayVideo);

        startAudioText = (TextView) findViewById(R.id.tvStartAudio);

        endAudioText = (TextView) findViewById(R.id.tvEndAudio);

        audioNameText = (TextView) findViewById(R.id.audio_name);

    }

    static VideoSliceSeekBarH videoSeekBar;
    static AudioSliceSeekBar audioSeekBar;
    private static TextView startAudioText;

    /**
     * Called from onCreate and again from onResume after an audio pick, so each call sets the
     * listeners afresh and reloads the video path.
     */
    private void setupListeners() {


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoSeekBar.setSeekBarChangeListener(new VideoSliceSeekBarH.OnRangeChangeListener() {
                    public void onRangeChanged(int leftThumb, int rightThumb) {
                        // When getSelectedThumb returns 1 the preview jumps to the new left bound,
                        // so dragging it shows the frame there.
                        if (videoSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(videoSeekBar.getLeftProgress());
                        }
                        leftPointer.setText(AudioVideoMix.formatTime(leftThumb, true));

                        rightPointer.setText(AudioVideoMix.formatTime(rightThumb, true));
                        sliceData.setStartTime(leftThumb);
                        sliceData.setEndTime(rightThumb);
                        // If audio is playing, it restarts from the audio bar's left bound so both
                        // tracks start their slices together.
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                            audioPlayer.seekTo(audioSeekBar.getLeftProgress());
                            audioSeekBar.showCurrentVideoThumb(audioSeekBar.getLeftProgress());
                            audioPlayer.start();
                        }

                        // Silences the video's own sound through its MediaPlayer on each range
                        // change.
                        mp.setVolume(0.0f, 0.0f);
                    }
                });
                // The bar's range is the full video length in milliseconds.
                videoSeekBar.setMaxValue(mp.getDuration());
                // A slice already chosen is kept when the video is prepared again, as on return
                // from SelectAudio; a new one spans the whole video.
                int end = sliceData.getDuration() > 0 ? sliceData.getStartTime() + sliceData.getDuration() : mp.getDuration();
                videoSeekBar.setLeftProgress(sliceData.getStartTime());
                videoSeekBar.setRightProgress(end);
                videoSeekBar.setProgressMinDiff(0);
            }
        });
        // Setting the path starts preparing the video; onPrepared above then sizes the bar.
        videoView.setVideoPath(this.sliceData.getVideoPath());
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starting audio first makes audioPlayer.isPlaying() true inside togglePlayback,
                // so its audio branch runs: audio is seeked with the video on start and paused
                // with it on pause.
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
                playing = !playing;
                if (playing) {
                    playButton.setBackgroundResource(R.mipmap.r_pause);
                } else {
                    playButton.setBackgroundResource(R.mipmap.r_play);
                }

                togglePlayback();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playButton.setBackgroundResource(R.mipmap.r_play);
                playing = false;
            }
        });
    }

    /**
     * Chooses by the video's real state, not by the playing flag: playing video is paused with its
     * thumb hidden, stopped video restarts from the left bound and starts the ProgressHandler
     * ticks.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSeekBar.setSliceBlocked(true);
            videoSeekBar.hideCurrentThumb();
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }

        } else {
            videoView.seekTo(videoSeekBar.getLeftProgress());
            videoView.start();
            videoSeekBar.showCurrentThumb(videoSeekBar.getLeftProgress());
            // Starts the tick chain that stops playback when the position reaches the right bound.
            progressHandler.requestUpdate();
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.seekTo(audioSeekBar.getLeftProgress());
                audioSeekBar.showCurrentVideoThumb(audioSeekBar.getLeftProgress());
                audioPlayer.start();
            }
        }
    }

    /**
     * Writes to a folder named by the folder_name string under external storage, creating it if
     * absent; the file name carries the current time in milliseconds so each export is new.
     */
    public void exportMix() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + this.getResources().getString(R.string.folder_name));

        if (!dir.exists()) {
            dir.mkdirs();
        }
        String outputfilename = dir.getAbsolutePath()+"/Mixaudiovideo_" + System.currentTimeMillis() + ".mkv";
        // Times are cut to whole seconds: start 12,750 ms and duration 29,550 ms give -ss 12 and
        // -t 29.
        int videoStartSec = this.sliceData.getStartTime() / 1000;
        int durationSec = this.sliceData.getDuration() / 1000;
        // Stays 0 when the audio bar is absent, so the audio is taken from its beginning.
        int audioStartSec = 0;
        if (audioSeekBar != null) {
            audioStartSec = audioSeekBar.getLeftProgress() / 1000;
        }

        outputPath=outputfilename;
        String videoPath = this.sliceData.getVideoPath();
        String audioPath = SelectedAudio.path;
        // -ss and -t before the first -i cut the video input; -ss before the second -i skips into
        // the audio; -map 0:0 and 1:0 take the first stream of each input; both codecs are copied,
        // not re-encoded; -y overwrites an existing file.
        String[] commandParameters = new String[]{"-y", "-ss", "" + videoStartSec, "-t", "" + durationSec, "-i", videoPath, "-ss", "" + audioStartSec, "-i", audioPath, "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy", "-ss", "0", "-t", "" + durationSec, outputfilename};


        // Without a supported binary only a toast appears and no command runs.
        if (FFmpeg.getInstance(this).isSupported()) {
            execFFmpegBinary(commandParameters);
        } else {
            Toast.makeText(getApplicationContext(), "ffmpeg not supported!", Toast.LENGTH_LONG).show();
        }
    }

    String outputPath;

    /**
     * Runs the command asynchronously; the callbacks show a progress dialog, then either launch
     * the player or, on failure, clear outputPath and toast.
     */
    private void execFFmpegBinary(String[] command) {
        FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
            public void onSuccess(String message) {
                  }

            public void onProgress(String message) {

                Log.e("==message====","==="+message);
            }

            // Uses the context field set in onCreate; onFailure and launchPlayerTask later dismiss
            // this dialog.
            public void onStart() {
                Log.e("======","===onStart");
                AudioVideoMix.this.progressDialog = new ProgressDialog(AudioVideoMix.this.context);
                AudioVideoMix.this.progressDialog.setMessage("Adding Audio...");
                AudioVideoMix.this.progressDialog.setCancelable(false);
                AudioVideoMix.this.progressDialog.show();
            }

            public void onFailure(String message) {
                // A failed mix opens no player: the dialog closes and a toast says so.
                AudioVideoMix.this.outputPath = null;
                AudioVideoMix.this.progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Adding audio failed!", Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                // onFailure clears outputPath, so a failed run neither launches the player nor
                // scans a file.
                if (AudioVideoMix.this.outputPath == null) {
                    return;
                }
                // The player opens one second later; the media scanner is told the new file is
                // Matroska video.
                AudioVideoMix.this.handler.postDelayed(AudioVideoMix.this.launchPlayerTask, 1000);
                MediaScannerConnection.scanFile(context,new String[]{outputPath},new String[] { "video/x-matroska" },null);
            }
        });
    }

    /**
     * Closes the progress dialog and opens VideoPlayer on the exported file, passing its path as
     * "song" and state "1".
     */
    Runnable launchPlayerTask = new Runnable() {
        public void run() {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Drops any further pending copy of this task so the player opens once.
            handler.removeCallbacks(launchPlayerTask);
            Intent in = new Intent(AudioVideoMix.this, VideoPlayer.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("song", AudioVideoMix.this.outputPath);
            in.putExtra("state", "1");
            startActivity(in);
        }
    };

    /**
     * Like the back button, clears the audio selection so a later screen starts with none.
     */
    public void onBackPressed() {
        super.onBackPressed();
        SelectedAudio.state = 0;
        SelectedAudio.path = "";
        // The player is released whether it plays, is paused or never started; release also
        // stops it.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    ImageButton closeButton;

    /**
     * Reads the "song" extra with getExtras(), so the starting intent must carry it or getString
     * fails on null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vid_cropper);
        this.createButton = (ImageButton) findViewById(R.id.toolbar_create);
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        // Resets the audio selection left by any earlier screen, so onResume right after this
        // shows the add layout.
        SelectedAudio.state = 0;
        SelectedAudio.path = "";
        playing = false;
        this.context = this;
        addLayout = (LinearLayout) findViewById(R.id.lnr_imgbtnadd);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lnr_audio_select);
        this.addButton = (ImageButton) findViewById(R.id.imgbtn_add);
        this.fileNameText = (TextView) findViewById(R.id.textfilename);
        bindViews();
        // A retained VideoSliceData is reused as it stands; the file-name label is then left
        // unset.
        Object sliceObj = getLastNonConfigurationInstance();
        if (sliceObj != null) {
            this.sliceData = (VideoSliceData) sliceObj;
        } else {
            Bundle extras = getIntent().getExtras();
            this.sliceData.setVideoPath(extras.getString("song"));
            String s = extras.getString("song");
            // The label shows the last path segment: "/storage/clips/trip.mp4" gives "trip.mp4".
            String[] name = s.split("/");
            this.fileNameText.setText(name[name.length - 1]);
        }
        setupListeners();
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AudioVideoMix.this, SelectAudio.class);
                AudioVideoMix.this.startActivity(intent);
            }
        });
        this.closeButton = (ImageButton) findViewById(R.id.imgbtn_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns the screen to the no-audio state: shows the add button, hides the audio
                // panel, pauses video and releases the audio player.
                AudioVideoMix.addLayout.setVisibility(View.VISIBLE);
                AudioVideoMix.audioSelectLayout.setVisibility(View.GONE);
                SelectedAudio.state = 0;
                if (AudioVideoMix.videoView != null && AudioVideoMix.videoView.isPlaying()) {
                    AudioVideoMix.videoView.pause();

                    AudioVideoMix.playButton.setBackgroundResource(R.mipmap.r_play);
                    AudioVideoMix.playButton.setVisibility(View.VISIBLE);
                    AudioVideoMix.playing = false;
                }
                SelectedAudio.path = "";
                if (AudioVideoMix.audioPlayer != null) {
                    AudioVideoMix.audioPlayer.release();
                    AudioVideoMix.audioPlayer = null;
                }
            }
        });
        this.createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // State 0 asks the user to pick audio first; state 1 pauses both players and
                // exports; other values do nothing.
                if (SelectedAudio.state == 0) {
                    new AlertDialog.Builder(AudioVideoMix.this).setTitle("Select Audio").setMessage("Select audio file ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent(AudioVideoMix.this, SelectAudio.class);
                            AudioVideoMix.this.startActivity(intent);
                        }
                    }).show();
                } else if (SelectedAudio.state == 1) {
                    if (AudioVideoMix.videoView != null && AudioVideoMix.videoView.isPlaying()) {
                        AudioVideoMix.videoView.pause();

                    }
                    if (AudioVideoMix.audioPlayer != null) {
                        AudioVideoMix.audioPlayer.pause();
                    }
                    AudioVideoMix.this.exportMix();
                }
            }
        });
        // Clears the selection and releases audio before finishing, like onBackPressed.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectedAudio.state = 0;
                SelectedAudio.path = "";
                if (AudioVideoMix.audioPlayer != null) {
                    AudioVideoMix.audioPlayer.release();
                    AudioVideoMix.audioPlayer = null;
                    Log.e("", "back  button working...");
                }
                AudioVideoMix.this.finish();
            }
        });
    }


    private static TextView audioNameText;



    /**
     * Any exception in this method is caught and ignored, so a failed audio load leaves the screen
     * showing without audio.
     */
    protected void onResume() {
        super.onResume();
        try {
            // Runs each time this screen comes back, including from SelectAudio, and builds a new
            // player from the chosen path in place of the old one, which is released.
            if (SelectedAudio.state == 1) {
                this.createButton.setVisibility(View.VISIBLE);
                // The old player is released before a new one is assigned, so only one audio
                // player exists at a time.
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
                audioPlayer = new MediaPlayer();
                playButton.setBackgroundResource(R.mipmap.r_play);
                playing = false;
                setupListeners();
                addLayout.setVisibility(View.GONE);
                audioSelectLayout.setVisibility(View.VISIBLE);
                  audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // On each audio range change the labels update, and a playing video
                        // restarts from its left bound with ticks resumed, keeping both in step.
                        audioSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.OnRangeChangeListener() {
                            public void onRangeChanged(int leftThumb, int rightThumb) {
                                // When getSelectedThumb returns 1 the audio jumps to its new left
                                // bound.
                                if (audioSeekBar.getSelectedThumb() == 1) {
                                    audioPlayer.seekTo(audioSeekBar.getLeftProgress());
                                }
                                startAudioText.setText(AudioVideoMix.formatTime(leftThumb, true));
                                endAudioText.setText(AudioVideoMix.formatTime(rightThumb, true));
                                if (AudioVideoMix.videoView != null && AudioVideoMix.videoView.isPlaying()) {
                                    AudioVideoMix.videoView.seekTo(videoSeekBar.getLeftProgress());
                                    AudioVideoMix.videoView.start();
                                    videoSeekBar.showCurrentThumb(videoSeekBar.getLeftProgress());
                                    AudioVideoMix.progressHandler.requestUpdate();
                                }
                            }
                        });
                        // A new audio selection spans the whole file, from 0 to its duration in
                        // milliseconds.
                        audioSeekBar.setMaxValue(mp.getDuration());
                        audioSeekBar.setLeftProgress(0);
                        audioSeekBar.setRightProgress(mp.getDuration());
                        audioSeekBar.setProgressMinDiff(0);
                        startAudioText.setText("00:00");
                        try {
                            endAudioText.setText(AudioVideoMix.formatTime(mp.getDuration()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true marks each error as handled, so MediaPlayer does not go on to
                // call a completion listener.
                audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                try {
                    audioNameText.setText(SelectedAudio.name);
                    audioPlayer.setDataSource(SelectedAudio.path);
                    // The listeners are set above, before prepare(), so the prepared callback sizes
                    // the audio bar and shows its end time.
                    audioPlayer.prepare();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                } catch (IllegalStateException e3) {
                    e3.printStackTrace();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }




            } else {
                // With no audio chosen, the selection is cleared and the add layout shown instead
                // of the audio panel.
                playButton.setBackgroundResource(R.mipmap.r_play);
                playing = false;
                SelectedAudio.state = 0;
                SelectedAudio.path = "";
                addLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // Moves the seek bar thumbs along with playback and stops at the selected end.
    private static class ProgressHandler extends Handler {
        /**
         * True while a tick message is queued, so repeated requestUpdate calls send one message,
         * not several.
         */
        private boolean scheduled;
        private Runnable updateTask;

        private ProgressHandler() {
            this.scheduled = false;
            this.updateTask = new Runnable() {
                public void run() {
                    ProgressHandler.this.requestUpdate();
                }
            };
        }

        private void requestUpdate() {
            if (!this.scheduled) {
                this.scheduled = true;
                sendEmptyMessage(0);
            }
        }

        /**
         * Each tick moves the video thumb and, if audio plays, the audio thumb to the current
         * positions.
         */
        public void handleMessage(Message msg) {
            this.scheduled = false;
            videoSeekBar.showCurrentThumb(videoView.getCurrentPosition());
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioSeekBar.showCurrentVideoThumb(audioPlayer.getCurrentPosition());
            }
            // Keeps ticking every 50 ms while video plays before the right bound; at 30,000 ms
            // with bound 30,000 the else branch stops it.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSeekBar.getRightProgress()) {
                postDelayed(this.updateTask, 50);
            } else {
                // Resets the play button only when the video had not already stopped by itself.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.mipmap.r_play);
                    playButton.setVisibility(View.VISIBLE);
                    playing = false;
                }
                videoSeekBar.setSliceBlocked(false);
                videoSeekBar.hideCurrentThumb();
                // Audio is paused and its thumb hidden only when it was still playing.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    audioSeekBar.setSliceBlocked(false);
                    audioSeekBar.hideCurrentThumb();
                }
            }
        }
    }
}
