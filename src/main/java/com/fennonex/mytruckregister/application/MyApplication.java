/*
 * Holds process-wide state: a static instance and context set in onCreate, a cached thread pool,
 * the last decrypted QR text written by SimpleCaptureActivity, and a bitmap slot. It also holds
 * string constants for a web service endpoint and its operation names.
 */
package com.fennonex.mytruckregister.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application Class. Used to share information between domains.
 *
 */
public class MyApplication extends Application {

	/**
	 * Namespace and URL of the web service; the fn_ constants below are operation-name strings for
	 * it.
	 */
	public static final String WS_NAMESPACE = "http://tempuri.org/";
	//服务器域名
	public static final String IES_WEBSERVICE_URL = "http://www.truckservice.example/AppWebService/Service1.asmx";
	//获取州信息
	public static final String fn_GetStateInfo = "fn_GetStateInfo";
	//获取车辆扫码信息
	public static final String fn_CheckInstallQRCode = "fn_CheckInstallQRCode";
	//忘记APP密码
	public static final String fn_ForgetPasswordByTruck = "fn_ForgetPasswordByTruck";

	public static final String fn_GetCompanyInfoByName  = "fn_GetCompanyInfoByName";

	//验证注册是否存在
	public static final String fn_TruckLogin  = "fn_TruckLogin";


	//获取车辆信息网络
	public static final String fn_GetTruckAccountInfo = "fn_GetTruckAccountInfo";
	//车辆注册
	public static final String fn_AddTruckAccountInfo = "fn_AddTruckAccountInfo";
	//车辆修改信息
	public static final String fn_UpdateTruckAccountInfo = "fn_UpdateTruckAccountInfo";




	/**
	 * These static references stay null until onCreate runs, so getInstance and getContext cannot
	 * be relied on before the application is created.
	 */
	static MyApplication instance;
	private String token;
	ExecutorService cachedThreadPool = null;
	private static Context mContext;
	private String ScanQCodeStr = null;
	private Bitmap bitmap = null;

	public ExecutorService getCachedThreadPool() {
		return cachedThreadPool;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static  MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext =this;
		// A cached pool creates threads on demand and reuses idle ones. getCachedThreadPool
		// returns null until this line has run.
		cachedThreadPool = Executors.newCachedThreadPool();
	}

	public String getScanQCodeStr() {
		return ScanQCodeStr;
	}

	public void setScanQCodeStr(String scanQCodeStr) {
		ScanQCodeStr = scanQCodeStr;
	}

	public static Context getContext(){
		return mContext;
	}
}
