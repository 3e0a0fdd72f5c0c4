/*
 * Shows the logged-in user's balance and points and opens the recharge, withdrawal and record
 * screens. The wallet is fetched once at start, and again whenever a screen started for a result
 * returns code 7777. Each fetch overwrites the cached response that is handed to the withdrawal
 * screen. After such a reload, the activity sets its own result to 3222 for whoever started it.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.WalletResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.util.ImmerseModeUtils;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {

    @ViewInject(R.id.tv_balance)
    TextView balanceView;
    @ViewInject(R.id.tv_points)
    TextView pointsView;

    @ViewInject(R.id.view_statusBar)private View statusBarView;

    private HttpResultListener listener ;
    private UserManager userManager;

    /**
     * Latest wallet response, null until the first fetch succeeds; it is passed as the "OBJ" extra
     * to the withdrawal screen.
     */
    WalletResponse wallet;
    /**
     * The balance is shown with two decimals, for example 12.5 as "12.50", using the default
     * locale's symbols.
     */
    DecimalFormat formatter = new DecimalFormat("0.00");

    private void loadWallet() {
        if (listener == null) {
            // Built once and reused, so each reload updates the same fields.
            listener = new HttpResultListener<WalletResponse>(this) {

                @Override
                public void onResultSuccess(String tag, WalletResponse response) {
                    wallet = response;

                    balanceView.setText(getResources().getString(R.string.hint_min_currency_value,
                            formatter.format(response.getBalance())));
                    pointsView.setText(getResources().getString(R.string.hint_integral_value,
                            response.getPoints()));
                }
            };
        }
        HttpHelper.getMeParams()
                .getWallet(userManager.getUserWithDefaults().getUserId(), listener);
    }

    @Event({R.id.iv_back, R.id.rl_recharge, R.id.rl_withdrawal, R.id.tv_record})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_recharge:
                // Recharge and withdrawal both start with request code 0; only the result code is
                // checked on return.
                startActivityForResult(new Intent(this,RechargeActivity.class), 0);
                break;
            case R.id.rl_withdrawal:
                startActivityForResult(new Intent(this,WithdrawalsActivity.class)
                        .putExtra("OBJ", wallet), 0);
                break;
            case R.id.tv_record:
                startActivity(new Intent(this, RecordActivity.class));
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        ImmerseModeUtils.applyInsetPadding(this, true, false, statusBarView);

        userManager = UserManager.getInstance(this);
        // Without a logged-in user the screen closes before any request is sent.
        if (!userManager.isLoggedIn()) {
            ToastUtils.showError(this,"帐号异常");
            finish();
            return;
        }

        loadWallet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 7777 triggers a reload; RechargeActivity sets it after a successful payment.
        switch (resultCode) {
            case 7777:
                // reload the wallet and report the change to the caller
                loadWallet();
                setResult(3222);
                break;
        }
    }

}
