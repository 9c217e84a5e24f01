/*
 * Callback for a tapped adapter row, with its item, position and holder.
 */
package app.ui.common;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position, ItemViewHolder holder);
}
