/*
 * Shows one goods datum as a large picture loaded by Picasso plus its HTML description in a
 * WebView; SpecGoodsDetailActivity.getHtmlData wraps the description first. updateDetail stores
 * the datum and draws it only if the views exist. onCreateView draws whatever datum is stored, and
 * onDestroyView drops the view references, so later updates are only stored.
 */
package com.lanrovia.gxclz.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.SpecGoodsDetailActivity;
import com.lanrovia.gxclz.bean.DatumGoodsDetail;
import com.squareup.picasso.Picasso;

/**
 * 商品详情：大图和图文描述。
 * The last datum is kept, so the detail shows again whenever the view is recreated (tab switch),
 * and a datum that arrives before the view exists is shown once it does.
 */
public class GoodsDetailFragment extends BaseFragment {

	private ImageView iv_goods_detail;
	private WebView wv_goods_detail;

	private DatumGoodsDetail mGoodsDetail;

	public GoodsDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
		iv_goods_detail = (ImageView) view.findViewById(R.id.iv_goods_detail);
		wv_goods_detail = (WebView) view.findViewById(R.id.wv_goods_detail);
		wv_goods_detail.getSettings().setDefaultTextEncodingName("UTF-8");
		// TEXT_AUTOSIZING exists only from KitKat on, so earlier versions fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv_goods_detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wv_goods_detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// Draws a datum that was delivered while the view did not exist.
		if (mGoodsDetail != null) {
			showDetail();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the views is what tells updateDetail that there is nothing to draw into.
		iv_goods_detail = null;
		wv_goods_detail = null;
	}

	public void updateDetail(DatumGoodsDetail goods_detail) {
		mGoodsDetail = goods_detail;
		// A null datum replaces the stored one but leaves the current display unchanged.
		if (iv_goods_detail != null && goods_detail != null) {
			showDetail();
		}
	}

	private void showDetail() {
		// Both views and mGoodsDetail must be non-null here, and both callers check this before
		// calling.
		Picasso.with(getActivity()).load(mGoodsDetail.getOriginalImg()).into(iv_goods_detail);
		wv_goods_detail.loadDataWithBaseURL(null, SpecGoodsDetailActivity.getHtmlData(mGoodsDetail.getGoodsDesc()),
				"text/html", "UTF-8", null);
	}
}
