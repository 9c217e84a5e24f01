/*
 * Holds the dialog, its window and the ViewFinder for its content. The nested Params is the
 * Builder's mutable settings, with defaults for centered gravity, wrap-content size and cancelable
 * true. CustomDialog.Builder.create reads these settings.
 */
package app.ui.common;

import a.zero.wifi.master.R;
import app.util.DisplayUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogController {

    public CustomDialog dialog;
    public Window window;
    /**
     * Null until Builder.create assigns the holder it built.
     */
    public ViewFinder viewFinder;


    public DialogController(CustomDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }


    public static class Params {

        public Context context;

        public ViewFinder holder;
        public View contentView;
        public int gravity = Gravity.CENTER;//居中显示
        /**
         * ID_NULL (0) tells create() to use contentView instead of inflating a layout.
         */
        public int layoutId = Resources.ID_NULL;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int animationRes = R.style.DialogBottomAnim;//默认启动动画
        public int themeResId;
        public boolean cancelable = true;//触摸外部是否可取消,默认可以


        public Params(Context context, int themeResId) {
            // bottomMargin starts from a 0 dp conversion and is applied by create() as the content
            // view's bottom margin.
            bottomMargin = DisplayUtils.dpToPx(this.context, 0);
            DisplayUtils.dpToPx(this.context, 0);
            DisplayUtils.dpToPx(this.context, 0);
            DisplayUtils.dpToPx(this.context, 0);
            this.context = context;
            this.themeResId = themeResId;
        }

        public int bottomMargin;

        /**
         * Each array is keyed by view id, and create() walks it in index order.
         */
        public SparseArray<CharSequence> texts = new SparseArray<>();
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        public SparseArray<Integer> imageResources = new SparseArray<>();
        public SparseArray<Drawable> imageDrawables = new SparseArray<>();
        public SparseArray<Integer> visibilities = new SparseArray<>();
    }
}
