/*
 * Screen for setting up and starting an upload test. Its input fields match the download screen's,
 * except that a post-length field replaces the file name. When the view is built, the fields take
 * the host's current Upload settings, or fixed starting values if there is none. A start click
 * makes the base class call createTest, which builds a new Upload from the fields and sends it to
 * the host through OnDataListener. getCurrentTest exposes the host's current Upload as a Test so
 * the base class can render progress and results. The host activity must implement OnDataListener.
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
import pl.rendator.rfcollector.parse.Upload;

/**
 * Upload Fragment.
 */
public class UploadFragment extends BaseTestFragment {

    /**
     * Host activity, cast in onAttach and nulled in onDetach; it supplies the current upload and
     * receives new ones.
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
    private EditText mPostLength;

    /**
     * Implemented by the host. onStartTestRequested takes the Upload that createTest builds, and
     * getCurrentUploadTest drives both the prefill and the summary.
     */
    public interface OnDataListener {
        public boolean onStartTestRequested(Upload test);
        public Upload getCurrentUploadTest();
    }

    public static UploadFragment newInstance() {
        UploadFragment fragment = new UploadFragment();
        initInstance(fragment);
        return fragment;
    }

    public UploadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);
        // Uses the base-class overload so the start button is wired and the summary view is stored
        // before showSummary can run.
        super.onCreateView((TextView) view.findViewById(R.id.text), (Button) view.findViewById(R.id.start));
        mServer = (EditText) view.findViewById(R.id.serverEdit);
        mPort = (EditText) view.findViewById(R.id.portEdit);
        mThreadCount = (EditText) view.findViewById(R.id.threadCountEdit);
        mPrepareBytes = (EditText) view.findViewById(R.id.prepareBytesEdit);
        mPrepareTime = (EditText) view.findViewById(R.id.prepareTimeEdit);
        mTestBytes = (EditText) view.findViewById(R.id.testBytesEdit);
        mTestTime = (EditText) view.findViewById(R.id.testTimeEdit);
        mChunk = (EditText) view.findViewById(R.id.chunkEdit);
        mPostLength = (EditText) view.findViewById(R.id.postLengthEdit);

        // mListener is valid here since onAttach precedes onCreateView. A current test's own
        // settings are restored, so the last values persist across view recreation.
        Upload test = mListener.getCurrentUploadTest();
        if (test != null) {
            setString(mServer, test.getServer());
            setInt(mPort, test.getPort());
            setInt(mThreadCount, test.getThreadCount());
            setInt(mPrepareBytes, test.getPrepareMaxBytes());
            setInt(mPrepareTime, test.getPrepareMaxTime());
            setInt(mTestBytes, test.getTestMaxBytes());
            setInt(mTestTime, test.getTestMaxTime());
            setInt(mChunk, test.getChunk());
            setInt(mPostLength, test.getPostLength());
        } else {
            setString(mServer, "speedtest.example");
            setInt(mPort, 80);
            setInt(mThreadCount, 1);
            setInt(mPrepareBytes, 1000);
            // 5 * 1000 fills the field with 5000, and the test-time field gets the same.
            setInt(mPrepareTime, 5 * 1000);
            setInt(mTestBytes, 10000);
            setInt(mTestTime, 5 * 1000);
            // The default chunk is 1000 here, against 100000 on the download screen.
            setInt(mChunk, 1000);
            setInt(mPostLength, 10000);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnDataListener) activity;
        } catch (ClassCastException e) {
            // A host without the interface fails right at attach, and the activity's name appears
            // in the message.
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
     * Called from the base class's start click. Every field is read again, and unparseable numbers
     * arrive as 0 through getInt.
     */
    protected void createTest() {
        Upload test = new Upload();
        test.setServer(getString(mServer));
        test.setPort(getInt(mPort));
        test.setThreadCount(getInt(mThreadCount));
        test.setPrepareMaxBytes(getInt(mPrepareBytes));
        test.setPrepareMaxTime(getInt(mPrepareTime));
        test.setTestMaxBytes(getInt(mTestBytes));
        test.setTestMaxTime(getInt(mTestTime));
        test.setChunk(getInt(mChunk));
        test.setPostLength(getInt(mPostLength));
        mListener.onStartTestRequested(test);
    }

    @Override
    protected Test getCurrentTest() {
        // With no current upload this returns null, and the base summary then reads "No test
        // data".
        Upload test = mListener.getCurrentUploadTest();
        return test == null ? null : test.getTest();
    }
}
