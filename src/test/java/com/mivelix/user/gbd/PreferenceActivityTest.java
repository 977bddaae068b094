/*
 * Ticks settings on the settings screen and checks the screens opened afterwards. It covers
 * language and dark mode on About, range-map rows in a genus list, and search by scientific name.
 * tick() finds a setting by key in the PreferenceFragment's list and clicks that row. Each test
 * starts with Screens.start().
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen: a tick there changes the screens opened after it. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    /**
     * Opens MainActivity and picks the settings menu item.
     */
    private static Activity settings() {
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        return Screens.menu(main, R.id.action_settings);
    }

    /** Taps the setting with this key in the settings list. */
    private static void tick(Activity settings, String key) {
        // Expects the settings to be a PreferenceFragment in R.id.container; otherwise the cast
        // fails.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the preference key, not its title, so a changed label does not break the
            // tests.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Clicks by position with no row view; the id passed is the same as the position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // An unknown key fails the test instead of doing nothing.
        throw new AssertionError("No setting " + key);
    }

    @Test
    public void spanishAndDarkModeShowOnTheNextScreenAndSpanishOffGivesEnglishAgain() {
        Screens.start();
        Activity settings = settings();
        // A second langPref tick below brings English back, so each tick flips its setting.
        tick(settings, "langPref");
        tick(settings, "darkMode");
        Activity about = Screens.menu(settings, R.id.action_about);
        String html = Screens.html(about, R.id.about_html_text);
        assertTrue(html, html.contains("Una guía de las 9 especies de aves de Colombia"));
        assertTrue(html.contains("bgcolor='#000000'"));
        // Dark mode must paint the window background black as well, not only the HTML.
        assertEquals(Color.BLACK, ((ColorDrawable) about.getWindow().getDecorView().getBackground()).getColor());
        tick(settings, "langPref");
        String english = Screens.html(Screens.menu(settings, R.id.action_about), R.id.about_html_text);
        assertTrue(english, english.contains("A field guide to the 9 bird species of Colombia"));
    }

    /** A downloaded range map, where the download puts it, shows in the genus list's row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapRowsShowTheDownloadedMap() throws Exception {
        // Native graphics mode makes the bitmap real, so the map decoded for the row keeps its 40
        // pixel width.
        Screens.start();
        Activity settings = settings();
        tick(settings, "mapPref");
        // Written under the name a range-map download uses: map_ plus the common name with
        // underscores.
        File map = new File(settings.getFilesDir(), "map_Speckled_Chachalaca.jpg");
        try (FileOutputStream out = new FileOutputStream(map)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // "Ortalis [2]" is a genus row label, opened here directly.
        Activity genus = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "Ortalis [2]"));
        assertEquals("[Ortalis, Colombian Chachalaca (Ortalis columbiana), Speckled Chachalaca (Ortalis guttata)]",
                Screens.rows(genus).toString());
        RecyclerView list = genus.findViewById(R.id.recycler_view);
        // Row 0 is the genus title. Row 1, Colombian Chachalaca, has no map file, so it is not a
        // map row.
        assertFalse(list.getChildViewHolder(list.getChildAt(1)) instanceof ArtistMapViewHolder);
        ImageView image = list.getChildAt(2).findViewById(R.id.list_item_map_artist_image);
        // Row 2 must show the 40 by 30 bitmap written above.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Screens.tapRow(genus, "Speckled Chachalaca");
        // Tapping a map row still opens the species page.
        assertTrue(Screens.follow(genus) instanceof BirdActivity);
    }

    @Test
    public void searchByScientificName() {
        Screens.start();
        // Sets searchPref through the settings screen rather than by writing the preference. The
        // query Coeligena then matches a genus and returns the hummingbird family.
        tick(settings(), "searchPref");
        Intent search = Screens.intent(SearchActivity.class, SearchManager.QUERY, "Coeligena").setAction(Intent.ACTION_SEARCH);
        assertEquals("[Trochilidae (Hummingbirds)]", Screens.rows(Screens.open(SearchActivity.class, search)).toString());
    }
}
