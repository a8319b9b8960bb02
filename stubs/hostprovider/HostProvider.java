package hostprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in base for the system's content providers (contacts, SMS/MMS, call log), which the host
 * device would own: an in-memory SQLite database whose tables the subclass names per URI.
 */
public abstract class HostProvider extends ContentProvider {
	protected SQLiteDatabase db;

	/** Where a URI points: a table, optionally one row or the rows whose owner column holds a value. */
	protected static class Target {
		final String table;
		final String column;
		final String value;

		Target(String table, String column, String value) {
			this.table = table;
			this.column = column;
			this.value = value;
		}

		String where(String selection) {
			String own = column == null ? null : column + "=?";
			if (own == null) {
				return selection;
			}
			return selection == null || selection.length() == 0 ? own : "(" + selection + ") and " + own;
		}

		String[] args(String[] selectionArgs) {
			if (column == null) {
				return selectionArgs;
			}
			int n = selectionArgs == null ? 0 : selectionArgs.length;
			String[] args = new String[n + 1];
			if (n > 0) {
				System.arraycopy(selectionArgs, 0, args, 0, n);
			}
			args[n] = value;
			return args;
		}
	}

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract Target target(Uri uri);

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		createTables(db);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues v = new ContentValues(values);
		if (t.column != null && !"_id".equals(t.column)) {
			v.put(t.column, t.value);
		}
		long id = db.insert(t.table, "_id", v);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db.update(t.table, values, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db.delete(t.table, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	protected static boolean isId(String segment) {
		return segment != null && segment.matches("\\d+");
	}

	/** The table alone, or its row when the segment after it is a number. */
	protected static Target rowOrTable(String table, Uri uri, int idSegment) {
		String id = uri.getPathSegments().size() > idSegment ? uri.getPathSegments().get(idSegment) : null;
		return isId(id) ? new Target(table, "_id", id) : new Target(table, null, null);
	}
}
