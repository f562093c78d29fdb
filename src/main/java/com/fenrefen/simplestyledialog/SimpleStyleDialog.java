package com.fenrefen.simplestyledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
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
    private View mDialogView;
    private final Animation mInAnim, mOutAnim;

    public SimpleStyleDialog(Context context) {
        super(context, R.style.simple_dialog_style);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mInAnim = AnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mOutAnim = AnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SimpleStyleDialog.super.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_style_dialog_layout);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mTitleView = (TextView) findViewById(R.id.simple_dialog_title);
        mMessageView = (TextView) findViewById(R.id.simple_dialog_message);
        mRightButton = (Button) findViewById(R.id.simple_dialog_right_btn);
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

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mInAnim);
    }

    /**
     * Plays the out animation; the window goes when it ends.
     */
    @Override
    public void dismiss() {
        if (mDialogView == null) {
            super.dismiss();
        } else {
            mDialogView.startAnimation(mOutAnim);
        }
    }

    public SimpleStyleDialog setTitle(String title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SimpleStyleDialog setMessage(String message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
            mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        return this;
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
