// Stand-in for com.thoughtbot:expandablerecyclerview, written for this project from its callers:
// the served build targets the pre-AndroidX support library and lacks members the app calls.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A child row; the adapter sets the listener and sends the row's clicks to onClick.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnChildClickListener {
        void onChildClick(int flatPosition);
    }

    public OnChildClickListener listener;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildClick(getAdapterPosition());
        }
    }
}
