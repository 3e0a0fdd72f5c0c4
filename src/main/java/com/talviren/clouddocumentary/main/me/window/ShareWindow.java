/*
 * Popup that shares a title from resources, a fixed promotional text, a link carrying the current
 * user's id and a cached copy of the app icon. The targets are Weibo, WeChat Moments, WeChat,
 * QZone and QQ, all through the Auth singleton. injectViews fills all share fields and initializes
 * auth, so it must run before any share button is clicked. Each click dismisses the window, builds
 * a ShareContent for its platform and passes it with the shared ShareListener. ShareListener shows
 * a loading indicator on start and a toast on success. A long press on the link view copies the
 * link to the clipboard with a short vibration.
 */
package com.talviren.clouddocumentary.main.me.window;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BasePopupWindow;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.Auth;
import com.talviren.sharesdk.ShareCallback;
import com.talviren.sharesdk.ShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 分享窗口
 */
public class ShareWindow extends BasePopupWindow {

    private UserManager userManager;

    /**
     * All four are set in injectViews. iconPath stays null when the icon file could not be
     * written, and then every platform case shares without an image.
     */
    private String shareText, shareTitle, shareUrl, iconPath;

    /**
     * Both are looked up together on the first long press and reused afterwards; the null check on
     * vibrator stands for both.
     */
    private Vibrator vibrator;
    private ClipboardManager clipboard;

    /**
     * One listener instance handles every platform, so a single LoadingManager backs all share
     * attempts from this window.
     */
    private ShareCallback shareCallback = new ShareListener(this);

    @ViewInject(R.id.share_more_title_v)
    private TextView urlView;

    public ShareWindow(Activity activity) {
        super(activity);
        setContentLayout(R.layout.window_share_view);
    }

    /**
     * Assigned and initialized in injectViews; onClick relies on that having happened.
     */
    private Auth auth;

    @Event({R.id.qq, R.id.qzone, R.id.weixin, R.id.wx_time, R.id.sina})
    private void onClick(View view) {
        // Dismissing first is harmless to the share, because the content is built from plain
        // instance fields that stay valid after the window closes.
        dismiss();
        switch (view.getId()) {
            case R.id.sina:
                ShareContent sinaContent = new ShareContent();
                sinaContent.setTitle(shareTitle);
                sinaContent.setText(shareText);
                sinaContent.setUrl(shareUrl);

                if (this.iconPath != null) {
                    sinaContent.setImagePath(this.iconPath);
                }
                auth.shareWeibo(sinaContent, shareCallback);
                break;
            case R.id.wx_time:
                ShareContent friendContent = new ShareContent();
                friendContent.setTitle(shareTitle);
                friendContent.setText(shareText);

                friendContent.setUrl(shareUrl);
                // The WeChat targets set SHARE_WEBPAGE so the link is sent as a web page; the
                // Weibo and QZone cases leave the share type unset.
                friendContent.setShareType(Platform.SHARE_WEBPAGE);
                if (this.iconPath != null) {
                    friendContent.setImagePath(this.iconPath);
                }
                auth.shareWechatMoments(friendContent, shareCallback);
                break;
            case R.id.weixin:
                ShareContent wexinContent = new ShareContent();
                wexinContent.setTitle(shareTitle);
                wexinContent.setText(shareText);

                wexinContent.setUrl(shareUrl);

                wexinContent.setShareType(Platform.SHARE_WEBPAGE);
                if (this.iconPath != null) {
                    wexinContent.setImagePath(this.iconPath);
                }
                auth.shareWechat(wexinContent, shareCallback);
                break;
            case R.id.qzone:
                ShareContent qqzoneContent = new ShareContent();
                qqzoneContent.setTitle(shareTitle);
                qqzoneContent.setUrl(shareUrl);
                qqzoneContent.setText(shareText);


                if (this.iconPath != null) {
                    qqzoneContent.setImagePath(this.iconPath);
                }
                auth.shareQZone(qqzoneContent, shareCallback);
                break;
            case R.id.qq:
                ShareContent qqContent = new ShareContent();
                // QQ gets the text and the link; no title or image is set.
                qqContent.setText(shareText);
                qqContent.setUrl(shareUrl);
                auth.shareQQ(qqContent, shareCallback);
                break;
        }
    }

    @Event(R.id.render_close_v)
    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void injectViews() {
        super.injectViews();
        auth = Auth.getInstance();
        auth.init(getActivity().getApplicationContext());
        userManager = UserManager.getInstance(getActivity());
        shareTitle = getActivity().getResources().getString(R.string.share_title);
        shareText = "外汇、期货交易，想赚钱就来示例平台！示例平台提供最精准的信号，帮您轻松获利！";
        // The link ends with the current user's id, or with "0" when getUserWithDefaults returns
        // null. The same string is shown in urlView, so the long press copies exactly what is
        // shared.
        shareUrl = "http://203.0.113.10:8888/v-U70373267U?userId=" + (userManager.getUserWithDefaults() != null ? userManager.getUserWithDefaults().getUserId() : "0");
        urlView.setText(shareUrl);
        // Resolved once here, so the bitmap is decoded and written at most once per window.
        iconPath = getIconPath();
    }

    /**
     * Writes the icon mipmap as icon.png into the external cache dir when external storage is
     * mounted, otherwise into the internal cache dir. The file is written only when it does not
     * exist yet, so later calls reuse it. Returns its absolute path, or null when no directory is
     * available or any step throws.
     */
    private String getIconPath() {
        String path = null;
        try {
            File fileDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? getActivity().getExternalCacheDir()
                    : getActivity().getCacheDir();
            // getExternalCacheDir returns null when shared storage is not available, and the
            // result is then null.
            if (fileDir != null) {
                if (!fileDir.exists()) {
                    // mkdir creates only the last level of the path; a missing parent leaves the
                    // directory uncreated and the write below throws.
                    fileDir.mkdir();
                }
                String fileName = fileDir.getAbsolutePath() + "/icon.png";
                File file = new File(fileName);
                if (!file.exists()) {
                    file.createNewFile();
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.icon);
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 is ignored by compress.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }
                // The path is returned only if the file exists after the write attempt.
                if (file.exists()) {
                    path = fileName;
                    Log.e("TAG", "getPath " + path);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return path;
    }

    @Event(type = View.OnLongClickListener.class, value = R.id.share_more_title_v)
    private boolean onLongClick(View v) {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // A 50 ms buzz confirms the copy before the toast.
        vibrator.vibrate(50);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", this.urlView.getText().toString()));
        ToastUtils.showSuccess(getActivity(), "复制成功");
        // Returning false reports the long click as unhandled to the view.
        return false;
    }


    /**
     * Lets the owner dismiss the share loading indicator through the same listener that showed it.
     */
    public void dismissLoading() {
        shareCallback.onFinish();
    }

    private static class ShareListener extends ShareCallback {
        final ShareWindow window;

        ShareListener(ShareWindow window) {
            this.window = window;
        }

        /**
         * Created lazily from the window's activity the first time it is needed and then reused.
         */
        private LoadingManager loadingManager;

        public LoadingManager getLoadingManager() {
            if (loadingManager == null) {
                loadingManager = new LoadingManager(window.getActivity());
            }
            return loadingManager;
        }

        @Override
        public void onStart() {
            getLoadingManager().show("启动分享中..");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // A cancelled share only logs the code; the user sees no message.
            Log.w(getClass().getCanonicalName(), "onCancel : " + i);
        }

        @Override
        public void onError(final Platform platform, int i, Throwable throwable) {
            // Errors are logged with their throwable but not shown to the user.
            Log.w(getClass().getCanonicalName(), "onError : " + i + ", Throwable : " + throwable);
            throwable.printStackTrace();
        }

        @Override
        public void onComplete(final Platform platform, final HashMap<String, Object> data) {
            ToastUtils.showSuccess(window.getActivity(), "分享成功");
        }

        @Override
        public void onFinish() {
            // Dismisses the indicator shown in onStart; ShareWindow.dismissLoading also calls this.
            getLoadingManager().dismiss();
        }
    }
}
