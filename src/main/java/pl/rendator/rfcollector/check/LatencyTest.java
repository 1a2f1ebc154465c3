/*
 * Measures UDP round-trip time to an echo server. Each datagram carries its 8-byte sequence
 * number, and after each send the test waits up to the delay timeout for the echo carrying the
 * same number; mismatched replies are passed over. Sends are spaced by the inter-packet time and
 * stop at the datagram count or once the total time budget is spent. From the collected round
 * trips the minimum, maximum, mean and population standard deviation are computed, and a run with
 * no echo at all fails.
 */
package pl.rendator.rfcollector.check;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends numbered UDP datagrams to an echo server and times their return. All times are in
 * microseconds.
 */
public class LatencyTest extends Test {

    /**
     * The three durations below are in microseconds, like every measured time here.
     */
    private int mNumberOfDatagrams;
    private long mInterPacketTime;
    private long mDelayTimeout;
    private long mMaxExecutionTime;

    /**
     * Volatile because other threads read the counts while the test runs.
     */
    private volatile int mSent;
    private volatile int mReceived;
    /**
     * These statistics are set only after the send loop, from the echoes that were received.
     */
    private long mRttMin;
    private long mRttMax;
    private double mRttAvg;
    private double mRttStdDev;

    public void setNumberOfDatagrams(int count) {
        mNumberOfDatagrams = count;
    }

    public void setInterPacketTime(long time) {
        mInterPacketTime = time;
    }

    public void setDelayTimeout(long time) {
        mDelayTimeout = time;
    }

    public void setMaxExecutionTime(long time) {
        mMaxExecutionTime = time;
    }

    public int getSent() {
        return mSent;
    }

    public int getReceived() {
        return mReceived;
    }

    public long getRttMin() {
        return mRttMin;
    }

    public long getRttMax() {
        return mRttMax;
    }

    public double getRttAvg() {
        return mRttAvg;
    }

    public double getRttStdDev() {
        return mRttStdDev;
    }

    @Override
    protected void execute() throws IOException {
        InetAddress address = InetAddress.getByName(mTarget);
        mIp = address.getHostAddress();
        setInfo("Latency to " + mIp + ":" + mPort);
        List<Long> rtts = new ArrayList<Long>();
        // Reference point for the maximum execution time, which is checked before each send.
        long start = micros();
        try (DatagramSocket socket = new DatagramSocket()) {
            // A connected socket receives only from this address and port.
            socket.connect(address, mPort);
            byte[] reply = new byte[Long.BYTES];
            for (int i = 0; i < mNumberOfDatagrams && micros() - start < mMaxExecutionTime; i++) {
                long sentAt = micros();
                // ByteBuffer is big-endian by default, so the payload is i as 8 bytes.
                byte[] data = ByteBuffer.allocate(Long.BYTES).putLong(i).array();
                socket.send(new DatagramPacket(data, data.length));
                mSent++;
                // Waits for this datagram's echo; late echoes of earlier ones are passed over.
                long deadline = sentAt + mDelayTimeout;
                // The remaining time is recomputed after each mismatched packet, so a burst of
                // stale echoes cannot extend the wait past the deadline.
                for (long left = mDelayTimeout; left > 0; left = deadline - micros()) {
                    // Converts microseconds to milliseconds with a floor of 1, because a timeout
                    // of 0 would block forever; for example, 800 microseconds left becomes 1 ms.
                    socket.setSoTimeout((int) Math.max(1, left / 1000));
                    DatagramPacket packet = new DatagramPacket(reply, reply.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        // A timeout leaves this datagram counted as sent but not received.
                        break;
                    }
                    // Both the length and the number must match; an echo of an earlier datagram
                    // fails the check and the wait continues.
                    if (packet.getLength() == Long.BYTES && ByteBuffer.wrap(reply).getLong() == i) {
                        rtts.add(micros() - sentAt);
                        mReceived++;
                        break;
                    }
                }
                // Example: with 10 datagrams, finishing i = 4 gives 100 * 5 / 10 = 50.
                setProgress(100 * (i + 1) / mNumberOfDatagrams);
                // Spacing is measured from the send time, so the time spent waiting for the echo
                // counts toward it; with 100000 between sends and a 30000 echo, the sleep is
                // 70000.
                long wait = sentAt + mInterPacketTime - micros();
                // No sleep after the last datagram.
                if (wait > 0 && i + 1 < mNumberOfDatagrams) {
                    sleep(wait);
                }
            }
        }
        if (rtts.isEmpty()) {
            throw new IOException("No echo from " + mIp + ":" + mPort);
        }
        // The minimum starts at Long.MAX_VALUE and the maximum at the field's default of 0; both
        // are valid because round trips are never negative.
        mRttMin = Long.MAX_VALUE;
        long sum = 0;
        for (long rtt : rtts) {
            mRttMin = Math.min(mRttMin, rtt);
            mRttMax = Math.max(mRttMax, rtt);
            sum += rtt;
        }
        mRttAvg = (double) sum / rtts.size();
        double squares = 0;
        for (long rtt : rtts) {
            squares += (rtt - mRttAvg) * (rtt - mRttAvg);
        }
        // Divides by n, not n - 1; for example, round trips of 100 and 300 give a mean of 200 and
        // sqrt(20000 / 2) = 100.
        mRttStdDev = Math.sqrt(squares / rtts.size());
    }

    private static long micros() {
        // Uses nanoTime, which is monotonic, so wall-clock changes do not distort the measured
        // round trips.
        return System.nanoTime() / 1000;
    }

    private static void sleep(long micros) throws IOException {
        try {
            // Splits microseconds into milliseconds plus nanoseconds; for example, 1500 becomes 1
            // ms and 500000 ns.
            Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
        } catch (InterruptedException e) {
            // Turned into an IOException so that Test.run records the test as failed.
            throw new IOException("Interrupted");
        }
    }

    @Override
    public String getHumanReadableResult() {
        return String.format("Sent: %d, received: %d\nRTT min/avg/max/stddev: %d/%.0f/%d/%.0f us\n",
                mSent, mReceived, mRttMin, mRttAvg, mRttMax, mRttStdDev);
    }

    @Override
    public String getJSONResult() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("ip", mIp);
        result.put("sent", mSent);
        result.put("received", mReceived);
        result.put("rttMin", mRttMin);
        result.put("rttMax", mRttMax);
        result.put("rttAvg", mRttAvg);
        result.put("rttStdDev", mRttStdDev);
        return new JSONObject(result).toString();
    }
}
