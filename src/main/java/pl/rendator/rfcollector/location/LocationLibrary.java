package pl.rendator.rfcollector.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Wraps LocationManager updates, keeps the best fix seen so far and announces each accepted fix by
 * local broadcast.
 */
public class LocationLibrary {

    public enum State {
        OFF,
        LOW_ACCURACY,
        HIGH_ACCURACY
    }

    public static final String NOTIFICATION_NEW_DATA = "newLocationData";
    public static final String ACQUIRED_DATE = "date";

    public static final String TAG = LocationLibrary.class.getSimpleName();

    private LocationManager mLocationManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private State mState;
    private Location mLastLocation;
    /**
     * Window in milliseconds: fixes more than this apart are judged by age alone, ignoring
     * accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int HIGH_ACCURACY_INTERVAL = 1000;
    /**
     * 60 * 1000 = 60000 ms, so low accuracy mode asks network and GPS for a fix at most once a
     * minute.
     */
    private static final int LOW_ACCURACY_INTERVAL = 60 * HIGH_ACCURACY_INTERVAL;
    /**
     * One listener is shared by every provider, so a single removeUpdates call detaches all of
     * them.
     */
    final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public LocationLibrary(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        mLastLocation = null;
        mState = State.OFF;
    }

    private void updateLocation(Location newLocation) {
        // The null guard below only protects the broadcast; a null fix would already fail inside
        // isBetterLocation once a last location exists.
        if (isBetterLocation(newLocation, mLastLocation)) {
            mLastLocation = newLocation;
            if (newLocation != null) {
                publishNewData(newLocation.getTime());
            }
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Only the first fix reaches here with a null current best; later calls always compare
        // against a stored fix.
        if (currentBestLocation == null)
            // A new location is always better than no location
            return true;

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because a user has likely moved
        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            // If the new location is more than two minutes older, it must be worse
            return false;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: 250 m against 40 m gives 210, which rejects the fix even when it is newer and
        // from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            // Newer and no worse: an equal accuracy radius is accepted here.
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Switching modes drops the old registrations first so the two modes never run together;
     * asking again for the mode already running returns early.
     */
    public void start(boolean highAccuracy) {
        if (mState == State.HIGH_ACCURACY) {
            if (highAccuracy) {
                return;
            }
            mLocationManager.removeUpdates(mLocationListener);
        } else if (mState == State.LOW_ACCURACY) {
            if (!highAccuracy) {
                return;
            }
            mLocationManager.removeUpdates(mLocationListener);
        }

        // In both modes, repeated fixes from several providers meet the same listener, and
        // isBetterLocation decides which one is kept.
        if (highAccuracy) {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, HIGH_ACCURACY_INTERVAL, 1,
                    mLocationListener);
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, HIGH_ACCURACY_INTERVAL, 1,
                    mLocationListener);
        } else {
            // The passive provider only receives fixes other apps asked for, so the short interval
            // and 1 m distance cost no extra power.
            mLocationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, HIGH_ACCURACY_INTERVAL, 1, mLocationListener);
            // A 100 m minimum distance means these providers stay silent while the device stays
            // put.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOW_ACCURACY_INTERVAL, 100, mLocationListener);
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOW_ACCURACY_INTERVAL, 100, mLocationListener);
        }
        mState = highAccuracy ? State.HIGH_ACCURACY : State.LOW_ACCURACY;
    }

    /**
     * Sets mState back to OFF, so a later start in either mode registers again.
     */
    public void stop() {
        mLocationManager.removeUpdates(mLocationListener);
        mState = State.OFF;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * Only the fix time is sent; receivers read the fix itself through getLastLocation.
     */
    private void publishNewData(long acquiredDate) {
        Intent intent = new Intent(LocationLibrary.NOTIFICATION_NEW_DATA);

        // Adds data to the Intent
        intent.putExtra(LocationLibrary.ACQUIRED_DATE,
                acquiredDate);

        // Broadcasts the Intent to receivers in this app.
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
