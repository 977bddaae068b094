/*
 * Keeps key/value pairs inside one string so the whole map can travel as text through parcel() and
 * be rebuilt with the String constructor. Every lookup scans for the marker "|key@", so keys and
 * values must not contain "|" or "@".
 */
package com.mivelix.user.gbd;

// Simple string-backed map; entries are stored as "|key@value|"
class MyHashMap {
    private String hash;

    public MyHashMap() {
        hash = "";
    }

    public MyHashMap(String str) {
        hash = str;
    }

    public boolean put(String id, String output) {
        // Remove old, if already exist
        if (has(id)) delete(id);

        // Replacing a key deletes it first, so the new entry always moves to the end of the
        // string.
        hash = hash + "|" + id + "@" + output + "|";

        return true;
    }

    public Boolean has(String id) {
        String bid = "|" + id + "@";
        return hash.contains(bid);
    }

    public String get(String id) {
        int ii, jj;

        String id2 = id;
        String bhash = hash;

        String bid = "|" + id2 + "@";
        String output = "";
        if (bhash.contains(bid)) {
            ii = bhash.indexOf(bid);

            // Skips the "|", key and "@": in "|a@xy|" the marker is at 0, so ii = 0 + 1 + 2 = 3,
            // jj finds "|" at 5, and the value is "xy".
            ii = ii + id2.length() + 2;

            jj = hash.indexOf("|", ii);

            output = bhash.substring(ii, jj);

            return output;
        }

        // Absent keys give null, while a key stored with an empty value gives "".
        return null;
    }

    public Boolean delete(String id) {
        int ii, jj;

        String bid = "|" + id + "@";
        if (hash.contains(bid)) {
            ii = hash.indexOf(bid);

            // jj is the entry's closing "|"; adding 1 drops it, and everything after that is kept
            // after the text before ii.
            jj = hash.indexOf("|", ii + 1);
            jj = jj + 1;

            if (hash.length() > jj)
                id = hash.substring(jj, hash.length());
            else
                id = "";

            hash = hash.substring(0, ii) + id;
        }

        return true;
    }

    public String parcel() {
        return hash;
    }
}
