/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (QQ, QZone, Wechat, WechatMoments, SinaWeibo). No
 * client app is asked: showUser answers with the account this device keeps for the platform (ACCOUNTS, in the
 * fields each platform returns; the avatars are images the stub server serves), share logs what was shared and
 * completes. Answers come on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** The accounts signed in on this device: platform name -> [user id, user info as key/value pairs]; a test may sign in another. */
    public static final HashMap<String, String[]> ACCOUNTS = new HashMap<>();

    static {
        ACCOUNTS.put("QQ", new String[]{"7A1C5E0B93D24F68A1B2C3D4E5F60718",
                "nickname", "云纪QQ用户", "gender", "男", "figureurl_2", "/files/img/avatar_qq.png"});
        ACCOUNTS.put("Wechat", new String[]{"o6_bmjrPTlm6_2sgVt7hMZOPfL2M",
                "unionid", "oWx2Ju7LhG3qQm0aT5cV9dYk1EsA", "nickname", "云纪微信用户", "sex", "2",
                "headimgurl", "/files/img/avatar_wechat.png"});
        ACCOUNTS.put("SinaWeibo", new String[]{"5837201946",
                "id", "5837201946", "name", "云纪微博用户", "location", "上海 浦东新区", "gender", "m",
                "avatar_hd", "/files/img/avatar_weibo.png"});
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The account argument is ignored here; ShareSDK's showUser fetches the named account's info,
     * or the authorised user's when it is null.
     */
    public void showUser(String account) {
        final String[] stored = ACCOUNTS.get(name);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stored == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(name + " has no account on this device"));
                    return;
                }
                HashMap<String, Object> res = new HashMap<>();
                for (int i = 1; i < stored.length; i += 2) {
                    res.put(stored[i], stored[i + 1]);
                }
                db.userId = stored[0];
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    public void share(final ShareParams params) {
        Log.i("ShareSDK", name + " shared " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every share here completes with an empty map and never reports onError or
                // onCancel, which ShareSDK can send when sharing fails or the user cancels.
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {
        private int shareType;
        private String title, titleUrl, text, url, imageUrl, imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public String toString() {
            return "[shareType=" + shareType + ", title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                    + ", url=" + url + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath + "]";
        }
    }
}
