/*
 * Reaches the search, endemics and birding-site lists as a user would, through a search intent or
 * the main menu. It checks the visible rows after tapping groups open. The assertions read
 * Screens.rows as group titles, each followed by the rows of any group tapped open. Each test
 * starts with Screens.start().
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search, endemics and birding sites, each reached the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Builds the intent a search widget would send: the query under SearchManager.QUERY and the
     * action set to ACTION_SEARCH.
     */
    private static Activity search(String query) {
        Intent intent = Screens.intent(SearchActivity.class, SearchManager.QUERY, query).setAction(Intent.ACTION_SEARCH);
        return Screens.open(SearchActivity.class, intent);
    }

    /**
     * Reads the text of a view; the tests use it on the button that carries a list's title.
     */
    private static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchByNameOrByScientificName() {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        assertTrue(((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView() instanceof SearchView);

        Activity byName = search("thrush");
        assertEquals("Search results", title(byName, R.id.search_button));
        // Tapping the Turdidae group opens it, so its two thrushes follow its title in the rows.
        Screens.tapRow(byName, "Turdidae");
        assertEquals("[Turdidae (Thrushes and Allies), Black-hooded Thrush (Turdus olivater), Great Thrush (Turdus fuscater)]",
                Screens.rows(byName).toString());

        // "vitriolina" appears only in a scientific name, so it finds nothing until searchPref is
        // set true. After that it finds the species' family.
        assertEquals("No results", title(search("vitriolina"), R.id.search_button));
        Screens.prefs().edit().putBoolean("searchPref", true).commit();
        Activity byTaxon = search("vitriolina");
        assertEquals("[Thraupidae (Tanagers and Allies)]", Screens.rows(byTaxon).toString());
    }

    @Test
    public void endemicsThenSpeciesSharedWithOneNeighbour() {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        Activity endemics = Screens.menu(main, R.id.action_endemics);
        assertEquals("[Colombia, Colombia + Ecuador, Colombia + Venezuela]", Screens.rows(endemics).toString());
        // Both of these groups are opened. Colombia + Venezuela stays closed, so only its title
        // shows.
        Screens.tapRow(endemics, "Colombia + Ecuador");
        Screens.tapRow(endemics, "Colombia");
        assertEquals("[Colombia, Colombian Chachalaca (Ortalis columbiana), Dusky Starfrontlet (Coeligena orina), "
                + "Multicolored Tanager (Chlorochrysa nitidissima), Colombia + Ecuador, Scrub Tanager (Tangara vitriolina), "
                + "Colombia + Venezuela]", Screens.rows(endemics).toString());
    }

    @Test
    public void sitesByDepartmentOpenTheDonateTextWithoutPremium() {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        Activity sites = Screens.menu(main, R.id.action_hotlist);
        assertEquals("Birding sites", title(sites, R.id.family_button));
        assertEquals("[Caldas, Cundinamarca]", Screens.rows(sites).toString());
        // Department first, then a site within it, then the page that the site row starts.
        Screens.tapRow(sites, "Cundinamarca");
        Screens.tapRow(sites, "Chicaque");
        String page = Screens.html(Screens.follow(sites), R.id.webView1);
        // Without a premium marker, the site page shows the donor notice instead of the site's
        // details.
        assertTrue(page.contains("Birding site pages are available to donors."));
    }

    @Test
    public void sitePageWithPremium() throws Exception {
        Screens.start();
        Screens.premium();
        // The "favs" argument opens the same birding-site list directly, without going through the
        // menu.
        Activity sites = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "favs"));
        Screens.tapRow(sites, "Caldas");
        Screens.tapRow(sites, "Rio Blanco");
        String page = Screens.html(Screens.follow(sites), R.id.webView1);
        assertTrue(page.contains("<b><font size=+1>Rio Blanco Reserve</font></b>"));
        assertTrue(page.contains("<b>Altitude:</b> 2150-3700 m"));
        // The directions link carries the site's coordinates, 5.074 and -75.438, with the comma
        // between them encoded as %2C.
        assertTrue(page.contains("https://www.google.com/maps/dir/?api=1&destination=5.074%2C-75.438"));
        assertTrue(page.contains("<a href=\"new://loc_801\"><img src=jpeg_800.png></a><br>Feeder clearing"));
    }
}
