// Stand-in for com.thoughtbot:expandablerecyclerview, written for this project from its callers:
// the served build targets the pre-AndroidX support library and lacks members the app calls.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group row; the adapter calls expand or collapse when a tap opens or closes the group.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
