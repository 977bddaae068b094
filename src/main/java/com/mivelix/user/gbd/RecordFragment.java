/*
 * Records microphone audio into a new MPEG-4/AAC file under files/SoundRecorder/, and the next tap
 * of the same button stops it. Whether mRecorder is null is the whole recording state:
 * startRecording sets it only once recording has begun, and stopRecording releases and clears it.
 * After each stop, every fragment in the parent manager that implements OnDatabaseChangedListener
 * is told of the new file.
 */
package com.mivelix.user.gbd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * The "Record" tab: one button starts a recording into files/SoundRecorder/ and stops and saves
 * it; the saved-recordings tab is told of each new file.
 */
public class RecordFragment extends Fragment {

    /**
     * Request code sent with the microphone permission request.
     */
    static final int REQUEST_RECORD_AUDIO = 2;

    private MediaRecorder mRecorder = null;
    private File mFile = null;
    private Chronometer mChronometer;
    private TextView mRecordingPrompt;

    public static RecordFragment newInstance(int position) {
        return new RecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View recordView = inflater.inflate(R.layout.fragment_record, container, false);
        mChronometer = recordView.findViewById(R.id.chronometer);
        mRecordingPrompt = recordView.findViewById(R.id.recording_status_text);
        recordView.findViewById(R.id.btnRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on mRecorder alone, so a start that failed leaves it ready to
                // start again.
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        return recordView;
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getString(R.string.dialog_perms_record), Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            // Nothing records on this tap; once permission is granted, the next tap starts.
            return;
        }
        File folder = new File(requireContext().getFilesDir() + "/SoundRecorder/");
        int count = 1;
        // Tries the default name with _1, _2 and so on; with _1 and _2 already present the new
        // file ends in _3.
        do {
            mFile = new File(folder, getString(R.string.default_file_name) + "_" + count++ + ".mp4");
        } while (mFile.exists());

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and file, all
        // before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mFile.getAbsolutePath());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Releasing and clearing on failure keeps the toggle in its not-recording state.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Base set to now so the chronometer counts from 00:00.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mRecordingPrompt.setText(getString(R.string.record_in_progress));
        Toast.makeText(getActivity(), getString(R.string.toast_recording_start), Toast.LENGTH_SHORT).show();
    }

    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mChronometer.stop();
        mRecordingPrompt.setText(getString(R.string.record_prompt));
        Toast.makeText(getActivity(), getString(R.string.toast_recording_finish) + " " + mFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        // Reaches sibling tabs such as FileViewerFragment, which reloads its list.
        for (Fragment f : getParentFragmentManager().getFragments()) {
            if (f instanceof OnDatabaseChangedListener) {
                ((OnDatabaseChangedListener) f).onNewDatabaseEntryAdded();
            }
        }
    }
}
