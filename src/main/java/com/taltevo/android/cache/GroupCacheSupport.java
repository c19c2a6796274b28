/*
 * Reads and writes one group's cached JSON through CacheProvider's group URI, keyed by the group's
 * id as text. Reads are a plain query. Writes go through the provider's FUNCTION_CACHE call, which
 * removes the signed-in account's rows that match the key and then inserts the new row. Gson turns
 * GroupDTO into JSON and back on both paths.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.rest.group.GroupDTO;

/**
 * Keeps groups in CacheProvider's group table, each as JSON under its id.
 */
public class GroupCacheSupport {
    /**
     * The key column holds text, so ids are matched as decimal strings, e.g. 1001 as "1001".
     */
    private static final String SELECTION_KEY = CacheDBHelper.COLUMN_KEY + "=?";

    /**
     * The cached group of the current account, or null when it isn't cached.
     */
    public static GroupDTO getByGroupId(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.CONTENT_NGROUP,
                new String[]{CacheDBHelper.COLUMN_JSON}, SELECTION_KEY,
                new String[]{String.valueOf(groupId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty cursor gives null; the finally closes the
            // cursor on every path, including a Gson parse failure.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), GroupDTO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the group's row in one transaction.
     */
    public static void update(Context context, GroupDTO group) {
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.COLUMN_KEY, String.valueOf(group.getId()));
        values.put(CacheDBHelper.COLUMN_JSON, new Gson().toJson(group));
        Bundle extras = new Bundle();
        // The provider reads the target table, the rows to replace and the new rows from these
        // extras; the selection repeats the group's id so only that group's old row is replaced.
        extras.putParcelable("uri", CacheProvider.CacheUri.CONTENT_NGROUP);
        extras.putString("selection", SELECTION_KEY);
        extras.putStringArray("selectionArgs", new String[]{String.valueOf(group.getId())});
        extras.putParcelableArray("contentValues", new ContentValues[]{values});
        context.getContentResolver().call(CacheProvider.CacheUri.CONTENT_NGROUP,
                CacheProvider.FUNCTION_CACHE, null, extras);
    }
}
