/*
 * Stands in for the mediation host in adapter tests. attach wires an adapter to an activity, its
 * parameters and this listener. configs builds the one-class configuration that an adapter's
 * static init takes, declare registers activities with Robolectric's package manager, and waitFor
 * pumps the main looper until a condition holds. Each listener callback appends a short string to
 * events, so tests can assert the exact order of callbacks; onFinished also keeps the result.
 */
package com.jalreza.videoreward.mediationadapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.jalreza.videoreward.AdstirVideoRewardSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Plays the mediation host's part in the adapter tests and records what reaches its listener. */
class AdapterHost implements AdapterBase.Listener {
	/**
	 * A copy-on-write list lets callbacks arriving on other threads append while the test thread
	 * reads the list in waitFor.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	AdstirVideoRewardResult result;

	/**
	 * Example: configs("AdColony", 1, params) gives a list with one config for class name
	 * "AdColony", whose single spot 1 carries params.
	 */
	static ArrayList<AdstirVideoRewardConfig> configs(String className, int spot, Map<String, String> params) {
		ArrayList<AdstirVideoRewardSpot> spots = new ArrayList<>();
		spots.add(new AdstirVideoRewardSpot(spot, new AdstirVideoRewardParam(params)));
		ArrayList<AdstirVideoRewardConfig> configs = new ArrayList<>();
		configs.add(new AdstirVideoRewardConfig(className, spots));
		return configs;
	}

	/** Declares the named activities in the app's package, as its manifest would. */
	static void declare(Activity activity, String... names) {
		// addActivityIfNotPresent leaves an already declared activity as it is, so repeated names
		// do no harm.
		for (String name : names) shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(activity, name));
	}

	<T extends AdapterBase> T attach(T adapter, Activity activity, Map<String, String> params) {
		adapter.setActivity(activity);
		adapter.setParameters(params);
		adapter.setListener(this);
		return adapter;
	}

	/** Runs the main looper until done holds, for up to 5 s (background work included). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of idling plus a 10 ms sleep give the roughly 5 s limit; the sleep leaves
		// time for work on other threads to post to the looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	void waitFor(String event) throws InterruptedException {
		waitFor(() -> events.contains(event));
	}

	/**
	 * Spot-specific callbacks append the spot number, so "load 3" and "load 4" stay distinct.
	 */
	public void onLoad(int spot) { events.add("load " + spot); }
	public void onFailed(int spot) { events.add("failed " + spot); }
	public void onStart() { events.add("start"); }
	public void onStartFailed(int spot) { events.add("startFailed " + spot); }
	public void onReward() { events.add("reward"); }
	public void onRewardCanceled() { events.add("rewardCanceled"); }
	public void onFinished(AdstirVideoRewardResult result) { this.result = result; events.add("finished"); }
	public void onClose() { events.add("close"); }
	public void onClicked() { events.add("clicked"); }
}
