// Stand-in for the czxing camera scanner library (a camera device, not servable here): its
// permission-check helper, handing on to the framework.
package me.devilsen.czxing.compat;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
