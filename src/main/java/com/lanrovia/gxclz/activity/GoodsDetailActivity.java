/*
 * Shows one product's details. onCreate reads the goods id from the launching intent, queues a
 * Volley request tagged with TAG, and shows the detail fragment at once. When the reply arrives,
 * updateView fills the header views, the stars and that fragment, and stores the data in
 * mGoodsDetail. The favourite, add-to-cart and quantity buttons act only after that field is set,
 * and the first two send users who are not logged in to LoginActivity. A radio group swaps the
 * detail and comment fragments in one container, and a static badge on the cart icon shows the
 * count taken from MainTabActivity.
 */
package com.lanrovia.gxclz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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
import com.lanrovia.gxclz.fragment.GoodsCommentFragment;
import com.lanrovia.gxclz.fragment.GoodsDetailFragment;
import com.lanrovia.gxclz.utils.GoodsUtils;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.view.BadgeView;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

/**
 * 商品详情界面
 * 
 */
public class GoodsDetailActivity extends BaseActivity {

	/**
	 * Used both when queuing the detail request and when cancelling it in onDestroy, so the two
	 * uses must stay equal.
	 */
	private static final String TAG = "goods_detail";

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

	@ViewInject(R.id.layout_rank)
	private LinearLayout layout_rank;

	@ViewInject(R.id.rgroup_detail)
	private RadioGroup rgroup_detail;

	@ViewInject(R.id.et_cart_goods_count)
	private TextView et_cart_goods_count;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private FragmentManager fragmentManager;
	private GoodsDetailFragment detailFragment;
	private GoodsCommentFragment commentFragment;

	private LoadingDialog mLoadingDialog;

	private TextView tv_cart_count;
	/**
	 * Static so that the static remind can update the badge from outside this activity; it holds
	 * the badge of the most recently created instance.
	 */
	private static BadgeView badge;

	/**
	 * Quantity sent to the cart; it starts at 1 and the reduce button never takes it below 1.
	 */
	private int amount = 1;

	/**
	 * Stays null until a response with a non-null datum arrives; the click handlers check it
	 * before acting on the goods.
	 */
	private DatumGoodsDetail mGoodsDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);

		ViewUtils.inject(this); // 注入view和事件

		tv_title.setText("商品详情");
		mLoadingDialog = LoadingDialog.create(mContext,
				getResources().getString(R.string.loading));

		// A missing extra gives -1, which is still put into the request URL and passed to the
		// comment fragment.
		final int goods_id = getIntent().getIntExtra("goods_id", -1);

		getGoodDetails(goods_id);
		// The listener reads fragmentManager only when the checked button changes, which happens
		// after the assignment further down in onCreate has run. Each fragment is created once and
		// reused, and replace swaps it into the shared container.
		rgroup_detail
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rbtn_detail) {
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();
							if (detailFragment == null) {
								detailFragment = new GoodsDetailFragment();
							}
							fragmentTransaction.replace(R.id.goods_fragment,
									detailFragment, "detail");
							fragmentTransaction.commit();
						} else {
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();
							if (commentFragment == null) {
								commentFragment = new GoodsCommentFragment(
										goods_id);
							}
							fragmentTransaction.replace(R.id.goods_fragment,
									commentFragment, "comment");
							fragmentTransaction.commit();
						}
					}
				});

		// The detail fragment is shown by default so that updateView can hand it the data once the
		// response arrives.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (detailFragment == null) {
			detailFragment = new GoodsDetailFragment();
		}
		fragmentTransaction.replace(R.id.goods_fragment, detailFragment,
				"detail");
		fragmentTransaction.commit();

		tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		// Badge setup needs tv_cart_count, so it is looked up first.
		initRemind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().cancelPendingRequests(TAG); // 根据TAG取消请求
	}

	private void initRemind() {// 购物车数量角标
		if (tv_cart_count != null) {
			badge = new BadgeView(this, tv_cart_count);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setTextColor(Color.WHITE);// 文本颜色
			badge.setBadgeBackgroundColor(Color.RED);// 提示框背景
			badge.setTextSize(12);// 字号
			badge.setBadgeMargin(3, 3);// 外边距
			badge.setBadgeMargin(5);
		}
		// Runs even when the badge target was not found; remind then does nothing because badge is
		// null.
		remind(MainTabActivity.getRemindCount());
	}

	/**
	 * Sets the badge text to count and shows the badge only for positive counts. For example, 3
	 * shows "3", while 0 or a negative count hides it.
	 */
	public static void remind(int count) {
		if (badge != null) {
			badge.setText(String.valueOf(count));
			if (count > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		}
	}

	@OnClick({ R.id.btn_back, R.id.layout_home, R.id.layout_car,
			R.id.layout_phone, R.id.btn_add2car, R.id.btn_coll,
			R.id.ib_cart_goods_add, R.id.ib_cart_goods_reduce })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_home:
			MainTabActivity.go2tab(mContext, MainTabActivity.TAB_HOME);
			finish();
			break;
		case R.id.layout_car:
			MainTabActivity.go2tab(mContext, MainTabActivity.TAB_CAR);
			finish();
			break;
		case R.id.layout_phone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Uri uri = Uri.parse("tel:400-0000-000");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(uri);
			startActivity(intent);
			break;
		// A user who is not logged in is sent to the login screen instead. The goods id is only
		// available once the details have loaded.
		case R.id.btn_coll:
			if (!SystemConfig.isLogin) {
				LoginActivity.startActivity(mContext);
			} else {
				if (mGoodsDetail == null) {
					ToastUtils.showToast(mContext, "加入收藏失败！");
				} else {
					GoodsUtils.collectGoods(mContext, mGoodsDetail.getGoodsId());
				}
			}
			break;
		case R.id.btn_add2car:
			if (!SystemConfig.isLogin) {
				LoginActivity.startActivity(mContext);
			} else {
				if (mGoodsDetail == null) {
					ToastUtils.showToast(mContext, "加入购物车失败！");
				} else {
					GoodsUtils.buyGoods(mContext, mGoodsDetail.getGoodsId(),
							mGoodsDetail.getShopPrice(), amount,
							mGoodsDetail.getGoodsName());
				}
			}
			break;
		case R.id.ib_cart_goods_add:
			if (mGoodsDetail != null) {
				// Example: amount 1 becomes 2 and the count field shows "2". The new value is used
				// by the next add-to-cart click.
				amount++;
				et_cart_goods_count.setText(String.valueOf(amount));
			}
			break;
		case R.id.ib_cart_goods_reduce:
			// At amount 1 the click is ignored, so the quantity stays at least 1.
			if (mGoodsDetail != null && amount > 1) {
				amount--;
				et_cart_goods_count.setText(String.valueOf(amount));
			}
			break;
		default:
			break;
		}
	}

	private void getGoodDetails(int goods_id) {
		// The dialog is dismissed in both the success and the error listener.
		mLoadingDialog.show();
		String url = "http://www.shop.example:8810/index.php?m=Home&c=Index&a=goods&goods_id="
				+ goods_id;
		GsonRequest<GoodsDetailBean> gsonRequest = new GsonRequest<GoodsDetailBean>(
				url, GoodsDetailBean.class,
				new Response.Listener<GoodsDetailBean>() {

					@Override
					public void onResponse(GoodsDetailBean goods) {
						mLoadingDialog.dismiss();
						if (goods != null) {
							updateView(goods);
						} else {
							ToastUtils.showToast(mContext, "获取商品数据失败！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						error.printStackTrace();
						ToastUtils.showToast(mContext, "获取商品数据失败，请检查网络连接！");
					}
				});
		// Queued with TAG so that onDestroy can cancel it if the activity closes before the reply.
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	private void updateView(GoodsDetailBean goods) {
		DatumGoodsDetail goods_detail = goods.getDatum();
		// Stored even when null, so a response without a datum leaves the buttons in their
		// not-loaded state.
		mGoodsDetail = goods_detail;
		if (goods_detail != null) {
			Picasso.with(mContext).load(goods_detail.getGoodsImg())
					.into(iv_goods_pic);
			tv_goods_name.setText(goods_detail.getGoodsName());
			tv_goods_place.setText(goods_detail.getPlace());
			tv_goods_price.setText("￥" + goods_detail.getShopPrice() + "元");
			tv_goods_specifications
					.setText(goods_detail.getGoodsSpecification());
			// Any positive inventory counts as in stock. Zero or a negative value shows the
			// out-of-stock label in the unavailable colour.
			if (goods_detail.getInventory() > 0) {
				tv_inventory.setText("【有货】");
				tv_inventory.setTextColor(getResources().getColor(
						R.color.available));
			} else {
				tv_inventory.setText("【缺货】");
				tv_inventory.setTextColor(getResources().getColor(
						R.color.unavailable));
			}
			// One star view is appended per rank point; for example, a rank of 4 adds four stars.
			// layout_rank is not cleared first, so each call appends.
			for (int i = 0; i < goods_detail.getCommentRank(); i++) {// 商品评分
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.rank_star);
				layout_rank.addView(imageView);
			}
			// detailFragment is created in onCreate, so this hands the full datum to the fragment
			// shown by default.
			if (detailFragment != null) {
				detailFragment.updateDetail(goods_detail);
			}
		}
	}

}
