// Stand-in for the czxing camera scanner library (a camera device, not servable here): its
// permission-request helper, handing on to the framework.
package me.devilsen.czxing.compat;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
