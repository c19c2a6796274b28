/*
 * Tests CacheProvider through the application's ContentResolver. Each test signs in an account by
 * writing its uid to the default preferences. The provider stamps rows with that uid, and every
 * query, update and delete sees only the signed-in account's rows. The tests cover row URIs, bulk
 * insert with a limit parameter, the full set of registered URIs and their MIME types, and the
 * FUNCTION_CACHE call that replaces rows and notifies observers once.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.taltevo.android.cache.provider.CacheProvider.CacheUri.CONTENT_DRAFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Account 1 is signed in before each test; tests that switch accounts sign back in to read
        // their own rows.
        signIn(1);
    }

    private void signIn(long uid) {
        // commit writes synchronously, and the value is stored as a long because
        // LocalPreferences.getUid reads it with getLong.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong(LocalPreferences.KEY_UID, uid).commit();
    }

    private static ContentValues row(String key, String json) {
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.COLUMN_KEY, key);
        values.put(CacheDBHelper.COLUMN_JSON, json);
        return values;
    }

    /** The json column of the current account's rows at the URI, in key order. */
    private List<String> json(Uri uri, String selection, String... args) {
        List<String> result = new ArrayList<>();
        // Ordering by cache_key fixes the list order; an empty args array becomes null since no
        // placeholders are used then.
        try (Cursor c = resolver.query(uri, new String[]{CacheDBHelper.COLUMN_JSON}, selection,
                args.length == 0 ? null : args, CacheDBHelper.COLUMN_KEY)) {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        }
        return result;
    }

    @Test
    public void rowsOfOneAccountAreHiddenFromAnother() {
        Uri a = resolver.insert(CONTENT_DRAFT, row("a", "one"));
        // After switching to account 2, account 1's row can't be read, updated through its own URI
        // or deleted: each returns nothing or 0.
        signIn(2);
        assertEquals(List.of(), json(CONTENT_DRAFT, null));
        assertEquals(0, resolver.update(a, row("a", "two"), null, null));
        assertEquals(0, resolver.delete(CONTENT_DRAFT, null, null));
        signIn(1);
        assertEquals(List.of("one"), json(CONTENT_DRAFT, null));
    }

    @Test
    public void rowUriReachesThatRowAlone() {
        Uri a = resolver.insert(CONTENT_DRAFT, row("a", "one"));
        resolver.insert(CONTENT_DRAFT, row("b", "two"));
        assertEquals(List.of("one"), json(a, null));
        // The row id is ANDed with the selection, so an OR inside it can't widen the match.
        assertEquals(List.of("one"), json(a, "1=1 OR " + CacheDBHelper.COLUMN_KEY + "=?", "b"));
        assertEquals(1, resolver.update(a, row("a", "changed"), null, null));
        assertEquals(List.of("changed", "two"), json(CONTENT_DRAFT, null));
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals(List.of("two"), json(CONTENT_DRAFT, null));
        // An id on the insert URI is ignored: the provider returns the table URI with the new
        // row's id appended.
        Uri inserted = resolver.insert(ContentUris.withAppendedId(CONTENT_DRAFT, 5), row("c", "three"));
        assertEquals(CONTENT_DRAFT, ContentUris.removeId(inserted));
    }

    @Test
    public void bulkInsertAndLimit() {
        assertEquals(3, resolver.bulkInsert(CONTENT_DRAFT,
                new ContentValues[]{row("a", "1"), row("b", "2"), row("c", "3")}));
        assertEquals(List.of("1", "2", "3"), json(CONTENT_DRAFT, null));
        // The limit query parameter caps the rows returned, keeping the first two in key order.
        assertEquals(List.of("1", "2"),
                json(CONTENT_DRAFT.buildUpon().appendQueryParameter("limit", "2").build(), null));
    }

    @Test
    public void everyRegisteredUriHasItsTableAndTypeAndOthersAreRefused() throws Exception {
        int registered = 0;
        // getFields lists public fields, and field.get(null) works only on static ones, so every
        // public field of CacheUri must be a static Uri.
        for (Field field : CacheProvider.CacheUri.class.getFields()) {
            Uri uri = (Uri) field.get(null);
            if (uri.equals(CacheProvider.CacheUri.CONTENT_USER_URI)) {
                continue;
            }
            registered++;
            assertNotNull(resolver.insert(uri, row("k", "v")));
            assertEquals(List.of("v"), json(uri, null));
            // Both the table URI and a row URI with id 7 must report the same dir type: the fixed
            // prefix plus the table URI's last path segment.
            String type = "vnd.android.cursor.dir/vnd.taltevo.phenix." + uri.getLastPathSegment();
            assertEquals(type, resolver.getType(uri));
            assertEquals(type, resolver.getType(ContentUris.withAppendedId(uri, 7)));
        }
        // 42 URIs are expected besides CONTENT_USER_URI, so adding or removing one means changing
        // this count.
        assertEquals(42, registered);
        try {
            // CONTENT_USER_URI is listed in CacheUri, but an insert on it must be refused with
            // IllegalArgumentException.
            resolver.insert(CacheProvider.CacheUri.CONTENT_USER_URI, row("k", "v"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void functionCacheReplacesSelectedRowsOfTheAccountAndTellsObservers() {
        resolver.insert(CONTENT_DRAFT, row("a", "old"));
        resolver.insert(CONTENT_DRAFT, row("b", "kept"));
        // Account 2 gets a row with the same key, which the call made as account 1 must leave
        // alone.
        signIn(2);
        resolver.insert(CONTENT_DRAFT, row("a", "other account"));
        signIn(1);
        final List<Uri> changes = new ArrayList<>();
        // true also reports changes to URIs below CONTENT_DRAFT, so any row-level notification
        // would be counted too.
        resolver.registerContentObserver(CONTENT_DRAFT, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        Bundle extras = new Bundle();
        extras.putParcelable("uri", CONTENT_DRAFT);
        extras.putString("selection", CacheDBHelper.COLUMN_KEY + "=?");
        extras.putStringArray("selectionArgs", new String[]{"a"});
        extras.putParcelableArray("contentValues", new ContentValues[]{row("a", "new1"), row("a", "new2")});
        // The call deletes account 1's rows that match the selection and inserts every given row,
        // even two with the same key.
        resolver.call(CONTENT_DRAFT, CacheProvider.FUNCTION_CACHE, null, extras);

        assertEquals(List.of("new1", "new2"), json(CONTENT_DRAFT, CacheDBHelper.COLUMN_KEY + "=?", "a"));
        assertEquals(List.of("kept"), json(CONTENT_DRAFT, CacheDBHelper.COLUMN_KEY + "=?", "b"));
        // Exactly one notification, on the table URI, for the whole replacement.
        assertEquals(List.of(CONTENT_DRAFT), changes);
        signIn(2);
        assertEquals(List.of("other account"), json(CONTENT_DRAFT, null));
    }
}
