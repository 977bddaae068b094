/*
 * Shows a bird or location entry as HTML from DataBaseHelper in a WebView, and turns the custom
 * link schemes in that HTML into actions: opening other activities, showing glossary dialogs,
 * downloading media with DownloadManager, or deleting stored media. onCreate picks the entry from
 * the "LOC" or "args" extra, or forwards to MiscActivity or MapsActivity and finishes. intent_data
 * and isLocation, set in onCreate, tell the local-broadcast handler which page to reload. Download
 * and delete links share activityUrl, which is written on each intercepted link.
 */
package com.mivelix.user.gbd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class BirdActivity extends MyAppCompatActivity {

	private WebView webView;
	// Reassigned on every download; only used to enqueue the request.
	private DownloadManager manager = null;
	// Built in onCreate and kept so onResume can register handler again with the same class-name
	// action.
	private IntentFilter receiveFilter;
	// Registered for ACTION_DOWNLOAD_COMPLETE in onResume and unregistered in onPause, in each
	// case only when non-null.
	BroadcastReceiver receiver;
	// Subdirectory of the app's external files dir where downloads are saved, built in onCreate
	// from R.string.pais.
	private String JPG_DIR;
	// Key of the entry shown; for bird entries it holds the id after next/previous stepping, so
	// handler reloads that same entry.
	String intent_data;
	String activityUrl;

	// Set only when the "LOC" extra is present; picks getLocation over getBird in handler and in
	// the delete callback.
	Boolean isLocation = false;

	// Returns true whenever an active network is reported; otherwise shows a dialog whose OK
	// button only dismisses it, and returns false.
	private boolean hasInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return true;
		} else {
			new AlertDialog.Builder(this).setTitle("No Internet!")
				.setMessage(getString(R.string.dl_need_cx))
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
									DialogInterface dialog, int which) {
								}
				}).show();
			return false;
		}
	}

	// Returns true only if write-storage permission is already granted. Otherwise it requests it
	// with code 1, first through an explanatory dialog when a rationale should be shown, and
	// returns false at once without waiting for the answer.
	private Boolean perms() {
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				new AlertDialog.Builder(this)
					.setTitle("Permission to Access Storage")
					.setMessage(getString(R.string.dl_need_perm))
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
									DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(BirdActivity.this,
												new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												1);
									}
					}).show();
				return false;
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
			}
			return false;
		} else
			return true;
	}

	// Maps a link argument to a remote URL and a local file name by its shape, then enqueues the
	// request into JPG_DIR.
	private void initiateDownload(String filename) {
		String url;
		// Checked before any renaming; only the default branch uses it, to put the version code
		// into the path, so with BuildConfig's 1400 "x.zip" becomes .../<pais>1400/x.zip.
		Boolean zip = filename.endsWith("zip");
		Toast.makeText(this,"Downloading...",Toast.LENGTH_LONG).show();
		if (filename.contains(".mp3")) {
			String playURL = "", bb = "";
			// The part after the last "_" must have a "." and at least two characters before it,
			// or substring/charAt throw. Example: "xx_Abc123.mp3X" sets bb to "B", becomes
			// "xx_Abc123.mp3", then "Abc123", and then "b/Abc123.mp3", giving songsB/b/Abc123.mp3.
			// The file is saved as "xx_Abc123.mp3".
			if (filename.endsWith("X"))
				bb = "B";
			filename = filename.replace("mp3X", "mp3");
			playURL = filename.substring(filename.lastIndexOf("_") + 1);
			playURL = playURL.substring(0, playURL.lastIndexOf("."));
			playURL = playURL.charAt(1) + "/" + playURL + ".mp3";
			url = "http://www.media-host.example/songs" + bb + "/" + playURL;
		} else if (filename.startsWith("map,")) {
			// Example: "map,foo,42" takes id "42", downloads <pais>Maps9/42.jpg and saves it as
			// map_42.jpg.
			String id = filename.substring(filename.lastIndexOf(",") + 1);
			url = "http://www.media-host.example/" + getString(R.string.pais) + "Maps9";
			url += "/" + id +".jpg";
			filename = "map_" + id + ".jpg";
		} else if (filename.startsWith("loc_")) {
			// ".jpg" is added before the name is used as the id, so "loc_7" requests id=loc_7.jpg.
			filename += ".jpg";
			url = "http://www.media-host.example/cgi-bin/dumpjpg.cgi?id=" + filename;
		} else if (filename.startsWith("800")) {
			// Example: "800abc.jpg" requests id "abc.jpg" and saves it as "abc_.jpg"; replace
			// changes every dot, not just the first.
			String id = filename.substring(3);
			url = "http://www.media-host.example/cgi-bin/dumpjpg.cgi?id=" + id;
			url += "&pais=" + getString(R.string.pais);
			filename = id.replace(".", "_.");
		} else {
			url = "http://www.media-host.example/" + getString(R.string.pais);
			if (zip)
				url += Integer.toString(BuildConfig.VERSION_CODE);
			url += "/" + filename;
		}
		// Only spaces are encoded; any other reserved character goes into the URL as it is.
		url = url.replace(" ","%20");
		Uri uri = Uri.parse(url);
		DownloadManager.Request req = new DownloadManager.Request(uri);
		req.setDescription(filename);
		req.setTitle("BirdData Download");
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
						DownloadManager.Request.NETWORK_MOBILE);
		req.allowScanningByMediaScanner();
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		req.setDestinationInExternalFilesDir(this, JPG_DIR, filename);
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(req);
	}

	// Runs on local broadcasts whose action is this class's name. It reopens the database and
	// reloads the current entry from intent_data, so it relies on onCreate having set that field.
	private BroadcastReceiver handler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data;
			DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
			myDbHelper.openDataBaseRW();
			if (isLocation)
				data = myDbHelper.getLocation(intent_data);
			else
				data = myDbHelper.getBird(intent_data);
			myDbHelper.close();
			webView.loadDataWithBaseURL("file:///android_asset/", data,
					"text/html; charset=utf-8", "utf-8", null);
		}
	};

	@Override
	protected void onPause() {
		// Unregistered here and registered again in onResume, so the download receiver only
		// listens while the activity is in the foreground.
		if (receiver != null)
			unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(receiver, filter);
		}
		// onCreate registered it already; a second registration would handle each broadcast twice.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
		LocalBroadcastManager.getInstance(this).registerReceiver(handler,
				receiveFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// LocalBroadcastManager ignores a receiver that is not registered, so this call is
		// harmless after onPause already removed it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String data = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbird2);
		webView = (WebView) findViewById(R.id.webView1);
		// Alpha 1 of 255 makes the WebView background almost fully transparent.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// The page's links are handled by the WebViewClient set below, not by scripts.
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(true);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// Example: a pais of "Costa Rica" gives "/BirdDataCosta Rica/" and then, once spaces are
		// removed, "/BirdDataCostaRica/".
		JPG_DIR = "/BirdData" + getString(R.string.pais) + "/";
		JPG_DIR = JPG_DIR.replace(" ","");
		// Using the class name as the action means only broadcasts sent with that exact action
		// reach handler.
		receiveFilter = new IntentFilter(getClass().getName());
		LocalBroadcastManager.getInstance(this).registerReceiver(handler,
				receiveFilter);
		// The receiver is registered before this early exit, and onPause doesn't run when the
		// activity finishes here, so onDestroy unregisters it.
		if (extra == null) {
			finish();
			return;
		}
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		myDbHelper.openDataBaseRW();
		intent_data = extra.getString("LOC");
		if (intent_data != null) {
			isLocation = true;
			boolean ispremium;
			// Package names containing "birding" skip the Premium check and count as premium.
			if (!getPackageName().contains("birding")) {
				ispremium = new Premium().isPremium(this);
			} else
				ispremium = true;
			// Non-premium builds whose package ends in ".colombia" or "gbd" see the donation text
			// instead of the location page.
			if (! ispremium && (getPackageName().endsWith(".colombia")
					|| getPackageName().endsWith("gbd"))) {
				data = getString(R.string.loc_donate);
			} else if (getPackageName().contains("birding")
				   && intent_data.contains("Sites for")) {
				// Each forwarding branch closes the database itself, because returning skips the
				// close below, and finishes so this activity is not left behind the new one.
				Intent i = new Intent(this, MiscActivity.class);
				String args = "favsR";
				if (intent_data.contains("Photo"))
					args = "favsRPhoto";
				else if (intent_data.contains("Famil"))
					args = "favsRFamil";
				i.putExtra("args", args);
				myDbHelper.close();
				startActivity(i);
				finish();
				return;
			} else if (getPackageName().contains("birding")
				   && intent_data.contains("List by")) {
				Intent i = new Intent(this, MiscActivity.class);
				String args = "favsR";
				// Example: "List by Dep TOP" gives "favsTOP"; any other "List by" text gives
				// "favsR", or "favsRTOP" if it contains "TOP".
				if (intent_data.contains("by Dep"))
					args = "favs";
				if (intent_data.contains("TOP"))
					args += "TOP";
				i.putExtra("args", args);
				myDbHelper.close();
				startActivity(i);
				finish();
				return;
			} else if (getPackageName().contains("birding")
				   && intent_data.toLowerCase().contains("sites map")) {
				Intent i = new Intent(this, MapsActivity.class);
				// HOTS is "3" when the entry text contains "TOP", else "1".
				String args = "1";
				if (intent_data.contains("TOP"))
					args = "3";
				i.putExtra("HOTS", args);
				myDbHelper.close();
				startActivity(i);
				finish();
				return;
			} else if (getPackageName().contains("birding")
				   && (data = myDbHelper.getPage(intent_data)) != null) {
				// a stored page was found for this entry
			} else
				if (data == null)
					data = myDbHelper.getLocation(intent_data);
		} else {
			// With no "LOC" extra the intent must carry "args"; a null here throws at startsWith.
			intent_data = extra.getString("args");
			// Example: "a120" looks up getNext("120", true); if there is no next entry it wraps to
			// the first via "0".
			if (intent_data.startsWith("a")) { // next
				intent_data = intent_data.substring(1);
				intent_data = myDbHelper.getNext(intent_data, true);
				if (intent_data == null)
					intent_data = myDbHelper.getNext("0", true); // start
			} else if (intent_data.startsWith("b")) { // previous
				intent_data = intent_data.substring(1);
				intent_data = myDbHelper.getNext(intent_data, false);
				if (intent_data == null)
					intent_data = myDbHelper.getNext("15000", false); // last
			}
			// intent_data now holds the resolved id, which handler reuses on reload.
			data = myDbHelper.getBird(intent_data);
		}
		myDbHelper.close();
		// The asset base URL lets relative references in the stored HTML load from the app's
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/", data,
				"text/html; charset=utf-8", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Kept because the delete confirmation runs later and reads this field, so the
				// most recently intercepted link decides what is deleted.
				activityUrl = url;
				String arg, data = null;
				Intent intent;
				if (url.startsWith("glossary://")) {
					DataBaseHelper myDbHelper = new DataBaseHelper(BirdActivity.this);
					myDbHelper.openDataBase();
					int index = url.lastIndexOf("/");
					arg = url.substring(index+1);
					data = myDbHelper.getGlossary(arg);
					myDbHelper.close();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BirdActivity.this);
					LayoutInflater inflater = LayoutInflater.from(BirdActivity.this);
					// Inflated with a null root, which is why InflateParams is suppressed on the
					// class.
					alertDialog.setView(inflater.inflate(R.layout.glossary, null));
					alertDialog.setTitle(arg);
					alertDialog.setMessage(data);
					alertDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
					});
					alertDialog.show();
					return true;
				} else if (url.startsWith("http")) {
					// Web links open in an outside app through ACTION_VIEW rather than inside this
					// WebView.
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (url.contains("mp3player://")) {
					intent = new Intent(getApplicationContext(), Mp3Activity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
				} else if (url.contains("family://")) {
					intent = new Intent(getApplicationContext(), MiscActivity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
				} else if (url.contains("back://")) {
					int index = url.lastIndexOf("/");
					arg = url.substring(index + 1);
					intent = new Intent(getApplicationContext(), MiscActivity.class);
					intent.putExtra("args", arg);
					startActivity(intent);
				} else if (url.contains("main://")) {
					int index = url.lastIndexOf("/");
					arg = url.substring(index + 1);
					intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("CAT", arg);
					startActivity(intent);
				} else if (url.contains("page://")) {
					int index = url.lastIndexOf("/");
					arg = url.substring(index + 1);
					intent = new Intent(getApplicationContext(), BirdActivity.class);
					intent.putExtra("LOC", arg);
					startActivity(intent);
				} else if (url.contains("favs://")) {
					int index = url.lastIndexOf("/");
					arg = url.substring(index + 1);
					intent = new Intent(getApplicationContext(), MiscActivity.class);
					arg = "favs," + arg;
					intent.putExtra("args", arg);
					startActivity(intent);
				} else if (url.contains("new://")) {
					if (hasInternet()) {
						perms();
						int index = url.lastIndexOf("//");
						arg = url.substring(index+2);
						initiateDownload(arg);
					}
					return true;
				} else if (url.contains("delete://")) {
					showMessageOKCancel(getString(R.string.really_delete),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String data = null;
									int index = activityUrl.lastIndexOf("//");
									String arg = activityUrl.substring(index+2);
									String fin = arg;
									if (arg.contains("?"))
										fin = arg.substring(0, arg.indexOf("?"));
									DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
									myDbHelper.openDataBaseRW();
									myDbHelper.deleteMedia(fin);
									if (isLocation)
										data = myDbHelper.getLocation(fin);
									else
										data = myDbHelper.getBird(fin);
									myDbHelper.close();
									webView.loadDataWithBaseURL(
											"file:///android_asset/", data,
											"text/html; charset=utf-8", "utf-8",
											null);
								}
								});
					return true;
				} else if (url.contains("ebird://")) {
					intent = new Intent(getApplicationContext(), MapsActivity.class);
					// The species id is whatever follows the last "/".
					String SPCID = url.substring(url.lastIndexOf("/") + 1);
					intent.putExtra("SPCID", SPCID);
					startActivity(intent);
				} else if (url.contains("bird://")) {
					intent = new Intent(getApplicationContext(), BirdActivity.class);
					String f_data = url.substring(url.lastIndexOf("/") + 1);
					intent.putExtra("args", f_data);
					startActivity(intent);
				} else
					return super.shouldOverrideUrlLoading(view, url);

				// Branches that start an activity fall through to here, so none of those links
				// load in this WebView.
				return true;
			}
		});

	}

	// The Cancel button has no listener, so it only dismisses; okListener runs only on OK.
	private void showMessageOKCancel(String message,
					DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(BirdActivity.this)
			.setMessage(message)
			.setPositiveButton("OK", okListener)
			.setNegativeButton("Cancel",null)
			.create()
			.show();
	}
}
