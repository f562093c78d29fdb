/*
 * Checks that FontFreeTextView, com.view.FontFreeTextView and the library's QrcodeFreeTextView
 * draw with the rajdhani asset font and take their size and bold flag from the fontsize and
 * fontbold attributes. Each view's paint is compared with copies set to the asset font and to the
 * default one. A view built with no attributes shows that bold and the 20 dp size are not forced.
 */
package com.fennonex.mytruckregister.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennonex.mytruckregister.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.github.mitalor.qrcodelib.view.QrcodeFreeTextView;

/** The three font text views: the asset font, and fontsize / fontbold read from their styleables. */
@RunWith(RobolectricTestRunner.class)
public class FontTextViewsTest {

    /**
     * Native graphics makes measureText use real glyph widths, so the asset and default fonts
     * measure differently; the checks below rely on that gap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textViewsTakeFontSizeAndBold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Typeface asset = Typeface.createFromAsset(activity.getAssets(), "fonts/rajdhani_reg.ttf");
        AttributeSet styled = Robolectric.buildAttributeSet().addAttribute(R.attr.fontsize, "20").addAttribute(R.attr.fontbold, "true").build();
        float density = activity.getResources().getDisplayMetrics().density;
        TextView[] views = {new FontFreeTextView(activity, styled), new com.view.FontFreeTextView(activity, styled), new QrcodeFreeTextView(activity, styled)};
        for (TextView view : views) {
            TextPaint withAsset = new TextPaint(view.getPaint());
            withAsset.setTypeface(asset);
            TextPaint withDefault = new TextPaint(view.getPaint());
            withDefault.setTypeface(Typeface.DEFAULT);
            // Matching the asset-font copy within 0.01 px while differing from the default font by
            // over 0.5 px shows the asset font is the one in use.
            float width = view.getPaint().measureText("Scan QR Wm");
            assertEquals(view.getClass().getName(), withAsset.measureText("Scan QR Wm"), width, 0.01f);
            assertTrue(Math.abs(withDefault.measureText("Scan QR Wm") - width) > 0.5f);
            // fontsize "20" becomes 20 * density pixels, so the value is read in dp.
            assertEquals(20 * density, view.getTextSize(), 0.01f);
            assertTrue(view.getClass().getName(), view.getPaint().isFakeBoldText());
        }
        FontFreeTextView plain = new FontFreeTextView(activity, Robolectric.buildAttributeSet().build());
        assertFalse(plain.getPaint().isFakeBoldText());
        assertTrue(plain.getTextSize() != 20 * density);
    }
}
