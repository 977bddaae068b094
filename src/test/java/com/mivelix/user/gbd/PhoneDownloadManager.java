package com.mivelix.user.gbd;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's download manager, whose query cursor also answers isAfterLast as a phone's does
 * (the shadow's own cursor throws there).
 */
@Implements(DownloadManager.class)
public class PhoneDownloadManager extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public boolean isAfterLast() {
                return getCount() == 0 || getPosition() >= getCount();
            }
        };
    }
}
