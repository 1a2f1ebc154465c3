/*
 * Runs the latency, download and upload tests through their forms on MainActivity and waits for
 * each to end. A latency result must be kept in Parse's local datastore and reloaded by a new
 * activity, and a closed port must give a failed test with its error shown. A finished speed test
 * must meet its byte limits and leave those limits on a freshly built form. SubmitTest reuses
 * runLatency.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.parse.ParseException;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.rendator.rfcollector.fragment.DownloadFragment;
import pl.rendator.rfcollector.fragment.UploadFragment;
import pl.rendator.rfcollector.parse.BaseSpeedTest;
import pl.rendator.rfcollector.parse.Download;
import pl.rendator.rfcollector.parse.Latency;
import pl.rendator.rfcollector.parse.Upload;

/**
 * The tests run from their screens against the speed-test stand-in (stubs/SpeedTestServer.java)
 * on 127.0.0.1, HTTP on 18080 and UDP echo on 15005.
 */
public class SpeedTestsTest extends AppTest {

    /**
     * These must match the ports the server process was started with.
     */
    static final int HTTP_PORT = 18080;
    static final int UDP_PORT = 15005;

    static String runLatency(MainActivity activity, int port) {
        View form = showPage(activity, 1);
        type(form, R.id.serverEdit, "127.0.0.1");
        type(form, R.id.portEdit, port);
        // Three probes, so a fully answered test counts 3 sent and 3 received.
        type(form, R.id.countEdit, 3);
        type(form, R.id.stepTimeEdit, 100);
        type(form, R.id.stepTimeoutEdit, 1000);
        type(form, R.id.timeoutEdit, 10000);
        form.findViewById(R.id.start).performClick();
        // The end time is set whether the test succeeds or fails, so this waits for either
        // outcome.
        waitFor(() -> activity.getCurrentLatencyTest().getEndTime() != null);
        return text(form, R.id.text);
    }

    @Test
    public void latencyTestRunsFromItsScreenAndIsKept() throws ParseException {
        MainActivity activity = startApp();
        String summary = runLatency(activity, UDP_PORT);
        assertTrue(summary, summary.contains("Finished: successful"));

        // The kept count rises after the test ends, so it is waited for separately.
        waitFor(() -> activity.latencyTestsCount() == 1);
        assertEquals("1", text(showPage(activity, 0), R.id.latencyTestsCount));
        Latency kept = Latency.getLatencyQuery().fromLocalDatastore().getFirst();
        assertEquals(3, kept.getSent());
        assertEquals(3, kept.getReceived());
        assertEquals("127.0.0.1", kept.getIp());
        assertTrue(kept.getRttMin() > 0);
        // The round-trip times must be ordered min ≤ avg ≤ max, with a minimum above 0.
        assertTrue(kept.getRttMin() <= kept.getRttAvg() && kept.getRttAvg() <= kept.getRttMax());
        assertTrue(kept.getSuccess());
        assertNotNull(kept.getEndTime());
        assertNotNull(kept.getParseObject(Latency.CONTEXT_FIELD).getString("model"));

        // Started again, the app takes the kept test as the current one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity loads the kept test asynchronously, so the test is awaited before its
        // counts are read.
        waitFor(() -> again.getCurrentLatencyTest() != null);
        assertEquals(3, again.getCurrentLatencyTest().getReceived());
    }

    @Test
    public void latencyTestToAClosedPortFails() {
        MainActivity activity = startApp();
        // UDP_PORT + 1 (15006) has no listener, so no probe comes back.
        String summary = runLatency(activity, UDP_PORT + 1);
        assertTrue(summary, summary.contains("Finished: failed"));
        assertFalse(activity.getCurrentLatencyTest().getSuccess());
        String error = activity.getCurrentLatencyTest().getTest().getError();
        assertFalse(error.isEmpty());
        // The summary must include the recorded error text, not just the failed status.
        assertTrue(summary, summary.contains(error));
    }

    /**
     * Runs a download (page 2) or upload (page 3) test from its screen; its last field is the
     * file or the post length.
     */
    static BaseSpeedTest runSpeedTest(MainActivity activity, int page, int lastField, Object lastValue) {
        View form = showPage(activity, page);
        type(form, R.id.serverEdit, "127.0.0.1");
        type(form, R.id.portEdit, HTTP_PORT);
        // Two threads with byte and time limits of 100000 and 2000 for the prepare phase and
        // 2000000 and 3000 for the test phase, read in chunks of 8192.
        type(form, R.id.threadCountEdit, 2);
        type(form, R.id.prepareBytesEdit, 100000);
        type(form, R.id.prepareTimeEdit, 2000);
        type(form, R.id.testBytesEdit, 2000000);
        type(form, R.id.testTimeEdit, 3000);
        type(form, R.id.chunkEdit, 8192);
        type(form, lastField, lastValue);
        form.findViewById(R.id.start).performClick();
        // Checked right after the click, while the speed test still runs, so the activity must
        // refuse to start another test.
        assertFalse("a second test while one runs", activity.onStartTestRequested(new Latency()));
        // The test object is taken before waiting, so the wait watches this run's end time.
        BaseSpeedTest test = page == 2 ? activity.getCurrentDownloadTest() : activity.getCurrentUploadTest();
        waitFor(() -> test.getEndTime() != null);
        assertTrue(text(form, R.id.text), text(form, R.id.text).contains("Finished: successful"));
        // The byte counts must reach at least the limits typed above.
        assertTrue(test.getTestBytes() >= 2000000);
        assertTrue(test.getPrepareBytes() >= 100000);
        assertTrue(test.getSpeed() > 0);

        // A new form shows the limits that the test ran with, not what it measured.
        Fragment fresh = page == 2 ? DownloadFragment.newInstance() : UploadFragment.newInstance();
        // The fragment is added with no container but still builds its view.
        // executePendingTransactions runs the add at once, so getView is not null.
        activity.getSupportFragmentManager().beginTransaction().add(fresh, null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        View rebuilt = fresh.getView();
        assertEquals("100000", text(rebuilt, R.id.prepareBytesEdit));
        assertEquals("2000", text(rebuilt, R.id.prepareTimeEdit));
        assertEquals("2000000", text(rebuilt, R.id.testBytesEdit));
        assertEquals("3000", text(rebuilt, R.id.testTimeEdit));
        return test;
    }

    @Test
    public void downloadTestRunsFromItsScreen() {
        Download test = (Download) runSpeedTest(startApp(), 2, R.id.fileEdit, "file.tif");
        assertEquals("127.0.0.1", test.getIp());
    }

    @Test
    public void uploadTestRunsFromItsScreen() {
        // The post length typed on the form must be carried into the Upload record.
        Upload test = (Upload) runSpeedTest(startApp(), 3, R.id.postLengthEdit, 100000);
        assertEquals(100000, test.getPostLength());
    }
}
