/* Stand-in for the mediation host's adapter base: state the host hands its adapters, and their callbacks forwarded to the host's listener. */
package com.jalreza.videoreward.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.jalreza.videoreward.AdstirVideoRewardDistResponse;
import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;

public abstract class AdapterBase {
	/** What the host hears from an adapter. */
	public interface Listener {
		void onLoad(int spot);
		void onFailed(int spot);
		void onStart();
		void onStartFailed(int spot);
		void onReward();
		void onRewardCanceled();
		void onFinished(AdstirVideoRewardResult result);
		void onClose();
		void onClicked();
	}

	/** Reward callback URLs not yet delivered, one "tries\turl" line each. */
	static final String TRACK_FILE = "adstir_track_urls.dat";

	protected static String mediaUserId;
	/** Per spot: null until the network reports, then whether it can show. */
	protected static SparseArray<Boolean> initialized = new SparseArray<Boolean>();
	/** Per spot: an adapter waiting for its network. */
	protected static SparseArray<AdapterBase> instances = new SparseArray<AdapterBase>();

	protected Activity activity;
	private Map<String, String> parameters;
	private String adId;
	private AdstirVideoRewardDistResponse distResponse;
	private Listener listener;

	public abstract void fetch(int spot);
	public abstract void show(int spot);
	public abstract void pause();
	public abstract void resume(Activity activity);
	public abstract void destroy();

	public void setActivity(Activity activity) { this.activity = activity; }
	public void setListener(Listener listener) { this.listener = listener; }
	public Map<String, String> getParameters() { return parameters; }
	public void setParameters(Map<String, String> parameters) { this.parameters = parameters; }
	public String getAdId() { return adId; }
	public void setAdId(String adId) { this.adId = adId; }
	public AdstirVideoRewardDistResponse getDistResponse() { return distResponse; }
	public void setDistResponse(AdstirVideoRewardDistResponse distResponse) { this.distResponse = distResponse; }

	protected void onLoad(int spot) { if (listener != null) listener.onLoad(spot); }
	protected void onFailed(int spot) { if (listener != null) listener.onFailed(spot); }
	protected void onStart() { if (listener != null) listener.onStart(); }
	protected void onStartFailed(int spot) { if (listener != null) listener.onStartFailed(spot); }
	protected void onReward() { if (listener != null) listener.onReward(); }
	protected void onRewardCanceled() { if (listener != null) listener.onRewardCanceled(); }
	protected void onFinished(AdstirVideoRewardResult result) { if (listener != null) listener.onFinished(result); }
	protected void onClose() { if (listener != null) listener.onClose(); }
	protected void onClicked() { if (listener != null) listener.onClicked(); }

	protected static synchronized void appendTrackUrl(Context context, String line) throws Exception {
		PrintWriter w = new PrintWriter(context.openFileOutput(TRACK_FILE, Context.MODE_APPEND));
		w.print(line);
		w.close();
	}

	/** Drops the lines holding url from the track file. */
	protected static synchronized void clearSpecifiedUrl(Context context, String url) throws Exception {
		StringBuilder kept = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(context.openFileInput(TRACK_FILE)));
		for (String line; (line = r.readLine()) != null; ) {
			if (!line.endsWith("\t" + url)) kept.append(line).append('\n');
		}
		r.close();
		PrintWriter w = new PrintWriter(context.openFileOutput(TRACK_FILE, Context.MODE_PRIVATE));
		w.print(kept);
		w.close();
	}
}
