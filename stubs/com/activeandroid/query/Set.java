package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for ActiveAndroid (not served): an UPDATE with its SET clause and an optional WHERE.
 */
public final class Set {

	private final Class<? extends Model> type;
	private final String set;
	private final List<Object> args = new ArrayList<Object>();
	private String where;

	Set(Class<? extends Model> type, String set, Object... args) {
		this.type = type;
		this.set = set;
		this.args.addAll(Arrays.asList(args));
	}

	public Set where(String where, Object... args) {
		this.where = where;
		this.args.addAll(Arrays.asList(args));
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + ActiveAndroid.table(type) + " SET " + set + (where == null ? "" : " WHERE " + where);
		ActiveAndroid.getDatabase().execSQL(sql, args.toArray());
	}
}
