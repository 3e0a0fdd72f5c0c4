/*
 * Fills eleven statistic text views with trade figures from the ExpertDto in the fragment
 * arguments. Each figure is shown exactly as the DTO holds it as a string, with no formatting or
 * arithmetic. A null figure becomes empty text.
 */
package com.talviren.clouddocumentary.main.signal.expert;

import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.httplib.dto.ExpertDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc 交易数据
 */

@ContentView(R.layout.fm_trade_data)
public class TradeDataFragment extends BaseFragment {

    @ViewInject(R.id.text_gross_profit)
    TextView grossProfitText;
    @ViewInject(R.id.text_gross_loss)
    TextView grossLossText;
    @ViewInject(R.id.text_total_net_profit)
    TextView totalNetProfitText;
    @ViewInject(R.id.text_profit_factor)
    TextView profitFactorText;
    @ViewInject(R.id.text_total_trades)
    TextView totalTradesText;
    @ViewInject(R.id.text_profit_trades)
    TextView profitTradesText;
    @ViewInject(R.id.text_loss_trades)
    TextView lossTradesText;
    @ViewInject(R.id.text_max_consecutive_wins)
    TextView maxConsecutiveWinsText;
    @ViewInject(R.id.text_max_consecutive_losses)
    TextView maxConsecutiveLossesText;
    @ViewInject(R.id.text_maximal_consecutive_profit)
    TextView maximalConsecutiveProfitText;
    @ViewInject(R.id.text_maximal_consecutive_loss)
    TextView maximalConsecutiveLossText;

    /**
     * Maps null to an empty string, so a missing figure clears the view instead of passing null to
     * setText.
     */
    private void setTextOrEmpty(TextView view, String value) {
        view.setText(value != null ? value : "");
    }

    @Override
    public void initView() {
        super.initView();
        ExpertDto expert = (ExpertDto) getArguments().getSerializable("OBJ_EXPERT");
        // A null expert skips every assignment, so the layout's default texts stay in place.
        if (expert != null) {
            // Each view is paired with one getter, and a null figure only blanks its own view. For
            // example, a null getProfitFactor() leaves profitFactorText empty while the other ten
            // still fill.
            setTextOrEmpty(grossProfitText, expert.getGrossProfit());
            setTextOrEmpty(grossLossText, expert.getGrossLoss());
            setTextOrEmpty(totalNetProfitText, expert.getTotalNetProfit());
            setTextOrEmpty(profitFactorText, expert.getProfitFactor());
            setTextOrEmpty(totalTradesText, expert.getTotalTrades());
            setTextOrEmpty(profitTradesText, expert.getProfitTrades());
            setTextOrEmpty(lossTradesText, expert.getLossTrades());
            setTextOrEmpty(maxConsecutiveWinsText, expert.getMaximumConsecutiveWins());
            setTextOrEmpty(maxConsecutiveLossesText, expert.getMaximumConsecutiveLosses());
            setTextOrEmpty(maximalConsecutiveProfitText, expert.getMaximalConsecutiveProfit());
            setTextOrEmpty(maximalConsecutiveLossText, expert.getMaximalConsecutiveLoss());
        }
    }
}
