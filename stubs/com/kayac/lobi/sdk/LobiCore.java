// Stands in for the Lobi SDK core (com.kayac.lobi.sdk.LobiCore): keeps the application context a
// host app hands over with setup, and the user that LobiCoreAPI.signupWithBaseName signed up.
package com.kayac.lobi.sdk;

import android.content.Context;

public class LobiCore {

    private static Context context;
    static String userName;

    public static void setup(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isSignedIn() {
        return userName != null;
    }
}
