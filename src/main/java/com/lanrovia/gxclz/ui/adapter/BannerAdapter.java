/*
 * Feeds banner pages to a recycling pager: each page is one ImageView showing a banner's image URL
 * via Picasso, and a tap opens a screen chosen by the banner's link value. With looping off the
 * page count equals the banner list size; setInfiniteLoop(true) reports Integer.MAX_VALUE pages
 * and getPosition folds each pager index back onto the list with a modulo. getView reads the list
 * through the shared BannerBean on every call, so the list's current contents decide what each
 * page shows.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.MobileAreaActivity;
import com.lanrovia.gxclz.activity.SpecShopCartActivity;
import com.lanrovia.gxclz.activity.WebActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.BannerBean;
import com.lanrovia.gxclz.bean.DatumBanner;
import com.lanrovia.gxclz.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class BannerAdapter extends RecyclingPagerAdapter {

	private Context context;

	private BannerBean bannerBean;

	private boolean isInfiniteLoop;

	public BannerAdapter(Context context, BannerBean bannerBean) {
		this.context = context;
		this.bannerBean = bannerBean;
		// getCount and getPosition read the list's size on every call; an empty list has no pages.
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop && bannerBean.getData().size() > 0 ? Integer.MAX_VALUE : bannerBean.getData().size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Example: with 3 banners and looping on, pager index 7 maps to 7 % 3 = 1, the second
		// banner.
		return isInfiniteLoop ? position % bannerBean.getData().size() : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// The first use of a page builds a bare ImageView and stores its holder as the view's tag;
		// recycled views hand that holder back.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final DatumBanner datum = bannerBean.getData().get(getPosition(position));
		// Only the last banner in the list gets the placeholder drawable while its image loads,
		// and only when its link equals ADLINK_MOBILE.
		if(getPosition(position)==bannerBean.getData().size()-1&&SystemConfig.ADLINK_MOBILE.equals(datum.getAdLink())){
			Picasso.with(context).load(datum.getAdCode()).placeholder(R.drawable.admobilearea).into(holder.imageView);
		}else{
			Picasso.with(context).load(datum.getAdCode()).into(holder.imageView);	
		}
		
		// The listener is replaced on every bind, so a recycled view always acts for the banner it
		// now shows. An empty link does nothing, the two special link values open their own
		// activities, and any other link opens in WebActivity.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(datum.getAdLink())) {
					if (SystemConfig.ADLINK_SPEC.equals(datum.getAdLink())) {
						SpecShopCartActivity.startActivity(context);
					} else if(SystemConfig.ADLINK_MOBILE.equals(datum.getAdLink())){
						MobileAreaActivity.startActivity(context);
					}else{
						WebActivity.startActivity(context, datum.getAdLink());
					}
				}
			}
		});
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public BannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
