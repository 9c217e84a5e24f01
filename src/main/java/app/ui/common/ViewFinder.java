/*
 * Wraps a dialog's root view, inflated from a layout id with no parent or passed in directly.
 * findView caches child lookups by id through weak references.
 */
package app.ui.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewFinder {

    public final View root;
    public SparseArray<WeakReference<View>> viewCache = new SparseArray<>();


    public ViewFinder(Context context, int layoutId) {

        //初始化控件
        root = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public ViewFinder(View view) {

        this.root = view;
    }

    public <T extends View> T findView(int viewId) {
        View view;
        WeakReference<View> viewWeakReference = viewCache.get(viewId);
        // Only an id with no cache entry is looked up; once cached, a cleared reference or a view
        // that was not found returns null without searching the root again.
        if (viewWeakReference == null) {
            // 还没创建，进行创建
            view = root.findViewById(viewId);
            viewWeakReference = new WeakReference<>(view);
            viewCache.put(viewId, viewWeakReference);
        } else {
            view = viewWeakReference.get();
        }
        return (T) view;
    }

}
