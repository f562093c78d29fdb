/*
 * Scans a QR code, either live through ScanView or from a gallery image decoded with
 * BarcodeReader, and sends both kinds of result through showResult. showResult turns the hex text
 * into bytes, AES-decrypts it with a fixed key and splits it into fields. If there are at least
 * eight fields and the first five are non-empty, it stores the text in MyApplication and hands it
 * to ScanResultActivity; otherwise WarmDialog shows a warning whose link opens the dialer. The
 * camera opens on resume and closes on pause, and permission results either restart scanning or
 * open the image picker.
 */
package com.fennonex.mytruckregister.actvity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenrefen.simplestyledialog.NoOKStyleDialog;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.application.MyApplication;
import com.fennonex.mytruckregister.tool.OrientationSensorListener;

import io.github.mitalor.qrcodelib.aescrypt.AESCrypt;
import io.github.mitalor.qrcodelib.util.AppManager;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.code.BarcodeReader;
import me.devilsen.czxing.code.CodeResult;
import me.devilsen.czxing.compat.ActivityCompat;
import me.devilsen.czxing.compat.ContextCompat;
import me.devilsen.czxing.util.BitmapUtil;
import me.devilsen.czxing.util.SoundPoolUtil;
import me.devilsen.czxing.view.ScanListener;
import me.devilsen.czxing.view.ScanView;

public class ScanActivity extends Authority_Base_Activity implements View.OnClickListener, ScanListener, ScanListener.AnalysisBrightnessListener {
    /**
     * These request codes route replies back: the two permission codes go to
     * onRequestPermissionsResult and the image code goes to onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int PERMISSIONS_REQUEST_STORAGE = 2;
    private static final int CODE_SELECT_IMAGE = 100;
    private ScanView mScanView;
    private SimpleHandler handler;
    private SoundPoolUtil mSoundPoolUtil;
    /**
     * At most one warning dialog is kept, because WarmDialog dismisses the previous one before
     * building the next.
     */
    private NoOKStyleDialog simple_style_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The handler is created on the main thread in onCreate, so it is bound to the main looper
        // and its delayed runnables run on the UI thread.
        handler = new SimpleHandler();
        AppManager.getAppManager().addActivity(this);
        Button back_btn = findViewById(R.id.back_btn);
        Button choose_qrcode_from_alburm_btn = findViewById(R.id.choose_qrcode_from_alburm_btn);
        mScanView = findViewById(R.id.surface_customize_view_scan);
        back_btn.setOnClickListener(this);
        choose_qrcode_from_alburm_btn.setOnClickListener(this);

        mScanView.setScanListener(this);
        mScanView.setAnalysisBrightnessListener(this);

        mSoundPoolUtil = new SoundPoolUtil();
        mSoundPoolUtil.loadDefault(this);

        // This asks only when the camera permission is missing. onResume opens the camera
        // regardless, and a later grant opens it again in onRequestPermissionsResult.
        requestCameraPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScanView.openCamera();
        mScanView.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanView.stopScan();
        mScanView.closeCamera();
    }

    @Override
    protected void onDestroy() {
        // The scan view and the sound pool are released before super.onDestroy, after onPause has
        // already stopped scanning and closed the camera.
        mScanView.onDestroy();
        mSoundPoolUtil.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.choose_qrcode_from_alburm_btn:
                requestStoragePermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanSuccess(String result, BarcodeFormat format) {
        // The sound plays before any validation, so it also plays for codes that showResult later
        // rejects.
        mSoundPoolUtil.play();
        showResult(result);
    }

    public void showResult(String result) {
        // A null or empty result shows a toast and closes the screen 2000 ms later through the
        // handler; no dialog is shown in this case.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, R.string.scan_failed, Toast.LENGTH_SHORT).show();
            /*** * 延迟2s */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScanActivity.this.finish();
                }
            }, 2000);
        } else {
            String hex_str = result.trim();
            try {
                // Any failure from here on, such as text that is not valid hex or data that does
                // not decrypt with this key, falls into the catch. The catch shows a different
                // message from the one used by the field checks below.
                byte[] encryptedData = AESCrypt.parseHexStr2Byte(hex_str);
                byte[] decryptedData = AESCrypt.decrypt(encryptedData, "YOUR_AES_KEY_PLACEHOLDER");
                // Building the String without a charset decodes the plaintext with the platform
                // default charset.
                String decrypted_str = new String(decryptedData);
                String[] content_data;
                // A '#' takes precedence when present, and only text without any '#' is split on
                // CRLF. String.split drops trailing empty fields, so "a#b#c#d#e#f#g#h" gives 8
                // fields, while "a#b#c#d#e#f#g#" gives 7 and is rejected.
                if (decrypted_str.contains("#")) {
                    content_data = decrypted_str.split("#");
                } else {
                    content_data = decrypted_str.split("\r\n");
                }
                // Fewer than eight fields is treated as an invalid code, and the screen stays open
                // with the warning shown.
                if (content_data == null || content_data.length < 8) {
                    WarmDialog(getResources().getString(R.string.attention_title), getResources().getString(R.string.check_qr_code_invalid_txt), "", "", "", false, 0);
                    return;
                }
                String vin = content_data[0];
                String model = content_data[1];
                String device_id = content_data[2];
                String ccid_no = content_data[3];
                String server_ip = content_data[4];
                // The first five fields (VIN, model, device id, CCID number, server IP) must be
                // non-empty. The remaining fields are not checked here.
                if (TextUtils.isEmpty(vin)
                        || TextUtils.isEmpty(model)
                        || TextUtils.isEmpty(device_id)
                        || TextUtils.isEmpty(ccid_no)
                        || TextUtils.isEmpty(server_ip)) {
                    WarmDialog(getResources().getString(R.string.attention_title), getResources().getString(R.string.check_qr_code_invalid_txt), "", "", "", false, 0);
                    return;
                }
                ((MyApplication) getApplicationContext()).setScanQCodeStr(decrypted_str);
                Intent intent = new Intent(ScanActivity.this, ScanResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("return_value", decrypted_str);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                WarmDialog(getResources().getString(R.string.attention_title), getResources().getString(R.string.check_qr_code_is_not_production_txt), "", "", "", false, 0);
            }
        }
    }

    @Override
    public void onOpenCameraError() {
        Log.e("onOpenCameraError", "onOpenCameraError");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == CODE_SELECT_IMAGE) {
            //select image success
            decodeImage(data);
        }
    }

    private void decodeImage(Intent data) {
        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            return;
        }

        // Looks up the file path behind the picked content URI through the MediaStore DATA column.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor == null) {
            return;
        }
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // An empty cursor or a missing DATA column gives a null path, and the cursor is closed
        // before any decoding.
        String imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();

        Bitmap bitmap = BitmapUtil.getDecodeAbleBitmap(imagePath);
        // An image that cannot be decoded, or one with no code, ends here with at most a log line.
        // Only a found code reaches showResult, the same path a camera scan takes.
        if (bitmap == null) {
            return;
        }

        CodeResult result = BarcodeReader.getInstance().read(bitmap);
        if (result == null) {
            Log.e("Scan >>> ", "no code");
            return;
        }
        Log.e("Scan >>> ", result.getText());
        showResult(result.getText());
    }

    @Override
    public void onAnalysisBrightness(boolean isDark) {
        // Only logs the brightness state; no flashlight is switched here.
        if (isDark) {
            Log.d("analysisBrightness", "您处于黑暗的环境，建议打开手电筒");
        } else {
            Log.d("analysisBrightness", "正常环境，如果您打开了手电筒，可以关闭");
        }
    }

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    private void requestStoragePermission() {
        // If read access to storage is already granted, the picker opens at once. Otherwise
        // onRequestPermissionsResult opens it once the user grants access, so no second tap is
        // needed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE);
        } else {
            Intent picIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(picIntent, CODE_SELECT_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults array means the request was interrupted, and it is handled the
            // same as a denial: nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScanView.openCamera();
                mScanView.startScan();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent picIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picIntent, CODE_SELECT_IMAGE);
            }
        } else {
            // Request codes that this class does not issue are passed on to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 自定义一个警告弹窗
    public void WarmDialog(String Title, String mDialogmessage_one_Str, String mDialogmessage_tow_Str, String dialog_textView_three_left_Str, String dialog_textView_three_right_Str, boolean isAutoClose, final int action) {
        // 解决Can't create handler inside thread that has not called Looper.prepare(): a call from
        // another thread (the scanner's worker) is handed to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the whole call with the same arguments to the main thread and returns, so
            // everything below runs only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WarmDialog(Title, mDialogmessage_one_Str, mDialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, isAutoClose, action);
                }
            });
            return;
        }
        if (simple_style_dialog != null) {
            // Errors from dismiss, for example when the dialog's window is already gone, are
            // swallowed so that a new dialog can still be built.
            try {
                Log.d("关闭2222", "走没走");
                simple_style_dialog.dismiss();
            } catch (Exception e) {
            }
            simple_style_dialog = null;
        }
        simple_style_dialog = new NoOKStyleDialog(ScanActivity.this)
                .setTitle(Title)
                .setMessage(mDialogmessage_one_Str, mDialogmessage_tow_Str, dialog_textView_three_left_Str, dialog_textView_three_right_Str, action)
                .setTextViewClick(getResources().getString(R.string.text_yes), new NoOKStyleDialog.OnSimpleClickListener() {
                    @Override
                    public void onClick(NoOKStyleDialog simpleStyleDialog) {
                        Log.d("关闭", "走没走");
                    }

                    @Override
                    public void OnClickHere(NoOKStyleDialog simpleStyleDialog, int action) {
                        Log.d("关闭", "走没走");
                        callPhone("+10005550100");
                    }
                });
        // show() can throw when the activity window is no longer valid, for example while the
        // activity is finishing; that exception is swallowed.
        try {
            simple_style_dialog.show();
        } catch (Exception e) {
        }
        // The delayed dismiss uses the shared handler and the current simple_style_dialog.
        if (isAutoClose) {
            /*** * 延迟5s */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("关闭111", "走没走");
                        simple_style_dialog.dismiss();
                    } catch (Exception e) {
                    }
                    handler.removeCallbacks(this);
                }
            }, 5000);
        }
    }

    public void callPhone(String phoneNum) {
        // ACTION_DIAL only fills the number into the dialer, and the user must still place the
        // call, so no call permission is needed.
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL);
        myIntentDial.setData(Uri.parse("tel:" + phoneNum));
        startActivity(myIntentDial);
    }

    /**
     * 拒绝授权后的写入权限回调
     */
    @Override
    public void Cancel_Storage() {

    }

    /**
     * 同意授权后的写入权限回调
     */
    @Override
    public void Submit_Storage() {

    }

    /**
     * Both update callbacks do nothing on this screen.
     */
    @Override
    public void Update_Software_Yes() {

    }

    @Override
    public void Update_Software_No() {

    }

    /**
     * Message 1 shows the invalid-code warning. ORIENTATION_MESSAGE forces portrait when arg1 is
     * strictly between 45 and 135 or between 225 and 315, such as 100, and leaves the orientation
     * as it is for values such as 0 or 180.
     */
    private class SimpleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    WarmDialog(getResources().getString(R.string.attention_title), getResources().getString(R.string.check_qr_code_invalid_txt), "", "", "", false, 0);
                    break;
                case OrientationSensorListener.ORIENTATION_MESSAGE:
                    int arg = msg.arg1;
                    if (arg > 45 && arg < 135) {
                        ScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (arg > 225 && arg < 315) {
                        ScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
