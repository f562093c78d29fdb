/*
 * Text view that draws its text in a font loaded from an asset path, then applies an optional size
 * and fake-bold flag read from the fontstyle XML attributes. Every constructor reaches init, which
 * sets the typeface first and reads the attributes after, so any size or bold flag from XML is
 * applied on top of that font.
 */
package com.fennonex.mytruckregister.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.tool.Utils;

public class FontFreeTextView extends AppCompatTextView {
    private Context mContext=null;

    /**
     * Static, so one Typeface is shared by every instance, and each init reassigns it.
     */
    protected static Typeface typeface;

    public FontFreeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs);

    }
    public FontFreeTextView(Context context) {
        this(context, null);
    }

    public FontFreeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        this.mContext = context;
        init(attrs);
    }

    public void init(AttributeSet attrs) {

        this.typeface = Utils.getTypeface(mContext, "fonts/rajdhani_reg.ttf");
        setTypeface(typeface);

        /**
         Typeface.NORMAL 常规字体
         Typeface.BOLD 粗体
         Typeface.ITALIC 斜体
         Typeface.BOLD_ITALIC 粗斜体
         */
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.fontstyle);
        // A value of 0 means unset and keeps the default size.
        int size = types.getInt(R.styleable.fontstyle_fontsize, 0);

        boolean isBold = types.getBoolean(R.styleable.fontstyle_fontbold, false);
        // The size is taken in dip: for example, fontsize 18 gives 18dp, scaled by screen density.
        if (size != 0) setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        if (isBold) getPaint().setFakeBoldText(isBold);
        types.recycle();
    }
}
