/*
 * Completes a cache miss for CachedBytesTask. A successful, non-null download is stored in the
 * client's cache under the task's URL while holding the same mutex, and then every result, failed
 * or not, is passed on unchanged to the task's original callback.
 */
package co.brivonix.sdk.net;

class CachingCallback implements APIClient.ByteResponseCallback {
    final CachedBytesTask task;

    CachingCallback(CachedBytesTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int responseType, int responseCode, byte[] bytes, Exception e) {
        if (responseType == APIClient.RESPONSE_TYPE_SUCESS_RESPONSE && bytes != null) {
            synchronized (this.task.client.mBytesCacheMutex) {
                // mBytesCache is non-null here because CachedBytesTask.run creates it before it
                // sends the request.
                this.task.client.mBytesCache.put(this.task.url, bytes);
            }
        }
        this.task.callback.onResult(responseType, responseCode, bytes, e);
    }
}
