/*
 * Screen for setting up and starting a download test, with nine input fields that map one to one
 * onto Download setters. When the view is built, the fields are filled from the host activity's
 * current Download if there is one, and from fixed starting values if not. A start click makes the
 * base class call createTest, which reads every field back into a new Download and passes it to
 * the host through OnDataListener. getCurrentTest unwraps the host's current Download so the base
 * class can show its progress or result. The host must implement OnDataListener, which onAttach
 * enforces.
 */
package pl.rendator.rfcollector.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.rendator.rfcollector.R;
import pl.rendator.rfcollector.check.Test;
import pl.rendator.rfcollector.parse.Download;

/**
 * Download Fragment.
 */
public class DownloadFragment extends BaseTestFragment {

    /**
     * Set to the host activity in onAttach and cleared in onDetach. Prefill, test start and every
     * summary redraw all go through it.
     */
    private OnDataListener mListener;

    private EditText mServer;
    private EditText mPort;
    private EditText mThreadCount;
    private EditText mPrepareBytes;
    private EditText mPrepareTime;
    private EditText mTestBytes;
    private EditText mTestTime;
    private EditText mChunk;
    private EditText mFile;

    /**
     * The host activity implements this. onStartTestRequested receives each test that createTest
     * builds, and getCurrentDownloadTest supplies the test used for prefill and for the summary.
     */
    public interface OnDataListener {
        public boolean onStartTestRequested(Download test);
        public Download getCurrentDownloadTest();
    }

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        initInstance(fragment);
        return fragment;
    }

    public DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        // Calls the base-class overload, not Fragment.onCreateView, so the start button is wired
        // and the summary view is set before any showSummary.
        super.onCreateView((TextView) view.findViewById(R.id.text), (Button) view.findViewById(R.id.start));
        mServer = (EditText) view.findViewById(R.id.serverEdit);
        mPort = (EditText) view.findViewById(R.id.portEdit);
        mThreadCount = (EditText) view.findViewById(R.id.threadCountEdit);
        mPrepareBytes = (EditText) view.findViewById(R.id.prepareBytesEdit);
        mPrepareTime = (EditText) view.findViewById(R.id.prepareTimeEdit);
        mTestBytes = (EditText) view.findViewById(R.id.testBytesEdit);
        mTestTime = (EditText) view.findViewById(R.id.testTimeEdit);
        mChunk = (EditText) view.findViewById(R.id.chunkEdit);
        mFile = (EditText) view.findViewById(R.id.fileEdit);

        // mListener is already set here because onAttach runs before onCreateView. A non-null
        // current test restores its own settings, so reopening the screen shows what was last run.
        Download test = mListener.getCurrentDownloadTest();
        if (test != null) {
            setString(mServer, test.getServer());
            setInt(mPort, test.getPort());
            setInt(mThreadCount, test.getThreadCount());
            setInt(mPrepareBytes, test.getPrepareMaxBytes());
            setInt(mPrepareTime, test.getPrepareMaxTime());
            setInt(mTestBytes, test.getTestMaxBytes());
            setInt(mTestTime, test.getTestMaxTime());
            setInt(mChunk, test.getChunk());
            setString(mFile, test.getFile());
        } else {
            setString(mServer, "speedtest.example");
            setInt(mPort, 80);
            setInt(mThreadCount, 1);
            setInt(mPrepareBytes, 1000);
            // Written as 5 * 1000, so the field shows 5000; the test-time field below gets the
            // same value.
            setInt(mPrepareTime, 5 * 1000);
            setInt(mTestBytes, 10000);
            setInt(mTestTime, 5 * 1000);
            // The default chunk here is 100000, a hundred times the upload screen's default of
            // 1000.
            setInt(mChunk, 100000);
            setString(mFile, "file.tif");
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnDataListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name, so a host without the interface fails as soon as
            // it attaches rather than on first use.
            throw new ClassCastException(activity.toString()
                    + " must implement OnDataListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Runs on the start click from the base class. Each field is read fresh, and a numeric field
     * that cannot be parsed is sent as 0 by getInt.
     */
    protected void createTest() {
        Download test = new Download();
        test.setServer(getString(mServer));
        test.setPort(getInt(mPort));
        test.setThreadCount(getInt(mThreadCount));
        test.setPrepareMaxBytes(getInt(mPrepareBytes));
        test.setPrepareMaxTime(getInt(mPrepareTime));
        test.setTestMaxBytes(getInt(mTestBytes));
        test.setTestMaxTime(getInt(mTestTime));
        test.setChunk(getInt(mChunk));
        test.setFile(getString(mFile));
        mListener.onStartTestRequested(test);
    }

    @Override
    protected Test getCurrentTest() {
        // No current download gives null, which the base summary shows as "No test data".
        Download test = mListener.getCurrentDownloadTest();
        return test == null ? null : test.getTest();
    }
}
