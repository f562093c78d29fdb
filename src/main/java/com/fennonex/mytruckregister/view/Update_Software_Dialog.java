/*
 * Shows a full-width, centered software-update prompt with OK and cancel buttons, and reports the
 * user's choice through a callback interface. A caller creates a Builder, may set the cancel
 * flags, and calls Builder.show. That constructs the dialog, which inflates the layout, finds and
 * wires both buttons, sizes the window and shows it at once. Each button closes the dialog before
 * calling its callback. WarmDialog separately pops up a titled message with one yes button,
 * replaces any message still open, and closes it on its own after a delay.
 */
package com.fennonex.mytruckregister.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenrefen.simplestyledialog.SimpleStyleDialog;
import com.fennonex.mytruckregister.R;

import java.util.concurrent.ExecutorService;

public class Update_Software_Dialog implements View.OnClickListener {


    private Button ok_btn, cancel_btn;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * object, normally the UI thread, and the auto-close runnable runs there.
     */
    private Handler handler = new Handler();
    private ExecutorService exec;
    private  Context mContext;
    private SimpleStyleDialog simple_style_dialog;

    private Update_Vehicle_Warm_Dialog_Interface update_warm_Dialog_interface;

    /**
     * Receives the user's choice: Update_Software_Yes for the OK button and Update_Software_No for
     * the cancel button.
     */
    public interface Update_Vehicle_Warm_Dialog_Interface {
        void Update_Software_Yes();
        void Update_Software_No();
    }

    public Dialog dialog = null;
    public Update_Software_Dialog(Builder builder,Update_Vehicle_Warm_Dialog_Interface Update_warm_dialog_interface) {
        this.update_warm_Dialog_interface  = Update_warm_dialog_interface;
        this.mContext = builder.context;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(builder.context).inflate(R.layout.update_software_warm_layout, null);

        dialog.setContentView(view);
        startup(view);
        setOnClickListener();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width, height and gravity
        // change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(builder.isCancelable);
        dialog.setCanceledOnTouchOutside(builder.isCancelableTouchOutside);
        // Because the dialog is shown here, Builder.show returns a dialog that is already on
        // screen.
        dialog.show();
    }
    public static class Builder {
        private Context context;

        /**
         * By default the back key closes the dialog, but touching outside it does not.
         */
        private boolean isCancelable = true;
        private boolean isCancelableTouchOutside = false;

        private Update_Vehicle_Warm_Dialog_Interface update_warm_dialog_interface;

        public Builder(Context context,Update_Vehicle_Warm_Dialog_Interface Update_warm_dialog_interface) {
            this.context = context;
            this.update_warm_dialog_interface = Update_warm_dialog_interface;
        }
        public Update_Software_Dialog show() {
            return new Update_Software_Dialog(this,update_warm_dialog_interface);
        }
        public Builder cancelable(boolean isCancelable, boolean isCancelableTouchOutside) {

            this.isCancelable = isCancelable;
            this.isCancelableTouchOutside = isCancelableTouchOutside;
            return this;
        }
    }
    public void startup(View view){
        ok_btn = view.findViewById(R.id.ok_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);
    }
    public void setOnClickListener(){
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }
    public void WarmDialog(String strTitle,String strMessage){
        // Closes any message still open from an earlier call so only one is on screen; errors from
        // dismissing are ignored, and the field is cleared either way.
        if(simple_style_dialog != null){
            try {
                simple_style_dialog.dismiss();
            }catch (Exception e){

            }
            simple_style_dialog = null;
        }
        simple_style_dialog = new SimpleStyleDialog(mContext)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setRightButton(mContext.getResources().getString(R.string.text_yes), new SimpleStyleDialog.OnSimpleClickListener() {
                    @Override
                    public void onClick(SimpleStyleDialog simpleStyleDialog) {
                        simple_style_dialog.dismiss();
                    }
                });
        try {
            simple_style_dialog.show();
        }catch (Exception e){

        }
        // Auto-close the message after five seconds
        final SimpleStyleDialog shown = simple_style_dialog;
        // Closes the instance from this call, held in a final local, so a message opened by a
        // later call is not cut short by this older timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    shown.dismiss();
                }catch (Exception e){
                }
               handler.removeCallbacks(this);
            }
        },5000);
    }
    public void dismiss(){
        if(exec != null){
            exec.shutdownNow();
            exec = null;
        }
        if(dialog != null){
            dialog.dismiss();
        }
    }
    @Override
    public void onClick(View view) {
        // dismiss runs before the callback, so the prompt is already closed when Yes or No handles
        // the choice; with a null callback the button only closes it.
        switch (view.getId()) {
            case R.id.ok_btn:
                dismiss();
                if(update_warm_Dialog_interface != null) update_warm_Dialog_interface.Update_Software_Yes();

                break;
            case R.id.cancel_btn:
                dismiss();
                if(update_warm_Dialog_interface != null)  update_warm_Dialog_interface.Update_Software_No();
                break;
        }
    }
}
