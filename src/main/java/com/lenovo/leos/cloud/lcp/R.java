package com.lenovo.leos.cloud.lcp;

public final class R {
	public static final class xml {
		public static int mms_config = 0x7f020000;
	}
	public static final class attr {
	}
}
