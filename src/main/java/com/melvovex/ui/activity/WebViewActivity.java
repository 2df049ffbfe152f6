/*
 * Screen with a title bar and a WebView that loads the registration agreement page from the server
 * address in URLUtil. Tapping the back area just closes the screen.
 */
package com.melvovex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovex.ui.R;
import com.melvovex.ui.uitls.URLUtil;

/**
 * 注册协议
 */
public class WebViewActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webwiew);
		((TextView) findViewById(R.id.tital)).setText("注册协议");
		((LinearLayout) findViewById(R.id.go_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView1);
		// HOST is read at this moment, so a changed URLUtil.HOST takes effect the next time this
		// screen opens.
		webView.loadUrl(URLUtil.HOST + URLUtil.AGREEMENT);
	}
}
