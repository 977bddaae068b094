package com.mivelix.user.gbd;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

public class DownloadsActivity extends MyAppCompatActivity {

    /**
     * Request code passed with the storage permission request so the result can be matched to it.
     */
    static final int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Subdirectory of the app's external files directory where downloads are saved. onCreate sets
     * it from the pais string, so it stays empty until then.
     */
    private String JPG_DIR = "";
    /**
     * Fires for local broadcasts whose action is this class's name. These are sent by
     * ExtendsBroadcastReceiver.sendMessage, with the text in the "BR" extra.
     */
    private BroadcastReceiver handler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mBroadcastStringAction = "";
            //return a message
            Bundle b = intent.getExtras();
            if ((mBroadcastStringAction = b.getString("BR")) != null) {
                Toast.makeText(DownloadsActivity.this, mBroadcastStringAction, Toast.LENGTH_LONG).show();
            }
            //force webView to load text or a new screen
            webView.loadDataWithBaseURL("file:///android_asset/", getText(), "text/html; charset=utf-8", "utf-8", null);

        }
    };
    /**
     * Read once in onCreate; getText passes its inverse to Globals.htmlhead.
     */
    boolean darkMode;
    /**
     * Decides in getText whether the third image archive appears as a link or as plain text.
     */
    boolean premium;
    /**
     * Registered for download-complete broadcasts in onResume and unregistered in onPause, in both
     * cases only when non-null.
     */
    BroadcastReceiver receiver;
    private DownloadManager manager = null;
    private IntentFilter receiveFilter;
    private WebView webView;

    /**
     * Any active network counts as connected. With none, it shows a dialog whose OK button only
     * closes it and returns false, so the caller starts no download.
     */
    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        } else {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                    .setTitle("No Internet!")
                    .setMessage(getString(R.string.dl_need_cx))
                    .setPositiveButton("OK", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            mBuilder.show();
            return false;
        }
    }

    /**
     * Returns true only when write access is already granted. Otherwise it asks for access and
     * returns false, asking straight away or, if the user denied it before, after a rationale
     * dialog. The grant arrives later through the permission result callback.
     */
    private Boolean perms() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // User has previously denied the permission, so explain why it is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                        .setTitle("Permission to Access Storage")
                        .setMessage(getString(R.string.dl_need_perm))
                        .setPositiveButton("OK", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(DownloadsActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
                                    }
                                });
                mBuilder.show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
            return false;
        } else  {
            return true;
        }
    }

    /**
     * Builds the URL from a base address, the pais string, the version code and the file name,
     * then turns every space into %20. For example, version code 12 and fname "MAPS.zip" give a
     * path ending in "<pais>12/MAPS.zip".
     */
    private void initiateDownload(String fname) {
        boolean doDownload = true;
        Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show();
        String url = "https://www.downloads.example/" + getString(R.string.pais);
        String dlstring = url + Integer.toString(BuildConfig.VERSION_CODE);
        dlstring = dlstring + "/" + fname;
        dlstring = dlstring.replace(" ", "%20");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlstring));
        request.setDescription(fname);
        request.setTitle("BirdData Download");
        // Both Wi-Fi and mobile data are allowed, and the system notification stays visible after
        // the download finishes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Relies on JPG_DIR having been set in onCreate.
        request.setDestinationInExternalFilesDir(this, JPG_DIR, fname);
        // get download manager service
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        // just query pending, running and paused downloads
        q.setFilterByStatus(DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_PAUSED);

        // Only downloads still in progress are checked, so an earlier download that has finished
        // does not block a new one.
        Cursor c = manager.query(q);
        // this gets the file names
        int fileNameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        Uri dlUri;
        String dlFileName = "";
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the download is enqueued.
        c.moveToFirst(); //positions the cursor at the first row of the result set
        while (!c.isAfterLast()) {

            dlFileName = c.getString(fileNameIdx);
            if (dlFileName != null) {
                dlUri = Uri.parse(dlFileName);
            } else {
                dlUri = null;
            }
            if (dlUri != null) {
                String dlfile = dlUri.getLastPathSegment();
                if (dlfile != null) {
                    // if this file is already being downloaded do not start another one
                    String tmp = fname.substring(0, fname.lastIndexOf("."));
                    String tmp2;
                    if (dlfile.contains("-")) {
                        tmp2 = dlfile.substring(0, dlfile.lastIndexOf("-"));
                    } else {
                        tmp2 = dlfile.substring(0, dlfile.lastIndexOf("."));
                    }
                    if (tmp.equals(tmp2)) {
                        doDownload = false;
                    }

                }
            }
            // Stops at the first match; with no match the loop walks every row.
            if (!doDownload) {
                break;
            } else {
                c.moveToNext();
            }
        }
        /* close the cursor */
        c.close();
        if (doDownload) {
            // enqueue puts the download request in the queue.
            manager.enqueue(request);
        }
    }


    @Override
    protected void onPause() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (receiver != null) {
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // onCreate registered it already; a second registration would handle each broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
        LocalBroadcastManager.getInstance(this).registerReceiver(handler, receiveFilter);

        super.onResume();
    }

    private long getFreeMemory(File path) {
        final StatFs statFs = new StatFs(path.getAbsolutePath());
        // Free bytes on the volume: available blocks times block size, using the long variants so
        // large volumes do not overflow an int.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * For packages not ending in "gbd", lists the maps archive, three image archives and ten sound
     * archives, each with a check mark when its .txt marker exists. Packages ending in "gbd" get
     * only a centred notice.
     */
    private String getText() {
        String text = "";
        String filesDir = "";
        String package_name = getPackageName();
        if (!package_name.endsWith("gbd")) {
            // Dividing the byte count twice by 1024 gives whole mebibytes; for example,
            // 3,221,225,472 free bytes is shown as 3072.
            long iAvail = getFreeMemory(Environment.getDataDirectory()) / 1024 / 1024;
            text = text + getString(R.string.downloads_text, iAvail);
            filesDir = getFilesDir() + "/";
        }
        if (!package_name.endsWith("gbd")) {

            File mapsfile = new File(filesDir + "MAPS.txt");
            if (mapsfile.exists()) {
                text = text + " \u2714 ";
            }
            text = text + "<a href=" + "new://" + "MAPS.zip" + ">" + getString(R.string.maps) + "</a><br>";

            text = text + "<br>";
            // Archives 1 and 2 are always links. Archive 3 is a link only for premium users,
            // although its check mark depends only on IMAGES3.txt.
            for (Integer i = 1; i <= 3; i++) {
                File imagesfile = new File(filesDir + "IMAGES" + Integer.toString(i) + ".txt");

                // are images unzipped?
                if (imagesfile.exists()) {
                    text = text + " \u2714 ";
                }
                if (i < 3) {
                    text = text + "<a href=" + "new://" + "IMAGES" + Integer.toString(i) + ".zip" + ">"
                            + getString(R.string.images) + " " + Integer.toString(i) + "</a><br>";
                } else {
                    if (premium) {
                        text = text + "<a href=" + "new://IMAGES3.zip>" + getString(R.string.freeimages) + "</a><br>";
                    } else {
                        text = text + getString(R.string.freeimages) + "<br>";
                    }
                }
            }
            text = text + "<br>";
            // Archives SOUNDS_0 to SOUNDS_9 are labelled one higher, so SOUNDS_0.zip appears as
            // "Sound Files 1".
            for (int i = 0; i <= 9; i++) {
                File soundsfile = new File(filesDir + "SOUNDS_" + Integer.toString(i) + ".txt");

                // are sounds unzipped?
                if (soundsfile.exists()) {
                    text = text + " \u2714 ";
                }
                text = text + "<a href=new://SOUNDS_" + Integer.toString(i) + ".zip>Sound Files " + Integer.toString(i + 1) + "</a><br>";
            }
        } else {
            text = text + "<center><b>Sound files must be downloaded individually.</b></center>";
        }

        String head = Globals.htmlhead(!darkMode);

        String theNotes = head + text;
        theNotes = theNotes + "</div></body></html>";
        return theNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        darkMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("darkMode", false);
        // For example, a pais string of "New Zealand" gives "/BirdDataNewZealand/" once the spaces
        // are removed.
        JPG_DIR = "/BirdData" + getString(R.string.pais) + "/";
        JPG_DIR = JPG_DIR.replace(" ", "");

        // The action matches the one ExtendsBroadcastReceiver uses for its messages. onResume
        // reuses this filter, so it must be built here first.
        receiveFilter = new IntentFilter(DownloadsActivity.class.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(handler, receiveFilter);
        // Set before getText runs below, because getText reads it.
        premium = new Premium().isPremium(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        webView = (WebView) findViewById(R.id.pref_html_text);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadDataWithBaseURL("file:///android_asset/", getText(), "text/html; charset=utf-8", "utf-8", null);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("dl://")) {
                    // dl:// links open the donations page
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, DonationsActivity.class);
                    startActivity(intent);
                    return true;
                }
                if (url.contains("new://")) {
                    //must have internet to download
                    if (hasInternet()) {
                        //make sure we have permission to access the SD card
                        perms();
                        int pos = url.lastIndexOf("//");
                        String fName = url.substring(pos + 2);
                        initiateDownload(fName);
                    }
                    // Returning true stops the WebView from trying to load the custom scheme
                    // itself, even when there is no connection.
                    return true;
                }
                // Ordinary web links open in an external viewer instead of inside this page.
                if (url.startsWith("http")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
