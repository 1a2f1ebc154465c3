/*
 * Snapshots the phone's telephony state. create(TelephonyManager) reads identity, network, SIM,
 * call and data values and stores each in its own RawSignalValue, adding a readable label where a
 * static lookup table or a second manager call supplies one. The tables turn TelephonyManager
 * integer codes into display names. Instances come only from the factories, expose their values
 * through getters, and toString joins every value's text into four line groups.
 */
package pl.rendator.rfcollector.signal;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class NetworkData {

    public static final String TAG = NetworkData.class.getSimpleName();

    /**
     * Lookup tables from TelephonyManager integer codes to display names, filled once in the
     * static block and read by create(TelephonyManager); a code with no entry yields a null label.
     */
    public static final SparseArray<String> NETWORK_TYPE_NAME;
    public static final SparseArray<String> DATA_ACTIVITY_NAME;
    public static final SparseArray<String> DATA_CONNECTION_STATE_NAME;
    public static final SparseArray<String> CALL_STATE_NAME;

    static {
        // The capacity of 16 covers codes 0 through 15; any network type code outside those has no
        // entry.
        NETWORK_TYPE_NAME = new SparseArray<String>(16);

        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");                  // 1
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");                  // 2
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");                  // 3
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");                  // 4
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");              // 5
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");              // 6
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");                // 7
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");                // 8
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");                // 9
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");                  // 10
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");                  // 11
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");              // 12
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");                    // 13
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");                // 14
        NETWORK_TYPE_NAME.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");                // 15

        DATA_ACTIVITY_NAME = new SparseArray<String>(5);
        DATA_ACTIVITY_NAME.put(TelephonyManager.DATA_ACTIVITY_NONE, "None");           // 0
        DATA_ACTIVITY_NAME.put(TelephonyManager.DATA_ACTIVITY_IN, "In");               // 1
        DATA_ACTIVITY_NAME.put(TelephonyManager.DATA_ACTIVITY_OUT, "Out");             // 2
        DATA_ACTIVITY_NAME.put(TelephonyManager.DATA_ACTIVITY_INOUT, "In/Out");        // 3
        DATA_ACTIVITY_NAME.put(TelephonyManager.DATA_ACTIVITY_DORMANT, "Dormant");     // 4

        DATA_CONNECTION_STATE_NAME = new SparseArray<String>(4);
        DATA_CONNECTION_STATE_NAME.put(TelephonyManager.DATA_DISCONNECTED, "Disconnected");   // 0
        DATA_CONNECTION_STATE_NAME.put(TelephonyManager.DATA_CONNECTING, "Connecting");       // 1
        DATA_CONNECTION_STATE_NAME.put(TelephonyManager.DATA_CONNECTED, "Connected");         // 2
        DATA_CONNECTION_STATE_NAME.put(TelephonyManager.DATA_SUSPENDED, "Suspended");         // 3

        CALL_STATE_NAME = new SparseArray<String>(3);
        CALL_STATE_NAME.put(TelephonyManager.CALL_STATE_IDLE, "Idle");                          // 0
        CALL_STATE_NAME.put(TelephonyManager.CALL_STATE_OFFHOOK, "Off-hook");                   // 2
        CALL_STATE_NAME.put(TelephonyManager.CALL_STATE_RINGING, "Ringing");                    // 1
    }

    /**
     * Each field pairs a display name with the raw value that counts as unknown; the string fields
     * use null, so they read as unknown only while no non-null value has been stored.
     */
    private RawSignalValue<String> mSubscriberId = new RawSignalValue<String>("Subscriber Id", null, null);
    private RawSignalValue<String> mDeviceId = new RawSignalValue<String>("Device Id", null, null);
    private RawSignalValue<String> mDeviceSoftwareVersion = new RawSignalValue<String>("Device Software Version", null, null);
    private RawSignalValue<String> mNetworkCountryIso = new RawSignalValue<String>("Network Country Iso", null, null);
    private RawSignalValue<String> mNetworkOperator = new RawSignalValue<String>("Network Operator", null, null);
    /**
     * 0 is NETWORK_TYPE_UNKNOWN, so a reported type of 0 prints as N/A rather than as UNKNOWN.
     */
    private RawSignalValue<Integer> mNetworkType = new RawSignalValue<Integer>("Network Type", null, 0);
    private RawSignalValue<Boolean> mIsRoaming = new RawSignalValue<Boolean>("Is Roaming", null, null);
    private RawSignalValue<String> mSimCountryIso = new RawSignalValue<String>("Sim Country Iso", null, null);
    private RawSignalValue<String> mSimOperator = new RawSignalValue<String>("Sim Operator", null, null);
    private RawSignalValue<String> mLine1Number = new RawSignalValue<String>("Line 1 Number", null, null);
    /**
     * -1 lies outside the TelephonyManager codes in the tables, so any stored state, including
     * idle 0, counts as known; only a fresh instance, or one reset with setUnknown, prints N/A for
     * these three.
     */
    private RawSignalValue<Integer> mCallState = new RawSignalValue<Integer>("Call State", null, -1);
    private RawSignalValue<Integer> mDataActivity = new RawSignalValue<Integer>("Data Activity", null, -1);
    private RawSignalValue<Integer> mDataState = new RawSignalValue<Integer>("Data State", null, -1);

    /**
     * Private so that instances come only from the two create factories.
     */
    private NetworkData() {}

    /**
     * The getters hand out the stored RawSignalValue objects themselves, so a caller that sets or
     * resets one changes this snapshot.
     */
    public RawSignalValue<String> getSubscriberId() {
        return mSubscriberId;
    }

    public RawSignalValue<String> getDeviceId() {
        return mDeviceId;
    }

    public RawSignalValue<String> getDeviceSoftwareVersion() {
        return mDeviceSoftwareVersion;
    }

    public RawSignalValue<String> getNetworkCountryIso() {
        return mNetworkCountryIso;
    }

    public RawSignalValue<String> getNetworkOperator() {
        return mNetworkOperator;
    }

    public RawSignalValue<Integer> getNetworkType() {
        return mNetworkType;
    }

    public RawSignalValue<Boolean> getIsRoaming() {
        return mIsRoaming;
    }

    public RawSignalValue<String> getSimCountryIso() {
        return mSimCountryIso;
    }

    public RawSignalValue<String> getSimOperator() {
        return mSimOperator;
    }

    public RawSignalValue<String> getLine1Number() {
        return mLine1Number;
    }

    public RawSignalValue<Integer> getCallState() {
        return mCallState;
    }

    public RawSignalValue<Integer> getDataActivity() {
        return mDataActivity;
    }

    public RawSignalValue<Integer> getDataState() {
        return mDataState;
    }

    /**
     * Each value's text already ends in a newline, and an extra newline follows each of the first
     * three groups, so the output shows four blocks separated by blank lines.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(mNetworkCountryIso).append(mNetworkOperator).append(mNetworkType).append(mIsRoaming).append("\n");
        builder.append(mSubscriberId).append(mDeviceId).append(mDeviceSoftwareVersion) .append("\n");
        builder.append(mSimCountryIso).append(mSimOperator).append(mLine1Number).append("\n");
        builder.append(mCallState).append(mDataActivity).append(mDataState);

        return builder.toString();
    }

    /**
     * Every value starts with a null raw value, so this snapshot prints N/A for each one.
     */
    public static NetworkData create() {
        return new NetworkData();
    }

    /**
     * Reads every value from tm once; the stored values do not follow later changes, so a fresh
     * reading needs a new call.
     */
    public static NetworkData create(final TelephonyManager tm) {

        NetworkData newData = new NetworkData();

        newData.mSubscriberId.setRawValue(tm.getSubscriberId());
        newData.mDeviceId.setRawValue(tm.getDeviceId());
        newData.mDeviceSoftwareVersion.setRawValue(tm.getDeviceSoftwareVersion());

        newData.mNetworkCountryIso.setRawValue(tm.getNetworkCountryIso());
        // The numeric operator code stays the raw value and the operator name becomes the label,
        // giving output in the form code (name).
        newData.mNetworkOperator.setRawValueEx(tm.getNetworkOperator(), tm.getNetworkOperatorName());
        // A type code missing from NETWORK_TYPE_NAME gives a null label, so toString falls back to
        // the number itself: 18 prints as Network Type: 18 (18), while 13 prints as Network Type:
        // 13 (LTE).
        newData.mNetworkType.setRawValueEx(tm.getNetworkType(), NETWORK_TYPE_NAME.get(tm.getNetworkType()));
        // The autoboxed boolean is never null, and null is the unknown value, so roaming always
        // prints as known, for example Is Roaming: false (false).
        newData.mIsRoaming.setRawValue(tm.isNetworkRoaming());

        newData.mSimCountryIso.setRawValue(tm.getSimCountryIso());
        newData.mSimOperator.setRawValueEx(tm.getSimOperator(), tm.getSimOperatorName());
        newData.mLine1Number.setRawValue(tm.getLine1Number());

        // Call state 1 finds Ringing in the table and prints as Call State: 1 (Ringing).
        newData.mCallState.setRawValueEx(tm.getCallState(), CALL_STATE_NAME.get(tm.getCallState()));
        newData.mDataActivity.setRawValueEx(tm.getDataActivity(), DATA_ACTIVITY_NAME.get(tm.getDataActivity()));
        newData.mDataState.setRawValueEx(tm.getDataState(), DATA_CONNECTION_STATE_NAME.get(tm.getDataState()));
        return newData;
    }
}
