/*
 * Exposes a set of SQLite cache tables through a content provider. Each table is reached by a URI
 * under one authority, and each row by that URI plus a numeric id. The static block pairs every
 * URI with its table and registers two matcher codes per pair: half the code picks the table, and
 * its parity tells a table URI from a row URI. Every query, delete and update is limited to the
 * current account by appendUser, and every insert or update stamps the account id and schema
 * version into the row. Writes run in transactions and notify observers when rows change, and call
 * offers delete-then-insert as one transaction.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

public class CacheProvider extends ContentProvider {
    /**
     * Method name that call accepts for the combined delete-then-insert.
     */
    public static final String FUNCTION_CACHE = "function_cache";
    private static final String URI_HEAD = "content://com.taltevo.android.dashahe.phoenix.cacheprovider/";
    private CacheDBHelper cacheDBHelper;
    /**
     * The index of an item in this list fixes its matcher codes, 2i and 2i+1. Every lookup divides
     * the matched code by two to index back into this list.
     */
    static final ArrayList<ProviderItem> sItems = new ArrayList<ProviderItem>();
    private static final UriMatcher sUriMatcher;

    static {
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));
        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));
        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));
        sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));
        sItems.add(new ProviderItem(CacheUri.ENTITY, "table_entity"));
        sItems.add(new ProviderItem(CacheUri.SCENE, "table_scene"));
        sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY, "table_activity"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "table_wifi_setting_list_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE, "table_news_cache"));
        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE, "table_aclink_log"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE, "table_activity_category"));
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE, "table_service_alliance"));
        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE, "table_apartment"));
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE, "table_approval"));
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE, "table_group_members"));
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE, "table_promotion_entities"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE, "table_map"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE, "table_punch_month_status"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE, "table_punch_day_status"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_SCENE, "table_community_scene"));
        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE, "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE, "table_scene_contact_v2"));
        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH, "table_workflow_search"));
        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));
        sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE, "table_auth_community"));
        sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE, "table_auth_building"));
        sItems.add(new ProviderItem(CacheUri.AUTH_APARTMENT_CACHE, "table_auth_apartment"));

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        int cnt = sItems.size();
        for (int i = 0; i < cnt; i++) {
            ProviderItem item = sItems.get(i);
            // For example, the item at index 3 gets code 6 for ".../group_member_apply" and code 7
            // for ".../group_member_apply/42". Since 7/2 is 3, a row URI finds the same table. The
            // "#" wildcard matches only a numeric segment.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment(), i * 2);
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment() + "/#", i * 2 + 1);
        }
    }

    @Override
    public boolean onCreate() {
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        return true;
    }

    /**
     * 通知数据改变。
     *
     * @param uri 具体表或者列表uri。
     */
    private void notifyUriChange(Uri uri) {
        // With a null observer, every registered observer of the URI is told, including the one
        // that made the change.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so any URI not registered in the static block is rejected
        // here.
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Row URIs get the same directory MIME type as their table URI, because both codes map to
        // one item.
        return sItems.get(match / 2).getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // An odd code means a row URI, and path segment 1 is its id, so "/draft/42" splits into
        // ["draft", "42"]. The id can only be digits because "#" matched it.
        if (sUriMatcher.match(uri) % 2 != 0) {
            String id = uri.getPathSegments().get(1);
            qb.appendWhere("_id=" + id);
        }
        qb.setTables(getTableName(uri));// uri锁定的是表，而uri寻址到的是表中的一条记录，根据uri寻址到的记录（ID）来过滤出下面的wherecause。

        // The account filter goes into the selection while the row id sits in appendWhere.
        // SQLiteQueryBuilder joins the two with AND, so rows of other accounts are never returned.
        selection = appendUser(selection);

        // An optional "?limit=20" on the URI caps the rows returned; without it the limit is null
        // and all matching rows come back.
        String limit = uri.getQueryParameter("limit");
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String table = getTableName(uri);
            String wherecause = selection;
            // For a row URI, the id is combined with any caller selection, for example "_id=42 AND
            // (read=?)".
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                wherecause = "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            }
            // A null selection becomes "1" before the account clause is prefixed. With uid 5 this
            // gives "login_account=5 AND (1)", which deletes every row of the current account in
            // that table.
            count = db.delete(table, appendUser(wherecause == null ? "1" : wherecause),
                    selectionArgs);
            db.setTransactionSuccessful();
            if (count > 0) {
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        String table = getTableName(uri);
        db.beginTransaction();
        int count = 0;
        // The account id is read once and stamped on every row of the batch.
        long accountId = LocalPreferences.getUid(getContext());
        try {
            // The returned count is the array length. Null entries are skipped but still counted,
            // and db.insert returns -1 on a failed row instead of throwing.
            count = values.length;
            for (int i = 0; i < count; i++) {
                if (values[i] != null) {
                    values[i].put("login_account", accountId);
                    values[i].put("table_version", CacheDBHelper.DATABASE_VERSION);
                    db.insert(table, null, values[i]);
                }
            }
            db.setTransactionSuccessful();
            if (count > 0) {
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        if (FUNCTION_CACHE.equals(method)) {
            // Reads the keys "uri", "selection", "selectionArgs" and "contentValues" from the
            // extras, and always returns null for this method. Any other method name goes to
            // ContentProvider.call.
            deleteTHENbulkInsert(extras.getParcelable("uri"), extras.getString("selection"), extras.getStringArray("selectionArgs"), (ContentValues[]) extras.getParcelableArray("contentValues"));
            return null;
        } else {
            return super.call(method, arg, extras);
        }
    }

    /**
     * Replaces the matching rows with a new set inside one transaction. insertOrThrow raises an
     * SQLException on a failed row, which skips setTransactionSuccessful. endTransaction then
     * rolls back the delete together with the inserts that already ran. The delete clause is built
     * exactly as in delete, including the "1" default.
     */
    public synchronized void deleteTHENbulkInsert(Uri uri, String selection, String[] selectionArgs,
                                                  ContentValues[] contentValues) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }
        String table = getTableName(uri);
        long accountId = LocalPreferences.getUid(getContext());
        int countValue = 0;
        int deleteCount;
        try {
            db.beginTransaction();
            String wherecause = selection;
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                wherecause = "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            }
            deleteCount = db.delete(table, appendUser(wherecause == null ? "1" : wherecause),
                    selectionArgs);
            // countValue counts null entries too, so an array of only nulls still triggers a
            // notification.
            countValue = contentValues.length;
            for (int i = 0; i < countValue; i++) {
                if (contentValues[i] != null) {
                    contentValues[i].put("login_account", accountId);
                    contentValues[i].put("table_version", CacheDBHelper.DATABASE_VERSION);
                    db.insertOrThrow(table, null, contentValues[i]);
                }
            }
            db.setTransactionSuccessful();
            // Observers are told if anything was deleted or any entries were offered.
            if ((deleteCount + countValue) > 0) {
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        Uri result = null;
        try {
            db.beginTransaction();
            String table = getTableName(uri);
            // The caller's ContentValues is changed in place and keeps both added columns after
            // the call.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", CacheDBHelper.DATABASE_VERSION);
            long rowId = db.insert(table, null, values);
            db.setTransactionSuccessful();
            // db.insert returns -1 on failure, in which case null is returned and no one is
            // notified.
            if (rowId > -1) {
                // getUri maps a matched row URI back to its table URI, so the new id is appended
                // once. For example, inserting through ".../draft" or ".../draft/7" yields
                // ".../draft/43" for row 43.
                result = ContentUris.withAppendedId(getUri(uri), rowId);
                notifyUriChange(result);
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        int count;
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String table = getTableName(uri);
            String wherecause = selection;

            if (sUriMatcher.match(uri) % 2 != 0) {// 使用奇数
                String id = uri.getPathSegments().get(1); // uri.getPathSegments():返回一个泛型为String的List集合，还是根据"/"来分开目录，主要是为了获取路径片段占用的数量，跟随路径参数的数量而变化，若路径又根路径，则pathSegement默认为[]。size()函数查看list中包含的元素个数。
                wherecause = "_id=" + id// 操作的是表中的某一条记录。
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            }
            // Unlike delete, a null clause stays null here. appendUser then returns only the
            // account clause, so every row of the current account in the table is updated.
            String additionalSelection = appendUser(wherecause);

            // The account column is rewritten to the current uid, so an update keeps its rows
            // owned by that account.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", CacheDBHelper.DATABASE_VERSION);
            count = db.update(table, values, additionalSelection, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Prefixes the current account as a filter. With uid 5 and "type=?" the result is
     * "login_account=5 AND (type=?)", and a null or empty selection gives "login_account=5". The
     * parentheses keep an OR in the caller's selection from widening past the account clause.
     */
    private String appendUser(String selection) {
        StringBuilder wherecause = new StringBuilder();
        wherecause.append("login_account");
        wherecause.append('=');
        wherecause.append(LocalPreferences.getUid(getContext()));
        if (selection != null && selection.length() > 0) {
            wherecause.append(" AND ");
            wherecause.append('(');
            wherecause.append(selection);
            wherecause.append(')');
        }
        return wherecause.toString();
    }

    /**
     * Resolves a table or row URI to its table name, throwing for unregistered URIs as getType
     * does.
     */
    private String getTableName(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return sItems.get(match / 2).tableName;
    }

    /**
     * Resolves a table or row URI to the table URI registered for it, throwing for unregistered
     * URIs.
     */
    private Uri getUri(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return sItems.get(match / 2).uri;
    }

    /**
     * Pairs one content URI with the SQLite table behind it. The order of items in sItems fixes
     * their matcher codes.
     */
    static class ProviderItem {
        String tableName;
        Uri uri;

        public ProviderItem(Uri uri, String tableName) {
            this.tableName = tableName;
            this.uri = uri;

        }

        /**
         * For the draft URI this gives "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
         */
        public String getMimeType() {
            StringBuilder sb = new StringBuilder();
            sb.append(ContentResolver.CURSOR_DIR_BASE_TYPE);
            sb.append("/vnd.taltevo.phenix.");
            sb.append(uri.getLastPathSegment());
            return sb.toString();
        }

    }

    /**
     * All URIs here share the authority in URI_HEAD and have a single path segment. Only those
     * added to sItems are served by the provider.
     */
    public interface CacheUri {
        /**
         * This URI is not added to sItems, so the provider rejects it with
         * IllegalArgumentException.
         */
        public static final Uri CONTENT_USER_URI = Uri.parse(URI_HEAD + "user");
        public static final Uri CONTENT_NGROUP = Uri.parse(URI_HEAD + "neighbor_group");
        public static final Uri CONTENT_DRAFT = Uri.parse(URI_HEAD + "draft");
        public static final Uri BASE_MESSAGE = Uri.parse(URI_HEAD + "base_message");
        public static final Uri CONVERSATION_MESSAGE = Uri.parse(URI_HEAD + "conversation_message");
        public static final Uri SESSION_STORE = Uri.parse(URI_HEAD + "session_store");
        public static final Uri MESSAGE_SNAPSHOT = Uri.parse(URI_HEAD + "message_snapshot");
        public static final Uri ASSIST_INFO = Uri.parse(URI_HEAD + "assist_info");
        public static final Uri CONTENT_POST = Uri.parse(URI_HEAD + "post");
        public static final Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
        public static final Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");
        public static final Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");
        public static final Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");
        public static final Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");
        public static final Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");
        public static final Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");
        public static final Uri ENTITY = Uri.parse(URI_HEAD + "entity");
        public static final Uri SCENE = Uri.parse(URI_HEAD + "scene");
        public static final Uri CONTACT = Uri.parse(URI_HEAD + "contact");
        public static final Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");
        public static final Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");
        public static final Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD + "bulletin_filter_cache");
        public static final Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
        public static final Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse(URI_HEAD + "wifi_setting_list_cache");
        public static final Uri CONTENT_NEWS_CACHE = Uri.parse(URI_HEAD + "news_cache");
        public static final Uri ACLINK_LOG_CACHE = Uri.parse(URI_HEAD + "aclink_log_cache");
        public static final Uri ACTIVITY_CATEGORY_CACHE = Uri.parse(URI_HEAD + "activity_category_cache");
        public static final Uri SERVICE_ALLIANCE_CACHE = Uri.parse(URI_HEAD + "service_alliance_cache");
        public static final Uri APARTMENT_CACHE = Uri.parse(URI_HEAD + "apartment_cache");
        public static final Uri APPROVAL_CACHE = Uri.parse(URI_HEAD + "approval_cache");
        public static final Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD + "group_members");
        public static final Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD + "promotion_entities_cache");
        public static final Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD + "community_map_cache");
        public static final Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_month_status_cache");
        public static final Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_day_status_cache");

        public static final Uri COMMUNITY_SCENE = Uri.parse(URI_HEAD + "community_scene");
        public static final Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD + "workflow_search");
        public static final Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");
        public static final Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
        public static final Uri ENTERPRISE_DETAIL_CACHE = Uri.parse(URI_HEAD + "enterprise_detail_cache");
        public static final Uri AUTH_COMMUNITY_CACHE = Uri.parse(URI_HEAD + "auth_community_cache");
        public static final Uri AUTH_BUILDING_CACHE = Uri.parse(URI_HEAD + "auth_building_cache");
        public static final Uri AUTH_APARTMENT_CACHE = Uri.parse(URI_HEAD + "auth_apartment_cache");

    }
}
