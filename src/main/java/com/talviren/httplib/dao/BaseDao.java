/*
 * Generic xUtils database access for one entity type. The constructor builds a DaoConfig and
 * registers this object as its upgrade listener. It then lets the subclass set the location, name
 * and version through config, and opens the DbManager. Subclasses name their entity class through
 * typeClass. Every write and query catches DbException, prints it, and reports failure with a
 * false or null result instead of throwing.
 */
package com.talviren.httplib.dao;

import android.content.Context;

import com.talviren.httplib.dto.UserDto;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.DbManager.DaoConfig;
import org.xutils.DbManager.DbUpgradeListener;
import org.xutils.ex.DbException;
import org.xutils.x;

public abstract class BaseDao<T> implements DbUpgradeListener {

    private Context context;
    private DbManager db;

    /**
     * config is called from this superclass constructor, so a subclass override runs before the
     * subclass's own fields are initialized and must use only its parameters.
     */
    public BaseDao(Context context) {
        DaoConfig daoConfig = new DaoConfig();
        daoConfig.setDbUpgradeListener(this);
        this.context = context;
        db = x.getDb(config(context, daoConfig));
    }

    protected abstract Class<T> typeClass();

    protected abstract DaoConfig config(Context context, DaoConfig daoConfig);

    /**
     * 删除所有记录
     *
     * @return 是否删除成功
     */
    public boolean deleteAll() {
        // Becomes false only when the delete throws.
        boolean flag = true;
        try {
            getDao().delete(typeClass());
        } catch (DbException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有
     *
     * @return 对象列表
     */
    public List<T> findAll() {
        // Stays null when the query throws.
        List<T> list = null;
        try {
            list = getDao().findAll(typeClass());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查找第一个
     *
     * @return 对象
     */
    public T findFirst() {
        T t = null;
        try {
            t = getDao().findFirst(typeClass());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }

    public Context getContext() {
        return context;
    }

    public DbManager getDao() {
        return db;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        try {
            db.dropTable(UserDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存数据
     *
     * @param t
     * @return 是否保存成功
     */
    public boolean save(T t) {
        boolean flag = true;
        try {
            db.save(t);
        } catch (DbException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 保存或更新数据
     *
     * @param t
     * @return 是否保存成功
     */
    public boolean saveOrUpdate(T t) {
        boolean flag = true;
        try {
            db.saveOrUpdate(t);
        } catch (DbException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除数据
     *
     * @param t
     * @return 是否删除成功
     */
    public boolean delete(T t) {
        boolean flag = true;
        try {
            db.delete(t);
        } catch (DbException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
}
