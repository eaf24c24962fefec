/*
 * Drives each of the three mediation adapters through one cycle under Robolectric: the ad
 * activities are first registered with the shadow package manager, then each adapter class is
 * initialised from a one-spot config and an instance is fetched, shown, paused, resumed and
 * destroyed. configs builds the list that each static init takes, and play wires the activity,
 * parameters and a recording listener before stepping through the calls. Between steps it waits
 * through ExampleGame.waitFor, which runs the main looper so callbacks posted to it are delivered.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardDistResponse;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.jalreza.videoreward.AdstirVideoRewardSpot;
import com.jalreza.videoreward.mediationadapter.AdColony;
import com.jalreza.videoreward.mediationadapter.AdapterBase;
import com.jalreza.videoreward.mediationadapter.Maio;
import com.jalreza.videoreward.mediationadapter.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mediation host's part for the three adapters, run under Robolectric against the ad SDK
 * stand-ins in stubs/: init with one spot, then one adapter fetched, shown, paused, resumed and
 * destroyed. It prints each callback as it arrives and asserts nothing: `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume, so the adapters get a
        // running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's manifest declares the activities each ad SDK shows its videos in.
        for (String name : new String[] {"com.jirbo.adcolony.AdColonyOverlay", "com.jirbo.adcolony.AdColonyFullscreen",
                "com.jirbo.adcolony.AdColonyBrowser", "com.unity3d.ads.android.view.UnityAdsFullscreenActivity",
                "jp.maio.sdk.android.AdFullscreenActivity"}) {
            // Registers each class name under the app's own package so intents naming it resolve;
            // an entry already present is left as is.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(activity, name));
        }

        Map<String, String> adColony = Map.of("appID", "example-app", "zoneID", "vz-example");
        // The static init must run before play, and the spot number given to play must match the
        // one inside the config; "player-1" is passed as the user id to all three.
        AdColony.init(activity, configs("AdColony", 1, adColony), "player-1");
        play(new AdColony(), activity, 1, adColony);

        Map<String, String> unityAds = Map.of("gameID", "example-game", "zoneID", "rewardedVideo");
        UnityAds.init(activity, configs("UnityAds", 2, unityAds), "player-1");
        play(new UnityAds(), activity, 2, unityAds);

        // The maio stand-in serves one zone named after the media id.
        Map<String, String> maio = Map.of("MediaID", "m-example", "ZoneID", "m-example");
        Maio.init(activity, configs("Maio", 3, maio), "player-1");
        // maio's reward is called back with the delivery info and ad id the host hands the adapter.
        Maio maioAdapter = new Maio();
        // This response is given to this adapter only, with spot 1, nid 3, currency "coin" and
        // amount "10".
        AdstirVideoRewardDistResponse dist = new AdstirVideoRewardDistResponse();
        dist.setSpId(1);
        dist.setNid(3);
        dist.setCurrency("coin");
        dist.setAmount("10");
        maioAdapter.setDistResponse(dist);
        maioAdapter.setAdId("example-ifa");
        play(maioAdapter, activity, 3, maio);
    }

    /**
     * Wraps one spot and its parameters in one config named after the adapter class; for example,
     * configs("UnityAds", 2, unityAds) returns a list holding one config with the single spot 2.
     */
    static ArrayList<AdstirVideoRewardConfig> configs(String className, int spot, Map<String, String> params) {
        ArrayList<AdstirVideoRewardSpot> spots = new ArrayList<>();
        spots.add(new AdstirVideoRewardSpot(spot, new AdstirVideoRewardParam(params)));
        ArrayList<AdstirVideoRewardConfig> configs = new ArrayList<>();
        configs.add(new AdstirVideoRewardConfig(className, spots));
        return configs;
    }

    /**
     * Parameters and listener are set before fetch so the adapter has them when loading starts.
     */
    static void play(AdapterBase adapter, Activity activity, int spot, Map<String, String> params) {
        String name = adapter.getClass().getSimpleName();
        // A copy-on-write list, because callbacks may add from another thread while waitFor reads
        // it on the test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        adapter.setActivity(activity);
        adapter.setParameters(params);
        adapter.setListener(new AdapterBase.Listener() {
            void hear(String event) {
                heard.add(event);
                System.out.println("[example] " + name + " " + event);
            }

            public void onLoad(int spot) { hear("load spot " + spot); }
            public void onFailed(int spot) { hear("failed spot " + spot); }
            public void onStart() { hear("start"); }
            public void onStartFailed(int spot) { hear("start failed spot " + spot); }
            public void onReward() { hear("reward"); }
            public void onRewardCanceled() { hear("reward canceled"); }
            public void onFinished(AdstirVideoRewardResult result) { hear("finished " + result.getStatus()); }
            public void onClose() { hear("close"); }
            public void onClicked() { hear("clicked"); }
        });
        adapter.fetch(spot);
        // Waits for the first callback, which is either a load or a failure for the fetched spot.
        ExampleGame.waitFor(() -> !heard.isEmpty());
        adapter.show(spot);
        // Waits until the video closes or until the first event was a failure; get(0) cannot fail
        // here because the previous wait ensured the list is non-empty.
        ExampleGame.waitFor(() -> heard.contains("close") || heard.get(0).startsWith("failed"));
        // The lifecycle calls run whatever the outcome of the show.
        adapter.pause();
        adapter.resume(activity);
        adapter.destroy();
    }
}
