/*
 * Creates or upgrades the single SQLite file measurments.db by delegating to MeasurmentTable's
 * static onCreate and onUpgrade; MainActivity opens it through MeasurmentDataSource and reports
 * its version with each upload.
 */
package pl.rendator.rfcollector.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the measurements database; the table itself is made and upgraded by MeasurmentTable.
 */
public class MeasurmentDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "measurments.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions, and
	 * it is the dataVersion that MainActivity sends with each upload.
	 */
	public static final int DATABASE_VERSION = 1;

	public MeasurmentDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		MeasurmentTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		MeasurmentTable.onUpgrade(database, oldVersion, newVersion);
	}
}
