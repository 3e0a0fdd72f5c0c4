/*
 * Switches fragments inside one container from a RadioGroup: the button at child index i shows
 * fragments.get(i). Fragments shown earlier stay added but hidden, so their state survives. The
 * constructor first removes restored fragments that sit in containerId but are not in the given
 * list. It then installs itself as the group's listener and checks the first button, which shows
 * fragment 0 at once. current tracks the visible fragment and is only changed in onCheckedChanged.
 */
package com.talviren.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * RadioGroup切换Fragment：第i个按钮对应第i个Fragment，放进containerId，切换时隐藏上一个、显示选中的；
 * 重建时恢复到containerId里的旧Fragment会立即移除（commitNow），在它们建视图、开始加载之前
 */
public class RFTabUtils implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private int containerId;
    private Fragment current;
    private OnTabChangedListener listener;

    public RFTabUtils(RadioGroup radioGroup, FragmentManager fragmentManager, List<Fragment> fragments, int containerId) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.containerId = containerId;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment restored : fragmentManager.getFragments()) {
            // After recreation the list holds new instances, so without this the restored copies
            // would stay in the same container alongside them.
            if (restored.getId() == containerId && !fragments.contains(restored)) transaction.remove(restored);
        }
        // commitNow removes them synchronously, before the first tab adds its fragment below;
        // allowing state loss lets this run even after state has been saved.
        transaction.commitNowAllowingStateLoss();
        // The listener is set before the check, so setChecked(true) triggers onCheckedChanged and
        // shows the first fragment; the group's first child must be a RadioButton.
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The position is the button's index among all of the group's children, so non-button
        // children placed before it shift the mapping; indexes with no fragment are ignored.
        int position = group.indexOfChild(group.findViewById(checkedId));
        if (position < 0 || position >= fragments.size()) return;
        Fragment fragment = fragments.get(position);
        // Selecting the tab that is already shown skips the transaction, but the listener is still
        // notified.
        if (fragment != current) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (current != null) transaction.hide(current);
            // A fragment that was already added is only shown again, so it is never added twice to
            // the container.
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(containerId, fragment);
            }
            transaction.commitAllowingStateLoss();
            current = fragment;
        }
        if (listener != null) listener.onTabChanged(group, checkedId, position);
    }

    public interface OnTabChangedListener {
        void onTabChanged(RadioGroup radioGroup, int checkedId, int position);
    }
}
