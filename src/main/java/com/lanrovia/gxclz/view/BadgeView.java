/*
 * Shows a small red rounded counter over another view by re-parenting that view. attachTo puts a
 * FrameLayout container into the target's slot in its parent, moves the target inside it and
 * stacks the badge on top. applyLayoutParams turns position and margins into FrameLayout gravity
 * and margins, and every setter calls it again. The badge starts GONE, so callers set the text and
 * then call show.
 */
package com.lanrovia.gxclz.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标视图（如购物车数量）角上的圆角数字标记。
 * 构造时把目标视图放进一个 FrameLayout（占用目标原来的位置和布局参数），角标叠在目标上，初始隐藏。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * Both margins are stored already converted from dp to pixels.
	 */
	private int badgeMarginH;
	private int badgeMarginV;
	private GradientDrawable badgeBackground;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		attachTo(target);
	}

	private void init() {
		badgeBackground = new GradientDrawable();
		// Sizes are given in dp and converted to pixels by dip, so they scale with screen density.
		badgeBackground.setCornerRadius(dip(8));
		badgeBackground.setColor(0xFFFF0000);
		setBackgroundDrawable(badgeBackground);
		setGravity(Gravity.CENTER);
		int padH = dip(5);
		int padV = dip(1);
		setPadding(padH, padV, padH, padV);
		setMinWidth(dip(16));
		setVisibility(View.GONE);
	}

	private void attachTo(View target) {
		ViewParent parent = target.getParent();
		// A target that has no ViewGroup parent gets no container, so the badge stays detached and
		// never appears.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		BadgeContainer container;
		if (parent instanceof BadgeContainer) {
			// 同一目标再次创建角标：替换旧角标
			container = (BadgeContainer) parent;
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				if (container.getChildAt(i) instanceof BadgeView) {
					container.removeViewAt(i);
				}
			}
		} else {
			ViewGroup group = (ViewGroup) parent;
			// The index and layout params are read before removal, so the container takes the
			// target's exact slot and params in the parent.
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			group.removeView(target);
			container = new BadgeContainer(getContext());
			group.addView(container, index, lp);
			// Inside the container the target keeps only its width and height; its margins and
			// other parent-specific params now belong to the container. A null lp means
			// WRAP_CONTENT both ways.
			int w = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			int h = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			container.addView(target, new FrameLayout.LayoutParams(w, h));
		}
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The badge's FrameLayout params exist only after addView, so the stored position and
		// margins are applied here.
		applyLayoutParams();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int color) {
		badgeBackground.setColor(color);
		invalidate();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// The arguments are in dp: setBadgeMargin(4, 2) stores dip(4) and dip(2) pixels.
		badgeMarginH = dip(horizontal);
		badgeMarginV = dip(vertical);
		applyLayoutParams();
	}

	public void setBadgeMargin(int margin) {
		setBadgeMargin(margin, margin);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayoutParams() {
		// When the badge is not in a FrameLayout, the position and margins are stored but not
		// applied.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	private int dip(float value) {
		// The cast truncates rather than rounds, so dip(1) at density 1.5 gives 1 pixel.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 包住目标视图和角标的容器 */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
