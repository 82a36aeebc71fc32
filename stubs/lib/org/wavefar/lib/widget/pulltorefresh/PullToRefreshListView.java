/*
 * Stand-in for the pull-to-refresh widget library org.wavefar.lib.widget.pulltorefresh, which no
 * registry serves. Holds a real ListView that fills it. The ListView always has exactly one
 * header view (the pull header), so item-click positions are data index + 1, and one footer
 * (a text line shown by loadingFooterView). When the last data row scrolls into view the
 * OnLastItemVisibleListener is called once; it is called again only after the list has left its
 * end. setEmptyView places the given view over the list and makes it the ListView's empty view.
 * The attributes of the layout element are also given to the ListView (divider, selector ...).
 */
package org.wavefar.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private final FrameLayout mListFrame;
	private final ListView mListView;
	private final LinearLayout mFooterLayout;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterText;
	private View mEmptyView;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context, attrs);
		mListView.setId(android.R.id.list);
		setRefreshableView(mListView);

		mListFrame = new FrameLayout(context);
		mListFrame.addView(mListView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mListFrame, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// the one header: taps on it are not item clicks
		mListView.addHeaderView(getHeaderLayout(), null, false);

		mFooterLayout = new LinearLayout(context);
		mFooterLayout.setGravity(Gravity.CENTER);
		mFooterLayout.setOrientation(HORIZONTAL);
		int pad = dip(10);
		mFooterLayout.setPadding(0, pad, 0, pad);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setIndeterminate(true);
		int size = dip(20);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
		progressParams.rightMargin = dip(8);
		mFooterLayout.addView(mFooterProgress, progressParams);
		mFooterText = new TextView(context);
		mFooterLayout.addView(mFooterText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterLayout.setVisibility(View.GONE);
		// wrapped so that hiding the footer leaves a zero-height, not clickable row
		FrameLayout footerWrapper = new FrameLayout(context);
		footerWrapper.addView(mFooterLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footerWrapper, null, false);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				checkLastItemVisible();
			}
		});
	}

	private void checkLastItemVisible() {
		int dataCount = mListView.getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
		// position of the last data row in the ListView
		int lastDataPosition = mListView.getCount() - mListView.getFooterViewsCount() - 1;
		boolean visible = dataCount > 0
				&& mListView.getLastVisiblePosition() >= lastDataPosition;
		if (visible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
			// posted: onScroll may run inside a layout pass
			post(new Runnable() {
				@Override
				public void run() {
					if (mOnLastItemVisibleListener != null) {
						mOnLastItemVisibleListener.onLastItemVisible();
					}
				}
			});
		}
		mLastItemVisible = visible;
	}

	@Override
	protected boolean isReadyForPull() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * Footer line below the list.
	 *
	 * @param show false hides the footer; true shows it with text
	 * @param done false: still loading (a spinner is shown next to the text); true: loading
	 *             ended (text only, e.g. "no more data")
	 * @param text the footer text
	 */
	public void loadingFooterView(boolean show, boolean done, String text) {
		if (!show) {
			mFooterLayout.setVisibility(View.GONE);
			return;
		}
		mFooterText.setText(text);
		mFooterProgress.setVisibility(done ? View.GONE : View.VISIBLE);
		mFooterLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shown over the list while the list's adapter is empty. The view is moved into this widget
	 * (it may have been inflated with this widget as parent, but not attached); a view set before
	 * is removed.
	 */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null && mEmptyView != emptyView) {
			mListFrame.removeView(mEmptyView);
		}
		if (emptyView != null && emptyView.getParent() != mListFrame) {
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			mListFrame.addView(emptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		mEmptyView = emptyView;
		mListView.setEmptyView(emptyView);
	}
}
