/*
 * Runs DownloadUtils.downloadAPK against Robolectric's DownloadManager shadow. The shadow is
 * extended so that a query reports a request's status and its destination path as the local file
 * name. A test sets the request status by hand, then broadcasts ACTION_DOWNLOAD_COMPLETE. The
 * listener's status codes are collected in order. On success the APK moves from external downloads
 * to internal files and an install intent with a FileProvider content URI starts. A package-added
 * broadcast for the matching package then reports 4. On failure a toast shows and 2 is reported.
 */
package com.quatenix.bysq.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadUtilsTest.DownloadsToFiles.class)
public class DownloadUtilsTest {
    /** The host's DownloadManager, answering each download's local file name with its destination path. */
    @Implements(DownloadManager.class)
    public static class DownloadsToFiles extends ShadowDownloadManager {
        /**
         * Reads only the first id in the query, and returns a one-row cursor with that request's
         * status and destination path.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            ShadowRequest request = Shadow.extract(getRequest(((ShadowQuery) Shadow.extract(query)).getIds()[0]));
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME});
            cursor.addRow(new Object[] {request.getStatus(), request.getDestination().getPath()});
            return cursor;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status codes passed to the download listener, in the order they arrive.
     */
    private final ArrayList<Integer> status = new ArrayList<Integer>();
    private final DownloadsToFiles downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));

    private ShadowDownloadManager.ShadowRequest download() {
        // The listener records only its first argument, the status code.
        new DownloadUtils(app).downloadAPK("http://apps.test/game.apk", "game.apk", "Game", (s, info) -> status.add(s), "com.game");
        // The last enqueued request is the one just made.
        return Shadow.extract(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling delivers the broadcast before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedApkIsMovedAndInstalledThenThePackageIsReported() throws Exception {
        ShadowDownloadManager.ShadowRequest request = download();
        assertEquals("Game", request.getTitle());
        assertEquals("正在下载中...", request.getDescription());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals(apk.getPath(), request.getDestination().getPath());

        // The shadow downloads nothing, so the file is written here to give DownloadUtils
        // something to move.
        Files.write(apk.toPath(), "apk".getBytes());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // 3 is what the listener gets after a successful download.
        assertEquals(3, (int) status.get(0));
        assertFalse(apk.exists());
        assertTrue(app.getFileStreamPath("game.apk").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.quatenix.bysq.provider/files/game.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        // A package other than com.game is ignored, so no status is added.
        assertEquals(1, status.size());
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        assertEquals(4, (int) status.get(1));
    }

    @Test
    public void failedDownloadShowsAToastAndTellsTheListener() {
        download().setStatus(DownloadManager.STATUS_FAILED);
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // 2 is what the listener gets after a failed download.
        assertEquals(2, (int) status.get(0));
    }
}
