package com.mivelix.user.gbd;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.io.File;

/**
 * Child row pairing a name with a map image read from the app's private files directory.
 */
public class ArtistMapViewHolder extends ChildViewHolder {

    private TextView mapArtistName;
    private ImageView mapArtistMap;

    public ArtistMapViewHolder(View itemView) {
        super(itemView);
        mapArtistName = itemView.findViewById(R.id.list_item_map_artist_name);
        mapArtistMap = itemView.findViewById(R.id.list_item_map_artist_image);
    }

    public void setArtistName(String name) {
        mapArtistName.setTextColor(Globals.GlobalTextColor);
        mapArtistName.setText(name);
    }

    /**
     * The name is used as a file name under the files directory; if that file is missing the image
     * view is cleared, so a recycled row shows no other row's map.
     */
    public void setArtistMap(String name) {
        String path = mapArtistMap.getContext().getFilesDir() + "/";
        path = path + name;
        File imgFile = new File(path);

        if (imgFile.exists()) {
            Uri imgUri = Uri.fromFile(imgFile);
            mapArtistMap.setImageURI(imgUri);
        } else {
            mapArtistMap.setImageURI(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildClick(getAdapterPosition());

            String name = mapArtistName.getText().toString();
            // Only a parenthesis after the first character marks a species and routes to
            // BirdActivity.
            Boolean isSpecies = (name.indexOf('(') > 0);
            Intent intent;

            intent = new Intent(v.getContext(), isSpecies ? BirdActivity.class : MiscActivity.class);
            intent.putExtra("args", name);
            v.getContext().startActivity(intent);
        }
    }
}
