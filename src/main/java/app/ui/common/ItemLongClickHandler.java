/*
 * Per-row long-click listener made by BaseAdapter on each bind, capturing the item, position and
 * holder. It forwards them to the adapter's itemLongClickListener if one is set when the press
 * happens.
 */
package app.ui.common;

import android.view.View;

public class ItemLongClickHandler implements View.OnLongClickListener {

    public final Object item;
    public final int position;
    public final ItemViewHolder holder;
    public final BaseAdapter adapter;

    public ItemLongClickHandler(BaseAdapter adapter, Object item, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        OnItemLongClickListener listener = adapter.itemLongClickListener;
        if (listener != null) {
            listener.onItemLongClick(item, position, holder);
        }
        // Returning true even with no listener consumes the long press, so no normal click follows
        // it.
        return true;
    }
}
