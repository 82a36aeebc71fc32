/*
 * Shows the fixed registration agreement as inline HTML in a WebView, on a screen without a title
 * bar.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.lanrovia.gxclz.R;

/**
 * 用户注册协议
 */
public class AgreementActivity extends Activity {

	/**
	 * The viewport meta tag sizes the page to the device width, so the text fits the screen
	 * without zooming.
	 */
	private static final String AGREEMENT_HTML = "<html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
			+ "</head><body>"
			+ "<h3 style=\"text-align:center\">用户注册协议</h3>"
			+ "<p>一、用户注册前应仔细阅读本协议。用户完成注册即表示同意本协议的全部内容。</p>"
			+ "<p>二、用户应提供真实、准确的注册信息，并妥善保管账号和密码。因用户保管不善造成的损失由用户自行承担。</p>"
			+ "<p>三、用户不得利用本账号从事违反法律法规或损害他人合法权益的活动。</p>"
			+ "<p>四、商城依法保护用户的个人信息，未经用户同意不会向第三方提供，法律法规另有规定的除外。</p>"
			+ "<p>五、商城可根据需要修改本协议，修改后的协议在应用内公布后生效。</p>"
			+ "</body></html>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the framework refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);

		WebView wv_agreemwnt = (WebView) findViewById(R.id.wv_agreemwnt);
		wv_agreemwnt.getSettings().setDefaultTextEncodingName("UTF-8");
		// No base URL is passed since the page links to nothing. UTF-8 is named both here and in
		// the settings so the Chinese text decodes correctly.
		wv_agreemwnt.loadDataWithBaseURL(null, AGREEMENT_HTML, "text/html", "UTF-8", null);
	}
}
