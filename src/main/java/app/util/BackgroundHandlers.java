/*
 * Starts three named background looper threads when the class loads and exposes handlers for the
 * main thread and for the db-handler thread.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundHandlers {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final Handler DB_HANDLER;

    public BackgroundHandlers() {
    }

    static {
        HandlerThread quickHandlerThread = new HandlerThread("quick-handler");
        // Each thread is started before getLooper, which blocks until the thread's Looper is ready
        // and returns null for a thread not yet started.
        quickHandlerThread.start();
        new Handler(quickHandlerThread.getLooper());
        HandlerThread lastHandlerThread = new HandlerThread("last-handler");
        lastHandlerThread.start();
        new Handler(lastHandlerThread.getLooper());
        HandlerThread dbHandlerThread = new HandlerThread("db-handler");
        dbHandlerThread.start();
        DB_HANDLER = new Handler(dbHandlerThread.getLooper());
    }
}
