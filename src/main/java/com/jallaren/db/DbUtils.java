/*
 * Maps plain Java objects to SQLite rows through reflection. columns lists an entity's storable
 * fields, and createTableIfNotExists builds the table from them before every save, findAll and
 * delete. save and readRow move values between fields and SQL through bind and setValue. Instances
 * are cached per absolute database path in a static map, and the version check runs once per open:
 * a changed version either runs the config's upgrade listener or drops every user table. Table and
 * column names are always written in double quotes by quote.
 */
package com.jallaren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A small object store over SQLite. An entity class maps to a table named after its simple name,
 * with one column per declared non-static field of type String, int, long or boolean. A field
 * named "id" of type int or long is the primary key, assigned by the database on save. Tables are
 * created on first use.
 */
public class DbUtils {

	/** One open instance per database file. */
	private static final HashMap<String, DbUtils> instances = new HashMap<String, DbUtils>();

	/**
	 * open reads the target version and the upgrade listener from this; the file path is worked
	 * out in create.
	 */
	private final DaoConfig config;
	/**
	 * Set once by open; create checks isOpen on it to decide whether the cached instance can be
	 * reused.
	 */
	private SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		this.config = config;
	}

	/**
	 * Returns the instance for the config's database file, opening it (and running the version
	 * check) on first use.
	 */
	public static synchronized DbUtils create(DaoConfig config) {
		// The key is the absolute path, so two configs naming the same file share one instance and
		// one connection.
		File file = config.getContext().getDatabasePath(config.getDbName());
		String key = file.getAbsolutePath();
		DbUtils utils = instances.get(key);
		// A closed handle is replaced by a fresh instance, which reopens the file and runs the
		// version check again.
		if (utils == null || !utils.database.isOpen()) {
			utils = new DbUtils(config);
			utils.open(file);
			instances.put(key, utils);
		}
		return utils;
	}

	/**
	 * On a version change of an existing database the upgrade listener runs; without one, every
	 * table is dropped so that it is created again from the current classes.
	 */
	private void open(File file) {
		// Creates missing parent directories so that openOrCreateDatabase can create the file when
		// its directory does not yet exist.
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		int oldVersion = database.getVersion();
		int newVersion = config.getDbVersion();
		if (oldVersion != newVersion) {
			// A newly created file reports version 0 and is treated as fresh: no listener runs and
			// nothing is dropped; only the version is stored.
			if (oldVersion != 0) {
				DbUpgradeListener listener = config.getDbUpgradeListener();
				if (listener != null) {
					// The listener gets this instance with the database already open, so it can
					// call dropTable or delete before the new version is written.
					listener.onUpgrade(this, oldVersion, newVersion);
				} else {
					dropAllTables();
				}
			}
			// The version is written after the upgrade step, so if the listener throws, the old
			// version stays and the upgrade runs again on the next open.
			database.setVersion(newVersion);
		}
	}

	private void dropAllTables() {
		List<String> tables = new ArrayList<String>();
		// Lists user tables only, skipping Android's metadata table and SQLite's own
		// sqlite_-prefixed tables.
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name != ? AND name NOT LIKE ?",
				new String[] { "table", "android_metadata", "sqlite_%" });
		try {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		// All names are collected first and dropped only after the cursor is closed, so the schema
		// is not changed while it is being read.
		for (String table : tables) {
			database.execSQL("DROP TABLE IF EXISTS " + quote(table));
		}
	}

	/**
	 * Inserts the entity as a new row. An int/long id of 0 is left to the database and the new
	 * row id is written back into the entity.
	 */
	public void save(Object entity) {
		// The table is named after the runtime class, so a subclass instance goes to its own
		// table.
		Class<?> type = entity.getClass();
		createTableIfNotExists(type);
		List<Field> fields = new ArrayList<Field>();
		Field autoId = null;
		for (Field field : columns(type)) {
			Object value = getValue(field, entity);
			// Example: a long id of 0 leaves the column list and the database assigns the next row
			// id; an id of 42 is inserted as given.
			if (isAutoId(field) && ((Number) value).longValue() == 0) {
				autoId = field;
			} else {
				fields.add(field);
			}
		}

		// Builds, for example, INSERT INTO "Item" ("name", "count") VALUES (?, ?), with one
		// placeholder per remaining field in declaration order.
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(type.getSimpleName())).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sql.append(", ");
				marks.append(", ");
			}
			sql.append(quote(fields.get(i).getName()));
			marks.append('?');
		}
		sql.append(") VALUES (").append(marks).append(')');

		SQLiteStatement statement = database.compileStatement(sql.toString());
		try {
			for (int i = 0; i < fields.size(); i++) {
				// Placeholder indexes are 1-based, hence i + 1. Values are read from the entity
				// again here, not reused from the first loop.
				bind(statement, i + 1, getValue(fields.get(i), entity));
			}
			long rowId = statement.executeInsert();
			// The row id is converted to the id field's own type; for an int id, the cast keeps
			// only the low 32 bits of the row id.
			if (autoId != null) {
				setValue(autoId, entity, autoId.getType() == int.class
						? (Object) Integer.valueOf((int) rowId) : (Object) Long.valueOf(rowId));
			}
		} finally {
			// The compiled statement is closed even when the insert throws, for example on a
			// constraint violation.
			statement.close();
		}
	}

	/**
	 * Rows of the selector's entity class matching its where clause (all rows without one).
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) {
		Class<?> type = selector.getEntityType();
		// Creating the table first means a query on a class that was never saved returns an empty
		// list instead of failing on a missing table.
		createTableIfNotExists(type);
		String sql = "SELECT * FROM " + quote(type.getSimpleName());
		String[] args = null;
		WhereBuilder where = selector.getWhereBuilder();
		// A WhereBuilder with no terms yields a null clause, which selects every row, the same as
		// having no builder.
		if (where != null && where.getWhereClause() != null) {
			sql += " WHERE " + where.getWhereClause();
			args = where.getWhereArgs();
		}

		List<T> result = new ArrayList<T>();
		List<Field> fields = columns(type);
		// SELECT * may return columns that match no field; readRow looks up each field by column
		// name and ignores the rest.
		Cursor cursor = database.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// Each row becomes a new instance built through the class's no-argument
				// constructor.
				result.add((T) readRow(type, fields, cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes the rows of the entity class matching the where clause (all rows if it is empty).
	 */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
		// Makes sure the table exists, so a delete on a class never used removes nothing instead
		// of throwing.
		createTableIfNotExists(entityType);
		String clause = null;
		String[] args = null;
		if (whereBuilder != null) {
			clause = whereBuilder.getWhereClause();
			args = whereBuilder.getWhereArgs();
		}
		// A null clause makes SQLiteDatabase.delete remove every row of the table.
		database.delete(quote(entityType.getSimpleName()), clause, args);
	}

	public void dropTable(Class<?> entityType) {
		// Does not create the table again; the next save, findAll or delete does that from the
		// class's current fields.
		database.execSQL("DROP TABLE IF EXISTS " + quote(entityType.getSimpleName()));
	}

	/**
	 * Runs on every access. IF NOT EXISTS makes it a no-op for an existing table, so fields added
	 * to a class later do not become columns.
	 */
	private void createTableIfNotExists(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(type.getSimpleName())).append(" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			// Each column reads, for example, "count" INTEGER; booleans share INTEGER with int and
			// long.
			sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (isAutoId(field)) {
				// AUTOINCREMENT needs an INTEGER PRIMARY KEY column, and an int or long id always
				// maps to INTEGER here.
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
	}

	private static Object readRow(Class<?> type, List<Field> fields, Cursor cursor) {
		Object entity;
		try {
			// setAccessible allows a private no-argument constructor; a class without one fails
			// here with a RuntimeException naming the class.
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + type.getName(), e);
		}
		for (Field field : fields) {
			int index = cursor.getColumnIndex(field.getName());
			// A field with no matching column keeps the value its constructor gave it.
			if (index < 0) {
				continue;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				// Primitive fields keep their default value.
				if (!t.isPrimitive()) {
					setValue(field, entity, null);
				}
			} else if (t == String.class) {
				setValue(field, entity, cursor.getString(index));
			} else if (t == int.class) {
				setValue(field, entity, Integer.valueOf(cursor.getInt(index)));
			} else if (t == long.class) {
				setValue(field, entity, Long.valueOf(cursor.getLong(index)));
			} else {
				// The last branch handles boolean, the only other type columns admits; any
				// non-zero integer reads as true.
				setValue(field, entity, Boolean.valueOf(cursor.getInt(index) != 0));
			}
		}
		return entity;
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		// Booleans become 1 or 0, matching how readRow and WhereBuilder treat them; Integer and
		// Long fall through to the Number branch.
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof String) {
			statement.bindString(index, (String) value);
		} else if (value instanceof Boolean) {
			statement.bindLong(index, ((Boolean) value).booleanValue() ? 1 : 0);
		} else {
			statement.bindLong(index, ((Number) value).longValue());
		}
	}

	/** The mapped fields of an entity class, in declaration order. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			// Only String, int, long and boolean fields are kept, and synthetic fields are
			// skipped. getDeclaredFields lists only the class's own fields, so superclass fields
			// are not stored.
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || sqlType(field.getType()) == null) {
				continue;
			}
			// Made accessible once here so that getValue and setValue can reach private fields.
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	/** The column type for a field type, or null if such fields are not stored. */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == long.class || t == boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static boolean isAutoId(Field field) {
		Class<?> t = field.getType();
		// Example: a field "long id" is the key; "Long id" or "String id" is not, and an Integer
		// field is not stored at all.
		return "id".equals(field.getName()) && (t == int.class || t == long.class);
	}

	private static Object getValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setValue(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Quotes a table or column name, so names like "desc" are not read as keywords. */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/**
	 * Where and how a database is opened. Subclasses override the getters to fix the values.
	 */
	public static class DaoConfig {
		private Context context;
		private String dbName = "jallaren.db";
		/**
		 * Changing this for an existing file triggers the upgrade listener in open or, without a
		 * listener, drops all tables.
		 */
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;
		/** Kept for the overrides in ResultDbConfig; create does not read it. */
		private String sdCardPath;

		public DaoConfig(Context context) {
			// Keeps only the application context, so the config does not hold on to an Activity.
			this.context = context.getApplicationContext();
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public DbUpgradeListener getDbUpgradeListener() {
			return dbUpgradeListener;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}

		public String getSdCardPath() {
			return sdCardPath;
		}

		public void setSdCardPath(String sdCardPath) {
			this.sdCardPath = sdCardPath;
		}
	}

	/**
	 * Implementations adjust the tables themselves; open stores the new version after onUpgrade
	 * returns.
	 */
	public interface DbUpgradeListener {
		/** Called when an existing database has another version than the config asks for. */
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
