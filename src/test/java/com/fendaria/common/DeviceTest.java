/*
 * Robolectric tests of device-facing helpers: saved local values, XML building and parsing,
 * notifications, the background service, storage paths with file reads and writes, and pixel unit
 * conversion. Each test sets the storage state it needs through ShadowEnvironment, because the
 * expected paths depend on it.
 */
package com.fendaria.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.fendaria.config.LocalData;
import com.fendaria.parse.BuildXmlFactory;
import com.fendaria.util.DisplayUtil;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;
import com.quatenix.bysq.MainActivity;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localValuesAreReadBackAfterARestart() {
        // Local values are stored on the mounted card, under .sys/localdata.dat.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(LocalData.getInst().setLocalValue(LocalData.localDataKey_updatetips, "1.2"));
        // Storing a null value is expected to succeed.
        assertTrue(LocalData.getInst().setLocalValue("gone", null));
        assertTrue(LocalData.getInst().getLocalDataPath().endsWith(".sys/localdata.dat"));
        // Clearing the static instance and its map imitates a restart, so the next read has to
        // come from the saved file.
        ReflectionHelpers.setStaticField(LocalData.class, "inst", null);
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(LocalData.class, "localData").clear();
        assertEquals("1.2", LocalData.getInst().getLocalValue(LocalData.localDataKey_updatetips));
        // Null and empty keys both read as null.
        assertNull(LocalData.getInst().getLocalValue(null));
        assertNull(LocalData.getInst().getLocalValue(""));
    }

    @Test
    public void xmlIsBuiltAndParsedFromEachSource() throws Exception {
        // The list holds the root tag, then name and value pairs, so req, a, 1, b, 2 builds
        // <req><a>1</a><b>2</b></req> after the declaration; an empty list builds nothing.
        String built = BuildXmlFactory.buildXml(new ArrayList<String>(Arrays.asList("req", "a", "1", "b", "2")));
        assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><req><a>1</a><b>2</b></req>", built);
        assertNull(BuildXmlFactory.buildXml(new ArrayList<String>()));
        String xml = "<cfg><item>1</item></cfg>";
        File file = File.createTempFile("cfg", ".xml");
        Files.write(file.toPath(), xml.getBytes());
        assertEquals("cfg", BuildXmlFactory.getDom(new ByteArrayInputStream(xml.getBytes())).getDocumentElement().getTagName());
        assertEquals("cfg", BuildXmlFactory.getDom(file).getDocumentElement().getTagName());
        Document fromSource = BuildXmlFactory.getDom(new InputSource(new StringReader(xml)));
        assertEquals("1", fromSource.getElementsByTagName("item").item(0).getTextContent());
        // A String argument is a URI to load, not XML text, so passing the XML itself gives null,
        // as do malformed input and a missing file.
        assertEquals("cfg", BuildXmlFactory.getDom(file.toURI().toString()).getDocumentElement().getTagName());
        assertNull(BuildXmlFactory.getDom(new ByteArrayInputStream("<cfg>".getBytes())));
        assertNull(BuildXmlFactory.getDom(new File("/absent.xml")));
        assertNull(BuildXmlFactory.getDom(xml));
    }

    @Test
    public void notificationIsShownUnderItsIdThenCancelled() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CustomNotify notify = new CustomNotify(app, 1, true, null);
        // The notification is posted under the id given here, 7, and its intent opens the activity
        // class passed in.
        notify.showNotification(MainActivity.class, "title", "text", 7, "ticker");
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("ticker", n.tickerText);
        assertEquals("title", shadowOf(n).getContentTitle());
        assertEquals("text", shadowOf(n).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        notify.cancleNotify(7);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void serviceStartedByItsActionRunsItsThreadUntilDestroyed() {
        // The action must resolve through the manifest to BackgroundService.
        Intent start = new Intent(BackgroundService.ACTION_BACKGROUND).setPackage(app.getPackageName());
        assertEquals(BackgroundService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        BackgroundService service = Robolectric.buildService(BackgroundService.class, start).create().get();
        assertTrue(service.thread.isAlive());
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // uiCallBack is expected to post notification 1, whose intent opens the splash screen
        // activity.
        service.uiCallBack(null);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("com.quatenix.bysq.SplashScreenActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        service.onDestroy();
        // onDestroy is expected to clear isStart.
        assertFalse(service.isStart);
    }

    @Test
    public void pathsAndFiles() {
        // With the card removed, the default path falls back to /data/.sys/; the phone root with
        // false has no .sys node, and the asset root is the WebView asset url.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("/data/.sys/", new ZMFilePath().toString());
        assertEquals("/data/", new ZMFilePath(ZMFilePath.PHONE_ROOT_TYPE, false).toString());
        assertEquals("file:///android_asset/", new ZMFilePath(ZMFilePath.ASSET_ROOT_TYPE, false).toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ZMFilePath path = new ZMFilePath();
        assertFalse(path.toString().startsWith("/data/"));
        assertTrue(path.toString().endsWith("/.sys/"));
        path.pushPathNode("a");
        // A blank node is expected to be skipped and a deleted node removed, so only b is left
        // before the file name.
        path.pushPathNode(" ");
        path.pushPathNode("b");
        assertTrue(path.deletePathNode("a"));
        assertFalse(path.deletePathNode("zz"));
        String file = path.addFileName("f.dat");
        assertTrue(file.endsWith("/.sys/b/f.dat"));

        // Writes bytes 2 to 5 of xxabcd, which are abcd, at position 0, then overwrites position 2
        // with Z.
        assertTrue(ZMFile.write(file, "xxabcd".getBytes(), 2, 4, 0));
        assertTrue(ZMFile.write(file, "Z".getBytes(), 0, 1, 2));
        assertArrayEquals("abZd".getBytes(), ZMFile.readAll(file));
        assertTrue(ZMFile.fileExist(file));
        assertTrue(ZMFile.delFile(file));
        assertFalse(ZMFile.fileExist(file));
        // Once deleted, the file reads as null.
        assertNull(ZMFile.readAll(file));
    }

    @Test
    public void unitsConvertWithRounding() {
        // dip2px gives 10 × 1.5 + 0.5 = 15.5, and the sp conversions also add 0.5: 20 / 2 + 0.5 =
        // 10.5 and 12 × 2 + 0.5 = 24.5; px2dip of 30 at density 2 gives 15 once cast to int.
        assertEquals(15, (int) DisplayUtil.px2dip(30, 2f));
        assertEquals(15.5f, DisplayUtil.dip2px(10, 1.5f), 0);
        assertEquals(10.5f, DisplayUtil.px2sp(20, 2f), 0);
        assertEquals(24.5f, DisplayUtil.sp2px(12, 2f), 0);
    }
}
