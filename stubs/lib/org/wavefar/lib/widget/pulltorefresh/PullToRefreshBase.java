/*
 * Stand-in for the pull-to-refresh widget library org.wavefar.lib.widget.pulltorefresh, which no
 * registry serves. A vertical LinearLayout that holds a refreshable view (see
 * PullToRefreshListView). Dragging down while the refreshable view is at its top shows a header
 * text; releasing after REFRESH_DISTANCE_DP starts a refresh and calls OnRefreshListener.
 * onRefreshComplete() hides the header again. Mode.DISABLED turns pulling off.
 */
package org.wavefar.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pull gestures are enabled. */
	public enum Mode {
		/** No pulling at all. */
		DISABLED,
		/** Pull down from the top to refresh (the default). */
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int REFRESH_DISTANCE_DP = 60;

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;

	/** Header shown at the top of the refreshable view while pulling / refreshing. */
	private final LinearLayout mHeaderLayout;
	private final TextView mHeaderText;

	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private float mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		int pad = dip(12);
		mHeaderText.setPadding(0, pad, 0, pad);
		mHeaderText.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Sets the view that fills this widget; called once by the subclass constructor. */
	protected void setRefreshableView(T view) {
		mRefreshableView = view;
	}

	/** The header view the subclass places at the top of its refreshable view. */
	protected View getHeaderLayout() {
		return mHeaderLayout;
	}

	/** True when the refreshable view shows its very top, so a downward drag means "pull". */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		if (mode == Mode.DISABLED && !mRefreshing) {
			resetHeader();
		}
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends the refreshing state and hides the header. */
	public void onRefreshComplete() {
		mRefreshing = false;
		resetHeader();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMode != Mode.DISABLED && !mRefreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPullDistance = 0;
				mPulling = isReadyForPull();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mPulling && isReadyForPull()) {
					mPulling = true;
					mDownY = ev.getY();
				}
				if (mPulling) {
					mPullDistance = ev.getY() - mDownY;
					if (mPullDistance > 0) {
						mHeaderText.setText(mPullDistance >= dip(REFRESH_DISTANCE_DP) ? "松开刷新" : "下拉刷新");
						mHeaderText.setVisibility(View.VISIBLE);
					} else {
						resetHeader();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPulling && mPullDistance >= dip(REFRESH_DISTANCE_DP)) {
					startRefresh();
				} else {
					resetHeader();
				}
				mPulling = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				resetHeader();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderText.setVisibility(View.GONE);
	}

	protected int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
