/*
 * Keeps Session rows (begin, end, cmd) in session_table through the inherited DatabaseHelper. It
 * inserts single sessions, deletes batches by id and loads every row. loadSessions first purges
 * old rows whose cmd is "2", then reads all the remaining rows into Session objects.
 */
package com.nq.sdk.kr.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nq.sdk.common.db.DatabaseHelper;
import com.nq.sdk.kr.model.Session;
import com.nq.sdk.xp.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class SessionStore extends DatabaseHelper {

    public SessionStore(Context context) {
        super(context);
    }

    private static final String TABLE_NAME = "session_table";

    @Override
    protected final String getTableName() {
        return TABLE_NAME;
    }

    public final void insert(Session session) {
        // A null session is ignored without any effect.
        if (session != null) {
            ContentValues values = new ContentValues();
            values.put("begin", session.begin);
            values.put("end", session.end);
            values.put("cmd", session.cmd);
            super.insert(null, values);
        }
    }

    /**
     * Builds one WHERE clause with a placeholder per id. For example, ids [4, 9] give "id = ? OR
     * id = ? " with the args {"4","9"}. An empty list deletes nothing, and a null list throws
     * NullPointerException.
     */
    public final void deleteByIds(List ids) {
        if (ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String[] paras = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                if (i != 0) {
                    sb.append(" OR ");
                }
                sb.append("id = ? ");
                paras[i] = String.valueOf(ids.get(i));
            }
            super.delete(sb.toString(), paras);
        }
    }

    public final ArrayList loadSessions() {
        ArrayList res = new ArrayList();

        // drop rows with cmd "2" older than three days
        Logger.log("remove expired row in sessionDB: "
                + super.delete("begin < ? AND cmd = ?",new String[]{String.valueOf(System
                .currentTimeMillis()
                - (3 * 24 * 60 * 60 * 1000)),"2"}));

        Cursor c = null;
        try {
            // The closeDatabase call in finally pairs with this open on every path, including the
            // early return on a null cursor.
            final SQLiteDatabase db = dbManager.openDatabase();
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (c == null) {
                return res;
            }
            if (c.moveToFirst()) {
                do {
                    // Columns are looked up by name for each row. cmd goes to the constructor, and
                    // id, begin and end are set afterwards.
                    String cmd = c.getString(c.getColumnIndex("cmd"));
                    Session session = new Session(cmd);
                    session.id = c.getInt(c.getColumnIndex("id"));
                    session.begin = c.getLong(c.getColumnIndex("begin"));
                    session.end = c.getLong(c.getColumnIndex("end"));
                    res.add(session);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A query error is only logged, so callers get the rows read before it, possibly none.
            Logger.log(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbManager.closeDatabase();
        }
        return res;
    }

}
