package com.fennonex.mytruckregister.tool;

import android.content.Context;
import android.graphics.Typeface;

import io.github.mitalor.qrcodelib.view.QrcodeFreeTextView;

public class Utils {

    /**
     * The typeface of a font file in the app's assets.
     */
    public static Typeface getTypeface(Context context, String fontAssetPath) {
        return QrcodeFreeTextView.getTypeface(context, fontAssetPath);
    }
}
