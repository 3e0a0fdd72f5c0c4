/*
 * Hosts the two investment forms, EntrustUsFragment and BecomeExpFragment, and switches between
 * them through a radio tab group handed to RFTabUtils together with the frm_invest container.
 */
package com.talviren.clouddocumentary.main.signal.invest;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.util.RFTabUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_invest)
public class InvestActivity extends BaseActivity implements RFTabUtils.OnTabChangedListener {

    @ViewInject(R.id.tab_group)
    private RadioGroup tabGroup;

    /**
     * The list order is the order in which the fragments are handed to RFTabUtils:
     * EntrustUsFragment first, BecomeExpFragment second.
     */
    private List<Fragment> fragments;
    private RFTabUtils tabUtils;

    @Event(R.id.btn_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // These null checks make a repeated initData call reuse the existing fragments and tab
        // helper instead of building new ones.
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(new EntrustUsFragment());
            fragments.add(new BecomeExpFragment());
        }

        if (tabUtils == null) {
            tabUtils = new RFTabUtils(tabGroup, getSupportFragmentManager(), fragments, R.id.frm_invest);
            tabUtils.setOnTabChangedListener(this);
        }
    }

    @Override
    public void onTabChanged(RadioGroup radioGroup, int checkedId, int position) {
    }
}
