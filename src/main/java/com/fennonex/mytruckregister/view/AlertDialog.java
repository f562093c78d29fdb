/*
 * Wraps a platform Dialog built from an inflated layout, with chained setters that write straight
 * into its views. builder() must run first: it creates the dialog and looks up the title, message
 * and button views, so calling any setter or show() before it fails on a null field. Back presses
 * and outside touches do not close the dialog, so it closes through its buttons.
 */
package com.fennonex.mytruckregister.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennonex.mytruckregister.R;

/**
 * Two-button question dialog: {@code new AlertDialog(context).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show()}. Each button closes the dialog, then calls
 * its listener.
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txt_title, txt_msg;
    private Button btn_pos, btn_neg;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
        txt_title = view.findViewById(R.id.alert_title);
        txt_msg = view.findViewById(R.id.alert_msg);
        btn_pos = view.findViewById(R.id.alert_positive_btn);
        btn_neg = view.findViewById(R.id.alert_negative_btn);
        dialog = new Dialog(context, R.style.simple_dialog_style);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so a listener that opens another dialog or
                // finishes the screen acts after this one is gone; a null listener just closes the
                // dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
