/*
 * Sets up every activity in the same order: a translucent status bar on KitKat and later, layout
 * and view injection, night mode and registration with the activity collector. Only then are
 * restored state and data setup handed to subclasses, and the activity unregisters when destroyed.
 */
package com.talviren.clouddocumentary.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.talviren.clouddocumentary.utils.NightMode;
import com.talviren.util.ActivityCollector;

import org.xutils.x;

/**
 * 页面基类：注入@ContentView布局、控件和事件，恢复状态后调用initData
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Injection runs before onRestoreState and initData, so both hooks can use the injected
        // views.
        x.view().inject(this);
        NightMode.applyNightMode(this);
        ActivityCollector.addActivity(this);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
        initData();
    }

    /**
     * 页面重建时，在initData之前拿到保存的状态
     */
    public void onRestoreState(Bundle bundle) {
    }

    /**
     * 控件注入完成后初始化数据
     */
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
