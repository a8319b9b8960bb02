/*
 * Defines the content URIs by which the subscription data sets are addressed, one nested class for
 * each, all built on the same authority string with a distinct path segment. Channels and the two
 * traffic classes extend ChannelColumns, while the others implement BaseColumns directly.
 * ChannelColumns adds nothing, so every class exposes only the standard _ID and _COUNT column
 * names.
 */
package com.lenovo.calendar.subscription.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class SubscribeContract {
	public static final class Channels extends ChannelColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/channeles");

	}

	public static final class TrafficFather extends ChannelColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/channeles_traffic_father");
	}

	public static final class TrafficChild extends ChannelColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/channeles_traffic_child");
	}

	public static final class Contents implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/contents");
	}

	public static final class Types implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/types");
	}

	public static final class Type2Channel implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/type2channel");
	}

	public static final class Cid2Template implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.lenovo.app.calendar.subscribe" + "/cid2template");
	}

	/**
	 * Shared base for the channel-like URI holders; it is empty, so it carries just what
	 * BaseColumns declares.
	 */
	public static class ChannelColumns implements BaseColumns {

	}
}
