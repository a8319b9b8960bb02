package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid (not served): starts a query for a model's rows.
 */
public final class Select {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
