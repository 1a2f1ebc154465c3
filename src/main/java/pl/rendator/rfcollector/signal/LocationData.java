/*
 * Holds a location fix as labelled values: the fix time, latitude, longitude and accuracy, each
 * starting from its constructor value. create(Location) copies these from an Android Location.
 * Given null, it returns an object with all values still at their defaults. toString concatenates
 * the four values in a fixed order.
 */
package pl.rendator.rfcollector.signal;

import android.location.Location;
import android.text.format.DateFormat;

public class LocationData {
    public static final String TAG = LocationData.class.getSimpleName();

    private RawSignalValue<Long> mDate = new RawSignalValue<Long>("Fix date", null, 0L);
    private RawSignalValue<Double> mLatitude = new RawSignalValue<>("Latitude", "deg", 999.0);
    private RawSignalValue<Double> mLongitude = new RawSignalValue<>("Longitude", "deg", 999.0);
    private RawSignalValue<Integer> mAccuracy = new RawSignalValue<>("Accuracy", "m", -1);

    private LocationData() {
    }

    public RawSignalValue<Long> getDate() {
        return mDate;
    }

    public RawSignalValue<Double> getLatitude() {
        return mLatitude;
    }

    public RawSignalValue<Double> getLongitude() {
        return mLongitude;
    }

    public RawSignalValue<Integer> getAccuracy() {
        return mAccuracy;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb
                .append(mDate)
                .append(mLatitude)
                .append(mLongitude)
                .append(mAccuracy);

        return sb.toString();
    }

    public static LocationData create() {
        return new LocationData();
    }

    public static LocationData create(Location location) {
        final LocationData newData = new LocationData();

        if (location != null) {
            // The time is kept both as epoch milliseconds and as a formatted local date string for
            // display.
            newData.mDate.setRawValueEx(location.getTime(), DateFormat.format("yyyy-MM-dd kk:mm:ss", location.getTime()).toString());
            newData.mLatitude.setRawValue(location.getLatitude());
            newData.mLongitude.setRawValue(location.getLongitude());
            if (location.hasAccuracy()) {
                // The float accuracy in metres is truncated toward zero by the int cast, so 12.9
                // becomes 12.
                newData.mAccuracy.setRawValue((int) location.getAccuracy());
            } else {
                // A fix without accuracy is marked unknown explicitly rather than left at its
                // constructor value.
                newData.mAccuracy.setUnknown();
            }
        }

        return newData;
    }
}
