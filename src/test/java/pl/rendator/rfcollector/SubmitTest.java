/*
 * Checks Total's submit and reset buttons. Each test starts the app with two measurment rows and
 * one kept latency test, presses a button and waits for the phone's counts to change. It then
 * queries the Parse Server for records under its device id. A successful submit must upload one
 * Measurment that holds every row as CSV, upload the latency test and empty the phone. A refused
 * submit must keep everything and show an error, and reset must empty the phone and send nothing.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import au.com.bytecode.opencsv.CSVReader;
import bolts.Task;
import pl.rendator.rfcollector.database.MeasurmentTable;
import pl.rendator.rfcollector.parse.Latency;
import pl.rendator.rfcollector.parse.Measurment;

/**
 * Submit and reset from Total, against the Parse Server that server/start.sh runs. Each test's
 * records carry a device id of its own, by which it finds them on the server.
 */
public class SubmitTest extends AppTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own id and cannot
     * see another test's records.
     */
    private final String mDeviceId = UUID.randomUUID().toString();

    /**
     * Starts the app with two stored measurements and one kept latency test.
     */
    private MainActivity startWithData() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        // Set before the app starts, so that the records it makes carry this id.
        phone.setDeviceId(mDeviceId);
        phone.setNetworkCountryIso("pl");
        MainActivity activity = startApp();
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(new CellSignalStrengthGsm(-93, 0, Integer.MAX_VALUE))).build();
        phone.setSignalStrength(signal);
        // The same -93 dBm signal twice gives two rows, each at (−93 + 113) / 2 = 10 ASU.
        phone.setSignalStrength(signal);
        SpeedTestsTest.runLatency(activity, SpeedTestsTest.UDP_PORT);
        // Both counts are filled asynchronously, so they are awaited together.
        waitFor(() -> activity.measurementsCount() == 2 && activity.latencyTestsCount() == 1);
        return activity;
    }

    private List<Measurment> submittedMeasurments() throws ParseException {
        return ParseQuery.getQuery(Measurment.class).whereEqualTo("deviceId", mDeviceId).find();
    }

    @Test
    public void submitSendsMeasurmentsAsCsvAndTestsThenEmptiesThePhone() throws Exception {
        MainActivity activity = startWithData();
        showPage(activity, 0).findViewById(R.id.submit).performClick();
        waitFor(() -> activity.measurementsCount() == 0 && activity.latencyTestsCount() == 0);
        assertEquals("0", text(showPage(activity, 0), R.id.measurementsCount));

        List<Measurment> submitted = submittedMeasurments();
        // All rows go up as one record whose data file is the CSV.
        assertEquals(1, submitted.size());
        String csv = new String(submitted.get(0).getParseFile("data").getData(), "UTF-8");
        List<String[]> rows = new CSVReader(new StringReader(csv)).readAll();
        // A header line plus the two rows.
        assertEquals(3, rows.size());
        assertArrayEquals(MeasurmentTable.EXPORT_COLUMN_NAMES, rows.get(0));
        // Columns are found by their place in EXPORT_COLUMNS, so the check does not depend on a
        // fixed column order.
        int country = MeasurmentTable.EXPORT_COLUMNS.indexOf(MeasurmentTable.COLUMN_NETWORK_COUNTRY);
        int signal = MeasurmentTable.EXPORT_COLUMNS.indexOf(MeasurmentTable.COLUMN_SIGNAL_GSM_SIGNAL_STRENGTH);
        for (String[] row : rows.subList(1, 3)) {
            assertEquals("pl", row[country]);
            assertEquals("10", row[signal]);
        }

        // The latency test is found through its Context record, which holds the device id.
        List<Latency> tests = Latency.getLatencyQuery().whereMatchesQuery(Latency.CONTEXT_FIELD,
                ParseQuery.getQuery(pl.rendator.rfcollector.parse.Context.class).whereEqualTo("deviceId", mDeviceId))
                .find();
        assertEquals(1, tests.size());
        assertEquals(3, tests.get(0).getReceived());
    }

    @Test
    public void failedSubmitKeepsEverythingOnThePhoneAndTellsTheUser() throws Exception {
        MainActivity activity = startWithData();
        ParseUser user = new ParseUser();
        user.setUsername("user-" + mDeviceId);
        user.setPassword("secret");
        // signUp blocks and leaves this user logged in, so the app's submit goes out under this
        // user's session.
        user.signUp();
        // The server forgets the session, so it refuses what the app then sends under it.
        Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        // waitForCompletion blocks until the lookup ends, so getResult holds the session.
        session.waitForCompletion();
        session.getResult().delete();

        showPage(activity, 0).findViewById(R.id.submit).performClick();
        // Waits until two toasts have been shown; the latest must report the failure.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Submit failed"));
        // Lets any main-thread work left by the failure run before the counts are checked.
        idle();
        assertEquals(2, activity.measurementsCount());
        assertEquals(1, Latency.getLatencyQuery().fromLocalDatastore().count());
    }

    @Test
    public void resetEmptiesThePhoneAndLeavesTheServer() throws Exception {
        MainActivity activity = startWithData();
        showPage(activity, 0).findViewById(R.id.reset).performClick();
        waitFor(() -> activity.measurementsCount() == 0 && activity.latencyTestsCount() == 0);
        // Reset clears the local datastore too, not only the count shown.
        assertEquals(0, Latency.getLatencyQuery().fromLocalDatastore().count());
        assertEquals("0", text(showPage(activity, 0), R.id.latencyTestsCount));
        // Nothing reached the server under this device id.
        assertEquals(0, submittedMeasurments().size());
    }
}
