/*
 * Screen for setting up and starting a latency test, with six input fields for server, port,
 * count, step time, step timeout and overall timeout. On view creation, the fields show either the
 * host's current Latency settings or fixed starting values. On a start click, createTest copies
 * the fields into a new Latency and hands it to the host through OnDataListener. The base class
 * then shows that test's state, using the Test that getCurrentTest unwraps.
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
import pl.rendator.rfcollector.parse.Latency;

/**
 * Latency Fragment.
 */
public class LatencyFragment extends BaseTestFragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; both prefill and test start depend
     * on it.
     */
    private OnDataListener mListener;

    private EditText mServer;
    private EditText mPort;
    private EditText mCount;
    private EditText mStep;
    private EditText mStepTimeout;
    private EditText mTimeout;

    /**
     * Implemented by the host activity, which receives new latency tests and reports the current
     * one.
     */
    public interface OnDataListener {
        public boolean onStartTestRequested(Latency test);
        public Latency getCurrentLatencyTest();
    }

    public static LatencyFragment newInstance() {
        LatencyFragment fragment = new LatencyFragment();
        initInstance(fragment);
        return fragment;
    }

    public LatencyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latency, container, false);
        super.onCreateView((TextView) view.findViewById(R.id.text), (Button) view.findViewById(R.id.start));
        mServer = (EditText) view.findViewById(R.id.serverEdit);
        mPort = (EditText) view.findViewById(R.id.portEdit);
        mCount = (EditText) view.findViewById(R.id.countEdit);
        mStep = (EditText) view.findViewById(R.id.stepTimeEdit);
        mStepTimeout = (EditText) view.findViewById(R.id.stepTimeoutEdit);
        mTimeout = (EditText) view.findViewById(R.id.timeoutEdit);

        // Works because onAttach, which sets mListener, runs before onCreateView. An existing
        // test's values take priority over the defaults below.
        Latency test = mListener.getCurrentLatencyTest();
        if (test != null) {
            setString(mServer, test.getServer());
            setInt(mPort, test.getPort());
            setInt(mCount, test.getCount());
            setInt(mStep, test.getStepTime());
            setInt(mStepTimeout, test.getStepTimeout());
            setInt(mTimeout, test.getTimeout());
        } else {
            setString(mServer, "203.0.113.10");
            setInt(mPort, 5005);
            setInt(mCount, 10);
            setInt(mStep, 1000);
            // 5 * 1000 and 60 * 1000 put 5000 and 60000 into the step-timeout and timeout fields.
            setInt(mStepTimeout, 5 * 1000);
            setInt(mTimeout, 60 * 1000);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnDataListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time with the activity's name when the host does not implement
            // OnDataListener.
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
     * Runs on the base class's start click. Any numeric field that does not parse becomes 0
     * through getInt.
     */
    protected void createTest() {
        Latency test = new Latency();
        // Reads the text directly, which gives the same string getString would return.
        test.setServer(mServer.getText().toString());
        test.setPort(getInt(mPort));
        test.setCount(getInt(mCount));
        test.setStepTime(getInt(mStep));
        test.setStepTimeout(getInt(mStepTimeout));
        test.setTimeout(getInt(mTimeout));
        mListener.onStartTestRequested(test);
    }

    @Override
    protected Test getCurrentTest() {
        // Null when the host has no current latency test, so the summary falls back to "No test
        // data".
        Latency test = mListener.getCurrentLatencyTest();
        return test == null ? null : test.getTest();
    }
}
