// Stand-in for com.thoughtbot:expandablerecyclerview, written for this project from its callers:
// the served build targets the pre-AndroidX support library and lacks members the app calls.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * A titled group of child items.
 */
public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
