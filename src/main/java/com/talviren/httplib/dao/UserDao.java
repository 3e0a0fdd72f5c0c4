/*
 * Stores UserDto rows through BaseDao in a database file named sava.db inside the app's internal
 * cache directory.
 */
package com.talviren.httplib.dao;

import android.content.Context;

import com.talviren.httplib.dto.UserDto;

import org.xutils.DbManager.DaoConfig;

public class UserDao extends BaseDao<UserDto> {

    public UserDao(Context context) {
        super(context);
    }

    @Override
    protected DaoConfig config(Context context, DaoConfig daoConfig) {
        // Raising version 3 triggers BaseDao.onUpgrade, which drops the UserDto table.
        return daoConfig.setDbDir(context.getCacheDir()).setDbName("sava.db")
                .setDbVersion(3);
    }

    @Override
    protected Class<UserDto> typeClass() {
        return UserDto.class;
    }
}
