/*
 * Draws a ripple of stroked circles around a fixed base ring. Each ring grows and fades on every
 * frame until it passes half the view height. A new ring starts once the newest one has grown far
 * enough. The redraw loop sustains itself with postInvalidateDelayed(77) from onDraw.
 */
package a.zero.wifi.master.widget;

import a.zero.wifi.master.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散View
 */

public class SpreadView extends View {

    /**
     * Parallel lists: index i pairs a ring's radius offset beyond baseRadius with its alpha.
     */
    public List<Integer> radii = new ArrayList<>();
    public List<Integer> alphas = new ArrayList<>();
    public Paint paint;
    public int baseRadius;
    public int radiusStep = 8;

    /**
     * When the newest ring's offset reaches this, a fresh ring starts at 0.
     */
    public int maxRadius = 80;
    public boolean paused;
    public boolean stopped = false;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getColor(R.color.spread_circle));

        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
        paint.setStyle(Paint.Style.STROKE);
        baseRadius = DisplayUtils.dpToPx(context, 50);
        alphas.add(255);
        radii.add(0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // Only an exact width makes the view square.
            setMeasuredDimension(width, width);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning before the delayed invalidate ends the redraw loop, so clearing these flags
        // needs a fresh invalidate to restart it.
        if (stopped) {
            return;
        }
        if (paused) {
            return;
        }

        int height = getMeasuredHeight() / 2;
        int width = getMeasuredWidth() / 2;

        for (int i = 0; i < radii.size(); i++) {
            int alpha = alphas.get(i);
            paint.setAlpha(alpha);
            int radius = radii.get(i);
            canvas.drawCircle(width, height, (radius + baseRadius), paint);

            if (alpha >= 0 && radius <= height) {
                // Alpha falls linearly with offset; with half height 200 and offset 100, alpha
                // becomes 127.
                alphas.set(i, (int) (1.0f * (height - radius) / height * 1.0f * 255)); // alpha trend
                radii.set(i, (radius + radiusStep));
            }
        }

        // With a step of 8 and a limit of 80, a new ring starts every ten frames.
        if (radii.get(radii.size() - 1) >= maxRadius) {
            radii.add(0);
            alphas.add(255);
        }

        // Dropping the oldest pair keeps at most five rings.
        if (radii.size() > 5) {
            alphas.remove(0);
            radii.remove(0);
        }

        // The base ring uses whatever alpha the loop set last.
        canvas.drawCircle(width, height, (baseRadius), paint);
        postInvalidateDelayed(77);
    }

}
