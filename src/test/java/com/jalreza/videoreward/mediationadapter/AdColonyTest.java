/*
 * Checks an AdColony adapter under Robolectric. A fetch made before its three activities are
 * declared and before init reports failure. After declare and init, a fresh adapter loads, shows,
 * and delivers the full reward sequence to the host, ending in a SHOWN result.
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
public class AdColonyTest {
	@Test
	public void fetchNeedsItsActivitiesThenShowRewards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> params = Map.of("appID", "app1", "zoneID", "vz1");
		AdapterHost host = new AdapterHost();
		// This fetch comes before declare and init, and the final assertion expects it to record
		// "failed 1" as the first event.
		host.attach(new AdColony(), activity, params).fetch(1);

		AdapterHost.declare(activity, "com.jirbo.adcolony.AdColonyOverlay",
				"com.jirbo.adcolony.AdColonyFullscreen", "com.jirbo.adcolony.AdColonyBrowser");
		AdColony.init(activity, AdapterHost.configs("AdColony", 1, params), "user1");
		AdColony adapter = host.attach(new AdColony(), activity, params);
		adapter.fetch(1);
		// Waiting for "load 1" keeps show from running ahead of the asynchronous load.
		host.waitFor("load 1");
		adapter.show(1);
		host.waitFor("close");

		assertEquals(Arrays.asList("failed 1", "load 1", "start", "reward", "finished", "close"), host.events);
		assertEquals(AdstirVideoRewardResult.Status.SHOWN, host.result.getStatus());
	}
}
