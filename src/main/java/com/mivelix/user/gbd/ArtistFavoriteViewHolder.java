/*
 * Binds one favorite name into a row of an expandable list. On click, it reports the position to
 * the listener and opens BirdActivity or MiscActivity with the row text as "args".
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistFavoriteViewHolder extends ChildViewHolder {

    private TextView favoriteArtistName;

    public ArtistFavoriteViewHolder(View itemView) {
        super(itemView);
        favoriteArtistName = (TextView) itemView.findViewById(R.id.list_item_favorite_artist_name);
    }

    public void setArtistName(String name) {
        // The color is read from Globals on every bind, so a changed GlobalTextColor applies to
        // rows bound after the change.
        favoriteArtistName.setTextColor(Globals.GlobalTextColor);
        favoriteArtistName.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click does nothing, and no activity is started.
        if (listener != null) {
            listener.onChildClick(getAdapterPosition());

            String name = favoriteArtistName.getText().toString();
            // A name with an opening parenthesis after its first character counts as a species; a
            // leading parenthesis does not.
            Boolean isSpecies = (name.indexOf('(') > 0);
            Intent intent;

            intent = new Intent(v.getContext(), isSpecies ? BirdActivity.class : MiscActivity.class);
            intent.putExtra("args", name);
            v.getContext().startActivity(intent);
        }
    }
}
