/*
 * Settings screen offering logout, cache clearing, a version check, links to the feedback, about
 * and statement screens, and three switches for Wi-Fi image loading, night mode and push. initData
 * restores the switch states from the config.xml preferences and NightMode, then attaches this
 * activity as their listener. It also registers a VersionUpdater that onDestroy unregisters. The
 * version check compares the server's version number with the installed versionCode. It then shows
 * either an update dialog, which hands the download to versionUpdater, or an up-to-date notice.
 */
package com.talviren.clouddocumentary.main.me.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.base.BaseAlertDialog;
import com.talviren.clouddocumentary.utils.NightMode;
import com.talviren.clouddocumentary.utils.VersionUpdater;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.VersionDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.VersionResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.widget.SwitchView;
import com.igexin.sdk.PushManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity implements SwitchView.OnSwitchStateChangeListener {

    @Event({R.id.backButton, R.id.logoutButton,
            R.id.clearCacheView,
            R.id.updateView, R.id.feedbackView, R.id.aboutView, R.id.stateView})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton://返回按钮
                finish();
                break;
            case R.id.logoutButton://退出登录
                // Logs out, then returns result code 1111 to the starting activity before closing.
                UserManager.getInstance(this).logout();
                ToastUtils.showSuccess(this, "成功退出登录");
                setResult(1111);
                finish();
                break;
            case R.id.clearCacheView://清除缓存
                // Clears both the image cache and the CacheManager store.
                ImageHelper.getInstance().clearCaches();
                CacheManager.getInstance(this).clearAll();
                ToastUtils.showSuccess(this, "清除成功");
                break;
            case R.id.updateView://软件版本更新
                HttpHelper.getUserParams().getVersion(new HttpResultListener<VersionResponse>(this) {
                    @Override
                    public void onResultSuccess(String message, VersionResponse response) {
                        VersionDto versionDto = response.getVersionInfo();
                        // Example: with installed code 5, a server value of 6 shows the update
                        // dialog, and a value of 5 or lower shows the up-to-date notice.
                        if (versionDto.getVersionNo().intValue() > currentVersionCode()) {
                            showUpdateDialog(versionDto);
                        } else {
                            showLatestVersionDialog();
                        }
                    }

                    @Override
                    public void onStarted() {
                        // The loading text is set before super.onStarted() runs.
                        setLoadMessage("检测版本中...");
                        super.onStarted();
                    }
                });
                break;
            case R.id.feedbackView://意见反馈
                Intent feedback = new Intent(this, FeedbackActivity.class);
                startActivity(feedback);
                break;
            case R.id.aboutView://关于我们
                Intent about = new Intent(this, AboutUsActivity.class);
                startActivity(about);
                break;
            case R.id.stateView://活动声明
                Intent state = new Intent(this, StatementActivity.class);
                // This case has no break, so control falls into default, which only breaks.
                startActivity(state);
            default:
                break;
        }
    }


    @ViewInject(R.id.wifiSwitch)
    SwitchView wifiSwitch;

    @ViewInject(R.id.nightModeSwitch)
    SwitchView nightModeSwitch;

    @ViewInject(R.id.pushSwitch)
    SwitchView pushSwitch;

    @ViewInject(R.id.logoutButton)
    Button logoutButton;

    SharedPreferences preferences;

    @Override
    public void onSwitchStateChanged(SwitchView view, boolean state) {
        switch (view.getId()) {
            case R.id.wifiSwitch://在Wifi状态下下载照片
                // Saved under isWifiLoad so initData can restore the switch. The same value is
                // also passed to ImageHelper.setOffline.
                preferences.edit().putBoolean("isWifiLoad", state).apply();
                ImageHelper.getInstance().setOffline(state);
                break;
            case R.id.nightModeSwitch://夜间模式
                if (state) {
                    // Night mode is not stored in preferences here. initData reads it back through
                    // NightMode.isNightMode.
                    NightMode.enableNightMode(this);
                } else {
                    NightMode.disableNightMode(this);
                }
                break;
            case R.id.pushSwitch://消息推送
                // Saved under isPushMessage, then push is turned on or off through PushManager to
                // match.
                preferences.edit().putBoolean("isPushMessage", state).apply();
                if (state) {
                    PushManager.getInstance().turnOnPush(this);
                } else {
                    PushManager.getInstance().turnOffPush(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The logout button is shown only to a logged-in user.
        if (UserManager.getInstance(this).isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }

        versionUpdater = new VersionUpdater(this);
        // Registered here and unregistered in onDestroy. Downloads started from the update dialog
        // go through it.
        versionUpdater.register();

        // Must be assigned before the listeners are attached below, because the switch handler
        // writes through preferences. Both keys default to false when they are absent.
        preferences = getSharedPreferences("config.xml", MODE_PRIVATE);

        wifiSwitch.setOn(preferences.getBoolean("isWifiLoad", false));
        nightModeSwitch.setOn(NightMode.isNightMode(this));
        pushSwitch.setOn(preferences.getBoolean("isPushMessage", false));

        // Listeners are attached only after setOn, so restoring the saved states does not reach
        // onSwitchStateChanged.
        wifiSwitch.setOnSwitchStateChangeListener(this);
        nightModeSwitch.setOnSwitchStateChangeListener(this);
        pushSwitch.setOnSwitchStateChangeListener(this);

    }


    VersionUpdater versionUpdater;

    private void showUpdateDialog(final VersionDto dto) {
        BaseAlertDialog dialog = new BaseAlertDialog(this);
        dialog.setTitle("新版本 " + dto.getVersionName());
        dialog.setMessage(dto.getVersionDesc());
        dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the URL, name and description to versionUpdater, which runs the download.
                versionUpdater.downloadApk(dto.getVersionUrl(), dto.getVersionName(), dto.getVersionDesc());
                dialog.cancel();
            }
        });
        dialog.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.build().show();
    }


    final void showLatestVersionDialog() {
        BaseAlertDialog dialog = new BaseAlertDialog(this);
        dialog.setMessage("当前已是最新版本");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.build().show();
    }

    /**
     * Reads the installed versionCode. If the package lookup fails it falls back to 1, so any
     * server version above 1 offers an update.
     */
    final int currentVersionCode() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        versionUpdater.unregister();
    }


}
