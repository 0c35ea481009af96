/*
 * Holds one process-wide handle to the package table and offers insert, update, delete and query
 * helpers over it, several of which hand back AppEntry objects. getInstance builds the single
 * instance on its first call and opens a writable database once; later calls reuse that instance
 * whatever Context they pass. Rows are addressed by _id, by package name, or by package name plus
 * category, which matches the table's unique pair. Callers that batch writes call
 * beginTransaction, setTransactionSuccessful and endTransaction in that order; if the success call
 * is skipped, endTransaction rolls the batch back.
 */
package com.jallaren.antivirus.protection.packagedb;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.antivirus.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtectionManager {

    /**
     * getInstalledEntries uses this to reach PackageManager and look up application labels.
     */
    private Context context = null;

    private PackageDbHelper dbHelper = null;

    private SQLiteDatabase database = null;

    /**
     * The lock is static, so helper creation and opening are serialized across instances;
     * getInstance is additionally synchronized on the class.
     */
    private static Object lock = new Object();

    private static ProtectionManager instance;

    private ProtectionManager(Context context) {
        this.context = context;
        synchronized (lock) {
        	dbHelper = new PackageDbHelper(this.context);
        	database = dbHelper.getWritableDatabase();
        }
    }
    
    /**
     * The Context from the first call is kept for the life of the process-wide instance.
     */
    public static synchronized ProtectionManager getInstance(Context context) {
    	if (instance == null) {
    		instance = new ProtectionManager(context);
    	}
    	return instance;
    }

    /**
     * Overwrites category, type, package name and installed on the row with this _id and leaves
     * needReport as it was. The result is true only when a row changed, so an unknown id gives
     * false.
     */
    public boolean updateEntry(long entryId, String packageName, int category, int type, int extra) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("category", category);
        contentValues.put("type", type);
        contentValues.put("package_name", packageName);
        contentValues.put("installed", extra);
        int result = database.update("packages", contentValues, "_id=" + entryId, null);
        return result > 0;
    }

    
    /**
     * Returns how many rows were removed, or 0 when none match both values.
     */
    public int deleteByCategoryAndType(int category, int type) {
    	String whereClause = "category=" + category + " AND type=" + type;
    	int result = database.delete("packages", whereClause, null);
		return result;
    }

    /**
     * The name is a bound argument, so quotes inside it cannot alter the SQL. Matching rows are
     * removed in every category.
     */
    public boolean deleteByPackage(String packageName) {
        int deletedCount = database.delete("packages", PackageDbHelper.KEY_PACKAGE_NAME + "= ?",
                new String[]{packageName});
        return deletedCount > 0;
    }

    /**
     * extra is stored in the installed column. SQLiteDatabase.insert returns -1 on failure, and
     * that includes a package and category pair that already exists, so a duplicate gives false.
     * saveEntry is the path that overwrites an existing row.
     */
    public boolean insertEntry(String packageName, int category, int type, int extra, int reportOrNot) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("type", type);
        values.put("package_name", packageName);
        values.put("installed", extra);
        values.put(PackageDbHelper.KEY_NEED_REPORT, reportOrNot);
        long rowId = database.insert("packages", null, values);
        return rowId != -1;
    }

    /**
     * Sets installed on every row for this package, across all categories, and returns true if any
     * row matched.
     */
    public boolean updateInstalled(String packageName, int extra) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("installed", extra);
        int deleted = database.update("packages", contentValues, PackageDbHelper.KEY_PACKAGE_NAME + "= ?", new String[]{packageName});
        return deleted > 0;
    }

    public boolean deleteByPackageAndCategory(String packageName, int category) {
        int deletedCount = database.delete(
        		"packages", PackageDbHelper.KEY_PACKAGE_NAME + "= ? AND " + PackageDbHelper.KEY_CATEGORY + "=" + category,
                new String[]{packageName});
        return deletedCount > 0;
    }
    
    /**
     * Each transaction call checks for a null database, so it does nothing if the database never
     * opened.
     */
    public void beginTransaction() {
    	if (database != null) {
    		database.beginTransaction();
    	}
    }
    
    public void setTransactionSuccessful() {
    	if (database != null) {
    		database.setTransactionSuccessful();
    	}
    }
    
    public void endTransaction() {
    	if (database != null) {
    		database.endTransaction();
    	}
    }
    
    /**
     * Acts as an upsert. queryEntry looks up the package and category pair; when no row exists the
     * values are inserted, otherwise that row is updated by its _id with all five values,
     * including needReport. For example, a first save of a package in category 1 inserts a row,
     * and a second save with a new type rewrites the same _id. The result is false only when the
     * insert returns -1 or the update touches no rows.
     */
    public boolean saveEntry(String packageName, int category, int type, int extra, int needReport) {
    	boolean result = true;
    	ContentValues values = new ContentValues();
        values.put(PackageDbHelper.KEY_CATEGORY, category);
        values.put(PackageDbHelper.KEY_TYPE, type);
        values.put(PackageDbHelper.KEY_PACKAGE_NAME, packageName);
        values.put(PackageDbHelper.KEY_INSTALLED, extra);
        values.put(PackageDbHelper.KEY_NEED_REPORT, needReport);
        AppEntry tmpAppEntry = queryEntry(packageName, category);
	    if (tmpAppEntry == null) {
	        long rowId = database.insert("packages", null, values);
	        if (rowId == -1) {
	        	result = false;
	        }
	    } else {
	        int rows = database.update("packages", values, PackageDbHelper.KEY_ID + "=" + tmpAppEntry.id, null);
	        if (rows <= 0) {
	        	result = false;
	        }
	    }
        return result;
    }
    
    /**
     * With no where clause, every row's installed flag is reset to 0.
     */
    public void clearInstalled() {
        ContentValues values = new ContentValues();
        values.put(PackageDbHelper.KEY_INSTALLED, 0);
        database.update(PackageDbHelper.TABLE_NAME, values, null, null);
    }
    
    /**
     * Only the _id column is fetched, and the cursor's row count is the answer. The count is 0
     * when the cursor is null.
     */
    public int countNeedReport() {
    	int needReport = 0;
    	
    	Cursor c = database.query(
                PackageDbHelper.TABLE_NAME, new String[]{
                    PackageDbHelper.KEY_ID,
                }, PackageDbHelper.KEY_NEED_REPORT + "=1", null, null, null, null);
    	if (c != null) {
    		needReport = c.getCount();
    		c.close();
    	}
    	
    	return needReport;
    }
    
    /**
     * Only rows whose needReport is 1 are rewritten, and the method reports no count.
     */
    public void clearNeedReport() {
		ContentValues values = new ContentValues();
		values.put(PackageDbHelper.KEY_NEED_REPORT, 0);
		database.update(PackageDbHelper.TABLE_NAME, 
				values, PackageDbHelper.KEY_NEED_REPORT + "=1", null);
    }

    /**
     * Each entry gets package name, category, type and id. Its installed flag, label and icon keep
     * their defaults. The list is empty when no row is marked for reporting.
     */
    public List<AppEntry> getNeedReportEntries() {
        List<AppEntry> entryList = new ArrayList<AppEntry>();
        Cursor c = database.query(
                PackageDbHelper.TABLE_NAME, null, PackageDbHelper.KEY_NEED_REPORT + "=1", null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    AppEntry item = new AppEntry();
                    item.packageName = c.getString(c.getColumnIndex(PackageDbHelper.KEY_PACKAGE_NAME));
                    item.category = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_CATEGORY));
                    item.type = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_TYPE));
                    item.id = c.getLong(c.getColumnIndex("_id"));
                    entryList.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return entryList;
    }

    public List<AppEntry> getInstalledEntries(int category) {
        List<AppEntry> entryList = new ArrayList<AppEntry>();
        // Keeps rows in the given category whose installed value is 1 and whose type is not 2;
        // rows come back in ascending _id order.
        String selection = PackageDbHelper.KEY_CATEGORY + "=" + category + " AND " + PackageDbHelper.KEY_INSTALLED + "=1 AND " + PackageDbHelper.KEY_TYPE + "!=2";
        Cursor c = this.database.query(PackageDbHelper.TABLE_NAME, null, selection, null, null, null, PackageDbHelper.KEY_ID + " ASC");
        if (c != null) {
        	LogUtil.logDebug("ProtectionDataManager", "c != null +size="+c.getCount());
            PackageManager packageManager = this.context.getPackageManager();
            if (c.moveToFirst()) {
                do {
                    AppEntry entryInfo = new AppEntry();
                    entryInfo.packageName = c.getString(c.getColumnIndex(PackageDbHelper.KEY_PACKAGE_NAME));
                    entryInfo.category = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_CATEGORY));
                    entryInfo.type = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_TYPE));
                    entryInfo.id = c.getLong(c.getColumnIndex(PackageDbHelper.KEY_ID));
                    // Unlike the other readers, this one also copies installed into extra.
                    entryInfo.extra = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_INSTALLED));
                    // If the package is not installed, the exception is swallowed, so the entry
                    // keeps a null label but is still added to the list.
                    try {
                        PackageInfo mPackageInfo = packageManager.getPackageInfo(entryInfo.packageName, 0);
                        entryInfo.label = (String)mPackageInfo.applicationInfo.loadLabel(packageManager);
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    }
                    entryList.add(entryInfo);
                } while (c.moveToNext());
            }
            c.close();
        }
        return entryList;
    }

    /**
     * Returns the lowest-_id row for this package and category, or null. The unique pair allows at
     * most one such row, and extra is not filled.
     */
    public AppEntry queryEntry(String packageName, int category) {
        AppEntry entry = null;
        Cursor c = database.query("packages", null, PackageDbHelper.KEY_PACKAGE_NAME + "=? AND " + PackageDbHelper.KEY_CATEGORY + "=" + category,
                new String[]{packageName}, null, null, PackageDbHelper.KEY_ID + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                entry = new AppEntry();
                entry.packageName = c.getString(c.getColumnIndex(PackageDbHelper.KEY_PACKAGE_NAME));
                entry.category = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_CATEGORY));
                entry.type = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_TYPE));
                entry.id = c.getLong(c.getColumnIndex(PackageDbHelper.KEY_ID));
            }
            c.close();
        }
        return entry;
    }
    
    /**
     * Like queryEntry, but a row with type 2 is excluded, so such a row yields null.
     */
    public AppEntry queryEntryNotApp(String packageName, int category) {
        AppEntry entry = null;
        Cursor c = database.query("packages", null, 
        		PackageDbHelper.KEY_PACKAGE_NAME + "=? AND " + PackageDbHelper.KEY_TYPE + "!=2 AND " + PackageDbHelper.KEY_CATEGORY + "=" + category,
                new String[]{packageName}, null, null, PackageDbHelper.KEY_ID + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                entry = new AppEntry();
                entry.packageName = c.getString(c.getColumnIndex(PackageDbHelper.KEY_PACKAGE_NAME));
                entry.category = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_CATEGORY));
                entry.type = c.getInt(c.getColumnIndex(PackageDbHelper.KEY_TYPE));
                entry.id = c.getLong(c.getColumnIndex(PackageDbHelper.KEY_ID));
            }
            c.close();
        }
        return entry;
    }
}
