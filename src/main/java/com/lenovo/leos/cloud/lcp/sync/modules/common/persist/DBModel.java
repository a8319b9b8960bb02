package com.lenovo.leos.cloud.lcp.sync.modules.common.persist;

import com.activeandroid.Model;

/**
 * A stored model that can hand out a copy of itself, so cached rows stay apart from edits.
 */
public abstract class DBModel<T> extends Model {

	@Override
	public abstract T clone();
}
