/*
 * Callback for two database events: an entry added or an entry renamed.
 */
package com.mivelix.user.gbd;

public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();
    void onDatabaseEntryRenamed();
}
