/*
 * Wraps ShareSDK for third-party login and sharing through one lazily created instance. init
 * passes a Context to ShareSDK.initSDK ahead of the platform lookups that the other methods make.
 * Each public method only picks a platform name and forwards to authorize or share. Those two
 * install a new listener on the platform, call the callback's onStart, then start the request.
 * Each platform answer is relayed to the matching callback method and then followed by onFinish.
 */
package com.talviren.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 第三方授权与分享。授权取得平台的用户资料交给AuthCallback，分享结果交给ShareCallback；
 * 两者都先收到onStart，平台答复后收到onFinish。
 */
public class Auth {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Auth instance;

    /**
     * Synchronized, so two threads calling at once get the same instance rather than each creating
     * their own.
     */
    public static synchronized Auth getInstance() {
        if (instance == null) {
            instance = new Auth();
        }
        return instance;
    }

    public void init(Context context) {
        ShareSDK.initSDK(context);
    }

    public void authorizeQQ(AuthCallback callback) {
        authorize(QQ.NAME, callback);
    }

    public void authorizeWechat(AuthCallback callback) {
        authorize(Wechat.NAME, callback);
    }

    public void authorizeWeibo(AuthCallback callback) {
        authorize(SinaWeibo.NAME, callback);
    }

    public void shareQQ(ShareContent content, ShareCallback callback) {
        share(QQ.NAME, content, callback);
    }

    public void shareQZone(ShareContent content, ShareCallback callback) {
        share(QZone.NAME, content, callback);
    }

    public void shareWechat(ShareContent content, ShareCallback callback) {
        share(Wechat.NAME, content, callback);
    }

    public void shareWechatMoments(ShareContent content, ShareCallback callback) {
        share(WechatMoments.NAME, content, callback);
    }

    public void shareWeibo(ShareContent content, ShareCallback callback) {
        share(SinaWeibo.NAME, content, callback);
    }

    /**
     * Every outcome, whether complete, error or cancel, is relayed first and then followed by
     * onFinish, so onFinish is the one call a caller can rely on to end a progress state.
     */
    private void authorize(String platformName, final AuthCallback callback) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // res carries the user's profile fields in the form ShareSDK returns them.
                callback.onComplete(platform, action, res);
                callback.onFinish();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                callback.onError(platform, action, t);
                callback.onFinish();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                callback.onCancel(platform, action);
                callback.onFinish();
            }
        });
        // onStart fires before showUser, so the caller sees it ahead of any answer, even one that
        // arrives at once.
        callback.onStart();
        // 获取用户资料，未授权时平台先授权
        platform.showUser(null);
    }

    /**
     * Copies every field of ShareContent into ShareParams; fields left null in content are passed
     * on as null, and which fields a platform reads depends on the share type.
     */
    private void share(String platformName, ShareContent content, final ShareCallback callback) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(content.getShareType());
        params.setTitle(content.getTitle());
        params.setTitleUrl(content.getTitleUrl());
        params.setText(content.getText());
        params.setUrl(content.getUrl());
        params.setImageUrl(content.getImageUrl());
        params.setImagePath(content.getImagePath());
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Unlike authorize, this does not pass the action code to the success callback.
                callback.onComplete(platform, res);
                callback.onFinish();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                callback.onError(platform, action, t);
                callback.onFinish();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                callback.onCancel(platform, action);
                callback.onFinish();
            }
        });
        // Called before platform.share, so onStart always comes before onComplete, onError or
        // onCancel.
        callback.onStart();
        platform.share(params);
    }
}
