/*
 * Measures HTTP throughput with several worker threads that repeatedly GET a file or POST
 * fixed-length bodies. Each transferred chunk passes through count(), which adds to the current
 * phase's bytes and ends the phase at its byte limit. Meanwhile the thread running execute waits
 * on the object's monitor and ends the phase at its time limit. endPhase switches warm-up to
 * transfer and then sets mDone, which makes count() return false so the workers stop. The first
 * IOException from a worker is stored by fail(), ends the test and is rethrown after all workers
 * have joined. All phase state is guarded by this object's monitor.
 */
package pl.rendator.rfcollector.check;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP speed test: threads GET a file (downstream) or POST bodies (upstream) over and over. A
 * warm-up phase runs until its byte or time limit, then a transfer phase until its own; the speed
 * comes from the transfer phase. Times are in milliseconds.
 */
public class HttpTest extends Test {

    /**
     * Worker count; with zero workers, the phases end only on their time limits.
     */
    private int mNumberOfThreads;
    private long mWarmupMaxBytes;
    private long mWarmupMaxTime;
    private long mTransferMaxBytes;
    private long mTransferMaxTime;
    private boolean mDownstream = true;
    private String mFile;
    /**
     * Read buffer size per GET, in bytes.
     */
    private int mBufferSize;
    /**
     * Bytes written per upload write; the final write of a body can be shorter.
     */
    private int mSendDataChunk;
    /**
     * Total body size of each POST, declared in advance through fixed-length streaming.
     */
    private int mPostDataLength;

    /**
     * Results set by endPhase and read through the synchronized getters.
     */
    private int mWarmupTime;
    private int mWarmupBytes;
    private int mTransferTime;
    private int mTransferBytes;
    private int mSpeed;

    /**
     * True during warm-up; it flips once, in endPhase.
     */
    private boolean mWarmup;
    private boolean mDone;
    /**
     * Start time and byte count of the current phase, both reset at each phase end.
     */
    private long mPhaseStart;
    private long mPhaseBytes;
    /**
     * Only the first worker failure is kept.
     */
    private IOException mFailure;

    public void setNumberOfThreads(int count) {
        mNumberOfThreads = count;
    }

    public void setWarmupMaxBytes(long bytes) {
        mWarmupMaxBytes = bytes;
    }

    public void setWarmupMaxTime(long time) {
        mWarmupMaxTime = time;
    }

    public void setTransferMaxBytes(long bytes) {
        mTransferMaxBytes = bytes;
    }

    public void setTransferMaxTime(long time) {
        mTransferMaxTime = time;
    }

    public void setDownstream() {
        mDownstream = true;
    }

    public void setUpstream() {
        mDownstream = false;
    }

    public void setFile(String file) {
        mFile = file;
    }

    public void setBufferSize(int size) {
        mBufferSize = size;
    }

    public void setSendDataChunk(int size) {
        mSendDataChunk = size;
    }

    public void setPostDataLenght(int length) {
        mPostDataLength = length;
    }

    public synchronized int getWarmupTime() {
        return mWarmupTime;
    }

    public synchronized int getWarmupBytes() {
        return mWarmupBytes;
    }

    public synchronized int getTransferTime() {
        return mTransferTime;
    }

    public synchronized int getTransferBytes() {
        return mTransferBytes;
    }

    /**
     * The transfer phase's speed in kbit/s.
     */
    public synchronized int getSpeed() {
        return mSpeed;
    }

    @Override
    protected void execute() throws Exception {
        mIp = InetAddress.getByName(mTarget).getHostAddress();
        // Uploads POST to "/" and downloads GET "/" plus the file name.
        final URL url = new URL("http", mTarget, mPort, "/" + (mDownstream ? mFile : ""));
        setInfo((mDownstream ? "Download from " : "Upload to ") + url);
        synchronized (this) {
            // Set before any worker starts, so every counted byte falls into a timed phase.
            mWarmup = true;
            mPhaseStart = System.currentTimeMillis();
        }
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < mNumberOfThreads; i++) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Each call is one full request; the loop ends when a request reports the
                        // test is over, and the loop body is empty.
                        while (mDownstream ? download(url) : upload(url)) {
                        }
                    } catch (IOException e) {
                        fail(e);
                    }
                }
            };
            threads.add(thread);
            thread.start();
        }
        // Ends the phases on their time limits; the threads end them on their byte limits.
        synchronized (this) {
            // wait(left) also wakes on notifyAll from endPhase or fail and then recomputes the
            // deadline for the new phase; for example, a 2000 ms warm-up limit with 1200 ms
            // elapsed waits 800 ms.
            while (!mDone) {
                long left = mPhaseStart + (mWarmup ? mWarmupMaxTime : mTransferMaxTime)
                        - System.currentTimeMillis();
                if (left > 0) {
                    wait(left);
                } else {
                    endPhase();
                }
            }
        }
        for (Thread thread : threads) {
            // Joined so that no worker is still counting bytes when the results are read.
            thread.join();
        }
        if (mFailure != null) {
            // Rethrown so Test.run records the test as failed with this message.
            throw mFailure;
        }
    }

    /**
     * One GET of the file, read to its end; false once the test is over.
     */
    private boolean download(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            checkResponse(connection);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[mBufferSize];
            // Every read is counted; a read of -1 ends this GET.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                if (!count(n)) {
                    return false;
                }
            }
            // The whole file was read while the test is still running, so the worker starts
            // another GET.
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * One POST of a body of the post length, written in chunks; false once the test is over.
     */
    private boolean upload(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(mPostDataLength);
            OutputStream out = connection.getOutputStream();
            byte[] chunk = new byte[mSendDataChunk];
            // For example, a 10000-byte body in 4096-byte chunks is written as 4096, 4096 and
            // 1808.
            for (int left = mPostDataLength; left > 0; left -= chunk.length) {
                int n = Math.min(left, chunk.length);
                out.write(chunk, 0, n);
                // Bytes are counted as written; returning false leaves the body short and the
                // connection is then disconnected.
                if (!count(n)) {
                    return false;
                }
            }
            out.close();
            // The response is checked only after the full body has been sent.
            checkResponse(connection);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private void checkResponse(HttpURLConnection connection) throws IOException {
        // Any status other than 200 is thrown and reaches fail() through the worker loop.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getURL() + ": HTTP " + connection.getResponseCode());
        }
    }

    private synchronized boolean count(int bytes) {
        // Once the test is done, further bytes are not counted.
        if (!mDone) {
            mPhaseBytes += bytes;
            // The limit that applies depends on the phase; bytes past it are credited to the phase
            // that just ended, not the next one.
            if (mPhaseBytes >= (mWarmup ? mWarmupMaxBytes : mTransferMaxBytes)) {
                endPhase();
            }
        }
        return !mDone;
    }

    private synchronized void fail(IOException e) {
        if (mFailure == null) {
            mFailure = e;
        }
        mDone = true;
        notifyAll();
    }

    private synchronized void endPhase() {
        long now = System.currentTimeMillis();
        // Elapsed milliseconds of the phase that is ending.
        int time = (int) (now - mPhaseStart);
        // Clamped so that the int result fields cannot overflow.
        int bytes = (int) Math.min(mPhaseBytes, Integer.MAX_VALUE);
        if (mWarmup) {
            mWarmupTime = time;
            mWarmupBytes = bytes;
            mWarmup = false;
            // Warm-up counts as half the progress; Test.run sets 100 when the test finishes.
            setProgress(50);
        } else {
            mTransferTime = time;
            mTransferBytes = bytes;
            // Bytes times 8 divided by milliseconds equals kbit/s: 1,000,000 bytes in 2000 ms
            // gives 8,000,000 / 2000 = 4000. The time is taken as at least 1 so the division
            // cannot be by zero.
            mSpeed = (int) (mPhaseBytes * 8 / Math.max(1, time));
            mDone = true;
        }
        // The next phase is timed from the same instant the previous one ended.
        mPhaseStart = now;
        mPhaseBytes = 0;
        // Wakes execute's wait loop to recompute its deadline or to see mDone.
        notifyAll();
    }

    @Override
    public synchronized String getHumanReadableResult() {
        return String.format("Warm-up: %d B in %d ms\nTransfer: %d B in %d ms\nSpeed: %d kbit/s\n",
                mWarmupBytes, mWarmupTime, mTransferBytes, mTransferTime, mSpeed);
    }

    @Override
    public synchronized String getJSONResult() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("ip", mIp);
        result.put("warmupTime", mWarmupTime);
        result.put("warmupBytes", mWarmupBytes);
        result.put("transferTime", mTransferTime);
        result.put("transferBytes", mTransferBytes);
        result.put("speed", mSpeed);
        return new JSONObject(result).toString();
    }
}
