/*
 * Shows an osmdroid map centred on the last known location, or on the lat/lng resources when none
 * is known, and runs one of three modes picked from the launch extras. HOTS adds a marker for each
 * birding site from DataBaseHelper, each opening that site's page. SPCID asks eBird for one
 * species' recent sightings nearby and marks each. With neither extra, a map tap asks for every
 * species seen near that point and opens MiscActivity with their codes and counts. Every eBird
 * request goes through ask, which fetches on a background thread and hands the parsed JSON to an
 * Answer on the main thread.
 */
package com.mivelix.user.gbd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Map screen. With no extra a tap asks eBird for the species seen within 50 km and lists them;
 * HOTS shows the birding sites ("3": rated 3 or more); SPCID shows one species' recent sightings.
 */
public class MapsActivity extends MyAppCompatActivity {

    /**
     * Set in onCreate before any marker is added; addMarker and the lifecycle methods rely on it.
     */
    private MapView map;

    /**
     * A site marker's tap opens the site's page, as a row of the sites list does.
     */
    final Marker.OnMarkerClickListener openSite = new Marker.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker, MapView mapView) {
            Intent intent = new Intent(MapsActivity.this, BirdActivity.class);
            intent.putExtra("LOC", marker.getTitle());
            startActivity(intent);
            // Returning true marks the tap as handled, so osmdroid does not also open the marker's
            // info window.
            return true;
        }
    };

    /**
     * A tap on the map lists the species that eBird has seen within 50 km of that point.
     */
    final MapEventsReceiver tapToAsk = new MapEventsReceiver() {
        @Override
        public boolean singleTapConfirmedHelper(GeoPoint p) {
            // Locale.US keeps the decimal point a dot whatever language LocaleHelper has set; a
            // tap at 4.60971, -74.08175 reads "4.610, -74.082".
            final String where = String.format(Locale.US, "%.3f, %.3f", p.getLatitude(), p.getLongitude());
            ask("data/obs/geo/recent" + near(p), new Answer() {
                @Override
                public void onAnswer(JSONArray sightings) throws Exception {
                    MyHashMap counts = new MyHashMap();
                    // Starts with an empty quoted item so every code can follow a comma; codes
                    // abc1 and xyz2 give ebird IN ('','abc1','xyz2'), and an empty answer gives
                    // ebird IN ('').
                    StringBuilder codes = new StringBuilder("ebird IN (''");
                    for (int i = 0; i < sightings.length(); i++) {
                        JSONObject o = sightings.getJSONObject(i);
                        // Single quotes inside a code are doubled, as in SQL string literals, so a
                        // code cannot close its quoted item early.
                        codes.append(",'").append(o.getString("speciesCode").replace("'", "''")).append("'");
                        // A sighting without a count is recorded with 1.
                        counts.put(o.getString("comName"), o.optString("howMany", "1"));
                    }
                    Intent intent = new Intent(MapsActivity.this, MiscActivity.class);
                    intent.putExtra("EBIRD", codes + ")");
                    intent.putExtra("DATOS", counts.parcel());
                    intent.putExtra("LOC", getString(R.string.maps_radius, where));
                    startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean longPressHelper(GeoPoint p) {
            // Returning false leaves long presses unhandled by this receiver.
            return false;
        }
    };

    /**
     * Runs on the main thread; anything it throws, such as a missing JSON field, ends in the
     * generic error toast shown by ask.
     */
    interface Answer {
        void onAnswer(JSONArray sightings) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid's configuration is loaded, and its user agent set to the package name, before
        // the layout inflates the MapView.
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_map);
        map = findViewById(R.id.activity_map);
        map.setMultiTouchControls(true);

        // Fallback centre from string resources, kept when the location permission is missing or
        // no fix is cached.
        GeoPoint centre = new GeoPoint(Double.parseDouble(getString(R.string.lat)), Double.parseDouble(getString(R.string.lng)));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Only cached fixes are read, GPS first and then network; no new fix is requested, so
            // a device with neither keeps the fallback centre.
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                centre = new GeoPoint(last.getLatitude(), last.getLongitude());
                addMarker(centre, getString(R.string.map_you));
            }
        } else {
            // Request code 1; this launch keeps the fallback centre, and a location is used only
            // on a later start once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        map.getController().setZoom(9.0);
        map.getController().setCenter(centre);

        Bundle extras = getIntent().getExtras();
        String hots = extras == null ? null : extras.getString("HOTS");
        String spcid = extras == null ? null : extras.getString("SPCID");
        // Only one mode runs: HOTS wins over SPCID, and the tap query is set up only when both are
        // absent.
        if (hots != null) {
            map.getController().setZoom(6.0);
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            myDbHelper.openDataBase();
            // HOTS "3" passes 3 to getSites and any other value passes 0; each row holds the site
            // name, latitude and longitude as text, in that order.
            List<String[]> sites = myDbHelper.getSites(hots.equals("3") ? 3 : 0);
            myDbHelper.close();
            for (String[] site : sites) {
                addMarker(new GeoPoint(Double.parseDouble(site[1]), Double.parseDouble(site[2])), site[0])
                        .setOnMarkerClickListener(openSite);
            }
            Toast.makeText(this, getString(R.string.map_hint), Toast.LENGTH_LONG).show();
        } else if (spcid != null) {
            // Sightings are searched around the chosen centre, which is the user's surroundings
            // only when a fix was found.
            ask("data/obs/geo/recent/" + spcid + near(centre), new Answer() {
                @Override
                public void onAnswer(JSONArray sightings) throws Exception {
                    for (int i = 0; i < sightings.length(); i++) {
                        JSONObject o = sightings.getJSONObject(i);
                        // The snippet joins the observation date and the count, with X when eBird
                        // gives no count.
                        addMarker(new GeoPoint(o.getDouble("lat"), o.getDouble("lng")), o.getString("locName"))
                                .setSnippet(o.getString("obsDt") + " - " + o.optString("howMany", "X"));
                    }
                    // Redraws once after all markers are added, since the answer arrives after the
                    // map was first drawn.
                    map.invalidate();
                }
            });
        } else {
            map.getOverlays().add(new MapEventsOverlay(tapToAsk));
            Toast.makeText(this, getString(R.string.map_look), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the marker as the newest overlay and returns it so callers can attach a click listener
     * or snippet.
     */
    private Marker addMarker(GeoPoint position, String title) {
        Marker marker = new Marker(map);
        marker.setPosition(position);
        marker.setTitle(title);
        map.getOverlays().add(marker);
        return marker;
    }

    private static String near(GeoPoint p) {
        // Query for a 50 km radius with four decimals in Locale.US form, for example
        // ?lat=4.6097&lng=-74.0818&dist=50.
        return String.format(Locale.US, "?lat=%.4f&lng=%.4f&dist=50", p.getLatitude(), p.getLongitude());
    }

    /**
     * Asks the eBird web service off the main thread and hands its JSON answer to the main thread.
     */
    private void ask(final String path, final Answer answer) {
        // Without an active network no request is made and the Answer is never called.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            Toast.makeText(this, getString(R.string.map_network), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.map_querying), Toast.LENGTH_SHORT).show();
        // The ebirdUrl preference can replace the base address from resources; path is appended to
        // it unchanged.
        final String base = PreferenceManager.getDefaultSharedPreferences(this).getString("ebirdUrl", getString(R.string.ebird_url));
        final String token = getString(R.string.ebird_token);
        // Network calls are not allowed on Android's main thread, so the request runs on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
                    con.setRequestProperty("X-eBirdApiToken", token);
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    // Any status other than 200, like an IOException, leaves the body null.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        body = new MyInputStreamReader().getString(con.getInputStream());
                    }
                    con.disconnect();
                } catch (IOException e) {
                    body = null;
                }
                final String text = body;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null or malformed body makes the JSONArray constructor throw, so
                            // every failure ends in the same toast.
                            answer.onAnswer(new JSONArray(text));
                        } catch (Exception e) {
                            Toast.makeText(MapsActivity.this, getString(R.string.map_ouch), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity's resume and pause, as osmdroid requires.
        map.onResume();
    }

    @Override
    protected void onPause() {
        map.onPause();
        super.onPause();
    }
}
