/*
 * Defines the SQLite schema for a single table of package records: an autoincrement id, integer
 * category, type, installed and needReport columns, and a package name, with each pair of package
 * name and category kept unique. Constructing the helper fixes the database file name and version.
 * onCreate builds the table, and an upgrade to a higher version drops the table and rebuilds it,
 * so every stored row is discarded.
 */
package com.jallaren.antivirus.protection.packagedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PackageDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "packages";

    private static final String DATABASE_NAME = "nq_protect.db";

    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ID = "_id";

    public static final String KEY_CATEGORY = "category";

    public static final String KEY_TYPE = "type";

    public static final String KEY_INSTALLED = "installed";

    public static final String KEY_NEED_REPORT = "needReport";

    public static final String KEY_PACKAGE_NAME = "package_name";

    /**
     * Because of the unique clause, a second row with the same package name and category cannot be
     * inserted. installed and needReport start at 0 when an insert leaves them out.
     */
    private final static String CREATE_SQL = new StringBuffer("create table if not exists  ")
	    .append(TABLE_NAME).append("(")
	    .append(KEY_ID).append(" integer primary key autoincrement ").append(",")
	    .append(KEY_CATEGORY).append(" integer ").append(",")
	    .append(KEY_TYPE).append(" integer ").append(",")
	    .append(KEY_INSTALLED).append(" integer default 0").append(",")
        .append(KEY_NEED_REPORT).append(" integer default 0").append(",")
	    .append(KEY_PACKAGE_NAME).append(" text ").append(",")
	    .append("unique (").append(KEY_PACKAGE_NAME).append(",").append(KEY_CATEGORY).append(")").append(");")
	    .toString();

    public PackageDbHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	if (db != null) {
	    db.execSQL(CREATE_SQL);
	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	if (db != null) {
	    // Only a rise in version triggers the rebuild, and onCreate is reused so the schema lives
	    // in one place.
	    if(newVersion > oldVersion) {
		String sql = "drop table if exists " + TABLE_NAME + ";";
		db.execSQL(sql);
		onCreate(db);
	    }
	}
    }

}
