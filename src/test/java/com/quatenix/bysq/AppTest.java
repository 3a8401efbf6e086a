/*
 * Drives the app under Robolectric from start-up to the main screen. The splash screen fetches the
 * channel config from the backend stub, or ends up with an empty config when nothing answers.
 * After two seconds of main-looper time it starts MainActivity, whose WebView loads the config URL
 * and routes each link by the config's h5out and hforbit lists. startSplash is shared by the first
 * two tests. The third test sets the config directly and skips the network.
 */
package com.quatenix.bysq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendStub;

import com.fendaria.config.FrameworkConfig;
import com.quatenix.bysq.parse.GetChannelConfigParse;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The cast holds only if Robolectric built the application as MainApplication; its channel
     * config is what every test reads or sets.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private SplashScreenActivity startSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The config reply is handled on the main looper, so Hosts.await idles it every 10 ms
        // until a config is set. It throws an AssertionError after 10 s.
        Hosts.await(() -> app.getChannelConfig() != null);
        return splash;
    }

    @Test
    public void startUpFetchesTheChannelConfigThenOpensMainTwoSecondsLater() throws Exception {
        // Listens on the port of the configured domain; it must be stopped in finally, or the port
        // stays bound for later tests.
        BackendStub backend = BackendStub.start(FrameworkConfig.getInst().getDomain(), new File("target/bugreports.txt"));
        try {
            SplashScreenActivity splash = startSplash();
            GetChannelConfigParse config = app.getChannelConfig();
            assertEquals(1, config.cstatus);
            // These values are whatever the stub's channel data holds for the channel the app
            // sends.
            assertEquals("http://localhost:8089/h5/index.html", config.url);
            assertEquals(Arrays.asList("/download/", "market://"), config.h5out);
            assertEquals(Arrays.asList("/forbid/"), config.hforbit);
            ShadowActivity shadow = shadowOf(splash);
            // Nothing may start before the delay has run on the paused main looper.
            assertNull(shadow.peekNextStartedActivity());
            // Advances the main looper's clock by 2 s, which runs the posts that fall due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withTheBackendDownMainStillOpensWithAnEmptyConfig() throws Exception {
        // No stub runs here, so the request fails; the await still ends, because the app sets a
        // config that is empty rather than null.
        SplashScreenActivity splash = startSplash();
        GetChannelConfigParse config = app.getChannelConfig();
        assertNull(config.url);
        assertTrue(config.h5out.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With no url in the config, the WebView loads nothing.
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void mainScreenLoadsTheUrlAndSortsLinks() throws Exception {
        GetChannelConfigParse config = new GetChannelConfigParse();
        config.parse(("{\"url\":\"http://h5.test/index.html\",\"h5out\":[\"/download/\"],\"hforbit\":[\"/forbid/\"]}").getBytes());
        // Set before the activity is built, because MainActivity takes the config during setup.
        app.setChannelConfig(config);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) main.findViewById(R.id.webview);
        assertEquals("http://h5.test/index.html", shadowOf(webView).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // The link contains the h5out entry "/download/", so it is sent out as an ACTION_VIEW
        // intent and the WebView keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://h5.test/download/a.apk"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h5.test/download/a.apk", browser.getDataString());

        // The link contains "/forbid/", so it is swallowed: nothing starts and the WebView stays
        // on the index page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://h5.test/forbid/x.html"));
        assertEquals("http://h5.test/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The link matches neither list, so the WebView loads it itself; the return value is not
        // checked.
        client.shouldOverrideUrlLoading(webView, "http://h5.test/news.html");
        assertEquals("http://h5.test/news.html", shadowOf(webView).getLastLoadedUrl());
    }
}
