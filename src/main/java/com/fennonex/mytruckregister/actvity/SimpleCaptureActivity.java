/*
 * Scans a QR code, decrypts its hex text with AES and, if the plaintext has enough non-empty
 * fields, stores it in MyApplication and opens ScanResultActivity with it; otherwise it shows a
 * warning dialog whose button opens the dialer. An accelerometer listener, active from onStart to
 * onStop, feeds SimpleHandler, which requests portrait when the device is held sideways. The same
 * handler runs the delayed finish and the dialog auto-close.
 */
package com.fennonex.mytruckregister.actvity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrefen.simplestyledialog.NoOKStyleDialog;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.application.MyApplication;
import com.fennonex.mytruckregister.tool.OrientationSensorListener;

import io.github.mitalor.qrcodelib.CaptureActivity;
import io.github.mitalor.qrcodelib.aescrypt.AESCrypt;
import io.github.mitalor.qrcodelib.util.AppManager;

/**
 * 非拍照扫描
 * 
 */
public class SimpleCaptureActivity extends CaptureActivity {

	protected Activity mActivity = this;

	private int REQUEST_CODE_QRCODE = 25;

	/**
	 * Created with the activity, so it runs on the thread that constructed it. It serves the
	 * orientation listener and every delayed task in this class.
	 */
	private SimpleHandler handler = new SimpleHandler();

	private SensorManager sm;

	private OrientationSensorListener listener;
	private Sensor sensor;
	private NoOKStyleDialog simple_style_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(SimpleCaptureActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listener and sensor are rebuilt on each start and unregistered in onStop, so orientation
		// updates arrive only while the activity is visible.
		this.sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sm.unregisterListener(listener, sensor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sm is null if onStart never ran; nulling it here makes a second call a no-op.
		if (null != sm) {
			sm.unregisterListener(listener, sensor);
			sm = null;
			sensor = null;
		}
	}

	/**
	 * 处理扫描结果
	 *
	 * @param result
	 */
	@Override
	protected void handleResult(String result) {
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(mActivity, R.string.scan_failed, Toast.LENGTH_SHORT)
					.show();
			// Delayed about 2000 ms so the toast can be read before the activity finishes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		} else {
			// 解密
			result = result.trim();
			String keyStr = "AES_KEY_PLACEHOLDER_32_CHARACTER";
			try {
				// Any exception from hex parsing or decrypting goes to the catch below, which
				// gives the not-production message rather than the invalid one.
				byte[] encrypted = AESCrypt.parseHexStr2Byte(result);
				byte[] original = AESCrypt.decrypt(encrypted, keyStr);
				String originalStr = new String(original);

				String[] DecryptResultArray = null;
				// If the plaintext contains any '#', that is the separator; otherwise CRLF is
				// used. String.split drops trailing empty fields, so "a#b#c#d#e###" yields five
				// elements and fails the length check below.
				if(originalStr.contains("#")){
					DecryptResultArray = originalStr.split("#");
				}else{
					DecryptResultArray = originalStr.split("\r\n");
				}

				// Eight fields are required although only the first five are read, so a plaintext
				// with seven non-empty fields still fails.
				if (DecryptResultArray == null ||  DecryptResultArray.length < 8) {
					WarmDialog(getResources().getString(R.string.attention_title),getResources().getString(R.string.check_qr_code_invalid_txt),"","","",false,0);
					return;
				}


				String vin = DecryptResultArray[0];
				String model = DecryptResultArray[1];
				String deviceId = DecryptResultArray[2];
				String ccidNo = DecryptResultArray[3];
				String serverIp = DecryptResultArray[4];

				if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(model)
						|| TextUtils.isEmpty(deviceId)
						|| TextUtils.isEmpty(ccidNo) || TextUtils.isEmpty(serverIp)) {

					WarmDialog(getResources().getString(R.string.attention_title),getResources().getString(R.string.check_qr_code_invalid_txt),"","","",false,0);
					return;
				}
				// The whole decrypted text, not just the checked fields, is stored on the
				// application object and also passed as the "return_value" extra.
				MyApplication myApplication = (MyApplication)getApplicationContext();
				myApplication.setScanQCodeStr(originalStr);
				Intent intent = new Intent(SimpleCaptureActivity.this,
						ScanResultActivity.class);
				Bundle b = new Bundle();
				b.putString("return_value", originalStr);
				intent.putExtras(b);
				startActivity(intent);
			} catch (Exception e) {
				WarmDialog(getResources().getString(R.string.attention_title),getResources().getString(R.string.check_qr_code_is_not_production_txt),"","","",false,0);
				return;
			}
		}
	}


	/**
	 * Replaces any open dialog with a new one whose text-view click opens the dialer; exceptions
	 * from dismiss and show are swallowed. With isAutoClose true, the dialog is dismissed 5000 ms
	 * later through the shared handler. Every call in this class passes false and 0.
	 */
	public void WarmDialog(String str_title ,String mDialogmessage_one_Str,String mDialogmessage_tow_Str,String dialog_textView_three_left_Str,String dialog_textView_three_right_Str,boolean isAutoClose,int action) {
		if(simple_style_dialog != null ){
			try{
				simple_style_dialog.dismiss();
			}catch (Exception ex){

			}
			simple_style_dialog =null;
		}
		simple_style_dialog = new NoOKStyleDialog(this).setTitle(str_title)
				.setMessage(mDialogmessage_one_Str, mDialogmessage_tow_Str,dialog_textView_three_left_Str,dialog_textView_three_right_Str,action)
				.setTextViewClick(getResources().getString(R.string.text_yes), new NoOKStyleDialog.OnSimpleClickListener() {
					@Override
					public void OnClickHere(NoOKStyleDialog simpleStyleDialog,int action) {
						callPhone("+60300000000");
					}

					@Override
					public void onClick(NoOKStyleDialog simpleStyleDialog) {
					}
				});
		try{
			simple_style_dialog.show();
		}catch (Exception ex){

		}
		if (isAutoClose) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						simple_style_dialog.dismiss();
					}catch (Exception ex){

					}
					handler.removeCallbacks(this);
				}
			}, 5000);
		}
	}
	 /**
	 * 拨打电话
	 * @param phoneNum 电话号码
	 */
	public void callPhone(String phoneNum) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);
	}

	private class SimpleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The ranges are exclusive: 90 or 270 request portrait, while 0, 45, 135 or 180 leave
			// the requested orientation unchanged.
			if (msg.what == OrientationSensorListener.ORIENTATION_MESSAGE) {
				int val = msg.arg1;
				// 横向握持时仍固定为竖屏
				if (val > 45 && val < 135) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (val > 225 && val < 315) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

	}
}
