/*
 * Handles the system's download-complete broadcast by looking up the finished download by id and
 * normalising its file name. An archive is unzipped into the app's internal files directory,
 * leaving a "<name>.txt" marker; any other file is copied there. Results go out as local
 * broadcasts whose action is the target activity's class name, which is what DownloadsActivity and
 * BirdActivity filter on. UnzipFile streams each zip entry into place after checking that its
 * canonical path stays inside the target directory. Lookup and unzip failures are recorded in err
 * and logged at the end, while copy failures are logged where they happen.
 */
package com.mivelix.user.gbd;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtendsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The action is the receiving activity's class name and the text travels in the "BR" extra,
     * which DownloadsActivity's handler reads back and toasts.
     */
    private void sendMessage(Context context, String receiveActivityName, String s) {
        Intent mBroadcastIntent = new Intent(receiveActivityName);
        mBroadcastIntent.putExtra("BR", s);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mBroadcastIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.wtf("DLM", "start");
        String fileName = "";
        Boolean j;
        File dest;
        String err = "";
        final DownloadManager mdl = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.wtf("DLM", "download OK");

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = mdl.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    // The local URI is parsed only to reach the downloaded file's path on disk.
                    String uriField = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri uri = Uri.parse(uriField);
                    File source = new File(uri.getPath());
                    // just passing the file name doesn't work because it doesn't have a path
                    j = (source.exists() && source.length() > 0);

                    String extension;
                    // A missing or empty file skips all further handling, and err stays empty.
                    if (j) {
                        fileName = uriField.substring(uriField.lastIndexOf("/") + 1);
                        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        //check for files being concatenated with a digit
                        if (Character.isDigit(baseName.charAt(baseName.length() - 1)) && baseName.charAt(baseName.length() - 2) == '-') {
                            fileName = baseName.substring(0, baseName.lastIndexOf("-")) + extension;
                        }
                        //check for files prefixed with __xxxx
                        baseName = fileName.substring(0, fileName.lastIndexOf("."));
                        // Keeps only what follows the last "__": for example, "abc__song_.mp3"
                        // becomes "song_.mp3".
                        if (baseName.contains("__")) {
                            fileName = baseName.substring(baseName.lastIndexOf("__") + 2) + extension;
                        }
                        // The zip test looks at the end of the URI, not at the normalised name.
                        if (uriField.endsWith("zip")) {
                            sendMessage(context, DownloadsActivity.class.getName(), context.getString(R.string.bm_unzipping));
                            try {
                                UnzipFile(source, context.getFilesDir());
                                //keep a list of zips downloaded - as a marker
                                File file = new File(context.getFilesDir() + "/" + fileName.substring(0, fileName.lastIndexOf(".")) + ".txt");
                                file.createNewFile();
                            } catch (IOException f) {
                                err = f.toString();
                            }
                            // The downloaded archive is removed whether or not extraction
                            // succeeded; success is told only when it did.
                            source.delete();
                            if (err.equals(""))
                                sendMessage(context, DownloadsActivity.class.getName(), context.getString(R.string.bm_unzipped));
                        } else {
                            String dName = fileName.substring(0, fileName.lastIndexOf("."));
                            String ext = fileName.substring(fileName.lastIndexOf("."));
                            // The normalised name is reassembled from its base and extension, and
                            // the file goes to the top level of the internal files directory.
                            dest = new File(context.getFilesDir(), dName + ext);
                            try {
                                j = copyFile(source, dest);
                                if (!j) {
                                    Log.wtf("DLM", "Error copying to Internal Storage." + dName + ext);
                                }
                                // The downloaded copy is removed after copying, so only the
                                // internal copy remains.
                                source.delete();
                                if (dest.exists()) {
                                    Log.wtf("DLM", " BRC dest exists " + dest.toString());
                                    // remove the older copy saved without the trailing underscore
                                    if ((dName + ext).contains("_.")) {
                                        String oldName = (dName + ext).replace("_.", ".");
                                        File oldFile = new File(context.getFilesDir() + "/" + oldName);
                                        if (oldFile.exists()) {
                                            oldFile.delete();
                                        }
                                    }
                                    // Single-file results are announced to BirdActivity rather
                                    // than to DownloadsActivity.
                                    sendMessage(context, BirdActivity.class.getName(), context.getString(R.string.bm_dl));
                                } else {
                                    Log.wtf("DLM", " BRC dest NOT exists ");
                                }
                            } catch (IOException e) {
                                Log.wtf("DLM", "Error caught copying to Internal atorage." + dName + ext + " error: " + e.getMessage());
                            }
                        }
                    }

                } else {
                    // A finished but unsuccessful download only sets err, which is logged below.
                    err = " download failed";
                }
            } else {
                err = "2";
            }
            c.close();
        } else {
            err = "3";
            Log.wtf("DLM", "download NOT OK");
        }

        if (!err.equals("")) {
            Log.wtf("DLM", err);
        }
    }


    /**
     * Extracts the contents of a zip archive to a directory.
     *
     * @param zipFile       The file we're extracting from
     * @param targetDir     The directory we're extracting to
     */
    public static void UnzipFile(File zipFile, File targetDir) throws IOException, FileNotFoundException {
        zipFile.length();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile.getPath())));

        try {
            // Canonical paths resolve "..", so the check below compares where each entry would
            // really land.
            final String targetPath = targetDir.getCanonicalPath();
            byte[] buffer = new byte[1024];
            ZipEntry entry = null;
            while (null != (entry = in.getNextEntry())) {
                final File outFile = new File(targetDir, entry.getName());
                final File expectedDir = entry.isDirectory() ? outFile : outFile.getParentFile();

                // make sure we haven't just extracted a file wanting to go to ../../.. and overwrite something critical
                final String outPath = outFile.getCanonicalPath();
                // An entry that resolves outside the target aborts the whole extraction with an
                // IOException, and files already written stay in place.
                if (!outPath.equals(targetPath) && !outPath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry outside target directory: " + entry.getName());

                // Parent directories are created on demand, so archives without separate directory
                // entries still extract.
                if (!expectedDir.isDirectory() && !expectedDir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + expectedDir.getAbsolutePath());

                if (entry.isDirectory()) {
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(outFile);

                try {
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((count = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                }

                // keep the entry's modification time
                final long utime = entry.getTime();
                // getTime returns -1 when the entry carries no time, in which case the file keeps
                // its extraction time.
                if (utime > 0) outFile.setLastModified(utime);
            }
        } finally {
            in.close();
        }
    }

    // interface for a parent to be notified of UnzipFile progress
    public interface UnzipFile_Progress {
        public void Progress(int percentage, String fileName);
    }

    private boolean copyFile(File src, File dst) throws IOException {
        // Comparing paths first avoids opening the destination for writing, which would truncate
        // the source before it could be read.
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            // source and destination are the same file
            return true;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Copies in chunks of up to 1024 bytes until read reports end of file.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return true;
    }

}
