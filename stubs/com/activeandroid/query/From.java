package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid (not served): the clauses of a SELECT or DELETE on a model's table.
 */
public final class From {

	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String[] args = new String[0];
	private String groupBy;
	private String having;
	private String orderBy;
	private String limit;
	private String offset;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String where, Object... args) {
		this.where = where == null || where.length() == 0 ? null : where;
		this.args = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			this.args[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
		}
		return this;
	}

	public From groupBy(String groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	public From having(String having) {
		this.having = having;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		this.limit = String.valueOf(limit);
		return this;
	}

	public From offset(int offset) {
		this.offset = String.valueOf(offset);
		return this;
	}

	private String clauses() {
		return (where == null ? "" : " WHERE " + where) + (groupBy == null ? "" : " GROUP BY " + groupBy)
				+ (having == null ? "" : " HAVING " + having) + (orderBy == null ? "" : " ORDER BY " + orderBy)
				+ (limit == null ? (offset == null ? "" : " LIMIT -1") : " LIMIT " + limit)
				+ (offset == null ? "" : " OFFSET " + offset);
	}

	/**
	 * The matching rows, or, for a delete, deletes them and returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String table = ActiveAndroid.table(type);
		List<T> list = new ArrayList<T>();
		if (delete) {
			ActiveAndroid.getDatabase().delete(table, where, args);
			return list;
		}
		Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + clauses(), args);
		try {
			while (c.moveToNext()) {
				list.add(Model.load(type, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public <T extends Model> T executeSingle() {
		limit(1);
		List<T> list = execute();
		return list.isEmpty() ? null : list.get(0);
	}

	public int count() {
		Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM " + ActiveAndroid.table(type) + clauses(), args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
