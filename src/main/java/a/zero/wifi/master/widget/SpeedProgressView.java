/*
 * Draws a speedometer as a centred background bitmap and an arrow bitmap rotated by arrowAngle.
 * The handler drives the animation with two messages. Message 49 ticks every 16 ms while
 * time-based progress is below 0.9. Message 50 then creeps the needle every 200 ms, or closes the
 * last gap in tenths every 16 ms once state reaches 1. computeProgress gives the target and
 * updateArrowAngle maps the displayed progress to an angle. startTime must be set before message
 * 49 is first sent.
 */
package a.zero.wifi.master.widget;

import a.zero.wifi.master.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;
import app.util.PrefsHelper;

public class SpeedProgressView extends View {


    /**
     * Wall-clock millis that elapsed time is measured from while state is 0.
     */
    public long startTime;
    public long defaultDuration = 3000;
    /**
     * Loaded once from preferences; zero means it has not been read yet, so the read repeats until
     * a nonzero value is stored.
     */
    public long cachedTestTime;
    public Paint paint;
    /**
     * Pixel distance above the bottom edge of the pivot the arrow rotates around.
     */
    public int arrowOffset;
    public Bitmap backgroundBitmap;
    public Bitmap arrowBitmap;
    /**
     * Degrees from -90 to 90, set only through updateArrowAngle.
     */
    public int arrowAngle;

    /**
     * 0 means a timed run is in progress, 1 means finished (target 1), and any other value holds
     * the target at 0.5.
     */
    public int state = 0;

    public float progress;
    public float progressStep = 0.001f;
    /**
     * Grows by progressStep on each early frame, so the needle speeds up below the halfway mark.
     */
    public float accumulatedStep = 0;
    /**
     * One tenth of the gap left to 1 when finishing, so the close-out takes about ten frames.
     */
    public float finalStep = 0;

    public SpeedProgressView(Context context) {
        this(context, null);
    }

    public SpeedProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speed_test_bg);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_speed_test_arrow);
        arrowOffset = DisplayUtils.dpToPx(context,16);
    }

    public final float computeProgress() {

        if (state == 0) {
            if (cachedTestTime == 0) {
                cachedTestTime = PrefsHelper.getDefaultPrefs().prefs.getLong("speedTest_time", defaultDuration);
            }
            // Example: a stored time of 3000 with 1500 ms elapsed gives 0.5, and 4000 ms elapsed
            // is capped at 0.9 so only state 1 can reach the end.
            return Math.min(0.9f, (float) (System.currentTimeMillis() - startTime) * 1.0f / cachedTestTime);

        } else if (state == 1) {
            return 1;

        }
        return 0.5f;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        state = 1;

        // Pending ticks are dropped before the bitmaps are recycled; onDraw and onMeasure skip
        // recycled bitmaps.
        handler.removeMessages(49);
        handler.removeMessages(50);

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
            backgroundBitmap.recycle();
        if (arrowBitmap != null && !arrowBitmap.isRecycled())
            arrowBitmap.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {

            int bgWidth = backgroundBitmap.getWidth();
            canvas.drawBitmap(backgroundBitmap, (width - bgWidth) / 2, 0, paint);
        }

        canvas.save();

        if(arrowBitmap != null && !arrowBitmap.isRecycled()){
            int arrowWidth =  arrowBitmap.getWidth();
            int height = getMeasuredHeight();
            int arrowHeight = arrowBitmap.getHeight();
            int top = (height - arrowHeight)/2;
            // Pivot is centred horizontally, arrowOffset above the bottom edge; save and restore
            // keep the rotation off later drawing.
            canvas.rotate(arrowAngle, width / 2, height - arrowOffset);
            canvas.drawBitmap(arrowBitmap, (width - arrowWidth) / 2, top, paint);
        }
        canvas.restore();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && arrowBitmap != null && !arrowBitmap.isRecycled()) {

            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the arrow bitmap and width takes the spec size, but only while both
            // bitmaps are usable.
            setMeasuredDimension(width, arrowBitmap.getHeight());
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 49) {

                float progress = computeProgress();
                // The angle is set from the previous displayed value before this frame's update
                // below.
                SpeedProgressView.this.updateArrowAngle(SpeedProgressView.this.progress);

                // Past 0.9 the fast loop hands over to message 50; a finished run already fixes
                // finalStep from the current gap.
                if (progress >= 0.9f) {
                    if (progress == 1) {
                        SpeedProgressView.this.finalStep = (1 - SpeedProgressView.this.progress) / 10;
                    }

                    handler.sendEmptyMessageDelayed(50, 200);

                } else {
                    if (SpeedProgressView.this.progress < 0.5f) {
                        // Example: frames add 0.001, then 0.002, then 0.003 on top of the
                        // time-based target.
                        accumulatedStep += progressStep;
                        SpeedProgressView.this.progress = progress + accumulatedStep;
                    } else {
                        // From 0.5 on, the needle moves at least 0.0005 per frame and never falls
                        // behind the target.
                        SpeedProgressView.this.progress = Math.max(SpeedProgressView.this.progress + 0.0005f, progress);
                    }
                    handler.sendEmptyMessageDelayed(49, 16);
                }
            } else if (msg.what == 50) {
                float progress = computeProgress();
                if (progress == 1) {
                    if (SpeedProgressView.this.finalStep == 0) {
                        // Example: displayed 0.9 gives finalStep 0.01, reaching 1 in ten 16 ms
                        // frames, after which rescheduling stops.
                        SpeedProgressView.this.finalStep = (1 - SpeedProgressView.this.progress) / 10;
                    }
                    SpeedProgressView.this.progress = Math.min(SpeedProgressView.this.progress + SpeedProgressView.this.finalStep, 1);
                    SpeedProgressView.this.updateArrowAngle(SpeedProgressView.this.progress);
                    if (SpeedProgressView.this.progress < 1) {
                        handler.sendEmptyMessageDelayed(50, 16);
                    }

                } else {
                    // While not finished, it creeps 0.002 per 200 ms tick and stops at 0.98.
                    SpeedProgressView.this.progress = Math.min(SpeedProgressView.this.progress + 0.002f, 0.98f);
                    SpeedProgressView.this.updateArrowAngle(SpeedProgressView.this.progress);
                    handler.sendEmptyMessageDelayed(50, 200);
                }

            }
        }
    };

    public final void updateArrowAngle(float progress) {
        // Example: 0 maps to -90, 0.5 to 0 (upright), 1 to 90; postInvalidate lets this run off
        // the UI thread.
        arrowAngle = (int) (progress * 180 - 90);
        postInvalidate();
    }
}
