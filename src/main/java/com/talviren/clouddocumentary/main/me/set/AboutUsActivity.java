/*
 * Displays a static about screen whose only action is the back button closing it.
 */
package com.talviren.clouddocumentary.main.me.set;

import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_about)
public class AboutUsActivity extends BaseActivity {

    /**
     * Only backButton is bound, so every click here finishes the activity.
     */
    @Event({R.id.backButton})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton://返回按钮
                finish();
                break;
            default:
                break;
        }
    }
}
