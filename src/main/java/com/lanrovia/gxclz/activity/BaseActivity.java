/*
 * Gives every fragment-hosting screen a shared Context field and hides the system title bar.
 */
package com.lanrovia.gxclz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Base of the fragment-hosting screens. mContext is this activity, set before the subclass's
 * onCreate body runs.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so mContext is already non-null while the superclass
		// sets up.
		mContext = this;
		super.onCreate(savedInstanceState);
		// 与其他界面一致，不显示系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
