/*
 * Shows the fields decoded from a scanned QR text, lets the user correct them, and checks them
 * against a SOAP web service before opening the company-registration screen. startup splits the
 * "return_value" extra into parts, fills four edit fields and keeps the device id, server IP and
 * port in fields. Pressing next validates the network and the fields, shows a progress view,
 * starts a repeating 30-second timer and runs CheckInstallQRCodeAsy on a shared thread pool. The
 * service reply and the timer both post codes to ScanResult_Handler, which stops the timer, hides
 * the progress and then either starts the next activity or shows a warning dialog. The same
 * handler starts the authority update after creation and receives orientation messages from an
 * accelerometer listener that is registered in onStart and unregistered in onStop.
 */
package com.fennonex.mytruckregister.actvity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrefen.simplestyledialog.NoOKStyleDialog;
import com.pnikosis.materialishprogress.CustomProgress;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.application.MyApplication;
import com.fennonex.mytruckregister.tool.NetTool;
import com.fennonex.mytruckregister.tool.OrientationSensorListener;
import com.fennonex.mytruckregister.tool.Storage_Util;

import io.github.mitalor.qrcodelib.common.ActionUtils;
import io.github.mitalor.qrcodelib.util.AppManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for its three buttons and implements the storage and
 * software-update callbacks declared higher in its hierarchy.
 */
public class ScanResultActivity extends Authority_Base_Activity implements View.OnClickListener {
    private Context mContext;
    /**
     * Created during field initialisation, which runs on the main thread, so every message and
     * posted runnable is handled on the UI thread.
     */
    private ScanResult_Handler handler = new ScanResult_Handler();
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;
    private Button back_btn, next_btn, edit_btn;
    private EditText vin__edit_txt, deviceid_edit_txt, model_edit_txt, ccid_no_edit_txt;
    private RelativeLayout scan_qr_layout, edit_layout;
    /**
     * ServerIP and PortStr are only assigned when the scanned text splits into at least 8 parts.
     * Otherwise they stay null and the next button shows the invalid-QR dialog.
     */
    private String return_value, vin_str, device_id_str, model_str, ccid_no_str, ServerIP, PortStr;
    private String DeviceID;
    private int REQUEST_CODE_QRCODE = 25;
    /**
     * Set to false when a check starts and to true once any outcome is handled. The timeout task
     * posts its message only while this is false.
     */
    private boolean isReceive = false;
    /**
     * References are kept so a running task can be cancelled before it is replaced, when a result
     * arrives, and in onDestroy.
     */
    private AsyncTask CheckInstallqrasy = null;
    private AsyncTask Authority_asy = null;
    /**
     * Created lazily by onClick or by the handler, whichever runs first, and shut down in
     * onDestroy.
     */
    private ExecutorService executorService;
    private TimerTask timeout_task = null;
    private Timer timeout_timer = null;
    private CustomProgress customprogress;
    private NoOKStyleDialog simple_style_dialog;
    private static final int REQUEST_PERMISSION_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanresult_layout);
        startup();
        setOnClickListener();
        // Registered with AppManager, which the back button and the back key use to finish this
        // screen.
        AppManager.getAppManager().addActivity(this);
        enableMyStore();
        // Posting message 5 instead of calling directly makes the authority update start from the
        // handler after onCreate returns.
        handler.sendEmptyMessage(5);
    }

    /**
     * Parses the scanned text. For example, "A#B#C#D#E#F#G#H" gives VIN A, model B, device id C,
     * CCID D, server IP E and port F. Because String.split drops trailing empty parts,
     * "A#B#C#D#E#F##" yields only 6 parts, fails the length check, and fills nothing.
     */
    public void startup() {
        // Built once here and reused for every check. onClick shows it and the handler or the
        // network-error path dismisses it.
        customprogress=CustomProgress.Load(ScanResultActivity.this, "Verifying.....", false, null);
        return_value = getIntent().getStringExtra("return_value");
        mContext = ScanResultActivity.this;
        back_btn = findViewById(R.id.back_btn);
        next_btn = findViewById(R.id.next_btn);
        edit_btn = findViewById(R.id.edit_btn);
        vin__edit_txt = findViewById(R.id.vin__edit_txt);
        deviceid_edit_txt = findViewById(R.id.deviceid_edit_txt);
        model_edit_txt = findViewById(R.id.model_edit_txt);
        ccid_no_edit_txt = findViewById(R.id.ccid_no_edit_txt);
        scan_qr_layout = findViewById(R.id.scan_qr_layout);
        edit_layout = findViewById(R.id.edit_layout);
        Bundle bundle = getIntent().getExtras();
        String value = bundle.getString("return_value");
        // These locals shadow the fields of the same names. The fields vin_str, model_str and
        // ccid_no_str are only set later in onClick, from the edit texts.
        String vin_str, model_str, deviceid_str, ccid_no_str, server_ip, port, link, ext;
        MyApplication myApplication = (MyApplication) getApplicationContext();
        myApplication.setScanQCodeStr(value);
        String[] temp = null;
        // A "#" anywhere takes precedence. Text without one is split on CRLF line breaks, so lines
        // separated by a bare LF stay one part and fail the length check.
        if(value.contains("#")) {
            temp = value.split("#");
        } else {
            temp = value.split("\r\n");
        }
        if(temp!=null&&temp.length>=8) {
            vin_str = temp[0];
            model_str = temp[1];
            deviceid_str = temp[2];
            // DeviceID, ServerIP and PortStr are copied before the empty checks. Of the 8 parts,
            // only the first four are put on screen.
            DeviceID = deviceid_str;
            ccid_no_str = temp[3];
            server_ip = temp[4];
            ServerIP =server_ip;
            port = temp[5];
            PortStr =port;
            link = temp[6];
            ext = temp[7];
            if (TextUtils.isEmpty(vin_str)) {
                vin_str = "";
            }
            if (TextUtils.isEmpty(model_str)) {
                model_str = "";
            }
            if (TextUtils.isEmpty(deviceid_str)) {
                deviceid_str = "";
            }
            if (TextUtils.isEmpty(ccid_no_str)) {
                ccid_no_str = "";
            }
            if (TextUtils.isEmpty(server_ip)) {
                server_ip = "";
            }
            if (TextUtils.isEmpty(port)) {
                port = "";
            }
            if (TextUtils.isEmpty(link)) {
                link = "";
            }
            if (TextUtils.isEmpty(ext)) {
                ext = "";
            }
            // Only these four values can be seen and edited. The server IP and port stay in fields
            // and go unchanged to the service and to the next screen.
            vin__edit_txt.setText(vin_str);
            deviceid_edit_txt.setText(deviceid_str);
            model_edit_txt.setText(model_str);
            ccid_no_edit_txt.setText(ccid_no_str);
        }
    }

    public void setOnClickListener() {
        back_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The queue is used only when the executor does not exist yet.
        LinkedBlockingQueue queue = new LinkedBlockingQueue(Integer.MAX_VALUE);
        switch (v.getId()) {
            case R.id.back_btn:
                AppManager.getAppManager().finishActivity(ScanResultActivity.this);
                break;
            case R.id.next_btn:
                // Checks run in this order: network, then the scanned server IP and port, then
                // VIN, device id, model and CCID. The first failed check shows a 5-second dialog
                // and stops there.
                if(NetTool.isNetworkAvailable(mContext)) {
                    if(TextUtils.isEmpty(PortStr)||TextUtils.isEmpty(ServerIP)) {
                        String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                        String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_qr_code_invalid_txt);
                        String dialogmessage_tow_Str = "";
                        String dialog_textView_three_left_Str = "";
                        String dialog_textView_three_right_Str = "";
                        Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                    } else {
                        // Values come from the edit texts, so the user's corrections are what gets
                        // sent. They are stored in fields so handler case 0 can forward them.
                        vin_str=vin__edit_txt.getText().toString();
                        device_id_str=deviceid_edit_txt.getText().toString();
                        model_str=model_edit_txt.getText().toString();
                        ccid_no_str=ccid_no_edit_txt.getText().toString();
                        if(TextUtils.isEmpty(vin_str)) {
                            String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                            String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_qr_code_invalid_txt);
                            String dialogmessage_tow_Str = "";
                            String dialog_textView_three_left_Str = "";
                            String dialog_textView_three_right_Str = "";
                            Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                            return;
                        } else if(TextUtils.isEmpty(device_id_str)) {
                            String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                            String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_qr_code_invalid_txt);
                            String dialogmessage_tow_Str = "";
                            String dialog_textView_three_left_Str = "";
                            String dialog_textView_three_right_Str = "";
                            Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                            return;
                        } else if(TextUtils.isEmpty(model_str)) {
                            String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                            String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_qr_code_invalid_txt);
                            String dialogmessage_tow_Str = "";
                            String dialog_textView_three_left_Str = "";
                            String dialog_textView_three_right_Str = "";
                            Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                            return;
                        } else if(TextUtils.isEmpty(ccid_no_str)) {
                            String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                            String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_qr_code_invalid_txt);
                            String dialogmessage_tow_Str = "";
                            String dialog_textView_three_left_Str = "";
                            String dialog_textView_three_right_Str = "";
                            Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                            return;
                        }
                        customprogress.show();
                        // Core size is 6 and the queue is an unbounded LinkedBlockingQueue. A
                        // ThreadPoolExecutor only grows past its core size when the queue rejects
                        // a task, so in practice at most 6 threads run.
                        if(executorService==null) {
                            executorService=new ThreadPoolExecutor(6,Integer.MAX_VALUE,60L, TimeUnit.SECONDS,queue);
                        }
                        // Cleared before the timer starts so that a timer firing before any reply
                        // counts as a timeout.
                        isReceive=false;
                        init_timeout_task();
                        init_timeout_timer();
                        // The first run is at 30000 ms and later runs every 30000 ms until a
                        // handled result cancels the timer. This is shorter than the 40000 ms
                        // transport timeout, so with no reply the timeout dialog appears first.
                        timeout_timer.schedule(timeout_task, 30000L, 30000L);
                        // The server IP from the scan is sent as a parameter. The service endpoint
                        // itself is fixed inside the task.
                        CheckInstallqrasy=new CheckInstallQRCodeAsy(device_id_str, vin_str, ServerIP).executeOnExecutor(executorService);
                    }
                } else {
                    String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                    String dialogmessage_one_Str = mContext.getResources().getString(R.string.check_the_network_txt);
                    String dialogmessage_tow_Str = "";
                    String dialog_textView_three_left_Str = "";
                    String dialog_textView_three_right_Str = "";
                    Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                }
                break;
            // This dialog does not close on its own, and action 2 makes its "here" text open a
            // support chat link prefilled with the current VIN and model.
            case R.id.edit_btn:
                String dialogtitle = mContext.getResources().getString(R.string.attention_title);
                String dialogmessage_one_Str = "Incorrect information ?";
                String dialogmessage_tow_Str = "Please take photo of the vehicle VIN.";
                String dialog_textView_three_left_Str = "plate and send";
                String dialog_textView_three_right_Str = "here";
                Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, false,2);
                break;
        }
    }

    /**
     * Only one dialog is kept at a time: any previous one is dismissed and replaced. The action
     * value goes both to setMessage and to the click handler. Action 0 has no branch in
     * OnClickHere, so tapping there does nothing. When AutoClose is true, the dialog is dismissed
     * after 5000 ms.
     */
    public void Return_WarmDialog(String title, String mDialogmessage_one_Str, String  mDialogmessage_tow_Str, String dialog_textView_three_left_Str, String dialog_textView_three_right_Str, boolean AutoClose ,int action) {
        // Dismissal is wrapped in a try because the old dialog's window may already be gone. The
        // reference is cleared either way.
        if(simple_style_dialog!=null) {
            try {
                simple_style_dialog.dismiss();
            } catch (Exception e) {
            }
            simple_style_dialog=null;
        }
        simple_style_dialog = new NoOKStyleDialog(mContext)
                .setTitle(title)
                .setMessage(mDialogmessage_one_Str, mDialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str,  action)
                .setTextViewClick(mContext.getResources().getString(R.string.text_yes), new NoOKStyleDialog.OnSimpleClickListener() {
                    @Override
                    public void onClick(NoOKStyleDialog simpleStyleDialog) {
                    }
                    @Override
                    public void OnClickHere(NoOKStyleDialog simpleStyleDialog,int action) {
                        // Action 1 opens the dialer with the support number. Action 2 opens a chat
                        // link.
                        if(action==1) {
                            callPhone("+60100000000");
                        } else if(action==2) {
                            // The edit texts are read when the user taps, so changes made after
                            // the dialog opened are included.
                            String reportaerrorstr = "https://wapp.my/60100000000/Hi+Support+Team,Please+check+the+issue: VIN:"+vin__edit_txt.getText().toString()+" Model:"+model_edit_txt.getText().toString();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reportaerrorstr));
                            startActivity(intent);
                        }
                    }
                }) ;
        // Any exception from show is swallowed, so a failed display does not stop the caller.
        try {
            simple_style_dialog.show();
        }catch (Exception e){}
        if(AutoClose) {
            // Captures the dialog shown now, so the delayed dismiss cannot close a later dialog
            // that has since replaced it in simple_style_dialog.
            final NoOKStyleDialog shown = simple_style_dialog;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        shown.dismiss();
                    } catch (Exception e) {}
                    handler.removeCallbacks(this);
                }
            }, 5000);
        }
    }

    //打电话
    public void callPhone(String phoneNum) {
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * Message codes: 5 starts the authority update, 0 is success, 2 is a duplicate VIN, 3 is a
     * duplicate device id, 4 is a wrong server IP and 1 is a timeout. Each result case cancels the
     * check task and the timer, sets isReceive and hides the progress before acting.
     */
    private class ScanResult_Handler extends Handler {
        public ScanResult_Handler() {}
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LinkedBlockingQueue queue = new LinkedBlockingQueue(Integer.MAX_VALUE);
            // The pool is also created here, so message 5 posted from onCreate has an executor
            // before any click.
            if(executorService==null) {
                executorService=new ThreadPoolExecutor(6, Integer.MAX_VALUE,60L, TimeUnit.SECONDS, queue);
            }
            switch (msg.what) {
                case 5:
                    // Any earlier authority task is cancelled first, so at most one runs at a
                    // time.
                    if(Authority_asy!=null) {
                        Authority_asy.cancel(true);
                        Authority_asy=null;
                    }
                    Authority_asy= new AuthorityUpdateAsy().executeOnExecutor(executorService);
                    break;
                case 0://success and jump to next page.
                    // Cancelling a task that has already completed has no effect. The reference is
                    // dropped so onDestroy does not touch it again.
                    if(CheckInstallqrasy!=null) {
                        CheckInstallqrasy.cancel(true);
                        CheckInstallqrasy=null;
                    }
                    if(timeout_task!=null) {
                        timeout_task.cancel();
                        timeout_task=null;
                    }
                    if(timeout_timer!=null) {
                        timeout_timer.cancel();
                        timeout_timer=null;
                    }
                    isReceive=true;
                    try {
                        customprogress.dismiss();
                    } catch (Exception e) {}
                    // Forwards the edited values together with the scanned port and server IP.
                    Intent intent=new Intent(ScanResultActivity.this,RegisterCompanyInformationActvity.class);
                    intent.putExtra("vin_str",vin_str);
                    intent.putExtra("deviceid_str",device_id_str);
                    intent.putExtra("model_str",model_str);
                    intent.putExtra("ccid_no_str",ccid_no_str);
                    intent.putExtra("port_str",PortStr);
                    intent.putExtra("serverip_str",ServerIP);
                    startActivity(intent);
                    break;
                case 2://vin has been registered already.
                    if(CheckInstallqrasy!=null) {
                        CheckInstallqrasy.cancel(true);
                        CheckInstallqrasy=null;
                    }
                    if(timeout_task!=null) {
                        timeout_task.cancel();
                        timeout_task=null;
                    }
                    if(timeout_timer!=null) {
                        timeout_timer.cancel();
                        timeout_timer=null;
                    }
                    try {
                        customprogress.dismiss();
                    } catch (Exception e) {}
                    isReceive=true;
                    // The switch block is a single scope, so these locals declared in case 2 are
                    // reused by the later cases, which assign them before use. Removing this case
                    // would break those cases.
                    String dialogtitle = "Attention";
                    String dialogmessage_one_Str = "VIN number duplication.";
                    String dialogmessage_tow_Str = "Manual registration required.";
                    String dialog_textView_three_left_Str = "For support call";
                    String dialog_textView_three_right_Str = "here";
                    // No auto close, and action 1 lets the user tap "here" to call support.
                    Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, false,1);
                    break;
                case 3://deviceid has been registered already.
                    if(CheckInstallqrasy!=null) {
                        CheckInstallqrasy.cancel(true);
                        CheckInstallqrasy=null;
                    }
                    if(timeout_task!=null) {
                        timeout_task.cancel();
                        timeout_task=null;
                    }
                    if(timeout_timer!=null) {
                        timeout_timer.cancel();
                        timeout_timer=null;
                    }
                    isReceive=true;
                    try {
                        customprogress.dismiss();
                    } catch (Exception e) {}
                    dialogtitle = "Attention";
                    dialogmessage_one_Str = "Registration number duplication.";
                    dialogmessage_tow_Str = "Re-registration or manual registration required.";
                    dialog_textView_three_left_Str = "For support call";
                    dialog_textView_three_right_Str = "here";
                    Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, false,1);
                    break;
                case 4:
                    if(CheckInstallqrasy!=null) {
                        CheckInstallqrasy.cancel(true);
                        CheckInstallqrasy=null;
                    }
                    if(timeout_task!=null) {
                        timeout_task.cancel();
                        timeout_task=null;
                    }
                    if(timeout_timer!=null) {
                        timeout_timer.cancel();
                        timeout_timer=null;
                    }
                    isReceive=true;
                    try {
                        customprogress.dismiss();
                    } catch (Exception e) {}
                    dialogtitle = "Attention";
                    dialogmessage_one_Str = "Server IP address is wrong.";
                    dialogmessage_tow_Str = "";
                    dialog_textView_three_left_Str = "";
                    dialog_textView_three_right_Str = "";
                    // Auto-closes after 5 seconds and has no tap action.
                    Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                    break;
                case 1:
                    if(CheckInstallqrasy!=null) {
                        CheckInstallqrasy.cancel(true);
                        CheckInstallqrasy=null;
                    }
                    if(timeout_task!=null) {
                        timeout_task.cancel();
                        timeout_task=null;
                    }
                    if(timeout_timer!=null) {
                        timeout_timer.cancel();
                        timeout_timer=null;
                    }
                    isReceive=true;
                    try {
                        customprogress.dismiss();
                    } catch (Exception e) {}
                    dialogtitle = "Warning";
                    dialogmessage_one_Str = "Data verification timeout";
                    dialogmessage_tow_Str = "";
                    dialog_textView_three_left_Str = "";
                    dialog_textView_three_right_Str = "";
                    Return_WarmDialog(dialogtitle, dialogmessage_one_Str, dialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, true,0);
                    break;
                // The angle arrives in arg1. Angles strictly between 45 and 135 or between 225 and
                // 315 request portrait. For example, 90 requests portrait, while 180, or exactly
                // 45, leaves the orientation as it is.
                case OrientationSensorListener.ORIENTATION_MESSAGE:
                    int angle = msg.arg1;
                    if (angle > 45 && angle < 135) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (angle > 225 && angle < 315) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
            }
        }
    }

    @Override
    public void Cancel_Storage() {
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void Submit_Storage() {}

    @Override
    public void Update_Software_Yes() {
        if(update_software_dialog!=null) {
            update_software_dialog=null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        if(intent.resolveActivity(getPackageManager())!=null) {
            startActivity(intent);
        }else{
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void Update_Software_No() {
        if(update_software_dialog!=null) {
            update_software_dialog=null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sm=(SensorManager) getSystemService(SENSOR_SERVICE);
        sensor=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener=new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops sensor updates while the screen is not visible.
        sm.unregisterListener(listener, sensor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(CheckInstallqrasy!=null) {
            CheckInstallqrasy.cancel(true);
            CheckInstallqrasy=null;
        }
        if(Authority_asy!=null) {
            Authority_asy.cancel(true);
            Authority_asy=null;
        }
        if(timeout_task!=null) {
            timeout_task.cancel();
            timeout_task=null;
        }
        if(timeout_timer!=null) {
            timeout_timer.cancel();
            timeout_timer=null;
        }
        if(executorService!=null) {
            executorService.shutdownNow();
            executorService=null;
        }
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(sm!=null) {
            sm.unregisterListener(listener, sensor);
            sm = null;
            sensor = null;
        }
    }

    /**
     * 打开相册，6.0及以上先申请存储权限
     */
    public void openGallery() {
        boolean canGallery = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                        , REQUEST_PERMISSION_PHOTO);
            } else {
                canGallery = true;
            }
        } else {
            canGallery = true;
        }
        if (canGallery) {
            ActionUtils.startActivityForGallery(this, 1000);
        }
    }

    /**
     * android 6.0获取权限后执行方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as when the request is interrupted, is ignored. A denial shows a
        // dialog, and a grant opens the gallery.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_PERMISSION_PHOTO:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this).setTitle("提示").setMessage("请在系统设置中为App中开启文件权限后重试").setPositiveButton("确定", null).show();
                    } else {
                        ActionUtils.startActivityForGallery(this, 1000);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only handled when they are RESULT_OK with data.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 1000:
                    Uri uri = data.getData();
                    String imgPath = null;
                    // A file URI gives its path directly. Any other URI is resolved through the
                    // MediaStore DATA column, and the cursor is closed whether or not a row was
                    // found.
                    if(URLUtil.isFileUrl(uri.toString())){
                        imgPath=uri.getPath();
                    }else{
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if(cursor!=null && cursor.moveToFirst()){
                            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        }
                        if(cursor!=null) {
                            cursor.close();
                        }
                    }
                    // An empty or unresolved path shows a toast instead of sharing.
                    if(!TextUtils.isEmpty(imgPath)) {
                        Storage_Util.shareFile(mContext, new File(imgPath));
                    }else{
                        Toast.makeText(this, "Picture path not found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a SOAP 1.2 request with three string properties, DeviceID, VIN and ServerIP, and
     * returns the service's result code as a string to onPostExecute.
     */
    private class CheckInstallQRCodeAsy extends AsyncTask {
        private String deviceid=null,vin=null,serverip=null;
        public CheckInstallQRCodeAsy(String DeviceId,String VIN,String serverIp) {
            deviceid=DeviceId;
            vin=VIN;
            serverip=serverIp;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            String MethodName = "fn_CheckInstallQRCode";
            // The SOAP action is the namespace followed by the method name, matching the
            // SoapObject built on the next line.
            String soapAction = "http://tempuri.org/" + MethodName;
            SoapObject CheckInstallQRCode = new SoapObject("http://tempuri.org/", MethodName);
            PropertyInfo deviceid_pro = new PropertyInfo();
            deviceid_pro.setType(String.class);
            deviceid_pro.setName("DeviceID");
            deviceid_pro.setValue(deviceid);
            CheckInstallQRCode.addProperty(deviceid_pro);
            PropertyInfo vin_pro = new PropertyInfo();
            vin_pro.setType(String.class);
            vin_pro.setName("VIN");
            vin_pro.setValue(vin);
            CheckInstallQRCode.addProperty(vin_pro);
            PropertyInfo serverip_pro = new PropertyInfo();
            serverip_pro.setType(String.class);
            serverip_pro.setName("ServerIP");
            serverip_pro.setValue(serverip);
            CheckInstallQRCode.addProperty(serverip_pro);
            SoapSerializationEnvelope serializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            serializationEnvelope.bodyOut = CheckInstallQRCode;
            // Makes ksoap2 serialize the request in the form expected by .NET ASMX services.
            serializationEnvelope.dotNet = true;
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://www.fleetregister.example/FleetAppWebService/Service1.asmx",40000);
            httpTransportSE.debug = true;
            String value = null;
            try {
                // Any exception becomes a string prefixed with "net_error:", so onPostExecute can
                // tell a failed call from a service reply.
                httpTransportSE.call(soapAction, serializationEnvelope);
            } catch (Exception net_error) {
                return "net_error:"+net_error.getMessage();
            }
            // Uses the first property of the response body as the result. A null body gives null,
            // which onPostExecute ignores, leaving the timer to report a timeout.
            SoapObject soap = (SoapObject) serializationEnvelope.bodyIn;
            if(soap!=null) {
                value = soap.getProperty(0).toString();
            }
            return value;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            String switch_str=(String)result;
            if(!TextUtils.isEmpty(switch_str)) {
                if(switch_str.equals("0")) {//success.
                    handler.sendEmptyMessage(0);
                } else if(switch_str.equals("1")) {//vin number already exist in data base.
                    handler.sendEmptyMessage(2);
                } else if(switch_str.equals("2")) {//deviceid number already exist in data base.
                    handler.sendEmptyMessage(3);
                } else if(result.equals("3")) {//server ipaddress is wrong.
                    handler.sendEmptyMessage(4);
                } else if(switch_str.startsWith("net_error:")) {//the call failed.
                    // This branch does not cancel the timer. Setting isReceive makes later timer
                    // runs post nothing.
                    isReceive=true;
                    customprogress.dismiss();
                    Return_WarmDialog(getResources().getString(R.string.attention_title), getResources().getString(R.string.operation_failed_please_check_the_network_txt), "", "", "", true, 0);
                }
            }
        }
    }

    /**
     * Replaces any earlier task. The new task runs on the Timer's own thread, so it reports
     * through the handler, and only while no result has been received.
     */
    public void init_timeout_task() {
        if(timeout_task!=null) {
            timeout_task.cancel();
            timeout_task=null;
        }
        timeout_task=new TimerTask() {
            @Override
            public void run() {
                if(!isReceive) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    /**
     * Cancels the previous timer so repeated checks do not leave old timers running. A fresh Timer
     * is required because a cancelled one throws IllegalStateException when scheduled.
     */
    public void init_timeout_timer() {
        if(timeout_timer!=null) {
            timeout_timer.cancel();
            timeout_timer=null;
        }
        timeout_timer=new Timer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down (repeat count 0) finishes the screen through AppManager and
        // consumes the event. Auto-repeated events while the key is held go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(ScanResultActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
