/*
 * Connects the app to the optional Lobi recording and core libraries without a compile-time
 * dependency on them. Most wrappers look up a class by name, open a static method with
 * setAccessible and invoke it. On a caught reflection failure they print the stack trace and fall
 * back to false, to no callback, or, in signup, to a false result. Lobi returns asynchronous
 * results through dynamic proxies built on its callback interfaces, and the handler classes turn
 * those calls into the nested interfaces declared here. The singleton is also a broadcast
 * receiver: after register, upload broadcasts update cached progress indices, report finished
 * uploads to the server through APIClient, clear the SdkManager label and notify the listener.
 */
package co.brivonix.sdk.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.net.APIClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class that forwards requests to the Lobi SDK via reflection.
 */
public class LobiRecorder extends BroadcastReceiver {

    /**
     * Created eagerly and shared by all callers; register passes this same object to Android, so
     * the listener and indices set through getInstance are the ones onReceive reads and writes.
     */
    private static final LobiRecorder instance = new LobiRecorder();

    @NonNull
    static final String TAG = LobiRecorder.class.getSimpleName();

    /**
     * Null means nobody is notified; onReceive checks it before every callback, and setListener
     * can replace or clear it at any time.
     */
    private LobiRecorder.UploadListener listener = null;

    /**
     * Last maxIndex from a valid progress broadcast; it stays 0 until the first one arrives and is
     * only written together with currentIndex.
     */
    private int maxIndex;
    /**
     * Last currentIndex from a valid progress broadcast, 0 before any arrives; always paired with
     * maxIndex.
     */
    private int currentIndex;

    /**
     * Get singleton instance.
     */
    @NonNull
    public static final LobiRecorder getInstance() {
        return instance;
    }

    /**
     * Register {@link BroadcastReceiver} to listen for the result of upload or
     * progress.
     * 
     * @param context
     *            A {@link Context} instance.
     */
    public void register(@NonNull final Context context) {
        // Without LobiRecAPI on the classpath nothing is registered, so no upload broadcasts reach
        // onReceive and the cached indices stay 0.
        if (isRecAPIPresent()) {
            final String[] actions = {
                    "com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOAD_PROGRESS",
                    "com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOADED",
                    "com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOADED_ERROR" };
            final IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            // Registered on the application context rather than the given one, so the registration
            // is not tied to the lifetime of the passed context.
            context.getApplicationContext().registerReceiver(this, filter);
        }
    }

    /**
     * Register a listener to LobiRecorder.
     * 
     * @see LobiRecorder
     * @param listener
     *            listener to be notified, or null to remove it.
     */
    public void setListener(@Nullable UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the three actions in the filter are handled; any other action falls through every
        // branch and is ignored.
        final String action = intent.getAction();
        if ("com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOAD_PROGRESS"
                .equals(action)) {
            final String file = intent.getStringExtra("file");
            // maxIndex arrives as a long extra and is narrowed to int, while currentIndex is an
            // int extra; -1 marks a missing value. Example: file a.mp4 with maxIndex 10L and
            // currentIndex 3 stores 10 and 3 and notifies (a.mp4, 10, 3); without currentIndex it
            // reads -1 and the broadcast is dropped, so the previous values remain.
            final int maxIndex = (int) intent.getLongExtra("maxIndex", -1);
            final int currentIndex = intent.getIntExtra("currentIndex", -1);
            if (!TextUtils.isEmpty(file) && maxIndex != -1
                    && currentIndex != -1) {
                this.maxIndex = maxIndex;
                this.currentIndex = currentIndex;
                if (listener != null) {
                    listener.onUploadProgress(file, maxIndex, currentIndex);
                }
            }
        }
        else if ("com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOADED"
                .equals(action)) {
            final String file = intent.getStringExtra("file");
            // The stored record info for this file supplies the competition and video ids that go
            // to the server with the login token.
            final RecordInfo info = SdkManager.getInstance().loadRecordInfo(
                    context,
                    file);
            final List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("sdk_login_token", SdkManager
                    .getInstance().getLoginToken(context)));
            params.add(new Pair<String, String>("competition_id", info
                    .getCompetitionId()));
            params.add(new Pair<String, String>("video_id", info.getVideoId()));
            // The server reply goes to UploadResponseHandler, whose onResult does nothing, so the
            // listener below is notified without waiting for that reply or depending on it.
            APIClient.getInstance().postUploadComplete(context, params,
                    new UploadResponseHandler(this));
            // The label is cleared on both completion and error, before the listener hears of
            // either.
            SdkManager.getInstance().setLabel(null);
            // The POST above is sent whatever file holds; only the listener call is skipped when
            // file is null or empty.
            if (!TextUtils.isEmpty(file) && listener != null) {
                listener.onUploadComplete(file);
            }
        }
        else if ("com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOADED_ERROR"
                .equals(action)) {
            final String file = intent.getStringExtra("file");
            SdkManager.getInstance().setLabel(null);
            if (!TextUtils.isEmpty(file) && listener != null) {
                listener.onUploadError(file);
            }
        }
    }

    /**
     * @return The maxIndex value updated by receiving
     *         com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOAD_PROGRESS
     *         action
     */
    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * @return The currentIndex value updated by receiving
     *         com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_UPLOAD_PROGRESS
     *         action
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns true as soon as the class loads, because Class.forName either returns a class or
     * throws; only ClassNotFoundException is caught, and it yields false after its trace is
     * printed.
     */
    public static final boolean isLobiCorePresent() {
        try {
            if (null != Class.forName("com.kayac.lobi.sdk.LobiCore")) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same check as isLobiCorePresent, applied to the recording API class; register and
     * removeAllUploads use it as their guard.
     */
    public static final boolean isRecAPIPresent() {
        try {
            if (null != Class.forName("com.kayac.lobi.libnakamap.rec.LobiRecAPI")) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks LobiRecAPI.isSupported; any caught reflection failure, an absent library included,
     * leaves the default false.
     */
    public static final boolean isRecSupported() {
        boolean value = false;
        try {
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("isSupported");
            method.setAccessible(true);
            value = (Boolean) method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Asks LobiCore.isSignedIn; returns false both when the user is not signed in and when the
     * call cannot be made.
     */
    public static final boolean isSignedIn() {
        boolean signedIn = false;
        try {
            final Method method = Class.forName(
                    "com.kayac.lobi.sdk.LobiCore").getDeclaredMethod(
                    "isSignedIn");
            method.setAccessible(true);
            signedIn = (Boolean) method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return signedIn;
    }

    /**
     * Sign up to Lobi with the base name "Rankers".
     * 
     * @param callback
     *            callback to be called.
     */
    public static final void signup(@NonNull final SignupCallback callback) {
        // Each caught failure before or during the call reports false straight to callback, so the
        // caller still gets a result when Lobi is absent.
        try {
            final Class<?> clazz = Class
                    .forName("com.kayac.lobi.sdk.LobiCoreAPI$APICallback");
            // Lobi's callback type is only known at runtime, so a Proxy implementing it is passed
            // in; calls on it go to SignupProxyHandler, which reports to callback.
            final Object object = Proxy.newProxyInstance(
                    clazz.getClassLoader(), new Class[] { clazz },
                    new SignupProxyHandler(callback));
            final Method method = Class.forName(
                    "com.kayac.lobi.sdk.LobiCoreAPI").getDeclaredMethod(
                    "signupWithBaseName", String.class, clazz);
            method.setAccessible(true);
            method.invoke(null, "Rankers", object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            callback.onSignup(false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.onSignup(false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onSignup(false);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onSignup(false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            callback.onSignup(false);
        }
    }

    public static final void toggleRecording() {
        // isCapturing reads false when the library is missing, so that case takes the start
        // branch.
        if (isCapturing()) {
            /// stop, then start recording again once the path is delivered
            stopRecordingAndFetchPath(new RestartRecordingCallback());
        } else {
            /// start
            if ("unity".equals(SdkManager.getInstance().getAlias())) {
                // With the SdkManager alias "unity", recording starts through
                // LobiRecBridge.startCapturing; any other alias, null included, uses
                // LobiRecAPI.startRecording.
                startUnityCapturing();
            } else {
                startRecording();
            }
        }
    }

    public interface PathCallback {
        /**
         * wasIdle is true when nothing was being captured at the time of the stop request; path is
         * null when Lobi's result carried no arguments.
         */
        void onPathResult(boolean wasIdle, @Nullable String path);
    }

    /**
     * Stop recording and return the path of recorded video by callback function
     * invocation.
     * 
     * @param callback
     *            callback to be called.
     */
    public static final void stopRecordingAndFetchPath(
            @NonNull final PathCallback callback) {
        // Read before stopRecording is invoked, so it reflects the state before the stop.
        final boolean wasIdle = !isCapturing();
        try {
            // A failure in any step before the final invoke ends the method in a catch, so
            // callback is not invoked.
            final Method stopRecording = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("stopRecording");
            stopRecording.setAccessible(true);
            stopRecording.invoke(null);

            final Class<?> clazz = Class
                    .forName("com.kayac.lobi.libnakamap.rec.LobiRecAPI$FilePathCallback");
            // The proxy implements Lobi's FilePathCallback and carries wasIdle into
            // PathProxyHandler, which passes it back along with the path.
            final Object object = Proxy.newProxyInstance(
                    clazz.getClassLoader(),
                    new Class[] { clazz },
                    new PathProxyHandler(callback, wasIdle));
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("getLastMovieFilePath", clazz);
            method.setAccessible(true);
            method.invoke(null, object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get status of capturing.
     * 
     * @return true if video is being recorded.
     */
    public static final boolean isCapturing() {
        boolean value = false;
        try {
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("isCapturing");
            method.setAccessible(true);
            // Any caught failure leaves false, so an absent library reads as not capturing.
            value = (Boolean) method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Post meta data of the last movie.
     * 
     * @param title
     *            title to be stored.
     * @param description
     *            description to be stored.
     * @param callbackUrl
     *            URL called when the upload is done.
     * @param callback
     *            callback
     * 
     */
    public static final void postMovieMeta(@NonNull final String title,
            @NonNull final String description,
            @NonNull final String callbackUrl,
            @NonNull final PostCallback callback) {
        // Lobi's postLastMovieMeta receives the keys title, description and upload_callback_url; a
        // HashMap keeps no order among them.
        final Map<String, String> metaData = new HashMap<String, String>();
        metaData.put("title", title);
        metaData.put("description", description);
        metaData.put("upload_callback_url", callbackUrl);

        // Unlike signup, a caught failure here only prints its trace, so callback is not called
        // when Lobi or the method is missing.
        try {
            final Class<?> clazz = Class
                    .forName("com.kayac.lobi.libnakamap.rec.LobiRecAPI$PostCallback");
            final Object object = Proxy.newProxyInstance(
                    clazz.getClassLoader(), new Class[] { clazz },
                    new PostProxyHandler(callback));
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("postLastMovieMeta", Map.class, clazz);
            method.setAccessible(true);
            method.invoke(null, metaData, object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Post the last movie.
     */
    public static final boolean postLastMovie(@NonNull final String data,
            @NonNull final String pathToCachedImage) {
        boolean value = false;
        try {
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("postLastMovie", String.class,
                            String.class);
            method.setAccessible(true);
            // Returns Lobi's own boolean result, or false when the call cannot be made.
            value = (Boolean) method.invoke(null, data, pathToCachedImage);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Remove uploading videos.
     */
    public static final void removeAllUploads() {
        // The presence check turns a missing library into a silent no-op; the catches still cover
        // a missing method.
        if (isRecAPIPresent()) {
            try {
                final Method method = Class.forName(
                        "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                        .getDeclaredMethod("removeAllUploadingVideos");
                method.setAccessible(true);
                method.invoke(null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private so that RestartRecordingCallback can start a new recording after
     * toggleRecording's stop.
     */
    static final void startRecording() {
        try {
            final Method method = Class.forName(
                    "com.kayac.lobi.libnakamap.rec.LobiRecAPI")
                    .getDeclaredMethod("startRecording");
            method.setAccessible(true);
            method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only by toggleRecording's start branch for the unity alias.
     */
    private static final void startUnityCapturing() {
        try {
            final Method method = Class
                    .forName("com.kayac.lobi.sdk.rec.unity.LobiRecBridge")
                    .getDeclaredMethod("startCapturing");
            method.setAccessible(true);
            method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback interface to observe upload result and progress.
     */
    public interface UploadListener {

        /**
         * maxIndex and currentIndex are never -1 here and file is never empty, since onReceive
         * drops such broadcasts.
         */
        void onUploadProgress(@NonNull String file, int maxIndex,
                int currentIndex);

        /**
         * Called after postUploadComplete has been started and the label cleared; file is
         * non-empty.
         */
        void onUploadComplete(@NonNull String file);

        /**
         * Called after the label is cleared; file is non-empty.
         */
        void onUploadError(@NonNull String file);
    }

    public interface SignupCallback {
        /**
         * true only when Lobi's result JSON has no error key and success equal to 1; every failure
         * path reports false.
         */
        void onSignup(boolean success);
    }

    public interface PostCallback {
        /**
         * PostProxyHandler passes success 1 with null ids and url when Lobi's result lacks the
         * expected four arguments.
         */
        void onPostResult(int success, @Nullable String gameId,
                @NonNull String fileId, @NonNull String url);
    }
}
