package com.fenrefen.simplestyledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * One-button message dialog in the style of NoOKStyleDialog: a title, a message and a right
 * button that reports to its listener. Values set before the dialog is created are applied in
 * onCreate.
 */
public class SimpleStyleDialog extends Dialog {

    private String mTitle = "";
    private String mMessage = "";
    private String mRightButtonText = "";
    private OnSimpleClickListener mRightListener;
    private TextView mTitleView, mMessageView;
    private Button mRightButton;

    public SimpleStyleDialog(Context context) {
        super(context, R.style.simple_dialog_style);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // modal_in when shown, modal_out when dismissed
        getWindow().setWindowAnimations(R.style.modal_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_style_dialog_layout);
        mTitleView = findViewById(R.id.simple_dialog_title);
        mMessageView = findViewById(R.id.simple_dialog_message);
        mRightButton = findViewById(R.id.simple_dialog_right_btn);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightListener != null) {
                    mRightListener.onClick(SimpleStyleDialog.this);
                }
            }
        });
        setTitle(mTitle);
        setMessage(mMessage);
        setRightButton(mRightButtonText, mRightListener);
    }

    public SimpleStyleDialog setTitle(String title) {
        mTitle = title;
        showText(mTitleView, title);
        return this;
    }

    public SimpleStyleDialog setMessage(String message) {
        mMessage = message;
        showText(mMessageView, message);
        return this;
    }

    /**
     * Before onCreate the view is null and only the value is kept; "" hides the line.
     */
    private static void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public SimpleStyleDialog setRightButton(String text, OnSimpleClickListener listener) {
        mRightButtonText = text;
        mRightListener = listener;
        if (mRightButton != null) {
            mRightButton.setText(text);
            mRightButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public interface OnSimpleClickListener {
        void onClick(SimpleStyleDialog dialog);
    }
}
