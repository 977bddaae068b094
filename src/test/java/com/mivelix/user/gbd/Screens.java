package com.mivelix.user.gbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: start the app from its splash, read what a screen shows, and follow links and
 * rows the way a tap does.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Starts the app as its launcher does, which installs the database and registers the download
     * receiver. Each test is a new process for the app, so the splash's once-per-process flag and
     * the local broadcast manager that screens register with are cleared first.
     */
    static SplashActivity start() {
        try {
            java.lang.reflect.Field registered = SplashActivity.class.getDeclaredField("receiversRegistered");
            registered.setAccessible(true);
            registered.set(null, false);
            java.lang.reflect.Field local = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Picks a menu item of the screen and opens the screen it starts. */
    static Activity menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return follow(activity);
    }

    /** Creates the marker file that a donation leaves. */
    static void premium() throws java.io.IOException {
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "donation8.txt").createNewFile();
    }

    /**
     * Puts a downloaded sound where the phone keeps it and tells the phone's media player (the
     * host's shadow) how long it plays and how long it takes to prepare.
     */
    static void sound(String fileName) throws java.io.IOException {
        sound(fileName, 0);
    }

    static void sound(String fileName, int preparationMillis) throws java.io.IOException {
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), fileName).toPath(), new byte[]{1, 2, 3});
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(soundSource(fileName),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, preparationMillis));
    }

    /** The phone's media player's key for a sound in app storage, as the player screen opens it. */
    static org.robolectric.shadows.util.DataSource soundSource(String fileName) {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        return org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse("file://" + file.getAbsolutePath()));
    }

    static android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** Opens the screen that the last startActivity of activity asked for. */
    static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // a permission request is started as an activity too: passed over
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String html(Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        return shadowOf(webView).getLastLoadDataWithBaseURL() != null
                ? shadowOf(webView).getLastLoadDataWithBaseURL().data
                : shadowOf(webView).getLastLoadData().data;
    }

    /** Hands a link to the page's WebViewClient, as a tap on it does. */
    static boolean tapLink(Activity activity, int webViewId, String url) {
        WebView webView = activity.findViewById(webViewId);
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    /** The texts of the list's rows as they are laid out, groups and children alike. */
    static List<String> rows(Activity activity) {
        return rows((RecyclerView) activity.findViewById(R.id.recycler_view));
    }

    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)));
        return rows;
    }

    /** Taps the first row whose text starts with prefix. */
    static void tapRow(Activity activity, String prefix) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(prefix)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + prefix + " in " + rows);
    }

    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
