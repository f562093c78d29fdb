/*
 * Collects vehicle, driver and company details for a device registration and sends them to a SOAP
 * web service. Three seconds after the last change to the company registration number, a lookup
 * either switches the form to a read-only layout with masked contact details or returns it to the
 * editable one. The shared entity field carries that lookup's result into state saving and into
 * the submit task. Background work is started through one UI-thread Handler by message code and
 * runs on a thread pool built on the first message; a 60-second watchdog timer guards each submit.
 * onClick validates the visible fields in a fixed order and stops at the first failure, and the
 * submit task then rereads the views itself before sending.
 */
package com.fennonex.mytruckregister.actvity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrefen.simplestyledialog.NoOKStyleDialog;
import com.fenrefen.simplestyledialog.SimpleStyleDialog;
import com.pnikosis.materialishprogress.CustomProgress;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.entity.CompanyEntity;
import com.fennonex.mytruckregister.tool.OrientationSensorListener;
import com.fennonex.mytruckregister.tool.XmlUtil;
import com.fennonex.mytruckregister.view.FontFreeTextView;
import com.fennonex.mytruckregister.view.RequiredRelativeLayout;

import io.github.mitalor.qrcodelib.util.AppManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.angmarch.views.NiceSpinner;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for the submit button and as the length-warning callback for its
 * RequiredRelativeLayout inputs. update_software_dialog and the update and storage callbacks
 * overridden below come from the Authority_Base_Activity side, since they are not declared here.
 */
public class RegisterCompanyInformationActvity extends Authority_Base_Activity implements View.OnClickListener, RequiredRelativeLayout.RequiredLengthInterface {

    /**
     * This is the single handler through which the lookup, submit, cancel and timeout steps are
     * started and through which every timer reports back; handleMessage lists its message codes.
     */
    private RegisterCompanyInformation_Handler handler = new RegisterCompanyInformation_Handler();

    /**
     * Inputs of the editable form, each reached through getRequired_edittext(). The vehicle,
     * driver and registration-number inputs are read in both layouts. The company, address and
     * contact inputs here are read only while enable_layout is visible.
     */
    private RequiredRelativeLayout vehicle_no_edittxt, driver_name_information_edittxt, driver_contact_no_information_edittxt, driver_email_information_edittxt, company_reg_no_information_edittxt, company_name_information_edittxt,
            company_telephone_information_edittxt, company_email_information_edittxt, company_address_street_information_edittxt, contact_person_one_information_edittxt,
            contact_person_tow_information_edittxt, contact_person_three_information_edittxt, mobile_phone_one_information_edittxt, mobile__phone_tow_information_edittxt, mobile_phone_three_information_edittxt,
            company_city_information_edittxt, postcode_information_edittxt, country_information_edittxt;
    /**
     * Read-only counterparts shown in disable_layout after a company is found. The contact, phone,
     * company telephone and email ones hold masked text, so the submit task takes those values
     * from entity instead of from these views.
     */
    private RequiredRelativeLayout disable_company_name_information_edittxt, disable_contact_person_one_information_edittxt, disable_mobile_phone_one_information_edittxt, disable_contact_person_tow_information_edittxt,
            disable_mobile__phone_tow_information_edittxt,
            disable_contact_person_three_information_edittxt, disable_mobile_phone_three_information_edittxt, disable_company_email_information_edittxt, disable_company_telephone_information_edittxt,
            disable_company_address_street_information_edittxt,
            disable_company_city_information_edittxt, disable_postcode_information_edittxt, disable_country_information_edittxt;
    /**
     * Wherever this class switches layouts it sets one of these VISIBLE and the other GONE
     * together. The visible one decides which field set onClick validates, onSaveInstanceState
     * stores and the submit task sends.
     */
    private RelativeLayout enable_layout, disable_layout;
    private Button back_btn, submit_btn;
    private ScrollView scrollview;

    /**
     * Accepting the terms enables submit_btn through the checkbox listener, and onClick checks the
     * box again before sending.
     */
    private CheckBox agree_terms_of_service_checkbox;
    private FontFreeTextView terms_of_service_text;

    private String back_state = "";
    /**
     * Each show method dismisses and replaces the dialog held here, so at most one dialog of each
     * kind is referenced at a time.
     */
    private SimpleStyleDialog simple_style_dialog;
    private NoOKStyleDialog return_simple_style_dialog;

    /**
     * In the editable layout the spinner supplies the state; in the read-only layout,
     * disable_state_edittxt supplies it instead.
     */
    private NiceSpinner state_spinner;
    /**
     * State names with a blank first entry, so index 0 means no state is chosen. getStatesAsy
     * writes this list on a worker thread, and it is saved and restored across recreation.
     */
    private ArrayList<String> statesinfos;

    /**
     * Pool shared by every AsyncTask here. handleMessage builds it on the first message, and
     * onDestroy shuts it down.
     */
    private ExecutorService exec;

    private OrientationSensorListener listener;
    private SensorManager sm;
    private Sensor sensor;

    /**
     * Debounce timer for the company lookup. Each change of the registration number restarts it,
     * and message 1 cancels it as soon as it first fires.
     */
    private TimerTask GetCompanyInformation_timertask = null;
    private Timer GetCompanyInformation_timer = null;

    /**
     * Kept so that a newer lookup or onDestroy can cancel a running one.
     */
    private AsyncTask GetCompanyInformation_Asy = null;

    private RequiredRelativeLayout disable_state_edittxt;

    /**
     * References to the state, authority and submit tasks, kept so that a later run, message 3,
     * message 4 or onDestroy can cancel them.
     */
    private AsyncTask GetStateInfo_Asy = null;
    private AsyncTask Authority_asy = null;
    private AsyncTask registermy_truckAsy = null;

    /**
     * Submit watchdog: if no reply has been handled by 60 s after submit, timeout_task posts
     * message 4.
     */
    private Timer timeout_timer = null;
    private TimerTask timeout_task = null;
    /**
     * Shown by the submit task's onPreExecute and dismissed either by its onPostExecute or by the
     * timeout branch of handleMessage.
     */
    private CustomProgress customprogress;
    /**
     * Cleared when a submit starts and set when its reply or its timeout is handled. The watchdog
     * posts message 4 only while this is false.
     */
    private boolean IsReceive = false;

    /**
     * Device details handed over by the starting Intent. They are sent unchanged with the
     * registration and carried across recreation. onClick refuses to go on while serverip_str is
     * empty.
     */
    private String vin_str = null, deviceid_str = null, model_str = null, ccid_no_str = null, port_str = null, serverip_str = null;
    /**
     * Set to this activity in startup. Dialogs and resource lookups use it, and XmlUtil receives
     * it from worker threads.
     */
    private Context mContext = null;

    /**
     * Company found by the last lookup, or null. GetCompanyInformationAsy writes it on a worker
     * thread. Its own onPostExecute reads it, the submit task reads it for unmasked contacts, and
     * state saving stores it.
     */
    CompanyEntity entity = null;

    /**
     * Called by every input that startup registered with setWarnlengthinterface. The warning text
     * goes into a dialog that closes itself after five seconds.
     */
    @Override
    public void InputLengthWarn(String text) {
        WarmDialog(mContext.getResources().getString(R.string.attention_title), text, true);
    }

    /**
     * Drops the dialog reference, then opens this package's store listing through the market:
     * scheme, or through the https store page when no installed app handles that scheme.
     */
    @Override
    public void Update_Software_Yes() {
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // resolveActivity returns null when nothing can handle the market: link; calling
        // startActivity in that case would throw ActivityNotFoundException, hence the check.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Only forgets the dialog reference; nothing is opened.
     */
    @Override
    public void Update_Software_No() {
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
    }

    /**
     * startup must bind the views before setOnClickListener wires submit_btn. Registering with
     * AppManager lets the back button, the back key and a successful registration finish this
     * activity through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registercomplay_information_layout);


        // Runs before onRestoreInstanceState, so the TextWatcher is already attached when a saved
        // registration number is written back.
        startup();
        setOnClickListener();
        AppManager.getAppManager().addActivity(this);

    }

    /**
     * Binds the views, reads the device extras, presets the country, moves focus to the back
     * button and installs every listener. It runs once per creation.
     */
    public void startup() {
        mContext = this;

        /** loading dialog **/
        customprogress = CustomProgress.Load(this, getResources().getString(R.string.submitting_data_please_wait_txt), false, null);

        // Any of these extras may be absent, which leaves the value null. A null serverip_str
        // stops onClick at its first check.
        vin_str = getIntent().getStringExtra("vin_str");
        deviceid_str = getIntent().getStringExtra("deviceid_str");
        model_str = getIntent().getStringExtra("model_str");
        ccid_no_str = getIntent().getStringExtra("ccid_no_str");
        port_str = getIntent().getStringExtra("port_str");
        serverip_str = getIntent().getStringExtra("serverip_str");

        // These lookups assume the layout defines every id; the calls that follow on the results
        // would throw if one were missing.
        back_btn = findViewById(R.id.back_btn);
        scrollview = findViewById(R.id.scrollview);

        terms_of_service_text = findViewById(R.id.terms_of_service_text);
        // Sets the underline flag on the text's paint so the terms text is drawn underlined.
        terms_of_service_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The editable inputs whose warning callbacks and focus are set up below are bound first.
        vehicle_no_edittxt = findViewById(R.id.vehicle_no_edittxt);
        driver_name_information_edittxt = findViewById(R.id.driver_name_information_edittxt);
        driver_contact_no_information_edittxt = findViewById(R.id.driver_contact_no_information_edittxt);
        driver_email_information_edittxt = findViewById(R.id.driver_email_information_edittxt);
        company_reg_no_information_edittxt = findViewById(R.id.company_reg_no_information_edittxt);
        company_name_information_edittxt = findViewById(R.id.company_name_information_edittxt);
        contact_person_one_information_edittxt = findViewById(R.id.contact_person_one_information_edittxt);
        mobile_phone_one_information_edittxt = findViewById(R.id.mobile_phone_one_information_edittxt);
        contact_person_tow_information_edittxt = findViewById(R.id.contact_person_tow_information_edittxt);
        mobile__phone_tow_information_edittxt = findViewById(R.id.mobile__phone_tow_information_edittxt);
        contact_person_three_information_edittxt = findViewById(R.id.contact_person_three_information_edittxt);
        mobile_phone_three_information_edittxt = findViewById(R.id.mobile_phone_three_information_edittxt);
        company_email_information_edittxt = findViewById(R.id.company_email_information_edittxt);
        company_telephone_information_edittxt = findViewById(R.id.company_telephone_information_edittxt);
        company_address_street_information_edittxt = findViewById(R.id.company_address_street_information_edittxt);


        // Clears focus from every editable input so the screen opens with no field active; the
        // back button takes focus a few lines further down.
        driver_name_information_edittxt.getRequired_edittext().clearFocus();
        vehicle_no_edittxt.getRequired_edittext().clearFocus();
        driver_contact_no_information_edittxt.getRequired_edittext().clearFocus();
        driver_email_information_edittxt.getRequired_edittext().clearFocus();
        company_reg_no_information_edittxt.getRequired_edittext().clearFocus();
        company_name_information_edittxt.getRequired_edittext().clearFocus();
        contact_person_one_information_edittxt.getRequired_edittext().clearFocus();
        mobile_phone_one_information_edittxt.getRequired_edittext().clearFocus();
        contact_person_tow_information_edittxt.getRequired_edittext().clearFocus();
        mobile__phone_tow_information_edittxt.getRequired_edittext().clearFocus();
        contact_person_three_information_edittxt.getRequired_edittext().clearFocus();
        mobile_phone_three_information_edittxt.getRequired_edittext().clearFocus();
        company_email_information_edittxt.getRequired_edittext().clearFocus();
        company_telephone_information_edittxt.getRequired_edittext().clearFocus();
        company_address_street_information_edittxt.getRequired_edittext().clearFocus();


        // The two alternative field sets: enable_layout for typing, disable_layout for a company
        // returned by the lookup.
        enable_layout = findViewById(R.id.enable_layout);
        disable_layout = findViewById(R.id.disable_layout);

        company_city_information_edittxt = findViewById(R.id.company_city_information_edittxt);
        // The spinner starts empty; getStatesAsy or onRestoreInstanceState fills it with
        // statesinfos.
        state_spinner = findViewById(R.id.state_spinner);
        disable_state_edittxt = findViewById(R.id.disable_state_edittxt);

        postcode_information_edittxt = findViewById(R.id.postcode_information_edittxt);
        country_information_edittxt = findViewById(R.id.country_information_edittxt);

        agree_terms_of_service_checkbox = findViewById(R.id.agree_terms_of_service_checkbox);
        submit_btn = findViewById(R.id.submit_btn);

        // Read-only fields, written only by the lookup's onPostExecute, by state restore, and by
        // the clearing in the no-company branch.
        disable_company_name_information_edittxt = findViewById(R.id.disable_company_name_information_edittxt);

        disable_company_telephone_information_edittxt = findViewById(R.id.disable_company_telephone_information_edittxt);
        disable_company_email_information_edittxt = findViewById(R.id.disable_company_email_information_edittxt);
        disable_company_address_street_information_edittxt = findViewById(R.id.disable_company_address_street_information_edittxt);
        disable_company_city_information_edittxt = findViewById(R.id.disable_company_city_information_edittxt);
        disable_postcode_information_edittxt = findViewById(R.id.disable_postcode_information_edittxt);
        disable_country_information_edittxt = findViewById(R.id.disable_country_information_edittxt);

        disable_contact_person_one_information_edittxt = findViewById(R.id.disable_contact_person_one_information_edittxt);
        disable_mobile_phone_one_information_edittxt = findViewById(R.id.disable_mobile_phone_one_information_edittxt);
        disable_contact_person_tow_information_edittxt = findViewById(R.id.disable_contact_person_tow_information_edittxt);
        disable_mobile__phone_tow_information_edittxt = findViewById(R.id.disable_mobile__phone_tow_information_edittxt);
        disable_contact_person_three_information_edittxt = findViewById(R.id.disable_contact_person_three_information_edittxt);
        disable_mobile_phone_three_information_edittxt = findViewById(R.id.disable_mobile_phone_three_information_edittxt);

        // Country starts as Malaysia in both layouts, and both branches of the lookup result write
        // the same value again.
        country_information_edittxt.getRequired_edittext().setText("Malaysia");
        disable_country_information_edittxt.getRequired_edittext().setText("Malaysia");

        // Scrolls to 20 pixels below the top of the form.
        scrollview.smoothScrollTo(0, 20);

        // Making the button focusable in touch mode lets requestFocus succeed on a touch screen,
        // which keeps focus away from the inputs.
        back_btn.setFocusable(true);
        back_btn.setFocusableInTouchMode(true);
        back_btn.requestFocus();


        // Finishes through AppManager, the same path the hardware back key takes in onKeyDown.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(RegisterCompanyInformationActvity.this);
            }
        });


        // Only the registration number is watched; editing it is what schedules the company
        // lookup.
        company_reg_no_information_edittxt.getRequired_edittext().addTextChangedListener(watch);

        // The background drawable swaps together with the enabled state, so the button looks
        // inactive whenever it cannot be pressed.
        agree_terms_of_service_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submit_btn.setBackgroundResource(R.drawable.submit_single_selector);
                    submit_btn.setEnabled(true);
                } else {
                    submit_btn.setBackgroundResource(R.drawable.submit_single_selector_sel);
                    submit_btn.setEnabled(false);
                }
            }
        });
        // Opens the terms document screen on top of this one; coming back triggers onStart, which
        // sends message 0 again.
        terms_of_service_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterCompanyInformationActvity.this, LookWorldDocActiviy.class);
                startActivity(intent);
            }
        });

        // Routes the length warnings of the 18 editable inputs to InputLengthWarn; the read-only
        // fields are not registered.
        vehicle_no_edittxt.setWarnlengthinterface(this);
        driver_name_information_edittxt.setWarnlengthinterface(this);
        driver_contact_no_information_edittxt.setWarnlengthinterface(this);
        driver_email_information_edittxt.setWarnlengthinterface(this);
        company_reg_no_information_edittxt.setWarnlengthinterface(this);
        company_name_information_edittxt.setWarnlengthinterface(this);
        company_telephone_information_edittxt.setWarnlengthinterface(this);
        company_email_information_edittxt.setWarnlengthinterface(this);
        company_address_street_information_edittxt.setWarnlengthinterface(this);
        company_city_information_edittxt.setWarnlengthinterface(this);
        postcode_information_edittxt.setWarnlengthinterface(this);
        country_information_edittxt.setWarnlengthinterface(this);
        contact_person_one_information_edittxt.setWarnlengthinterface(this);
        mobile_phone_one_information_edittxt.setWarnlengthinterface(this);
        contact_person_tow_information_edittxt.setWarnlengthinterface(this);
        mobile__phone_tow_information_edittxt.setWarnlengthinterface(this);
        contact_person_three_information_edittxt.setWarnlengthinterface(this);
        mobile_phone_three_information_edittxt.setWarnlengthinterface(this);

    }

    /**
     * Debounce for the company lookup: every edit restarts a three-second timer, so the lookup
     * runs once, three seconds after the last change.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty number restarts the timer; an emptied field shows the editable layout at
            // once, without any lookup. For example, typing A, B and C one second apart schedules
            // three times, and only the schedule made after C fires.
            if (!TextUtils.isEmpty(company_reg_no_information_edittxt.getRequired_edittext().getText().toString())) {
                // The pending task and timer are cancelled first; otherwise an earlier schedule
                // could still fire and look up a partial number.
                if (GetCompanyInformation_timertask != null) {
                    GetCompanyInformation_timertask.cancel();
                    GetCompanyInformation_timertask = null;
                }
                if (GetCompanyInformation_timer != null) {
                    GetCompanyInformation_timer.cancel();
                    GetCompanyInformation_timer = null;
                }
                // The task must be created before the timer is scheduled with it, and each call
                // replaces the previous object.
                init_GetCompanyInformation_timertask();
                init_GetCompanyInformation_timer();
                // The first run comes after 3000 ms. The 3000 ms period has no effect in practice,
                // because message 1 cancels the timer on its first handling.
                GetCompanyInformation_timer.schedule(GetCompanyInformation_timertask, 3000, 3000);
            } else {
                enable_layout.setVisibility(View.VISIBLE);
                disable_layout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Replaces any existing lookup task with one that posts message 1. The Timer thread therefore
     * never touches views; the lookup itself starts on the UI thread.
     */
    public void init_GetCompanyInformation_timertask() {
        if (GetCompanyInformation_timertask != null) {
            GetCompanyInformation_timertask.cancel();
            GetCompanyInformation_timertask = null;
        }
        // run() executes on the Timer's own thread, which is why it only sends a message.
        GetCompanyInformation_timertask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh one is made for each debounce.
     */
    public void init_GetCompanyInformation_timer() {
        if (GetCompanyInformation_timer != null) {
            GetCompanyInformation_timer.cancel();
            GetCompanyInformation_timer = null;
        }
        GetCompanyInformation_timer = new Timer();
    }

    /**
     * Same reason as the lookup timer: each submit needs a new Timer, because the previous one has
     * been cancelled.
     */
    public void init_timeout_timer() {
        if (timeout_timer != null) {
            timeout_timer.cancel();
            timeout_timer = null;
        }
        timeout_timer = new Timer();
    }

    /**
     * Watchdog task. On each tick it posts message 4, but only while IsReceive is still false,
     * meaning neither a reply nor an earlier timeout has been handled.
     */
    public void init_timeout_task() {
        if (timeout_task != null) {
            timeout_task.cancel();
            timeout_task = null;
        }
        timeout_task = new TimerTask() {
            @Override
            public void run() {
                // IsReceive is written on the UI thread and read here on the Timer thread.
                if (!IsReceive) { //已经超时
                    handler.sendEmptyMessage(4);
                }
            }
        };
    }

    /**
     * Only submit_btn uses the activity's onClick, so the viewId switch there has a single case.
     */
    public void setOnClickListener() {
        submit_btn.setOnClickListener(this);
    }

    /**
     * Shows a one-button dialog and replaces any earlier one; isfinish adds a five-second
     * auto-close. Failures of dismiss and show are caught and ignored, so a dialog request never
     * throws to its caller.
     */
    public void WarmDialog(String title, String text, final boolean isfinish) {
        // The previous dialog is dismissed before its reference is dropped, so it is not left on
        // screen behind the new one.
        if (simple_style_dialog != null) {
            try {
                simple_style_dialog.dismiss();
            } catch (Exception ex) {
            }
            simple_style_dialog = null;
        }
        // mContext, which is this activity, is used as the dialog's context.
        simple_style_dialog = new SimpleStyleDialog(mContext);
        simple_style_dialog.setTitle(title);
        simple_style_dialog.setMessage(text);
        // The only button just closes the dialog; no caller acts on the user's answer.
        simple_style_dialog.setRightButton(mContext.getResources().getString(R.string.text_yes), new SimpleStyleDialog.OnSimpleClickListener() {
            @Override
            public void onClick(SimpleStyleDialog simpleStyleDialog) {
                simple_style_dialog.dismiss();
            }
        });
        // show is attempted even if the activity window is no longer usable; any exception is
        // caught and ignored.
        try {
            simple_style_dialog.show();
        } catch (Exception ex) {
        }
        // Only the callers passing true, such as the length warning and some required-field
        // checks, get the timed close.
        if (isfinish) {
            //5秒后自动关闭对话框
            final SimpleStyleDialog shown = simple_style_dialog;
            // The delayed close acts on the dialog captured in shown, so if another WarmDialog has
            // replaced it in the meantime, the newer one stays open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        shown.dismiss();
                    } catch (Exception ex) {
                    }
                    handler.removeCallbacks(this);
                }
            }, 5000);

        }
    }

    /**
     * Same pattern as WarmDialog with a multi-part message. The action code is handed to the
     * dialog and comes back in OnClickHere, where it selects the action.
     */
    public void Return_WarmDialog(String title, String mDialogmessage_one_Str, String mDialogmessage_tow_Str, String dialog_textView_three_left_Str, String dialog_textView_three_right_Str, final boolean isfinish, final int action) {
        // As in WarmDialog, the previous dialog is closed and forgotten before a new one is built.
        if (return_simple_style_dialog != null) {
            try {
                return_simple_style_dialog.dismiss();
            } catch (Exception ex) {
            }
            return_simple_style_dialog = null;
        }
        // Built fresh on each call so the message parts and action from this call are the ones
        // stored.
        return_simple_style_dialog = new NoOKStyleDialog(mContext);
        return_simple_style_dialog.setTitle(title);
        // The last three text parts may be empty strings, which is what every caller here passes
        // except the vehicle-duplication case.
        return_simple_style_dialog.setMessage(mDialogmessage_one_Str, mDialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, action);
        return_simple_style_dialog.setTextViewClick(mContext.getResources().getString(R.string.text_yes), new NoOKStyleDialog.OnSimpleClickListener() {
            @Override
            public void onClick(NoOKStyleDialog simpleStyleDialog) {

            }

            @Override
            public void OnClickHere(NoOKStyleDialog simpleStyleDialog, int action) {
                // Action 3, passed for a successful registration, closes every activity AppManager
                // tracks. Action 1 opens the dialer with the support number. Any other code, such
                // as the 0 passed for errors, does nothing.
                if (action == 3) {
                    AppManager.getAppManager().finishAllActivity();
                } else if (action == 1) {
                    callPhone("+60300000000");
                }
            }
        });
        try {
            return_simple_style_dialog.show();
        } catch (Exception ex) {
        }
        // Every call in this class passes false for isfinish, so this timed close is not reached
        // from here.
        if (isfinish) {
            //5秒后自动关闭对话框
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        return_simple_style_dialog.dismiss();
                    } catch (Exception ex) {
                    }
                    handler.removeCallbacks(this);
                }
            }, 5000);

        }
    }

    //打电话
    public void callPhone(String phoneNum) {
        // ACTION_DIAL only fills the dialer with the number; the user still places the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);//调用拨号程序
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * Saves whichever field set is visible under one common set of keys. It also saves the flag
     * disable_enable_boolean, which is true for the editable layout, so onRestoreInstanceState
     * knows which set to refill.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String vehicle_no_str = vehicle_no_edittxt.getRequired_edittext().getText().toString();

        String CompanyRegisterNo_str = company_reg_no_information_edittxt.getRequired_edittext().getText().toString();

        String CompanyName_str = "", ContactPerson1_str = "", ContactPhone1_str = "", contact_person_tow_str = "", mobile_phone_tow_str = "", contact_person_three_str = "", mobile_phone_three_str = "", company_email_str = "";
        String contact_mobile_phone_str = "", street_str = "", City_str = "", state_str = "", PostCode_str = "", country_str = "";
        boolean disable_enable_boolean = true;
        int state_select_index = 0;
        // The state index is taken only from the editable layout's spinner. In the read-only
        // layout it stays 0, and the state text is read from disable_state_edittxt.
        if (enable_layout != null && enable_layout.getVisibility() == View.VISIBLE) {
            CompanyName_str = company_name_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson1_str = contact_person_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone1_str = mobile_phone_one_information_edittxt.getRequired_edittext().getText().toString();
            contact_person_tow_str = contact_person_tow_information_edittxt.getRequired_edittext().getText().toString();
            mobile_phone_tow_str = mobile__phone_tow_information_edittxt.getRequired_edittext().getText().toString();
            contact_person_three_str = contact_person_three_information_edittxt.getRequired_edittext().getText().toString();
            mobile_phone_three_str = mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
            company_email_str = company_email_information_edittxt.getRequired_edittext().getText().toString();
            contact_mobile_phone_str = company_telephone_information_edittxt.getRequired_edittext().getText().toString();
            street_str = company_address_street_information_edittxt.getRequired_edittext().getText().toString();
            PostCode_str = postcode_information_edittxt.getRequired_edittext().getText().toString();
            country_str = country_information_edittxt.getRequired_edittext().getText().toString();
            City_str = company_city_information_edittxt.getRequired_edittext().getText().toString();

            state_str = state_spinner.getNiceSpinnerText();
            state_select_index = state_spinner.getSelectedIndex();

            disable_enable_boolean = true;
        } else {

            // The read-only contact fields hold masked text, so masked values are what get saved
            // here; entity is saved as well and still holds the full values.
            CompanyName_str = disable_company_name_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson1_str = disable_contact_person_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone1_str = disable_mobile_phone_one_information_edittxt.getRequired_edittext().getText().toString();
            contact_person_tow_str = disable_contact_person_tow_information_edittxt.getRequired_edittext().getText().toString();
            mobile_phone_tow_str = disable_mobile__phone_tow_information_edittxt.getRequired_edittext().getText().toString();
            contact_person_three_str = disable_contact_person_three_information_edittxt.getRequired_edittext().getText().toString();
            mobile_phone_three_str = disable_mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
            company_email_str = disable_company_email_information_edittxt.getRequired_edittext().getText().toString();
            contact_mobile_phone_str = disable_company_telephone_information_edittxt.getRequired_edittext().getText().toString();
            street_str = disable_company_address_street_information_edittxt.getRequired_edittext().getText().toString();
            PostCode_str = disable_postcode_information_edittxt.getRequired_edittext().getText().toString();
            country_str = disable_country_information_edittxt.getRequired_edittext().getText().toString();
            City_str = disable_company_city_information_edittxt.getRequired_edittext().getText().toString();
            state_str = disable_state_edittxt.getRequired_edittext().getText().toString();
            disable_enable_boolean = false;
        }

        // The driver and vehicle inputs belong to both layouts, so they are saved the same way in
        // either case.
        String DriverPhone_str = driver_contact_no_information_edittxt.getRequired_edittext().getText().toString();
        String DriverName_str = driver_name_information_edittxt.getRequired_edittext().getText().toString();
        String DriverEmail_str = driver_email_information_edittxt.getRequired_edittext().getText().toString();


        // May be null if no state list had arrived yet; the Bundle stores the null as it is.
        outState.putStringArrayList("statesinfos", statesinfos);

        outState.putString("vehicle_no", vehicle_no_str);
        outState.putString("DeviceID", deviceid_str);
        outState.putString("model", model_str);
        outState.putString("VIN", vin_str);
        outState.putString("CCID", ccid_no_str);

        outState.putString("DriverName", DriverName_str);
        outState.putString("DriverEmail", DriverEmail_str);
        outState.putString("DriverPhone", DriverPhone_str);

        outState.putString("CompanyName", CompanyName_str);
        outState.putString("CompanyRegisterNo", CompanyRegisterNo_str);

        outState.putString("ContactPerson1", ContactPerson1_str);
        outState.putString("ContactPhone1", ContactPhone1_str);
        outState.putString("contact_person_tow", contact_person_tow_str);
        outState.putString("mobile_phone_tow", mobile_phone_tow_str);
        outState.putString("contact_person_three", contact_person_three_str);
        outState.putString("mobile_phone_three", mobile_phone_three_str);
        outState.putString("company_email", company_email_str);
        outState.putString("contact_mobile_phone", contact_mobile_phone_str);
        outState.putString("street", street_str);
        outState.putString("City", City_str);
        outState.putString("state", state_str);
        outState.putString("PostCode", PostCode_str);
        outState.putString("country", country_str);
        outState.putString("ServerIP", serverip_str);
        outState.putString("Port", port_str);

        // An index only makes sense against the saved list, which is why both are stored together.
        outState.putInt("state_select_index", state_select_index);

        // CompanyEntity is put as a Serializable; a null entity is stored as null.
        outState.putSerializable("companyEntity", entity);

        // This flag is what restore branches on; its default for a missing key is false, which
        // would pick the read-only layout.
        outState.putBoolean("disable_enable_boolean", disable_enable_boolean);
    }

    /**
     * Runs after onCreate and onStart, so the views exist and message 0 is already queued. It
     * refills the shared fields and then the field set named by the saved flag, and shows that
     * layout.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the list was null when saved, the spinner keeps whatever startup gave it.
        statesinfos = savedInstanceState.getStringArrayList("statesinfos");

        String vehicle_no_str = savedInstanceState.getString("vehicle_no");

        deviceid_str = savedInstanceState.getString("DeviceID");
        model_str = savedInstanceState.getString("model");
        vin_str = savedInstanceState.getString("VIN");
        ccid_no_str = savedInstanceState.getString("CCID");


        String DriverName_str = savedInstanceState.getString("DriverName");
        String DriverEmail_str = savedInstanceState.getString("DriverEmail");
        String DriverPhone_str = savedInstanceState.getString("DriverPhone");

        String CompanyName_str = savedInstanceState.getString("CompanyName");
        String CompanyRegisterNo_str = savedInstanceState.getString("CompanyRegisterNo");

        String ContactPerson1_str = savedInstanceState.getString("ContactPerson1");
        String ContactPhone1_str = savedInstanceState.getString("ContactPhone1");
        String contact_person_tow_str = savedInstanceState.getString("contact_person_tow");
        String mobile_phone_tow_str = savedInstanceState.getString("mobile_phone_tow");
        String contact_person_three_str = savedInstanceState.getString("contact_person_three");
        String mobile_phone_three_str = savedInstanceState.getString("mobile_phone_three");
        String company_email_str = savedInstanceState.getString("company_email");
        String contact_mobile_phone_str = savedInstanceState.getString("contact_mobile_phone");
        String street_str = savedInstanceState.getString("street");
        String City_str = savedInstanceState.getString("City");
        String state_str = savedInstanceState.getString("state");
        String PostCode_str = savedInstanceState.getString("PostCode");
        String country_str = savedInstanceState.getString("country");
        serverip_str = savedInstanceState.getString("ServerIP");
        port_str = savedInstanceState.getString("Port");
        int state_select_index = savedInstanceState.getInt("state_select_index");

        // Restoring entity matters for the read-only layout: the submit task takes the unmasked
        // contacts from entity, not from the masked views.
        entity = (CompanyEntity) savedInstanceState.getSerializable("companyEntity");

        // True selects the editable layout and its inputs; false selects the read-only layout.
        boolean disable_enable_boolean = savedInstanceState.getBoolean("disable_enable_boolean");

        vehicle_no_edittxt.getRequired_edittext().setText(vehicle_no_str);
        // Setting this text fires the TextWatcher. A non-empty number therefore schedules a fresh
        // lookup three seconds later, and the server's answer may switch the layout again.
        company_reg_no_information_edittxt.getRequired_edittext().setText(CompanyRegisterNo_str);

        // The layout is switched before the fields are filled, matching what the lookup result
        // does.
        if (disable_enable_boolean) {

            enable_layout.setVisibility(View.VISIBLE);
            disable_layout.setVisibility(View.GONE);

            company_name_information_edittxt.getRequired_edittext().setText(CompanyName_str);
            contact_person_one_information_edittxt.getRequired_edittext().setText(ContactPerson1_str);
            mobile_phone_one_information_edittxt.getRequired_edittext().setText(ContactPhone1_str);
            contact_person_tow_information_edittxt.getRequired_edittext().setText(contact_person_tow_str);
            mobile__phone_tow_information_edittxt.getRequired_edittext().setText(mobile_phone_tow_str);
            contact_person_three_information_edittxt.getRequired_edittext().setText(contact_person_three_str);
            mobile_phone_three_information_edittxt.getRequired_edittext().setText(mobile_phone_three_str);
            company_email_information_edittxt.getRequired_edittext().setText(company_email_str);
            company_telephone_information_edittxt.getRequired_edittext().setText(contact_mobile_phone_str);

            company_address_street_information_edittxt.getRequired_edittext().setText(street_str);
            postcode_information_edittxt.getRequired_edittext().setText(PostCode_str);
            country_information_edittxt.getRequired_edittext().setText(country_str);
            company_city_information_edittxt.getRequired_edittext().setText(City_str);

            // The saved list keeps its blank first entry, so each index means the same name again;
            // for example, index 3 picks the third state name.
            if (statesinfos != null) {
                state_spinner.attachDataSource(statesinfos);
                state_spinner.setHint("State");
                state_spinner.setSelectedIndex(state_select_index);
            }
            // Restoring text can leave a field focused, so focus is cleared again as in startup.
            company_name_information_edittxt.getRequired_edittext().clearFocus();
            company_reg_no_information_edittxt.getRequired_edittext().clearFocus();
            driver_contact_no_information_edittxt.getRequired_edittext().clearFocus();
            contact_person_one_information_edittxt.getRequired_edittext().clearFocus();
            mobile_phone_one_information_edittxt.getRequired_edittext().clearFocus();
            contact_person_tow_information_edittxt.getRequired_edittext().clearFocus();
            mobile__phone_tow_information_edittxt.getRequired_edittext().clearFocus();
            contact_person_three_information_edittxt.getRequired_edittext().clearFocus();
            mobile_phone_three_information_edittxt.getRequired_edittext().clearFocus();
            company_email_information_edittxt.getRequired_edittext().clearFocus();
            company_telephone_information_edittxt.getRequired_edittext().clearFocus();
            company_address_street_information_edittxt.getRequired_edittext().clearFocus();
            driver_name_information_edittxt.getRequired_edittext().clearFocus();
            vehicle_no_edittxt.getRequired_edittext().clearFocus();
            driver_email_information_edittxt.getRequired_edittext().clearFocus();
        } else {
            // Only the read-only field set is filled here; the editable company inputs keep
            // whatever the framework itself restored.
            enable_layout.setVisibility(View.GONE);
            disable_layout.setVisibility(View.VISIBLE);

            disable_company_name_information_edittxt.getRequired_edittext().setText(CompanyName_str);
            disable_contact_person_one_information_edittxt.getRequired_edittext().setText(ContactPerson1_str);
            disable_mobile_phone_one_information_edittxt.getRequired_edittext().setText(ContactPhone1_str);
            disable_contact_person_tow_information_edittxt.getRequired_edittext().setText(contact_person_tow_str);
            disable_mobile__phone_tow_information_edittxt.getRequired_edittext().setText(mobile_phone_tow_str);
            disable_contact_person_three_information_edittxt.getRequired_edittext().setText(contact_person_three_str);
            disable_mobile_phone_three_information_edittxt.getRequired_edittext().setText(mobile_phone_three_str);
            disable_company_email_information_edittxt.getRequired_edittext().setText(company_email_str);
            disable_company_telephone_information_edittxt.getRequired_edittext().setText(contact_mobile_phone_str);
            disable_company_address_street_information_edittxt.getRequired_edittext().setText(street_str);
            disable_postcode_information_edittxt.getRequired_edittext().setText(PostCode_str);
            disable_country_information_edittxt.getRequired_edittext().setText(country_str);
            disable_company_city_information_edittxt.getRequired_edittext().setText(City_str);
            disable_state_edittxt.getRequired_edittext().setText(City_str);
            disable_state_edittxt.getRequired_edittext().setText(state_str);
        }
        // Driver inputs are shared by both layouts, so they are restored after either branch.
        driver_contact_no_information_edittxt.getRequired_edittext().setText(DriverPhone_str);
        driver_name_information_edittxt.getRequired_edittext().setText(DriverName_str);
        driver_email_information_edittxt.getRequired_edittext().setText(DriverEmail_str);
    }

    /**
     * Acts only on the first back event of a press (repeat count 0), finishes through AppManager,
     * and returns true so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(RegisterCompanyInformationActvity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message 0 is sent on every start, including a return from the terms page, so the state list
     * and the authority update are fetched again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Cancels every task and both timers, drops all queued handler work, then stops the pool.
     * Cancelling a java.util.Timer also discards its scheduled tasks, which is why the lookup task
     * needs no separate cancel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Authority_asy != null) {
            Authority_asy.cancel(true);
            Authority_asy = null;
        }
        if (GetStateInfo_Asy != null) {
            GetStateInfo_Asy.cancel(true);
            GetStateInfo_Asy = null;
        }
        if (GetCompanyInformation_Asy != null) {
            GetCompanyInformation_Asy.cancel(true);
            GetCompanyInformation_Asy = null;
        }
        if (registermy_truckAsy != null) {
            registermy_truckAsy.cancel(true);
            registermy_truckAsy = null;
        }
        if (timeout_task != null) {
            timeout_task.cancel();
            timeout_task = null;
        }
        if (timeout_timer != null) {
            timeout_timer.cancel();
            timeout_timer = null;
        }
        if (GetCompanyInformation_timer != null) {
            GetCompanyInformation_timer.cancel();
            GetCompanyInformation_timer = null;
        }
        // Passing null removes every message and posted runnable of this handler, including
        // pending dialog auto-closes, so none of them runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts running tasks and discards queued ones; setting exec to null
        // means a late message would build a new pool.
        if (exec != null) {
            exec.shutdownNow();
            exec = null;
        }

    }

    /**
     * It is created by a field initializer on the main thread with the no-argument Handler
     * constructor, so it binds to the main looper and handleMessage runs on the UI thread.
     */
    private class RegisterCompanyInformation_Handler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The pool is built on the first message with 6 core threads and a queue bounded only
            // by Integer.MAX_VALUE. ThreadPoolExecutor adds threads beyond the core only when the
            // queue is full, so in practice at most 6 tasks run at once and the rest wait.
            LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
            if (exec == null) {
                exec = new ThreadPoolExecutor(6, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, tasks);
            }
            // Message codes: 0 refreshes the state list and the authority data;
            // ORIENTATION_MESSAGE carries a rotation angle in arg1; 1 runs the company lookup; 2
            // starts a submit and its watchdog; 3 cancels a submit; 4 reports a submit timeout.
            switch (msg.what) {
                case 0://初始化起动同步线程 到服务器上
                    if (GetStateInfo_Asy != null) {
                        GetStateInfo_Asy.cancel(true);
                        GetStateInfo_Asy = null;
                    }
                    // executeOnExecutor puts these tasks on the shared pool, so they run in
                    // parallel instead of on AsyncTask's default serial executor.
                    GetStateInfo_Asy = new getStatesAsy().executeOnExecutor(exec);
                    //授权更新同步
                    Authority_asy = new AuthorityUpdateAsy().executeOnExecutor(exec);
                    break;
                case OrientationSensorListener.ORIENTATION_MESSAGE: //方向检测
                    // Angles strictly between 45 and 135, or strictly between 225 and 315, request
                    // portrait; any other angle leaves the orientation unchanged. For example, 90
                    // and 270 give portrait, while 0, 45 and 180 change nothing.
                    int rotate = msg.arg1;
                    if (rotate > 45 && rotate < 135) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (rotate > 225 && rotate < 315) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case 1://获取到公司的信息
                    // The number is read when the message is handled, not when the timer was
                    // scheduled, so the lookup uses the field's latest text.
                    String company_reg_no_str = company_reg_no_information_edittxt.getRequired_edittext().getText().toString();

                    // A lookup still running for an older number is cancelled with interrupt;
                    // AsyncTask then skips its onPostExecute, so its layout switch cannot land
                    // after the new one's.
                    if (GetCompanyInformation_Asy != null) {
                        GetCompanyInformation_Asy.cancel(true);
                        GetCompanyInformation_Asy = null;
                    }

                    // Cancelling the task and timer here turns the periodic schedule into a
                    // one-shot; without it the lookup would repeat every three seconds.
                    if (GetCompanyInformation_timertask != null) {
                        GetCompanyInformation_timertask.cancel();
                        GetCompanyInformation_timertask = null;

                    }

                    if (GetCompanyInformation_timer != null) {
                        GetCompanyInformation_timer.cancel();
                        GetCompanyInformation_timer = null;
                    }
                    // The number is passed in, rather than read later, so the worker thread never
                    // reads the view.
                    GetCompanyInformation_Asy = new GetCompanyInformationAsy(company_reg_no_str).executeOnExecutor(exec);
                    break;
                case 2://提交数据
                    // IsReceive is cleared before the watchdog starts, so a reply flag left by an
                    // earlier submit cannot hide a new timeout.
                    IsReceive = false;
                    init_timeout_task();
                    init_timeout_timer();
                    // The first tick comes 60000 ms after submit, the same length as the submit
                    // task's transport timeout.
                    timeout_timer.schedule(timeout_task, 60000, 60000);
                    registermy_truckAsy = new RegisterMyTruckRegisterAsy().executeOnExecutor(exec);
                    break;
                case 3://取消提交线程
                    // In this class only the submit task sends message 3, for an empty reply. That
                    // task has finished by then, and cancel on a finished AsyncTask has no effect,
                    // so this step only drops the reference.
                    if (registermy_truckAsy != null) {
                        registermy_truckAsy.cancel(true);
                        registermy_truckAsy = null;
                    }
                    break;
                case 4: //同步数据超时
                    // Cancelling with interrupt means the submit task's onPostExecute will not
                    // run, so this branch itself stops the watchdog, dismisses the progress dialog
                    // and reports the timeout.
                    if (registermy_truckAsy != null) {
                        registermy_truckAsy.cancel(true);
                        registermy_truckAsy = null;
                    }

                    if (timeout_task != null) {
                        timeout_task.cancel();
                        timeout_task = null;
                    }

                    if (timeout_timer != null) {
                        timeout_timer.cancel();
                        timeout_timer = null;
                    }

                    // Setting IsReceive makes any watchdog tick already under way skip posting
                    // message 4 again.
                    IsReceive = true;
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.sending_data_timeout_please_check_the_network_txt), false);
                    // The progress dialog is closed after the warning is shown, leaving the
                    // warning on screen.
                    if (customprogress != null) {
                        customprogress.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Accepts a number with at most one hyphen; no other character is checked. For example,
     * 012-3456789 has one hyphen and passes, 012-345-6789 has two and fails, and an empty string
     * passes.
     */
    public boolean CheckTelphone(String telphone_str) {
        boolean isValid = true;
        int count = 0; //计算 - 标线出现的次数.
        for (int index = 0; index < telphone_str.length(); index++) {
            char c = telphone_str.charAt(index);
            if (c == '-') {
                count += 1; //如果 - 标线出现超过一次, 就是错误的手机格式.
            }
        }
        // The count covers the whole string before deciding, so the position of the hyphens does
        // not matter.
        if (count > 1) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Reads every input from the visible layout, then validates in a fixed order and stops at the
     * first failure, focusing the field where it can and showing a dialog. Only a full pass
     * reaches message 2. The cleaned local values are not handed on, because the submit task reads
     * the views again.
     */
    public void onClick(View v) {
        int viewId = v.getId();

        // The registration number comes from the same input in both layouts.
        String _company_reg_no = company_reg_no_information_edittxt.getRequired_edittext().getText().toString();
        String company_name_str = "", ContactPerson1 = "", ContactPhone1 = "", ContactPerson2 = "", ContactPhone2 = "",
                ContactPerson3 = "", ContactPhone3 = "", company_email_str = "", text_company_connect_telephone_str = "", PostCode = "",
                driver_contact_no_str = "", vehicle_no_str = "", driver_name_str = "";


        String DriverEmail = "";
        String street = "";
        String city = "";

        // In the read-only layout the company and contact values come from the masked display
        // fields. A phone shown as 0123456*** is therefore what gets the length and hyphen checks
        // here, while the submit sends the unmasked value from entity.
        if (enable_layout != null && enable_layout.getVisibility() == View.VISIBLE) {
            company_name_str = company_name_information_edittxt.getRequired_edittext().getText().toString();
            driver_contact_no_str = driver_contact_no_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson1 = contact_person_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone1 = mobile_phone_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson2 = contact_person_tow_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone2 = mobile__phone_tow_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson3 = contact_person_three_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone3 = mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
            company_email_str = company_email_information_edittxt.getRequired_edittext().getText().toString();
            text_company_connect_telephone_str = company_telephone_information_edittxt.getRequired_edittext().getText().toString();
            driver_name_str = driver_name_information_edittxt.getRequired_edittext().getText().toString();
            vehicle_no_str = vehicle_no_edittxt.getRequired_edittext().getText().toString();
            DriverEmail = driver_email_information_edittxt.getRequired_edittext().getText().toString();
            street = company_address_street_information_edittxt.getRequired_edittext().getText().toString();
            PostCode = postcode_information_edittxt.getRequired_edittext().getText().toString();
            city = company_city_information_edittxt.getRequired_edittext().getText().toString();
        } else {

            company_name_str = disable_company_name_information_edittxt.getRequired_edittext().getText().toString();
            driver_contact_no_str = driver_contact_no_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson1 = disable_contact_person_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone1 = disable_mobile_phone_one_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson2 = disable_contact_person_tow_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone2 = disable_mobile__phone_tow_information_edittxt.getRequired_edittext().getText().toString();
            ContactPerson3 = disable_contact_person_three_information_edittxt.getRequired_edittext().getText().toString();
            ContactPhone3 = disable_mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
            company_email_str = disable_company_email_information_edittxt.getRequired_edittext().getText().toString();
            text_company_connect_telephone_str = disable_company_telephone_information_edittxt.getRequired_edittext().getText().toString();
            driver_name_str = driver_name_information_edittxt.getRequired_edittext().getText().toString();
            vehicle_no_str = vehicle_no_edittxt.getRequired_edittext().getText().toString();
            DriverEmail = driver_email_information_edittxt.getRequired_edittext().getText().toString();
            street = disable_company_address_street_information_edittxt.getRequired_edittext().getText().toString();
            PostCode = disable_postcode_information_edittxt.getRequired_edittext().getText().toString();
            city = disable_company_city_information_edittxt.getRequired_edittext().getText().toString();
        }

        // Checked before any field: the server address is sent with the registration, and without
        // it the form cannot be submitted, whatever the fields hold.
        if (TextUtils.isEmpty(serverip_str)) {
            WarmDialog(getResources().getString(R.string.attention_title), "Registration Server Ip address error.", true);
            return;
        }

        // 车牌号验证 --------------------------------------------
        if (TextUtils.isEmpty(vehicle_no_str)) {
            vehicle_no_edittxt.getRequired_edittext().setFocusable(true);
            vehicle_no_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            vehicle_no_edittxt.getRequired_edittext().requestFocus();
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_vehicle_no_empty), false);
            return;
        } else {
            if (!TextUtils.isEmpty(vehicle_no_str)) {
                // Line breaks are stripped before the length test, so a pasted 20-character number
                // with a trailing newline still passes the 20-character limit.
                vehicle_no_str = vehicle_no_str.replaceAll("\n", "");
                vehicle_no_str = vehicle_no_str.replaceAll("\r", "");
            }
            // The vehicle number is required and limited to 20 characters; the multiplications by
            // 1 leave each limit unchanged.
            if (!TextUtils.isEmpty(vehicle_no_str) && (vehicle_no_str.length() > (20 * 1))) {
                vehicle_no_edittxt.getRequired_edittext().setFocusable(true);
                vehicle_no_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                vehicle_no_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_vehicle_no_max_length_warn_txt), false);
                return;
            }
        }

        // 司机验证 --------------------------------------------
        if (TextUtils.isEmpty(driver_name_str)) {
            driver_name_information_edittxt.getRequired_edittext().setFocusable(true);
            driver_name_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            driver_name_information_edittxt.getRequired_edittext().requestFocus();
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_name_empty), false);
            return;
        } else {
            if (!TextUtils.isEmpty(driver_name_str)) {
                driver_name_str = driver_name_str.replaceAll("\n", "");
                driver_name_str = driver_name_str.replaceAll("\r", "");
            }
            // The driver name is required and limited to 60 characters after its line breaks are
            // removed.
            if (!TextUtils.isEmpty(driver_name_str) && driver_name_str.length() > (60 * 1)) {
                driver_name_information_edittxt.getRequired_edittext().setFocusable(true);
                driver_name_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                driver_name_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_name_max_length_txt), false);
                return;
            }
        }

        // ------ 司机电话格式验证
        if (TextUtils.isEmpty(driver_contact_no_str)) {
            driver_contact_no_information_edittxt.getRequired_edittext().setFocusable(true);
            driver_contact_no_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            driver_contact_no_information_edittxt.getRequired_edittext().requestFocus();
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_phone_empty), false);
            return;
        } else {
            if (!TextUtils.isEmpty(driver_contact_no_str)) {
                driver_contact_no_str = driver_contact_no_str.replaceAll("\n", "");
                driver_contact_no_str = driver_contact_no_str.replaceAll("\r", "");
            }
            // The length test comes first, so a 25-character number reports the length error even
            // if it also has two hyphens.
            if (!TextUtils.isEmpty(driver_contact_no_str) && driver_contact_no_str.length() > (20 * 1)) {
                driver_contact_no_information_edittxt.getRequired_edittext().setFocusable(true);
                driver_contact_no_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                driver_contact_no_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_phone_max_length_txt), false);
                return;
            } else if (!TextUtils.isEmpty(driver_contact_no_str)) {
                // The hyphen rule of CheckTelphone runs only once the length has passed.
                if (!CheckTelphone(driver_contact_no_str)) {
                    driver_contact_no_information_edittxt.getRequired_edittext().setFocusable(true);
                    driver_contact_no_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                    driver_contact_no_information_edittxt.getRequired_edittext().requestFocus();
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_phone_format_error), false);
                    return;
                }
            }
        }

        // The driver email is optional: an empty value skips every check here. A filled value must
        // be at most 50 characters, contain @ and have text after its last dot.
        if (!TextUtils.isEmpty(DriverEmail)) {
            DriverEmail = DriverEmail.replaceAll("\n", "");
            DriverEmail = DriverEmail.replaceAll("\r", "");
            if (!TextUtils.isEmpty(DriverEmail) && DriverEmail.length() > (50 * 1)) {
                driver_email_information_edittxt.getRequired_edittext().setFocusable(true);
                driver_email_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                driver_email_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_email_max_length_txt), false);
                return;
            }

            //邮箱格式验证.

            String lastStr = null;
            if (!TextUtils.isEmpty(DriverEmail)) {
                if (DriverEmail.contains(".")) {
                    lastStr = DriverEmail.substring(DriverEmail.lastIndexOf(".") + 1, DriverEmail.length() - 0);
                }
            }

            // The empty branch is the accept case; only the else branch stops the click.
            if (DriverEmail.contains("@") && !TextUtils.isEmpty(lastStr)) {

            } else {
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_drviver_email_format_incorrect_txt), false);
                return;
            }
        }
        // 公司-------------------------------------------------------------------------
        if (TextUtils.isEmpty(_company_reg_no)) {
            // The registration number is required, and this warning closes itself after five
            // seconds.
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_regno), true);
            company_reg_no_information_edittxt.getRequired_edittext().setFocusable(true);
            company_reg_no_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            company_reg_no_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(_company_reg_no)) {
                _company_reg_no = _company_reg_no.replaceAll("\n", "");
                _company_reg_no = _company_reg_no.replaceAll("\r", "");
            }
            // The registration number is limited to 30 characters after its line breaks are
            // removed.
            if (!TextUtils.isEmpty(_company_reg_no) && (_company_reg_no.length() > (30 * 1))) {
                company_reg_no_information_edittxt.getRequired_edittext().setFocusable(true);
                company_reg_no_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_reg_no_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_regno_max_length_txt), false);
                return;
            }
        }


        // The company name is required in either layout; in the read-only one it comes from the
        // lookup.
        if (TextUtils.isEmpty(company_name_str)) {
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_name_empty), false);
            company_name_information_edittxt.getRequired_edittext().setFocusable(true);
            company_name_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            company_name_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(company_name_str)) {
                company_name_str = company_name_str.replaceAll("\n", "");
                company_name_str = company_name_str.replaceAll("\r", "");
            }
            // The company name is limited to 60 characters.
            if (!TextUtils.isEmpty(company_name_str) && (company_name_str.length() > (60 * 1))) {
                company_name_information_edittxt.getRequired_edittext().setFocusable(true);
                company_name_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_name_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_name_max_length_txt), false);
                return;
            }
        }

        // 公司联系电话
        if (TextUtils.isEmpty(text_company_connect_telephone_str)) {
            // The company telephone is required, limited to 20 characters, and may hold at most
            // one hyphen.
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_connect_telephone_not_empty), false);
            company_telephone_information_edittxt.getRequired_edittext().setFocusable(true);
            company_telephone_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            company_telephone_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(text_company_connect_telephone_str)) {
                text_company_connect_telephone_str = text_company_connect_telephone_str.replaceAll("\n", "");
                text_company_connect_telephone_str = text_company_connect_telephone_str.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(text_company_connect_telephone_str) && text_company_connect_telephone_str.length() > (20 * 1)) {
                company_telephone_information_edittxt.getRequired_edittext().setFocusable(true);
                company_telephone_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_telephone_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_connect_telephone_max_length_warn_txt), false);
                return;
            } else if (!TextUtils.isEmpty(text_company_connect_telephone_str)) {
                // The hyphen test applies to the masked value when the read-only layout is shown.
                if (!CheckTelphone(text_company_connect_telephone_str)) {
                    company_telephone_information_edittxt.getRequired_edittext().setFocusable(true);
                    company_telephone_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                    company_telephone_information_edittxt.getRequired_edittext().requestFocus();
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_connect_telephone_format_error_txt), false);
                    return;
                }
            }
        }

        //------------ 公司邮箱
        if (TextUtils.isEmpty(company_email_str)) {
            // The company email is required and limited to 50 characters; this warning closes
            // itself after five seconds.
            company_email_information_edittxt.getRequired_edittext().setFocusable(true);
            company_email_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            company_email_information_edittxt.getRequired_edittext().requestFocus();
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_mailbox_empty), true);
            return;
        } else {
            if (!TextUtils.isEmpty(company_email_str)) {
                company_email_str = company_email_str.replaceAll("\n", "");
                company_email_str = company_email_str.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(company_email_str) && company_email_str.length() > (50 * 1)) {
                company_email_information_edittxt.getRequired_edittext().setFocusable(true);
                company_email_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_email_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_mailbox_max_length_warn_txt), false);
                return;
            }

            // 检查 @ 后面的域名是否带有后缀
            if (!TextUtils.isEmpty(company_email_str)) {
                String domain = company_email_str.substring(company_email_str.lastIndexOf("@") + 1, company_email_str.length());
                String domain_suffix_str = null;
                if (!TextUtils.isEmpty(domain)) {
                    if (domain.contains(".")) {
                        domain_suffix_str = domain.substring(domain.lastIndexOf(".") + 1, domain.length());
                    }
                }
                // As with the driver email, the empty branch accepts and only the else branch
                // stops the click.
                if (company_email_str.contains("@") && !TextUtils.isEmpty(domain_suffix_str)) {
                } else {
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_email_format_incorrect_txt), false);
                    return;
                }
            }
        }

        // 公司地址---------------------------------------------------
        if (TextUtils.isEmpty(street)) {
            // The street is required, and this warning closes itself after five seconds.
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_street_empty), true);
            company_address_street_information_edittxt.getRequired_edittext().setFocusable(true);
            company_address_street_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            company_address_street_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(street)) {
                street = street.replaceAll("\n", "");
                street = street.replaceAll("\r", "");
            }
            // The street is limited to 100 characters after its line breaks are removed.
            if (!TextUtils.isEmpty(street) && street.length() > (100 * 1)) {
                company_address_street_information_edittxt.getRequired_edittext().setFocusable(true);
                company_address_street_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_address_street_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_street_max_length_warn_txt), false);
                return;
            }
        }

        // The city is optional: an empty value becomes an empty string, otherwise it is limited to
        // 30 characters.
        if (TextUtils.isEmpty(city)) {
            city = "";
        } else {
            if (!TextUtils.isEmpty(city)) {
                city = city.replaceAll("\n", "");
                city = city.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(city) && city.length() > (30 * 1)) {
                company_city_information_edittxt.getRequired_edittext().setFocusable(true);
                company_city_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                company_city_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_company_cit_max_length_warn_txt), false);
                return;
            }
        }

        // The state spinner is checked only in the editable layout; in the read-only layout the
        // state comes from the lookup.
        if (enable_layout != null && enable_layout.getVisibility() == View.VISIBLE) {


            String state = state_spinner.getNiceSpinnerText();

            if (TextUtils.isEmpty(state) && state.equals("")) {
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.state_error_txt), true);
                return;
            }
        }


        // The postcode is optional: an empty value becomes an empty string, otherwise it is
        // limited to 10 characters.
        if (TextUtils.isEmpty(PostCode)) {
            PostCode = "";
        } else {
            if (!TextUtils.isEmpty(PostCode)) {
                PostCode = PostCode.replaceAll("\n", "");
                PostCode = PostCode.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(PostCode) && PostCode.length() > (10 * 1)) {
                postcode_information_edittxt.getRequired_edittext().setFocusable(true);
                postcode_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                postcode_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_postcode_max_length_warn_txt), false);
                return;
            }
        }


        //联系人->1
        if (TextUtils.isEmpty(ContactPerson1)) {
            // The first contact person is required and limited to 60 characters; the empty-field
            // warning closes itself after five seconds.
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_username_not_empty), true);
            contact_person_one_information_edittxt.getRequired_edittext().setFocusable(true);
            contact_person_one_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            contact_person_one_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(ContactPerson1)) {
                ContactPerson1 = ContactPerson1.replaceAll("\n", "");
                ContactPerson1 = ContactPerson1.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPerson1) && (ContactPerson1.length() > (60 * 1))) {
                contact_person_one_information_edittxt.getRequired_edittext().setFocusable(true);
                contact_person_one_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                contact_person_one_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_username_max_length_warn_txt), false);
                return;
            }
        }
        // 联系方式->1
        if (TextUtils.isEmpty(ContactPhone1)) {
            // The first contact phone is required, limited to 20 characters, and may hold at most
            // one hyphen.
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_telephone_not_empty), true);
            mobile_phone_one_information_edittxt.getRequired_edittext().setFocusable(true);
            mobile_phone_one_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
            mobile_phone_one_information_edittxt.getRequired_edittext().requestFocus();
            return;
        } else {
            if (!TextUtils.isEmpty(ContactPhone1)) {
                ContactPhone1 = ContactPhone1.replaceAll("\n", "");
                ContactPhone1 = ContactPhone1.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPhone1) && (ContactPhone1.length() > (20 * 1))) {
                mobile_phone_one_information_edittxt.getRequired_edittext().setFocusable(true);
                mobile_phone_one_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                mobile_phone_one_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_telephone_not_max_length_warn_txt), false);
                return;
            }

            // The hyphen test runs after the length test, as for the other phones.
            if (!TextUtils.isEmpty(ContactPhone1)) {
                if (!CheckTelphone(ContactPhone1)) {
                    mobile_phone_one_information_edittxt.getRequired_edittext().setFocusable(true);
                    mobile_phone_one_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                    mobile_phone_one_information_edittxt.getRequired_edittext().requestFocus();
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_telephone_format_error_txt), false);
                    return;
                }
            }
        }

        //联系人->2
        if (TextUtils.isEmpty(ContactPerson2)) {
            // The second contact is optional: an empty value becomes an empty string, otherwise it
            // is limited to 60 characters.
            ContactPerson2 = "";
        } else {
            if (!TextUtils.isEmpty(ContactPerson2)) {
                ContactPerson2 = ContactPerson2.replaceAll("\n", "");
                ContactPerson2 = ContactPerson2.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPerson2) && (ContactPerson2.length() > (60 * 1))) {
                contact_person_tow_information_edittxt.getRequired_edittext().setFocusable(true);
                contact_person_tow_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                contact_person_tow_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_username_tow_max_length_warn_txt), false);
                return;
            }
        }
        // 联系方式->2
        if (TextUtils.isEmpty((ContactPhone2))) {
            // The second phone is optional: an empty value becomes an empty string, otherwise it
            // must be at most 20 characters with at most one hyphen.
            ContactPhone2 = "";
        } else {
            if (!TextUtils.isEmpty(ContactPhone2)) {
                ContactPhone2 = ContactPhone2.replaceAll("\n", "");
                ContactPhone2 = ContactPhone2.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPhone2) && (ContactPhone2.length() > (20 * 1))) {
                mobile__phone_tow_information_edittxt.getRequired_edittext().setFocusable(true);
                mobile__phone_tow_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                mobile__phone_tow_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_mobile_phone_tow_max_length_warn_txt), false);
                return;
            }

            if (!TextUtils.isEmpty(ContactPhone2)) {
                if (!CheckTelphone(ContactPhone2)) {
                    mobile__phone_tow_information_edittxt.getRequired_edittext().setFocusable(true);
                    mobile__phone_tow_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                    mobile__phone_tow_information_edittxt.getRequired_edittext().requestFocus();
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_mobile_phone_tow_incorrect_format_error_txt), false);
                    return;
                }
            }
        }

        //联系人->3
        if (TextUtils.isEmpty(ContactPerson3)) {
            // The third contact follows the same rule as the second: optional, at most 60
            // characters.
            ContactPerson3 = "";
        } else {
            if (!TextUtils.isEmpty(ContactPerson3)) {
                ContactPerson3 = ContactPerson3.replaceAll("\n", "");
                ContactPerson3 = ContactPerson3.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPerson3) && (ContactPerson3.length() > (60 * 1))) {
                contact_person_three_information_edittxt.getRequired_edittext().setFocusable(true);
                contact_person_three_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                contact_person_three_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_username_three_max_length_warn_txt), false);
                return;
            }
        }
        // 联系方式->3
        if (TextUtils.isEmpty(ContactPhone3)) {
            // The third phone follows the same rule as the second: optional, at most 20
            // characters, at most one hyphen.
            ContactPhone3 = "";
        } else {
            if (!TextUtils.isEmpty(ContactPhone3)) {
                ContactPhone3 = ContactPhone3.replaceAll("\n", "");
                ContactPhone3 = ContactPhone3.replaceAll("\r", "");
            }
            if (!TextUtils.isEmpty(ContactPhone3) && (ContactPhone3.length() > (20 * 1))) {
                mobile_phone_three_information_edittxt.getRequired_edittext().setFocusable(true);
                mobile_phone_three_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                mobile_phone_three_information_edittxt.getRequired_edittext().requestFocus();
                WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_mobile_phone_three_max_length_warn_txt), false);
                return;
            }
            if (!TextUtils.isEmpty(ContactPhone3)) {
                if (!CheckTelphone(ContactPhone3)) {
                    mobile_phone_three_information_edittxt.getRequired_edittext().setFocusable(true);
                    mobile_phone_three_information_edittxt.getRequired_edittext().setFocusableInTouchMode(true);
                    mobile_phone_three_information_edittxt.getRequired_edittext().requestFocus();
                    WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.text_mobile_phone_three_correct_format_error_txt), false);
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(street)) {
            street = "";
        }

        if (TextUtils.isEmpty(PostCode)) {
            PostCode = "";
        }

        // Sending stays blocked even though the checkbox listener also disables the button; this
        // warning closes itself after five seconds.
        if (!agree_terms_of_service_checkbox.isChecked()) {
            agree_terms_of_service_checkbox.setFocusable(true);
            agree_terms_of_service_checkbox.setFocusableInTouchMode(true);
            agree_terms_of_service_checkbox.requestFocus();
            WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.agree_if_your_continue_txt), true);
            return;
        }
        // Only submit_btn reaches here, so message 2 is sent after a full pass; the handler then
        // starts the watchdog and the submit task.
        switch (viewId) {
            case R.id.submit_btn://开始提交到远程服务器
                handler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public void Cancel_Storage() {
    }

    @Override
    public void Submit_Storage() {
    }

    /**
     * Fetches the state list with a 40-second transport timeout and stores it in statesinfos from
     * the worker thread; onPostExecute then loads it into the spinner.
     */
    private class getStatesAsy extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Namespace, method and endpoint together form the SOAP action; the same pattern
            // appears in the other two tasks.
            String nameSpace = "http://tempuri.org/";
            String methodName = "fn_GetStateInfo";
            String address = "https://www.truckconnect.example/AppWebService/Service1.asmx";
            String soapAction = nameSpace + methodName;
            SoapObject request = new SoapObject(nameSpace, methodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);
            // The dotNet flag makes ksoap2 serialize the request in the form ASP.NET services
            // expect.
            envelope.dotNet = true;
            // The second argument is the transport timeout in milliseconds.
            HttpTransportSE transportSE = new HttpTransportSE(address, 40000);
            transportSE.debug = true;
            try {
                transportSE.call(soapAction, envelope);
            } catch (Exception e) {
                // A transport failure returns a marker string and leaves statesinfos untouched, so
                // a list from an earlier run stays in place.
                return "net_error:" + e.getMessage();
            }
            // bodyIn is cast to SoapObject and its first property is read only if the body is
            // present.
            SoapObject object = (SoapObject) envelope.bodyIn;
            String data = null;
            if (object != null) {
                // The service returns its answer as the first property of the body, and XmlUtil
                // parses that text as XML.
                data = object.getProperty(0).toString();
            }
            if (!TextUtils.isEmpty(data)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                InputStream stream = new ByteArrayInputStream(data.getBytes());
                ArrayList<String> list = new ArrayList<>();
                // A blank entry goes first so that the spinner's index 0 stands for no state.
                // statesinfos is replaced only after parsing succeeds, so a parse error keeps the
                // previous list.
                list.add("");
                try {
                    list.addAll(XmlUtil.fn_GetStateInfo(mContext, stream));
                    statesinfos = list;
                } catch (Exception e) {
                }
            }
            // The return value itself is not used by onPostExecute.
            return statesinfos;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The field is read rather than the result, so after a network error the spinner is
            // reloaded with the previous list if there is one.
            if (statesinfos != null && statesinfos.size() > 0) {
                state_spinner.attachDataSource(statesinfos);
                state_spinner.setHint("State");
            }
        }
    }

    /**
     * Sends one registration to fn_AddTruckAccountInfo. onPreExecute copies everything from the
     * views into these fields on the UI thread, so doInBackground never touches a view.
     * onPostExecute turns the service's answer into a dialog.
     */
    private class RegisterMyTruckRegisterAsy extends AsyncTask {

        /**
         * Snapshot of the form taken in onPreExecute; the names follow the SOAP parameters they
         * feed.
         */
        String vehicle_no = null;
        String DeviceID = null;
        String model = null;
        String VIN = null;
        String CCID = null;
        String DriverName = null;
        String DriverEmail = null;
        String DriverPhone = null;
        String CompanyName = null;
        String CompanyRegisterNo = null;
        String ContactPerson1 = null;
        String ContactPhone1 = null;
        String contact_person_tow = null;
        String mobile_phone_tow = null;
        String contact_person_three = null;
        String mobile_phone_three = null;
        String company_email = null;
        String contact_mobile_phone = null;
        String street = null;
        String City = null;
        String state = null;
        String PostCode = null;
        String country = null;
        String ServerIP = null;
        String Port = null;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, which is why the view
            // reads are done here.
            super.onPreExecute();
            /**
             * 显示对话盒
             */
            if (customprogress != null) {
                // The progress dialog stays up until onPostExecute or the timeout branch of
                // handleMessage dismisses it.
                customprogress.show();
            }

            // The vehicle number is read again here; onClick's cleaned copy is not passed along.
            vehicle_no = vehicle_no_edittxt.getRequired_edittext().getText().toString();

            // The device details come from the fields, which the Intent or restored state
            // supplied.
            DeviceID = deviceid_str;
            model = model_str;
            VIN = vin_str;
            CCID = ccid_no_str;
            ServerIP = serverip_str;
            Port = port_str;
            CompanyRegisterNo = company_reg_no_information_edittxt.getRequired_edittext().getText().toString();
            // The editable layout sends what was typed. The read-only one sends name, address and
            // state from the display fields, but contacts, phones, company email and office
            // telephone from entity, because those display fields hold masked text.
            if (enable_layout != null && enable_layout.getVisibility() == View.VISIBLE) {
                CompanyName = company_name_information_edittxt.getRequired_edittext().getText().toString();
                ContactPerson1 = contact_person_one_information_edittxt.getRequired_edittext().getText().toString();
                ContactPhone1 = mobile_phone_one_information_edittxt.getRequired_edittext().getText().toString();
                contact_person_tow = contact_person_tow_information_edittxt.getRequired_edittext().getText().toString();
                mobile_phone_tow = mobile__phone_tow_information_edittxt.getRequired_edittext().getText().toString();
                contact_person_three = contact_person_three_information_edittxt.getRequired_edittext().getText().toString();
                mobile_phone_three = mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
                company_email = company_email_information_edittxt.getRequired_edittext().getText().toString();
                contact_mobile_phone = company_telephone_information_edittxt.getRequired_edittext().getText().toString();
                street = company_address_street_information_edittxt.getRequired_edittext().getText().toString();
                PostCode = postcode_information_edittxt.getRequired_edittext().getText().toString();
                country = country_information_edittxt.getRequired_edittext().getText().toString();
                City = company_city_information_edittxt.getRequired_edittext().getText().toString();

                state = state_spinner.getNiceSpinnerText();
            } else {
                CompanyName = disable_company_name_information_edittxt.getRequired_edittext().getText().toString();
                // entity is the lookup's result; it is read here on the UI thread before the
                // worker starts.
                ContactPerson1 = entity.getContactPerson1();
                ContactPhone1 = entity.getContactMobilePhone1();
                contact_person_tow = entity.getContactPerson2();
                mobile_phone_tow = entity.getContactMobilePhone2();
                contact_person_three = entity.getContactPerson3();
                mobile_phone_three = entity.getContactMobilePhone3();
                company_email = entity.getCompanyEmal();
                contact_mobile_phone = entity.getOfficeTel();
                street = disable_company_address_street_information_edittxt.getRequired_edittext().getText().toString();
                PostCode = disable_postcode_information_edittxt.getRequired_edittext().getText().toString();
                country = disable_country_information_edittxt.getRequired_edittext().getText().toString();
                City = disable_company_city_information_edittxt.getRequired_edittext().getText().toString();
                state = disable_state_edittxt.getRequired_edittext().getText().toString();
            }

            // Driver values are read from the shared inputs in either layout.
            DriverPhone = driver_contact_no_information_edittxt.getRequired_edittext().getText().toString();
            DriverName = driver_name_information_edittxt.getRequired_edittext().getText().toString();
            DriverEmail = driver_email_information_edittxt.getRequired_edittext().getText().toString();

            // Only \n is removed here; onClick's cleaned copies, which also dropped \r, are not
            // the values that get sent.
            if (!TextUtils.isEmpty(vehicle_no)) {
                vehicle_no = vehicle_no.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(DriverName)) {
                DriverName = DriverName.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(DriverPhone)) {
                DriverPhone = DriverPhone.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(CompanyRegisterNo)) {
                CompanyRegisterNo = CompanyRegisterNo.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(CompanyName)) {
                CompanyName = CompanyName.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(contact_mobile_phone)) {
                contact_mobile_phone = contact_mobile_phone.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(company_email)) {
                company_email = company_email.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(street)) {
                street = street.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(ContactPerson1)) {
                ContactPerson1 = ContactPerson1.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(ContactPhone1)) {
                ContactPhone1 = ContactPhone1.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(contact_person_tow)) {
                contact_person_tow = contact_person_tow.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(mobile_phone_tow)) {
                mobile_phone_tow = mobile_phone_tow.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(contact_person_three)) {
                contact_person_three = contact_person_three.replaceAll("\n", "");
            }
            if (!TextUtils.isEmpty(mobile_phone_three)) {
                mobile_phone_three = mobile_phone_three.replaceAll("\n", "");
            }
        }

        /**
         * Builds the request with one typed property per field in a fixed order and calls the
         * service with a 60-second timeout.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String nameSpace = "http://tempuri.org/";
            String methodName = "fn_AddTruckAccountInfo";
            String address = "https://www.truckconnect.example/AppWebService/Service1.asmx";
            String soapAction = nameSpace + methodName;
            // Properties are added in the order the request lists them; each one gets a fresh
            // PropertyInfo.
            SoapObject request = new SoapObject(nameSpace, methodName);
            PropertyInfo pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("VehicleNo");
            // The vehicle number is upper-cased before sending, so wxy 1234 becomes WXY 1234.
            // onClick has already required it, so it is non-empty here.
            vehicle_no = vehicle_no.toUpperCase();
            pi.setValue(vehicle_no);
            request.addProperty(pi);

            // A new PropertyInfo is made for each parameter, because the request keeps the object
            // that was added.
            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("DeviceID");
            pi.setValue(DeviceID);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("Model");
            pi.setValue(model);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("VIN");
            pi.setValue(VIN);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("CCID");
            pi.setValue(CCID);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("DriverName");
            pi.setValue(DriverName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("DriverPhone");
            pi.setValue(DriverPhone);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("DriverEmail");
            pi.setValue(DriverEmail);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("CompanyName");
            pi.setValue(CompanyName);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("CompanyRegisterNo");
            pi.setValue(CompanyRegisterNo);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPerson1");
            pi.setValue(ContactPerson1);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPhone1");
            pi.setValue(ContactPhone1);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPerson2");
            pi.setValue(contact_person_tow);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPhone2");
            pi.setValue(mobile_phone_tow);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPerson3");
            pi.setValue(contact_person_three);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactPhone3");
            pi.setValue(mobile_phone_three);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("CompanyEmail");
            pi.setValue(company_email);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            // The company telephone input is sent as ContactPhone.
            pi.setName("ContactPhone");
            pi.setValue(contact_mobile_phone);
            request.addProperty(pi);

            // ContactEmail and OfficeTel are sent as empty strings.
            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ContactEmail");
            pi.setValue("");
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("OfficeTel");
            pi.setValue("");
            request.addProperty(pi);


            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("Street");
            pi.setValue(street);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("City");
            pi.setValue(City);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("State");
            pi.setValue(state);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("PostCode");
            pi.setValue(PostCode);
            request.addProperty(pi);


            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("Country");
            pi.setValue(country);
            request.addProperty(pi);


            pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("ServerIP");
            pi.setValue(ServerIP);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setType(Integer.class);
            pi.setName("Port");
            pi.setValue(port_str);
            request.addProperty(pi);

            // The envelope is set up as in the other tasks: SOAP 1.2 with the dotNet flag.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            // The 60-second transport timeout equals the watchdog's first tick, so either one may
            // end the wait first.
            HttpTransportSE transportSE = new HttpTransportSE(address, 60 * 1000);
            transportSE.debug = true;
            try {
                transportSE.call(soapAction, envelope);
            } catch (Exception e) {
                // The net_error: prefix is what onPostExecute checks to tell a transport failure
                // from a reply.
                return "net_error:" + e.getMessage();
            }

            // bodyIn is cast to SoapObject and its first property is read only if the body is
            // present.
            SoapObject object = (SoapObject) envelope.bodyIn;
            String data = null;
            if (object != null) {
                data = object.getProperty(0).toString();
            }
            if (!TextUtils.isEmpty(data)) {
                InputStream stream = new ByteArrayInputStream(data.getBytes());
                try {
                    XmlUtil.Pase_GetCompany(mContext, stream);
                } catch (Exception e) {
                }
            }
            // Returns null when the body was missing, otherwise the text of the first property,
            // which onPostExecute matches against result codes.
            return data;
        }

        /**
         * Runs only when the task was not cancelled. It marks the reply received, closes the
         * progress dialog and stops the watchdog before showing any result, so a late tick cannot
         * report a timeout for a finished submit.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Set before anything else, so a watchdog tick running at the same moment skips
            // message 4.
            IsReceive = true;
            if (customprogress != null) {
                customprogress.dismiss();
            }
            if (timeout_task != null) {
                timeout_task.cancel();
                timeout_task = null;
            }
            if (timeout_timer != null) {
                timeout_timer.cancel();
                timeout_timer = null;
            }
            // o is null when the response had no body, and starts with "net_error:" when the call
            // threw: both report a failed operation. Otherwise it holds the first property of the
            // response. An empty string goes to message 3.
            if (o != null && !((String) o).startsWith("net_error:")) {
                String data = (String) o;
                if (!TextUtils.isEmpty(data)) {
                    // Codes are matched with contains and tried in this order. -1 must come before
                    // 1, since any text containing -1 also contains 1. For example, -1 gives the
                    // server error, 1 the duplication message, and 0 matches none of them and
                    // reaches the success branch.
                    if (data.contains("-1")) { //表示服务器系统错误.
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.server_system_error_txt), "", "", "", false, 0);
                    } else if (data.contains("1")) { //说明服务器有重复车辆信息
                        // This message is the one call that passes all four text parts.
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), "Vehicle Information duplication.", "Re-registration or manual registration required.", "For support call ", "here", false, 0);
                    } else if (data.contains("2")) {
                        // Codes 2 to 5 each map to their own message, all with action 0, so
                        // clicking does nothing further.
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.vehicle_has_been_registered_txt), "", "", "", false, 0);
                    } else if (data.contains("3")) {
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.deviceid_already_exist_txt), "", "", "", false, 0);
                    } else if (data.contains("4")) {
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.communication_ip_not_exist_txt), "", "", "", false, 0);
                    } else if (data.contains("5")) {
                        Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), "The new company name already exists on the server!", "", "", "", false, 0);
                    } else {
                        // Action 3 makes the dialog's click close the whole app's activity
                        // stack once registration succeeded.
                        Return_WarmDialog(mContext.getResources().getString(R.string.congratulations_title), mContext.getResources().getString(R.string.add_success_txt), "", "", "", false, 3);
                    }
                } else {
                    // An empty reply sends message 3 and shows no dialog; the watchdog and
                    // progress dialog have already been dealt with above.
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    return;
                }
            } else {
                // Reached both for a missing body, where o is null, and for a transport failure.
                Return_WarmDialog(mContext.getResources().getString(R.string.attention_title), mContext.getResources().getString(R.string.operation_failed_please_check_the_network_txt), "", "", "", false, 0);
            }
        }
    }

    /**
     * Looks up a company by the registration number given at construction and stores the parsed
     * result in entity. Then, on the UI thread, it switches to the read-only layout with masked
     * details or back to the editable one.
     */
    private class GetCompanyInformationAsy extends AsyncTask {
        private String company_reg_no = null;

        /**
         * The number is captured on the UI thread when message 1 is handled.
         */
        public GetCompanyInformationAsy(String CompanyRegNo) {
            this.company_reg_no = CompanyRegNo;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A failed call or parse leaves no company, not the previous lookup's.
            entity = null;
            String nameSpace = "http://tempuri.org/";
            String methodName = "fn_GetCompanyInfoByName";
            String address = "https://www.truckconnect.example/AppWebService/Service1.asmx";
            String soapAction = nameSpace + methodName;
            SoapObject request = new SoapObject(nameSpace, methodName);
            PropertyInfo pi = new PropertyInfo();
            pi.setType(String.class);
            pi.setName("CompanyRegNo");
            // The number is trimmed only for the request; the input keeps its spaces.
            pi.setValue(company_reg_no.trim());
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            // The lookup uses a 40-second transport timeout, like the state request.
            HttpTransportSE transportSE = new HttpTransportSE(address, 40000);
            transportSE.debug = true;
            try {
                transportSE.call(soapAction, envelope);
            } catch (Exception e) {
                // On a transport failure entity stays null, so onPostExecute shows the editable
                // layout.
                return "net_error:" + e.getMessage();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String data = null;
            if (object != null) {
                data = object.getProperty(0).toString();
            }
            if (!TextUtils.isEmpty(data)) {
                InputStream stream = new ByteArrayInputStream(data.getBytes());
                try {
                    // A parse failure leaves entity null, which onPostExecute treats the same as
                    // no company found.
                    entity = XmlUtil.Pase_GetCompany(mContext, stream);
                } catch (Exception e) {
                }
            }

            // The returned text is not used by onPostExecute, which works only from entity.
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The input is checked again: if it was cleared while the lookup ran, the editable
            // layout is shown even when a company came back.
            String company_reg_text = company_reg_no_information_edittxt.getRequired_edittext().getText().toString();

            // A company was found and the number is still present, so the read-only layout is
            // prepared.
            if (entity != null && !TextUtils.isEmpty(company_reg_text)) {

                String mobile_phone_three_str = mobile_phone_three_information_edittxt.getRequired_edittext().getText().toString();
                String company_email_str = company_email_information_edittxt.getRequired_edittext().getText().toString();

                // Empties the editable company inputs; if the number is cleared later, the
                // editable layout comes back with these blank.
                company_name_information_edittxt.getRequired_edittext().setText("");

                company_email_information_edittxt.getRequired_edittext().setText("");
                company_telephone_information_edittxt.getRequired_edittext().setText("");


                contact_person_one_information_edittxt.getRequired_edittext().setText("");
                mobile_phone_one_information_edittxt.getRequired_edittext().setText("");

                contact_person_tow_information_edittxt.getRequired_edittext().setText("");
                mobile__phone_tow_information_edittxt.getRequired_edittext().setText("");

                contact_person_three_information_edittxt.getRequired_edittext().setText("");

                if (!TextUtils.isEmpty(mobile_phone_three_str)) {
                    mobile_phone_three_information_edittxt.getRequired_edittext().setText("");
                }

                if (TextUtils.isEmpty(company_email_str)) {
                    company_email_information_edittxt.getRequired_edittext().setText("");
                }

                company_city_information_edittxt.getRequired_edittext().setText("");

                company_address_street_information_edittxt.getRequired_edittext().setText("");

                postcode_information_edittxt.getRequired_edittext().setText("");

                // When the server gives a state, the spinner is reset to no selection and the
                // state text goes into the read-only field.
                if (entity != null && !TextUtils.isEmpty(entity.getState())) {
                    state_spinner.NoSelect();
                    disable_state_edittxt.getRequired_edittext().setText(entity.getState());
                }

                // The company name is shown in full; only the contact details are masked.
                disable_company_name_information_edittxt.getRequired_edittext().setText(entity.getCompanyName());

                String contact_person_one_str = "";
                if (!TextUtils.isEmpty(entity.getContactPerson1())) {
                    contact_person_one_str = entity.getContactPerson1();
                    // Names are masked by replacing their first and last characters with *, so
                    // Aminah becomes *mina*.
                    contact_person_one_str = "*" + contact_person_one_str.substring(1, contact_person_one_str.length() - 1) + "*";
                }
                disable_contact_person_one_information_edittxt.getRequired_edittext().setText(contact_person_one_str);

                String mobile_phone_one_str = "";
                if (!TextUtils.isEmpty(entity.getContactMobilePhone1())) {
                    mobile_phone_one_str = entity.getContactMobilePhone1();
                    // Phones keep all but their last three characters, so 0123456789 becomes
                    // 0123456***.
                    mobile_phone_one_str = mobile_phone_one_str.substring(0, (mobile_phone_one_str.length() - 3)) + "***";
                }
                disable_mobile_phone_one_information_edittxt.getRequired_edittext().setText(mobile_phone_one_str);


                String contact_person_tow_str = "";
                if (!TextUtils.isEmpty(entity.getContactPerson2())) {
                    contact_person_tow_str = entity.getContactPerson2();
                    // The second contact name is masked the same way as the first.
                    contact_person_tow_str = "*" + contact_person_tow_str.substring(1, contact_person_tow_str.length() - 1) + "*";
                }
                disable_contact_person_tow_information_edittxt.getRequired_edittext().setText(contact_person_tow_str);

                String mobile_phone_tow_str = "";
                if (!TextUtils.isEmpty(entity.getContactMobilePhone2())) {
                    mobile_phone_tow_str = entity.getContactMobilePhone2();
                    mobile_phone_tow_str = mobile_phone_tow_str.substring(0, (mobile_phone_tow_str.length() - 3)) + "***";
                }
                disable_mobile__phone_tow_information_edittxt.getRequired_edittext().setText(mobile_phone_tow_str);


                String contact_person_three_str = "";
                if (!TextUtils.isEmpty(entity.getContactPerson3())) {
                    contact_person_three_str = entity.getContactPerson3();
                    contact_person_three_str = "*" + contact_person_three_str.substring(1, contact_person_three_str.length() - 1) + "*";
                }
                disable_contact_person_three_information_edittxt.getRequired_edittext().setText(contact_person_three_str);

                String masked_mobile_phone_three_str = "";
                if (!TextUtils.isEmpty(entity.getContactMobilePhone3())) {
                    masked_mobile_phone_three_str = entity.getContactMobilePhone3();
                    masked_mobile_phone_three_str = masked_mobile_phone_three_str.substring(0, (masked_mobile_phone_three_str.length() - 3)) + "***";
                }
                disable_mobile_phone_three_information_edittxt.getRequired_edittext().setText(masked_mobile_phone_three_str);

                String masked_company_email_str = "";
                if (!TextUtils.isEmpty(entity.getCompanyEmal())) {
                    String mailbox = entity.getCompanyEmal().substring(0, entity.getCompanyEmal().indexOf("@"));
                    StringBuffer buffer = new StringBuffer();
                    if (!TextUtils.isEmpty(mailbox)) {
                        for (int mailboxindex = 0; mailboxindex < mailbox.length(); mailboxindex++) {
                            buffer.append("*");
                        }
                    }
                    // The kept part starts at the @ itself, which is why the @ survives in the
                    // masked value.
                    masked_company_email_str = entity.getCompanyEmal().substring(entity.getCompanyEmal().indexOf("@"), entity.getCompanyEmal().length());
                    masked_company_email_str = buffer.toString() + masked_company_email_str;
                }
                disable_company_email_information_edittxt.getRequired_edittext().setText(masked_company_email_str);

                String company_telephone_str = "";
                if (!TextUtils.isEmpty(entity.getOfficeTel())) {
                    company_telephone_str = entity.getOfficeTel();
                    // The office telephone is masked like the mobile phones, keeping all but the
                    // last three characters.
                    company_telephone_str = company_telephone_str.substring(0, (company_telephone_str.length() - 3)) + "***";
                }
                disable_company_telephone_information_edittxt.getRequired_edittext().setText(company_telephone_str);


                // Street, city and postcode are shown unmasked, and the submit task sends these
                // display values as they are.
                disable_company_address_street_information_edittxt.getRequired_edittext().setText(entity.getStreet());

                disable_company_city_information_edittxt.getRequired_edittext().setText(entity.getCity());

                disable_postcode_information_edittxt.getRequired_edittext().setText(entity.getPostCode());

                // Both country fields are reset to Malaysia whichever way the lookup ends.
                country_information_edittxt.getRequired_edittext().setText("Malaysia");
                disable_country_information_edittxt.getRequired_edittext().setText("Malaysia");

                // The layout switch comes last, after every read-only field is filled, so
                // onSaveInstanceState and onClick read complete values.
                enable_layout.setVisibility(View.GONE);
                disable_layout.setVisibility(View.VISIBLE);
            } else {
                // No company was found, or the number was cleared, so the editable layout is
                // shown.
                enable_layout.setVisibility(View.VISIBLE);
                disable_layout.setVisibility(View.GONE);

                // The read-only fields are emptied so they hold nothing from an earlier company if
                // that layout is shown again.
                disable_company_name_information_edittxt.getRequired_edittext().setText("");
                disable_contact_person_one_information_edittxt.getRequired_edittext().setText("");
                disable_mobile_phone_one_information_edittxt.getRequired_edittext().setText("");

                disable_contact_person_tow_information_edittxt.getRequired_edittext().setText("");
                disable_mobile__phone_tow_information_edittxt.getRequired_edittext().setText("");

                disable_contact_person_three_information_edittxt.getRequired_edittext().setText("");
                disable_mobile_phone_three_information_edittxt.getRequired_edittext().setText("");

                disable_company_email_information_edittxt.getRequired_edittext().setText("");
                disable_company_telephone_information_edittxt.getRequired_edittext().setText("");
                disable_company_address_street_information_edittxt.getRequired_edittext().setText("");
                disable_company_city_information_edittxt.getRequired_edittext().setText("");
                disable_postcode_information_edittxt.getRequired_edittext().setText("");
                country_information_edittxt.getRequired_edittext().setText("Malaysia");
                disable_country_information_edittxt.getRequired_edittext().setText("Malaysia");
            }
        }
    }


}
