/*
 * Shows a picture inside a zoomable WebView, with a "loading" TextView stacked beneath it, and
 * reports results to an outer FinishedListner. A local path is wrapped in HTML and rendered at
 * once. An http address is first mapped to a cache file under the card root's "tmppic" folder. If
 * that file is missing, a LoadImageTsk downloads it with this view as its listener, and onFinished
 * renders the cached file and passes the event on. screentWidth is read whenever the HTML is
 * built, so it must be set before a load.
 */
package com.fendaria.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendaria.business.FinishedListner;
import com.fendaria.business.LoadImageTsk;
import com.fendaria.util.Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

/**
 * 
 * 放大显示图片的组件
 * 
 */
public class ZoomImageView extends FrameLayout implements FinishedListner {

	/**
	 * Outer listener set through setLoadViewCallback; it may be null, and every forward checks for
	 * that before calling it.
	 */
	FinishedListner finishedListner;

	public ZoomImageView(Context context) {
		super(context);

		this.init();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	/**
	 * path must not be null, because startsWith would throw. Any path that does not start with
	 * "http" is treated as a local file path. The cache path built here must match the one rebuilt
	 * in onFinished, or a downloaded file would never be found.
	 */
	public void loadImageView(String path) {
		if (path.startsWith("http")) {
			String picname = Util.urlToFileName(path);
			ZMFilePath fp = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE, true);
			fp.pushPathNode("tmppic");
			fp.addFileName(picname);

			// On a cache miss nothing is rendered yet; the task calls back into onFinished or
			// onCancle on this view when it ends.
			if (!ZMFile.fileExist(fp.toString())) {
				LoadImageTsk lit = new LoadImageTsk();
				lit.setBuildImage(false);
				lit.picUrl = path;
				lit.setFinishedListner(this);
				lit.iExcute();
			} else {
				// On a cache hit the image renders immediately, and the listener gets a new,
				// never-run task whose picUrl is the original URL, so it sees the same shape of
				// event as after a download.
				String cont = this.getImageHtml(fp.toString());
				scaleView.loadDataWithBaseURL(null, cont, "text/html", "utf-8",
						null);
				this.scaleView.invalidate();
				LoadImageTsk lit = new LoadImageTsk();
				lit.setBuildImage(false);
				lit.picUrl = path;
				if (this.finishedListner != null)
					this.finishedListner.onFinished(lit);
			}

		} else {
			String cont = this.getImageHtml(path);
			scaleView.loadDataWithBaseURL(null, cont, "text/html", "utf-8",
					null);
			this.scaleView.invalidate();
			LoadImageTsk lit = new LoadImageTsk();
			lit.setBuildImage(false);
			lit.picUrl = path;
			if (this.finishedListner != null)
				this.finishedListner.onFinished(lit);

		}

	}

	public void setZoomControlsVisible(boolean bool) {
		scaleView.getSettings().setBuiltInZoomControls(bool);
	}

	private WebView scaleView;

	private String getImageHtml(String imagePath) {
		String path = "file://" + imagePath;
		return "<html><head></head><body><table width=\"100%\" height=\"100%\"><tr><td width=\"100%\" height=\"100%\" align=\"center\" valign=\"middle\"><img width=\""
				+ screentWidth + "\" src= \"" + TextUtils.htmlEncode(path) + "\"/></td></tr></table></body></html>";
	}

	// 设置webkit内的图片放大的初始化比例
	public void setInitialScale(int scale) {
		this.scaleView.setInitialScale(scale);
	}

	// 设置webkit内的图片放大比例
	public void setDefaultZoom(WebSettings.ZoomDensity zoom) {
		this.scaleView.getSettings().setDefaultZoom(zoom);
	}

	public WebView getZoomView() {
		return this.scaleView;
	}

	/**
	 * Pixel width written into the img tag; it takes effect only on the next load.
	 */
	public int screentWidth = 0;

	/**
	 * The loading TextView is added first, so the WebView, added second, sits above it in the
	 * FrameLayout.
	 */
	private void init() {
		this.scaleView = new WebView(this.getContext());
		this.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams scly = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		scly.gravity = Gravity.CENTER;
		loading = new TextView(this.getContext());
		loading.setText("正在加载中...");
		loading.setGravity(Gravity.CENTER);
		this.addView(loading, scly);

		scly = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		scly.gravity = Gravity.CENTER;
		this.addView(this.scaleView, scly);

		WebSettings set = this.scaleView.getSettings();
		this.scaleView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);
		this.scaleView.setInitialScale(39);
		set.setAllowFileAccess(true);
		set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		this.scaleView.setBackgroundColor(Color.TRANSPARENT);
		this.scaleView.setHorizontalScrollBarEnabled(false);
		this.scaleView.setVerticalScrollBarEnabled(false);
	}

	public TextView loading;

	/**
	 * Cancellation is only forwarded; no HTML is loaded, so the view keeps whatever it showed
	 * before.
	 */
	public void onCancle(LoadImageTsk loadImageTsk) {
		if (this.finishedListner != null)
			this.finishedListner.onCancle(loadImageTsk);
	}

	/**
	 * The cache path is rebuilt from the task's URL. The page is rendered only if the file now
	 * exists, but the outer listener is notified either way.
	 */
	public void onFinished(LoadImageTsk loadImageTsk) {
		String picname = Util.urlToFileName(loadImageTsk.picUrl);
		ZMFilePath fp = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE, true);
		fp.pushPathNode("tmppic");
		fp.addFileName(picname);
		if (ZMFile.fileExist(fp.toString())) {
			String cont = this.getImageHtml(fp.toString());
			scaleView.loadDataWithBaseURL(null, cont, "text/html", "utf-8",
					null);
			this.scaleView.invalidate();

		}

		if (this.finishedListner != null)
			this.finishedListner.onFinished(loadImageTsk);

	}

	public void setLoadViewCallback(FinishedListner listener) {
		this.finishedListner = listener;
	}

}
