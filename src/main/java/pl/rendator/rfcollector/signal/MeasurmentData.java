/*
 * Groups everything acquired at one moment: a timestamp plus location, signal, cell and network
 * snapshots. The constructor fills signals, cell and network with empty defaults but leaves
 * location null. getLocation may therefore return null until setLocation is called, and toString
 * prints "N/A" in that case. Each setter replaces its whole sub-object with one built fresh from
 * the given platform object. Nothing is merged with the earlier snapshot.
 */
package pl.rendator.rfcollector.signal;

import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

public class MeasurmentData {

    private LocationData mLocation;
    private long mAcquiredDate;
    private GsmData mSignals;
    private CellData mCell;
    private NetworkData mNetwork;

    /**
     * date is the acquisition time in epoch milliseconds. toString formats it the same way as the
     * location fix time.
     */
    public MeasurmentData(long date) {
        mAcquiredDate = date;
        mSignals = GsmData.create();
        mCell = CellData.create();
        mNetwork = NetworkData.create();
    }

    public long getAcquiredDate() {
        return mAcquiredDate;
    }

    public GsmData getSignals() {
        return mSignals;
    }

    public void setSignals(SignalStrength signalStrength) {
        mSignals = GsmData.create(signalStrength);
    }

    public CellData getCell() {
        return mCell;
    }

    public void setCell(CellLocation location) {
        mCell = CellData.create(location);
    }

    public LocationData getLocation() {
        return mLocation;
    }

    /**
     * Passing null still produces a non-null LocationData with default values. This differs from
     * never calling the setter, which leaves the field null.
     */
    public void setLocation(Location location) {
        mLocation = LocationData.create(location);
    }

    public NetworkData getNetwork() {
        return mNetwork;
    }

    public void setNetwork(TelephonyManager telephonyManager) {
        mNetwork = NetworkData.create(telephonyManager);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ACQUIRED: ").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", mAcquiredDate)).append("\n");

        sb.append("\nLOCATION: \n\n");
        // Location is the only part that can be null, so it is the only one checked before
        // printing.
        if (mLocation == null) {
            sb.append("N/A");
        } else {
            sb.append(mLocation.toString());
        }

        sb.append("\nNETWORK\n\n").append(mNetwork.toString());
        sb.append("\nSIGNAL\n\n").append(mSignals.toString());
        sb.append("\nCELL\n\n").append(mCell.toString());

        return sb.toString();
    }
}
