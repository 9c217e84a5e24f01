/*
 * Dialog built from a Builder that collects settings into DialogController.Params. Each setter
 * records a value and returns the builder for chaining. create() turns those settings into a new
 * CustomDialog in a fixed order. It picks the content view from a layout id or a given view, then
 * sets the bottom margin and cancel behaviour. Next it applies texts, click listeners, images and
 * visibilities by view id, and finally the window gravity, animation and size. The ViewFinder used
 * during building is then handed to the dialog's controller, which is what findView relies on.
 */
package app.ui.common;

import a.zero.wifi.master.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public class CustomDialog extends AppCompatDialog {

    public DialogController controller;

    /**
     * The controller is created here so create() can reach both the dialog and its window through
     * it.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        controller = new DialogController(this, getWindow());
    }


    /**
     * viewFinder is assigned only at the end of Builder.create, so calling this on a dialog made
     * directly with the constructor throws NullPointerException.
     */
    public <T extends View> T findView(int viewId) {
        return controller.viewFinder.findView(viewId);
    }

    public static class Builder {


        public DialogController.Params params;


        public Builder(Context context) {
            this.params = new DialogController.Params(context, R.style.PowerfulDialog);
        }

        /**
         * 设置布局
         */
        public Builder setContentView(int layoutId) {
            // A layout id takes precedence over any contentView when create() runs.
            params.layoutId = layoutId;
            return this;
        }

        /**
         * 设置点击事件
         */
        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            // A second listener for the same view id replaces the first.
            params.clickListeners.put(viewId, listener);
            return this;
        }


        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(params.context, params.themeResId);
            DialogController controller = dialog.controller;

            // 设置显示的布局
            if (params.layoutId != Resources.ID_NULL) {
                // 自定义布局文件
                params.holder = new ViewFinder(params.context, params.layoutId);
            } else {    // 用户自己创建的
                // Neither a layout id nor a content view was supplied, so there is nothing to
                // show.
                if (params.contentView == null) {
                    throw new IllegalArgumentException("dialog布局不能为null,请设置setContentView方法");
                }
                params.holder = new ViewFinder(params.contentView);
            }
            // Setting the content view first matters because a root inflated with no parent has no
            // layout params until the dialog adds it; the cast below reads those params.
            controller.dialog.setContentView(params.holder.root);
            // Both branches end with contentView pointing at the root that is actually shown.
            params.contentView = params.holder.root;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params.contentView.getLayoutParams();
            // bottomMargin is used as a pixel value.
            layoutParams.bottomMargin = params.bottomMargin;
            params.contentView.setLayoutParams(layoutParams);

            // 点击外部是否可以取消 对话框
            controller.dialog.setCancelable(params.cancelable);
            // One flag controls both back-key cancelling and cancelling by touching outside.
            controller.dialog.setCanceledOnTouchOutside(params.cancelable);
            controller.dialog.setOnCancelListener(null);
            controller.dialog.setOnDismissListener(null);
            controller.dialog.setOnKeyListener(null);

            // 设置 内容 text
            for (int i = 0; i < params.texts.size(); i++) {
                // Ids missing from the layout or not TextViews are skipped without error.
                int viewId = params.texts.keyAt(i);
                CharSequence text = params.texts.valueAt(i);
                View view = params.holder.findView(viewId);
                if (view != null && view instanceof TextView) {
                    // TextUtils.isEmpty is true for null and "", so either clears any text the
                    // layout already had.
                    if (!TextUtils.isEmpty(text)) {
                        ((TextView) view).setText(text);
                    } else {
                        ((TextView) view).setText("");
                    }
                }
            }
            // 设置 点击事件监听
            for (int i = 0; i < params.clickListeners.size(); i++) {
                int viewId = params.clickListeners.keyAt(i);
                View.OnClickListener listener = params.clickListeners.valueAt(i);
                View view = params.holder.findView(viewId);
                if (view != null) {
                    // A listener whose id is not found in the layout is silently dropped.
                    view.setOnClickListener(listener);
                }
            }
            // 设置 imageView 资源
            for (int i = 0; i < params.imageResources.size(); i++) {
                int viewId = params.imageResources.keyAt(i);
                // Resource images are set before drawables, so an id present in both ends up
                // showing the drawable.
                int resId = params.imageResources.valueAt(i).intValue();
                View view = params.holder.findView(viewId);
                if (view != null && view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                }
            }

            for (int i = 0; i < params.imageDrawables.size(); i++) {
                int viewId = params.imageDrawables.keyAt(i);
                Drawable drawable = params.imageDrawables.valueAt(i);
                View view = params.holder.findView(viewId);
                if (view != null && view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
            // 设置 visibility
            for (int i = 0; i < params.visibilities.size(); i++) {
                int viewId = params.visibilities.keyAt(i);
                int visibility = params.visibilities.valueAt(i).intValue();
                View view = params.holder.findView(viewId);
                if (view != null) {
                    // Visibility is applied after texts, listeners and images.
                    view.setVisibility(visibility);
                }
            }

            // 设置dialog位置及弹出动画
            controller.window.setGravity(params.gravity);
            controller.window.setWindowAnimations(params.animationRes);
            // Width and height default to WRAP_CONTENT; the modified attributes are written back
            // with setAttributes so the window picks them up.
            WindowManager.LayoutParams attributes = controller.window.getAttributes();
            attributes.width = params.width;
            attributes.height = params.height;
            controller.window.setAttributes(attributes);

            ViewFinder holder = params.holder;
            if (dialog.controller != null) {
                // Sharing this ViewFinder lets findView reuse the lookups cached while the params
                // were applied.
                dialog.controller.viewFinder = holder;
            }
            return dialog;

        }

    }
}
