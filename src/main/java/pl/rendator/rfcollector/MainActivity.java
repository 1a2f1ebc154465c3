/*
 * Runs the app's four-page screen and, while it is alive, logs radio conditions and drives network
 * tests. Each signal-strength change from the telephony listener becomes one SQLite row with the
 * last cell and location, followed by a local broadcast so the screens reload. A test runs on its
 * own thread and is polled on the main thread every 250 ms, then pinned locally. Submit uploads
 * the rows as one CSV file and deletes them only after the save succeeds. Reset wipes the rows and
 * unpins the tests. onCreate opens the data source before listening starts, and onDestroy stops
 * listening before closing it.
 */
package pl.rendator.rfcollector;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import au.com.bytecode.opencsv.CSVWriter;
import pl.rendator.rfcollector.database.MeasurmentDataSource;
import pl.rendator.rfcollector.database.MeasurmentTable;
import pl.rendator.rfcollector.fragment.DownloadFragment;
import pl.rendator.rfcollector.fragment.LatencyFragment;
import pl.rendator.rfcollector.fragment.TotalFragment;
import pl.rendator.rfcollector.fragment.UploadFragment;
import pl.rendator.rfcollector.location.LocationLibrary;
import pl.rendator.rfcollector.parse.BaseTest;
import pl.rendator.rfcollector.parse.BaseTest.TestType;
import pl.rendator.rfcollector.parse.Context;
import pl.rendator.rfcollector.parse.DeviceDetails;
import pl.rendator.rfcollector.parse.Download;
import pl.rendator.rfcollector.parse.Latency;
import pl.rendator.rfcollector.parse.Measurment;
import pl.rendator.rfcollector.parse.Upload;
import pl.rendator.rfcollector.signal.MeasurmentData;

/**
 * The four screens. While it lives it records a measurement at each signal-strength change, runs
 * the tests that the screens ask for, and submits or resets what is kept on the phone.
 */
public class MainActivity extends FragmentActivity implements TotalFragment.OnDataListener,
        LatencyFragment.OnDataListener, DownloadFragment.OnDataListener, UploadFragment.OnDataListener {

    /**
     * Tag for the warnings written by this activity.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Sent whenever the measurement rows or the cached test counts change, so the screens re-read
     * measurementsCount() and the *TestsCount() getters.
     */
    public static final String NOTIFICATION_NEW_GSM_DATA = "newGsmData";
    /**
     * Sent once when startTest launches a test thread.
     */
    public static final String NOTIFICATION_TEST_START = "pl.rendator.rfcollector.test.START";
    /**
     * Sent by mTestWatcher every PROGRESS_INTERVAL while the running test is unfinished.
     */
    public static final String NOTIFICATION_TEST_PROGRESS = "pl.rendator.rfcollector.test.PROGRESS";
    /**
     * Sent once, after mRunningTest is cleared, so start requests made on this notice are
     * accepted.
     */
    public static final String NOTIFICATION_TEST_END = "pl.rendator.rfcollector.test.END";

    /**
     * Order must match the positions in the pager adapter's getItem: 0 Total, 1 Latency, 2
     * Download, 3 Upload.
     */
    private static final String[] PAGE_TITLES = {"Total", "Latency", "Download", "Upload"};
    /**
     * Milliseconds between watcher polls, as passed to Handler.postDelayed.
     */
    private static final int PROGRESS_INTERVAL = 250;

    private MeasurmentDataSource mDataSource;
    private LocationLibrary mLocationLibrary;
    private TelephonyManager mTelephonyManager;
    /**
     * Null until the first cell-location callback; it is passed as is to setCell on each
     * measurement.
     */
    private CellLocation mCellLocation;

    /**
     * Registered for both events in onCreate and unregistered in onDestroy.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Only stored here; it is read at the next signal-strength change.
            mCellLocation = location;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Every reported change adds one row, so the row rate follows how often the phone
            // reports signal changes.
            addMeasurment(signalStrength);
        }
    };

    /**
     * The last test of each type, and the counts of those kept on the phone, by TestType ordinal.
     */
    private final BaseTest[] mTests = new BaseTest[TestType.values().length];
    /**
     * Starts at zero per type; refreshTestCounts broadcasts only when a fetched count differs from
     * the stored one.
     */
    private final int[] mTestCounts = new int[TestType.values().length];
    /**
     * Non-null from startTest until the watcher sees the test finished; while it is set, startTest
     * refuses new tests.
     */
    private BaseTest mRunningTest;
    /**
     * Bound to the thread that constructs the activity, so the watcher runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Tells the screens how the running test goes until it ends, then keeps its record.
     */
    private final Runnable mTestWatcher = new Runnable() {
        @Override
        public void run() {
            // Kept locally because mRunningTest is cleared below, before the asynchronous pin
            // callback runs.
            final BaseTest test = mRunningTest;
            // Not finished: report progress and poll again after PROGRESS_INTERVAL ms.
            if (!test.getTest().isFinished()) {
                sendLocalBroadcast(NOTIFICATION_TEST_PROGRESS);
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
                return;
            }
            // Reached only once isFinished() is true, so the thread has stopped writing results.
            test.fromTest();
            test.setEndTime(new Date());
            mRunningTest = null;
            sendLocalBroadcast(NOTIFICATION_TEST_END);
            // Counts are refreshed whether or not the pin failed; a failure is only logged.
            test.pinInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.w(TAG, "Error pinning test: " + e.getLocalizedMessage());
                    }
                    refreshTestCounts();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The data source must be open before the listener starts, because each signal callback
        // writes a row.
        super.onCreate(savedInstanceState);
        mDataSource = new MeasurmentDataSource(this);
        mDataSource.open();
        mLocationLibrary = new LocationLibrary(this);
        // Started before the listener so getLastLocation has a chance to hold a fix for the first
        // rows.
        mLocationLibrary.start(true);
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);

        // These lookups are asynchronous; loadLast fills a slot only if it is still empty, so a
        // test started meanwhile is kept.
        loadLast(Latency.getLatencyQuery());
        loadLast(Download.getDownloadQuery());
        loadLast(Upload.getUploadQuery());
        refreshTestCounts();

        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Positions 0 to 2 are mapped explicitly and any other position gets the Upload screen.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return TotalFragment.newInstance();
                    case 1:
                        return LatencyFragment.newInstance();
                    case 2:
                        return DownloadFragment.newInstance();
                    default:
                        return UploadFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Four pages, one per title.
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Listening stops before the data source closes, so no late callback writes to a closed
        // database.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mLocationLibrary.stop();
        mDataSource.close();
        super.onDestroy();
    }

    private void addMeasurment(SignalStrength signalStrength) {
        // The row's time is taken when the callback arrives, not when a location or cell was
        // obtained.
        MeasurmentData data = new MeasurmentData(System.currentTimeMillis());
        data.setSignals(signalStrength);
        data.setCell(mCellLocation);
        data.setNetwork(mTelephonyManager);
        // Whatever LocationLibrary last held, which can be older than this signal reading.
        data.setLocation(mLocationLibrary.getLastLocation());
        mDataSource.addMeasurment(data.getAcquiredDate(), data.getNetwork(), data.getLocation(),
                data.getCell(), data.getSignals());
        // Tells the screens that measurementsCount() has grown.
        sendLocalBroadcast(NOTIFICATION_NEW_GSM_DATA);
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * LATENCY and DOWNLOAD get their own queries and every other type falls to Upload's.
     */
    private static ParseQuery<ParseObject> getQuery(TestType type) {
        switch (type) {
            case LATENCY:
                return Latency.getQuery();
            case DOWNLOAD:
                return Download.getQuery();
            default:
                return Upload.getQuery();
        }
    }

    /**
     * Asks for the counts of tests kept on the phone; Total is refreshed when one has changed.
     */
    private void refreshTestCounts() {
        // Starts one asynchronous count per type; their callbacks may arrive in any order.
        for (final TestType type : TestType.values()) {
            BaseTest.getCount(getQuery(type), new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // On an error the old count is kept, and an unchanged count sends nothing.
                    if (e == null && count != mTestCounts[type.ordinal()]) {
                        mTestCounts[type.ordinal()] = count;
                        sendLocalBroadcast(NOTIFICATION_NEW_GSM_DATA);
                    }
                }
            });
        }
    }

    private <T extends BaseTest> void loadLast(ParseQuery<T> query) {
        BaseTest.getLast(query, new GetCallback<T>() {
            @Override
            public void done(T test, ParseException e) {
                // Skipped when no test was found or when startTest has already filled the slot.
                if (test != null && mTests[test.getType().ordinal()] == null) {
                    mTests[test.getType().ordinal()] = test;
                }
            }
        });
    }

    /**
     * Details the phone does not give (no radio, no SIM) are kept empty, since Parse takes no null.
     */
    private void fillDeviceDetails(DeviceDetails details) {
        // Shared by the test Context and the Measurment upload, so both carry the same device
        // fields.
        details.setAppVersion(versionName());
        details.setSdk(Build.VERSION.SDK_INT);
        details.setRelease(Build.VERSION.RELEASE);
        details.setDevice(Build.DEVICE);
        details.setHardware(Build.HARDWARE);
        // Objects.toString(value, "") turns a null into "" while keeping any other value.
        details.setRadio(Objects.toString(Build.getRadioVersion(), ""));
        details.setManufacturer(Build.MANUFACTURER);
        details.setModel(Build.MODEL);
        details.setProduct(Build.PRODUCT);
        // The phone-identity getters below can return null, for example with no SIM; each becomes
        // "".
        details.setDeviceId(Objects.toString(mTelephonyManager.getDeviceId(), ""));
        details.setDeviceSoftwareVersion(Objects.toString(mTelephonyManager.getDeviceSoftwareVersion(), ""));
        details.setSubscriberId(Objects.toString(mTelephonyManager.getSubscriberId(), ""));
        details.setLine1Number(Objects.toString(mTelephonyManager.getLine1Number(), ""));
        details.setSimOperator(Objects.toString(mTelephonyManager.getSimOperator(), ""));
        details.setSimSerialNumber(Objects.toString(mTelephonyManager.getSimSerialNumber(), ""));
    }

    private boolean startTest(BaseTest test) {
        // Only one test at a time; the requesting screen gets false.
        if (mRunningTest != null) {
            return false;
        }
        mRunningTest = test;
        // Stored at once so the getCurrent*Test getters return the running test while it runs.
        mTests[test.getType().ordinal()] = test;
        Context context = new Context();
        fillDeviceDetails(context);
        test.setContext(context);
        // Context and start time are set before toTest and before the thread starts.
        test.setStartTime(new Date());
        test.toTest();
        // The thread runs Test.run, which sets isFinished() when done; the watcher polls that
        // flag.
        new Thread(test.getTest()).start();
        sendLocalBroadcast(NOTIFICATION_TEST_START);
        // Posted without delay, so the first progress poll follows straight away.
        mHandler.post(mTestWatcher);
        return true;
    }

    @Override
    public boolean onStartTestRequested(Latency test) {
        return startTest(test);
    }

    @Override
    public boolean onStartTestRequested(Download test) {
        return startTest(test);
    }

    @Override
    public boolean onStartTestRequested(Upload test) {
        return startTest(test);
    }

    @Override
    public Latency getCurrentLatencyTest() {
        // Safe cast as long as only Latency objects are stored at the LATENCY ordinal, which
        // loadLast and startTest do by keying on getType().
        return (Latency) mTests[TestType.LATENCY.ordinal()];
    }

    @Override
    public Download getCurrentDownloadTest() {
        return (Download) mTests[TestType.DOWNLOAD.ordinal()];
    }

    @Override
    public Upload getCurrentUploadTest() {
        return (Upload) mTests[TestType.UPLOAD.ordinal()];
    }

    @Override
    public long measurementsCount() {
        // Counted straight from SQLite on each call rather than cached.
        return DatabaseUtils.queryNumEntries(mDataSource.getRawDatabase(), MeasurmentTable.TABLE_MEASURMENT);
    }

    @Override
    public int latencyTestsCount() {
        // Cached value that can lag until refreshTestCounts' callback stores a new one.
        return mTestCounts[TestType.LATENCY.ordinal()];
    }

    @Override
    public int downloadTestsCount() {
        return mTestCounts[TestType.DOWNLOAD.ordinal()];
    }

    @Override
    public int uploadTestsCount() {
        return mTestCounts[TestType.UPLOAD.ordinal()];
    }

    /**
     * Sends the stored measurements as one CSV file and the kept tests; what is sent is then
     * removed from the phone, and what fails stays for a later submit.
     */
    @Override
    public void onSubmitRequested() {
        // Measurements and tests are submitted independently; a failure of one does not stop the
        // other.
        submitMeasurments();
        for (TestType type : TestType.values()) {
            // Errors are shown per type, and counts are refreshed whether or not the save failed.
            BaseTest.saveAll(getQuery(type), new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        showSubmitError(e);
                    }
                    refreshTestCounts();
                }
            });
        }
    }

    private void submitMeasurments() {
        // The ids of the exported rows are kept so that only those rows are deleted after upload;
        // rows added later stay for the next submit.
        final List<Long> ids = new ArrayList<Long>();
        StringWriter csv = new StringWriter();
        CSVWriter writer = new CSVWriter(csv);
        // The header row is written first and is present even when there are no data rows.
        writer.writeNext(MeasurmentTable.EXPORT_COLUMN_NAMES);
        Cursor cursor = mDataSource.getRawDatabase().rawQuery(MeasurmentTable.EXPORT_VALUES_QUERY, null);
        // Each row becomes one CSV line, and its id is recorded alongside it.
        while (cursor.moveToNext()) {
            writer.writeNext(MeasurmentTable.getExportValuesAsString(cursor));
            ids.add(MeasurmentTable.getExportValuesCursorAsId(cursor));
        }
        cursor.close();
        try {
            // The writer wraps a StringWriter; a close failure is rethrown unchecked.
            writer.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // With no rows, nothing is uploaded and the header-only CSV is dropped.
        if (ids.isEmpty()) {
            return;
        }

        Measurment measurment = new Measurment();
        fillDeviceDetails(measurment);
        // The database schema version, so the server can tell which column layout the CSV has.
        measurment.setDataVersion(mDataSource.getRawDatabase().getVersion());
        ParseUser cu = ParseUser.getCurrentUser();
        // Only a user who is not anonymous is attached to the upload.
        if (cu != null && !ParseAnonymousUtils.isLinked(cu)) {
            measurment.setUser(cu);
        }
        // The whole CSV is sent as UTF-8 bytes in a single file.
        measurment.setData(new ParseFile("measurments.csv", csv.toString().getBytes(StandardCharsets.UTF_8)));
        measurment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On failure the rows stay on the phone for a later submit.
                if (e != null) {
                    showSubmitError(e);
                    return;
                }
                SQLiteDatabase database = mDataSource.getRawDatabase();
                // All exported ids are deleted in one transaction: they go together, or none do if
                // a delete throws.
                database.beginTransaction();
                try {
                    for (long id : ids) {
                        database.delete(MeasurmentTable.TABLE_MEASURMENT,
                                MeasurmentTable.COLUMN_ID.getName() + " = ?", new String[]{Long.toString(id)});
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Lets the screens show the reduced measurement count.
                sendLocalBroadcast(NOTIFICATION_NEW_GSM_DATA);
            }
        });
    }

    private void showSubmitError(ParseException e) {
        // Shown for both measurement and test submit failures.
        Toast.makeText(this, "Submit failed: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResetRequested() {
        // Removes every row, including rows never submitted.
        mDataSource.getRawDatabase().delete(MeasurmentTable.TABLE_MEASURMENT, null, null);
        sendLocalBroadcast(NOTIFICATION_NEW_GSM_DATA);
        for (TestType type : TestType.values()) {
            // Counts are refreshed after each type's unpin, even if it failed.
            BaseTest.unpinAll(getQuery(type), new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    refreshTestCounts();
                }
            });
        }
    }

    @Override
    public String versionName() {
        try {
            // Looks up this app's own package, so a NameNotFoundException is turned into an
            // unchecked error.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
