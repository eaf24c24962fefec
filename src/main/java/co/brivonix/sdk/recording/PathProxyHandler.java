/*
 * Receives calls on the dynamic proxy that stopRecordingAndFetchPath gives Lobi as its file-path
 * callback. It turns an onResult call into PathCallback.onPathResult, adding the wasIdle flag
 * captured when the stop was requested. Any other method called on the proxy returns null and
 * leaves the callback alone.
 */
package co.brivonix.sdk.recording;

import co.brivonix.sdk.log.SdkLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class PathProxyHandler implements InvocationHandler {

    final LobiRecorder.PathCallback callback;
    final boolean wasIdle;

    PathProxyHandler(final LobiRecorder.PathCallback cb, final boolean wasIdle) {
        callback = cb;
        this.wasIdle = wasIdle;
    }

    @Override
    public Object invoke(final Object proxy, final Method method,
            final Object[] args) throws Throwable {
        if ("onResult".equals(method.getName())) {
            if (args != null) {
                SdkLog.debug(LobiRecorder.TAG, "path  = " + args[0]);
                callback.onPathResult(wasIdle, (String) args[0]);
            } else {
                callback.onPathResult(wasIdle, null);
            }
        }
        return null;
    }
}
