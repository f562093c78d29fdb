/*
 * Creates its own EditText in the constructor and reads hint, enabled, maxLength and warn_text
 * from the layout attributes. The text watcher compares each edit's length with the stored limit
 * and calls the registered warning interface. The limit is not applied to the EditText itself, so
 * longer text is kept, and every edit that leaves the text past the limit warns again.
 */
package com.fennonex.mytruckregister.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fennonex.mytruckregister.R;

/**
 * A form field: one EditText with the layout's hint. When the typed text grows past
 * android:maxLength, the listener is warned with the field's warn_text. android:enabled="false"
 * makes a read-only field.
 */
public class RequiredRelativeLayout extends RelativeLayout {

    public interface RequiredLengthInterface {
        void InputLengthWarn(String text);
    }

    private final EditText required_edittext;
    private RequiredLengthInterface warnlengthinterface;
    private int maxLength;
    private String warnText;

    public RequiredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        required_edittext = new EditText(context);
        addView(required_edittext, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.RequiredRelativeLayout);
        required_edittext.setHint(types.getString(R.styleable.RequiredRelativeLayout_android_hint));
        // Defaults to enabled when the attribute is absent.
        required_edittext.setEnabled(types.getBoolean(R.styleable.RequiredRelativeLayout_android_enabled, true));
        // A missing maxLength reads as 0, which turns the warning off.
        maxLength = types.getInt(R.styleable.RequiredRelativeLayout_android_maxLength, 0);
        warnText = types.getString(R.styleable.RequiredRelativeLayout_warn_text);
        // Recycled once all attributes are read; the typed array must not be used after this.
        types.recycle();
        required_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with maxLength 11, typing a 12th character warns, and so does each
                // later edit while the length stays above 11. Nothing is called until
                // setWarnlengthinterface has been given a listener.
                if (maxLength > 0 && s.length() > maxLength && warnlengthinterface != null) {
                    warnlengthinterface.InputLengthWarn(warnText);
                }
            }
        });
    }

    /**
     * Callers read and set the field's text through this view.
     */
    public EditText getRequired_edittext() {
        return required_edittext;
    }

    public void setWarnlengthinterface(RequiredLengthInterface warnlengthinterface) {
        this.warnlengthinterface = warnlengthinterface;
    }
}
