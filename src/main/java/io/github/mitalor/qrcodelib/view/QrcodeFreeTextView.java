/*
 * Text view in the QR code library that loads a font from the library's assets through its own
 * getTypeface, then applies the fontsize and fontbold values read from the qrcodefontstyle
 * attributes. A fontsize of 0 keeps the default size; any other value is set in dip, and a true
 * fontbold turns on fake bold in the paint.
 */
package io.github.mitalor.qrcodelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import io.github.mitalor.qrcodelib.R;

public class QrcodeFreeTextView extends AppCompatTextView {
    private Context mContext=null;

    /**
     * Static, so it is shared across all instances and replaced by each init.
     */
    protected static Typeface typeface;

    public QrcodeFreeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs);

    }
    public QrcodeFreeTextView(Context context) {
        this(context, null);
    }

    public QrcodeFreeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        this.mContext = context;
        init(attrs);
    }

    public void init(AttributeSet attrs) {

        this.typeface = getTypeface(mContext, "fonts/rajdhani_reg.ttf");

        setTypeface(typeface);

        /**
         Typeface.NORMAL 常规字体
         Typeface.BOLD 粗体
         Typeface.ITALIC 斜体
         Typeface.BOLD_ITALIC 粗斜体
         */
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.qrcodefontstyle);
        int size = types.getInt(R.styleable.qrcodefontstyle_fontsize, 0);

        boolean isBold = types.getBoolean(R.styleable.qrcodefontstyle_fontbold, false);
        if (size != 0) setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        if (isBold) getPaint().setFakeBoldText(isBold);
        types.recycle();
    }
    /**
     * Builds a new Typeface from the asset path on every call with no caching, so each view
     * construction reads the font file again; Typeface.createFromAsset throws if the path is not
     * found in the assets.
     */
    public static Typeface getTypeface(Context mContext, String fontAssetPath){
        return Typeface.createFromAsset(mContext.getAssets(), fontAssetPath);
    }
}
