package com.fendaria.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows a picture from a path or URL in a WebView that fills a white FrameLayout. Each
 * showZoomImage call turns on zoom and JavaScript and wraps the address in a minimal centred-image
 * HTML page. setZoomControlsVisible can later turn the built-in zoom controls off or on.
 */
public class ZoomView extends FrameLayout {
	private Context context;
	private WebView scaleView;

	public ZoomView(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		scaleView = new WebView(context);
		this.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams scly = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(scaleView, scly);
	}

	public void showZoomImage(String picurl) {
		// A null address does nothing, and the previous page stays shown.
		if (picurl != null) {
			WebSettings setting = scaleView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setSupportZoom(true);
			setting.setBuiltInZoomControls(true);
			setting.setDatabaseEnabled(false);
			if (picurl.contains("/mnt/"))
				picurl = picurl.replace("/mnt/", "file:///");
			String html = "<html><center><img src=\"" + TextUtils.htmlEncode(picurl)
					+ "\" ></html>";
			scaleView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
					null);
		}
	}

	public void setZoomControlsVisible(boolean bool) {
		scaleView.getSettings().setBuiltInZoomControls(bool);
	}
}
