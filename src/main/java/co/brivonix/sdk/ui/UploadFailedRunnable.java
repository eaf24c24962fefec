package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;

/**
 * Shows that the movie upload failed and enables the upload button again.
 */
class UploadFailedRunnable extends ServerErrorRunnable {

    UploadFailedRunnable(@NonNull UploadResponseCallback callback) {
        super(callback, "動画のアップロードに失敗しました");
    }
}
