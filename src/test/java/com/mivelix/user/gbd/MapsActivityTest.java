/*
 * Tests the map screen against a local EbirdServer that answers from stubs/ebird/sightings.csv;
 * the app is pointed at it through the ebirdUrl preference. Answers arrive off the main thread, so
 * await() polls while idling the main looper until the expected screen or markers appear. The
 * tests cover a tap on the map, top sites as markers, one species' sightings near a simulated
 * phone location, and a failing request.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import ebird.EbirdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The map, with the eBird stand-in started on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Started before each test and stopped after it, so each test gets its own server.
     */
    private EbirdServer ebird;

    @Before
    public void startEbird() throws Exception {
        // Port 0 is passed, and the port actually in use is read back through port() for the URL
        // below.
        ebird = new EbirdServer(Paths.get("stubs/ebird/sightings.csv"), 0);
        Screens.start();
        // Written after Screens.start(); aFailedAnswerSaysSo overwrites it with a /v1/ path.
        Screens.prefs().edit().putString("ebirdUrl", "http://127.0.0.1:" + ebird.port() + "/v2/").commit();
    }

    @After
    public void stopEbird() {
        ebird.stop();
    }

    /**
     * Checks up to 200 times, sleeping 25 ms and idling the main looper each time, so it waits
     * about 5 seconds at most. The idling lets work posted to the main thread run. Fails with "no
     * answer" if the condition is still false after that.
     */
    private static void await(BooleanSupplier answered) throws InterruptedException {
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(25);
            Screens.idle();
        }
        assertTrue("no answer", answered.getAsBoolean());
    }

    /**
     * Collects only Marker titles, in overlay order, and skips any other overlay.
     */
    private static List<String> markers(Activity maps) {
        List<String> titles = new ArrayList<>();
        for (Overlay o : ((MapView) maps.findViewById(R.id.activity_map)).getOverlays()) {
            if (o instanceof Marker) titles.add(((Marker) o).getTitle());
        }
        return titles;
    }

    @Test
    public void aTapListsTheSpeciesSeenWithin50KmWithCounts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        MapsActivity maps = (MapsActivity) Screens.menu(main, R.id.action_map);
        // Calls the tap handler directly with the point, as a confirmed single tap would.
        maps.tapToAsk.singleTapConfirmedHelper(new GeoPoint(4.6, -74.1));
        // The species list opens only after the server has answered, so the test waits for the
        // started activity.
        await(() -> shadowOf(maps).peekNextStartedActivity() != null);
        Activity seen = Screens.follow(maps);
        // The point's coordinates appear with three decimals, so 4.6 shows as 4.600.
        assertEquals("Species seen within 50 km of 4.600, -74.100", ((TextView) seen.findViewById(R.id.family_button)).getText().toString());
        Screens.tapRow(seen, "Thraupidae");
        Screens.tapRow(seen, "Turdidae");
        // Each species row ends with its count from the sightings.
        assertEquals("[Thraupidae (Tanagers and Allies), Bay-headed Tanager (Tangara gyrola) 3, Scrub Tanager (Tangara vitriolina) 2, "
                + "Turdidae (Thrushes and Allies), Great Thrush (Turdus fuscater) 4]", Screens.rows(seen).toString());
    }

    @Test
    public void topSitesAsMarkersThatOpenTheSite() {
        MapsActivity maps = Screens.open(MapsActivity.class, Screens.intent(MapsActivity.class, "HOTS", "3"));
        assertEquals("[Chicaque Natural Park, Rio Blanco Reserve]", markers(maps).toString());
        // Overlay 0 is taken to be the first marker, Chicaque Natural Park, matching the order
        // checked above.
        Marker chicaque = (Marker) ((MapView) maps.findViewById(R.id.activity_map)).getOverlays().get(0);
        maps.openSite.onMarkerClick(chicaque, maps.findViewById(R.id.activity_map));
        Activity site = Screens.follow(maps);
        // Without premium, the site opened from the marker shows the donor notice.
        assertTrue(Screens.html(site, R.id.webView1).contains("Birding site pages are available to donors."));
    }

    @Test
    public void aSpeciesSightingsNearThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.65);
        here.setLongitude(-74.05);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setLocationEnabled(true);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone reports 4.65, -74.05 from an enabled GPS provider before the map opens.
        shadowOf(phone).simulateLocation(here);
        Activity maps = Screens.open(MapsActivity.class, Screens.intent(MapsActivity.class, "SPCID", "grethr1"));
        // The location marker can appear before the answer does, so the test waits for more than
        // one marker.
        await(() -> markers(maps).size() > 1);
        assertEquals("[You are here, Parque Nacional Bogota, La Calera]", markers(maps).toString());
    }

    @Test
    public void aFailedAnswerSaysSo() throws Exception {
        // A /v1/ path replaces /v2/, and this test expects the request to fail.
        Screens.prefs().edit().putString("ebirdUrl", "http://127.0.0.1:" + ebird.port() + "/v1/").commit();
        Activity maps = Screens.open(MapsActivity.class, Screens.intent(MapsActivity.class, "SPCID", "grethr1"));
        await(() -> "eBird did not answer.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed answer, no marker is added.
        assertEquals("[]", markers(maps).toString());
    }
}
