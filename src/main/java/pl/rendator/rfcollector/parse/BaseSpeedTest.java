/*
 * Holds the settings and results common to HTTP speed tests and moves them between Parse fields
 * and an HttpTest. Before a run, toTest passes the server, port, thread count and the warm-up and
 * transfer limits into the HttpTest. After a run, fromTest writes back the resolved IP, the
 * measured warm-up and transfer bytes and times, and the speed. Fields named "prepare" pair with
 * the HttpTest's warm-up values, and fields named "test" pair with its transfer values. The chunk
 * value is stored here, but only a subclass passes it on.
 */
package pl.rendator.rfcollector.parse;

import pl.rendator.rfcollector.check.HttpTest;
import pl.rendator.rfcollector.check.Test;

/**
 * Settings and results shared by the download and upload speed tests, stored as Parse fields and
 * copied to and from an HttpTest.
 */
public abstract class BaseSpeedTest extends BaseTest {

    /**
     * Each constant is the Parse column key that the matching getter and setter below read and
     * write.
     */
    public static final String THREAD_COUNT_FIELD = "threadCount";
    public static final String CHUNK_FIELD = "chunk";
    public static final String PREPARE_MAX_BYTES_FIELD = "prepareMaxBytes";
    public static final String PREPARE_MAX_TIME_FIELD = "prepareMaxTime";
    public static final String PREPARE_BYTES_FIELD = "prepareBytes";
    public static final String PREPARE_TIME_FIELD = "prepareTime";
    public static final String TEST_MAX_BYTES_FIELD = "testMaxBytes";
    public static final String TEST_MAX_TIME_FIELD = "testMaxTime";
    public static final String TEST_BYTES_FIELD = "testBytes";
    public static final String TEST_TIME_FIELD = "testTime";
    public static final String SPEED_FIELD = "speed";

    public int getThreadCount() {
        return getInt(THREAD_COUNT_FIELD);
    }

    public void setThreadCount(int value) {
        put(THREAD_COUNT_FIELD, value);
    }

    public int getChunk() {
        return getInt(CHUNK_FIELD);
    }

    public void setChunk(int value) {
        put(CHUNK_FIELD, value);
    }

    public int getPrepareMaxBytes() {
        return getInt(PREPARE_MAX_BYTES_FIELD);
    }

    public void setPrepareMaxBytes(int value) {
        put(PREPARE_MAX_BYTES_FIELD, value);
    }

    public int getPrepareMaxTime() {
        return getInt(PREPARE_MAX_TIME_FIELD);
    }

    public void setPrepareMaxTime(int value) {
        put(PREPARE_MAX_TIME_FIELD, value);
    }

    public int getPrepareBytes() {
        return getInt(PREPARE_BYTES_FIELD);
    }

    public void setPrepareBytes(int value) {
        put(PREPARE_BYTES_FIELD, value);
    }

    public int getPrepareTime() {
        return getInt(PREPARE_TIME_FIELD);
    }

    public void setPrepareTime(int value) {
        put(PREPARE_TIME_FIELD, value);
    }

    public int getTestMaxBytes() {
        return getInt(TEST_MAX_BYTES_FIELD);
    }

    public void setTestMaxBytes(int value) {
        put(TEST_MAX_BYTES_FIELD, value);
    }

    public int getTestMaxTime() {
        return getInt(TEST_MAX_TIME_FIELD);
    }

    public void setTestMaxTime(int value) {
        put(TEST_MAX_TIME_FIELD, value);
    }

    public int getTestBytes() {
        return getInt(TEST_BYTES_FIELD);
    }

    public void setTestBytes(int value) {
        put(TEST_BYTES_FIELD, value);
    }

    public int getTestTime() {
        return getInt(TEST_TIME_FIELD);
    }

    public void setTestTime(int value) {
        put(TEST_TIME_FIELD, value);
    }

    public int getSpeed() {
        return getInt(SPEED_FIELD);
    }

    /**
     * Private, so the speed column is filled only by fromTest, from the HttpTest result.
     */
    private void setSpeed(int value) {
        put(SPEED_FIELD, value);
    }

    public BaseSpeedTest() {
    }

    public BaseSpeedTest(String theClassName) {
        super(theClassName);
    }

    @Override
    public Test createTest() {
        // The HttpTest made here is what the casts in toTest and fromTest rely on;
        // BaseTest.getTest calls this once and caches the result.
        return new HttpTest();
    }

    @Override
    public void toTest(Test test) {
        super.toTest(test);
        HttpTest httpTest = (HttpTest) test;

        httpTest.setTarget(getServer());
        httpTest.setPort(getPort());
        httpTest.setNumberOfThreads(getThreadCount());

        httpTest.setWarmupMaxBytes(getPrepareMaxBytes());
        httpTest.setWarmupMaxTime(getPrepareMaxTime());
        httpTest.setTransferMaxBytes(getTestMaxBytes());
        httpTest.setTransferMaxTime(getTestMaxTime());
    }

    @Override
    protected void fromTest(Test test) {
        // BaseTest records the success flag before the measured values are copied.
        super.fromTest(test);
        HttpTest httpTest = (HttpTest) test;

        // Stores the address the HttpTest reports, which is kept apart from the server name set
        // for the run.
        setIp(httpTest.getIp());
        setPrepareTime(httpTest.getWarmupTime());
        setPrepareBytes(httpTest.getWarmupBytes());
        setTestTime(httpTest.getTransferTime());
        setTestBytes(httpTest.getTransferBytes());
        setSpeed(httpTest.getSpeed());
    }
}
