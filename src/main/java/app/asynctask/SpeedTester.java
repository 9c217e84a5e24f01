package app.asynctask;

import a.zero.wifi.master.R;
import a.zero.wifi.master.app.MainApplication;

import java.math.BigDecimal;

/**
 * Download speed test over TEST_URLS; SpeedTestTask's worker does the work and leaves the result
 * here, with running false once it is done.
 */
public class SpeedTester {
    /**
     * The files to download: the speed_test_urls setting.
     */
    public static String[] TEST_URLS = MainApplication.context.getResources().getStringArray(R.array.speed_test_urls);
    public static final int MIN_SUCCESS_COUNT = 1;
    /**
     * Nanoseconds in a second, so that bytes * SPEED_FACTOR / (nanoseconds * 1024) is KB/s.
     */
    public static final BigDecimal SPEED_FACTOR = new BigDecimal(1000000000L);

    public final String tag = "SpeedTester";
    public volatile boolean running;
    public String lastError = "";
    public String failureLog = "";
    public float totalSpeed;
    public int successCount;
    public int testedCount;
    public int finishedTasks;
    public boolean success;
    public float averageSpeed;
    public String speedText = "";
    public int errorCode;

    /**
     * Resets the result and runs one TestTask over every URL on the serial executor.
     */
    public void start() {
        running = true;
        lastError = "";
        failureLog = "";
        totalSpeed = 0;
        // Lowered once for each URL that fails.
        successCount = TEST_URLS.length;
        testedCount = 0;
        finishedTasks = 0;
        success = false;
        averageSpeed = 0;
        speedText = "";
        errorCode = 0;
        TestTask task = new TestTask(this);
        task.status = SpeedTestTask.Status.RUNNING;
        SpeedTestTask.SERIAL_EXECUTOR.execute(task.future);
    }

    public static class TestTask extends SpeedTestTask<Void, Void, Void> {
        public final SpeedTester tester;
        public String currentUrl;
        public int nextIndex;

        public TestTask(SpeedTester tester) {
            this.tester = tester;
        }

        /**
         * Each URL once, then null.
         */
        public String nextUrl() {
            return nextIndex < TEST_URLS.length ? TEST_URLS[nextIndex++] : null;
        }
    }
}
