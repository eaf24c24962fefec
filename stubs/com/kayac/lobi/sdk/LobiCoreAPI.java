// Stands in for the Lobi SDK account API (com.kayac.lobi.sdk.LobiCoreAPI): signing up names a new
// user after the base name and answers {"success": 1, "name": ...}.
package com.kayac.lobi.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LobiCoreAPI {

    public interface APICallback {
        void onResult(int code, JSONObject response);
    }

    private static int users;

    public static void signupWithBaseName(String baseName, APICallback callback) {
        LobiCore.userName = baseName + "_" + (++users);
        final Map<String, Object> response = new HashMap<String, Object>();
        response.put("success", 1);
        response.put("name", LobiCore.userName);
        callback.onResult(0, new JSONObject(response));
    }
}
