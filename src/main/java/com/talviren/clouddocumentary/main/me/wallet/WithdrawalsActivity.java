/*
 * Lets the user request a withdrawal of a typed amount to a typed account. initData reads the
 * wallet passed in the intent and shows its balance. The withdraw button then runs its checks in a
 * fixed order: amount, then balance, then account. The network request is sent only when all three
 * checks pass.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.user.WalletResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现：到支付宝账号，金额不超过钱包余额。成功后返回 7777，钱包页重新加载。
 */
@ContentView(R.layout.activity_withdrawals)
public class WithdrawalsActivity extends BaseActivity {

    @ViewInject(R.id.tv_balance)
    TextView balanceView;
    @ViewInject(R.id.et_amount)
    EditText amountInput;
    @ViewInject(R.id.et_account)
    EditText accountInput;

    /**
     * Set from the wallet extra, or 0 when none was passed. It is the upper bound for the amount
     * check.
     */
    private double balance;

    @Event({R.id.iv_back, R.id.btn_withdraw})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_withdraw:
                String amount = amountInput.getText().toString();
                String account = accountInput.getText().toString().trim();
                // An empty field and a lone "." are turned away here, before Double.valueOf is
                // reached, since neither parses as a number. Zero and negative amounts fail the
                // same check.
                if (amount.isEmpty() || amount.equals(".") || Double.valueOf(amount) <= 0) {
                    ToastUtils.showError(this, "请输入提现金额");
                } else if (Double.valueOf(amount) > balance) {
                    ToastUtils.showError(this, "余额不足");
                } else if (account.isEmpty()) {
                    ToastUtils.showError(this, "请输入支付宝账号");
                } else {
                    // Sends the user id, the parsed amount, the fixed value 1 and the trimmed
                    // account. Only the success callback is overridden, so failures go through the
                    // listener's default handling.
                    HttpHelper.getMeParams().withdraw(UserManager.getInstance(this).getUserWithDefaults().getUserId(),
                            Double.valueOf(amount), 1, account, new HttpResultListener<BaseResponse>(this) {
                                @Override
                                public void onResultSuccess(String tag, BaseResponse response) {
                                    ToastUtils.showSuccess(WithdrawalsActivity.this, "提现申请已提交");
                                    setResult(7777);
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // If the "OBJ" extra is missing, the balance becomes 0, and every positive amount then
        // fails the balance check.
        WalletResponse wallet = (WalletResponse) getIntent().getSerializableExtra("OBJ");
        balance = wallet != null ? wallet.getBalance() : 0;
        // DecimalFormat "0.00" always shows two decimals, so 5 is shown as 5.00 inside the string
        // resource.
        balanceView.setText(getResources().getString(R.string.hint_min_currency_value,
                new DecimalFormat("0.00").format(balance)));
    }
}
