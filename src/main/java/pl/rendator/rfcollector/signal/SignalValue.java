/*
 * Holds one named reading: a raw value, a converted value, an optional unit and label, and the raw
 * value that marks the reading as unknown. The setters replace raw, converted and label together.
 * toString renders either Name: N/A or Name: raw (label-or-value unit), each ending in a newline.
 */
package pl.rendator.rfcollector.signal;

public class SignalValue<TRaw, T> {

    private static final String UNKNOWN_VALUE = "N/A";

    private TRaw mRawValue;
    private TRaw mUnknownRawValue;
    private T mValue;
    private String mName;
    private String mUnit;
    private String mStringValue;

    public SignalValue(String name, String unit, TRaw unknownRawValue) {
        mName = name;
        mUnit = unit;
        mUnknownRawValue = unknownRawValue;
        mStringValue = null;
    }

    public T getValue() {
        return mValue;
    }

    /**
     * A null raw value is reported as the unknown value, so null comes back only if the unknown
     * value is null.
     */
    public TRaw getRawValue() {
        return mRawValue == null ? mUnknownRawValue : mRawValue;
    }

    public void setRawValue(TRaw rawValue, T value) {
        setRawValueEx(rawValue, value, null);
    }

    public void setRawValueEx(TRaw rawValue, T value, String stringValue) {
        mRawValue = rawValue;
        mValue = value;
        mStringValue = stringValue;
    }


    /**
     * equals is called on the stored value, never on the marker, so a null unknown marker is
     * allowed.
     */
    public boolean isUnknown() {
        return mRawValue == null || mRawValue.equals(mUnknownRawValue);
    }


    public TRaw getUnknownValue() {
        return mUnknownRawValue;
    }

    /**
     * Only the raw value is reset; the old converted value and label stay, but toString no longer
     * shows them.
     */
    public void setUnknown() {
        mRawValue = mUnknownRawValue;
    }

    public String getName() {
        return mName;
    }

    public String getUnit() {
        return mUnit;
    }

    @Override
    public String toString() {
        return isUnknown() ?
                formatUnknown(getName()) :
                mStringValue != null ?
                        format(getName(), getRawValue().toString(), mStringValue, getUnit()) :
                        format(getName(), getRawValue().toString(), getValue().toString(), getUnit());
    }

    public static String formatUnknown(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(name).append(": ");
        builder.append(UNKNOWN_VALUE).append("\n");
        return builder.toString();
    }

    /**
     * With a null unit, the space and unit are left out: Network Type, 13, LTE, null gives Network
     * Type: 13 (LTE) and a newline.
     */
    public static String format(String name, String rawValue, String value, String unit) {
        StringBuilder builder = new StringBuilder();
        builder.append(name).append(": ");
        builder.append(rawValue);
        builder.append(" (").append(value);
        if (unit != null) {
            builder.append(" ").append(unit);
        }
        builder.append(")\n");
        return builder.toString();
    }
}
