/*
 * Converts an Android SignalStrength into labelled values. CDMA and EVDO readings are copied as
 * reported, apart from CDMA Ec/Io, which is scaled from tenths of a dB. The GSM and LTE indexes go
 * through helpers that range-check them, map them to dBm, dB or percent, and mark anything out of
 * range as unknown. LTE readings are taken by reflection from the platform class's own fields,
 * looked up by name. A missing or non-integer field turns into null: strength, RSRQ and RSRP then
 * become unknown, while CQI and RSSNR store the null as is.
 */
package pl.rendator.rfcollector.signal;

import android.telephony.SignalStrength;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GsmData {
    public static final String TAG = GsmData.class.getSimpleName();

    private RawSignalValue<Integer> mCdmaDbm = new RawSignalValue<Integer>("CDMA RSSI", "dBm", -1);
    private SignalValue<Integer, Double> mCdmaEcio = new SignalValue<Integer, Double>("CDMA Ec/Io ", "dB", -1);
    private RawSignalValue<Integer> mEvdoDbm = new RawSignalValue<Integer>("EVDO RSSI", "dBm", -1);
    private RawSignalValue<Integer> mEvdoEcio = new RawSignalValue<Integer>("EVDO Ec/Io", "dB", -1);
    private RawSignalValue<Integer> mEvdoSnr = new RawSignalValue<Integer>("EVDO SNR", "dB", -1);

    private SignalValue<Integer, Integer> mGsmSignalStrength = new SignalValue<Integer, Integer>("GSM signal strength", "dBm", 99);
    private SignalValue<Integer, Double> mGsmBitErrorRate = new SignalValue<Integer, Double>("GSM bit error rate", "%", 99);
    private RawSignalValue<Boolean> mIsGSM = new RawSignalValue<Boolean>("Is GSM", null, null);

    private SignalValue<Integer, Integer> mLteSignalStrength = new SignalValue<Integer, Integer>("LTE signal strength", "dBm", 99);
    private RawSignalValue<Integer> mLteRssnr = new RawSignalValue<Integer>("LTE RSSNR", "?", -1);
    private SignalValue<Integer, Double> mLteRsrp = new SignalValue<Integer, Double>("LTE RSRP", "dB", -1);
    private SignalValue<Integer, Double> mLteRsrq = new SignalValue<Integer, Double>("LTE RSRQ", "dB", -1);
    private RawSignalValue<Integer> mLteCqi = new RawSignalValue<Integer>("LTE CQI", "?", -1);

    /**
     * Instances come only from the create factories. create() leaves every value at its
     * constructor default.
     */
    private GsmData() {
    }

    public RawSignalValue<Integer> getCdmaDbm() {
        return mCdmaDbm;
    }

    public SignalValue<Integer, Double> getCdmaEcio() {
        return mCdmaEcio;
    }

    public RawSignalValue<Integer> getEvdoDbm() {
        return mEvdoDbm;
    }

    public RawSignalValue<Integer> getEvdoEcio() {
        return mEvdoEcio;
    }

    public RawSignalValue<Integer> getEvdoSnr() {
        return mEvdoSnr;
    }

    public SignalValue<Integer, Integer> getGsmSignalStrength() {
        return mGsmSignalStrength;
    }

    public SignalValue<Integer, Double> getGsmBitErrorRate() {
        return mGsmBitErrorRate;
    }

    public RawSignalValue<Boolean> getIsGSM() {
        return mIsGSM;
    }

    public SignalValue<Integer, Integer> getLteSignalStrength() {
        return mLteSignalStrength;
    }

    public RawSignalValue<Integer> getLteRssnr() {
        return mLteRssnr;
    }

    public SignalValue<Integer, Double> getLteRsrp() {
        return mLteRsrp;
    }

    public SignalValue<Integer, Double> getLteRsrq() {
        return mLteRsrq;
    }

    public RawSignalValue<Integer> getLteCqi() {
        return mLteCqi;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb
                .append(mCdmaDbm)
                .append(mCdmaEcio);
        sb
                .append(mEvdoDbm)
                .append(mEvdoEcio)
                .append(mEvdoSnr);
        sb
                .append(mGsmSignalStrength)
                .append(mGsmBitErrorRate)
                .append(mIsGSM);
        sb
                .append(mLteSignalStrength)
                .append(mLteRsrp)
                .append(mLteRsrq)
                .append(mLteRssnr)
                .append(mLteCqi);

        return sb.toString();
    }

    public static GsmData create() {
        return new GsmData();
    }

    public static GsmData create(SignalStrength gsmStrength) {
        final GsmData newData = new GsmData();

        newData.mCdmaDbm.setRawValue(gsmStrength.getCdmaDbm());
        // The platform reports Ec/Io in tenths of a dB, so -75 is stored raw and shown as -7.5.
        newData.mCdmaEcio.setRawValue(gsmStrength.getCdmaEcio(), gsmStrength.getCdmaEcio() / 10.0);
        newData.mEvdoDbm.setRawValue(gsmStrength.getEvdoDbm());
        newData.mEvdoEcio.setRawValue(gsmStrength.getEvdoEcio());
        newData.mEvdoSnr.setRawValue(gsmStrength.getEvdoSnr());
        setSignalStrength(gsmStrength.getGsmSignalStrength(), newData.mGsmSignalStrength);
        setBitErrorRate(gsmStrength, newData.mGsmBitErrorRate);
        newData.mIsGSM.setRawValue(gsmStrength.isGsm());


        // LTE values are read from the hidden fields of SignalStrength
        final Field[] fields = SignalStrength.class.getDeclaredFields();
        // Indexing by field name turns each LTE lookup below into a single map get.
        // getDeclaredFields covers only fields declared on SignalStrength itself, not those of any
        // superclass. A name that is absent on the running platform yields null from get.
        final Map<String, Field> fieldsMap = new HashMap<String, Field>();
        for (Field field : fields) {
            fieldsMap.put(field.getName(), field);
        }

        // The LTE strength index goes through the same 0..31 rule as GSM, so 99 or a null read
        // becomes unknown.
        setSignalStrength(getIntValue(fieldsMap.get("mLteSignalStrength"), gsmStrength), newData.mLteSignalStrength);

        // CQI and RSSNR are not range-checked. Whatever integer or null was read is stored
        // directly.
        newData.mLteCqi.setRawValue(getIntValue(fieldsMap.get("mLteCqi"), gsmStrength));
        newData.mLteRssnr.setRawValue(getIntValue(fieldsMap.get("mLteRssnr"), gsmStrength));

        setSignalRSRQ(getIntValue(fieldsMap.get("mLteRsrq"), gsmStrength), newData.mLteRsrq);
        setSignalRSRP(getIntValue(fieldsMap.get("mLteRsrp"), gsmStrength), newData.mLteRsrp);

        return newData;
    }

    /**
     * Returns null in three cases: the field is missing, its value is not an Integer, or reading
     * it throws. A failed read is logged rather than rethrown. An int field is boxed by Field.get,
     * so it passes the instanceof check.
     */
    private static Integer getIntValue(Field f, Object obj) {
        Integer value = null;
        if (f != null) {
            // Opens access to non-public fields. Without this, get would throw
            // IllegalAccessException for a private field.
            f.setAccessible(true);
            try {
                Object valueObj = f.get(obj);
                if (valueObj instanceof Integer) {
                    value = (Integer) valueObj;
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not get Field `" + f.getName() + "`.", e);
            }
        }

        return value;
    }

    /**
     * Valid range is 0..31. dBm = -113 + 2 * value, for example 10 gives -93 dBm; 31 is the top
     * bucket, -51 dBm or stronger, and is labelled ">= -51".
     */
    private static void setSignalStrength(Integer value, SignalValue<Integer, Integer> signal) {
        // A null read or an index such as 99 falls outside 0..31, so the value is marked unknown
        // and no dBm is computed.
        if ((value == null) || (value < 0) || (value > 31)) {
            signal.setUnknown();
            return;
        }

        final int mdbm = -113 + 2 * value;
        if (value == 31) {
            signal.setRawValueEx(value, mdbm, ">= -51");
        } else {
            signal.setRawValue(value, mdbm);
        }
    }

    /**
     * Maps the GSM bit-error-rate index 0..7 to a representative percentage and a bound label.
     */
    private static void setBitErrorRate(SignalStrength gsmStrength, SignalValue<Integer, Double> signal) {
        final int ber = gsmStrength.getGsmBitErrorRate();
        // Indexes outside 0..7, for example 99, become unknown.
        if ((ber < 0) || (ber > 7)) {
            signal.setUnknown();
            return;
        }

        double errorInPercent;
        String errorInPercentString;

        // Each index doubles the bound of the one before it. Index 3, for example, gives 1.13
        // percent and the label "< 1.6". Because of the range check above, the default branch is
        // reached only by 7.
        switch (ber) {
            case 0:
                errorInPercent = 0.14;
                errorInPercentString = "< 0.2";
                break;
            case 1:
                errorInPercent = 0.28;
                errorInPercentString = "< 0.4";
                break;
            case 2:
                errorInPercent = 0.57;
                errorInPercentString = "< 0.8";
                break;
            case 3:
                errorInPercent = 1.13;
                errorInPercentString = "< 1.6";
                break;
            case 4:
                errorInPercent = 2.26;
                errorInPercentString = "< 3.2";
                break;
            case 5:
                errorInPercent = 4.53;
                errorInPercentString = "< 6.4";
                break;
            case 6:
                errorInPercent = 9.05;
                errorInPercentString = "< 12.8";
                break;
            default:
                errorInPercent = 18.1;
                errorInPercentString = ">= 12.8";
        }
        signal.setRawValueEx(ber, errorInPercent, errorInPercentString);
    }

    /**
     * RSRQ index 0..34 maps to dB as (value - 39) / 2. For example, 20 gives -9.5 and 0 gives
     * -19.5.
     */
    private static void setSignalRSRQ(Integer value, SignalValue<Integer, Double> signal) {
        if ((value == null) || (value < 0) || (value > 34)) {
            signal.setUnknown();
            return;
        }

        double rsrqDb = (value - 39.0) / 2.0;

        // The top index 34 computes to -2.5 dB but is labelled ">= -3", since it covers every
        // stronger reading.
        if (value == 34) {
            signal.setRawValueEx(value, rsrqDb, ">= -3");
        } else {
            signal.setRawValue(value, rsrqDb);
        }
    }

    /**
     * RSRP index 0..97 maps to value - 140. For example, 50 gives -90. The top index 97 computes
     * to -43 but is labelled ">= -44".
     */
    private static void setSignalRSRP(Integer value, SignalValue<Integer, Double> signal) {
        if ((value == null) || (value < 0) || (value > 97)) {
            signal.setUnknown();
            return;
        }

        final double dBm = value - 140;
        if (value == 97) {
            signal.setRawValueEx(value, dBm, ">= -44");
        } else {
            signal.setRawValue(value, dBm);
        }
    }
}
