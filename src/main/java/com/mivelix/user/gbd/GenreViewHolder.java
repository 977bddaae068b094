/*
 * Binds one group row of an expandable list: the constructor caches the title text view and icon,
 * and setGenreTitle fills them from a Genre group using the shared global text color.
 */
package com.mivelix.user.gbd;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class GenreViewHolder extends GroupViewHolder {

    private TextView genreName;
    private ImageView icon;
    private ImageView arrow;

    public GenreViewHolder(View itemView) {
        super(itemView);
        genreName = (TextView) itemView.findViewById(R.id.list_item_genre_name);
        icon = (ImageView) itemView.findViewById(R.id.list_item_genre_icon);
    }

    /**
     * Groups that are not Genre instances are left untouched, so a reused row keeps its previous
     * title. The icon is set only when the layout has that view.
     */
    public void setGenreTitle(ExpandableGroup genre) {
        if (genre instanceof Genre) {
            genreName.setTextColor(Globals.GlobalTextColor);
            genreName.setText(genre.getTitle());
            if (icon != null)
                icon.setBackgroundResource(((Genre) genre).getIconResId());
        }
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
    }

    private void animateCollapse() {
    }
}
