package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid (not served): starts an update of a model's rows.
 */
public final class Update {

	private final Class<? extends Model> type;

	public Update(Class<? extends Model> type) {
		this.type = type;
	}

	public Set set(String set, Object... args) {
		return new Set(type, set, args);
	}
}
