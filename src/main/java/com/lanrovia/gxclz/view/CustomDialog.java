/*
 * Builds a themed dialog from one inflated layout. Builder collects a title, a message and up to
 * two button labels with their listeners, and create wires them into the layout's views. A button
 * whose label was never set is hidden. A button that has a label but no listener dismisses the
 * dialog itself. The dialog is returned unshown.
 */
package com.lanrovia.gxclz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovia.gxclz.R;

/**
 * 自定义提示对话框（标题、内容、确定/取消按钮），由 Builder 创建。
 * 按钮点击时以 BUTTON_POSITIVE / BUTTON_NEGATIVE 回调监听器，监听器自己负责 dismiss。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each create call reads the current fields and inflates a fresh layout and a new dialog, so
	 * one Builder can produce several dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			// With a null root, the layout root's own layout_ attributes are not applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);

			// 标题为空时隐藏标题栏
			if (TextUtils.isEmpty(title)) {
				layout.findViewById(R.id.layout_title).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			((TextView) layout.findViewById(R.id.message)).setText(message);

			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			// The check is on the label, not the listener. setPositiveButton("确定", null) shows a
			// button that only dismisses, while never calling setPositiveButton hides the button.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							// The listener receives the dialog itself and BUTTON_POSITIVE, and no
							// dismiss follows. A listener that does not dismiss leaves the dialog
							// open.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				// With both buttons hidden, the dialog has no button of its own, and only
				// cancelling, such as with back, closes it.
				negativeButton.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
