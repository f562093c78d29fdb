/*
 * Home screen that, once created, posts message 0 to its own Home_Handler, which lazily builds a
 * thread pool and runs an AuthorityUpdateAsy task on it. While the activity is started, an
 * accelerometer listener built around the same handler feeds ORIENTATION_MESSAGE values back to
 * it, and the handler locks the screen to portrait for two angle ranges. The scan button opens
 * ScanActivity, while the exit button and the back key leave through a custom-scheme URI.
 * onDestroy undoes all of it: it cancels the task, shuts the pool down, drops pending messages and
 * removes the sensor listener.
 */
package com.fennonex.mytruckregister.actvity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.tool.OrientationSensorListener;

import io.github.mitalor.qrcodelib.util.AppManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends Authority_Base_Activity implements View.OnClickListener {

    private Button exit_btn, scan_qr_btn;
    /**
     * Stays null until the first message 0 builds it, and is shut down and nulled again in
     * onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Holds the AsyncTask returned by executeOnExecutor so that onDestroy can cancel it with
     * interruption.
     */
    private AsyncTask Authority_asy = null;
    private Home_Handler handler = null;
    private Sensor sensor;
    private SensorManager sm;
    private OrientationSensorListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // startup() must come first, because the sendEmptyMessage call below and onStart both use
        // the handler it creates.
        startup();
        setOnClickListener();
        AppManager.getAppManager().addActivity(this);
        // The message is queued rather than handled inline, so the task starts only after onCreate
        // has returned.
        handler.sendEmptyMessage(0);
    }

    /**
     * 初始化
     */
    public void startup() {
        handler = new Home_Handler(HomeActivity.this);
        exit_btn = findViewById(R.id.exit_btn);
        scan_qr_btn = findViewById(R.id.scan_qr_btn);
    }

    public void setOnClickListener() {
        exit_btn.setOnClickListener(this);
        scan_qr_btn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 初始化SensorManager和Sensor对象
        sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // 加速度感应器
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 定义加速度传感器监听器
        listener = new OrientationSensorListener(handler);
        // 注册加速度传感器监听器
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Stop listening while the screen is not visible; onStart() registers a new listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sm.unregisterListener(listener, sensor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled before the pool that runs it is shut down, and all queued messages
        // are then dropped so that neither message 0 nor an orientation message is handled after
        // destruction.
        if (Authority_asy != null) {
            Authority_asy.cancel(true);
            Authority_asy = null;
        }

        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // 判断加速度传感器是否为空，如非空则撤销监听器
        if (sm != null) {
            sm.unregisterListener(listener, sensor);
            sm = null;
            sensor = null;
        }
    }

    /**
     * 处理返回回退事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled here; auto-repeat events with a repeat
        // count above 0 fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppManager.getAppManager().finishActivity(HomeActivity.this);
            // If no installed app handles the custom scheme, startActivity throws and the
            // exception is swallowed, so this activity still finishes but no next screen opens.
            try {
                String returnUrl = "exampleapp://app-login";
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                startActivity(mIntent);
            } catch (Exception e) {
            }
            // Returning true consumes the key so that the default back behaviour does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按钮点击事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_btn:
                // Unlike the back key, which finishes only this activity, the exit button calls
                // AppManager.finishAllActivity() before opening the same URI.
                AppManager.getAppManager().finishAllActivity();
                try {
                    String returnUrl = "exampleapp://app-login";
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                    startActivity(mIntent);
                } catch (Exception e) {
                }
                break;
            case R.id.scan_qr_btn:
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ScanActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 检测到新的版本号点击确定前往更新软件
     */
    @Override
    public void Update_Software_Yes() {
        // This clears only the reference to the inherited update_software_dialog; nothing in this
        // method dismisses the dialog.
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        // resolveActivity returns null when no app handles the market: scheme; the same intent is
        // then pointed at the https store page instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * 检测到新的版本号点击取消不更新软件
     */
    @Override
    public void Update_Software_No() {
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
    }

    /**
     * 同意授权后的写入权限回调
     */
    @Override
    public void Submit_Storage() {

    }

    /**
     * 拒绝授权后的写入权限回调
     */
    @Override
    public void Cancel_Storage() {

    }

    /**
     * Activity内部Handler类，通过弱引用获取Activity
     */
    private class Home_Handler extends Handler {

        /**
         * The weak reference keeps a queued message from holding a destroyed activity reachable,
         * and messages that arrive after it is collected are ignored.
         */
        private WeakReference<HomeActivity> weakReferences;

        public Home_Handler(HomeActivity activity) {
            weakReferences = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new queue is created for every message, but it is only handed over when the pool
            // is first built.
            LinkedBlockingDeque<Runnable> blockingQueue = new LinkedBlockingDeque<>(Integer.MAX_VALUE);
            HomeActivity activity = weakReferences.get();
            if (activity != null) {
                switch (msg.what) {
                    case OrientationSensorListener.ORIENTATION_MESSAGE:
                        int arg = msg.arg1;
                        // Angles strictly between 45 and 135 or between 225 and 315, such as 90 or
                        // 270, force portrait. Values such as 0, 180 or exactly 45 leave the
                        // requested orientation unchanged.
                        if (arg > 45 && arg < 135) {
                            HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (arg > 225 && arg < 315) {
                            HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                    case 0:
                        /*核对授权检测版本更新*/
                        if (activity.executorService == null) {
                            // The pool has six core threads and a queue of Integer.MAX_VALUE
                            // capacity. ThreadPoolExecutor adds threads beyond the core only when
                            // the queue refuses a task, so in practice extra tasks wait in the
                            // queue rather than getting new threads.
                            activity.executorService = new ThreadPoolExecutor(6,
                                    Integer.MAX_VALUE, 60L,
                                    TimeUnit.SECONDS, blockingQueue);
                        }
                        // If message 0 arrives again, the pool is reused, but a new task starts
                        // and replaces the stored reference.
                        activity.Authority_asy = new AuthorityUpdateAsy().executeOnExecutor(activity.executorService);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
