/*
 * Builds an unshown progress dialog whose tv_message shows the given text. A touch outside the
 * dialog does not close it.
 */
package com.lanrovia.gxclz.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanrovia.gxclz.R;

/**
 * 加载中对话框：转圈进度 + 提示文字，网络请求期间显示。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建一个显示 message 的加载对话框（未显示，调用 show() 显示）。
	 */
	public static LoadingDialog create(Context context, String message) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setCanceledOnTouchOutside(false);
		// findViewById finds the view only after setContentView, so these steps must run in this
		// order.
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		tv_message.setText(message);
		return dialog;
	}
}
