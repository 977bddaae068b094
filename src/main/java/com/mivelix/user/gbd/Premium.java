/*
 * Tracks purchases through marker files in the app's private files directory, checking only
 * whether each file exists and never reading its contents. Premium means any of the three donation
 * markers exists.
 */
package com.mivelix.user.gbd;

import android.content.Context;

import java.io.File;

public class Premium {
    Boolean loadData(Context context, String filename) {
        // ".txt" is appended, so "donation8" checks donation8.txt.
        File file = new File(context.getFilesDir(), filename + ".txt");
        return file.exists();
    }

    Boolean isPremium(Context context) {
        return loadData(context, "donation8") ||
        loadData(context, "donation20") ||
        loadData(context, "donation50");
    }

    Boolean hasSounds(Context context) {
        return loadData(context, "soundsBoesman");
    }
}
