/*
 * Shows the launch screen as an HTML page in a WebView, built from string resources and database
 * counts. The package name decides the layout: names containing "birding" get only the splash
 * text, names ending in "gbd" get one summary, and any other package gets a fuller regional page.
 * Language and dark-mode preferences are applied before the page is assembled. Its Enter button
 * and links are routed to MainActivity or to an external viewer.
 */
package com.mivelix.user.gbd;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;


public class SplashActivity extends AppCompatActivity {

	private static volatile boolean receiversRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is static, so one download-complete receiver is registered per process, however
		// often this splash is recreated; it is the application's, so it outlives this screen.
		if (!receiversRegistered) {
			ExtendsBroadcastReceiver br = new ExtendsBroadcastReceiver();
			getApplicationContext().registerReceiver(br, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
			receiversRegistered = true;
		}



		final String app = this.getPackageName();


		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// darkMode sets the global text colour here, and its inverse is passed to htmlhead below.
		final Boolean darkMode = prefs.getBoolean("darkMode", false);
		Globals.GlobalTextColor = darkMode ? Color.WHITE : Color.BLACK;

		final Boolean langPref = prefs.getBoolean("langPref", false);
		// With langPref set, a package containing "brazil" gets Portuguese and any other gets
		// Spanish; otherwise English. The returned Resources supply the page text, while plain
		// getString calls use the activity's own.
		final String preferredLang = getPackageName().contains("brazil") ? "pt" : "es";
		Resources resources = LocaleHelper.setLocale(this, langPref ? preferredLang : "en").getResources();
		final boolean gbd = app.endsWith("gbd");
		final boolean birding = app.contains("birding");

		setContentView(R.layout.activity_splash);

		String images = "";
		String games = "";
		String genres = "";
		String species = "";

		// The country name and app_name come from the activity's resources, not the locale-set
		// ones.
		String country = getString(R.string.pais);

		DataBaseHelper myDbHelper = new DataBaseHelper(this);

		try {
			// createDataBase must run before openDataBase; either failure aborts with an Error.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database:" + ioe.getMessage());
		}

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw new Error("Unable to open database:" + sqle.getMessage());
		}

		if (!birding) {
			// The numeric codes are passed as they stand; each result string is substituted into
			// the summary texts below.
			images = myDbHelper.getCounts(4);
			games = myDbHelper.getCounts(2);
			genres = myDbHelper.getCounts(1);
			species = myDbHelper.getCounts(3);
		}

		// Closed before any view work, since only these four strings are needed.
		myDbHelper.close();
		WebView Title = findViewById(R.id.splash_html);
		// An alpha of 1 out of 255 leaves the WebView nearly transparent over the layout.
		Title.setBackgroundColor(Color.argb(1, 0, 0, 0));
		Title.getSettings().setJavaScriptEnabled(false);
		Title.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("main://")) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(intent);
				} else if (url.startsWith("http")) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});

        StringBuilder html = new StringBuilder( Globals.htmlhead(!darkMode));

        if (birding || gbd) {
			html.append(resources.getString(R.string.splash));
		}
		if (!birding) {
			if (!gbd) {
				html.append(getString(R.string.appImage, "60", country.replace(" ", ""), getString(R.string.app_name)));
			}
			html.append("<center>");
			html.append(resources.getString(R.string.tax_update));
			html.append("<br>");
			html.append("<br><br><form action=main://go><input type=submit name=enter value=");
			html.append(resources.getString(R.string.splash_enter));
			html.append("></form></center>");
		}

		// gbd packages get the worldwide summary; other non-birding packages get splash_data, with
		// species passed twice plus the country.
		if (!birding && gbd) {
			html.append(resources.getString(R.string.splash_data_worldwide,
					games, images, species));
		} else if (!birding) {
			html.append(resources.getString(R.string.splash_data, games, images,
					species, species, country));
		}

		if (!birding)
			html.append(resources.getString(R.string.splash_soundfiles, genres));

		// Only packages that are neither gbd nor birding repeat tax_update in red and put the
		// splash text at the end instead of the start.
		if (!birding && !gbd) {
			html.append("<br><br><font color=red>");
			html.append(resources.getString(R.string.tax_update));
			html.append("</font>");
			html.append("<br><br>");
			html.append(resources.getString(R.string.splash));
		}
		html.append("</div>");
		html.append("</body></html>");
		// The asset base URL lets relative references in the page resolve to bundled assets.
		Title.loadDataWithBaseURL("file:///android_asset/", html.toString(),
				"text/html; charset=utf-8", "utf-8", null);
	}
}
