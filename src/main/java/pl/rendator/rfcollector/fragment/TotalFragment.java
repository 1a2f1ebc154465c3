/*
 * Dashboard that shows collected-data counters, the app version and the login state, and forwards
 * submit and reset clicks to the host. The host activity supplies every number through
 * OnDataListener, and showSummary reads them again on each call. The Parse current user decides
 * whether the login section or the user section is visible. Login and sign-up buttons open their
 * activities, and logout ends the Parse session and redraws. A local receiver for the "newGsmData"
 * action is registered in onAttach and removed in onDetach, and each broadcast triggers a full
 * redraw.
 */
package pl.rendator.rfcollector.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import pl.rendator.rfcollector.R;
import pl.rendator.rfcollector.user.LoginActivity;
import pl.rendator.rfcollector.user.SignUpActivity;

public class TotalFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach; every counter, the version text and the submit and
     * reset actions come from it.
     */
    private OnDataListener mListener;

    private TextView mMeasurementsCount;
    private TextView mLatencyTestsCount;
    private TextView mDownloadTestsCount;
    private TextView mUploadTestsCount;
    private TextView mVersion;
    private Button   mSubmit;
    private Button   mReset;

    private ViewGroup mLoginSection;
    private Button mLogin;
    private Button mSignup;

    private ViewGroup mUserSection;
    private Button mLogout;
    private TextView mUser;

    /**
     * Built together with the fragment, so the same instance is registered in onAttach and
     * unregistered in onDetach.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast refreshes the whole summary.
            showSummary();
        }
    };


    /**
     * Gives the fragment an empty argument Bundle before returning it.
     */
    public static TotalFragment newInstance() {
        TotalFragment fragment = new TotalFragment();
        // Pass parameters using bundle.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity implements this. The fragment only displays these values and forwards the
     * submit and reset clicks.
     */
    public interface OnDataListener {
        public long measurementsCount();

        public int latencyTestsCount();

        public int downloadTestsCount();

        public int uploadTestsCount();

        public void onSubmitRequested();

        public void onResetRequested();

        public String versionName();
    }

    public TotalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_total, container, false);
        mMeasurementsCount = (TextView) view.findViewById(R.id.measurementsCount);
        mLatencyTestsCount = (TextView) view.findViewById(R.id.latencyTestsCount);
        mDownloadTestsCount = (TextView) view.findViewById(R.id.downloadTestsCount);
        mUploadTestsCount = (TextView) view.findViewById(R.id.uploadTestsCount);
        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions are left entirely to the host. The counters change on screen only
                // at the next showSummary, for example on a "newGsmData" broadcast or in onResume.
                mListener.onSubmitRequested();
            }
        });
        mReset = (Button) view.findViewById(R.id.reset);
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onResetRequested();
            }
        });

        mLoginSection = (ViewGroup) view.findViewById(R.id.loginSection);
        mLogin = (Button) view.findViewById(R.id.loginButton);
        mSignup = (Button) view.findViewById(R.id.signupButton);

        mUserSection = (ViewGroup) view.findViewById(R.id.userSection);
        mLogout = (Button) view.findViewById(R.id.logoutButton);
        mUser = (TextView) view.findViewById(R.id.userLabel);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen from the host activity. The user section updates when
                // onResume runs showSummary again after the return.
                startActivity(new Intent(TotalFragment.this.getActivity(), LoginActivity.class));
            }
        });

        mSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TotalFragment.this.getActivity(), SignUpActivity.class));
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the Parse session, then redraws at once so the login section replaces the
                // user section.
                ParseUser.logOut();
                showSummary();
            }
        });

        mVersion = (TextView) view.findViewById(R.id.versionLabel);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A missing user or an anonymous Parse user both count as logged out: the login section is
     * shown and the user section is hidden. A registered user's name is shown instead.
     * measurementsCount is a long and the other three counters are ints, so each uses its own
     * toString.
     */
    private void showSummary() {
        ParseUser cu = ParseUser.getCurrentUser();
        if (cu == null || ParseAnonymousUtils.isLinked(cu)) {
            mLoginSection.setVisibility(View.VISIBLE);
            mUserSection.setVisibility(View.GONE);
        } else {
            mLoginSection.setVisibility(View.GONE);
            mUserSection.setVisibility(View.VISIBLE);
            mUser.setText(cu.getUsername());
        }

        mMeasurementsCount.setText(Long.toString(mListener.measurementsCount()));
        mLatencyTestsCount.setText(Integer.toString(mListener.latencyTestsCount()));
        mDownloadTestsCount.setText(Integer.toString(mListener.downloadTestsCount()));
        mUploadTestsCount.setText(Integer.toString(mListener.uploadTestsCount()));
        mVersion.setText(mListener.versionName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDataListener");
        }
        // Registered after super.onAttach so that getActivity() returns the host; only broadcasts
        // with the "newGsmData" action reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("newGsmData")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the login state and counters on every resume, which covers coming back from
        // the login or sign-up screens.
        showSummary();
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while getActivity() still returns the host, and
        // clears the listener afterwards.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        mListener = null;
        super.onDetach();
    }
}
