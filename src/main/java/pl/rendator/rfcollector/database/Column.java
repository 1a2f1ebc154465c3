/*
 * Describes one table column by name, declared SQL type and an optional trailing clause, so a
 * table can build its create statement from column objects and read a cursor value back as a
 * string chosen by the column's type.
 */
package pl.rendator.rfcollector.database;

import android.database.Cursor;

public class Column {

	private final String mName;
	private final ColumnType mColumnType;
	private final String mExtraCreatePhrase;

	Column(final String name, final ColumnType columnType) {
		this(name, columnType, "");
	}

	Column(final String name, final ColumnType type, final String extraCreatePhrase) {
		mName = name;
		mColumnType = type;
		mExtraCreatePhrase = extraCreatePhrase;
	}

	public String getName() {
		return mName;
	}

	public ColumnType getColumnType() {
		return mColumnType;
	}

	/**
	 * Joins name, SQL type and extra clause with spaces, e.g. "date integer not null"; with the
	 * empty clause from the two-argument constructor it ends in a space, as in "posDate integer ".
	 */
	public String getCreatePhrase() {
		return mName + " " + mColumnType.mSqlType + " " + mExtraCreatePhrase;
	}

	public enum ColumnType {
		INTEGER("integer") {
			@Override
			public String stringValueFromCursor(Cursor cursor, int index) {
				return Integer.toString(cursor.getInt(index));
			}
		},
		/**
		 * Shares the SQL type "integer" with INTEGER; the two differ only in reading the value
		 * through getLong instead of getInt.
		 */
		LONG("integer") {
			@Override
			public String stringValueFromCursor(Cursor cursor, int index) {
				return Long.toString(cursor.getLong(index));
			}
		},
		DOUBLE("real") {
			@Override
			public String stringValueFromCursor(Cursor cursor, int index) {
				return Double.toString(cursor.getDouble(index));
			}
		},
		TEXT("text") {
			@Override
			public String stringValueFromCursor(Cursor cursor, int index) {
				return cursor.getString(index);
			}
		};

		private final String mSqlType;

		ColumnType(final String sqlType) {
			mSqlType = sqlType;
		}

		public abstract String stringValueFromCursor(Cursor cursor, int index);
	}

}
