package hostprovider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the host's media store (authority "media"): content://media/external/{images,video}/
 * {media,thumbnails}[/ID], with the columns the photo module reads.
 */
public class MediaStoreStandIn extends HostProvider {
	private static final String MEDIA_COLUMNS = "_id integer primary key autoincrement, mime_type text, title text,"
			+ " _data text, datetaken integer, bucket_display_name text, bucket_id text, date_added integer,"
			+ " date_modified integer, description text, _display_name text, isprivate integer, latitude real,"
			+ " longitude real, mini_thumb_magic integer, _size integer";

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("create table images (" + MEDIA_COLUMNS + ", orientation integer default 0, picasa_id text)");
		db.execSQL("create table video (" + MEDIA_COLUMNS + ", duration integer)");
		db.execSQL("create table image_thumbnails (_id integer primary key autoincrement, _data text, image_id integer)");
		db.execSQL("create table video_thumbnails (_id integer primary key autoincrement, _data text, video_id integer)");
	}

	@Override
	protected Target target(Uri uri) {
		String kind = uri.getPathSegments().get(1);
		boolean thumbnails = "thumbnails".equals(uri.getPathSegments().get(2));
		String table = "images".equals(kind) ? (thumbnails ? "image_thumbnails" : "images")
				: (thumbnails ? "video_thumbnails" : "video");
		return rowOrTable(table, uri, 3);
	}
}
