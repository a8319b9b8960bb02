package hostprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the host's SMS/MMS provider, registered under "sms;mms;mms-sms": content://sms[/ID],
 * content://sms/inbox[/ID] (received messages, type 1)
 * (a message without thread_id joins its address's thread), the threads table (queried by the
 * app through raw SQL in the projection, as the old provider allowed), content://mms[/ID],
 * content://mms/ID/addr, content://mms/ID/part[/PART], content://mms/part/PART (data as a file)
 * and content://mms-sms/threadID?recipient=ADDRESS.
 */
public class TelephonyStandIn extends HostProvider {
	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("create table threads (_id integer primary key autoincrement, date integer default 0,"
				+ " message_count integer default 0, recipient_ids text, snippet text, read integer default 1)");
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer, address text,"
				+ " person integer, date integer, date_sent integer default 0, protocol integer, read integer default 0,"
				+ " status integer default -1, type integer, reply_path_present integer, subject text, body text,"
				+ " service_center text, locked integer default 0, seen integer default 0, error_code integer default 0)");
		db.execSQL("create table pdu (_id integer primary key autoincrement, thread_id integer, date integer,"
				+ " date_sent integer default 0, msg_box integer, read integer default 0, seen integer default 0,"
				+ " locked integer default 0, sub text, sub_cs integer, ct_t text, m_type integer, m_id text,"
				+ " tr_id text, v integer, pri integer, m_size integer, exp integer, st integer, rr integer, d_rpt integer)");
		db.execSQL("create table addr (_id integer primary key autoincrement, msg_id integer, address text,"
				+ " type integer, charset integer)");
		db.execSQL("create table part (_id integer primary key autoincrement, mid integer, seq integer default 0,"
				+ " ct text, name text, chset integer, cd text, fn text, cid text, cl text, ctt_s integer,"
				+ " ctt_t text, _data text, text text)");
	}

	@Override
	protected Target target(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if ("sms".equals(uri.getAuthority())) {
			if (!seg.isEmpty() && "inbox".equals(seg.get(0))) {
				return seg.size() > 1 ? new Target("sms", "_id", seg.get(1))
						: new Target("sms", "type", String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX));
			}
			return rowOrTable("sms", uri, 0);
		}
		if (seg.size() >= 2 && "part".equals(seg.get(0))) {
			return new Target("part", "_id", seg.get(1));
		}
		if (seg.size() >= 2 && "addr".equals(seg.get(1))) {
			return new Target("addr", "msg_id", seg.get(0));
		}
		if (seg.size() >= 3 && "part".equals(seg.get(1))) {
			return new Target("part", "_id", seg.get(2));
		}
		if (seg.size() >= 2 && "part".equals(seg.get(1))) {
			return new Target("part", "mid", seg.get(0));
		}
		return rowOrTable("pdu", uri, 0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority())) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { threadOf(uri.getQueryParameter("recipient")) });
			return c;
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if ("sms".equals(uri.getAuthority()) && values.getAsLong("thread_id") == null) {
			values = new ContentValues(values);
			values.put("thread_id", threadOf(values.getAsString("address")));
		}
		Uri row = super.insert(uri, values);
		if (row != null && "sms".equals(uri.getAuthority())) {
			db.execSQL("update threads set date = max(date, ?), message_count = message_count + 1 where _id = ?",
					new Object[] { values.getAsLong("date"), values.getAsLong("thread_id") });
		}
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		if ("pdu".equals(t.table)) {
			Cursor c = super.query(uri, new String[] { "_id" }, selection, selectionArgs, null);
			while (c.moveToNext()) {
				db.delete("addr", "msg_id=?", new String[] { c.getString(0) });
				db.delete("part", "mid=?", new String[] { c.getString(0) });
			}
			c.close();
		}
		return super.delete(uri, selection, selectionArgs);
	}

	private long threadOf(String address) {
		Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { address }, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("recipient_ids", address);
		return db.insert("threads", null, v);
	}

	/** A part's data lives in a file named after the part, recorded in its _data column. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Target t = target(uri);
		File file = new File(getContext().getFilesDir(), "mms_part_" + t.value);
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		db.update("part", v, "_id=?", new String[] { t.value });
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
