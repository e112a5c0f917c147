package com.velvalin.acommon.db;

import android.content.Context;
import android.util.Log;

import com.velvalin.acommon.guava.Strings;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's one local database, through xUtils' DbManager. A condition is the SQL after WHERE (it
 * may end in an ORDER BY); null or empty selects every row. A database error is logged and read
 * as no result.
 */
public final class DbUtilsMange {
    private static final String TAG = "DbUtilsMange";
    private static final int DB_VERSION = 1;

    private static DbManager db;

    private DbUtilsMange() {
    }

    /**
     * Opens the database; x.Ext.init must have run. Tables are made on their first save; a newer
     * DB_VERSION drops the given tables so that they are made again in their new form.
     */
    public static void init(Context context, String dbName, final Class<?>[] tables) {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(dbName)
                .setDbDir(context.getDatabasePath(dbName).getParentFile())
                .setDbVersion(DB_VERSION)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager manager, int oldVersion, int newVersion) {
                        for (Class<?> table : tables) {
                            try {
                                manager.dropTable(table);
                            } catch (DbException e) {
                                Log.e(TAG, "dropTable", e);
                            }
                        }
                    }
                });
        db = x.getDb(config);
    }

    private static <T> Selector<T> select(Class<T> clazz, String condition) throws DbException {
        Selector<T> selector = db.selector(clazz);
        return Strings.isNullOrEmpty(condition) ? selector : selector.where(WhereBuilder.b().expr(condition));
    }

    /**
     * Inserts a new row, or updates the row with the same id.
     */
    public static void save(Object entity) {
        try {
            db.saveOrUpdate(entity);
        } catch (DbException e) {
            Log.e(TAG, "save", e);
        }
    }

    public static <T> T getBean(Class<T> clazz, String condition) {
        try {
            return select(clazz, condition).findFirst();
        } catch (DbException e) {
            Log.e(TAG, "getBean", e);
            return null;
        }
    }

    public static <T> List<T> getList(Class<T> clazz, String condition) {
        try {
            List<T> list = select(clazz, condition).findAll();
            return list == null ? new ArrayList<T>() : list;
        } catch (DbException e) {
            Log.e(TAG, "getList", e);
            return new ArrayList<T>();
        }
    }

    public static long getCount(Class<?> clazz, String condition) {
        try {
            return select(clazz, condition).count();
        } catch (DbException e) {
            Log.e(TAG, "getCount", e);
            return 0;
        }
    }

    public static void del(Class<?> clazz, Object id) {
        try {
            db.deleteById(clazz, id);
        } catch (DbException e) {
            Log.e(TAG, "del", e);
        }
    }

    public static void delAll(Class<?> clazz) {
        try {
            db.delete(clazz);
        } catch (DbException e) {
            Log.e(TAG, "delAll", e);
        }
    }
}
