/*
 * Exposes the push_data table of a local SQLite database through a ContentProvider. The operation
 * is chosen by URI path: insert, delete, update and query each act only when the URI matches their
 * own path. onCreate opens a writable database and keeps it in mUserdb, which every operation then
 * uses directly. A URI that does not match is logged as a warning and gets null or 0 back instead
 * of an exception.
 */
package com.dalvoto.fanxi.contentObserverBase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvoto.fanxi.db.DBOpenHandler;

public class PushContentProvider extends ContentProvider {

	private static final int CODE_INSERT = 0X01;
	private static final int CODE_DELETE = 0X02;
	private static final int CODE_UPDATE = 0X03;
	private static final int CODE_QUERY = 0X04;
	private static final int CODE_QUERY_SINGLE = 0X05;

	private static String TAB_NAME = "push_data";
	public static String AUTHORITY = "com.dalvoto.fanxi";

	public static final String PATH_QUERY = "query";
	public static final String PATH_INSERT = "insert";
	public static final String PATH_UPDATE = "update";
	public static final String PATH_DELETE = "delete";
	/**
	 * The # wildcard matches one numeric segment, so query/42 maps to CODE_QUERY_SINGLE while
	 * plain query maps to CODE_QUERY.
	 */
	public static final String PATH_QUERY_SINGLE = "query/#";

	public static final String URI_QUERY = "content://" + AUTHORITY + "/"
			+ PATH_QUERY;
	public static final String URI_INSERT = "content://" + AUTHORITY + "/"
			+ PATH_INSERT;
	public static final String URI_DELETE = "content://" + AUTHORITY + "/"
			+ PATH_DELETE;

	private static UriMatcher mUriMatcher;

	public SQLiteDatabase mUserdb = null;

	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, PATH_QUERY, CODE_QUERY);
		mUriMatcher.addURI(AUTHORITY, PATH_QUERY_SINGLE, CODE_QUERY_SINGLE);
		mUriMatcher.addURI(AUTHORITY, PATH_DELETE, CODE_DELETE);
		mUriMatcher.addURI(AUTHORITY, PATH_INSERT, CODE_INSERT);
		mUriMatcher.addURI(AUTHORITY, PATH_UPDATE, CODE_UPDATE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int deleteRow = 0;
		switch (mUriMatcher.match(uri)) {
		case CODE_DELETE:
			deleteRow = mUserdb.delete(TAB_NAME, selection, selectionArgs);
			// Observers registered on this URI are told about the change. In this class only
			// delete sends such a notification.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			Log.w("PushContentProvider", "delete() uri no match uri = "
					+ uri.toString());
			break;
		}
		return deleteRow;
	}

	@Override
	public String getType(Uri uri) {

		String type = null;
		switch (mUriMatcher.match(uri)) {
		case CODE_QUERY:
			// Uses the platform's dir/item MIME convention. Every other URI, including the insert,
			// update and delete paths, gets null.
			type = "vnd.android.cursor.dir/" + TAB_NAME;
			break;
		case CODE_QUERY_SINGLE:
			type = "vnd.android.cursor.item/" + TAB_NAME;
			break;
		default:
			break;
		}
		
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri _uri = null;
		if (mUriMatcher.match(uri) == CODE_INSERT) {

			long rowid = mUserdb.insert(TAB_NAME, null, values);
			_uri = ContentUris.withAppendedId(uri, rowid);
		}else{
			Log.w("PushContentProvider", "insert() uri no match uri = "
					+ uri.toString());
		}
		return _uri;
	}

	@Override
	public boolean onCreate() {
		// Always returns true. If opening the database throws, the exception leaves onCreate.
		GetUserDB();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		if (mUriMatcher.match(uri) == CODE_QUERY) {
			cursor = mUserdb.query(TAB_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}else if (mUriMatcher.match(uri) == CODE_QUERY_SINGLE) {
			// parseId reads the last path segment, so query/42 gives id 42 and the where clause id
			// =42. Any caller selection is ANDed after it, and selectionArgs bind only to
			// placeholders in that caller part.
			long id = ContentUris.parseId(uri);
			String where_value = "id ="+id;
			if (!TextUtils.isEmpty(selection)) {
				where_value+=" and " + selection;
			}
			cursor = mUserdb.query(TAB_NAME, projection, where_value, selectionArgs, null, null, sortOrder);
		}else{
			Log.w("PushContentProvider", "query() uri no match uri = "
					+ uri.toString());
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int updateRow = 0;
		if (mUriMatcher.match(uri) == CODE_UPDATE) {
			updateRow = mUserdb.update(TAB_NAME, values, selection, selectionArgs);
		}else{
			Log.w("PushContentProvider", "update() uri no match uri = "
					+ uri.toString());
		}
		return updateRow;
	}
	
	public void GetUserDB() {
		// Opens a new handle only when none exists yet or the previous one was closed, so repeated
		// calls reuse a single connection.
		if (mUserdb == null ||!mUserdb.isOpen()) {
			mUserdb = new DBOpenHandler(getContext(), "hwstudyhistory").getWritableDatabase();
		}
	}

}
