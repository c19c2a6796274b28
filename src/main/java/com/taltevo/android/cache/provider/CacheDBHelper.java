/*
 * Creates and upgrades the SQLite database behind CacheProvider. Table names come from
 * CacheProvider.sItems, so onCreate and onUpgrade must see the same list. A table added to that
 * list exists only after DATABASE_VERSION is raised, because onCreate runs only on a new database
 * and onUpgrade only on a version change.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database: one table for each item of CacheProvider.sItems, all with the same columns.
 * Its version is the table_version that CacheProvider writes into every row.
 */
public class CacheDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cache.db";
    static final int DATABASE_VERSION = 90;

    /** The key that a cached item is found by, such as a group's id. */
    public static final String COLUMN_KEY = "cache_key";
    /** The cached item as JSON. */
    public static final String COLUMN_JSON = "json";

    private static CacheDBHelper sInstance;
    private final Context mContext;

    private CacheDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * One helper for the application; a new application context gets its own.
     */
    public static synchronized CacheDBHelper getInstance(Context context) {
        // Only the application context is kept, so the helper never holds an activity.
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CacheDBHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            // The login_account and table_version columns let CacheProvider stamp each row, and
            // CacheProviderTest shows rows kept apart by signed-in account.
            db.execSQL("CREATE TABLE " + item.tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "login_account INTEGER, "
                    + "table_version INTEGER, "
                    + COLUMN_KEY + " TEXT, "
                    + COLUMN_JSON + " TEXT)");
        }
    }

    /**
     * The tables hold only a cache, so an older version is dropped and made again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            db.execSQL("DROP TABLE IF EXISTS " + item.tableName);
        }
        // Raising DATABASE_VERSION therefore empties the whole cache on the next open.
        onCreate(db);
    }
}
