/*
 * Read-only document screen: a WebView loads a bundled HTML asset with zoom enabled and long-press
 * swallowed, and the single back button finishes the activity through AppManager. As in
 * HomeActivity, onCreate posts message 0 to an inner handler that lazily builds a six-thread pool
 * and runs an AuthorityUpdateAsy task on it. onDestroy cancels that task, shuts the pool down and
 * drops any queued messages.
 */
package com.fennonex.mytruckregister.actvity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.fennonex.mytruckregister.R;

import io.github.mitalor.qrcodelib.util.AppManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LookWorldDocActiviy extends Authority_Base_Activity implements View.OnClickListener {

    private Button back_btn;
    private WebView office;
    private ExecutorService executorService;
    private AsyncTask Authority_asy = null;
    private LookWorldDoc_Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookworlddo_activity);
        startup();
        setOnClickListener();
        AppManager.getAppManager().addActivity(this);
        handler.sendEmptyMessage(0);
    }

    public void startup() {
        // The handler is created first because onCreate sends message 0 to it as soon as startup()
        // returns.
        handler = new LookWorldDoc_Handler(LookWorldDocActiviy.this);
        back_btn = findViewById(R.id.back_btn);
        office = findViewById(R.id.office);
        WebSettings webSettings = office.getSettings();
        // Overview mode zooms the loaded page out to fit the WebView width, and zoom support
        // together with the built-in controls lets the user zoom back in.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        office.loadUrl("file:///android_asset/result.htm");
        office.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the WebView's own long-press
                // behaviour does not start.
                return true;
            }
        });
        // This call must come after setOnLongClickListener, because setting a long-click listener
        // makes the view long-clickable again.
        office.setLongClickable(false);
    }

    public void setOnClickListener() {
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click lands here, and since only the back button is registered, the view id is not
        // checked.
        AppManager.getAppManager().finishActivity(LookWorldDocActiviy.this);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before its pool is shut down, and removeCallbacksAndMessages(null)
        // drops every pending message so that message 0 cannot start a task afterwards.
        super.onDestroy();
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
    }

    /**
     * 检测到新的版本号点击确定前往更新软件
     */
    @Override
    public void Update_Software_Yes() {
        // Clears only the inherited dialog reference and does not dismiss the dialog.
        if (update_software_dialog != null) {
            update_software_dialog = null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        // Falls back to the https store page when no app handles the market: URI.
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
    private class LookWorldDoc_Handler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are still queued, and
         * handleMessage then skips the work.
         */
        private WeakReference<LookWorldDocActiviy> weakReferences;

        public LookWorldDoc_Handler(LookWorldDocActiviy activity) {
            weakReferences = new WeakReference<LookWorldDocActiviy>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LinkedBlockingDeque<Runnable> blockingQueue = new LinkedBlockingDeque<>(Integer.MAX_VALUE);
            LookWorldDocActiviy activity = weakReferences.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        /*核对授权检测版本更新*/
                        if (activity.executorService == null) {
                            // With a queue of Integer.MAX_VALUE capacity, the pool stays at its
                            // six core threads and extra tasks wait in the queue.
                            activity.executorService = new ThreadPoolExecutor(6, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, blockingQueue);
                        }
                        activity.Authority_asy = new AuthorityUpdateAsy().executeOnExecutor(activity.executorService);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
