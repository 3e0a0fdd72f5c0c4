/*
 * Keeps CacheDto rows in a database named "cache.db" in the app's cache directory, with lookup and
 * delete by key. A DbException is printed rather than thrown.
 */
package com.talviren.httplib.cache;

import android.content.Context;

import com.talviren.httplib.dao.BaseDao;

import org.xutils.DbManager.DaoConfig;
import org.xutils.ex.DbException;

public class CacheDao extends BaseDao<CacheDto> {

    public CacheDao(Context context) {
        super(context);
    }

    @Override
    protected DaoConfig config(Context context, DaoConfig daoConfig) {
        // The cache directory is used so the system may clear these rows with other cached files.
        return daoConfig.setDbDir(context.getCacheDir()).setDbName("cache.db")
                .setDbVersion(1);
    }

    @Override
    protected Class<CacheDto> typeClass() {
        return CacheDto.class;
    }

    /**
     * Returns null when no row has this key or when the lookup throws DbException.
     */
    public CacheDto findByKey(String key) {
        CacheDto cacheDto = null;
        try {
            cacheDto = getDao().findById(CacheDto.class, key);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cacheDto;
    }

    /**
     * Returns false only when DbException is thrown. Otherwise it returns true.
     */
    public boolean deleteByKey(String key) {
        boolean flag = true;
        try {
            getDao().deleteById(CacheDto.class, key);
        } catch (DbException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
}
