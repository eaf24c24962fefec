/* Stand-in for the mediation SDK's manifest check: asks the PackageManager whether the app declares activities. */
package com.jalreza.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidManifest {
	/** true only when the app declares every named activity. */
	public static boolean hasActivities(Context context, String... names) {
		PackageManager pm = context.getPackageManager();
		for (String name : names) {
			try {
				pm.getActivityInfo(new ComponentName(context.getPackageName(), name), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return true;
	}
}
