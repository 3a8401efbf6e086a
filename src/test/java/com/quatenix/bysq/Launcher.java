/*
 * Runs one launch from end to end as a device would, and prints what each stage shows instead of
 * asserting. It starts the splash with the launcher intent, prints the splash logo's drawable
 * resource name and the fetched config URL, then the activity started after two seconds. It
 * finishes with the URL that the main WebView loads. The backend stub listens on the configured
 * domain's port for the whole run and is stopped in finally.
 */
package com.quatenix.bysq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import backend.BackendStub;

import com.fendaria.config.FrameworkConfig;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host and the backend replacement on
 * this machine, and prints what each screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(FrameworkConfig.getInst().getDomain(), new File("target/bugreports.txt"));
        try {
            // The same MAIN/LAUNCHER intent a home screen sends, so the splash sees a real launch
            // intent.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.quatenix.bysq", SplashScreenActivity.class.getName());
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            // Takes the first child of the content view as the logo ImageView.
            ImageView logo = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
            // getCreatedFromResId gives the id the drawable was loaded from, which is turned back
            // into its resource name.
            System.out.println("SplashScreenActivity shows drawable/"
                    + splash.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId()));
            MainApplication app = (MainApplication) splash.getApplication();
            Hosts.await(() -> app.getChannelConfig() != null);
            System.out.println("channel config: url=" + app.getChannelConfig().url);
            // Runs the splash's two-second delayed step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getClassName());
            // Builds MainActivity from the intent the splash started, so it gets the same extras.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            WebView webView = (WebView) main.findViewById(R.id.webview);
            System.out.println("MainActivity WebView loads " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            backend.stop();
        }
    }
}
