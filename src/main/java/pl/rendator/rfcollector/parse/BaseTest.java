/*
 * Base Parse record for each kind of network test, holding the common columns and bridging to a
 * runnable Test. Each subclass supplies its type and its Test through createTest. getTest builds
 * that Test once and keeps it; toTest copies stored settings into it before a run, and fromTest
 * copies its results back afterwards. The static helpers work on records pinned in the Parse local
 * datastore: they count them, fetch the newest by end time, upload and then unpin them, or only
 * unpin them.
 */
package pl.rendator.rfcollector.parse;

import android.util.Log;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

import pl.rendator.rfcollector.check.Test;

public abstract class BaseTest extends ParseObject {

    public static final String TAG = BaseTest.class.getSimpleName();

    public static final String CONTEXT_FIELD = "context";
    public static final String START_TIME_FIELD = "startTime";
    public static final String END_TIME_FIELD = "endTime";
    public static final String SERVER_FIELD = "server";
    public static final String IP_FIELD = "ip";
    public static final String PORT_FIELD = "port";
    public static final String SUCCESS_FIELD = "success";

    public static final String DATA_VERSION_FIELD = "dataVersion";
    public static final String DATA_FIELD = "data";

    public enum TestType {

        LATENCY,
        DOWNLOAD,
        UPLOAD;
    }

    public abstract TestType getType();


    /**
     * The user column is keyed by a literal rather than a constant, and saveAll is what fills it.
     */
    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setUser(ParseUser value) {
        put("user", value);
    }

    /**
     * Context here is the Parse record class from this package, since android.content.Context is
     * not imported, so this links a test to a stored device record.
     */
    public void setContext(Context value) {
        put(CONTEXT_FIELD, value);
    }

    public Date getStartTime() {
        return getDate(START_TIME_FIELD);
    }

    public void setStartTime(Date value) {
        put(START_TIME_FIELD, value);
    }

    public Date getEndTime() {
        return getDate(END_TIME_FIELD);
    }

    public void setEndTime(Date value) {
        put(END_TIME_FIELD, value);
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

    public boolean getSuccess() {
        return getBoolean(SUCCESS_FIELD);
    }

    /**
     * Private, so success is written only by fromTest, from the test outcome.
     */
    private void setSuccess(boolean value) {
        put(SUCCESS_FIELD, value);
    }

    public void setDataVersion(int value) {
        put(DATA_VERSION_FIELD, value);
    }

    public void setData(ParseFile value) {
        put(DATA_FIELD, value);
    }


    /**
     * A plain Java field, not a Parse column: the Test lives only in memory and is not put into
     * the record.
     */
    private Test mTest;

    public BaseTest() {
    }

    public BaseTest(String theClassName) {
        super(theClassName);
    }

    /**
     * Creates the Test on first use and returns the same instance afterwards, so toTest and
     * fromTest act on one object.
     */
    public Test getTest() {
        if (mTest == null) {
            mTest = createTest();
        }
        return mTest;
    }

    public abstract Test createTest();

    public final void toTest() {
        toTest(getTest());
    }

    protected void toTest(Test test) {
        // Do nothing
    }

    public final void fromTest() {
        fromTest(getTest());
    }

    /**
     * Each subclass override of fromTest calls this first, so the success flag is set before any
     * type-specific results.
     */
    protected void fromTest(Test test) {
        setSuccess(test.isSuccessful());
    }

    /**
     * Restricts the query to the local datastore, so only pinned records are counted. An error is
     * logged and still passed on with the count, and a null callback is allowed.
     */
    public static void getCount(ParseQuery<ParseObject> query, final CountCallback callback) {
        query.fromLocalDatastore();
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Error counting test: " + e.getLocalizedMessage());
                }
                if (callback != null) {
                    callback.done(count, e);
                }
            }
        });
    }

    /**
     * Sorts by end time, descending, and takes the first match, which is the most recently
     * finished test in the local datastore. Errors are logged and passed on, and the callback may
     * be null.
     */
    public static <T extends BaseTest> void getLast(ParseQuery<T> query, final GetCallback<T> callback) {
        query.fromLocalDatastore();
        query.addDescendingOrder(END_TIME_FIELD);
        query.getFirstInBackground(new GetCallback<T>() {

            @Override
            public void done(T test, ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Error getting test: " + e.getLocalizedMessage());
                }
                if (callback != null) {
                    callback.done(test, e);
                }
            }
        });
    }

    /**
     * Reads matching records from the local datastore and uploads them together. It unpins them
     * only after a successful save, so a failed upload leaves them pinned. The callback receives
     * the read or save error, or else the unpin outcome.
     */
    public static void saveAll(ParseQuery<ParseObject> query, final DeleteCallback callback) {
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> tests, ParseException e) {
                if (e == null) {
                    ParseUser cu = ParseUser.getCurrentUser();
                    // The current user is attached only when someone is logged in with a
                    // non-anonymous account; otherwise the records keep whatever user they already
                    // hold.
                    if (cu != null && !ParseAnonymousUtils.isLinked(cu)) {
                        for (ParseObject test : tests) {
                            ((BaseTest)test).setUser(cu);
                        }
                    }
                    ParseObject.saveAllInBackground(tests, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                unpinAll(tests, callback);
                            } else {
                                Log.w(TAG, "Error saving test: " + e.getLocalizedMessage());
                                if (callback != null) {
                                    callback.done(e);
                                }
                            }
                        }
                    });
                } else {
                    Log.w(TAG, "Error reading test: " + e.getLocalizedMessage());
                    if (callback != null) {
                        callback.done(e);
                    }
                }
            }
        });
    }

    /**
     * Removes matching records from the local datastore without uploading them; a read error skips
     * the unpin and goes straight to the callback.
     */
    public static void unpinAll(ParseQuery<ParseObject> query, final DeleteCallback callback) {
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> tests, ParseException e) {
                if (e == null) {
                    unpinAll(tests, callback);
                } else {
                    Log.w(TAG, "Error reading test: " + e.getLocalizedMessage());
                    if (callback != null) {
                        callback.done(e);
                    }
                }
            }
        });

    }

    /**
     * Shared last step of saveAll and of the query form of unpinAll; any error is logged, and the
     * result is forwarded to the callback if one is given.
     */
    public static void unpinAll(List<ParseObject> tests, final DeleteCallback callback) {
        ParseObject.unpinAllInBackground(tests, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Error unpinning test: " + e.getLocalizedMessage());
                }
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }
}
