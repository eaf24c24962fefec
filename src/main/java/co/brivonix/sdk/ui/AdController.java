package co.brivonix.sdk.ui;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.jalreza.videoreward.AdstirVideoReward;
import com.jalreza.videoreward.AdstirVideoRewardResult;

/**
 * Singleton that keeps one rewarded video loaded as stock for the challenge screen and reports each
 * play to the listener: start, whether it was played to its reward, and end. After a play the next
 * video is loaded.
 */
class AdController {

    private static final AdController instance = new AdController();

    public interface AdListener {
        void onAdStart();

        void onAdResult(boolean played);

        void onAdEnd();
    }

    private AdstirVideoReward video;
    private AdListener listener;
    private boolean loaded;
    private boolean rewarded;

    private AdController() {
    }

    @NonNull
    static AdController getInstance() {
        return instance;
    }

    void initialize(Activity activity, String mediaId) {
        // Every challenge screen calls this; the first one loads the stock, later ones keep it.
        if (video != null)
            return;
        video = new AdstirVideoReward(activity, mediaId);
        video.setListener(new VideoListener());
        video.load();
    }

    void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    boolean isAdLoaded() {
        return loaded;
    }

    boolean hasAdStock() {
        return loaded;
    }

    void showAd() {
        if (!loaded)
            return;
        loaded = false;
        video.show();
    }

    private class VideoListener implements AdstirVideoReward.Listener {
        @Override
        public void onLoad() {
            loaded = true;
        }

        @Override
        public void onFailed() {
            loaded = false;
        }

        @Override
        public void onStart() {
            rewarded = false;
            if (listener != null)
                listener.onAdStart();
        }

        @Override
        public void onReward() {
            rewarded = true;
        }

        @Override
        public void onFinished(AdstirVideoRewardResult result) {
            if (listener != null)
                listener.onAdResult(rewarded);
        }

        @Override
        public void onClose() {
            if (listener != null)
                listener.onAdEnd();
            // Stock the next video.
            video.load();
        }
    }
}
