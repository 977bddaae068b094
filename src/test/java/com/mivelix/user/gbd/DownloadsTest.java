package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs and single files: enqueued, finished by the phone's download manager, installed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDownloadManager.class)
public class DownloadsTest {

    @Before
    public void noDownloadsYet() {
        // Clears the recorded requests, so getRequestCount and the request indexes 0 and 1 used
        // below count only this test's downloads.
        ShadowDownloadManager.reset();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The phone finishes download id with the given bytes and broadcasts it. */
    private static File finish(long id, byte[] bytes) throws Exception {
        DownloadManager.Request request = downloads().getRequest(id);
        // The file goes to the path of the destination the app set on the request, which is where
        // the app will look for it.
        File file = new File(Uri.parse(shadowOf(request).getDestination().toString()).getPath());
        // Creates any missing parent folders, because the destination may point into a directory
        // that does not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // Order matters here. The file is written and the status is set before the broadcast, and
        // Screens.idle() then lets the app's completion handling run before the caller asserts.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        return file;
    }

    @Test
    public void aPackIsEnqueuedUnzippedAndMarked() throws Exception {
        Screens.start();
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        Activity page = Screens.menu(main, R.id.action_downloads);
        assertTrue(Screens.html(page, R.id.pref_html_text).contains("<a href=new://MAPS.zip>Range maps</a>"));
        assertFalse(Screens.html(page, R.id.pref_html_text).contains("\u2714"));

        // Tapping the MAPS.zip link must enqueue exactly one request, for the pack's URL.
        Screens.tapLink(page, R.id.pref_html_text, "new://MAPS.zip");
        assertEquals(1, downloads().getRequestCount());
        assertEquals("https://www.downloads.example/Colombia1400/MAPS.zip", shadowOf(downloads().getRequest(0)).getUri().toString());

        // Builds a zip in memory holding a single entry, map_Colombian_Chachalaca.jpg, with three
        // bytes.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("map_Colombian_Chachalaca.jpg"));
            out.write(new byte[]{1, 2, 3});
        }
        // After completion, the entry must be unpacked into the files directory and a MAPS.txt
        // marker written. The downloaded zip must be deleted, and the page must show a tick before
        // the link.
        File archive = finish(0, zip.toByteArray());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "map_Colombian_Chachalaca.jpg").exists());
        assertTrue(new File(files, "MAPS.txt").exists());
        assertFalse(archive.exists());
        assertTrue(Screens.html(page, R.id.pref_html_text).contains(" \u2714 <a href=new://MAPS.zip>"));
    }

    @Test
    public void aSinglePhotoLandsUnderItsNameWhileAnotherDownloadIsPending() throws Exception {
        Screens.start();
        Activity page = Screens.open(DownloadsActivity.class, Screens.intent(DownloadsActivity.class));
        // Leaves request 0, the sounds pack, unfinished. The photo below therefore gets request 1
        // and is handled while another download is pending.
        Screens.tapLink(page, R.id.pref_html_text, "new://SOUNDS_0.zip");

        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "101"));
        Screens.tapLink(bird, R.id.webView1, "new://800Colombian_Chachalaca_7001.jpg");
        assertEquals("http://www.media-host.example/cgi-bin/dumpjpg.cgi?id=Colombian_Chachalaca_7001.jpg&pais=Colombia",
                shadowOf(downloads().getRequest(1)).getUri().toString());
        // Only request 1 completes, and the photo is still expected under its own name.
        finish(1, new byte[]{4, 5, 6});

        // The expected stored name has an underscore before .jpg, and the species page must now
        // show the photo from that file.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Colombian_Chachalaca_7001_.jpg");
        assertTrue(photo.exists());
        assertTrue(Screens.html(bird, R.id.webView1).contains("src=file://" + photo.getPath()));
    }

    @Test
    public void deleteRemovesThePagesMediaAfterTheConfirm() throws Exception {
        Screens.start();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File photo = new File(files, "Colombian_Chachalaca_7001.jpg");
        File map = new File(files, "map_Colombian_Chachalaca.jpg");
        photo.createNewFile();
        map.createNewFile();
        Screens.sound("Colombian_Chachalaca_5001.mp3");
        Activity bird = Screens.open(BirdActivity.class, Screens.intent(BirdActivity.class, "args", "101"));
        // The delete link only opens a confirm dialog; the photo is still there until the positive
        // button is pressed.
        Screens.tapLink(bird, R.id.webView1, "delete://101?enter=Delete+media");
        assertTrue(photo.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and page update finish before checking that the photo, map and sound
        // are gone and the delete link is no longer offered.
        Screens.idle();
        assertFalse(photo.exists());
        assertFalse(map.exists());
        assertFalse(new File(files, "Colombian_Chachalaca_5001.mp3").exists());
        assertFalse(Screens.html(bird, R.id.webView1).contains("delete://"));
    }
}
