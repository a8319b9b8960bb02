package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid (not served): a row of its class's table; fields marked @Column are
 * stored, a field holding another model stores that model's id.
 */
public abstract class Model {

	private Long mId;

	public final Long getId() {
		return mId;
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	static String createSql(Class<?> type, String table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			Class<?> t = f.getType();
			String sqlType = t == String.class ? "TEXT"
					: t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "INTEGER";
			Column c = f.getAnnotation(Column.class);
			sql.append(", ").append(c.name()).append(' ').append(sqlType).append(c.unique() ? " UNIQUE" : "");
		}
		return sql.append(')').toString();
	}

	/**
	 * Inserts or updates the row; returns its id, or -1 when the database refused it.
	 */
	public final Long save() {
		String table = ActiveAndroid.table(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				String name = f.getAnnotation(Column.class).name();
				Object v = f.get(this);
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Model) {
					values.put(name, ((Model) v).getId());
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					values.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insert(table, null, values);
			if (mId == -1) {
				mId = null;
				return -1L;
			}
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { mId.toString() });
		}
		return mId;
	}

	public final void delete() {
		ActiveAndroid.getDatabase().delete(ActiveAndroid.table(getClass()), "Id=?", new String[] { String.valueOf(mId) });
	}

	public static void delete(Class<? extends Model> type, long id) {
		ActiveAndroid.getDatabase().delete(ActiveAndroid.table(type), "Id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The rows of another model whose column foreignKey refers to this one.
	 */
	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type).where(foreignKey + "=?", getId()).execute();
	}

	/**
	 * Makes a model of the given class from the cursor's current row.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Model> T load(Class<? extends Model> type, Cursor cursor) {
		try {
			java.lang.reflect.Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Model m = ctor.newInstance();
			m.mId = cursor.getLong(cursor.getColumnIndex("Id"));
			for (Field f : columns(type)) {
				int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(m, cursor.getString(i));
				} else if (t == long.class || t == Long.class) {
					f.set(m, cursor.getLong(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(m, cursor.getInt(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(m, cursor.getInt(i) != 0);
				} else if (t == double.class || t == Double.class) {
					f.set(m, cursor.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(m, cursor.getFloat(i));
				} else if (Model.class.isAssignableFrom(t)) {
					f.set(m, new Select().from((Class<? extends Model>) t).where("Id=?", cursor.getLong(i)).executeSingle());
				}
			}
			return (T) m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
