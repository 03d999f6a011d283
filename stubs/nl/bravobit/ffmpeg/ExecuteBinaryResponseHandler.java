/*
 * Stand-in for the FFmpeg Android wrapper (nl.bravobit.ffmpeg), which no registry here serves: it
 * runs the machine's own ffmpeg binary (Debian's ffmpeg package) with the arguments given.
 */
package nl.bravobit.ffmpeg;

/**
 * Callbacks of one ffmpeg run, each on the main thread; the app overrides those it needs.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
