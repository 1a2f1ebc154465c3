/*
 * Defines the schema of the single measurment table as Column constants and derives both the
 * create statement and the exported column names from them. COLUMNS fixes the column order, which
 * the static initializer turns into DATABASE_CREATE; onCreate runs that statement and onUpgrade
 * drops and rebuilds the table. For export, EXPORT_VALUES_QUERY selects whole rows,
 * getExportValuesAsString converts one cursor row into strings in EXPORT_COLUMNS order by looking
 * each column up in COLUMNS, and getExportValuesCursorAsId reads the key at cursor index 0.
 */
package pl.rendator.rfcollector.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.rendator.rfcollector.database.Column.ColumnType;

public class MeasurmentTable {

	public final static String TABLE_MEASURMENT = "measurment";

	/**
	 * Must stay first in COLUMNS, since getExportValuesCursorAsId reads the key from cursor index
	 * 0.
	 */
	public final static Column COLUMN_ID = new Column("_id", ColumnType.INTEGER, "primary key autoincrement");
	public final static Column COLUMN_DATE = new Column("date", ColumnType.LONG, "not null");

	public final static Column COLUMN_POS_DATE = new Column("posDate", ColumnType.LONG);
	public final static Column COLUMN_POS_LONGITUDE = new Column("posLongitude", ColumnType.DOUBLE);
	public final static Column COLUMN_POS_LATITUDE = new Column("posLatitude", ColumnType.DOUBLE);
	public final static Column COLUMN_POS_ACCURACY = new Column("posAccuracy", ColumnType.INTEGER);

	/**
	 * A text column read back with getString, so a country such as "pl" is exported as stored.
	 */
	public final static Column COLUMN_NETWORK_COUNTRY = new Column("netCountry", ColumnType.TEXT);
	public final static Column COLUMN_NETWORK_OPERATOR = new Column("netOperator", ColumnType.INTEGER);
	public final static Column COLUMN_NETWORK_TYPE = new Column("netType", ColumnType.INTEGER);
	public final static Column COLUMN_NETWORK_IS_ROAMING = new Column("netIsRoaming", ColumnType.INTEGER);
	public final static Column COLUMN_NETWORK_CALL_STATE = new Column("netCallState", ColumnType.INTEGER);
	public final static Column COLUMN_NETWORK_DATA_ACTIVITY = new Column("netDataActivity", ColumnType.INTEGER);
	public final static Column COLUMN_NETWORK_DATA_STATE = new Column("netDataState", ColumnType.INTEGER);

	public final static Column COLUMN_SIGNAL_CDMA_DBM = new Column("sigCdmaDbm", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_CDMA_ECIO = new Column("sigCdmaEcio", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_EVDO_DBM = new Column("sigEvdoDbm", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_EVDO_ECIO = new Column("sigEvdoEcio", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_EVDO_SNR = new Column("sigEvdoSnr", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_GSM_SIGNAL_STRENGTH = new Column("sigGsmSignalStrength", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_GSM_BIT_ERROR_RATE = new Column("sigGsmBitErrorRate", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_IS_GSM = new Column("sigIsGsm", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_LTE_SIGNAL_STRENGTH = new Column("sigLteSignalStrength", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_LTE_RSSNR = new Column("sigLteRssnr", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_LTE_RSRP = new Column("sigLteRsrp", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_LTE_RSRQ = new Column("sigLteRsrq", ColumnType.INTEGER);
	public final static Column COLUMN_SIGNAL_LTE_CQI = new Column("sigLteCqi", ColumnType.INTEGER);

	public final static Column COLUMN_CELL_IS_GSM = new Column("cellIsGsm", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_CID = new Column("cellCid", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_LAC = new Column("cellLac", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_PSC = new Column("cellPsc", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_IS_CDMA = new Column("cellIsCdma", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_BASE_STATION_ID = new Column("cellBaseStationId", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_NETWORK_ID = new Column("celLNetworkId", ColumnType.INTEGER);
	public final static Column COLUMN_CELL_SYSTEM_ID = new Column("cellSystemId", ColumnType.INTEGER);
	
	/**
	 * The 34 columns in table order: the create statement lists them in this sequence, so select *
	 * returns them at these indexes, and getExportValuesAsString depends on that match. Reordering
	 * or inserting here shifts every later index.
	 */
	public static final List<Column> COLUMNS = Arrays.asList(
			COLUMN_ID,
			COLUMN_DATE,
			COLUMN_POS_DATE,
			COLUMN_POS_LATITUDE,
			COLUMN_POS_LONGITUDE,
			COLUMN_POS_ACCURACY,
			COLUMN_NETWORK_COUNTRY,
			COLUMN_NETWORK_OPERATOR,
			COLUMN_NETWORK_TYPE,
			COLUMN_NETWORK_IS_ROAMING,
			COLUMN_NETWORK_CALL_STATE,
			COLUMN_NETWORK_DATA_ACTIVITY,
			COLUMN_NETWORK_DATA_STATE,
			COLUMN_SIGNAL_CDMA_DBM,
			COLUMN_SIGNAL_CDMA_ECIO,
			COLUMN_SIGNAL_EVDO_DBM,
			COLUMN_SIGNAL_EVDO_ECIO,
			COLUMN_SIGNAL_EVDO_SNR,
			COLUMN_SIGNAL_GSM_SIGNAL_STRENGTH,
			COLUMN_SIGNAL_GSM_BIT_ERROR_RATE,
			COLUMN_SIGNAL_IS_GSM,
			COLUMN_SIGNAL_LTE_SIGNAL_STRENGTH,
			COLUMN_SIGNAL_LTE_RSRP,
			COLUMN_SIGNAL_LTE_RSRQ,
			COLUMN_SIGNAL_LTE_RSSNR,
			COLUMN_SIGNAL_LTE_CQI,
			COLUMN_CELL_IS_GSM,
			COLUMN_CELL_CID,
			COLUMN_CELL_LAC,
			COLUMN_CELL_PSC,
			COLUMN_CELL_IS_CDMA,
			COLUMN_CELL_BASE_STATION_ID,
			COLUMN_CELL_NETWORK_ID,
			COLUMN_CELL_SYSTEM_ID
			);
	
	/**
	 * The 33 columns of COLUMNS without _id, in the same relative order, which sets the field
	 * order of each exported row and of EXPORT_COLUMN_NAMES.
	 */
	public static final List<Column> EXPORT_COLUMNS = Arrays.asList(
			COLUMN_DATE,
			COLUMN_POS_DATE,
			COLUMN_POS_LATITUDE,
			COLUMN_POS_LONGITUDE,
			COLUMN_POS_ACCURACY,
			COLUMN_NETWORK_COUNTRY,
			COLUMN_NETWORK_OPERATOR,
			COLUMN_NETWORK_TYPE,
			COLUMN_NETWORK_IS_ROAMING,
			COLUMN_NETWORK_CALL_STATE,
			COLUMN_NETWORK_DATA_ACTIVITY,
			COLUMN_NETWORK_DATA_STATE,
			COLUMN_SIGNAL_CDMA_DBM,
			COLUMN_SIGNAL_CDMA_ECIO,
			COLUMN_SIGNAL_EVDO_DBM,
			COLUMN_SIGNAL_EVDO_ECIO,
			COLUMN_SIGNAL_EVDO_SNR,
			COLUMN_SIGNAL_GSM_SIGNAL_STRENGTH,
			COLUMN_SIGNAL_GSM_BIT_ERROR_RATE,
			COLUMN_SIGNAL_IS_GSM,
			COLUMN_SIGNAL_LTE_SIGNAL_STRENGTH,
			COLUMN_SIGNAL_LTE_RSRP,
			COLUMN_SIGNAL_LTE_RSRQ,
			COLUMN_SIGNAL_LTE_RSSNR,
			COLUMN_SIGNAL_LTE_CQI,
			COLUMN_CELL_IS_GSM,
			COLUMN_CELL_CID,
			COLUMN_CELL_LAC,
			COLUMN_CELL_PSC,
			COLUMN_CELL_IS_CDMA,
			COLUMN_CELL_BASE_STATION_ID,
			COLUMN_CELL_NETWORK_ID,
			COLUMN_CELL_SYSTEM_ID
			);


	/**
	 * Names the table literally instead of using TABLE_MEASURMENT, so a rename must update both;
	 * select * keeps the creation column order that COLUMNS describes.
	 */
	public static final String EXPORT_VALUES_QUERY = "select * from measurment";

	/**
	 * Filled in the static block with one name per EXPORT_COLUMNS entry, index for index, so it
	 * lines up with the arrays from getExportValuesAsString.
	 */
	public static final String[] EXPORT_COLUMN_NAMES;

	/**
	 * Built once in the static block, e.g. "create table measurment (_id integer primary key
	 * autoincrement, date integer not null, posDate integer , ...);".
	 */
	private static final String DATABASE_CREATE;

	static {
		// Static fields initialize in text order, so COLUMNS and EXPORT_COLUMNS are already set
		// here; moving this block above them would iterate null lists.
		StringBuilder databaseCreate = new StringBuilder();
		databaseCreate.append("create table ");
		databaseCreate.append(MeasurmentTable.TABLE_MEASURMENT).append(" (");

		boolean first = true;
		for (final Column column : COLUMNS) {
			if (first) {
				first = false;
			} else {
				databaseCreate.append(", ");
			}
			databaseCreate.append(column.getCreatePhrase());
		}

		databaseCreate.append(");");
		DATABASE_CREATE = databaseCreate.toString();
	
		EXPORT_COLUMN_NAMES = new String[EXPORT_COLUMNS.size()];
		for (int i = 0; i < EXPORT_COLUMNS.size(); i++) {
			EXPORT_COLUMN_NAMES[i] = EXPORT_COLUMNS.get(i).getName();
		}
	
	}

	/**
	 * Creates the table from DATABASE_CREATE, which has no if-not-exists clause, so SQLite rejects
	 * it when the table already exists.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Ignores both version numbers: any upgrade drops the table with all its rows and recreates it
	 * at the current schema.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(MeasurmentTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_MEASURMENT);
		onCreate(database);
	}

	/**
	 * For each export column, finds its position in COLUMNS (by identity, as Column does not
	 * override equals) and reads that cursor index with the column type's converter; e.g.
	 * COLUMN_DATE sits at index 1, so it becomes Long.toString(cursor.getLong(1)). The cursor must
	 * be on a row of EXPORT_VALUES_QUERY, and a column absent from COLUMNS would get index -1.
	 */
	public static String[] getExportValuesAsString(final Cursor cursor) {
		final List<String> values = new ArrayList<String>();
		// cursor columns follow the COLUMNS order used to create the table
		for (final Column column : EXPORT_COLUMNS) {
			values.add(column.getColumnType().stringValueFromCursor(cursor, COLUMNS.indexOf(column)));
		}
		
		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Reads _id, which is at cursor index 0 because COLUMN_ID leads COLUMNS and the export query
	 * selects all columns in that order.
	 */
	public static long getExportValuesCursorAsId(final Cursor cursor) {
		return cursor.getLong(0);
	}

}
