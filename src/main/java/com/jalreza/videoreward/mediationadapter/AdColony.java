/*
 * Mediation adapter that serves rewarded video through the AdColony SDK for numbered ad spots.
 * Static init copies the AdColony entries of the reward config into a spot-to-zone map and a
 * zone-to-spot map. On the first successful call it configures the SDK on the UI thread and
 * registers listeners that record per-spot availability and route rewards. fetch reads that
 * availability: a spot with no report yet waits for the availability listener to call fetch again,
 * and a ready spot is checked against its IDs and reported loaded. show then plays the zone chosen
 * in fetch.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.jalreza.videoreward.AdstirVideoRewardSpot;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyException;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;

public class AdColony extends AdapterBase implements AdColonyAdListener {

  /**
   * Shared by all spots; init overwrites it for each spot it reads, so the last AdColony spot read
   * wins.
   */
  public static String appId;

  @SuppressLint("UseSparseArrays")
  public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();
  public static HashMap<String, Integer> spots = new HashMap<String, Integer>();

  private static final String NAME = "AdColony";
  private AdColonyV4VCAd v4vc_ad;
  private static boolean configured = false;
  private String zoneId;
  private AdstirVideoRewardResult result;

  /**
   * Reward callbacks go to this most recently constructed adapter, whichever instance started
   * playback.
   */
  private static AdColony lastInstance;

  public AdColony() {
    lastInstance = this;
    result = new AdstirVideoRewardResult();
  }

  @Override
  public void fetch(final int spot_no) {
    Context context = activity.getApplicationContext();
    // The SDK's three activities must be declared in the manifest; without them the spot fails at
    // once.
    if (!AndroidManifest.hasActivities(context
        , "com.jirbo.adcolony.AdColonyOverlay"
        , "com.jirbo.adcolony.AdColonyFullscreen"
        , "com.jirbo.adcolony.AdColonyBrowser")) {
      Log.e("There has no definition of the AdColony's activities in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no);
      return;
    }
    // initialized holds the last availability reported for the spot: null means no report yet,
    // true means ready and false means unavailable.
    Boolean status = initialized.get(spot_no);
    Log.d("Adcolony:status:" + status);
    if (status == null) {
      Log.d("Adcolony::fetch Not initialized");
      // poll until the zone becomes available, giving up after 2000 tries
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          int count = 0;
          while (true) {
            try {
              // With 10 ms sleeps, 2000 tries give up after at least 20 seconds, and an interrupt
              // also counts as a try.
              if (count >= 2000) {
                onFailed(spot_no);
                break;
              }
              Boolean available = initialized.get(spot_no);
              // Becoming available only ends the wait; the load itself starts when the
              // availability listener calls fetch again for the registered instance.
              if (available != null && available) break;
              Thread.sleep(10);
              count++;
            } catch (InterruptedException e) {
              Log.e(e);
              count++;
            }
          }
        }
      };
      (new Thread(runnable)).start();
      // Registers this adapter so the availability listener can re-run fetch for it once the zone
      // turns active.
      instances.append(spot_no, this);
    } else {
      if (status == true) {
        final String zoneId = AdColony.zoneIds.get(spot_no);
        // The zone from this adapter's own parameters is kept for show and must match the zone
        // that init registered for the spot.
        this.zoneId = (String) getParameters().get("zoneID");
        // Fails when the configured appID or zone differs from what init registered.
        if (!appId.equals(getParameters().get("appID")) || this.zoneId == null || !this.zoneId.equals(zoneId)) {
          onFailed(spot_no);
          return;
        }
        onLoad(spot_no);
        return;
      }
      if (status == false) {
        onFailed(spot_no);
      }
    }
  }

  public static void init(final Activity activity, ArrayList<AdstirVideoRewardConfig> rewardConfigList, final String mediaUserId) {
    try {
      synchronized (zoneIds) {
        for (AdstirVideoRewardConfig cfg : rewardConfigList) {
          if (!cfg.getClassName().equals(NAME)) continue;
          for (AdstirVideoRewardSpot spot : cfg.getSpots()) {
            int spot_no = spot.getSpot();
            AdstirVideoRewardParam param = spot.getParam();
            appId = param.getParameter("appID");
            zoneIds.put(spot_no, param.getParameter("zoneID"));
            AdColony.spots.put(param.getParameter("zoneID"), spot_no);
          }
        }
      }
      if (!configured) {
        configured = true;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              if (mediaUserId != null) {
                com.jirbo.adcolony.AdColony.setCustomID(mediaUserId);
              }
              // Every zone registered so far goes into one configure call; later init calls only
              // resume, so they configure no new zones.
              com.jirbo.adcolony.AdColony.configure(activity, "version:1.0,store:google", appId, zoneIds.values().toArray(new String[0]));
              com.jirbo.adcolony.AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
                @Override
                public void onAdColonyAdAvailabilityChange(boolean status, String zone) {
                  int spot = spots.get(zone);
                  Log.d("onAdColonyAdAvailabilityChange:" + zone + ":" + spot + ":" + status);
                  initialized.put(spot, status);
                  // A pending fetch is resumed only when the zone reports active, and its entry is
                  // removed so it resumes just once.
                  if (status && com.jirbo.adcolony.AdColony.statusForZone(zone).equals("active") && instances.get(spot) != null) {
                    instances.get(spot).fetch(spot);
                    instances.remove(spot);
                  }
                }
              });

              com.jirbo.adcolony.AdColony.addV4VCListener(new AdColonyV4VCListener() {
                @Override
                public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                  if (lastInstance != null) {
                    if (reward.success()) {
                      lastInstance.onReward();
                    } else {
                      lastInstance.onRewardCanceled();
                    }
                  }
                }
              });

            } catch (AdColonyException e) {
              Log.e(e);
              // Clearing the flag lets the next init try configuring again.
              configured = false;
            }

          }
        });
      } else {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              com.jirbo.adcolony.AdColony.resume(activity);
            } catch (AdColonyException e) {
              Log.e(e);
            }

          }
        });
      }
    } catch (Exception e) {
      Log.e(e);
    }
  }

  @Override
  public void show(int spot_no) {
    Log.d("AdColony show:" + zoneId);
    // This uses the zoneId set by a successful fetch, so show depends on fetch having reported a
    // load.
    v4vc_ad = new AdColonyV4VCAd(zoneId);
    v4vc_ad.withListener(this);
    if (v4vc_ad != null) {
      v4vc_ad.show();
    }
  }

  @Override
  public void pause() {
    try {
      if (configured) {
        com.jirbo.adcolony.AdColony.pause();
        Log.d("AdColony.pause");
      }
    } catch (AdColonyException e) {
      Log.e(e);
    }
  }

  @Override
  public void resume(Activity activity) {
    try {
      if (configured) {
        com.jirbo.adcolony.AdColony.resume(activity);
        Log.d("AdColony.resume with Activity");
      }
    } catch (AdColonyException e) {
      Log.e(e);
    }
  }

  @Override
  public void destroy() {
    if (v4vc_ad != null) {
      // Detaches this adapter so the ad no longer reports to it.
      v4vc_ad.withListener(null);
    }
  }


  @Override
  public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
    // The first matching flag wins, in the order shown, not shown, skipped, no fill, canceled. If
    // none matches, the reused result keeps the status from the previous attempt.
    if (ad.shown()) {
      result.setStatus(AdstirVideoRewardResult.Status.SHOWN);
    } else if (ad.notShown()) {
      result.setStatus(AdstirVideoRewardResult.Status.NOTSHOWN);
    } else if (ad.skipped()) {
      result.setStatus(AdstirVideoRewardResult.Status.SKIPPED);
    } else if (ad.noFill()) {
      result.setStatus(AdstirVideoRewardResult.Status.NOFILL);
    } else if (ad.canceled()) {
      result.setStatus(AdstirVideoRewardResult.Status.CANCELED);
    }

    onFinished(result);
    onClose();
  }

  @Override
  public void onAdColonyAdStarted(AdColonyAd ad) {
    onStart();
  }

}
