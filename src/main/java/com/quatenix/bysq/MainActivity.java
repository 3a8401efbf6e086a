/*
 * Shows the channel url from the application's channel config in a JavaScript-enabled WebView and
 * intercepts every link. Urls containing an h5out entry open in a browser, urls containing an
 * hforbit entry are dropped, and the rest load in the same view.
 */
package com.quatenix.bysq;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenix.bysq.parse.GetChannelConfigParse;
import com.quatenix.bysq.util.Util;

/**
 * 主界面: shows the channel's url; h5out links open in a browser, hforbit links are not loaded.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final GetChannelConfigParse config = ((MainApplication) getApplicationContext()).getChannelConfig();
		WebView webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// h5out is checked first, so a url that matches both lists still opens outside the
				// app.
				for (String out : config.h5out) {
					if (url.contains(out)) {
						Util.openBrowerer(MainActivity.this, url);
						return true;
					}
				}
				for (String forbit : config.hforbit) {
					if (url.contains(forbit)) {
						return true;
					}
				}
				view.loadUrl(url);
				return true;
			}
		});
		// With no url configured the WebView stays blank.
		if (config.url != null) {
			webView.loadUrl(config.url);
		}
	}
}
