package hostprovider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the host's call log (authority "call_log"): content://call_log/calls[/ID].
 */
public class CallLogStandIn extends HostProvider {
	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
				+ " type integer, duration integer, new integer, is_read integer, name text, numbertype integer,"
				+ " numberlabel text, presentation integer default 1)");
	}

	@Override
	protected Target target(Uri uri) {
		return rowOrTable("calls", uri, 1);
	}
}
