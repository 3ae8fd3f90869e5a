/*
 * Keeps one process-wide SQLiteDatabase handle, opened lazily through Sugar ORM's SugarDb, and
 * runs raw SQL against it. init must run first so the stored Context exists when the handle is
 * first opened. resetDb drops the cached handle, so the next call opens it again.
 */
package com.solleria.greenhouse.entities.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.SugarContext;
import com.orm.SugarDb;
import com.solleria.greenhouse.entities.CustomLog;

import java.util.Arrays;

public class RawDb {
    private static SQLiteDatabase database = null;
    private static Context dbContext;

    private RawDb() {
    }

    public static SQLiteDatabase getRawDatabase() {
        if (null != database) {
            return database;
        } else {
            SugarDb sugarDB;
            // If building SugarDb throws, Sugar is initialised with the same context and the
            // construction is retried once. A second failure propagates to the caller.
            try {
                sugarDB = new SugarDb(dbContext);
            } catch (RuntimeException e) {
                e.printStackTrace();
                SugarContext.init(dbContext);
                sugarDB = new SugarDb(dbContext);
            }
            database = sugarDB.getDB();

            return database;
        }
    }

    public static void init(Context context) {
        dbContext = context;
        getRawDatabase();
    }

    public static Cursor executeQuery(String sql, String[] selectionArgs) {
        CustomLog.print("query: " + sql + " args: " + Arrays.toString(selectionArgs));
        Cursor crs = getRawDatabase().rawQuery(sql, selectionArgs);
        crs.moveToFirst();
        return crs;
    }

    public static void resetDb() {
        database = null;
    }
}
