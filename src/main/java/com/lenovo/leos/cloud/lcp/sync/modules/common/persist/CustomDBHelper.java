/*
 * Generic access layer over ActiveAndroid for the one model class given to the constructor. The
 * write methods are synchronized on the helper; the query methods are not. A batch save runs
 * inside a single transaction and commits only when every item saves. Single-row queries can
 * return a clone instead of the instance the query produced.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.persist;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;

import java.util.List;

public class CustomDBHelper<T extends DBModel<T>> {
    private Class<? extends Model> model;

    public static final long DB_SAVE_FAILED = -1;// 保存失败
    public static final long DB_SAVE_OK = 0;// 保存成功

    public CustomDBHelper(Class<? extends DBModel<T>> model) {
        super();
        this.model = model;
    }

    /**
     * Returns whatever the model's own save returns; only the list overload maps results onto
     * DB_SAVE_OK and DB_SAVE_FAILED.
     */
    synchronized public long save(DBModel<T> model) {
        return model.save();
    }

    synchronized public long save(List<? extends DBModel<T>> modelList) {
        long ret = DB_SAVE_FAILED;
        // A null or empty list counts as a failure and opens no transaction.
        if (modelList == null || modelList.size() == 0) {
            return ret;
        }

        ActiveAndroid.beginTransaction();
        try {
            for (Model model : modelList) {
                if (model.save() == DB_SAVE_FAILED) {
                    // Returning here skips setTransactionSuccessful, so the finally block ends the
                    // transaction uncommitted and rows saved earlier in the loop are rolled back.
                    return DB_SAVE_FAILED;
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            ret = DB_SAVE_OK;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return ret;
    }

    /**
     * The value array is passed as the arguments of the SET clause. A null where clause updates
     * every row of the table.
     */
    synchronized public void update(String cloumn, Object[] value, String whereCondition, Object[] args) {
        Set update = new Update(model).set(cloumn, value);
        if (whereCondition != null) {
            update.where(whereCondition, args);
        }
        update.execute();
    }

    synchronized public void deleteBy(String where, Object[] args) {
        new Delete().from(model).where(where, args).execute();
    }

    synchronized public void delete(long id) {
        Model.delete(model, id);
    }

    synchronized public void deleteAll() {
        new Delete().from(model).execute();
    }

    /**
     * With useCache false the caller gets a clone, so changing it does not change the object the
     * query returned.
     */
    public T queryById(long id, boolean useCache) {
        T t = new Select().from(model).where("id = ?", id).executeSingle();
        if (t != null && !useCache) {
            return t.clone();
        }
        return t;
    }

    public int queryCount() {
        return new Select().from(model).count();
    }

    public List<T> queryAll() {
        return new Select().from(model).execute();
    }

    public List<T> queryBy(String where, Object[] args) {
        return new Select().from(model).where(where, args).execute();
    }

    /**
     * No ORDER BY is applied, so which rows a given offset and limit page returns depends on the
     * database's natural order.
     */
    public List<T> queryBy(int offset, int limit) {
        return new Select().from(model).offset(offset).limit(limit).execute();
    }

    public List<T> queryBy(String where, Object[] args, int offset, int limit) {
        return new Select().from(model).where(where, args).offset(offset).limit(limit).execute();
    }

    public T querySingleBy(String where, Object[] args, boolean useCache) {
        T t = new Select().from(model).where(where, args).executeSingle();
        if (t != null && !useCache) {
            return t.clone();
        }
        return t;
    }

    public List<T> queryBy(String where, Object[] args, String sort) {
        return new Select().from(model).where(where, args).orderBy(sort).execute();
    }

    public T queryByFirst(boolean useCache) {
        // limit(1) without an order picks whatever row the database returns first.
        T t = new Select().from(model).limit(1).executeSingle();
        if (t != null && !useCache) {
            return t.clone();
        }
        return t;
    }
}
