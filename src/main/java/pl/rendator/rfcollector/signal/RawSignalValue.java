/*
 * Specializes SignalValue for readings whose raw and converted values are the same object, so the
 * setters store one value in both slots, and setRawValue clears any label.
 */
package pl.rendator.rfcollector.signal;

public class RawSignalValue<TRaw> extends SignalValue<TRaw, TRaw> {

    public RawSignalValue(String name, String unit, TRaw unknownRawValue) {
        super(name, unit, unknownRawValue);
    }

    public void setRawValueEx(TRaw rawValue, String stringValue) {
        setRawValueEx(rawValue, rawValue, stringValue);
    }

    public void setRawValue(TRaw rawValue) {
        setRawValueEx(rawValue, null);
    }
}
