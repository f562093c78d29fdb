/*
 * Builds a progress dialog in one static call. Load sets the layout and message, lets the caller
 * choose back-press cancelling and a cancel listener, and ignores outside touches. The returned
 * dialog is not shown yet, so the caller must call show().
 */
package com.pnikosis.materialishprogress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fennonex.mytruckregister.R;

/**
 * Progress dialog: a spinner beside a message.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context, R.style.simple_dialog_style);
    }

    public static CustomProgress Load(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        dialog.setContentView(R.layout.custom_progress_layout);
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
