/*
 * Everything here is process-wide. onCreate stores the instance for getInstance, builds the one
 * Volley queue that both addToRequestQueue forms feed, starts the universal image loader, and
 * fills SystemConfig.IMEI and ACTKEY before any screen runs. Each request carries a tag, so
 * cancelPendingRequests can drop a whole group at once. getCategorys never returns null because
 * setCategorys replaces null with an empty list.
 */
package com.lanrovia.gxclz;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.DatumCategory;
import com.lanrovia.gxclz.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application singleton: owns the Volley request queue, initialises the image loader and the
 * device key, and caches the first-level categories and the last category/brand choice.
 */
public class BaseApplication extends Application {
	/** Tag given to requests queued without one. */
	public static final String TAG = "BaseApplication";

	/**
	 * Null until onCreate runs, so getInstance returns null to any call made before then.
	 */
	private static BaseApplication instance;

	private RequestQueue mRequestQueue;
	/** 一级分类缓存，从不为null */
	private List<DatumCategory> categorys = new ArrayList<DatumCategory>();
	/** 最后点击的分类名 */
	private String lastClick;
	/** 最后选择的品牌名 */
	private String lastBrand;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// IMEI must be set before ACTKEY, because ACTKEY is derived from it together with an empty
		// login value.
		SystemConfig.IMEI = NetUtils.getImei(this);
		// 未登录时的激活码，登录/退出时再更新
		SystemConfig.ACTKEY = NetUtils.getActKey("", SystemConfig.IMEI);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Creates a queue from the application context only if onCreate has not already made one.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests together with the untagged ones.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/** 根据TAG取消请求 */
	public void cancelPendingRequests(Object tag) {
		// Before the queue exists there is nothing to cancel, so the call does nothing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public List<DatumCategory> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<DatumCategory> categorys) {
		// Keeps categorys non-null. A non-null list is stored as given rather than copied, so
		// later changes by the caller show through here.
		this.categorys = categorys != null ? categorys : new ArrayList<DatumCategory>();
	}

	public String getLastClick() {
		return lastClick;
	}

	public void setLastClick(String lastClick) {
		this.lastClick = lastClick;
	}

	public String getLastBrand() {
		return lastBrand;
	}

	public void setLastBrand(String lastBrand) {
		this.lastBrand = lastBrand;
	}
}
