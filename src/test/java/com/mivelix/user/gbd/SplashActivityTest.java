/*
 * Checks the splash end to end: Screens.start runs it, and its HTML is checked for the counts. Its
 * Enter link is handed to the page's WebViewClient, and the MainActivity that starts is opened to
 * read its rows. The registered ExtendsBroadcastReceiver instances are then counted.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsTheCountsAndEnterOpensTheOrders() {
        SplashActivity splash = Screens.start();
        String html = Screens.html(splash, R.id.splash_html);
        assertTrue(html, html.contains("9 species of Colombia, 2 free photos of 2 of the 9 species."));
        assertTrue(html, html.contains("3 sound files."));

        // Screens.tapLink only hands the URL to the WebViewClient, so Screens.follow is needed to
        // open the activity it started.
        Screens.tapLink(splash, R.id.splash_html, "main://go?enter=Enter");
        Activity main = Screens.follow(splash);
        assertTrue(main instanceof MainActivity);
        List<String> rows = Screens.rows(main);
        assertEquals("[APODIFORMES, GALLIFORMES, PASSERIFORMES]", rows.toString());

        // A phone drops a destroyed screen's receivers, and the splash registers the download
        // receiver once per process: it is the application's.
        int downloadReceivers = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof ExtendsBroadcastReceiver) {
                // The receiver must be registered on the application's base context, not on the
                // splash, so it survives the splash being destroyed.
                assertSame(RuntimeEnvironment.getApplication().getBaseContext(), registered.context);
                downloadReceivers++;
            }
        }
        // Exactly one: a count of two would mean the once-per-process registration ran twice.
        assertEquals(1, downloadReceivers);
    }
}
