package io.github.mitalor.qrcodelib.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ActionUtils {

    /**
     * Opens the image picker; the picked image comes back to onActivityResult with requestCode.
     */
    public static void startActivityForGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
