/*
 * Checks the Util helpers against Robolectric shadows. It covers openBrowerer's choice of target,
 * the channel name and H5 form signing, and DownloadManager availability and installed-package
 * checks. It also covers finding the share file once written, and getImei's fallback from IMEI to
 * SIM serial to subscriber id to Wi-Fi MAC. Each test first sets shadow state, then calls the
 * helper and checks the result.
 */
package com.quatenix.bysq.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fendaria.util.MD5Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's PackageManager, used to install, register or disable packages and
     * activities.
     */
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    @Test
    public void opensABrowserActivityThenAnyViewerThenToastsWhenNoneIsThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.openBrowerer(activity, "http://h5.test/b");
        Intent plain = shadowOf(activity).getNextStartedActivity();
        // With no browser activity registered, the intent names no component and has type
        // text/html.
        assertNull(plain.getComponent());
        assertEquals("text/html", plain.getType());
        // checkActivities(true) makes an unresolved start throw; openBrowerer catches that and
        // shows the toast instead.
        shadowOf(app).checkActivities(true);
        Util.openBrowerer(activity, "http://h5.test/a");
        assertEquals("无相关程序打开...", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        IntentFilter html = new IntentFilter(Intent.ACTION_VIEW);
        html.addCategory(Intent.CATEGORY_DEFAULT);
        html.addDataType("text/html");
        html.addDataScheme("http");
        ComponentName browser = new ComponentName("com.web", "com.web.BrowserActivity");
        packages.addActivityIfNotPresent(browser);
        // Registers an activity matching VIEW for http text/html; it also gets a launcher filter
        // below.
        packages.addIntentFilterForActivity(browser, html);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(browser, launcher);
        Util.openBrowerer(activity, "http://h5.test/c");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With that activity present, openBrowerer names it explicitly and adds the BROWSABLE
        // category.
        assertEquals(browser, started.getComponent());
        assertEquals("http://h5.test/c", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void channelSignatureAndInstalledPackages() throws Exception {
        // The channel expected for this build.
        assertEquals("bysq", Util.getChannel(app));
        HashMap<String, String> form = new HashMap<String, String>();
        Util.checkSignH5(form);
        // checkSignH5 adds a token and data = MD5("token=<token>&key=<key>"), the rule the backend
        // stub checks.
        assertEquals(MD5Util.getMD5String("token=" + form.get("token") + "&key=YOUR_SIGN_KEY"), form.get("data"));
        // A null map must not throw.
        Util.checkSignH5(null);

        // Availability needs the downloads provider package, which is absent so far.
        assertFalse(Util.isDownloadManagerAvailable(app));
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        packages.installPackage(downloads);
        assertTrue(Util.isDownloadManagerAvailable(app));
        assertTrue(Util.isAppInstalled(app, "com.android.providers.downloads"));
        // Disabling it by user makes the manager unavailable again, though it stays installed.
        app.getPackageManager().setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(Util.isDownloadManagerAvailable(app));
        assertFalse(Util.isAppInstalled(app, "com.absent"));
    }

    @Test
    public void shareFileIsFoundOnlyWhenWritten() {
        // External storage must read as mounted for the share file to be looked up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nothing has been written yet, so no share file is found.
        assertNull(Util.getShareFile());
        ZMFilePath path = new ZMFilePath();
        path.pushPathNode("data");
        // Writes one byte to data/share.dat through ZMFile, so the file exists.
        ZMFile.write(path.addFileName("share.dat"), new byte[] {1}, 0, 1, 0);
        assertEquals(path.toString(), Util.getShareFile().getPath());
    }

    @Test
    public void deviceIdFallsBackFromImeiToSimToSubscriberToWifiMac() {
        // getImei reads phone identifiers only with READ_PHONE_STATE granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("8986");
        phone.setSubscriberId("4600");
        assertEquals("356938035643809", Util.getImei(app));
        // A device id of "1" is not used, so the SIM serial is returned.
        phone.setDeviceId("1");
        assertEquals("8986", Util.getImei(app));
        // With no SIM serial, the subscriber id is returned.
        phone.setSimSerialNumber(null);
        assertEquals("4600", Util.getImei(app));
        // An empty subscriber id falls through to the Wi-Fi MAC address.
        phone.setSubscriberId("");
        assertEquals("02:00:00:aa:bb:cc", Util.getImei(app));
    }
}
