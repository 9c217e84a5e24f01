/*
 * Per-row click listener made by BaseAdapter on each bind; it captures the item, position and
 * holder from that bind. On a click it passes them to the adapter's itemClickListener.
 */
package app.ui.common;

import android.view.View;

public class ItemClickHandler implements View.OnClickListener {

    public final Object item;
    public final int position;
    public final ItemViewHolder holder;
    public final BaseAdapter adapter;

    public ItemClickHandler(BaseAdapter adapter, Object item, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the adapter at click time, not captured at bind time.
        adapter.itemClickListener.onItemClick(item, position, holder);
    }
}
