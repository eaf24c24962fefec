/*
 * Checks the Unity Ads adapter with spot 2, following the same sequence as the AdColony test. A
 * fetch made before its fullscreen activity is declared and before init reports "failed 2".
 * Afterwards, a fresh adapter loads and, once shown, reports start, reward, finished and close,
 * ending in a SHOWN result.
 */
package com.jalreza.videoreward.mediationadapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalreza.videoreward.AdstirVideoRewardResult;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
	@Test
	public void fetchNeedsItsActivityThenShowRewards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> params = Map.of("gameID", "g1", "zoneID", "rewardedVideo");
		AdapterHost host = new AdapterHost();
		host.attach(new UnityAds(), activity, params).fetch(2);

		AdapterHost.declare(activity, "com.unity3d.ads.android.view.UnityAdsFullscreenActivity");
		UnityAds.init(activity, AdapterHost.configs("UnityAds", 2, params), "user1");
		UnityAds adapter = host.attach(new UnityAds(), activity, params);
		adapter.fetch(2);
		host.waitFor("load 2");
		adapter.show(2);
		host.waitFor("close");

		assertEquals(Arrays.asList("failed 2", "load 2", "start", "reward", "finished", "close"), host.events);
		assertEquals(AdstirVideoRewardResult.Status.SHOWN, host.result.getStatus());
	}
}
