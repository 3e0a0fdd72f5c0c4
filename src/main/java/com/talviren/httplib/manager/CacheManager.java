/*
 * Wraps a CacheDao to store and read string values under labels built from a CacheKey, optionally
 * suffixed with parameters. Each write deletes any old row for the label before saving, so a label
 * holds one value at a time.
 */
package com.talviren.httplib.manager;

import android.content.Context;

import com.talviren.httplib.cache.CacheDao;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;

public class CacheManager {

    private static CacheManager instance;
    private CacheDao cacheDao;

    public CacheManager(Context context) {
        this.cacheDao = new CacheDao(context);
    }

    /**
     * Lazily creates one shared instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null){
            instance = new CacheManager(context);
        }
        return instance;
    }

    public CacheDto getCache(CacheKey key){
        return cacheDao.findByKey(key.getLabel());
    }

    /**
     * The label is the key label plus "_" and each parameter, so params 3 and "a" append "_3_a";
     * null or no params give the bare label. This must match the format putCacheWithParams builds,
     * or lookups miss.
     */
    public CacheDto getCacheWithParams(CacheKey key, Object... params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object param : params)
                sb.append("_").append(param);
        }
        String label = key.getLabel() + sb.toString();
        return cacheDao.findByKey(label);
    }

    public boolean clearAll(){
        return cacheDao.deleteAll();
    }


    /**
     * Deleting first keeps a single row per label even if saveOrUpdate would otherwise add a
     * duplicate.
     */
    public boolean putCache(String value, CacheKey key){
        cacheDao.deleteByKey(key.getLabel());
        return cacheDao.saveOrUpdate(new CacheDto(key.getLabel(),value));
    }

    public boolean putCacheWithParams(String value, CacheKey key, Object... params){
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object param : params)
                sb.append("_").append(param);
        }
        String label = key.getLabel() + sb.toString();
        cacheDao.deleteByKey(label);
        return cacheDao.saveOrUpdate(new CacheDto(label,value));
    }
}
