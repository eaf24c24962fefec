/*
 * Reads Lobi's signup result for the proxy built in LobiRecorder.signup. The second onResult
 * argument must be a JSONObject: an error key means failure even when success is also present, and
 * otherwise success counts only when it reads as 1. Example: {"success":1} gives true, while
 * {"success":0} or {} gives false.
 */
package co.brivonix.sdk.recording;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONObject;

final class SignupProxyHandler implements InvocationHandler {

    final LobiRecorder.SignupCallback callback;

    SignupProxyHandler(LobiRecorder.SignupCallback cb) {
        callback = cb;
    }

    @Override
    public Object invoke(final Object proxy, final Method method,
            final Object[] args) throws Throwable {
        if ("onResult".equals(method.getName())) {
            if (args != null && args.length == 2
                    && args[1] instanceof JSONObject) {
                final JSONObject object = (JSONObject) args[1];
                if (object.has("error")) {
                    callback.onSignup(false);
                } else if (object.has("success")) {
                    // optInt falls back to 0 when success cannot be read as an int.
                    callback.onSignup(object.optInt("success", 0) == 1);
                } else {
                    callback.onSignup(false);
                }
            } else {
                callback.onSignup(false);
            }
        } else {
            // toString, hashCode and equals are the handler's own, not a signup result.
            return method.invoke(this, args);
        }

        return null;
    }

}
