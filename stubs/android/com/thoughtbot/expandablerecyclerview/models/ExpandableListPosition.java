// Stand-in for com.thoughtbot:expandablerecyclerview, written for this project from its callers:
// the served build targets the pre-AndroidX support library and lacks members the app calls.
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    /**
     * The view type of a group row.
     */
    public static final int GROUP = 2;
}
