/*
 * Holds app-wide values: a device type tag, preference file and key names, fixed web addresses, ad
 * link markers, and storage paths built on the external storage root. The non-final statics, such
 * as the login model, flags and identifiers, are global mutable state shared by whatever code
 * assigns them.
 */
package com.lanrovia.gxclz.app;

import android.os.Environment;

import com.lanrovia.gxclz.model.LoginUserModel;

public class SystemConfig {
	public static final String DEVICETYPE = "ad";// 设备类型
	public static final String MOBILE_4G = "http://wap.gd.10086.cn/wap2012/4g/tc/";
	public static final String MOBILE_LLKC = "http://wap.gd.10086.cn/nwap/products/productDetail/query.jsps?commCode=LLKC&typeNo=web&typeName=%E4%B8%8A%E7%BD%91";
	public static final String MOBILE_LLDJB = "http://wap.gd.10086.cn/nwap/products/productDetail/query.jsps?commCode=GRPSDIEJIA&typeNo=web&typeName=%E4%B8%8A%E7%BD%91";
	public static final String MOBILE_LLTC = "http://wap.gd.10086.cn/nwap/products/productDetail/query.jsps?commCode=XSJLL&typeNo=web&typeName=%E4%B8%8A%E7%BD%91";
	public static final String ADLINK_MOBILE = "GoTo:MobileArea";
	public static final String ADLINK_SPEC = "GoTo:NewYearShoppingArea";
	public static final String DOWNLOAD_PATH = "gxclz";
	public static final String PREFERENCES_NAME = "zqgxclz";
	public static final String ACCOUNT = "account";
	public static final String PSW = "psw";

	/**
	 * Not final and never set here, so these stay null until assigned at runtime.
	 */
	public static String ACTKEY;
	public static String IMEI; // 手机的唯一标识号

	public static LoginUserModel loginUserModel;
	/**
	 * Evaluated once, when the class loads. BASE_PATH ends in a slash so later parts append
	 * directly, giving root + "/gxclz/" and then root + "/gxclz/cache/images/".
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String BASE_PATH = SD_PATH +"/"+ DOWNLOAD_PATH+"/";
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	public static final String DOWNLOAD_NAME = "gxclz.apk"; // 下载APK的文件名
	/**
	 * Mutable flags that start as false and are changed from outside this class.
	 */
	public static boolean hasNewVersion = false;
	public static boolean isLogin = false;
}
