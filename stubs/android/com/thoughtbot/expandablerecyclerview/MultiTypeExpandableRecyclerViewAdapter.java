// Stand-in for com.thoughtbot:expandablerecyclerview, written for this project from its callers:
// the served build targets the pre-AndroidX support library and lacks members the app calls.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over groups of children. Each group is one row, followed by its children
 * while it is expanded; a tap on a group row expands or collapses it.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChildViewHolder.OnChildClickListener {

    private final List<? extends ExpandableGroup> groups;
    /**
     * One expansion flag per group index. With intro true, every group starts expanded here,
     * whereas the library's adapter, built from the groups alone, starts them all collapsed.
     */
    private final boolean[] expanded;

    /**
     * With intro true every group starts expanded.
     */
    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups, boolean intro) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
        java.util.Arrays.fill(expanded, intro);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract int getChildViewType(int position, ExpandableGroup group, int childIndex);

    public abstract boolean isChild(int viewType);

    public abstract boolean isGroup(int viewType);

    /**
     * Finds the group at a flat position and the child index within it, -1 for the group row.
     */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) return new int[]{g, -1};
            position--;
            int size = expanded[g] ? groups.get(g).getItems().size() : 0;
            if (position < size) return new int[]{g, position};
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    private int flatPositionOf(int group) {
        int position = 0;
        for (int g = 0; g < group; g++) {
            position += 1 + (expanded[g] ? groups.get(g).getItems().size() : 0);
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return flatPositionOf(groups.size());
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int[] p = unflatten(flatPosition);
        return p[1] < 0 ? ExpandableListPosition.GROUP : getChildViewType(flatPosition, groups.get(p[0]), p[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            final GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(v -> toggleGroup(holder));
            return holder;
        }
        if (!isChild(viewType)) throw new IllegalArgumentException("viewType is not valid");
        CVH holder = onCreateChildViewHolder(parent, viewType);
        holder.listener = this;
        holder.itemView.setOnClickListener(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] p = unflatten(flatPosition);
        if (p[1] < 0) {
            onBindGroupViewHolder((GVH) holder, flatPosition, groups.get(p[0]));
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, groups.get(p[0]), p[1]);
        }
    }

    private void toggleGroup(GVH holder) {
        int flatPosition = holder.getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) return;
        int group = unflatten(flatPosition)[0];
        int size = groups.get(group).getItems().size();
        expanded[group] = !expanded[group];
        if (expanded[group]) {
            notifyItemRangeInserted(flatPosition + 1, size);
            holder.expand();
        } else {
            notifyItemRangeRemoved(flatPosition + 1, size);
            holder.collapse();
        }
    }

    @Override
    public void onChildClick(int flatPosition) {
    }
}
