/*
 * Lists the recordings saved under files/SoundRecorder/ and plays one when its row is tapped.
 * loadRecordings fills the shared recordings list, sorts it newest first and notifies the adapter,
 * which reads that same list for its count and rows. Each bound row takes its length from the
 * file's metadata and its date from the file's last-modified time. At most one MediaPlayer is
 * held, and RecordFragment's new-entry call reaches this fragment through
 * OnDatabaseChangedListener and reloads the list.
 */
package com.mivelix.user.gbd;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "Saved recordings" tab: the files of files/SoundRecorder/, newest first, with their length
 * and date; a tap plays one.
 */
public class FileViewerFragment extends Fragment implements OnDatabaseChangedListener {


    /**
     * Changed only by loadRecordings, which always ends by notifying the adapter, so the rows
     * never disagree with it for long.
     */
    private final List<File> recordings = new ArrayList<>();
    private RecyclerView.Adapter<RecordingHolder> adapter;
    /**
     * Null when nothing is playing; play and stopPlaying keep at most one live player.
     */
    private MediaPlayer mMediaPlayer = null;

    public static FileViewerFragment newInstance(int position) {
        return new FileViewerFragment();
    }

    static class RecordingHolder extends RecyclerView.ViewHolder {
        final TextView name, length, date;

        RecordingHolder(View v) {
            super(v);
            name = v.findViewById(R.id.file_name_text);
            length = v.findViewById(R.id.file_length_text);
            date = v.findViewById(R.id.file_date_added_text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_viewer, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<RecordingHolder>() {
            @NonNull
            @Override
            public RecordingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecordingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecordingHolder holder, int position) {
                final File file = recordings.get(position);
                holder.name.setText(file.getName());
                // Whole seconds, so a 65400 ms file gives 65 and shows as 01:05; a file whose
                // length can't be read shows 00:00.
                holder.length.setText(DateUtils.formatElapsedTime(durationMs(file) / 1000));
                holder.date.setText(DateUtils.formatDateTime(getActivity(), file.lastModified(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                // Set on every bind, because a recycled holder would otherwise keep the listener
                // for the file of the row it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        play(file);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return recordings.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, because loadRecordings notifies it.
        loadRecordings();
        return v;
    }

    private void loadRecordings() {
        recordings.clear();
        // listFiles gives null when the folder does not exist yet, which leaves the list empty.
        File[] files = new File(requireContext().getFilesDir() + "/SoundRecorder/").listFiles();
        if (files != null) {
            recordings.addAll(Arrays.asList(files));
            // Compares b with a so the latest last-modified time comes first.
            recordings.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Milliseconds from the file's duration metadata, or 0 when the key is missing or the file
     * can't be read or parsed.
     */
    private static long durationMs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Errors from release are swallowed so they can't replace the value being returned.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private void play(File file) {
        // Releases any earlier player first, so two recordings don't play over each other.
        stopPlaying();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare blocks until the file is ready; on failure the message is shown and the
            // player stays in the field until the next play or onDestroy releases it.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void stopPlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        // The adapter is null until onCreateView runs, and that call loads the folder itself.
        if (adapter != null) loadRecordings();
    }

    @Override
    public void onDatabaseEntryRenamed() {
        if (adapter != null) loadRecordings();
    }
}
