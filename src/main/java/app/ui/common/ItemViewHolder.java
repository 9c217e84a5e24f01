/*
 * Row view holder that caches child views by id in a SparseArray, so repeated lookups for one row
 * skip findViewById.
 */
package app.ui.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null, which reads back as null, so absent views are searched again
        // on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * A missing view is ignored, and the holder is returned for chaining.
     */
    public ItemViewHolder setImageResource(int viewId, int resId) {
        ImageView view = (ImageView) getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }

        return this;
    }
}
