/*
 * Drives the mix flow through the real screens on a 6 s video and an 8 s tone that ffmpeg
 * generates once per class and that setUp registers as media rows and player info before every
 * test. openMixer and pickAudio bring the mixer to the state a user reaches, and x and drag turn a
 * progress value into a touch on a bar.
 */
package com.galdetia.audiovideomixer.musicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalravik.select.audiofile.SelectAudio;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import galmerel.addaudio.selectvideo.SelectVideo;

/**
 * Jobs 8 to 11: pick a video, trim it, pick an audio track and export both with FFmpeg, on a
 * video and an audio made with ffmpeg for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

    /**
     * As a class rule the folder outlives each test, so the generated files are made only once.
     */
    @ClassRule
    public static TemporaryFolder media = new TemporaryFolder();

    private static File video;
    private static File audio;

    @Before
    public void setUp() throws Exception {
        // A new provider is registered for every test, so the rows below are added again each time
        // while the files on disk persist.
        MediaRows.register();
        if (video == null) {
            video = new File(media.getRoot(), "clip.mp4");
            // Six seconds at 25 frames per second with a keyframe every 25 frames, that is one
            // each second.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                    "-c:v", "mpeg4", "-g", "25", video.getPath());
            audio = new File(media.getRoot(), "tone.m4a");
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=8", "-c:a", "aac", audio.getPath());
        }
        // The host's media info: what a real player reads from the files.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // These durations match the generated files; the right ends of the bars, asserted as 6000
        // and 8000, rely on them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaRows.addVideo(video, 6000, 1000);
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio, "audio/mp4", 8000, 1000, 7);
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream out = process.getInputStream()) {
            // Output is read to the end before waiting, so the process cannot stall on a full
            // pipe; a non-zero exit fails with that output as the message.
            String text = new String(out.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(text, 0, process.waitFor());
            return text;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the mixer on the clip through the "song" extra, the way the video list does.
     */
    private ActivityController<AudioVideoMix> openMixer() {
        Intent intent = new Intent().putExtra("song", video.getPath());
        ActivityController<AudioVideoMix> mixer = Robolectric.buildActivity(AudioVideoMix.class, intent).setup();
        mixer.windowFocusChanged(true);
        prepareVideo(mixer.get());
        return mixer;
    }

    /**
     * The host's part: the video view's player is prepared and reports it.
     */
    private static void prepareVideo(AudioVideoMix mixer) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(video.getPath());
            player.prepare();
            // Hands a player prepared on the clip to the mixer's own prepared listener, the call a
            // device's VideoView makes once the file opens.
            shadowOf((VideoView) mixer.findViewById(R.id.videoView1)).getOnPreparedListener().onPrepared(player);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One press, one move and one release at y 10 with a single timestamp: the press picks the
     * thumb and the move places it.
     */
    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /**
     * The x of a progress value, as the bar maps it: track from the padding to width - padding.
     */
    private static float x(AudioSliceSeekBar bar, int value, int max) {
        int padding = bar.getResources().getDimensionPixelOffset(R.dimen.default_margin);
        // With padding 20 and width 640, value 1500 of 6000 gives 20 + 600 × 1500 / 6000 = 170;
        // float math keeps fractions of a pixel.
        return padding + (bar.getWidth() - 2f * padding) * value / max;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickAudio(ActivityController<AudioVideoMix> mixer) {
        SelectAudio select = Robolectric.setupActivity(SelectAudio.class);
        ((ListView) select.findViewById(R.id.listview)).getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        // Pause and resume let the mixer read the choice SelectAudio left, and the video is
        // prepared again afterwards.
        mixer.pause().resume();
        idle();
        prepareVideo(mixer.get());
    }

    @Test
    public void pickingAVideoOutsideTheAppFolderOpensTheMixer() throws Exception {
        File ownFolder = new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer");
        ownFolder.mkdirs();
        File own = new File(ownFolder, "Mixaudiovideo_1.mkv");
        own.createNewFile();
        // A mix output inside the app's own folder; the count of 1 below shows it is skipped.
        MediaRows.addVideo(own, 1000, 2000);

        SelectVideo select = Robolectric.setupActivity(SelectVideo.class);
        idle();
        ListView list = select.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();

        Intent open = shadowOf(select).getNextStartedActivity();
        assertEquals(AudioVideoMix.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getPath(), open.getStringExtra("song"));
        AudioVideoMix mixer = Robolectric.buildActivity(AudioVideoMix.class, open).setup().get();
        assertEquals("clip.mp4", text(mixer.getWindow().getDecorView(), R.id.textfilename));
    }

    @Test
    public void bothVideoThumbsTrimAndPlayStopsAtTheRightOne() {
        AudioVideoMix mixer = openMixer().get();
        VideoSliceSeekBarH bar = mixer.findViewById(R.id.seekBar1);
        assertEquals(6000, bar.getRightProgress());

        // Left from 0 to 1500 ms, right from 6000 to 4500 ms. The labels cut to whole seconds
        // rather than round: 1500 shows 00:01 and 4500 shows 00:04, and the 30 ms tolerance covers
        // rounding between pixels and progress.
        drag(bar, x(bar, 0, 6000), x(bar, 1500, 6000));
        drag(bar, x(bar, 6000, 6000), x(bar, 4500, 6000));

        assertEquals(1500, bar.getLeftProgress(), 30);
        assertEquals(4500, bar.getRightProgress(), 30);
        assertEquals("00:01", text(mixer.getWindow().getDecorView(), R.id.left_pointer));
        assertEquals("00:04", text(mixer.getWindow().getDecorView(), R.id.right_pointer));

        ShadowVideoView videoView = shadowOf((VideoView) mixer.findViewById(R.id.videoView1));
        mixer.findViewById(R.id.btnPlayVideo).performClick();
        idle();
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals(bar.getLeftProgress(), ((VideoView) mixer.findViewById(R.id.videoView1)).getCurrentPosition());

        ((VideoView) mixer.findViewById(R.id.videoView1)).seekTo(bar.getRightProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(ShadowVideoView.PAUSE, videoView.getCurrentVideoState());
    }

    @Test
    public void thePickedAudioReachesTheMixerAndCloseDropsIt() {
        SelectAudio select = Robolectric.setupActivity(SelectAudio.class);
        idle();
        ListView list = select.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Time : 00:08", text(list.getChildAt(0), R.id.fileduration));
        // The size text comes from SelectAudio.formatFileSize, so it follows whatever units that
        // method picks.
        assertEquals("Size : " + SelectAudio.formatFileSize(audio.length(), true), text(list.getChildAt(0), R.id.filesize));
        list.getChildAt(0).findViewById(R.id.imgbtn_play).performClick();
        Intent view = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The play button hands the track to an outside viewer by content URI; the tone is the
        // only audio row inserted, so its id is 1.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), view.getData());

        ActivityController<AudioVideoMix> controller = openMixer();
        VideoSliceSeekBarH videoBar = controller.get().findViewById(R.id.seekBar1);
        drag(videoBar, x(videoBar, 0, 6000), x(videoBar, 1500, 6000));
        pickAudio(controller);
        // The trim made before picking must survive the pause and resume.
        assertEquals(1500, videoBar.getLeftProgress(), 30);
        View mixer = controller.get().getWindow().getDecorView();
        assertEquals("tone.m4a", text(mixer, R.id.audio_name));
        assertEquals("00:08", text(mixer, R.id.tvEndAudio));
        assertEquals(8000, ((AudioSliceSeekBar) mixer.findViewById(R.id.audioSeekBar)).getRightProgress());
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.lnr_audio_select).getVisibility());

        mixer.findViewById(R.id.imgbtn_close).performClick();
        assertEquals(View.GONE, mixer.findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(0, SelectedAudio.state);
    }

    /**
     * Create with no audio picked asks for one, and the dialog's positive button opens
     * SelectAudio.
     */
    @Test
    public void createWithoutAudioAsksForOne() {
        AudioVideoMix mixer = openMixer().get();
        mixer.findViewById(R.id.toolbar_create).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Audio", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SelectAudio.class.getName(), shadowOf(mixer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createWritesTheTrimmedVideoWithTheAudioAndPlaysIt() throws Exception {
        ActivityController<AudioVideoMix> controller = openMixer();
        pickAudio(controller);
        AudioVideoMix mixer = controller.get();
        VideoSliceSeekBarH videoBar = mixer.findViewById(R.id.seekBar1);
        AudioSliceSeekBar audioBar = mixer.findViewById(R.id.audioSeekBar);
        // 1.6 s to 4.4 s trims in whole seconds to 1 s for 2 s; the audio starts at 3 s.
        drag(videoBar, x(videoBar, 0, 6000), x(videoBar, 1600, 6000));
        drag(videoBar, x(videoBar, 6000, 6000), x(videoBar, 4400, 6000));
        drag(audioBar, x(audioBar, 0, 8000), x(audioBar, 3000, 8000));
        // Integer division accepts 3000 to 3999 ms, so the drag must not land even a millisecond
        // short of 3 s.
        assertEquals(3, audioBar.getLeftProgress() / 1000);

        mixer.findViewById(R.id.toolbar_create).performClick();
        Intent play = null;
        // Up to 300 rounds, about 30 s of real time: real sleeps let the export run while idleFor
        // runs what it posts back to the main looper.
        for (int wait = 0; wait < 300 && play == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            play = shadowOf(mixer).getNextStartedActivity();
        }

        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // The output must be in the app's AudioVideoMixer folder on external storage, named
        // Mixaudiovideo_, digits and .mkv.
        File output = new File(play.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer"), output.getParentFile());
        assertTrue(output.getName().matches("Mixaudiovideo_\\d+\\.mkv"));
        // ffprobe prints each stream's codec type and then the container duration, one per line,
        // such as video, audio, 2.000000; the duration must be the 2 s trim within 0.1.
        List<String> probe = Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", output.getPath()).trim().split("\\s+"));
        assertEquals(Arrays.asList("video", "audio"), probe.subList(0, 2));
        assertEquals(2.0, Double.parseDouble(probe.get(2)), 0.1);
    }

    @Test
    public void aFailedMixOpensNoPlayerAndSaysSo() throws Exception {
        // An empty file with 8 s of player info and a media row, so the mixer takes it as audio
        // and the export fails on it.
        File broken = media.newFile("broken.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Taken at 2000 ms, after the tone; the failure expected below needs it to be the row
        // pickAudio clicks.
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, broken, "audio/mp4", 8000, 2000, 7);
        ActivityController<AudioVideoMix> controller = openMixer();
        pickAudio(controller);
        AudioVideoMix mixer = controller.get();

        mixer.findViewById(R.id.toolbar_create).performClick();
        for (int wait = 0; wait < 300 && ShadowToast.getTextOfLatestToast() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Two seconds more after the toast, so a late player start or dialog change would still be
        // seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals("Adding audio failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(mixer.progressDialog.isShowing());
        assertNull(shadowOf(mixer).getNextStartedActivity());
    }

    @Test
    public void rangeSettersKeepTheMinimumGap() {
        AudioVideoMix mixer = openMixer().get();
        AudioSliceSeekBar bar = mixer.findViewById(R.id.seekBar1);
        // With a minimum gap of 1000: right 2500 is refused against left 2000, a gap of 500, so
        // right stays 6000; right 3500 is taken, a gap of 1500, then left 3000 is refused, so left
        // stays 2000.
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(2000);
        bar.setRightProgress(2500);
        assertEquals(6000, bar.getRightProgress(), 30);
        bar.setRightProgress(3500);
        bar.setLeftProgress(3000);
        assertEquals(2000, bar.getLeftProgress(), 30);
        assertEquals(3500, bar.getRightProgress(), 30);
    }

    @Test
    public void aTouchPicksTheNearerThumbAndNeitherPassesTheOther() {
        AudioVideoMix mixer = openMixer().get();
        VideoSliceSeekBarH bar = mixer.findViewById(R.id.seekBar1);
        long now = SystemClock.uptimeMillis();
        // Thumbs start at 0 and 6000; 2900 is 2900 from the left and 3100 from the right, so thumb
        // 1 is picked.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(bar, 2900, 6000), 10, 0));
        assertEquals(1, bar.getSelectedThumb());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x(bar, 2900, 6000), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(bar, 3100, 6000), 10, 0));
        assertEquals(2, bar.getSelectedThumb());

        // Thumb 2 moved to the x of 0 is clamped to the left thumb, so right becomes 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x(bar, 0, 6000), 10, 0));
        assertEquals(0, bar.getRightProgress());
        // Both thumbs now sit at 0; a press 5 px left of them picks thumb 1, as -5 is less than 5,
        // and its move is clamped to the right thumb.
        drag(bar, x(bar, 0, 6000) - 5, x(bar, 5000, 6000));
        assertEquals(0, bar.getLeftProgress());
    }
}
