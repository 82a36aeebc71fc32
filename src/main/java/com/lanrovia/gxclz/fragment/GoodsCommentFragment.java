/*
 * Shows the comments for one goods item. It fetches the first page of comments from the shop
 * server and keeps only entries with status 1. Top-level comments fill the list, and replies are
 * handed to the adapter keyed by their parent's id. The goods id travels in the fragment
 * arguments, so a fragment rebuilt through the empty constructor still knows it. The view and
 * adapter are built once and reused, and the tagged request is cancelled when the fragment is
 * destroyed.
 */
package com.lanrovia.gxclz.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrovia.gxclz.BaseApplication;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.bean.DatumComment;
import com.lanrovia.gxclz.bean.GoodsCommentBean;
import com.lanrovia.gxclz.bean.GsonRequest;
import com.lanrovia.gxclz.ui.adapter.CommentAdapter;
import com.lanrovia.gxclz.utils.ToastUtils;
import com.lanrovia.gxclz.view.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/** 商品评论 */
public class GoodsCommentFragment extends BaseFragment {
	/**
	 * Tag on every request this fragment queues, so onDestroy can cancel them together.
	 */
	private static final String TAG = "goods_comment";

	private View rootView;

	@ViewInject(R.id.lv_comment)
	private NoScrollListView lv_comment;

	private CommentAdapter adapter;
	private List<DatumComment> comments = new ArrayList<DatumComment>();

	private int goods_id;

	/** For the system, which recreates the fragment from its arguments. */
	public GoodsCommentFragment() {
	}

	/**
	 * Stores the id both in the field and in the arguments; onCreateView reads it back from the
	 * arguments, which is what survives re-creation.
	 */
	public GoodsCommentFragment(int goods_id) {
		this.goods_id = goods_id;
		Bundle args = new Bundle();
		args.putInt("goods_id", goods_id);
		setArguments(args);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view re-creation, so the fetch and adapter setup run
		// only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_goods_comments, null);
			ViewUtils.inject(this, rootView);

			this.goods_id = getArguments().getInt("goods_id");
			// The request is queued before the adapter exists; Volley delivers replies on the main
			// thread, so the listener can only run after this method returns and the adapter is
			// set.
			getGoodComments(this.goods_id);

			adapter = new CommentAdapter(getActivity(), comments);
			lv_comment.setAdapter(adapter);
		}
		// A view can have only one parent, so the cached view is detached from its earlier
		// container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void getGoodComments(int goods_id) {
		String url = "http://www.shop.example:8810/index.php?m=Home&c=Index&a=commentlist"
				+ "&goods_id=" + goods_id + "&page=1";
		GsonRequest<GoodsCommentBean> gsonRequest = new GsonRequest<GoodsCommentBean>(
				url, GoodsCommentBean.class,
				new Response.Listener<GoodsCommentBean>() {
					@Override
					public void onResponse(GoodsCommentBean bean) {
						if (bean != null) {
							if (bean.getStatus() == 1) {
								List<DatumComment> results = bean.getData();
								if (results != null) {
									// Example: entries with parent ids 0, 0 and 5 put the two
									// top-level comments in tmps and register the third as a reply
									// to comment 5; any entry whose own status is not 1 is
									// dropped.
									List<DatumComment> tmps = new ArrayList<DatumComment>();
									for (DatumComment comment : results) {
										if (comment.getStatus() == 1) {
											if (comment.getParentId() == 0) {
												tmps.add(comment);
											} else {
												adapter.addReplyMap(
														comment.getParentId(),
														comment.getContent());
											}
										}
									}
									// Appended rather than replaced, with one refresh for the
									// whole batch.
									comments.addAll(tmps);
									adapter.notifyDataSetChanged();
								}
							} else {
								// A non-1 status shows the server's own info text; a null reply
								// falls to the generic failure message below.
								ToastUtils.showToast(getActivity(),
										bean.getInfo());
							}
						} else {
							ToastUtils.showToast(getActivity(), "获取评论失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtils.showToast(getActivity(), "获取评论失败，请检查网络连接！");
					}
				});
		BaseApplication.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}

}
