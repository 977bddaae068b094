/*
 * Shows one location name in an expandable list row. On click, it reports the position to the
 * listener and opens BirdActivity with the row text.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistLocViewHolder extends ChildViewHolder {

    private TextView childTextView;

    public ArtistLocViewHolder(View itemView) {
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
            // The displayed text itself is the location key, so what is shown must match what
            // BirdActivity expects.
            String loc = childTextView.getText().toString();
            Intent intent = new Intent(v.getContext(), BirdActivity.class);
            // The location goes under "LOC" rather than "args", which sets this apart from the
            // other child rows.
            intent.putExtra("LOC", loc);
            v.getContext().startActivity(intent);
        }
    }
}
