/*
 * Shows one child name in an expandable list row. On click, it starts one of three activities: an
 * MP3 player for names containing an underscore, BirdActivity for species names, or MiscActivity
 * for anything else.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistViewHolder extends ChildViewHolder {

    private TextView childTextView;

    public ArtistViewHolder(View itemView) {
        super(itemView);
        childTextView = itemView.findViewById(R.id.list_item_artist_name);
    }

    public void setArtistName(String name) {
        childTextView.setTextColor(Globals.GlobalTextColor);
        childTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildClick(getAdapterPosition());

            String name = childTextView.getText().toString();
            Boolean isSpecies = (name.indexOf('(') > 0);
            // An underscore after the first character marks an audio file and takes precedence
            // over the species check.
            Boolean isMp3 = (name.indexOf('_') > 0);
            Intent intent;
            String url;

            if (isMp3) {
                url = "/";
                // A space before the underscore is dropped first; otherwise the next replace would
                // turn " _" into a double underscore.
                name = name.replace(" _", "_");
                name = name.replace(" ", "_");
                name = name.replace("'", "");
                // For example, "Blue Jay _song" becomes "/Blue_Jay_song.mp3", and "Lark's _call"
                // becomes "/Larks_call.mp3".
                url += name + ".mp3";
                intent = new Intent(v.getContext(), Mp3Activity.class);
                intent.putExtra("URL", url);
            } else {
                // Only non-audio names reach this branch, and they are passed unchanged as "args".
                intent = new Intent(v.getContext(), isSpecies ? BirdActivity.class : MiscActivity.class);
                intent.putExtra("args", name);
            }
            v.getContext().startActivity(intent);
        }
    }
}
