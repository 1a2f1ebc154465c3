/*
 * Checks signal collection end to end. A GPS fix, a network country and a GSM cell are given to
 * the phone, then two signal changes are fed in. Each change must become a stored measurment row
 * that carries those values, and the Total count must rise with them. Two further tests check the
 * label of the strongest GSM bucket and how LocationLibrary registers and removes its location
 * listeners.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

import pl.rendator.rfcollector.database.MeasurmentDatabaseHelper;
import pl.rendator.rfcollector.location.LocationLibrary;
import pl.rendator.rfcollector.signal.GsmData;

public class CollectTest extends AppTest {

    @Test
    public void signalChangesAreStoredAndCountedOnTotal() {
        MainActivity activity = startApp();
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkCountryIso("pl");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.5);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered, and idle runs the app's listener, before any signal change
        // arrives, so both rows carry this position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        phone.setCellLocation(cell);

        phone.setSignalStrength(gsmSignal(-93));
        // Two changes are expected to give two rows. On the GSM ASU scale, -93 dBm maps to (−93 +
        // 113) / 2 = 10 and -73 dBm maps to 20, the values checked below.
        phone.setSignalStrength(gsmSignal(-73));
        idle();

        MeasurmentDatabaseHelper database = new MeasurmentDatabaseHelper(app);
        Cursor rows = database.getReadableDatabase().rawQuery(
                "select sigGsmSignalStrength, posLatitude, posLongitude, posAccuracy, netCountry, cellLac, cellCid"
                        + " from measurment order by _id", null);
        assertEquals(2, rows.getCount());
        int[] asu = {10, 20};
        // Rows are read in _id order, so the first row holds the first change.
        for (int i = 0; rows.moveToNext(); i++) {
            assertEquals(asu[i], rows.getInt(0));
            // A delta of 0 demands the exact coordinates.
            assertEquals(52.25, rows.getDouble(1), 0);
            assertEquals(21.5, rows.getDouble(2), 0);
            assertEquals(8, rows.getInt(3));
            assertEquals("pl", rows.getString(4));
            assertEquals(1234, rows.getInt(5));
            assertEquals(5678, rows.getInt(6));
        }
        rows.close();
        database.close();
        assertEquals("2", text(activity.findViewById(R.id.measurementsCount), R.id.measurementsCount));
    }

    /**
     * Builds a GSM-only signal strength with the given RSSI in dBm, a bit error rate of 0 and no
     * timing advance. Integer.MAX_VALUE is the platform's value for unavailable.
     */
    private static android.telephony.SignalStrength gsmSignal(int rssi) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE))).build();
    }

    @Test
    public void strongestSignalBucketIsLabelledAsAtLeastItsLevel() {
        // -51 dBm gives (−51 + 113) / 2 = 31, the top bucket, which is labelled as at least -51
        // dBm.
        assertEquals("GSM signal strength: 31 (>= -51 dBm)\n",
                GsmData.create(gsmSignal(-51)).getGsmSignalStrength().toString());
    }

    @Test
    public void locationLibrarySwitchesModesAndRestartsAfterStop() {
        grantPermissions();
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Built directly on the Application, with no activity started; only the permissions are
        // granted.
        LocationLibrary library = new LocationLibrary(app);

        // In slow mode there is a passive listener plus a GPS request every 60 s.
        library.start(false);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        assertEquals(60000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        // Fast mode drops the passive listener, and the first GPS request is now at a 1 s
        // interval.
        library.start(true);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
        assertEquals(1000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        library.stop();
        // After stop no listener of any provider is left, and a new start registers GPS again.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        library.start(true);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
