package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos taken since the last backup: the newest few to show, the day albums they fall in,
 * and how many there are.
 */
public class NewMediaObject {

	public List<ImageInfo> tipMediaList = new ArrayList<ImageInfo>();

	public List<ImageChooser> chooserList = new ArrayList<ImageChooser>();

	public int mediaCount;
}
