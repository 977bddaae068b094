package com.mivelix.user.gbd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MiscActivity extends MyAppCompatActivity {

    /**
     * Stays null when the chosen query returns null, and then the RecyclerView is given no adapter
     * at all.
     */
    public MultiTypeGenreAdapter adapter = null;
    /**
     * HTML credit text placed under the map image on the viewmap page.
     */
    private final String map_credit = "Range data provided by Infonatura/Natureserve and MiveLix.com.<br>"
            + "Ridgely, R. S., T. F. Allnutt, T. Brooks, D. K. McNicol, D. W. "
            + "Mehlman, B. E. Young, and J. R. Zook. 2005. Digital Distribution "
            + "Maps of the Birds of the Western Hemisphere, version 2.1. "
            + "NatureServe, Arlington, Virginia, USA. Additional updates and changes by MiveLix.com 2016.";

    /**
     * Holds the text after the last comma of the URL extra; only the URL branch sets it.
     */
    String species_id;

    /**
     * Kept in a field so onDestroy can close it if onCreate did not; every finished path in
     * onCreate closes it and sets it back to null.
     */
    DataBaseHelper myDbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Used only by the WebView pages, where it selects the page header in doWebView.
        boolean nightMode = sharedPref.getBoolean("darkMode", false);

        Bundle extras = getIntent().getExtras();
        // Both this read and the list extras below go through getExtras(), so the launching intent
        // must carry extras.
        String url = extras.getString("URL"); // range code info, a map, or a license
        if (url != null) {
            setContentView(R.layout.activity_download);
            url = url.substring(url.lastIndexOf("//") + 2);      // remove URL stuff, put back to key stuff
            species_id = url.substring(url.lastIndexOf(",") + 1);   // species code coming from URL
            String action = url.substring(0, url.lastIndexOf(","));

            // The range-code table is fixed HTML, so this branch needs no database.
            if (action.equals("info")) {
                setContentView(R.layout.activity_download);
                String range_code = "<table  border=1 cellspacing=0 cellpadding=3><tr><td colspan=2 align=left><font face=arial size=-1  > <b>Breeding Range Codes</b></td></tr><tr><td><font face=arial size=-1  > <b>AF</b></font></td><td><font face=arial size=-1  > Africa (entire continent rather than south of Sahara) </font></td></tr><tr><td><font face=arial size=-1  > <b>AN</b></font></td><td><font face=arial size=-1  > Antarctica </font></td></tr><tr><td><font face=arial size=-1  > <b>AO</b></font></td><td><font face=arial size=-1  > Atlantic Ocean </font></td></tr><tr><td><font face=arial size=-1  > <b>AU</b></font></td><td><font face=arial size=-1  > Australasia (Wallacea (Indonesian islands east of Wallace's line), New Guinea<br> and its islands, Australia, New Zealand and its subantarctic islands, the<br> Solomons, New Caledonia, and Vanuatu) </font></td></tr><tr><td><font face=arial size=-1  > <b>PAL</b></font></td><td><font face=arial size=-1  > Eurasia (Europe, Asia from the Middle East through central Asia north of the<br> Himalayas, Siberia and northern China to Japan)</font></td></tr><tr><td><font face=arial size=-1  > <b>IO</b></font></td><td><font face=arial size=-1  > Indian Ocean </font></td></tr><tr><td><font face=arial size=-1  > <b>LA</b></font></td><td><font face=arial size=-1  > Latin America (Middle and South America) </font></td></tr><tr><td><font face=arial size=-1  > <b>MA</b></font></td><td><font face=arial size=-1  > Middle America (Mexico through Panama) </font></td></tr><tr><td><font face=arial size=-1  > <b>NA</b></font></td><td><font face=arial size=-1  > North America (includes the Caribbean) </font></td></tr><tr><td><font face=arial size=-1  > <b>NO</b></font></td><td><font face=arial size=-1  > Northern oceans </font></td></tr><tr><td><font face=arial size=-1  > <b>OR</b></font></td><td><font face=arial size=-1  > Oriental Region (South Asia from Pakistan to Taiwan, plus Southeast Asia, the<br>Philippines, and Greater Sundas) </font></td></tr><tr><td><font face=arial size=-1  > <b>PO</b></font></td><td><font face=arial size=-1  > Pacific Ocean </font></td></tr><tr><td><font face=arial size=-1  > <b>SA</b></font></td><td><font face=arial size=-1  > South America </font></td></tr><tr><td><font face=arial size=-1  > <b>SO</b></font></td><td><font face=arial size=-1  > Southern oceans </font></td></tr><tr><td><font face=arial size=-1  > <b>TO</b></font></td><td><font face=arial size=-1  > Temperate oceans </font></td></tr><tr><td><font face=arial size=-1  > <b>TrO</b></font></td><td><font face=arial size=-1  > Tropical oceans </font></td></tr><tr><td><font face=arial size=-1  > <b>Worldwide</b></font></td><td><font face=arial size=-1  > Worldwide </font></td></tr></table>";
                doWebView(range_code, nightMode, false);
            } else {
                myDbHelper = new DataBaseHelper(this);

                // Opened without the createDataBase step used by the list path; the map and
                // license branches only read from it.
                myDbHelper.openDataBase();
                if (action.startsWith("viewmap")) {
                    setContentView(R.layout.activity_download);
                    // The species name read here is used both for the fallback map file name and
                    // as a parameter of the online map link.
                    String spp = myDbHelper.getName(species_id);
                    String downloadpath = getFilesDir() + "/";
                    String MAPFILE = "map9_" + species_id + ".jpg";
                    String mapsrc = downloadpath + MAPFILE;
                    // Example: with no "map9_123.jpg" in the files directory, a species named
                    // "Snowy Owl" falls back to "map_Snowy_Owl.jpg", with apostrophes dropped.
                    if (!(new File(mapsrc).exists())) {
                        MAPFILE = "map_" + spp.replace(' ', '_').replace("'", "") + ".jpg";  // fall back to the map file named after the species
                        mapsrc = downloadpath + MAPFILE;
                    }
                    String link = "";
                    // The online link is added only when hasInternet reports a network; otherwise
                    // the page shows just the local image and the credit.
                    if (hasInternet()){
                        link = "<a href=\"http://www.mivelix.com/cgi-bin/birdmap.cgi?app=1&species=" + spp + "&Country=" + getString(R.string.pais) + "\">" + getString(R.string.map_viewmap) + "</a><br>\n";
                    }
                    String rest = "<img border=0 src=file://" + mapsrc + "><br>" + map_credit;
                    String output = link + rest;
                    doWebView(output, nightMode, true);
                } else if (action.startsWith("license")) {
                    setContentView(R.layout.activity_download);
                    // Example: a URL text of "license:CC,45" gives the action "license:CC", and
                    // the key passed to getLicense becomes "CC".
                    url = action.substring(action.lastIndexOf(":") + 1);      // remove stuff before ":"
                    String lines = myDbHelper.getLicense(url);
                    String prefix = "<br>";
                    // A stored leading "&amp;" is turned back into a plain "&" so the page starts
                    // with the entity text the database meant; five chars is the length of
                    // "&amp;".
                    if (lines.startsWith("&amp;")) {
                        lines = lines.substring(5);
                        lines = "&" + lines;
                    }
                    String txt = prefix + lines;
                    doWebView(txt, nightMode, false);
                }
                // An action matching none of the branches leaves the layout with no page loaded,
                // but the helper is still closed.
                myDbHelper.close();
                myDbHelper = null;
            }
            // Returning here keeps the list code below from replacing the WebView layout with
            // activity_misc.
            return;
        }

        // LOC and DATOS are read only when EBIRD is present; otherwise both stay null.
        String ebird = extras.getString("EBIRD");  // list of birds
        String ebird_loc = null;
        String ebird_datos = null;
        if (ebird != null) {
            ebird_loc = extras.getString("LOC");
            ebird_datos = extras.getString("DATOS");
        }
        String args;
        Boolean genus_code = false;

        args = extras.getString("args");
        if (args != null) {
            // Example: "Corvus -x" has a dash after index 0, so genus_code is true and the split
            // at " -" leaves "Corvus". "Corvus corax" gives false, and the split at the space also
            // leaves "Corvus". A dash at index 0 does not count.
            genus_code = args.indexOf('-') > 0;
            if (genus_code) {
                String[] array = args.split(" -");
                args = array[0];
            } else {
                String[] array = args.split(" ");
                args = array[0];
            }
        }

        setContentView(R.layout.activity_misc);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        myDbHelper = new DataBaseHelper(this);

        TextView action_title = (TextView) findViewById(R.id.family_button);

        try {
            // The database is created before either open. An IOException is rethrown as an Error,
            // which nothing here catches.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database:" + ioe.getMessage());
        }
        // The two recents lists open read-write because deleteNotSoRecent below changes the
        // database; every other list opens read-only.
        if (args != null && (args.equals("mp3lists") || args.equals("views"))) {
            myDbHelper.openDataBaseRW();
        } else {
            myDbHelper.openDataBase();
        }
        // An EBIRD extra takes precedence over args; the title is the LOC text, or empty when LOC
        // is absent.
        if (ebird != null) {
            String s = "";
            if (ebird_loc != null) {
                s = ebird_loc;
            }
            action_title.setText(s);
            List<Genre> list = myDbHelper.getSearch(null, ebird, ebird_datos);
            if (list != null) {
                adapter = new MultiTypeGenreAdapter(list, false);
            }
        } else if ((args != null) && (args.equals("mp3lists") || args.equals("views"))) {
            String buttontitle = "Sound Lists";
            if (args.equals("views")) {
                buttontitle = getString(R.string.action_recents);
            }
            action_title.setText(buttontitle);
            // remove the older recent items
            myDbHelper.deleteNotSoRecent(args);

            // "views" lists recently viewed items through showRecentVIEWS, and "mp3lists" uses
            // showRecent.
            List<Genre> list = (args.equals("views")) ? myDbHelper.showRecentVIEWS() : myDbHelper.showRecent();
            if (list != null) {
                adapter = new MultiTypeGenreAdapter(list, true);
            }
        } else {
            // menuPref decides whether args that carry a dash are read as a genus request or a
            // family request.
            boolean menuPref = sharedPref.getBoolean("menuPref", false);
            // Reaching this branch requires args to be non-null, so an intent with neither EBIRD
            // nor args cannot get this far.
            if (args.startsWith("favs")) {
                action_title.setText(getString(R.string.action_hotlist));
                int species_code = -1;
                // The number after the last comma is a species id; -1 means none, and the
                // adapter's second flag is set only when a code was given.
                if (args.contains(","))
                    species_code = Integer.parseInt(args.substring(args.lastIndexOf(",") + 1));  // after comma
                // Example: "favsTOP,42" gives species_code 42 and rating 3, so the call is
                // getLocations(42, 0, 3). "favsR" has no comma and gives getLocations(-1, 1, 0).
                // TOP is checked before Photo, and Photo before Famil.
                int rating = 0;
                if (args.contains("TOP"))
                    rating = 3;
                else if (args.contains("Photo"))
                    rating = -8;
                else if (args.contains("Famil"))
                    rating = -7;
                Log.w("MISCC", "rating " + rating);

                List<Genre> list = myDbHelper.getLocations(species_code, args.startsWith("favsR") ? 1 : 0, rating);
                if (list != null) {
                    adapter = new MultiTypeGenreAdapter(list, species_code != -1);
                }
            } else if (args.equals("endemics")) {
                action_title.setText(getString(R.string.misc_endemics));
                List<Genre> list = myDbHelper.getAllEndemics();
                if (list != null) {
                    adapter = new MultiTypeGenreAdapter(list, false);
                }
            } else if ((genus_code) && (menuPref)) {   // genus by the second argument
                action_title.setText(getString(R.string.misc_genus) + myDbHelper.getConfigure());
                List<Genre> list = myDbHelper.getGenusGenres(null, args);
                if (list != null) {
                    adapter = new MultiTypeGenreAdapter(list, true);
                }
            } else if (genus_code) {                              // family
                action_title.setText(getString(R.string.misc_family) + myDbHelper.getConfigure());
                List<Genre> list = myDbHelper.getFamilyGenres(args);
                if (list != null) {
                    adapter = new MultiTypeGenreAdapter(list, true);
                }
            } else  {              // genus
                action_title.setText(getString(R.string.misc_genus) + myDbHelper.getConfigure());
                List<Genre> list = myDbHelper.getGenusGenres(args, null);
                if (list != null) {
                    adapter = new MultiTypeGenreAdapter(list, true);
                }
            }
        }
        // The layout manager is always set; the adapter is attached only when a query produced a
        // list.
        recycler.setLayoutManager(mLayoutManager);
        if (adapter != null) {
            recycler.setAdapter(adapter);
        }

        // Setting the field to null tells onDestroy that nothing is left to close.
        myDbHelper.close();
        myDbHelper = null;
    }

    /**
     * Returns true whenever getActiveNetworkInfo reports any active network; its connected state
     * is not checked.
     */
    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    private void doWebView(String tmp, boolean BUseBlack, boolean script) {
        WebView browser = (WebView) findViewById(R.id.download_text);
        // An alpha of 1 out of 255 makes the background almost fully transparent.
        browser.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings ws = browser.getSettings();
        ws.setDefaultTextEncodingName("utf-8");
        ws.setBuiltInZoomControls(true); // allow zoom
        ws.setSupportZoom(true);
        ws.setJavaScriptEnabled(script);
        ws.setAllowFileAccess(true);
        // The header is chosen with the inverse of the night-mode flag; the fragment is closed
        // with fixed div, body and html end tags.
        String data = Globals.htmlhead(!BUseBlack) + tmp + "</div></body></html>";
        browser.loadDataWithBaseURL("", data, "text/html; charset=utf-8", "utf-8", null);

        // The client is set after loading starts and handles later link clicks in the page.
        browser.setWebViewClient(new WebViewClient() {
            // bird:// links open the bird page
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.contains("bird://")) {
                    Intent intent = new Intent(getApplicationContext(), BirdActivity.class);
                    String click_nx = url.substring(url.lastIndexOf("/")+1);
                    intent.putExtra("args", click_nx);
                    startActivity(intent);
                    return true;
                } else {
                    // Any other link falls back to the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Usually already null, because onCreate closes the helper; this only covers a helper
        // still held when the activity is destroyed.
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
         }
}
