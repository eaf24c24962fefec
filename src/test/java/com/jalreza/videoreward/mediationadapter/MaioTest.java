package com.jalreza.videoreward.mediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalreza.videoreward.AdstirVideoRewardDistResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaioTest {
	@Test
	public void fetchSavesRewardInfoAndRewardReadsItBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The maio stand-in serves one zone named after the media id.
		Map<String, String> params = Map.of("MediaID", "m1", "ZoneID", "m1");
		AdapterHost host = new AdapterHost();
		host.attach(new Maio(), activity, params).fetch(3);

		AdapterHost.declare(activity, "jp.maio.sdk.android.AdFullscreenActivity");
		Maio.init(activity, AdapterHost.configs("Maio", 3, params), "user1");
		Maio first = host.attach(new Maio(), activity, params);
		AdstirVideoRewardDistResponse dist = new AdstirVideoRewardDistResponse();
		dist.setSpId(7);
		dist.setNid(3);
		dist.setCurrency("coin");
		dist.setAmount("10");
		first.setDistResponse(dist);
		first.setAdId("ifa-1");
		first.fetch(3);
		host.waitFor("load 3");
		File info = new File(activity.getFilesDir(), "adstir_reward_info.dat");
		assertTrue(new String(Files.readAllBytes(info.toPath()), "UTF-8").contains("\"spid\":7"));

		// A later adapter without delivery info reads it back from the file when rewarded.
		Maio later = host.attach(new Maio(), activity, params);
		later.show(3);
		host.waitFor("close");
		File track = new File(activity.getFilesDir(), AdapterBase.TRACK_FILE);
		AdapterHost.waitFor(() -> track.length() > 0);
		assertEquals("ifa-1", later.getAdId());
		assertEquals("coin", later.getDistResponse().getCurrency());
		assertTrue(new String(Files.readAllBytes(track.toPath()), "UTF-8").contains("spid=7&nid=3&user=user1&ifa=ifa-1"));
		assertEquals(Arrays.asList("failed 3", "load 3", "start", "finished", "reward", "close"), host.events);
	}
}
