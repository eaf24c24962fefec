/*
 * Ignores wasIdle and the path and starts recording whenever the stopped movie's path arrives.
 */
package co.brivonix.sdk.recording;

final class RestartRecordingCallback implements LobiRecorder.PathCallback {

    @Override
    public void onPathResult(final boolean wasIdle, final String path) {
        LobiRecorder.startRecording();
    }
}
