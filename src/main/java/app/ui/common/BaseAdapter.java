/*
 * Generic RecyclerView adapter over a list of items that subclasses render by implementing bind.
 * onCreateViewHolder inflates the first configured layout into an ItemViewHolder. onBindViewHolder
 * looks up the item by position, calls bind, then attaches ItemClickHandler and
 * ItemLongClickHandler. Those handlers forward the captured item, position and holder to the
 * adapter's listener fields.
 */
package app.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    /**
     * Read by index in onBindViewHolder and sized by getItemCount, so positions are indexes into
     * this list.
     */
    public List<T> items = new ArrayList<>();
    public Context context;
    public OnItemLongClickListener<T> itemLongClickListener;
    public OnItemClickListener<T> itemClickListener;
    /**
     * Only the first entry is ever inflated, so an empty array makes onCreateViewHolder fail on
     * index 0.
     */
    public Integer[] layoutIds;

    public BaseAdapter(Context context, Integer... layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        T item = items.get(position);
        bind(holder, item);
        // Both handlers are attached only when a click listener is set at bind time; the
        // long-click listener itself is read later, when the press happens.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickHandler(this, item, position, holder));
            holder.itemView.setOnLongClickListener(new ItemLongClickHandler(this, item, position, holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With exactly one id the view is inflated against the parent without being attached; with
        // several ids the first is still used, inflated with no parent, and viewType is not
        // consulted.
        if (layoutIds.length == 1) {
            View view = inflater.inflate(layoutIds[0], parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = View.inflate(parent.getContext(), layoutIds[0], null);
            return new ItemViewHolder(view);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so all rows share one holder pool.
        return 0;
    }

    /**
     * Called for each bound position before the click handlers are attached.
     */
    public abstract void bind(ItemViewHolder holder, T item);
}
