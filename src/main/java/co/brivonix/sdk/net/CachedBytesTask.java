/*
 * Serves a byte download from the client's shared LRU cache and falls back to the network on a
 * miss. run creates the cache on first use and looks the URL up while holding mBytesCacheMutex; a
 * hit is reported as success with HTTP 200 at once. A miss sends the request with a
 * CachingCallback that stores the bytes before passing them on.
 */
package co.brivonix.sdk.net;

import android.support.v4.util.LruCache;

import java.net.HttpURLConnection;

class CachedBytesTask implements Runnable {
    final APIClient client;
    final String url;
    final APIClient.ByteResponseCallback callback;

    CachedBytesTask(APIClient client, String url, APIClient.ByteResponseCallback callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The cache is created lazily under the mutex with a 5 MiB limit (5242880), counted in
        // bytes through sizeOf.
        synchronized (this.client.mBytesCacheMutex) {
            if (this.client.mBytesCache == null) {
                this.client.mBytesCache = new LruCache<String, byte[]>(5242880) {
                    @Override
                    protected int sizeOf(String key, byte[] value) {
                        return value.length;
                    }
                };
            }
            byte[] bytes = this.client.mBytesCache.get(this.url);
            if (bytes != null) {
                // The callback runs on the calling thread while the mutex is still held.
                this.callback.onResult(APIClient.RESPONSE_TYPE_SUCESS_RESPONSE, HttpURLConnection.HTTP_OK, bytes, null);
                return;
            }
        }
        // The request is sent outside the synchronized block, so other threads can use the cache
        // while it is in flight.
        this.client.sendByteRequest(this.url, new CachingCallback(this));
    }
}
