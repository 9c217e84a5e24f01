/*
 * Runs a network speed test on a background thread pool, modelled as an async task whose worker
 * downloads each test URL four times and adds the results to a shared SpeedTester. Tasks reach the
 * pool either directly through THREAD_POOL_EXECUTOR or one at a time through SERIAL_EXECUTOR, each
 * wrapped in a FutureTask whose callable is the worker. Every worker reads and writes the tester's
 * counters, totals and text fields, and the task that ends once all test URLs are counted writes
 * the summary. Completion is posted to INTERNAL_HANDLER, which marks the task FINISHED on the
 * handler's thread.
 */
package app.asynctask;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SpeedTestTask<Params, Progress, Result> {
    /**
     * Built with Handler's no-argument constructor during class initialisation, so it binds to the
     * Looper of the thread that first loads this class; that thread must already have a Looper
     * (the main thread does) or initialisation throws.
     */
    public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();
    public final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size follows the processor count: with 4 processors the pool keeps 5 core threads and
     * may grow to 9.
     */
    public final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    public final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "ZAsyncTask #" + this.threadNumber.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks; ThreadPoolExecutor adds threads beyond the core size only
     * once this queue is full, and rejects new work with RejectedExecutionException when queue and
     * maximum threads are both used.
     */
    public static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    /**
     * Threads above the core count end after one second without work.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Volatile so a value written on the handler thread is seen elsewhere; in this code it is only
     * set to FINISHED, inside InternalHandler.
     */
    public volatile Status status = Status.PENDING;

    /**
     * Runs submitted tasks one after another on THREAD_POOL_EXECUTOR: each runnable is wrapped so
     * that finishing it, normally or by exception, starts the next queued one.
     */
    public static class SerialExecutor implements Executor {

        public final SimpleQueue<Runnable> tasks = new SimpleQueue<Runnable>();
        public Runnable active;

        /**
         * Moves the next wrapped task, or null when the queue is empty, into active; a null active
         * lets the next execute call restart the chain. Synchronized with execute so queue and
         * active change together.
         */
        public synchronized void scheduleNext() {
            if ((this.active = this.tasks.dequeue()) != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            // The finally block makes a throwing task still hand over to the next one; without it
            // the queue would stall.
            this.tasks.enqueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                        return;
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is running; otherwise the running task's finally
            // block dequeues this one later.
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as the worker's call starts; done() uses it to tell a task that ran and already
     * posted from one cancelled before running.
     */
    public final AtomicBoolean taskInvoked = new AtomicBoolean();

    /**
     * The cast below means only SpeedTester.TestTask instances can run this worker; any other
     * subclass fails with ClassCastException at the start of call().
     */
    public final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            SpeedTestTask.this.taskInvoked.set(true);
            // 10 is Android's THREAD_PRIORITY_BACKGROUND, so downloads yield to the UI thread.
            Process.setThreadPriority(10);
            SpeedTester.TestTask task = (SpeedTester.TestTask) SpeedTestTask.this;
            SpeedTester tester = task.tester;
            Log.i(tester.tag, "*************************\u6d4b\u901f\u5f00\u59cb**********************************");
            // Test every URL the task hands out while the tester keeps running
            while (tester.running && (task.currentUrl = task.nextUrl()) != null) {
                // Per-URL accumulator of the speeds of successful attempts, reset for each new
                // URL.
                float speedSum = 0.0F;
                // The timestamp query makes each request URL unique to avoid cached responses; it
                // is built once, so all four attempts for this URL share it.
                String url = task.currentUrl + "?t=" + System.currentTimeMillis();
                Log.i(tester.tag, "\u6d4b\u901f\u5730\u5740\u4e3a\uff1a" + url);
                // Starts at the attempt count and loses one per failed attempt, ending as the
                // number of successful attempts that divides speedSum.
                int passCount = 4;
                int attempt = 0;
                // Four download attempts per URL; each failed one lowers the pass count
                while (attempt < 4) {
                    attempt++;
                    Log.i(tester.tag, "\u7b2c" + attempt + "\u6b21\u6d4b\u901f");
                    byte[] buffer = new byte[1024];
                    // Reset per attempt; it then holds the response code or the exception message,
                    // so after four failures it describes only the last attempt.
                    tester.lastError = "";
                    HttpURLConnection connection = null;
                    // Bytes read and elapsed nanoseconds, or null when the attempt failed
                    long[] measured = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // Connect is limited to 1 s and each read to 2 s; a timeout throws and
                        // counts as a failed attempt.
                        connection.setConnectTimeout(1000);
                        connection.setReadTimeout(2000);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        tester.lastError = "" + responseCode;
                        // Only 200, 301 and 302 lead to a download; any other code leaves measured
                        // null, so the attempt fails.
                        if (responseCode != 200 && responseCode != 301 && responseCode != 302) {
                            Log.i(tester.tag, "\u672c\u6b21\u6d4b\u901f\u7ed3\u679c\uff1a\u5931\u8d25");
                        } else {
                            Log.i(tester.tag, "ResponseCode\uff1a" + connection.getResponseCode());
                            InputStream inputStream = connection.getInputStream();
                            // Timing starts after getInputStream returns, so connection setup and
                            // response headers are left out of the measured duration.
                            long startTime = System.nanoTime();
                            int totalRead = 0;
                            boolean hasRead = false;
                            // Reads 1 KB chunks until read returns 0 or -1; the numRead log fires
                            // only when the very first read gets nothing.
                            while (inputStream != null) {
                                int read = inputStream.read(buffer);
                                if (read > 0) {
                                    totalRead += read;
                                    hasRead = true;
                                    continue;
                                }
                                if (!hasRead) {
                                    Log.i(tester.tag, "numRead =" + read);
                                }
                                break;
                            }
                            measured = new long[]{totalRead, System.nanoTime() - startTime};
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        tester.lastError = exception.getMessage();
                        Log.i(tester.tag, "\u672c\u6b21\u6d4b\u901f\u7ed3\u679c\uff1a\u5931\u8d25\uff01\u9519\u8bef\u4fe1\u606f\uff1a" + exception.getMessage());
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // An attempt counts only if it read at least one byte, so a 200 response with
                    // an empty body is a failure.
                    if (measured != null && measured[0] > 0L) {
                        Log.i(tester.tag, "\u6570\u636e\u957f\u5ea6\uff08B)\uff1a" + measured[0] + ",\u6570\u636e\u83b7\u53d6\u65f6\u95f4(s)\uff1a" + measured[1] / 1E09F);
                        BigDecimal bytes = new BigDecimal(measured[0]);
                        // The divisor is nanoseconds times 1024; the 5 passed to divide is
                        // BigDecimal's ROUND_HALF_DOWN rounding mode, not a scale, so the quotient
                        // keeps the scale of bytes times SPEED_FACTOR.
                        BigDecimal elapsed = new BigDecimal(measured[1] * 1024L);
                        float speed = bytes.multiply(SpeedTester.SPEED_FACTOR).divide(elapsed, 5).floatValue();
                        speedSum += speed;
                        Log.i(tester.tag, "\u6d4b\u901f\u7ed3\u679c\uff1a\u6210\u529f\uff0c\u6d4b\u8bd5\u901f\u5ea6\u4e3a\uff1a" + speed + " KB/s");
                    } else {
                        passCount--;
                    }
                }
                if (passCount > 0) {
                    // Averages only successful attempts: speeds 100, 200 and 300 KB/s with one
                    // failure give passCount 3 and an average of 200.
                    float average = speedSum / passCount;
                    Log.i(tester.tag, "\u8be5URL\u6d4b\u901f\u6210\u529f\u6b21\u6570\u4e3a\uff1a" + passCount + "\uff0c\u5e73\u5747\u901f\u5ea6\u4e3a\uff1a" + average + " KB/s");
                    tester.totalSpeed += average;
                } else {
                    // After four failures the URL is appended as url#lastError; and successCount
                    // drops by one; testedCount still rises below, so failed URLs count toward
                    // completion.
                    tester.failureLog = tester.failureLog + task.currentUrl + "#" + tester.lastError + ";";
                    Log.i(tester.tag, "\u8be5URL\u6d4b\u901f\u5931\u8d25");
                    tester.successCount--;
                }
                tester.testedCount++;
                Log.i(tester.tag, "---------------------------------------------");
            }
            // Summarise once every URL has been tested
            if (++tester.finishedTasks >= 1 && tester.testedCount >= SpeedTester.TEST_URLS.length) {
                Log.i(tester.tag, "end time: " + new Date().toString());
                // Fewer successes than MIN_SUCCESS_COUNT marks the test failed with errorCode 2
                // and speed text 0KB/s.
                if (tester.successCount >= SpeedTester.MIN_SUCCESS_COUNT) {
                    tester.success = true;
                    Log.i(tester.tag, "\u6d4b\u8bd5\u6210\u529f\u7f51\u5740\u4e2a\u6570\uff1a" + tester.successCount);
                    // Averages over successCount and rounds to two decimals: totalSpeed 1500.456
                    // with successCount 3 gives round(50015.2) / 100 = 500.15 KB/s; a result of 0
                    // or less still marks the test failed.
                    if ((tester.averageSpeed = Math.round(tester.totalSpeed * 100.0F / tester.successCount) / 100.0F) <= 0.0F) {
                        tester.success = false;
                    }
                    if (tester.averageSpeed > 1024.0F) {
                        // Above 1024 KB/s the text switches to MB/s, again to two decimals:
                        // totalSpeed 6144 over 3 successes gives 614400 / 3072 = 200, shown as
                        // 2.0MB/s.
                        tester.speedText = Math.round(tester.totalSpeed * 100.0F / (tester.successCount * 1024)) / 100.0F + "MB/s";
                    } else {
                        tester.speedText = tester.averageSpeed + "KB/s";
                    }
                } else {
                    tester.success = false;
                    tester.errorCode = 2;
                    Log.i(tester.tag, "\u6d4b\u901f\u5931\u8d25\uff0c\u9519\u8bef\u4ee3\u7801\uff1a" + tester.errorCode);
                    tester.speedText = "0KB/s";
                }
                String failureLog = tester.failureLog;
                if (failureLog != null && !failureLog.equals("")) {
                    Log.i(tester.tag, "\u4e0a\u4f20\u6d4b\u901f\u5931\u8d25\u4fe1\u606f\uff1a" + tester.failureLog);
                    // Cleared after logging so the next run starts with an empty failure list.
                    tester.failureLog = "";
                }
                tester.running = false;
                tester.running = false;
                // Clears the finished-task count so a later run starts from zero.
                tester.finishedTasks = 0;
                Log.i(tester.tag, "\u83b7\u5f97\u7ed3\u679c\u901f\u5ea6\u4e3a\uff1a" + tester.speedText);
                Log.i(tester.tag, "*************************\u6d4b\u901f\u7ed3\u675f**********************************");
            }

            // Posted from the worker thread at the end of every call with a null result, whether
            // or not this task wrote the summary.
            SpeedTestTask.this.postResult(null);
            return null;
        }
    };

    /**
     * Wraps the worker so that cancellation and errors are handled in done(), which runs on the
     * thread that completes the future.
     */
    public final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        @Override
        public void done() {
            try {
                Result result = SpeedTestTask.this.future.get();
                // A task whose worker ran has already posted from call(), so posting here happens
                // only when taskInvoked is false, avoiding a second message.
                if (!SpeedTestTask.this.taskInvoked.get()) {
                    SpeedTestTask.this.postResult(result);
                }
            } catch (InterruptedException interruptedException) {
                Log.w("ZAsyncTask", interruptedException);
            } catch (ExecutionException executionException) {
                // Exceptions from call() are rethrown, wrapped, on the thread that completed the
                // future instead of staying inside FutureTask.
                throw new RuntimeException("An error occured while executing doInBackground()", executionException.getCause());
            } catch (CancellationException cancellationException) {
                // Cancelled before the worker ran: a null result is posted so the task still
                // reaches FINISHED.
                if (!SpeedTestTask.this.taskInvoked.get()) {
                    SpeedTestTask.this.postResult(null);
                }
            }
        }
    };

    /**
     * Callable that also carries the task's parameter array.
     */
    public static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;

        /**
         * Private constructor: only classes nested in SpeedTestTask, such as the worker above, can
         * subclass it.
         */
        private WorkerCallable() {
        }
    }

    /**
     * Message code 1 marks the sending task FINISHED and other codes are ignored; message.obj must
     * be a ResultHolder or the cast throws.
     */
    public static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            SpeedTestTask.ResultHolder resultHolder = (SpeedTestTask.ResultHolder) message.obj;
            switch (message.what) {
                case 1: {
                    resultHolder.task.status = SpeedTestTask.Status.FINISHED;
                    break;
                }
            }
        }
    }

    public static class ResultHolder<Data> {
        public final SpeedTestTask task;
        public final Data[] data;

        /**
         * Varargs so postResult can pass a single result, which arrives as a one-element array.
         */
        public ResultHolder(SpeedTestTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Callable from any thread: the Handler queues message 1 and the status change happens later
     * on INTERNAL_HANDLER's thread. Returns its argument unchanged.
     */
    public final Result postResult(Result result) {
        INTERNAL_HANDLER.obtainMessage(1, new ResultHolder(this, result)).sendToTarget();
        return result;
    }
}
