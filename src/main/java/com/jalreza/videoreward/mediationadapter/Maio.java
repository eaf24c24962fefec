/*
 * Adapter that loads and plays maio SDK rewarded videos for ad spots, then reports each completed
 * view to a reward server. init reads the configs into static spot/zone maps and starts the SDK
 * once. The SDK's listener records per-zone availability in canShow and forwards playback events
 * to lastInstance, which show sets. fetch first checks the manifest. A background task then checks
 * free space and saves reward info to a private file, and load waits for the zone to be reported.
 * After an unskipped finish, serverSideCallback signs a callback URL, records it with
 * appendTrackUrl, and retries the request until it succeeds.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.Sha1;
import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardDistResponse;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.jalreza.videoreward.AdstirVideoRewardSpot;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

import org.json.JSONObject;

/**
 * Maioアダプタークラス
 *
 */
public class Maio extends AdapterBase {
	/** アダプターの名前 */
	private static final String NAME = "Maio";

	/**
	 * Spot of the latest fetch, held statically so the shared SDK onFailed callback can report it
	 * for lastInstance.
	 */
	private static int spot_no;

	/** マイオアプリのメディアID */
	private static String mediaId;

	/**
	 * User ID from init. It goes into the saved file and the signed callback, and loadRewardInfos
	 * replaces it with the saved value.
	 */
	private static String mediaUserId;

	private AdstirVideoRewardResult result;

	/**
	 * Reverse of zoneIds (zone ID to spot number), filled by init in the same loop.
	 */
	public static HashMap<String, Integer> spots = new HashMap<String, Integer>();

	/** スポットID、ゾーンIDペア */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();

	/** ゾーンID、可否ペア */
	private static HashMap<String, Boolean> canShow = new HashMap<String, Boolean>();

	/**
	 * Reward distribution data for the callback, taken from getDistResponse or rebuilt from the
	 * saved file.
	 */
	private AdstirVideoRewardDistResponse dist;

	/**
	 * The two %d slots take spid and nid. The %s slots take the URL-encoded user, ad ID, reward
	 * ID, encoded currency and amount, and the SHA-1 validation.
	 */
	private final static String REWARDED_VIDEO_CALLBACK_URL = "http://vr.ad-stir.com/video/reward/callback/maio_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";

	/**
	 * Static lock, so saveRewardInfos calls from different instances of this class never write the
	 * file at the same time.
	 */
	private static final Object ADSTIR_REWARD_INFO_FILELOCK = new Object();

	/**
	 * Set by show. Until the first show it is null, so the SDK listener only logs events.
	 */
	private static Maio lastInstance;

	@Override
	public void fetch(final int spot_no) {
		Maio.spot_no = spot_no;
		Log.d("Maio fetch " + spot_no);

		Context context = activity.getApplicationContext();
		// Fails at once if the SDK fullscreen activity is not declared, so nothing is saved or
		// polled.
		if (AndroidManifest.hasActivities(context,
				"jp.maio.sdk.android.AdFullscreenActivity") == false) {
			Log.e("There has no definition of the Maio's activity in AndroidManifest.xml. Please check the manual.");
			onFailed(spot_no);
			return;
		}

		// Space check and file write run off the main thread; onPostExecute runs on the main
		// thread and starts load only if the save succeeded.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				if (hasFreeSpace() == false) {
					return false;
				}
				return saveRewardInfos();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result == false) {
					Log.d("saveRewardInfos:failed");
					onFailed(spot_no);
				} else {
					Log.d("saveRewardInfos:succeed");
					load(activity, spot_no);

				}
			}

		}.execute();
	}

	/**
	 * 空き容量チェック.
	 *
	 * @return true:空き容量あり
	 */
	private boolean hasFreeSpace() {
		final int FILES_THRESHOLD = 1 * 1024 * 1024;

		// Requires strictly more than 1 MiB free in the app's files directory.
		return activity.getFilesDir().getFreeSpace() > FILES_THRESHOLD;
	}

	public static void init(final Activity activity,
			ArrayList<AdstirVideoRewardConfig> configs, final String mediaUserId) {
		// Once a media ID is found, later init calls do nothing, including SDK init. If no config
		// matched, mediaId stays null and a later call scans again.
		if (mediaId == null) {
			try {
				// 情報収集
				synchronized (zoneIds) {
					Maio.mediaUserId = mediaUserId;
					// 一式
					for (AdstirVideoRewardConfig config : configs) {
						// 条件分岐
						if (config.getClassName().equals(NAME)) {

							// 割り当て一式
							for (AdstirVideoRewardSpot spot : config.getSpots()) {
								// スポット
								int spot_no = spot.getSpot();

								// パラメータ一式
								AdstirVideoRewardParam param = spot.getParam();

								// メディアIDは一つのみ
								if ((mediaId == null)
										|| mediaId.equals(param.getParameter("MediaID"))) {
									// mediaIdを取得
									mediaId = param.getParameter("MediaID");
								} else {
									// 別のメディアIDならスキップ
									continue;
								}

								// ゾーンID
								zoneIds.put(spot_no,
										param.getParameter("ZoneID"));

								// Only spots whose MediaID equals the first one seen are mapped.
								// For media IDs A, B, A, the first and third spots are kept.
								Maio.spots.put(param.getParameter("ZoneID"), spot_no);
							}
						}
					}
				}

			} catch (Exception e) {
				// A config error is only logged; SDK init below still runs with whatever mediaId
				// was found.
				Log.e(e);
			}

			// イニシャライズ
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MaioAds.init(activity, mediaId, new MaioAdsListener() {
						@Override
						public void onInitialized() {
							Log.d("Maio initialized");
						}

						public void didChangeCanShow(String zoneEid,
								boolean newValue) {
							Log.d("Maio didChangeCanShow: " + zoneEid + " : "
									+ newValue);

							// 可否を更新
							synchronized (canShow) {
								// A zone counts as reported once it has a key here. load and show
								// both need the key before they ask MaioAds.canShow.
								canShow.put(zoneEid, newValue);
							}
						}

						@Override
						public void onOpenAd(String zoneEid) {
							Log.d("Maio onOpenAd");
						}

						@Override
						public void onStartedAd(String zoneEid) {
							Log.d("Maio onStartedAd");

							if (lastInstance != null) {
								lastInstance.onStart();
							}
						}

						@Override
						public void onFinishedAd(int playtime, boolean skipped,
								int duration, String zoneEid) {
							Log.d("Maio onFinishedAd");

							AdstirVideoRewardResult result = new AdstirVideoRewardResult();

							// An unskipped view sends onFinished, then onReward, then the server
							// callback. A skip sends onFinished, then onRewardCanceled.
							if (skipped == false) {
								result.setStatus(AdstirVideoRewardResult.Status.SHOWN);
								if (lastInstance != null) {
									lastInstance.onFinished(result);

									lastInstance.onReward();
									lastInstance.serverSideCallback();
								}
							} else {
								result.setStatus(AdstirVideoRewardResult.Status.SKIPPED);
								if (lastInstance != null) {
									lastInstance.onFinished(result);
									lastInstance.onRewardCanceled();
								}
							}
						}

						public void onCloseAd(String zoneEid) {
							Log.d("Maio onCloseAd");
							if (lastInstance != null) {
								lastInstance.onClose();
							}
						}

						public void onClickAd(String zoneEid) {
							Log.d("Maio onClickAd");
							if (lastInstance != null) {
								lastInstance.onClicked();
							}
						}

						@Override
						public void onFailed(FailNotificationReason reason,
								String zoneEid) {
							Log.d("Maio onFailed. " + reason.toString());

							// OFF状態に
							synchronized (canShow) {
								// Storing false still adds the key, so a polling load stops and
								// lets MaioAds.canShow decide.
								canShow.put(zoneEid, false);
							}
							if (lastInstance != null) {
								lastInstance.onFailed(Maio.spot_no);
							}
						}
					});
				}
			});
		}
	}

	private void load(Activity activity, final int spot_no) {
		Log.d("Maio::load::Start");

		// Null when init never mapped this spot, for example because its MediaID differed.
		final String zoneId = zoneIds.get(spot_no);
		final Activity activityCopy = activity;

		if (zoneId == null) {
			onFailed(spot_no);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final int RETRY_MAX_COUNT = 15;

				// Polls once a second, 15 times. A zone the SDK never reports fails after about 15
				// seconds.
				for (int i = 0; i < RETRY_MAX_COUNT; i++) {
					// ローカルにて可否を判断
					synchronized (canShow) {
						if (canShow.containsKey(zoneId)) {
							activityCopy.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The key only shows that a report arrived; the SDK gives the
									// final answer on the UI thread.
									if (MaioAds.canShow(zoneId)) {
										Maio.this.onLoad(spot_no);
									} else {
										Maio.this.onFailed(spot_no);
									}
								}
							});
							return;
						}
					}

					// スリープ
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt does not end polling; the loop goes on to the next try.
						e.printStackTrace();
					}
				}

				// Reached only when all retries pass without the zone being reported.
				activityCopy.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Maio.this.onFailed(spot_no);
					}
				});
			}
		}).start();
	}

	public static String getNowDate() {
		// Uses the default locale and time zone, with 24-hour time.
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		final Date date = new Date(System.currentTimeMillis());

		return df.format(date);
	}

	/**
	 * サーバーサイドコールバック
	 */
	private void serverSideCallback() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String userAgent = Http.getUA(activity
						.getApplicationContext());
				// A fresh random reward ID per callback, so each report gets its own ID and
				// signature.
				final String rwd_id = UUID.randomUUID().toString();
				dist = getDistResponse();

				// Falls back to the values saved during fetch when the in-memory data or user ID
				// is missing.
				if (dist == null || mediaUserId == null) {
					Log.d("Load reward info from file");
					if (!loadRewardInfos()) {
						Log.d("--> Failed to load");
						return;
					}
				}

				String validation;
				try {
					// Hashes the fields joined with no separators: spid 12 and nid 3 begin the
					// input as "123", followed by rwd_id, currency, amount and user.
					validation = Sha1.generate(dist.getSpId() + ""
							+ dist.getNid() + rwd_id + dist.getCurrency()
							+ dist.getAmount() + mediaUserId);

					final String url = String.format(Locale.getDefault(),
							REWARDED_VIDEO_CALLBACK_URL, dist.getSpId(),
							dist.getNid(),
							URLEncoder.encode(mediaUserId, "UTF-8"),
							getAdId(), // ADID
							rwd_id, // 報酬公開ID
							URLEncoder.encode(dist.getCurrency(), "UTF-8"),
							URLEncoder.encode(dist.getAmount(), "UTF-8"),
							validation // 検証
							);
					Log.d("Maio::Callback URL = " + url);

					// 配信登録
					appendTrackUrl(activity.getApplicationContext(), "0\t" + url + "\n");

					// 試行
					for (int i = 0; i < 10; i++) {
						// Up to 10 attempts. A non-null response counts as success and removes the
						// recorded URL. Each failure sleeps 60 seconds, so this can last about ten
						// minutes.
						String res = Http.getHttp(url, 10, userAgent);

						if (res != null) {
							// 配信解除
							Log.d("Run clearSpecifiedUrl");
							clearSpecifiedUrl(activity.getApplicationContext(),
									url);
							// 成功のため抜ける
							break;
						}

						// 失敗時しばらく待つ
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							Log.e(e);
						}
					}
				} catch (Exception e) {
					// Any exception, including from encoding or hashing, ends the callback after
					// it is logged.
					Log.e(e);
				}

			}
		}).start();

	}

	@Override
	public void show(int spot_no) {
		Log.d("Maio Show:" + spot_no);
		// 可視化
		// 可否判定・本スレッドから行う
		synchronized (canShow) {
			// 可視化
			this.lastInstance = this;

			// ゾーンIDの判定
			String zoneId = zoneIds.get(spot_no);
			// Plays only if the zone is mapped, has been reported, and the SDK says it is ready.
			// Otherwise onStartFailed is sent.
			if (zoneId != null && canShow.containsKey(zoneId)
					&& MaioAds.canShow(zoneId)) {
				MaioAds.show(zoneId);
			} else {
				lastInstance.onStartFailed(spot_no);
			}
		}

	}

	@Override
	public void pause() {
	}

	@Override
	public void resume(Activity activity) {
	}

	@Override
	public void destroy() {
	}

	/**
	 * 保存されたJSONのファイルから情報をロードします。
	 *
	 * @return ロードが成功したかどうか
	 */
	private boolean loadRewardInfos() {
		FileInputStream fis = null;
		try {
			// Reads the file written by saveRewardInfos.
			fis = activity.openFileInput("adstir_reward_info.dat");

			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				// Lines are joined without newlines. The JSON is written on one line, so it parses
				// the same.
				sb.append(line);
			}

			String json = sb.toString();
			Log.d("Loaded json = " + json);

			JSONObject root = new JSONObject(json);

			// Only the entry for the current mediaId is used; a missing entry returns false.
			if (root.has(mediaId)) {
				// 取得
				JSONObject props = root.getJSONObject(mediaId);
				// ADIDの設定
				setAdId(props.getString("ifa"));

				dist = new AdstirVideoRewardDistResponse();

				dist.setSpId(props.getInt("spid"));
				dist.setNid(props.getInt("nid"));
				dist.setCurrency(props.getString("currency"));
				dist.setAmount(props.getString("amount"));

				setDistResponse(dist);

				// Also replaces the static user ID, so later callbacks use the saved value.
				mediaUserId = props.getString("user");
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.d(e);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.d(e);
				}
			}
		}

		return true;
	}

	/**
	 * 必要な情報をJSON形式でファイルに保存します。ロックはかけますが、他のアダプタがファイルアクセスのロックをしていなければ保証できません。
	 *
	 * @return 成功したかどうか
	 */
	private boolean saveRewardInfos() {
		boolean result = false;

		synchronized (ADSTIR_REWARD_INFO_FILELOCK) {
			FileOutputStream fos = null;
			PrintWriter writer = null;

			try {
				AdstirVideoRewardDistResponse dist = getDistResponse();

				// MODE_PRIVATE overwrites the file, so it holds only the current mediaId entry.
				fos = activity.openFileOutput("adstir_reward_info.dat", Activity.MODE_PRIVATE);

				// 値取り出し
				final String dataJson = new JSONObject() {
					{
						// Instance initializers build {mediaId: {spid, nid, user, ifa, currency,
						// amount}}; loadRewardInfos reads the same keys.
						put(mediaId, new JSONObject() {
							{
								put("spid", dist.getSpId());
								put("nid", dist.getNid());
								put("user", mediaUserId);
								put("ifa", getAdId());
								put("currency", dist.getCurrency());
								put("amount", dist.getAmount());
							}
						});
					}
				}.toString();
				Log.d("ADSTIR_REWARD_INFO JSON = " + dataJson);

				writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
				writer.print(dataJson);
				writer.flush();

				// True only after the JSON was written and flushed; any exception leaves it false.
				result = true;
			} catch (Exception e) {
				Log.d(e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}

					if (writer != null) {
						writer.close();
					}
				} catch (Exception e) {
					Log.d(e);
				}
			}
		}

		return result;
	}
}
