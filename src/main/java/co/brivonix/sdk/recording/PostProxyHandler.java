/*
 * Turns the onResult call Lobi makes on the postMovieMeta proxy into PostCallback.onPostResult.
 * Example: arguments (0, "g", "f", "u") pass through unchanged; a null gameId fails its instanceof
 * String check, so the call becomes (1, null, null, null).
 */
package co.brivonix.sdk.recording;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class PostProxyHandler implements InvocationHandler {

    final LobiRecorder.PostCallback callback;

    PostProxyHandler(LobiRecorder.PostCallback cb) {
        callback = cb;
    }

    @Override
    public Object invoke(final Object proxy, final Method method,
            final Object[] args) throws Throwable {
        if ("onResult".equals(method.getName())) {
            // All four checks must pass; any other argument count or type takes the fallback
            // below.
            if (args != null && args.length == 4
                    && args[0] instanceof Integer
                    && args[1] instanceof String
                    && args[2] instanceof String
                    && args[3] instanceof String) {
                final int success = (Integer) args[0];
                final String gameId = (String) args[1];
                final String fileId = (String) args[2];
                final String url = (String) args[3];
                callback.onPostResult(success, gameId, fileId, url);
            } else {
                callback.onPostResult(1, null, null, null);
            }
        }

        return null;
    }
}
