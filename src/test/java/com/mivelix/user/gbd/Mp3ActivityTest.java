/*
 * Tests the sound player. It covers the details and licence shown for a sound, play and pause
 * moving the seek bar, loop and sound lists that need a donation, a play tap before the player is
 * prepared, a missing file, and a sound whose licence is NULL. Sounds are registered with
 * Screens.sound before the player opens. Robolectric's ShadowMediaPlayer runs on the main looper's
 * clock, so ShadowLooper.idleMainLooper moves playback forward.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sound player, opened from a species page's sound link. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {

    private static Activity player(String file) throws Exception {
        Screens.sound(file);
        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "101"));
        Screens.tapLink(bird, R.id.webView1, "mp3player://" + file);
        return Screens.follow(bird);
    }

    @Test
    public void showsTheSoundAndItsLicenceAndPlaysAndPauses() throws Exception {
        Screens.start();
        Activity player = player("Colombian_Chachalaca_5001.mp3");
        String details = Screens.html(player, R.id.song_title);
        assertTrue(details.contains("<b>Colombian Chachalaca</b>"));
        assertTrue(details.contains("<b>Location</b>: Honda, Tolima - Colombia"));
        // The second text view carries the licence; for this sound it is BY-SA.
        assertTrue(Screens.html(player, R.id.song_title2).contains("Attribution-ShareAlike</A> (BY-SA)"));

        SeekBar seek = player.findViewById(R.id.SeekBar01);
        // Play, then 2 seconds of main-looper time pass. The bar's max must be 5000 and its
        // progress must reach at least 1000.
        player.findViewById(R.id.imageButton).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(5000, seek.getMax());
        int playedTo = seek.getProgress();
        assertTrue(playedTo >= 1000);
        // After pause, another 2 seconds pass and the progress must stay where it was.
        player.findViewById(R.id.imageButton2).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(playedTo, seek.getProgress());
    }

    @Test
    public void allRightsReservedSoundHidesDateAndPlace() throws Exception {
        Screens.start();
        Screens.sound("Bay-headed_Tanager_5004.mp3");
        // Opened directly with the URL extra, skipping the species page.
        Activity player = Screens.open(Mp3Activity.class, Screens.intent(Mp3Activity.class, "URL", "mp3player://Bay-headed_Tanager_5004.mp3"));
        // For an all-rights-reserved sound, the place (Minca) is left out of the details.
        assertFalse(Screens.html(player, R.id.song_title).contains("Minca"));
        assertTrue(Screens.html(player, R.id.song_title2).contains("&copy; All rights reserved."));
    }

    @Test
    public void loopAndListsNeedADonation() throws Exception {
        Screens.start();
        Activity player = player("Colombian_Chachalaca_5001.mp3");
        // Without a donation, each of the two buttons only opens a dialog, and no activity is
        // started.
        player.findViewById(R.id.imageButton3).performClick();
        assertEquals("Loop", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        player.findViewById(R.id.imageButton4).performClick();
        assertEquals("Sound lists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(player).getNextStartedActivity());

        // no history of plays without a donation
        assertEquals("[]", Screens.rows(Screens.open(MiscActivity.class, Screens.intent(MiscActivity.class, "args", "mp3lists"))).toString());
    }

    @Test
    public void loopAndListsWithADonation() throws Exception {
        Screens.start();
        Screens.premium();
        Activity player = player("Colombian_Chachalaca_5001.mp3");
        ImageButton loop = player.findViewById(R.id.imageButton3);
        loop.performClick();
        // With a donation, the loop button shows mp3_cycle_off after the tap.
        assertEquals(R.drawable.mp3_cycle_off, shadowOf(loop.getDrawable()).getCreatedFromResId());
        // Clears earlier dialogs so the null check below covers only the lists tap.
        ShadowAlertDialog.reset();
        player.findViewById(R.id.imageButton4).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity lists = Screens.follow(player);
        // The lists screen shows the played sound under Recent Sounds.
        assertEquals("[Recent Sounds, Colombian Chachalaca _5001]", Screens.rows(lists).toString());
    }

    @Test
    public void playBeforeTheSoundIsReadyIsIgnored() throws Exception {
        Screens.start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow as it is created, so the test can read the player's state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        Screens.sound("Colombian_Chachalaca_5001.mp3", 500);
        Activity player = Screens.open(Mp3Activity.class, Screens.intent(Mp3Activity.class, "URL", "mp3player://Colombian_Chachalaca_5001.mp3"));
        player.findViewById(R.id.imageButton).performClick();
        // The first tap comes while the player is still preparing, and it does not start playback.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // After one second the player is prepared, and the second tap starts it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.findViewById(R.id.imageButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aMissingSoundStillShowsItsDetails() throws Exception {
        Screens.start();
        // as on a phone: the missing file fails setDataSource, and a call in the wrong state errs
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.addException(Screens.soundSource("Colombian_Chachalaca_5001.mp3"),
                new FileNotFoundException("Colombian_Chachalaca_5001.mp3"));
        Activity player = Screens.open(Mp3Activity.class, Screens.intent(Mp3Activity.class, "URL", "mp3player://Colombian_Chachalaca_5001.mp3"));
        assertTrue(Screens.html(player, R.id.song_title).contains("<b>Colombian Chachalaca</b>"));
        // Neither play nor pause may throw, even though setDataSource failed.
        player.findViewById(R.id.imageButton).performClick();
        player.findViewById(R.id.imageButton2).performClick();
    }

    @Test
    public void aSoundWithNoLicenceShowsItsDateAndPlaceUnderTheDefaultLicence() throws Exception {
        Screens.start();
        // The test edits the installed database directly before the player opens.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("MiveLix.db").getPath() + "MiveLix.db";
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Row 5003 loses its licence. The player then shows the sound's place and BY-NC-ND, unlike
        // 5004, whose all-rights-reserved licence hides the place.
        sql.execSQL("UPDATE SoundFiles SET license = NULL WHERE _id = 5003");
        sql.close();
        Screens.sound("Bay-headed_Tanager_5003.mp3");
        Activity player = Screens.open(Mp3Activity.class, Screens.intent(Mp3Activity.class, "URL", "mp3player://Bay-headed_Tanager_5003.mp3"));
        assertTrue(Screens.html(player, R.id.song_title).contains("<b>Location</b>: Minca, Magdalena - Colombia"));
        assertTrue(Screens.html(player, R.id.song_title2).contains("(BY-NC-ND)"));
    }
}
