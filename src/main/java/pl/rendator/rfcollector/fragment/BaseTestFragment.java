/*
 * Abstract base for test screens that turns a subclass's current Test into a status text and
 * redraws it when test broadcasts arrive. A subclass inflates its own layout and passes the
 * summary TextView and start Button to onCreateView(TextView, Button). A click on start then calls
 * the subclass's createTest and redraws at once. showSummary asks getCurrentTest for the Test and
 * formats it with getTestInfo. onResume registers a local receiver for the PROGRESS, START and END
 * test actions, and onPause removes it, so the text only updates while the fragment is resumed.
 */
package pl.rendator.rfcollector.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.rendator.rfcollector.check.Test;

/**
 * A fragment to configure and run test
 */
public abstract class BaseTestFragment extends Fragment {

    /**
     * Stays null until a subclass calls onCreateView(TextView, Button), so showSummary cannot run
     * before that call.
     */
    private TextView mText;
    private Button   mStart;

    /**
     * Non-null exactly while registered with LocalBroadcastManager: onResume creates and registers
     * it, and onPause unregisters and clears it.
     */
    private BroadcastReceiver mMessageReceiver;

    /**
     * Attaches an empty argument Bundle; the newInstance factory of each subclass calls this.
     */
    public static void initInstance(Fragment f) {
        Bundle args = new Bundle();
        f.setArguments(args);
    }

    public BaseTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Not a lifecycle override: subclasses call it from their own onCreateView after inflating,
     * and it only stores the views and wires the start click.
     */
    public void onCreateView(TextView text, Button start) {
        mText = text;
        mStart = start;
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createTest hands a new test to the host, and the summary is redrawn right away
                // instead of waiting for a START broadcast.
                createTest();
                showSummary();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Draws the current state on every resume, because broadcasts sent while paused were not
        // received.
        showSummary();

        // The null check stops a second registration if onResume runs again without an onPause in
        // between.
        if (mMessageReceiver == null) {
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showSummary();
                }
            };
            IntentFilter f = new IntentFilter();
            f.addAction("pl.rendator.rfcollector.test.PROGRESS");
            f.addAction("pl.rendator.rfcollector.test.START");
            f.addAction("pl.rendator.rfcollector.test.END");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver), f);
        }
    }

    @Override
    public void onPause() {
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onPause();
    }

    protected abstract void createTest();
    protected abstract Test getCurrentTest();

    protected void showSummary() {
        Test test = getCurrentTest();
        String info = getTestInfo(test);
        mText.setText(info);
    }

    /**
     * A null test gives "No test data". Otherwise the info and error lines come first. A finished,
     * successful test then adds "Finished: successful", the human-readable result and the JSON
     * result with no newline between the last two. An unfinished test adds a single "Progress: "
     * line instead.
     */
    private String getTestInfo(Test test) {
        if (test == null) {
            return "No test data";
        } else {
            StringBuilder result = new StringBuilder();
            result.append(test.getInfo()).append("\n");
            result.append(test.getError()).append("\n");
            if (test.isFinished()) {
                result.append("Finished: ");
                if (test.isSuccessful()) {
                    result.append("successful\n");
                    result.append(test.getHumanReadableResult());
                } else {
                    result.append("failed\n");
                    result.append(test.getError());
                }
                result.append(test.getJSONResult());
            } else {
                result.append("Progress: ").append(test.getProgress()).append("\n");
            }

            return result.toString();
        }
    }

    protected void setInt(EditText edit, int value) {
        edit.setText(String.valueOf(value));
    }

    /**
     * Returns 0 when the text is empty, is not a plain integer, or is out of int range: "80" gives
     * 80, while "", "8a", " 80" and "3000000000" all give 0.
     */
    protected int getInt(EditText edit) {
        int value = 0;
        try {
            value = Integer.parseInt(edit.getText().toString());
        } catch (NumberFormatException e) {
        }
        return value;
    }

    protected void setString(EditText edit, String value) {
        edit.setText(value);
    }

    protected String getString(EditText edit) {
        return edit.getText().toString();
    }
}
