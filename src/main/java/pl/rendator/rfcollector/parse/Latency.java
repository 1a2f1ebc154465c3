/*
 * Latency test record mapped to a LatencyTest. toTest copies the server, port, datagram count,
 * step interval, step timeout and overall timeout, multiplying each of the three times by 1000.
 * fromTest writes back the resolved IP, the packets sent and received, and the round-trip minimum,
 * maximum, average and standard deviation. It extends BaseTest directly, so it has none of the
 * speed-test columns.
 */
package pl.rendator.rfcollector.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import pl.rendator.rfcollector.check.LatencyTest;
import pl.rendator.rfcollector.check.Test;

@ParseClassName("Latency")
public class Latency extends BaseTest {

    /**
     * These three keys are the same as BaseTest's, so the redeclared getters and setters below
     * read and write the same columns as the inherited ones.
     */
    public static final String SERVER_FIELD = "server";
    public static final String IP_FIELD = "ip";
    public static final String PORT_FIELD = "port";
    public static final String COUNT_FIELD = "count";
    public static final String STEP_TIME_FIELD = "stepTime";
    public static final String STEP_TIMEOUT_FIELD = "stepTimeout";
    public static final String TIMEOUT_FIELD = "timeout";
    public static final String SENT_FIELD = "sent";
    public static final String RECEIVED_FIELD = "received";
    public static final String RTT_AVG_FIELD = "rttAvg";
    public static final String RTT_MIN_FIELD = "rttMin";
    public static final String RTT_MAX_FIELD = "rttMax";
    public static final String RTT_STD_DEV_FIELD = "rttStdDev";

    public TestType getType() {
        return TestType.LATENCY;
    }

    public String getServer() {
        return getString(SERVER_FIELD);
    }

    public void setServer(String value) {
        put(SERVER_FIELD, value);
    }


    public String getIp() {
        return getString(IP_FIELD);
    }

    public void setIp(String value) {
        put(IP_FIELD, value);
    }

    public int getPort() {
        return getInt(PORT_FIELD);
    }

    public void setPort(int value) {
        put(PORT_FIELD, value);
    }

    public int getCount() {
        return getInt(COUNT_FIELD);
    }

    public void setCount(int value) {
        put(COUNT_FIELD, value);
    }

    public int getStepTime() {
        return getInt(STEP_TIME_FIELD);
    }

    public void setStepTime(int value) {
        put(STEP_TIME_FIELD, value);
    }

    public int getStepTimeout() {
        return getInt(STEP_TIMEOUT_FIELD);
    }

    public void setStepTimeout(int value) {
        put(STEP_TIMEOUT_FIELD, value);
    }

    public int getTimeout() {
        return getInt(TIMEOUT_FIELD);
    }

    public void setTimeout(int value) {
        put(TIMEOUT_FIELD, value);
    }

    public int getSent() {
        return getInt(SENT_FIELD);
    }

    /**
     * Sent, received and the RTT minimum, maximum and deviation have private setters, so only
     * fromTest fills them.
     */
    private void setSent(int value) {
        put(SENT_FIELD, value);
    }

    public int getReceived() {
        return getInt(RECEIVED_FIELD);
    }

    private void setReceived(int value) {
        put(RECEIVED_FIELD, value);
    }

    public double getRttAvg() {
        return getDouble(RTT_AVG_FIELD);
    }

    public void setRttAvg(double value) {
        put(RTT_AVG_FIELD, value);
    }

    /**
     * Minimum and maximum round-trip times are stored as longs, while the average and deviation
     * are stored as doubles.
     */
    public long getRttMin() {
        return getLong(RTT_MIN_FIELD);
    }

    private void setRttMin(long value) {
        put(RTT_MIN_FIELD, value);
    }

    public long getRttMax() {
        return getLong(RTT_MAX_FIELD);
    }

    private void setRttMax(long value) {
        put(RTT_MAX_FIELD, value);
    }

    public double getRttStdDev() {
        return getDouble(RTT_STD_DEV_FIELD);
    }

    private void setRttStdDev(double value) {
        put(RTT_STD_DEV_FIELD, value);
    }

    @Override
    public Test createTest() {
        // BaseTest.getTest calls this once, and the casts in toTest and fromTest depend on it
        // returning a LatencyTest.
        return new LatencyTest();
    }

    @Override
    public void toTest(Test test) {
        super.toTest(test);

        LatencyTest latencyTest = (LatencyTest) getTest();
        latencyTest.setTarget(getServer());
        latencyTest.setPort(getPort());
        // The stored count becomes the number of datagrams the test sends.
        latencyTest.setNumberOfDatagrams(getCount());
        // Stored times are in milliseconds and multiplied to the test's microseconds; example: a
        // stepTime of 2 becomes 2000.
        latencyTest.setInterPacketTime(getStepTime() * 1000);
        // The same conversion applies to the per-datagram and overall timeouts; for example, a
        // timeout of 30 becomes 30000.
        latencyTest.setDelayTimeout(getStepTimeout() * 1000);
        latencyTest.setMaxExecutionTime(getTimeout() * 1000);
    }

    @Override
    public void fromTest(Test test) {
        // BaseTest records the success flag first.
        super.fromTest(test);

        LatencyTest latencyTest = (LatencyTest) getTest();

        setIp(latencyTest.getIp());
        setSent(latencyTest.getSent());
        setReceived(latencyTest.getReceived());
        setRttMin(latencyTest.getRttMin());
        setRttMax(latencyTest.getRttMax());
        setRttAvg(latencyTest.getRttAvg());
        setRttStdDev(latencyTest.getRttStdDev());
    }

    /**
     * Untyped query for the BaseTest helpers that take ParseQuery<ParseObject>; getLatencyQuery is
     * the typed form that getLast accepts.
     */
    public static ParseQuery<ParseObject> getQuery() {
        return ParseQuery.getQuery("Latency");
    }

    public static ParseQuery<Latency> getLatencyQuery() {
        return ParseQuery.getQuery(Latency.class);
    }
}
