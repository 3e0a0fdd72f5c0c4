/*
 * A popup that shares either a news InfoDto or an ActivityDto through Auth to the social platforms
 * shown as icons. setInfoDto or setActivityDto must be called before it is shown: each runs
 * initPopup to load the app-name title and cache the launcher icon file, and setActivityDto also
 * builds the share URL. A tap closes the popup, builds ShareContent for the chosen platform and
 * hands it to Auth with the callback. That callback's loading dialog is closed through
 * dismissLoading.
 */
package com.talviren.clouddocumentary.main.information.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BasePopupWindow;
import com.talviren.httplib.dto.ActivityDto;
import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.Auth;
import com.talviren.sharesdk.ShareCallback;
import com.talviren.sharesdk.ShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.xutils.view.annotation.Event;

public class ShareNewsWindow extends BasePopupWindow {

    /**
     * Created and shown by the share callback when sharing starts, then closed by that callback or
     * by dismissLoading.
     */
    LoadingManager loadingManager;

    private InfoDto infoDto;
    private ActivityDto activityDto;
    private Auth auth;
    private UserManager userManager;
    private String shareUrl;
    private String iconPath;
    private String shareTitle;

    private ShareCallback shareCallback = new ShareListener(this);

    /**
     * 缓存图标
     */
    private String cacheIconPath() {
        File file = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = getActivity().getExternalCacheDir();
            } else {
                file = getActivity().getCacheDir();
            }
            if (file != null) {
                if (!file.exists()) {
                    file.mkdir();
                }
                String imgPath = file.getAbsolutePath() + "/icon.png";
                file = new File(imgPath);
                if (!file.exists()) {
                    file.createNewFile();
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher);
                    OutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();

                }
                if (file.exists()) {
                    Log.e("TAG", "getPath " + imgPath);
                    return imgPath;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public ShareNewsWindow(Activity activity) {
        super(activity);
        setContentLayout(R.layout.window_share_news);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        // Auth is set up with the application context, so it does not keep a reference to the
        // activity.
        auth = Auth.getInstance();
        auth.init(getActivity().getApplicationContext());
        userManager = UserManager.getInstance(getActivity());
    }

    public void initPopup() {
        shareTitle = getActivity().getResources().getString(R.string.app_name);
        iconPath = cacheIconPath();
    }

    @Event({R.id.wechatImage, R.id.wechatMomentsImage, R.id.qqImage,
            R.id.qzoneImage, R.id.weiboImage})
    private void onClick(View view) {
        dismiss();
        ShareContent shareContent;
        switch (view.getId()) {
            case R.id.qqImage: {
                shareContent = new ShareContent();
                // When both items have been set, infoDto takes precedence, because neither field
                // is ever cleared.
                if (infoDto != null) {
                    shareContent.setTitle(shareTitle);
                    shareContent.setText(infoDto.getTitle());
                    shareContent.setShareType(Platform.SHARE_TEXT);
                } else if (activityDto != null) {
                    shareContent.setTitle(activityDto.getName());
                    shareContent.setText(activityDto.getDescription());
                    shareContent.setUrl(shareUrl);
                    shareContent.setShareType(Platform.SHARE_WEBPAGE);
                    if (iconPath != null)
                        shareContent.setImagePath(iconPath);
                }
                auth.shareQQ(shareContent, shareCallback);
                break;
            }


            case R.id.qzoneImage: {
                shareContent = new ShareContent();
                if (infoDto != null) {
                    shareContent.setTitle(shareTitle);
                    shareContent.setText(infoDto.getTitle());
                    shareContent.setImageUrl("http://share.example/m/");
                } else if (activityDto != null) {
                    shareContent.setTitle(activityDto.getName());
                    shareContent.setText(activityDto.getDescription());
                    shareContent.setUrl(shareUrl);
                }
                // Here the icon is attached for either item type, unlike QQ and Weibo, which
                // attach it only for an activity.
                if (iconPath != null)
                    shareContent.setImagePath(iconPath);
                auth.shareQZone(shareContent, shareCallback);
                break;
            }

            case R.id.weiboImage: {

                shareContent = new ShareContent();
                if (infoDto != null) {
                    shareContent.setTitle(shareTitle);
                    shareContent.setText(infoDto.getTitle());
                    shareContent.setShareType(Platform.SHARE_TEXT);
                } else if (activityDto != null) {
                    shareContent.setTitle(activityDto.getName());
                    shareContent.setText(activityDto.getDescription());
                    shareContent.setUrl(shareUrl);
                    shareContent.setShareType(Platform.SHARE_WEBPAGE);
                    if (iconPath != null)
                        shareContent.setImagePath(iconPath);
                }
                auth.shareWeibo(shareContent, shareCallback);
                break;
            }

            case R.id.wechatMomentsImage: {
                shareContent = new ShareContent();
                if (infoDto != null) {
                    shareContent.setText(infoDto.getTitle());
                } else if (activityDto != null) {
                    // For an activity the whole share is a single text. Name "A", description
                    // "B" and URL "u" give "#A#Bu".
                    shareContent.setText("#" + activityDto.getName() + "#" + activityDto.getDescription() + shareUrl);
                }
                auth.shareWechatMoments(shareContent, shareCallback);
                break;
            }
            case R.id.wechatImage: {
                shareContent = new ShareContent();
                if (infoDto != null) {
                    shareContent.setText(infoDto.getTitle());
                } else if (activityDto != null) {
                    shareContent.setTitle(activityDto.getName());
                    shareContent.setText(activityDto.getDescription());
                    shareContent.setUrl(shareUrl);
                    if (iconPath != null)
                        shareContent.setImagePath(iconPath);
                }
                auth.shareWechat(shareContent, shareCallback);
                break;
            }
        }
    }

    public void setInfoDto(InfoDto infoDto) {
        initPopup();
        // initPopup runs first, so the title and icon are ready before the next click.
        this.infoDto = infoDto;
    }

    public void setActivityDto(ActivityDto activityDto) {
        initPopup();
        this.activityDto = activityDto;
        // Relies on userManager set in injectViews. With URL "u", user 7 and activity 12 the
        // result is "u?userId=7&activityId=12"; with no user, "0" is used in place of the user id.
        shareUrl = this.activityDto.getUrl() + "?userId="
                + (userManager.getUserWithDefaults() != null ? userManager.getUserWithDefaults().getUserId() : "0") + "&activityId="
                + this.activityDto.getActivityId();
    }

    public void dismissLoading() {
        // The null check covers a window where sharing never started.
        if (loadingManager != null)
            loadingManager.dismiss();
    }

    /*
     * Reports a share's progress back to its window. It opens the window's loading dialog when sharing
     * starts and closes it at the end, logs cancels and errors, and toasts on success.
     */
    private static class ShareListener extends ShareCallback {
        ShareListener(ShareNewsWindow window) {
            super();
            this.window = window;
        }

        @Override
        public void onStart() {
            // The dialog is created lazily, then kept on the window and reused for later shares.
            if (this.window.loadingManager == null) {
                this.window.loadingManager = new LoadingManager(this.window.getActivity());
            }
            this.window.loadingManager.show("启动分享中..");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.w(getClass().getCanonicalName(), "onCancel : " + i);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.w(getClass().getCanonicalName(), "onError : " + i + ", Throwable : " + throwable);
            throwable.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, HashMap<String, Object> hashMap) {
            ToastUtils.showSuccess(this.window.getActivity(), "分享成功");
        }

        @Override
        public void onFinish() {
            // Assumes onStart has already created the dialog.
            this.window.loadingManager.dismiss();
        }

        final ShareNewsWindow window;
    }
}
