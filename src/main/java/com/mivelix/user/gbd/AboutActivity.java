/*
 * Builds an about page as one HTML string and shows it in a WebView with JavaScript turned off.
 * The package name decides which parts appear: an app image, database counts with the about text,
 * a rating link and a version line. A custom WebViewClient handles link clicks: web links open in
 * an external viewer and "bird" links open BirdActivity inside the app. The database is opened,
 * queried and closed within onCreate.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

public class AboutActivity extends MyAppCompatActivity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Boolean gbd, birding, darkMode, langPref;
        String html, rateHtml, links, source;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        darkMode = prefs.getBoolean("darkMode", false);
        WebView webView = (WebView) findViewById(R.id.about_html_text);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Web links are handed to whatever app handles ACTION_VIEW, and returning true
                // keeps the WebView from loading them itself.
                if (url.startsWith("http")) {
                    wv.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("bird")) {
                    Intent intent = new Intent(getApplicationContext(), BirdActivity.class);
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    intent.putExtra("args", name);
                    startActivity(intent);
                    return true;
                }
                // Links of any other scheme fall back to the WebView's default handling.
                return super.shouldOverrideUrlLoading(wv, url);
            }
        });
        String appId = getPackageName();
        // Both flags come from the package id, so one code base produces different pages per app
        // build.
        gbd = appId.endsWith("gbd");
        birding = appId.contains("birding");

        String country = getString(R.string.pais);
        html = Globals.htmlhead(!darkMode);
        if (!gbd && !birding)
            html = html + getString(R.string.appImage, "85",
                    country.replace(" ", ""), country);

        if (!birding) {
            DataBaseHelper dbhelper = new DataBaseHelper(this);
            try {
                dbhelper.openDataBase();
            } catch (SQLException sqle) {
                // A database that cannot be opened raises an Error, which ends the activity rather
                // than showing a partial page.
                throw new Error("Unable to open database:" + sqle.getMessage());
            }
            String text1 = "", text2 = "";
            // For gbd builds text1 and text2 stay empty and are not used.
            if (!gbd) {
                text1 = dbhelper.getCounts(2);
                text2 = dbhelper.getCounts(4);
            }
            String text3 = dbhelper.getCounts(1);
            String text4 = dbhelper.getCounts(3);
            dbhelper.close();
            // The gbd about string is read without format arguments; the other builds fill four
            // placeholders, in the order text4, text1, text2, text3.
            if (gbd)
                html = html + getString(R.string.about);
            else html = html + getString(R.string.about, text4, text1, text2, text3);
            html = html + getString(R.string.aboutcommon);
        }
        langPref = prefs.getBoolean("langPref", false);
        String version = appId + " " + BuildConfig.VERSION_CODE;
        links = "<br><a href=https://play.google.com/store/apps/details?id=" + appId;
        // The language preference only picks the store locale: true gives "hl=en_ES", false gives
        // "hl=en_US".
        rateHtml = links + "&hl=en_" + (langPref ? "ES" : "US") + ">" + getString(R.string.rate) + "</a><br>";
        html = html + rateHtml + getString(R.string.otherapps);
        html = html + "<br>VERSION: " + version;
        // The asset base URL lets relative references in the HTML load from the app's bundled
        // assets.
        source = "file:///android_asset/";
        webView.loadDataWithBaseURL(source, html + "</div></body></html>", "text/html; charset=utf-8", "utf-8", null);
    }
}
