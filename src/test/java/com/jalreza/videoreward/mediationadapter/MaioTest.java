/*
 * Checks that the Maio adapter fails a fetch made before init. After its fullscreen activity is
 * declared and spots 3 and 4 are initialised, both spots fetched back to back load and the
 * delivery info is written to adstir_reward_info.dat. A later adapter given no delivery info or ad
 * id then shows spot 3 and reads both back. That show also writes a tracking record holding spid,
 * nid, user and ad id.
 */
package com.jalreza.videoreward.mediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardDistResponse;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardSpot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
		ArrayList<AdstirVideoRewardConfig> configs = AdapterHost.configs("Maio", 3, params);
		// Adds spot 4 with the same params to the single config, so one init call covers spots 3
		// and 4.
		configs.get(0).getSpots().add(new AdstirVideoRewardSpot(4, new AdstirVideoRewardParam(params)));
		Maio.init(activity, configs, "user1");
		AdstirVideoRewardDistResponse dist = new AdstirVideoRewardDistResponse();
		dist.setSpId(7);
		dist.setNid(3);
		dist.setCurrency("coin");
		dist.setAmount("10");
		// Two spots fetched one after the other each load under their own number.
		for (int spot : new int[] {3, 4}) {
			Maio adapter = host.attach(new Maio(), activity, params);
			adapter.setDistResponse(dist);
			adapter.setAdId("ifa-1");
			adapter.fetch(spot);
		}
		// Both loads are required, but waitFor only checks that each event is present, so their
		// relative order is not tested.
		host.waitFor("load 4");
		host.waitFor("load 3");
		File info = new File(activity.getFilesDir(), "adstir_reward_info.dat");
		// Only the spid field of the saved delivery info is checked.
		assertTrue(new String(Files.readAllBytes(info.toPath()), "UTF-8").contains("\"spid\":7"));

		// A later adapter without delivery info reads it back from the file when rewarded.
		Maio later = host.attach(new Maio(), activity, params);
		later.show(3);
		host.waitFor("close");
		File track = new File(activity.getFilesDir(), AdapterBase.TRACK_FILE);
		// The track file may still be empty when close arrives, so this waits until it has
		// content.
		AdapterHost.waitFor(() -> track.length() > 0);
		assertEquals("ifa-1", later.getAdId());
		assertEquals("coin", later.getDistResponse().getCurrency());
		assertTrue(new String(Files.readAllBytes(track.toPath()), "UTF-8").contains("spid=7&nid=3&user=user1&ifa=ifa-1"));
		assertEquals("failed 3", host.events.get(0));
		// Indexes 1 and 2 hold the two load events in whatever order they came. From index 3 on,
		// Maio reports reward after finished.
		assertEquals(Arrays.asList("start", "finished", "reward", "close"), host.events.subList(3, host.events.size()));
	}
}
