package com.mivelix.user.gbd;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A titled group of list rows; the icon resource is drawn as the background of the group's icon.
 */
public class Genre extends ExpandableGroup<Artist> {

    private final int iconResId;

    public Genre(String title, List<Artist> items, int iconResId) {
        super(title, items);
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
