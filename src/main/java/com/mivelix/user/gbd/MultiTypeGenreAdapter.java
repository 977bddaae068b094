/*
 * Shows genres as expandable group rows whose children are artist rows, each drawn with one of
 * four layouts chosen by the artist's own view type. The library asks getChildViewType for each
 * child's type and uses isGroup and isChild to sort types into group or child rows. It then calls
 * onCreateChildViewHolder to inflate the matching layout and holder, and onBindChildViewHolder to
 * fill it. Every group row shares one layout that shows only the genre title.
 */
package com.mivelix.user.gbd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

public class MultiTypeGenreAdapter
        extends MultiTypeExpandableRecyclerViewAdapter<GenreViewHolder, ChildViewHolder> {
    /**
     * Child view types; none may equal ExpandableListPosition.GROUP, or isGroup and isChild would
     * both accept the same type.
     */
    public static final int FAVORITE_VIEW_TYPE = 3;
    public static final int ARTIST_VIEW_TYPE = 4;
    public static final int MAP_VIEW_TYPE = 5;
    public static final int LOC_VIEW_TYPE = 6;

    public MultiTypeGenreAdapter(List<Genre> groups, boolean intro) {
        super(groups, intro);
    }

    @Override
    public GenreViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_genre, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // viewType here is whatever getChildViewType returned for the artist, so an artist whose
        // type is outside these four cases makes row creation throw.
        switch (viewType) {
            case FAVORITE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_favorite_artist, parent, false);
                return new ArtistFavoriteViewHolder(view);
            case LOC_VIEW_TYPE:
            case ARTIST_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_artist, parent, false);
                // LOC and ARTIST rows share the plain artist layout but get different holder
                // classes, so the casts in onBindChildViewHolder line up with what was created
                // here.
                return (viewType == ARTIST_VIEW_TYPE)?new ArtistViewHolder(view):new ArtistLocViewHolder(view);
            case MAP_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_map_artist, parent, false);
                return new ArtistMapViewHolder(view);
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The type is read again from the flat position, not from the holder; it must give the
        // same value that created the holder, or the cast below fails with ClassCastException.
        final int viewType = getItemViewType(flatPosition);

        // Groups passed to the constructor must be Genre instances, since both binding and type
        // lookup cast to Genre.
        final Genre artistGenre = (Genre) group;
        final Artist artist = artistGenre.getItems().get(childIndex);

        switch (viewType) {
            case FAVORITE_VIEW_TYPE:
                ArtistFavoriteViewHolder artistFavoriteViewHolder = (ArtistFavoriteViewHolder) holder;
                artistFavoriteViewHolder.setArtistName(artist.getName());
                break;
            case ARTIST_VIEW_TYPE:
                ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
                artistViewHolder.setArtistName(artist.getName());
                break;
            case LOC_VIEW_TYPE:
                ArtistLocViewHolder artistLocViewHolder = (ArtistLocViewHolder) holder;
                artistLocViewHolder.setArtistName(artist.getName());
                break;
            case MAP_VIEW_TYPE:
                ArtistMapViewHolder artistMapViewHolder = (ArtistMapViewHolder) holder;
                artistMapViewHolder.setArtistName(artist.getName());
                // Only map rows bind a second field, the artist's map, on top of the name.
                artistMapViewHolder.setArtistMap(artist.getMap());
                break;
        }
    }

    @Override
    public void onBindGroupViewHolder(GenreViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setGenreTitle(group);
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        final Genre artistGenre = (Genre) group;
        final Artist artist = artistGenre.getItems().get(childIndex);
        // The row's own view type, which must be 3, 4, 5 or 6.
        return artist.getViewType();
    }

    @Override
    public boolean isChild(int viewType) {
        // Keep this list and the switch cases in onCreateChildViewHolder and onBindChildViewHolder
        // in step when adding a type.
        return viewType == FAVORITE_VIEW_TYPE || viewType == ARTIST_VIEW_TYPE || viewType == MAP_VIEW_TYPE || viewType == LOC_VIEW_TYPE;
    }

    @Override
    public boolean isGroup(int viewType) {
        return viewType == ExpandableListPosition.GROUP;
    }
}
