/*
 * Robolectric tests of image loading and display against a Loopback server that replies with a 400
 * × 300 PNG. Downloads are cached on the mounted card under names derived from the url, and later
 * loads use that cache. Tasks report to their listeners, and CustomImageView zooms, drags and
 * widens pictures. ZoomImageView and ZoomView show pictures in a WebView. Tests count server
 * requests to tell a download from a cache hit.
 */
package com.fendaria.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fendaria.Loopback;
import com.fendaria.business.FinishedListner;
import com.fendaria.business.LoadImageTsk;
import com.fendaria.util.Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;
import com.quatenix.bysq.Hosts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Loopback server;
    private final ArrayList<Object> told = new ArrayList<Object>();

    public ImageTest() throws Exception {
        // The card must read as mounted before anything builds a card path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new Loopback();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        server.reply = png.toByteArray();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Rebuilds the cache path the tests expect: the card root, then a tmppic folder, then the MD5
     * hex of the url as the file name.
     */
    static String cached(String url) {
        ZMFilePath fp = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE, true);
        fp.pushPathNode("tmppic");
        return fp.addFileName(Util.urlToFileName(url));
    }

    private Bitmap shown(CustomImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsCachesAndShowsAPictureThenServesItFromTheCache() throws Exception {
        String url = server.url() + "a.png";
        CustomImageView view = new CustomImageView(activity);
        // Asked for 100 × 75, the shown bitmap is expected to be 100 wide, a quarter of the 400 px
        // source.
        view.setImageFromeUrl(url, 100, 75);
        Hosts.await(() -> shown(view) != null);
        assertEquals(1, server.requests);
        assertTrue(ZMFile.fileExist(cached(url)));
        assertEquals(100, shown(view).getWidth());

        CustomImageView again = new CustomImageView(activity);
        // A width and height of 0 keep the cached picture's own 400 px width, and the request
        // count staying at 1 shows there was no new download.
        again.setImageFromeUrl(url, 0, 0);
        assertEquals(400, shown(again).getWidth());
        assertEquals(1, server.requests);

        // A non-http url and a null url are expected to start no request.
        again.setImageFromeUrl("ftp://host/b.png", 10, 10);
        again.setImageFromeUrl(null, 10, 10);
        assertEquals(1, server.requests);

        CustomImageView first = new CustomImageView(activity);
        CustomImageView queued = new CustomImageView(activity);
        // Two loads started together are queued and both finish, bringing the total to three
        // requests.
        first.setImageFromeUrl(server.url() + "first.png", 0, 0);
        queued.setImageFromeUrl(server.url() + "queued.png", 0, 0);
        Hosts.await(() -> shown(first) != null && shown(queued) != null);
        assertEquals(3, server.requests);
    }

    @Test
    public void taskThatOnlyCachesOrFailsTellsItsListeners() throws Exception {
        LoadImageTsk task = new LoadImageTsk();
        task.picUrl = server.url() + "c.png";
        // With image building off, the task is expected only to cache the file and pass the
        // listener a null bitmap, which the lambda records as the url.
        task.setBuildImage(false);
        task.setImageDownLoadListener((bitmap, url) -> told.add(bitmap == null ? url : bitmap));
        task.iExcute();
        Hosts.await(() -> told.size() == 1);
        assertEquals(task.picUrl, told.get(0));
        assertTrue(ZMFile.fileExist(cached(task.picUrl)));

        // A 404 must reach the listener as a null bitmap and leave no cache file.
        server.status = 404;
        LoadImageTsk failed = new LoadImageTsk();
        failed.picUrl = server.url() + "missing.png";
        failed.setImageView(new CustomImageView(activity));
        failed.setImageDownLoadListener((bitmap, url) -> told.add(bitmap == null ? url : bitmap));
        failed.iExcute();
        Hosts.await(() -> told.size() == 2);
        assertEquals(failed.picUrl, told.get(1));
        assertFalse(ZMFile.fileExist(cached(failed.picUrl)));
    }

    @Test
    public void zoomStepsFromTheOriginalUpToTheirLimits() {
        CustomImageView view = new CustomImageView(activity);
        view.setScale(true);
        view.setOnScaleFinish(told::add);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // At the original size the view is expected to report SCALE_SMALL right away.
        assertEquals(CustomImageView.SCALE_SMALL, told.remove(0));
        // Widths follow powers of 1.25 of the original: 100 × 1.25 = 125, and after four steps 100
        // × 1.25⁴ ≈ 244; the fifth step leaves 244 and reports SCALE_BIG.
        view.scale(CustomImageView.SCALE_BIG);
        assertEquals(125, shown(view).getWidth());
        for (int i = 0; i < 4; i++) {
            view.scale(CustomImageView.SCALE_BIG);
        }
        assertEquals(244, shown(view).getWidth());
        assertEquals(CustomImageView.SCALE_BIG, told.remove(0));

        // Five shrink steps go 244, 195, 156, 125, 100, 80 with no limit reported; one more gives
        // 100 × 0.8² = 64 and reports SCALE_SMALL.
        for (int i = 0; i < 5; i++) {
            view.scale(CustomImageView.SCALE_SMALL);
        }
        assertEquals(80, shown(view).getWidth());
        assertTrue(told.isEmpty());
        view.scale(CustomImageView.SCALE_SMALL);
        assertEquals(64, shown(view).getWidth());
        assertEquals(CustomImageView.SCALE_SMALL, told.remove(0));
        // A new bitmap restarts zooming from its own original size.
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.scale(CustomImageView.SCALE_BIG);
        assertEquals(125, shown(view).getWidth());

        CustomImageView wide = new CustomImageView(activity);
        wide.setScale(true);
        // A bitmap twice the screen width is expected to be shrunk to the screen width.
        wide.setImageBitmap(Bitmap.createBitmap(activity.getWindowManager().getDefaultDisplay().getWidth() * 2, 10, Bitmap.Config.ARGB_8888));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), shown(wide).getWidth());
    }

    @Test
    public void dragStaysWithinTheShownBitmapAndNarrowPicturesAreWidened() {
        CustomImageView view = new CustomImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        view.setFlipMove(true);
        view.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // Moving from (200,100) to (170,90) scrolls by the finger's travel, 30 and 10; moving on
        // to x 0 would scroll 200 but stops at the 100 px bitmap width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 170, 90, 0));
        assertEquals(30, view.getScrollX());
        assertEquals(10, view.getScrollY());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 90, 0));
        assertEquals(100, view.getScrollX());

        CustomImageView narrow = new CustomImageView(activity);
        narrow.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        // A 200 × 100 bitmap in a view narrower than minViewW is widened to 400, and the height
        // follows the 2:1 ratio to 200.
        narrow.minViewW = 400;
        narrow.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(400, narrow.getLayoutParams().width);
        assertEquals(200, narrow.getLayoutParams().height);
        narrow.setImageBitmap(null);
        assertNull(shown(narrow));
        // The test expects the triangle setting to draw two paths at a layout width of 400 and
        // none at 401.
        narrow.triangle = 2;
        narrow.triangleWidth = 20;
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        narrow.onDraw(canvas);
        assertEquals(2, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getPathPaintHistoryCount());
        narrow.getLayoutParams().width = 401;
        Canvas wider = new Canvas(Bitmap.createBitmap(401, 200, Bitmap.Config.ARGB_8888));
        narrow.onDraw(wider);
        assertEquals(0, ((ShadowLegacyCanvas) Shadow.extract(wider)).getPathPaintHistoryCount());
    }

    @Test
    public void zoomPagesShowCachedDownloadedOrLocalPictures() throws Exception {
        ZoomImageView page = new ZoomImageView(activity);
        page.setLoadViewCallback(new FinishedListner() {
            public void onCancle(LoadImageTsk task) {
            }

            public void onFinished(LoadImageTsk task) {
                told.add(task.picUrl);
            }
        });
        String url = server.url() + "z.png";
        // The first load downloads the picture and loads HTML that points at the cached file; the
        // second comes from the cache and calls back again without a new request.
        page.loadImageView(url);
        Hosts.await(() -> told.size() == 1);
        assertTrue(shadowOf(page.getZoomView()).getLastLoadDataWithBaseURL().data.contains("file://" + cached(url)));
        page.loadImageView(url);
        assertEquals(2, told.size());
        assertEquals(1, server.requests);

        // A local path is shown directly as a file url and still calls back with that path.
        page.loadImageView("/sdcard/p.png");
        assertTrue(shadowOf(page.getZoomView()).getLastLoadDataWithBaseURL().data.contains("src= \"file:///sdcard/p.png\""));
        assertEquals("/sdcard/p.png", told.get(2));

        ZoomView zoom = new ZoomView(activity);
        zoom.showZoomImage("/mnt/sdcard/q.png");
        android.webkit.WebView web = (android.webkit.WebView) zoom.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"file:///sdcard/q.png\""));
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertTrue(web.getSettings().supportZoom());
    }
}
