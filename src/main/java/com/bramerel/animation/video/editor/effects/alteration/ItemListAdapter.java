package com.bramerel.animation.video.editor.effects.alteration;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of an AlterGridView. It keeps its own copy of the items, gives each item an id that
 * stays with it when it moves, and reorders its copy when the grid moves a cell.
 */
public abstract class ItemListAdapter extends BaseAdapter {
    private final ArrayList<Object> items = new ArrayList<>();
    private final HashMap<Object, Integer> ids = new HashMap<>();
    private int nextId;

    public ItemListAdapter(List<?> items) {
        for (Object item : items) {
            this.items.add(item);
            ids.put(item, nextId++);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = ids.get(items.get(position));
        return id == null ? position : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Moves the item at from to to; the items between shift by one place.
     */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
