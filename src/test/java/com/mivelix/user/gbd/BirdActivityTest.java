/*
 * Robolectric tests of the species page built by BirdActivity, checked through the HTML that
 * Screens reads from its webView1 view. Each test starts with Screens.start and opens the page
 * with an args extra naming a species as "Common (Scientific)", as a number, or as a number with
 * an a or b prefix. The tests cover download links versus media on disk, subspecies and licence
 * filtering, wrap-around paging and the recently viewed list, unknown species, glossary dialogs,
 * the screens opened by the page's link schemes, and cleanup when launched without extras.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The species page: its parts, next/previous, recents and its links. */
@RunWith(RobolectricTestRunner.class)
public class BirdActivityTest {

    /**
     * Opens BirdActivity with the given args extra and returns the page's HTML.
     */
    private static String page(String args) {
        return Screens.html(Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", args)), R.id.webView1);
    }

    @Test
    public void pageWithoutMediaOffersDownloads() {
        Screens.start();
        String html = page("Colombian Chachalaca (Ortalis columbiana)");
        assertTrue(html.contains("ENDEMIC"));
        assertTrue(html.contains("<a href=\"new://Colombian_Chachalaca_7001.jpg\"><img src=jpeg_512.png></a>"));
        // the non-free photo is locked under Additional Media without a donation
        assertTrue(html.contains("<b>Additional Media</b>"));
        assertTrue(html.contains("<img src=jpeg_512x.png>"));
        assertTrue(html.contains("<a href=\"new://map,Colombian_Chachalaca\"><img src=map.png></a>"));
        assertTrue(html.contains("<b>Subspecies: </b>monotypic"));
        assertTrue(html.contains("Countries (Americas)</u>: </b> Colombia, "));
        assertTrue(html.contains("<a href=new://Colombian_Chachalaca_5001.mp3><img src=mp3.png></a>"));
        assertTrue(html.contains("Guacharaca Colombiana"));
        // The delete link appears only when media are on disk, as the next test shows.
        assertFalse(html.contains("delete://"));
    }

    @Test
    public void pageWithMediaShowsThemAndTheDeleteButton() throws Exception {
        Screens.start();
        // Empty files under these names are enough for the page to show the photo and the map
        // link.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        new File(files, "Colombian_Chachalaca_7001.jpg").createNewFile();
        new File(files, "map_Colombian_Chachalaca.jpg").createNewFile();
        Screens.sound("Colombian_Chachalaca_5001.mp3");
        // The number form of args reaches the same species whose files were created above.
        String html = page("101");
        assertTrue(html.contains("<img alt=Colombian_Chachalaca_7001.jpg src=file://" + files + "/Colombian_Chachalaca_7001.jpg>"));
        assertTrue(html.contains("<a href=\"family://viewmap:101,101\">"));
        assertTrue(html.contains("Also spreading into the upper Sinu valley."));
        assertTrue(html.contains("<a href=mp3player://Colombian_Chachalaca_5001.mp3><img src=mp3x.png></a>"));
        assertTrue(html.contains("action=delete://101"));
    }

    @Test
    public void subspeciesSoundsAndSitesOfAnotherSpecies() {
        Screens.start();
        // This species has named subspecies, each listed with its range, and a link to its birding
        // sites.
        String html = page("202");
        assertTrue(html.contains("<b>C. t. conradii:</b> Venezuela and ne Colombia<br>"));
        assertTrue(html.contains("<a href=favs://202>Birding sites for this species</a>"));
        // without the sounds purchase, all-rights-reserved (licence 4) sounds are left out
        String tanager = page("302");
        assertTrue(tanager.contains("<a href=new://Bay-headed_Tanager_5003.mp3>"));
        assertFalse(tanager.contains("5004"));
    }

    @Test
    public void nextAndPreviousWrapAroundAndViewsAreRecent() throws Exception {
        Screens.start();
        // From 101 the a prefix shows Speckled Chachalaca, and from 402 it wraps round to
        // Colombian Chachalaca.
        assertTrue(page("a101").contains("&nbsp; Speckled Chachalaca &nbsp;"));
        assertTrue(page("a402").contains("&nbsp; Colombian Chachalaca &nbsp;"));
        // The pause puts the next view at least a second after the first two, so its place at the
        // head of the recents list does not depend on timing.
        Thread.sleep(1100);
        // The b prefix from 101 wraps the other way, to Black-hooded Thrush.
        assertTrue(page("b101").contains("&nbsp; Black-hooded Thrush &nbsp;"));

        Activity recents = Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "views"));
        assertEquals("[Recently viewed, Black-hooded Thrush (Turdus olivater), Colombian Chachalaca (Ortalis columbiana), "
                + "Speckled Chachalaca (Ortalis guttata)]", Screens.rows(recents).toString());
    }

    @Test
    public void unknownSpeciesSaysSo() {
        Screens.start();
        assertTrue(page("Nobody Bird (Nullus nullus)").contains("Species not found."));
    }

    @Test
    public void glossaryFallsBackToTheSingular() {
        Screens.start();
        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "101"));
        // The dialog is titled with the tapped word; per the test name, its definition is found
        // through the singular form.
        Screens.tapLink(bird, R.id.webView1, "glossary://lores");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The area between the eye and the base of the bill.", shadowOf(dialog).getMessage().toString());
        assertEquals("lores", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void linksOpenRangeCodesMapLicenceAndLists() throws Exception {
        Screens.start();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "map_Colombian_Chachalaca.jpg").createNewFile();
        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "101"));

        // Each tapped link starts a screen, which Screens.follow returns for checking.
        Screens.tapLink(bird, R.id.webView1, "family://info,101");
        assertTrue(Screens.html(Screens.follow(bird), R.id.download_text).contains("Breeding Range Codes"));

        // Relies on the map file created above; the screen shows it with the range credit.
        Screens.tapLink(bird, R.id.webView1, "family://viewmap:101,101");
        String map = Screens.html(Screens.follow(bird), R.id.download_text);
        assertTrue(map, map.contains("map_Colombian_Chachalaca.jpg><br>Range data provided by Infonatura"));

        Screens.tapLink(bird, R.id.webView1, "family://license:7002,101");
        assertTrue(Screens.html(Screens.follow(bird), R.id.download_text)
                .contains("All rights reserved; used in this guide with the photographer's permission"));

        Screens.tapLink(bird, R.id.webView1, "back://Ortalis x");
        assertEquals(3, Screens.rows(Screens.follow(bird)).size());

        Screens.tapLink(bird, R.id.webView1, "back://Cracidae -x");
        assertEquals("[Cracidae (Guans, Chachalacas, and Curassows), Ortalis [2]]", Screens.rows(Screens.follow(bird)).toString());

        Screens.tapLink(bird, R.id.webView1, "ebird://colcha1");
        Intent maps = shadowOf(bird).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals("colcha1", maps.getStringExtra("SPCID"));
    }

    @Test
    public void aPageOpenedWithoutExtrasClosesAndLeavesNoReceiverBehind() {
        Screens.start();
        org.robolectric.android.controller.ActivityController<BirdActivity> bird =
                Robolectric.buildActivity(BirdActivity.class, Screens.intent(BirdActivity.class)).create();
        // Without extras the activity finishes while it is being created.
        assertTrue(bird.get().isFinishing());
        bird.destroy();
        // sendBroadcast returns false when no receiver matches, so nothing is left listening for
        // the action named after BirdActivity once it is destroyed.
        assertFalse(LocalBroadcastManager.getInstance(bird.get()).sendBroadcast(new Intent(BirdActivity.class.getName())));
    }
}
