/*
 * Password reset screen: a submit sends the entered user name and registered mobile number as a
 * SOAP request on a background task, and the server's answer is shown in a dialog. A 30 s Timer
 * guards each request. Whichever comes first, the task's onPostExecute (message 0) or the timer
 * firing (message 1), is handled by ForgotPasswordHandler on the main thread. That handler cancels
 * the other side through the shared isReceive flag, task reference and timer fields. On creation,
 * message 2 starts the inherited store version check on the same thread pool. Back and exit open
 * the login screen by deep link, and onDestroy cancels whatever is still running.
 */
package com.fennonex.mytruckregister.actvity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fenrefen.simplestyledialog.SimpleStyleDialog;
import com.pnikosis.materialishprogress.CustomProgress;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.view.RequiredRelativeLayout;

import io.github.mitalor.qrcodelib.util.AppManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ForgotPasswordActivity extends Authority_Base_Activity implements View.OnClickListener {

    private Context mContext;
    private Button exit_btn, submit_btn;
    private RequiredRelativeLayout username__required_edittxt, password_mobile_required_edittxt;


    private CustomProgress customprogress;
    /**
     * Set on each submit and cleared by handler message 0 or 1, so it is null when no request is
     * outstanding.
     */
    private AsyncTask forgetpasswordasy;
    /**
     * Created lazily by whichever of onClick or handleMessage runs first, and shut down in
     * onDestroy.
     */
    private ExecutorService exec;//线程池
    /**
     * Set true once a response is handled; the Timer thread reads it to decide whether to post the
     * timeout message.
     */
    private boolean isReceive = false;
    private TimerTask timeout_task = null;
    private Timer timeout_timer = null;
    private SimpleStyleDialog simple_style_dialog;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every message case runs on the UI thread.
     */
    private ForgotPasswordHandler handler = new ForgotPasswordHandler();
    private AsyncTask Authority_asy;

    @Override
    public void Update_Software_Yes() {
        // Clearing the reference lets the base class's next version check open a fresh dialog.
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
        // Tries the store app's market scheme first; when no activity resolves it, the same intent
        // is retargeted to the web listing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        if (null != intent.resolveActivity(this.getPackageManager())) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void Update_Software_No() {
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fogetpasswd_activity);
        startup();
        setOnClickListener();
        AppManager.getAppManager().addActivity(ForgotPasswordActivity.this);
        // Message 2 starts AuthorityUpdateAsy; the handler also creates the pool, which is still
        // null at this point.
        handler.sendEmptyMessage(2);
    }

    public void startup() {
        mContext = ForgotPasswordActivity.this;


        // Created once and reused: shown in onPreExecute and dismissed when a response or a
        // timeout arrives.
        customprogress = CustomProgress.Load(this, mContext.getResources().getString(R.string.submitting_data_please_wait_txt), false, null);

        exit_btn = findViewById(R.id.exit_btn);
        submit_btn = findViewById(R.id.submit_btn);
        username__required_edittxt = findViewById(R.id.username__required_edittxt);
        password_mobile_required_edittxt = findViewById(R.id.password_mobile_required_edittxt);
    }

    public void setOnClickListener() {
        exit_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    /**
     * A cancelled Timer cannot schedule again, and a TimerTask can be scheduled only once, so both
     * are rebuilt for every submit; no older timeout stays armed.
     */
    public void init_timeout_timer() {
        if (timeout_timer != null) {
            timeout_timer.cancel();
            timeout_timer = null;
        }
        timeout_timer = new Timer();
    }

    public void init_timeout_task() {
        if (timeout_task != null) {
            timeout_task.cancel();
            timeout_task = null;
        }

        timeout_task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts message 1 to the main thread instead
                // of touching views.
                if (!isReceive) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat finishes this screen and opens the login deep link; returning
        // true suppresses the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(ForgotPasswordActivity.this);
            Uri uri = Uri.parse("hinoapp://mytruck-login");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only one dialog is kept: the previous one is dismissed first. With isAutoClose, the delayed
     * runnable dismisses this call's dialog after 5000 ms.
     */
    public void WarmDialog(final String title, final String msg, boolean isAutoClose) {
        // dismiss can throw if the dialog's window is already gone, so failures are ignored before
        // the reference is replaced.
        if (simple_style_dialog != null) {
            try {
                simple_style_dialog.dismiss();
            } catch (Exception e) {
            }
            simple_style_dialog = null;
        }
        simple_style_dialog = new SimpleStyleDialog(mContext).setTitle(title).setMessage(msg).setRightButton(mContext.getResources().getString(R.string.text_yes), new SimpleStyleDialog.OnSimpleClickListener() {
            @Override
            public void onClick(SimpleStyleDialog Dialog) {
                simple_style_dialog.dismiss();
                // Confirming a dialog whose title contains "Successfully", such as the one for a
                // "0" response, closes every activity tracked by AppManager.
                if (!TextUtils.isEmpty(title) && title.contains("Successfully")) {
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        });

        // show can throw when the activity window is no longer valid; the error is only printed.
        try {
            simple_style_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isAutoClose) {
            // By the time the runnable fires, simple_style_dialog may point to a newer dialog,
            // which must stay open.
            final SimpleStyleDialog shown = simple_style_dialog;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        shown.dismiss();
                    } catch (Exception e) {
                    }
                    handler.removeCallbacks(this);
                }
            }, 5000);
        }
    }


    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so results arriving
        // after this do not touch the dialogs; shutdownNow interrupts pool threads still working.
        super.onDestroy();
        if (forgetpasswordasy != null) {
            forgetpasswordasy.cancel(true);
            forgetpasswordasy = null;
        }

        if (Authority_asy != null) {
            Authority_asy.cancel(true);
            Authority_asy = null;
        }

        if (timeout_task != null) {
            timeout_task.cancel();
            timeout_task = null;
        }
        if (timeout_timer != null) {
            timeout_timer.cancel();
            timeout_timer = null;
        }

        if (exec != null) {
            exec.shutdownNow();
            exec = null;
        }
    }

    @Override
    public void onClick(View v) {

        // With an unbounded queue, ThreadPoolExecutor never grows past its six core threads, so
        // the Integer.MAX_VALUE maximum is never reached; this queue is discarded when exec
        // already exists.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();//任务缓存队列（当前线程池无空闲时，将任务加入缓存队列排队等待）
        if (exec == null) {
            exec = new ThreadPoolExecutor(6, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, workQueue);
        }
        switch (v.getId()) {
            case R.id.exit_btn:
                // Exit closes every tracked activity, not only this one, before opening the login
                // deep link.
                AppManager.getAppManager().finishAllActivity();
                Uri uri = Uri.parse("hinoapp://mytruck-login");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.submit_btn:
                String Username = username__required_edittxt.getRequired_edittext().getText().toString();
                String ContactMobileNo = password_mobile_required_edittxt.getRequired_edittext().getText().toString();
                // When both fields are empty, one combined message is shown; otherwise the first
                // empty field is named. All three dialogs close themselves after 5 s.
                if (TextUtils.isEmpty(Username) && TextUtils.isEmpty(ContactMobileNo)) {
                    WarmDialog(mContext.getResources().getString(R.string.delivery_title), "Username or registered mobile number error Please re-enter", true);
                    return;
                }
                if (TextUtils.isEmpty(Username)) {
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), "Sorry, user name cannot be empty", true);
                    return;
                }

                if (TextUtils.isEmpty(ContactMobileNo)) {
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), "Sorry, registered mobile number cannot be empty", true);
                    return;
                }

                // The flag is reset before the timer is armed, so a previous request's true value
                // cannot suppress this timeout.
                isReceive = false;
                init_timeout_task();
                init_timeout_timer();
                // The first check comes after 30000 ms and repeats every 30000 ms until handler
                // message 0 or 1 cancels the timer.
                timeout_timer.schedule(timeout_task, 30000, 30000);
                // The request runs on the activity's pool rather than AsyncTask's default serial
                // executor, so it does not queue behind the version check.
                forgetpasswordasy = new ForgetPasswordAsy(Username, ContactMobileNo).executeOnExecutor(exec);
                break;
        }
    }

    private class ForgetPasswordAsy extends AsyncTask {
        private String username, contactmobileno;

        public ForgetPasswordAsy(String Username, String ContactMobileNo) {
            username = Username;
            contactmobileno = ContactMobileNo;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            String responseResult = null;
            String nameSpace = "http://tempuri.org/";
            //方法名(注意大小写)
            String methodName = "fn_ForgetPasswordByTruck";
            // Builds a request for fn_ForgetPasswordByTruck carrying two string properties,
            // UserName then ContactMobileNo; the SOAP action sent is the namespace followed by the
            // method name.
            SoapObject soapobject = new SoapObject(nameSpace, methodName);

            PropertyInfo pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("UserName");
            pi.setValue(username);
            soapobject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactMobileNo");
            pi.setValue(contactmobileno);
            soapobject.addProperty(pi);


            // Uses a SOAP 1.2 envelope; dotNet makes ksoap2 encode the body the way ASP.NET
            // services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER12);

            envelope.bodyOut = soapobject;
            envelope.dotNet = true;
            // The transport's 40000 ms timeout is longer than the 30000 ms timer, so a slow server
            // normally meets the timer's message 1 first, which cancels this task.
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://www.webservice.example/AppWebService/Service1.asmx", 40000);

            httpTransportSE.debug = true;
            try {
                httpTransportSE.call(nameSpace + methodName, envelope);
            } catch (Exception e) {
                // onPostExecute reports the "net_error:" text as a failed operation.
                return "net_error:" + e.getMessage();
            }
            // The answer is the first property of the response body, as text; with no body the
            // task returns null, which onPostExecute treats as no answer.
            SoapObject object = (SoapObject) envelope.bodyIn;
            if (null != object) {
                responseResult = object.getProperty(0).toString();
            }
            return responseResult;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // doInBackground returns only a String or null, so this cast holds.
            String response = (String) o;
            if (customprogress != null) {
                customprogress.dismiss();
            }
            if (!TextUtils.isEmpty(response)) {
                // Only "-1", "1", "0" and a failed call produce a dialog. An empty or unknown
                // response shows nothing.
                if (response.equals("-1")) {
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), "Please contact supplier !", false);
                } else if (response.equals("1")) {
                    WarmDialog("Delivery Failed", "Username or registered mobile number error,Please re-enter !", false);
                } else if (response.equals("0")) {
                    WarmDialog("Successfully Sent", "", false);
                } else if (response.startsWith("net_error:")) {
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.operation_failed_please_check_the_network_txt), false);
                }

            }
            // Sent even when no dialog was shown, so the timeout is disarmed once a result
            // arrives.
            handler.sendEmptyMessage(0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress dialog is visible
            // before the request leaves.
            customprogress.show();
        }
    }

    /**
     * Both storage hooks are empty; a refusal in the system prompt still finishes the activity
     * through the base callback.
     */
    @Override
    public void Submit_Storage() {

    }

    @Override
    public void Cancel_Storage() {

    }


    private class ForgotPasswordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();//任务缓存队列（当前线程池无空闲时，将任务加入缓存队列排队等待）
            // Needed because message 2 from onCreate can run before any click has created the
            // pool.
            if (exec == null) {
                exec = new ThreadPoolExecutor(6, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, workQueue);
            }
            switch (msg.what) {
                case 0:
                    // A response arrived; marking isReceive stops the timer task from posting a
                    // timeout if it fires before its cancel takes effect.
                    isReceive = true;
                    if (forgetpasswordasy != null) {
                        forgetpasswordasy.cancel(true);
                        forgetpasswordasy = null;
                    }
                    if (timeout_task != null) {
                        timeout_task.cancel();
                        timeout_task = null;
                    }
                    if (timeout_timer != null) {
                        timeout_timer.cancel();
                        timeout_timer = null;
                    }

                    break;
                case 1:
                    // Timeout: hides the progress, cancels the request so its late result is never
                    // shown, then shows a notice that closes after 5 s.
                    if (customprogress != null) {
                        customprogress.dismiss();
                    }
                    if (forgetpasswordasy != null) {
                        forgetpasswordasy.cancel(true);
                        forgetpasswordasy = null;
                    }
                    if (timeout_task != null) {
                        timeout_task.cancel();
                        timeout_task = null;
                    }
                    if (timeout_timer != null) {
                        timeout_timer.cancel();
                        timeout_timer = null;
                    }
                    isReceive = false;//超时 重设 为false
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.send_data_timeout_txt), true);
                    break;
                case 2:
                    // The reference is kept so onDestroy can cancel the version check.
                    Authority_asy = new AuthorityUpdateAsy().executeOnExecutor(exec);
                    break;
            }
        }
    }


}
