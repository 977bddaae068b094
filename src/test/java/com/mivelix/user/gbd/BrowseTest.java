/*
 * Robolectric tests that walk the bird lists from MainActivity's orders to a family, a genus and a
 * species page, reading each screen's rows as text through Screens. Screens.follow returns the
 * activity that a tap started, so each step checks the next screen. Further tests cover the
 * menuPref and langPref settings, collapsing a group by tapping its heading, and rows that open
 * the site page or the sound player.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Main list -> family -> genus -> species page, and the list rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void orderFamilyGenusSpecies() {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        // Orders start collapsed, so no family row shows until its order is tapped.
        assertFalse(Screens.rows(main).contains("Cracidae - Guans, Chachalacas, and Curassows"));
        Screens.tapRow(main, "GALLIFORMES");
        // Expanding GALLIFORMES inserts its family row just below it.
        assertEquals("[APODIFORMES, GALLIFORMES, Cracidae - Guans, Chachalacas, and Curassows, PASSERIFORMES]",
                Screens.rows(main).toString());

        Screens.tapRow(main, "Cracidae");
        Activity family = Screens.follow(main);
        assertEquals("Family", ((TextView) family.findViewById(R.id.family_button)).getText().toString());
        // A heading row, then a row for each genus with its species count in brackets.
        assertEquals("[Cracidae (Guans, Chachalacas, and Curassows), Ortalis [2]]", Screens.rows(family).toString());

        Screens.tapRow(family, "Ortalis");
        Activity genus = Screens.follow(family);
        assertEquals("[Ortalis, Colombian Chachalaca (Ortalis columbiana), Speckled Chachalaca (Ortalis guttata)]",
                Screens.rows(genus).toString());

        Screens.tapRow(genus, "Speckled Chachalaca");
        Activity bird = Screens.follow(genus);
        assertTrue(bird instanceof BirdActivity);
        assertTrue(Screens.html(bird, R.id.webView1).contains("Speckled Chachalaca"));
    }

    @Test
    public void menuPrefTranslatesOrdersAndListsAFamilyByGenus() {
        Screens.start();
        // commit rather than apply, so the setting is stored before the screen reads it.
        Screens.prefs().edit().putBoolean("menuPref", true).commit();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        // With menuPref the orders show as English group names, in the same order as before.
        assertEquals("[Swifts and Hummingbirds, Landfowl, Perching Birds]", Screens.rows(main).toString());

        Activity family = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "Thraupidae - Tanagers and Allies"));
        // A family opened by its main-list text is grouped by genus: each genus heading, then its
        // species.
        assertEquals("[Chlorochrysa, Multicolored Tanager (Chlorochrysa nitidissima), Tangara, "
                + "Bay-headed Tanager (Tangara gyrola), Scrub Tanager (Tangara vitriolina)]", Screens.rows(family).toString());
    }

    @Test
    public void aGroupTapCollapsesAndExpandsItsRows() {
        Screens.start();
        Activity genus = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "Turdus [2]"));
        // Heading plus two species; a tap on the heading hides them and a second tap shows them
        // again.
        assertEquals(3, Screens.rows(genus).size());
        Screens.tapRow(genus, "Turdus");
        assertEquals("[Turdus]", Screens.rows(genus).toString());
        Screens.tapRow(genus, "Turdus");
        assertEquals(3, Screens.rows(genus).size());
    }

    @Test
    public void rowsOpenTheScreenTheirTextNames() throws Exception {
        Screens.start();
        Screens.premium();
        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "202"));

        // a site row of a species' sites opens the site page
        Screens.tapLink(bird, R.id.webView1, "favs://202");
        Activity sites = Screens.follow(bird);
        // The species as heading, then a row for each site.
        assertEquals("[Collared Inca, Rio Blanco Reserve]", Screens.rows(sites).toString());
        Screens.tapRow(sites, "Rio Blanco");
        Intent site = shadowOf(sites).getNextStartedActivity();
        assertEquals(BirdActivity.class.getName(), site.getComponent().getClassName());
        // The site name goes out as the LOC extra, as a site marker tap in MapsActivity does.
        assertEquals("Rio Blanco Reserve", site.getStringExtra("LOC"));

        // a recent-sound row opens the player on its file
        Screens.sound("Colombian_Chachalaca_5001.mp3");
        Screens.open(Mp3Activity.class, Screens.intent(Mp3Activity.class, "URL", "mp3player://Colombian_Chachalaca_5001.mp3"));
        Activity sounds = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "mp3lists"));
        List<String> rows = Screens.rows(sounds);
        // The row shows the file name with underscores turned into spaces and the number set
        // apart; its tap passes the file name with a leading slash.
        assertEquals("[Recent Sounds, Colombian Chachalaca _5001]", rows.toString());
        Screens.tapRow(sounds, "Colombian Chachalaca _5001");
        Intent player = shadowOf(sounds).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), player.getComponent().getClassName());
        assertEquals("/Colombian_Chachalaca_5001.mp3", player.getStringExtra("URL"));
    }

    @Test
    public void langPrefShowsSpanish() {
        Screens.start();
        // With langPref ticked, LocaleHelper uses the saved or default language instead of
        // English, and the test expects the Spanish label.
        Screens.prefs().edit().putBoolean("langPref", true).commit();
        Activity endemics = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "endemics"));
        assertEquals("Endémicas", ((TextView) endemics.findViewById(R.id.family_button)).getText().toString());
    }
}
