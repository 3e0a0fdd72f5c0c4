/*
 * Fragment base whose root view comes from xUtils injection of the annotated layout. initView is
 * called once that view exists, so subclasses can use the injected fields.
 */
package com.talviren.clouddocumentary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment基类：创建视图时注入@ContentView布局、控件和事件，视图建好后调用initView
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected, inflated layout becomes the fragment's root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    public void initView() {
    }
}
