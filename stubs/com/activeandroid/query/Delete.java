package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid (not served): starts a delete of a model's rows.
 */
public final class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
