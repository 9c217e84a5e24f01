/*
 * Counts down to a deadline with a Handler that re-posts a tick message about every
 * countDownInterval until elapsedRealtime passes stopTimeInFuture, then calls onFinish. startTimer
 * and restart set the deadline and post the first tick; the tick handler and these methods
 * synchronize on the timer, and ticking stops while isPaused or isStopped is set.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    public long millisInFuture;
    public final long countDownInterval;
    public long stopTimeInFuture;
    public boolean isPaused;
    public boolean isStopped;
    public volatile boolean isDelayPending;
    public Handler handler;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.isPaused = false;
        this.isStopped = false;
        this.isDelayPending = false;
        // Handler's no-argument constructor binds to the constructing thread's Looper, so the
        // timer must be built on a Looper thread and onFinish runs there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                long msTotal;
                long now;
                synchronized(CountDownTimer.this) {
                    if(!CountDownTimer.this.isPaused && !CountDownTimer.this.isStopped) {
                        msTotal = CountDownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                        if(msTotal <= 0L) {
                            CountDownTimer.this.onFinish();
                        } else {
                            now = SystemClock.elapsedRealtime();
                            // The delay is one interval minus the time between the two clock
                            // reads, e.g. interval 1000 with 2 ms between reads gives 998; the
                            // loop lifts a negative delay by whole intervals.
                            long delay = now + CountDownTimer.this.countDownInterval - SystemClock.elapsedRealtime();

                            while(delay < 0L) {
                                delay += CountDownTimer.this.countDownInterval;
                            }

                            sendMessageDelayed(obtainMessage(1), delay);
                        }
                    }
                }
            }
        };
        // Intervals over one second add 15 ms to the duration: (10000, 2000) stores 10015, while
        // (10000, 1000) stores 10000.
        this.millisInFuture = countDownInterval > 1000L?millisInFuture + 15L:millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void restart(long millisInFuture) {
        // Stores the value without the 15 ms adjustment and starts without a unique delay.
        this.millisInFuture = millisInFuture;
        startTimer(millisInFuture, false);
    }

    public final synchronized CountDownTimer startTimer(long millisInFuture, boolean isUniqueDelay) {
        this.isPaused = false;
        // A zero or negative duration finishes at once without posting a tick.
        if(millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            if (isUniqueDelay) {
                // With isUniqueDelay, a call made while an earlier unique delay is pending returns
                // without restarting; the posted runnable clears the flag after millisInFuture.
                if (this.isDelayPending) {
                    return this;
                }

                this.isDelayPending = true;
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CountDownTimer.this.isDelayPending = false;
                    }
                }, millisInFuture);
            }

            this.stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }

    public abstract void onFinish();
}
