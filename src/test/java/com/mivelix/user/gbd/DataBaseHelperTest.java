/*
 * Checks DataBaseHelper's queries against the bundled data. Each test gets a helper opened
 * read-write after Screens.start(). titles() flattens the returned groups into one string, so a
 * single assertEquals covers a whole result set, its order and its grouping. A query with no match
 * returns null, which is not the same as an empty list.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The database rules the lists and pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    /**
     * Rebuilt before each test and closed after it.
     */
    private DataBaseHelper db;

    @Before
    public void open() {
        // Screens.start() runs before the helper is built, so the helper opens the database in
        // whatever state that call leaves it.
        Screens.start();
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.openDataBaseRW();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds one entry per group: the title, a colon, then " name;" for each item, and returns the
     * List's toString. For example, a group Caldas holding Rio Blanco Reserve gives "[Caldas: Rio
     * Blanco Reserve;]", and a group with no items gives just "Title:".
     */
    private static String titles(List<Genre> groups) {
        List<String> out = new ArrayList<>();
        for (Genre g : groups) {
            StringBuilder sb = new StringBuilder(g.getTitle()).append(':');
            for (Artist a : g.getItems()) sb.append(' ').append(a.getName()).append(';');
            out.add(sb.toString());
        }
        return out.toString();
    }

    @Test
    public void aSecondStartKeepsTheInstalledDatabase() throws Exception {
        db.addToRecentViews("303");
        // The helper is closed before the second Screens.start() and then reopened with
        // openDataBase. The recent view added above is found only if that second start leaves the
        // existing database in place.
        db.close();
        Screens.start();
        db.openDataBase();
        assertEquals("[Recently viewed: Multicolored Tanager (Chlorochrysa nitidissima);]", titles(db.showRecentVIEWS()));
    }

    @Test
    public void listsGroupByTheirKey() {
        assertEquals("[APODIFORMES: Trochilidae - Hummingbirds;, GALLIFORMES: Cracidae - Guans, Chachalacas, and Curassows;, "
                + "PASSERIFORMES: Thraupidae - Tanagers and Allies; Turdidae - Thrushes and Allies;]", titles(db.getMainGenres("", true)));
        assertEquals("[Thraupidae (Tanagers and Allies): Chlorochrysa [1]; Tangara [2];]", titles(db.getFamilyGenres("Thraupidae")));
        // An unknown family gives null, not an empty list, so callers must check for null.
        assertNull(db.getFamilyGenres("Nonexistidae"));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        // true steps forward and false steps back. 402 is the last id and 101 the first, so
        // stepping past either end gives null instead of wrapping around.
        assertEquals("102", db.getNext("101", true));
        assertEquals("302", db.getNext("303", false));
        assertNull(db.getNext("402", true));
        assertNull(db.getNext("101", false));
    }

    @Test
    public void searchMatchesAnywhereAndKeepsQuotesInside() {
        // "ed inc" is found in the middle of "Collared Inca", so the match is on any part of the
        // name, not only its start.
        assertEquals("[Trochilidae (Hummingbirds): Collared Inca (Coeligena torquata);]", titles(db.getSearch("ed inc", null, null)));
        // A query containing an apostrophe must still run; here it returns null rather than
        // throwing.
        assertNull(db.getSearch("Gould's", null, null));
    }

    @Test
    public void siteFiltersByRatingAmenityAndArea() {
        assertEquals("[Caldas: Rio Blanco Reserve;, Cundinamarca: Chicaque Natural Park;]", titles(db.getLocations(-1, 0, 3)));
        assertEquals("[Caldas: Rio Blanco Reserve;]", titles(db.getLocations(-1, 0, -8)));
        assertEquals("[Cundinamarca: Laguna de Pedro Palo;]", titles(db.getLocations(-1, 0, -3)));
        // With 1 as the second argument, the sites are grouped under ranges instead of
        // departments, and all three sites appear.
        assertEquals("[Central Andes: Rio Blanco Reserve;, Eastern Andes: Chicaque Natural Park; Laguna de Pedro Palo;]",
                titles(db.getLocations(-1, 1, 0)));
    }

    @Test
    public void glossaryTriesTheSingularAndSaysWhatWasMissing() {
        assertEquals("The area between the eye and the base of the bill.", db.getGlossary("Lore"));
        // "crests" has no entry, so the lookup falls back to the singular, and when that also
        // fails it returns a message naming 'crest'.
        assertEquals("Errpr: gloasary 'crest'.", db.getGlossary("crests"));
    }
}
