/*
 * Drives the sound recorder screen under Robolectric: each test starts the app through
 * Screens.start, opens the recorder from the main screen's menu, and clicks the record button.
 * With the microphone permission granted, it writes the bytes a recording leaves between the start
 * and stop clicks, then checks the status text and the saved-recordings list. With no permission
 * granted, it checks that the status stays idle and that the click asked for the permission.
 */
package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The sound recorder's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    /**
     * Screens.menu follows the startActivity that the menu item triggers, so the activity returned
     * is the recorder screen, not the main one.
     */
    private static Activity recorder() {
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        return Screens.menu(main, R.id.action_recorder);
    }

    private static String status(Activity recorder) {
        return ((TextView) recorder.findViewById(R.id.recording_status_text)).getText().toString();
    }

    @Test
    public void aRecordingIsSavedAndListed() throws Exception {
        Screens.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity recorder = recorder();
        // Screens.text joins the tab titles with no separator, giving "RecordSaved recordings";
        // the regex rewrites exactly that string, so other titles or another order are left
        // unchanged and fail the check.
        assertEquals("[Record, Saved recordings]", Screens.text(recorder.findViewById(R.id.tabs))
                .replaceAll("(Record)(Saved recordings)", "[$1, $2]"));
        recorder.findViewById(R.id.btnRecord).performClick();
        assertEquals("Recording", status(recorder));
        // the phone's microphone writes the file while it records
        File recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SoundRecorder/My Recording_1.mp4");
        // Written between the two clicks so that the file is in place when the stop click and
        // Screens.idle refresh the saved list.
        Files.write(recording.toPath(), new byte[]{1, 2, 3});

        recorder.findViewById(R.id.btnRecord).performClick();
        Screens.idle();
        assertEquals("Tap the button to start recording", status(recorder));
        List<String> saved = Screens.rows((RecyclerView) recorder.findViewById(R.id.recyclerView));
        assertEquals(1, saved.size());
        // A row's text is its TextViews joined, so the file name runs straight into the next text,
        // which must begin 00:00.
        assertTrue(saved.get(0), saved.get(0).startsWith("My Recording_1.mp400:00"));
    }

    @Test
    public void withoutTheMicrophonePermissionNothingRecords() {
        Screens.start();
        Activity recorder = recorder();
        recorder.findViewById(R.id.btnRecord).performClick();
        assertEquals("Tap the button to start recording", status(recorder));
        // Robolectric records the permission request instead of showing a dialog, so the test can
        // read what was asked for.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);
    }
}
