/*
 * Draws 1-pixel light grey lines between grid cells, on top of the children after they are drawn.
 * It measures its height with a large AT_MOST bound, so all rows are laid out and on screen at
 * once.
 */
package com.lanrovia.gxclz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 格子之间画分隔线的 GridView（首页分类）。它放在列表头部里，所以和 NoScrollGridView 一样按全部格子测量高度。
 */
public class LineGridView extends GridView {

	private static final int LINE_COLOR = 0xFFE5E5E5;
	private final Paint linePaint = new Paint();

	public LineGridView(Context context) {
		super(context);
		init();
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setColor(LINE_COLOR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 bits that MeasureSpec leaves for the size, so the
		// mode bits stay AT_MOST.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		int columns = getNumColumns();
		if (childCount == 0 || columns <= 0) {
			return;
		}
		// This is ceiling division: 7 cells in 3 columns give 3 rows, so cell 6 sits in the last
		// row and gets no bottom line.
		int rows = (childCount + columns - 1) / columns;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int column = i % columns;
			int row = i / columns;
			// 右边线：不是最后一列
			if (column < columns - 1) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(),
						child.getBottom(), linePaint);
			}
			// 下边线：不是最后一行
			if (row < rows - 1) {
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
						child.getBottom(), linePaint);
			}
		}
	}
}
