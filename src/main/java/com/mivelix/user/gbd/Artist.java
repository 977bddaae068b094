package com.mivelix.user.gbd;

/**
 * One list row: its label, an optional map file name in the files folder, and its view type.
 */
public class Artist {

    private final String name;
    private final String map;
    private final int viewType;

    public Artist(String name, int viewType) {
        this(name, null, viewType);
    }

    public Artist(String name, String map, int viewType) {
        this.name = name;
        this.map = map;
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public String getMap() {
        return map;
    }

    /**
     * The row's view type (3, 4, 5 or 6), which MultiTypeGenreAdapter uses as is.
     */
    public int getViewType() {
        return viewType;
    }
}
