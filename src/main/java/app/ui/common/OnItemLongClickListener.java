/*
 * Callback for a long-pressed adapter row, with its item, position and holder.
 */
package app.ui.common;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(T item, int position, ItemViewHolder holder);
}
