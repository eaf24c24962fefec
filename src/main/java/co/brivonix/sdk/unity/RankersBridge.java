/*
 * Static entry points that a Unity game calls to drive the Rankers SDK, plus the path that sends
 * results back into Unity. Each call delegates to the Rankers singleton, and asynchronous ones
 * pass a small handler that calls callbackToUnity. callbackToUnity packs the response into a JSON
 * string and delivers it through UnityPlayer.UnitySendMessage, which is found by reflection. SDK
 * events take the same route through one static listener that setup installs, so events reach
 * Unity only after setup. When the Unity player class is absent, messages are dropped without
 * notice.
 */
package co.brivonix.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.competition.SdkManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankersBridge {

  /**
   * Both setup overloads register this single instance, so calling setup again registers the same
   * object.
   */
  private static final UnityEventListener sRankersBridgeEventListener = new UnityEventListener();

  public static final void setup(@NonNull Activity activity, @NonNull String gameId,
                                 @NonNull String urlScheme) {
    Rankers.getInstance().setup(activity, gameId, urlScheme);
    Rankers.getInstance().setListener(sRankersBridgeEventListener);
    // Marks the SDK as driven from Unity; the two overloads differ only in passing appVersion.
    SdkManager.getInstance().setAlias("unity");
  }

  public static final void setup(@NonNull Activity activity, @NonNull String gameId,
                                 @NonNull String urlScheme, int appVersion) {
    Rankers.getInstance().setup(activity, gameId, urlScheme, appVersion);
    Rankers.getInstance().setListener(sRankersBridgeEventListener);
    SdkManager.getInstance().setAlias("unity");
  }

  public static final void updateCompetition(@NonNull Context context) {
    Rankers.getInstance().updateCompetition(context, new UpdateCompetitionHandler());
  }

  public static final void showCompetition(@NonNull Context context) {
    Rankers.getInstance().showCompetition(context);
  }

  public static final void postScore(@NonNull Context context,
                                     int score,
                                     @NonNull String label) {
    Rankers.getInstance().postScore(context, score, label, new PostScoreHandler());
  }

  public static final void postScore(@NonNull Context context,
                                     int score,
                                     @NonNull String tag,
                                     @NonNull String developerPayload) {

    Rankers.getInstance().postScore(context, score, tag, developerPayload,
        new PostScoreWithTagHandler());
  }

  public static final void disposeScore() {
    Rankers.getInstance().disposeScore();
  }

  public static final boolean isCapturing() {
    return Rankers.getInstance().isCapturing();
  }

  public static final boolean isRecSupported() {
    return Rankers.getInstance().isRecSupported();
  }

  private RankersBridge() {
  }

  static void callbackToUnity(@NonNull String gameObject, @NonNull String methodName,
                              int responseType, @Nullable JSONObject json,
                              @Nullable Exception error) {

    try {
      // Payload shape is response_type (the code), response_json (the body or null) and error (the
      // localized message or null). JSONObject.NULL keeps absent values as explicit JSON nulls,
      // because putting a plain null would drop the key.
      JSONObject jsonCb = new JSONObject();
      jsonCb.put("response_type", responseType);
      jsonCb.put("response_json", json != null ? json : JSONObject.NULL);
      jsonCb.put("error", error != null ? error.getLocalizedMessage() : JSONObject.NULL);
      unitySendMessage(gameObject, methodName, jsonCb.toString());

    } catch (JSONException e) {
      e.printStackTrace();

      // If building the object fails, a hand-formatted string with the same keys is sent instead,
      // with the JSON error's message placed under response_json.
      unitySendMessage(gameObject, methodName, String.format(
          "{\"response_type\" : %d, \"response_json\" : "
              + "{ \"error\" : { \"message\" : \"%s\" }}, \"error\" : null}",
          responseType,
          e.getLocalizedMessage()));
    }
  }

  @Nullable
  private static Class<?> getUnityPlayerClass() {
    Class<?> cls = null;
    try {
      // Looked up by name so the bridge needs no compile-time Unity dependency; outside a Unity
      // player this returns null.
      cls = Class.forName("com.unity3d.player.UnityPlayer");
    } catch (ClassNotFoundException ex) {
    }
    return cls;
  }

  private static void unitySendMessage(@NonNull String gameObject,
                                       @NonNull String methodName, @NonNull String message) {

    // The null checks are kept even though the parameters are marked @NonNull, because those
    // annotations are not enforced at runtime.
    if (gameObject == null || methodName == null) {
      return;
    }

    final Class<?> cls = getUnityPlayerClass();
    if (cls != null) {
      Method method;
      try {
        // Any failure to find or call UnitySendMessage is swallowed, so the caller never learns
        // whether the message was delivered.
        method = cls.getMethod("UnitySendMessage",
            new Class[]{String.class, String.class, String.class});
      } catch (SecurityException ex) {
        return;
      } catch (NoSuchMethodException ex) {
        return;
      }
      try {
        try {

          // UnitySendMessage is static, so the receiver is null, and a null message is sent as an
          // empty string.
          method.invoke(null,
              gameObject, methodName, message == null ? "" : message);
        } catch (IllegalArgumentException ex) {
        }
      } catch (IllegalAccessException ex) {
      } catch (InvocationTargetException ex) {
      }
    }
  }

  /**
   * Routes SDK lifecycle events to fixed callback methods on the Unity RankersBridge object. The
   * appear and disappear events carry an empty message.
   */
  private static final class UnityEventListener implements Rankers.EventListener {
    @Override
    public void onStartGame(JSONObject jsonInput) {
      RankersBridge.unitySendMessage("RankersBridge",
          "RankersStartGameCallbackFunc", jsonInput.toString());
    }

    @Override
    public void onCompetitionAppear() {
      RankersBridge.unitySendMessage("RankersBridge", "DidCompetitionAppearCallbackFunc", "");
    }

    @Override
    public void onCompetitionDisappear() {
      RankersBridge.unitySendMessage("RankersBridge", "DidCompetitionDisappearCallbackFunc", "");
    }
  }
}
