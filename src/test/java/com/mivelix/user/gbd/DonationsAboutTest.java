/*
 * Drives the donations and About screens through the main menu. It checks that the donate buttons
 * show or disappear depending on whether a premium marker or a purchase reported by the billing
 * data source is present. It also checks that About reports the app's counts and a rating link.
 * Each test calls Screens.start() before opening any screen.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Donations and About, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class DonationsAboutTest {

    /**
     * Opens MainActivity, picks the donation menu item and returns the screen that item starts.
     */
    private static Activity donations() {
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        return Screens.menu(main, R.id.action_donation);
    }

    @Test
    public void unpaidShowsTheButtonsAndABillingTapStaysUnpaid() {
        Screens.start();
        Activity page = donations();
        assertTrue(Screens.html(page, R.id.donate_html_text).contains("<b>2 additional photos</b>"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.donations_buttons).getVisibility());
        // The tap brings up a dialog titled with the product id. The buttons stay and isPremium
        // stays false, so a tap alone grants nothing.
        page.findViewById(R.id.donate20).performClick();
        assertEquals("colombia_donation_20", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.donations_buttons).getVisibility());
        assertFalse(new Premium().isPremium(page));
    }

    @Test
    public void aDonationMarkerHidesTheButtonsAndThanks() throws Exception {
        Screens.start();
        Screens.premium();
        Activity page = donations();
        assertEquals(View.GONE, page.findViewById(R.id.donations_buttons).getVisibility());
        assertEquals("  Thank you for your donation!", ((TextView) page.findViewById(R.id.donations_layout_donated_text)).getText().toString());
    }

    @Test
    public void aPurchaseLeavesItsMarker() {
        Screens.start();
        MyApplication.AppContainer app = ((MyApplication) RuntimeEnvironment.getApplication()).appContainer;
        // The cast works only if isPurchased returns a MutableLiveData; otherwise a
        // ClassCastException is thrown here. Setting the value reports a purchase without any
        // billing flow.
        MutableLiveData<Boolean> paid = (MutableLiveData<Boolean>) app.billingDataSource.isPurchased(app.SKU_PREMIUM3);
        try {
            paid.setValue(true);
            Activity page = donations();
            // Opening the page while the purchase reads true must write donation50.txt into the
            // files directory and hide the buttons.
            assertTrue(new File(page.getFilesDir(), "donation50.txt").exists());
            assertEquals(View.GONE, page.findViewById(R.id.donations_buttons).getVisibility());
        } finally {
            // Runs even when an assertion above fails, so the purchase reads false again
            // afterwards.
            paid.setValue(false);
        }
    }

    @Test
    public void aboutShowsTheCountsAndTheRateLink() {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        String html = Screens.html(Screens.menu(main, R.id.action_about), R.id.about_html_text);
        // The About text must carry the species, photo and sound counts, plus a rating link built
        // from the app id com.mivelix.user.gbd.colombia.
        assertTrue(html.contains("the 9 bird species of Colombia, with 2 free photos of 2 species and 3 sound files"));
        assertTrue(html.contains("details?id=com.mivelix.user.gbd.colombia&hl=en_US>Rate this app</a>"));
    }
}
