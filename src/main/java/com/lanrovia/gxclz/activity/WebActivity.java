/*
 * Opens the given URL in a WebView with JavaScript on, and keeps every followed link inside that
 * same WebView. A bar shows load progress and hides at 100, and the back key walks the page
 * history before leaving the screen.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrovia.gxclz.R;

/**
 * 内嵌网页：打开传入的url，页面内的链接也在这里打开。
 */
public class WebActivity extends Activity {

	private static final String EXTRA_URL = "url";

	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * The URL travels in the EXTRA_URL extra. A caller whose context is not an activity needs
	 * NEW_TASK to start the screen.
	 */
	public static void startActivity(Context from, String url) {
		Intent intent = new Intent(from, WebActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps link clicks in this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The null check covers a layout that has no ProgressBar with that id.
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
			}
		});

		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without a URL the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页历史中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Once no page history is left, the back key closes the screen as usual.
		return super.onKeyDown(keyCode, event);
	}
}
