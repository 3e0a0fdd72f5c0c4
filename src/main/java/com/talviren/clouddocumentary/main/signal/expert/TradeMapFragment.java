/*
 * Shows the expert's trade chart in a zoomable photo view. When there is no expert or no image
 * address, it reveals an empty-state label instead.
 */
package com.talviren.clouddocumentary.main.signal.expert;

import android.view.View;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.dto.ExpertDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc 交易图
 */

@ContentView(R.layout.fm_trade_map)
public class TradeMapFragment extends BaseFragment {

    @ViewInject(R.id.view_map)
    private PhotoView tradeMapView;
    @ViewInject(R.id.text_empty)
    private TextView emptyText;

    private ExpertDto expert;


    @Override
    public void initView() {
        super.initView();
        expert = (ExpertDto) getArguments().getSerializable("OBJ_EXPERT");

        // A null address and an empty one are treated alike: the photo view gets no image and only
        // the empty label appears.
        if (expert == null || expert.getTradeImg() == null || expert.getTradeImg().isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            tradeMapView.enable();
            // Loads the chart with center-inside scaling, so the whole image fits within the view.
            ImageHelper.getInstance().displayCenterInside(tradeMapView, R.mipmap.ic_default_checkin, expert.getTradeImg());
        }
    }


}
