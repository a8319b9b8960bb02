/*
 * Album tagged with a timeline date; Album.clone preserves this subclass type.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

import java.util.Date;

public class TimelineAlbum extends Album {

	private static final long serialVersionUID = 807527934056818183L;

	/** 时间线日期 */
	public Date timeline;
	
}
