package hostprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the host's contacts provider (authority "com.android.contacts"): raw_contacts,
 * data (read through a view that adds its raw contact's contact_id, sourceid, starred and
 * deleted), groups, contacts (with photo_file_id, also read as contacts/ID/entity), contacts/ID/photo and
 * raw_contacts/ID/entity (the raw contact's data rows). A new raw contact gets its own contact. As on
 * a device, deleting a raw contact or group only marks it deleted (and dirty) unless the URI says
 * caller_is_syncadapter=true, and a change of a raw contact's data raises its version.
 */
public class ContactsStandIn extends HostProvider {
	private static final String SYNC_ADAPTER = "caller_is_syncadapter";

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text, photo_file_id integer)");
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
				+ " deleted integer default 0, dirty integer default 0, version integer default 1, sourceid text,"
				+ " starred integer default 0, account_name text, account_type text, display_name text)");
		StringBuilder cols = new StringBuilder();
		for (int i = 1; i <= 14; i++) {
			cols.append(", data").append(i).append(" text");
		}
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " is_primary integer default 0, is_super_primary integer default 0, data_version integer default 0"
				+ cols + ", data15 blob)");
		db.execSQL("create view view_data as select data.*, data._id as data_id, raw_contacts.contact_id as contact_id,"
				+ " raw_contacts.sourceid as sourceid, raw_contacts.starred as starred, raw_contacts.deleted as deleted"
				+ " from data join raw_contacts on data.raw_contact_id = raw_contacts._id");
		db.execSQL("create table groups (_id integer primary key autoincrement, title text, deleted integer default 0,"
				+ " dirty integer default 0, sourceid text, account_name text, account_type text,"
				+ " group_visible integer default 1, system_id text, version integer default 1)");
	}

	@Override
	protected Target target(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if (seg.size() >= 3 && "contacts".equals(seg.get(0)) && "photo".equals(seg.get(2))) {
			return new Target("view_data", "contact_id", seg.get(1));
		}
		if (seg.size() >= 3 && "raw_contacts".equals(seg.get(0)) && "entity".equals(seg.get(2))) {
			return new Target("view_data", "raw_contact_id", seg.get(1));
		}
		return rowOrTable(seg.get(0), uri, 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		String table = "data".equals(t.table) ? "view_data" : t.table;
		if ("view_data".equals(table) && "photo".equals(uri.getLastPathSegment())) {
			selection = selection == null ? "mimetype='vnd.android.cursor.item/photo'"
					: "(" + selection + ") and mimetype='vnd.android.cursor.item/photo'";
		}
		return db.query(table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = super.insert(uri, values);
		String table = target(uri).table;
		if (row != null && "raw_contacts".equals(table)) {
			ContentValues contact = new ContentValues();
			contact.put("display_name", values.getAsString("display_name"));
			ContentValues link = new ContentValues();
			link.put("contact_id", db.insert("contacts", null, contact));
			db.update("raw_contacts", link, "_id=?", new String[] { row.getLastPathSegment() });
		} else if (row != null && "data".equals(table)) {
			touch(uri, "_id=(select raw_contact_id from data where _id=?)", new String[] { row.getLastPathSegment() });
		}
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		if ("data".equals(t.table)) {
			touch(uri, "_id in (select raw_contact_id from data where " + t.where(selection) + ")", t.args(selectionArgs));
		}
		int n = super.update(uri, values, selection, selectionArgs);
		if (("raw_contacts".equals(t.table) || "groups".equals(t.table)) && !values.containsKey("dirty")
				&& !isSyncAdapter(uri)) {
			ContentValues dirty = new ContentValues();
			dirty.put("dirty", 1);
			db.update(t.table, dirty, t.where(selection), t.args(selectionArgs));
			db.execSQL("update " + t.table + " set version = version + 1 where " + t.where(selection),
					t.args(selectionArgs) == null ? new Object[0] : t.args(selectionArgs));
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		if ("data".equals(t.table)) {
			touch(uri, "_id in (select raw_contact_id from data where " + t.where(selection) + ")", t.args(selectionArgs));
			return super.delete(uri, selection, selectionArgs);
		}
		if (!isSyncAdapter(uri) && ("raw_contacts".equals(t.table) || "groups".equals(t.table))) {
			ContentValues deleted = new ContentValues();
			deleted.put("deleted", 1);
			deleted.put("dirty", 1);
			return db.update(t.table, deleted, t.where(selection), t.args(selectionArgs));
		}
		if ("raw_contacts".equals(t.table)) {
			db.delete("data", "raw_contact_id in (select _id from raw_contacts where " + t.where(selection) + ")",
					t.args(selectionArgs));
		}
		return super.delete(uri, selection, selectionArgs);
	}

	private static boolean isSyncAdapter(Uri uri) {
		return "true".equals(uri.getQueryParameter(SYNC_ADAPTER));
	}

	/** A data change raises its raw contact's version and, for other callers than a sync adapter, dirty. */
	private void touch(Uri uri, String where, String[] args) {
		db.execSQL("update raw_contacts set version = version + 1" + (isSyncAdapter(uri) ? "" : ", dirty = 1")
				+ " where " + where, args == null ? new Object[0] : args);
	}
}
