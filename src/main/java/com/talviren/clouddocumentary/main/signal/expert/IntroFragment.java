/*
 * Displays the expert's introduction from the fragment arguments, and shows a fixed placeholder
 * text when the intro is null.
 */
package com.talviren.clouddocumentary.main.signal.expert;

import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.httplib.dto.ExpertDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc 简介
 */

@ContentView(R.layout.fm_intro)
public class IntroFragment extends BaseFragment {

    @ViewInject(R.id.text_intro)
    TextView introText;

    @Override
    public void initView() {
        super.initView();
        ExpertDto expert = (ExpertDto) getArguments().getSerializable("OBJ_EXPERT");
        // When there is no expert in the arguments, the text view keeps whatever the layout
        // defines.
        if (expert != null) {
            introText.setText(expert.getIntro() != null ? expert.getIntro() : "暂无简介");
        }
    }
}
