/*
 * Stand-in for the FFmpeg Android wrapper (nl.bravobit.ffmpeg), which no registry here serves: it
 * runs the machine's own ffmpeg binary (Debian's ffmpeg package) with the arguments given.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored; the wrapper uses it to locate its own binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * True when an ffmpeg binary runs on this machine.
     */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs ffmpeg with the given arguments off the main thread. Each output line is reported to
     * onProgress; the exit code picks onSuccess or onFailure, with the whole output, then onFinish.
     */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        // The run is not tracked: this returns nothing, unlike the wrapper, which returns a task
        // that can stop it.
        new Thread(new Runnable() {
            public void run() {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                args.addAll(Arrays.asList(command));
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
