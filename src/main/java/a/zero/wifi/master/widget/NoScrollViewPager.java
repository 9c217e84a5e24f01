/*
 * A ViewPager whose touch paging is switched by the public scrollEnabled flag. While the flag is
 * false, it neither takes touches from its children nor swipes, so pages change only from code.
 */
package a.zero.wifi.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    public boolean scrollEnabled = false;

    public NoScrollViewPager (Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            super.onTouchEvent(ev);
        }
        // The result is false in both branches, so the event is reported to the parent as not
        // consumed even after the pager has handled it.
        return false;
    }
}
