/* Stand-in for the rewarded-video SDK entry: load stocks one video for the media id, show plays it at once to the end. Callbacks are posted to the activity's main thread. */
package com.jalreza.videoreward;

import android.app.Activity;
import android.os.Handler;

public class AdstirVideoReward {
	public interface Listener {
		void onLoad();
		void onFailed();
		void onStart();
		void onReward();
		void onFinished(AdstirVideoRewardResult result);
		void onClose();
	}

	private final Handler handler;
	private final String mediaId;
	private Listener listener;
	private boolean stocked;

	public AdstirVideoReward(Activity activity, String mediaId) {
		this.handler = new Handler(activity.getMainLooper());
		this.mediaId = mediaId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Reports onLoad once a video is stocked, onFailed without a media id. */
	public void load() {
		handler.post(() -> {
			stocked = mediaId != null && mediaId.length() > 0;
			if (stocked) listener.onLoad();
			else listener.onFailed();
		});
	}

	/** Plays the stocked video: start, reward, finish, close; onFailed with nothing stocked. */
	public void show() {
		handler.post(() -> {
			if (!stocked) {
				listener.onFailed();
				return;
			}
			stocked = false;
			listener.onStart();
			listener.onReward();
			AdstirVideoRewardResult result = new AdstirVideoRewardResult();
			result.setStatus(AdstirVideoRewardResult.Status.SHOWN);
			listener.onFinished(result);
			listener.onClose();
		});
	}
}
