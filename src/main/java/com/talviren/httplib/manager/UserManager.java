/*
 * Keeps the current user in memory and mirrors it into UserDao, which this class keeps to a single
 * row because each save first deletes all rows. loadUser restores the user from storage, setUser
 * replaces and saves it, and logout clears both copies. isLoggedIn checks only the in-memory copy,
 * so loadUser or setUser must run first.
 */
package com.talviren.httplib.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talviren.httplib.dao.UserDao;
import com.talviren.httplib.dto.UserDto;

public class UserManager {

    private UserDao userDao;

    private static UserManager instance;

    private UserDto user;

    private UserManager(Context context) {
        this.userDao = new UserDao(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the first caller's context
     * is kept.
     */
    public synchronized static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Always returns true; the result of saveOrUpdate is not checked.
     */
    public Boolean persist() {
        userDao.deleteAll();
        userDao.saveOrUpdate(user);
        return true;
    }

    public void setUser(UserDto u) {
        this.user = u;
        persist();
    }

    public boolean loadUser() {
        this.user = userDao.findFirst();
        return isLoggedIn();
    }

    public void logout() {
        user = null;
        userDao.deleteAll();
    }

    /**
     * Logged in means either a positive user id with a non-empty password, or a non-empty
     * third-party id and type.
     */
    public boolean isLoggedIn() {
        boolean isLogin = false;
        if (user != null && user.getUserId() > 0 && !TextUtils.isEmpty(user.getLoginPwd())){
            isLogin = true;
            Log.d("user", "已登录！" + user.getUserId());
        }else if(user != null && !TextUtils.isEmpty(user.getThirdId()) && !TextUtils.isEmpty(user.getThirdType())){
            isLogin = true;
            Log.d("user", "第三方已登录！");
        }else{
            isLogin = false;
        }
        return  isLogin;
    }

    /**
     * Fills an empty nickname and user name with a default name and an empty gender with "0",
     * changing the held user in place without persisting it; returns null when no user is held.
     */
    public UserDto getUserWithDefaults() {
            if (user != null) {

                // 为空的字段填入默认值
                String name = user.getNickName();
                if (name == null || TextUtils.isEmpty(name)) {
                    user.setNickName("新用户");
                }

                String userName = user.getUserName();
                if (userName == null || TextUtils.isEmpty(userName)) {
                    user.setUserName("新用户");
                }

                String gender = user.getGender();
                if (gender == null || TextUtils.isEmpty(gender)) {
                    user.setGender("0");
                }
            }
        return user;
    }
}
