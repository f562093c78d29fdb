/*
 * Text view that applies a font from the app's assets and, through the dialogfontstyle attributes,
 * an optional size in dp and a fake bold weight.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenrefen.simplestyledialog.R;
import com.utils.Utils;

public class FontFreeTextView extends AppCompatTextView {
    /**
     * Static, so all instances share one reference, reassigned on every init.
     */
    protected static Typeface typeface;
    private Context mContext = null;

    public FontFreeTextView(Context context) {
        this(context, null);
    }

    public FontFreeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
        mContext = context;
        init(attributeSet);
    }

    public FontFreeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        typeface = Utils.getTypeface(mContext, "fonts/rajdhani_reg.ttf");
        setTypeface(typeface);
        TypedArray types = mContext.obtainStyledAttributes(attributeSet, R.styleable.dialogfontstyle);
        // A fontsize of 0, or no attribute at all, keeps the inherited text size; a value of 16
        // sets 16 dp.
        int size = types.getInt(R.styleable.dialogfontstyle_fontsize, 0);
        boolean isBold = types.getBoolean(R.styleable.dialogfontstyle_fontbold, false);
        if (size != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
        if (isBold) {
            // Fake bold thickens the regular face's strokes in the paint rather than loading a
            // bold font file.
            getPaint().setFakeBoldText(isBold);
        }
        // Recycling returns the TypedArray's backing storage for reuse once its values are read.
        types.recycle();
    }
}
