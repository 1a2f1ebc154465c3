/*
 * Writes measurements to the database: the constructor only creates the helper, open() obtains a
 * writable database, and addMeasurment turns one snapshot of network, location, cell and signal
 * data into a single row of the measurment table, keyed by MeasurmentTable's column names. Calls
 * must run open() before addMeasurment or getRawDatabase, and close() afterwards releases the
 * database through the helper.
 */
package pl.rendator.rfcollector.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import pl.rendator.rfcollector.signal.CellData;
import pl.rendator.rfcollector.signal.GsmData;
import pl.rendator.rfcollector.signal.LocationData;
import pl.rendator.rfcollector.signal.NetworkData;

public class MeasurmentDataSource {

	private MeasurmentDatabaseHelper dbHelper;
	/**
	 * Null until open() runs; addMeasurment calls insert on it, so calling that earlier throws
	 * NullPointerException.
	 */
	private SQLiteDatabase database;

	public MeasurmentDataSource(Context context) {
		dbHelper = new MeasurmentDatabaseHelper(context);
		database = null;
	}

	/**
	 * Hands out the same database object used for inserts, for callers that run their own queries;
	 * returns null before open().
	 */
	public SQLiteDatabase getRawDatabase() {
		return database;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper rather than through the database field, which keeps its reference;
	 * open() must be called again before further inserts.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Fills one ContentValues with every data column except _id, which the table's autoincrement
	 * key assigns, and inserts it; the result is SQLiteDatabase.insert's row id, or -1 when the
	 * insert fails. All four data objects are dereferenced, so none may be null.
	 */
	public long addMeasurment(long date, NetworkData nd, LocationData ld, CellData cd, GsmData gd) {
		ContentValues values = new ContentValues();
		// The date argument fills the not-null date column; the position date stored beside it
		// comes from the location data instead.
		values.put(MeasurmentTable.COLUMN_DATE.getName(), date);

		values.put(MeasurmentTable.COLUMN_POS_DATE.getName(), ld.getDate().getRawValue());
		values.put(MeasurmentTable.COLUMN_POS_LATITUDE.getName(), ld.getLatitude().getRawValue());
		values.put(MeasurmentTable.COLUMN_POS_LONGITUDE.getName(), ld.getLongitude().getRawValue());
		values.put(MeasurmentTable.COLUMN_POS_ACCURACY.getName(), ld.getAccuracy().getRawValue());

		// Country and operator are stored as strings; the country's column is text, the
		// operator's is declared integer, where SQLite type affinity keeps non-numeric text as text.
		values.put(MeasurmentTable.COLUMN_NETWORK_COUNTRY.getName(), nd.getNetworkCountryIso().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_OPERATOR.getName(), nd.getNetworkOperator().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_TYPE.getName(), nd.getNetworkType().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_IS_ROAMING.getName(), nd.getIsRoaming().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_CALL_STATE.getName(), nd.getCallState().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_DATA_ACTIVITY.getName(), nd.getDataActivity().getRawValue());
		values.put(MeasurmentTable.COLUMN_NETWORK_DATA_STATE.getName(), nd.getDataState().getRawValue());

		values.put(MeasurmentTable.COLUMN_SIGNAL_CDMA_DBM.getName(), gd.getCdmaDbm().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_CDMA_ECIO.getName(), gd.getCdmaEcio().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_EVDO_DBM.getName(), gd.getEvdoDbm().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_EVDO_ECIO.getName(), gd.getEvdoEcio().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_EVDO_SNR.getName(), gd.getEvdoSnr().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_GSM_SIGNAL_STRENGTH.getName(), gd.getGsmSignalStrength().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_GSM_BIT_ERROR_RATE.getName(), gd.getGsmBitErrorRate().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_IS_GSM.getName(), gd.getIsGSM().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_LTE_SIGNAL_STRENGTH.getName(), gd.getLteSignalStrength().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_LTE_CQI.getName(), gd.getLteCqi().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_LTE_RSRP.getName(), gd.getLteRsrp().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_LTE_RSRQ.getName(), gd.getLteRsrq().getRawValue());
		values.put(MeasurmentTable.COLUMN_SIGNAL_LTE_RSSNR.getName(), gd.getLteRssnr().getRawValue());

		values.put(MeasurmentTable.COLUMN_CELL_IS_GSM.getName(), cd.getIsGsm().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_CID.getName(), cd.getCid().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_LAC.getName(), cd.getLac().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_PSC.getName(), cd.getPsc().getRawValue());

		values.put(MeasurmentTable.COLUMN_CELL_IS_CDMA.getName(), cd.getIsCdma().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_BASE_STATION_ID.getName(), cd.getBaseStationId().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_NETWORK_ID.getName(), cd.getNetworkid().getRawValue());
		values.put(MeasurmentTable.COLUMN_CELL_SYSTEM_ID.getName(), cd.getSystemId().getRawValue());


		// A null nullColumnHack is enough here because values always holds at least the date
		// entry.
		return database.insert(MeasurmentTable.TABLE_MEASURMENT, null, values);
	}
}
