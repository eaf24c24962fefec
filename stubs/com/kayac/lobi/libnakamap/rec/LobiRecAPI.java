// Stands in for the Lobi screen recorder (com.kayac.lobi.libnakamap.rec.LobiRecAPI): a recording
// is written as a small movie file into the cache dir of the context given to LobiCore.setup; the
// meta post answers a video id and an upload URL; the upload reads the file in chunks on a
// background thread and broadcasts its progress and end to the application.
package com.kayac.lobi.libnakamap.rec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kayac.lobi.sdk.LobiCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LobiRecAPI {

    public interface FilePathCallback {
        void onResult(String path);
    }

    public interface PostCallback {
        void onResult(int result, String videoId, String fileName, String uploadUrl);
    }

    /** False stands for a device the recorder does not support; a test may set it. */
    public static boolean supported = true;

    private static final String ACTION = "com.kayac.lobi.libnakamap.rec.ACTION_RANKERS_MOVIE_";
    private static final int CHUNK = 1024;
    private static long startedAt = -1;
    private static int movies, posts;
    private static File lastMovie;
    private static final Set<String> uploads = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isSupported() {
        return supported;
    }

    public static boolean isCapturing() {
        return startedAt >= 0;
    }

    /**
     * Only the start time is kept here: unlike the real recorder, nothing on screen is captured,
     * and stopRecording later fills the file with repeated text lines rather than encoded video.
     */
    public static void startRecording() {
        if (supported) {
            startedAt = System.currentTimeMillis();
        }
    }

    public static void stopRecording() throws IOException {
        if (startedAt < 0) {
            return;
        }
        final File file = new File(LobiCore.getContext().getCacheDir(), "lobirec_" + (++movies) + ".mp4");
        final byte[] frame = (file.getName() + " " + startedAt + "-" + System.currentTimeMillis() + "\n").getBytes();
        startedAt = -1;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 4 * CHUNK / frame.length; i++) {
                out.write(frame);
            }
        }
        lastMovie = file;
    }

    public static void getLastMovieFilePath(FilePathCallback callback) {
        callback.onResult(lastMovie == null ? null : lastMovie.getPath());
    }

    public static void postLastMovieMeta(Map<String, String> meta, PostCallback callback) {
        final String videoId = "lobi-" + (++posts);
        callback.onResult(0, videoId, lastMovie.getName(), "https://rec.lobi.example/upload/" + videoId
                + "?title=" + Uri.encode(meta.get("title")));
    }

    public static boolean postLastMovie(String data, String pathToCachedImage) {
        final File file = lastMovie;
        final Context context = LobiCore.getContext();
        if (file == null) {
            return false;
        }
        uploads.add(file.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(context, file);
            }
        }).start();
        return true;
    }

    public static void removeAllUploadingVideos() {
        uploads.clear();
    }

    /**
     * Unlike the real upload, nothing leaves the device: the file is only read in 1024-byte
     * chunks, each chunk is broadcast as progress, and no server is ever contacted.
     */
    private static void upload(Context context, File file) {
        final String name = file.getName();
        final long maxIndex = (file.length() - 1) / CHUNK;
        final byte[] chunk = new byte[CHUNK];
        boolean read = true;
        try (InputStream in = new FileInputStream(file)) {
            for (int i = 0; in.read(chunk) > 0 && uploads.contains(name); i++) {
                context.sendBroadcast(new Intent(ACTION + "UPLOAD_PROGRESS").putExtra("file", name)
                        .putExtra("maxIndex", maxIndex).putExtra("currentIndex", i));
            }
        } catch (IOException e) {
            read = false;
        }
        final boolean done = uploads.remove(name) && read;
        context.sendBroadcast(new Intent(ACTION + (done ? "UPLOADED" : "UPLOADED_ERROR")).putExtra("file", name));
    }
}
