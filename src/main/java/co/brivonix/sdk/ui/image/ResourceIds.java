/*
 * Looks up resource ids by name at run time within the calling app's own package, with one method
 * for each of the drawable, color, layout and id types. Each passes the name, the type string and
 * context.getPackageName() to Resources.getIdentifier, which returns 0 when nothing matches, so
 * callers must check for 0.
 */
package co.brivonix.sdk.ui.image;

import android.content.Context;
import android.support.annotation.NonNull;

public class ResourceIds {
    public static final int getDrawableId(@NonNull Context context, @NonNull String resourceName) {
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static final int getColorId(@NonNull Context context, @NonNull String resourceName) {
        return context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
    }

    public static final int getLayoutId(@NonNull Context context, @NonNull String resourceName) {
        return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
    }

    public static final int getViewId(@NonNull Context context, @NonNull String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }
}
