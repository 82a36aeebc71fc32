/*
 * Shows one product's detail screen. The goods_id comes from the launching intent and is sent in a
 * Volley request that is parsed into a GoodsDetailBean, and the response then fills the views.
 * mGoodsDetail stays null until a response carries a non-null datum, and the collect, cart and
 * quantity buttons check it before acting. The quantity in amount starts at 1, is changed by the
 * plus and minus buttons, and is passed to the cart call.
 */
package com.lanrovia.gxclz.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.DatumGoodsDetail;
import com.lanrovia.gxclz.bean.GoodsDetailBean;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.utils.GoodsUtils;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

public class SpecGoodsDetailActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_goods_pic)
	private ImageView iv_goods_pic;
	@ViewInject(R.id.tv_goods_name)
	private TextView tv_goods_name;
	@ViewInject(R.id.tv_goods_place)
	private TextView tv_goods_place;
	@ViewInject(R.id.tv_goods_price)
	private TextView tv_goods_price;
	@ViewInject(R.id.tv_goods_specifications)
	private TextView tv_goods_specifications;
	@ViewInject(R.id.tv_inventory)
	private TextView tv_inventory;
	@ViewInject(R.id.et_cart_goods_count)
	private TextView et_cart_goods_count;
	@ViewInject(R.id.layout_comment)
	private LinearLayout layout_comment;
	@ViewInject(R.id.layout_detail)
	private LinearLayout layout_detail;
	@ViewInject(R.id.rgroup_detail)
	private RadioGroup rgroup_detail;
	@ViewInject(R.id.layout_rank)
	private LinearLayout layout_rank;
	@ViewInject(R.id.iv_goods_detail)
	private ImageView iv_goods_detail;
	@ViewInject(R.id.wv_goods_detail)
	private WebView wv_goods_detail;
	
	private LoadingDialog mLoadingDialog;
	/**
	 * Set only in updateView and null before that, so it tells the click handlers whether data has
	 * loaded.
	 */
	private DatumGoodsDetail mGoodsDetail;
	/**
	 * Quantity for the cart. The minus button keeps it at 1 or more, and the plus button in the
	 * shown code puts no upper bound on it.
	 */
	private int amount = 1;
	
	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_spec);
		// This must run after setContentView and before any annotated field is used, or those
		// fields are still null.
		ViewUtils.inject(this);
		tv_title.setText("商品详情");
		
		mLoadingDialog = LoadingDialog.create(mContext, getResources().getString(R.string.loading));
		// Defaults to -1 when the extra is absent, and that value is still sent as goods_id in the
		// request.
		int goods_id = getIntent().getIntExtra("goods_id", -1);
		wv_goods_detail.getSettings().setDefaultTextEncodingName("UTF-8");
		// TEXT_AUTOSIZING exists only from API 19, which is why the method carries @TargetApi(19).
		// Older devices fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			wv_goods_detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wv_goods_detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		getGoodDetails(goods_id);
		
		rgroup_detail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked button hides the detail section, so only rbtn_detail shows it.
				if (checkedId == R.id.rbtn_detail) {
					layout_detail.setVisibility(View.VISIBLE);
				} else {
					layout_detail.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@OnClick({ R.id.btn_coll, R.id.layout_home, R.id.layout_phone,
            R.id.layout_car, R.id.btn_back, R.id.btn_add2car, R.id.ib_cart_goods_add, 
            R.id.ib_cart_goods_reduce })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_coll: // 加入收藏
			// A user who is not logged in is sent to login. A logged-in user with no loaded data
			// gets a failure toast and nothing is collected.
			if (SystemConfig.isLogin) {
				if (mGoodsDetail == null) {
					ToastUtils.showToast(mContext, "加入收藏失败！");
					return;
				}
				GoodsUtils.collectGoods(mContext, mGoodsDetail.getGoodsId());
			} else {
				LoginActivity.startActivity(mContext);
			}
			break;
		case R.id.ib_cart_goods_reduce:
			// For example, amount 2 becomes 1 and the field shows "1". At 1 a press does nothing.
			if (mGoodsDetail != null && amount > 1) {
				amount--;
				et_cart_goods_count.setText(String.valueOf(amount));
			}
			break;
		case R.id.ib_cart_goods_add:
			if (mGoodsDetail != null) {
				amount++;
				et_cart_goods_count.setText(String.valueOf(amount));
			}
			break;
		case R.id.btn_add2car:
			if (SystemConfig.isLogin) {
				if (mGoodsDetail == null) {
					ToastUtils.showToast(mContext, "加入购物车失败！");
					return;
				}
				// Uses the current amount, so a user who pressed plus twice adds 3 items.
				GoodsUtils.buyGoods(mContext, mGoodsDetail.getGoodsId(), mGoodsDetail.getShopPrice(), 
						amount, mGoodsDetail.getGoodsName());
			} else {
				LoginActivity.startActivity(mContext);
			}
			break;
		case R.id.layout_home:
			// finish() after switching tabs removes this detail screen from the back stack.
			MainTabActivity.go2tab(mContext, MainTabActivity.TAB_HOME);
			finish();
			break;
		case R.id.layout_phone:
			// ACTION_DIAL only opens the dialer with the number filled in. It does not place the
			// call and needs no call permission.
			Uri uri = Uri.parse("tel:400-555-0100");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.layout_car:
			MainTabActivity.go2tab(mContext, MainTabActivity.TAB_CAR);
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @功能描述: 获取商品详情
	 */
	private void getGoodDetails(int goods_id) {
		// Both listeners dismiss the dialog, so it closes whether the request succeeds or fails.
		mLoadingDialog.show();
		String url = "http://www.shop.example:8810/index.php?m=Home&c=Index&a=goods&goods_id=" + goods_id;
		GsonRequest<GoodsDetailBean> gsonRequest = 
				new GsonRequest<GoodsDetailBean>(url, GoodsDetailBean.class, 
						new Response.Listener<GoodsDetailBean>() {
							@Override
							public void onResponse(GoodsDetailBean goods) {
								mLoadingDialog.dismiss();
								// A non-null bean whose datum is null gets no toast. updateView
								// just leaves mGoodsDetail null.
								if (goods != null) {
									updateView(goods); // 更新界面
								} else {
									ToastUtils.showToast(mContext, "获取商品数据失败！");
								}
							}
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mLoadingDialog.dismiss();
								error.printStackTrace();
								ToastUtils.showToast(mContext, "获取商品数据失败，请检查网络连接！");
							}
						});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest);
	}
	
	private void updateView(GoodsDetailBean goods) {
		DatumGoodsDetail goods_detail = goods.getDatum();
		// Assigned before the null check, so a null datum also leaves the buttons disabled.
		mGoodsDetail = goods_detail;
		if (goods_detail != null) {
			Picasso.with(mContext).load(goods_detail.getGoodsImg()).into(iv_goods_pic);
			tv_goods_name.setText(goods_detail.getGoodsName());
			tv_goods_place.setText(goods_detail.getPlace());
			tv_goods_price.setText("￥" + goods_detail.getShopPrice() + "元");
			tv_goods_specifications.setText(goods_detail.getGoodsSpecification());
			// Only a positive stock count shows as available. Zero or a negative count shows as
			// out of stock.
			if (goods_detail.getInventory() > 0) {
				tv_inventory.setText("【有货】");
				tv_inventory.setTextColor(getResources().getColor(R.color.available));
			} else {
				tv_inventory.setText("【缺货】");
				tv_inventory.setTextColor(getResources().getColor(R.color.unavailable));
			}
			// Appends one star per rank point to whatever layout_rank already holds. For example,
			// rank 3 adds three star views.
			for (int i = 0; i < goods_detail.getCommentRank(); i++) {
				ImageView iv_rank = new ImageView(mContext);
				iv_rank.setImageResource(R.drawable.rank_star);
				layout_rank.addView(iv_rank);
			}
			Picasso.with(mContext).load(goods_detail.getOriginalImg()).into(iv_goods_detail);
			
			// The description is treated as an HTML body fragment and wrapped in a full page, given
			// as plain UTF-8 text so that "%" and "#" in it stay as they are.
			wv_goods_detail.loadDataWithBaseURL(null, getHtmlData(goods_detail.getGoodsDesc()),
    				"text/html", "UTF-8", null);
		}
	}
	
	/**
	 * Wraps a body fragment in a full page. The viewport meta tag sets the page to device width
	 * with zoom off, and the style shrinks images to fit that width. For example, "<p>x</p>"
	 * becomes "<html><head>…</head><body><p>x</p></body></html>". A null argument is concatenated
	 * as the text "null".
	 */
	public static String getHtmlData(String bodyHTML) {
		String head = "<head>" 
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " 
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>" 
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
