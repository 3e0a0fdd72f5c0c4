/*
 * Hosts the app's four main tabs and keeps the user on the fourth tab across a day/night theme
 * switch. initData loads the user, reads the night flag from the "config.xml" preferences, builds
 * the tab fragments once and hands them with the radio group to RFTabUtils. onResume compares the
 * stored night flag with the live preference and, when they differ, schedules recreate. recreate
 * marks changeMode, onSaveInstanceState stores it under "isChangeMode", onRestoreState reads it
 * back, and initData then checks the fourth tab. Recognised activity result codes are forwarded to
 * the MeFragment, and back must be pressed twice within two seconds to leave.
 */
package com.talviren.clouddocumentary.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.calendar.CalendarFragment;
import com.talviren.clouddocumentary.main.information.InformationFragment;
import com.talviren.clouddocumentary.main.me.MeFragment;
import com.talviren.clouddocumentary.main.signal.SignalFragment;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.util.RFTabUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RFTabUtils.OnTabChangedListener {
    private static final String TAG =
        MainActivity.class.getSimpleName();
    @ViewInject(R.id.main_tab)
    private RadioGroup tabGroup;
    private List<Fragment> fragments;
    private RFTabUtils tabUtils;
    private InformationFragment informationFragment;
    private MeFragment meFragment;
    private SharedPreferences preferences;
    private boolean nightMode;
    private boolean changeMode;

    /**
     * Forwards a result code to the MeFragment built in initData, so this must not be called
     * before initData has run.
     */
    public void dispatchResultToMe(int resCode){
        meFragment.refreshUserInfo(resCode);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // The flag that recreate set is read back here; initData jumps to the fourth tab only if
        // this value came back as true.
        changeMode = bundle.getBoolean("isChangeMode");
    }

    @Override
    public void onTabChanged(RadioGroup radioGroup, int checkedId, int position) {
    }

    @Override
    public void initData() {
        super.initData();
        UserManager.getInstance(this).loadUser();
        preferences = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        // A snapshot of the night flag taken at setup; onResume compares it with the live
        // preference to detect a theme change made while this screen was in the background.
        nightMode = preferences.getBoolean("isNight", false);
        // The null checks keep one set of fragments and one RFTabUtils if initData runs again on
        // the same instance.
        if (fragments == null) {
            fragments = new ArrayList<>();
            informationFragment=new InformationFragment();
            meFragment=new MeFragment();
            // Order matters: entry 3 is meFragment, and the changeMode branch below selects radio
            // child 3, so both lists must keep the same order.
            fragments.add(informationFragment);
            fragments.add(new CalendarFragment());
            fragments.add(new SignalFragment());
            fragments.add(meFragment);
        }
        if (tabUtils == null) {
            tabUtils = new RFTabUtils(
                tabGroup, getSupportFragmentManager(), fragments, R.id.main_fragment);
            tabUtils.setOnTabChangedListener(this);
        }
        if(changeMode) {
            // 切换日夜模式重建后回到“我的”页
            changeMode = false;
            // changeMode is cleared before the check, so a later initData call on this instance
            // does not force this tab again.
            RadioButton button = (RadioButton) tabGroup.getChildAt(3);
            button.setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode; 1111, 2222, 3000, 3111 and 3222 each reach
        // refreshUserInfo with the same code, and any other value is ignored.
        switch (resultCode) {
            case 1111:
                dispatchResultToMe(1111);
                break;
            case 2222:
                dispatchResultToMe(2222);
                break;

            case 3000:
                meFragment.refreshUserInfo(3000);
                break;
            case 3111:
                meFragment.refreshUserInfo(3111);
                break;
            case 3222:
                meFragment.refreshUserInfo(3222);
                break;
            default:
                break;
        }
    }

    boolean backPressedOnce;

    @Override
    public void onBackPressed() {
        // Every press posts its own reset 2000 ms later. For example, a press at 0 s shows the
        // toast and a press at 1.5 s finishes the activity, but a second press at 2.5 s finds the
        // flag already cleared and only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
        if (backPressedOnce)
            super.onBackPressed();
        else {
            backPressedOnce = true;
        ToastUtils.showMessage(this, "再按一次退出程序");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A different value means the theme was toggled elsewhere; recreate is posted after 100 ms
        // rather than called inside onResume.
        if(nightMode != preferences.getBoolean("isNight", false)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            }, 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isChangeMode", changeMode);
    }

    @Override
    public void recreate() {
        // This is set before super.recreate so that onSaveInstanceState writes true into the
        // bundle that the rebuilt instance restores.
        changeMode = true;
        super.recreate();
    }
}
