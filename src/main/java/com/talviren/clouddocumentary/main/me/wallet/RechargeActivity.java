/*
 * Lets the user choose or type a recharge amount and pay it with one of two payment types. A grid
 * of six preset amounts and the amount field are kept in step. Tapping a preset writes its
 * formatted value into the field, and a text watcher reselects the matching preset, or clears the
 * selection, as the user types. A keyboard state change rewrites the field to two decimals. A pay
 * tap checks login and a minimum of 1 before sending the recharge request; on success it sets
 * result code 7777 and closes the screen.
 */
package com.talviren.clouddocumentary.main.me.wallet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.me.adapter.RechargeAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.widget.KeyboardLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.gv_list)
    GridView gridView;
    @ViewInject(R.id.et_amount)
    EditText amountInput;
    @ViewInject(R.id.tv_tip)
    TextView tipView;

    /**
     * Built in initData over amounts; it holds which preset cell is shown as selected.
     */
    RechargeAdapter adapter;
    private UserManager userManager;

    // A decimal point in every locale, since the text watcher parses the text with Double.valueOf.
    private DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Preset amounts filled in initData; a list position equals its grid position, so onItemClick
     * and the watcher index this list directly.
     */
    List<Integer> amounts = new ArrayList<>();

    @Event(R.id.iv_back)
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Event(value = R.id.gv_list,type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view,
                             int position, long id){
        adapter.setSelectedPosition(position);
        // Writing "50.00" for the preset 50 fires the text watcher, which finds 50.0 in amounts
        // and selects the same position again.
        amountInput.setText(formatter.format(amounts.get(position)));
    }

    @Event(value = R.id.rl_keyboard,type = KeyboardLayout.OnKeyBoardChangeListener.class)
    private void onKeyBoardStateChange(int state) {
        switch (state) {
            // Only state -2 is handled; any other state leaves the text as typed.
            case -2:
                // normalize the entered amount
                String amountWithDefault = amountInput.getText().toString().isEmpty() ?
                        "0.00"
                        :formatter.format(Double.valueOf(amountInput.getText().toString()));
                // An empty field becomes "0.00" and "7.5" becomes "7.50"; setting the text runs
                // the watcher again.
                amountInput.setText(amountWithDefault);
                break;
        }
    }

    @Event({R.id.rl_wechat_pay,R.id.rl_alipay_pay})
    private void onPayClick (View view) {
        // The login check comes before the amount check, so a logged-out user sees only the login
        // error.
        if (!userManager.isLoggedIn()) {
            ToastUtils.showError(RechargeActivity.this, getResources().getString(R.string.error_user_not_logged_in));
            return;
        }
        // A lone point is rejected before Double.valueOf, which would throw on it. Amounts such as
        // 0.50 fall under the minimum of 1 and show the tip text as the error.
        if (amountInput.getText().toString().isEmpty()
                || amountInput.getText().toString().equals(".")
                || Double.valueOf(amountInput.getText().toString()) < 1) {
            ToastUtils.showError(RechargeActivity.this, tipView.getText().toString());
        }else {
            switch (view.getId()){
                case R.id.rl_wechat_pay:
                    // Both branches send the same user id and parsed amount and differ only in the
                    // payment type.
                    HttpHelper.getMeParams().recharge(
                            userManager.getUserWithDefaults().getUserId(),
                            Double.valueOf(amountInput.getText().toString()),
                            TypePay.WECAHT,
                            new HttpResultListener<PayResponse>(RechargeActivity.this) {
                                @Override
                                public void onResultSuccess(String tag, PayResponse response) {
                                    ToastUtils.showSuccess(RechargeActivity.this,"充值成功");
                                    // 7777 is the code WalletActivity's onActivityResult reacts to
                                    // by reloading the balance.
                                    RechargeActivity.this.setResult(7777);
                                    RechargeActivity.this.finish();
                                }
                    });
                    break;
                case R.id.rl_alipay_pay:
                    HttpHelper.getMeParams().recharge(
                            userManager.getUserWithDefaults().getUserId(),
                            Double.valueOf(amountInput.getText().toString()),
                            TypePay.ALIPAY,
                            new HttpResultListener<PayResponse>(RechargeActivity.this) {
                                @Override
                                public void onResultSuccess(String tag, PayResponse response) {
                                    ToastUtils.showSuccess(RechargeActivity.this,"充值成功");
                                    RechargeActivity.this.setResult(7777);
                                    RechargeActivity.this.finish();
                                }
                    });
                    break;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        userManager = UserManager.getInstance(this);


        amounts.add(30);
        amounts.add(50);
        amounts.add(100);
        amounts.add(200);
        amounts.add(300);
        amounts.add(500);
        adapter = new RechargeAdapter(amounts);
        gridView.setAdapter(adapter);
        amountInput.setLongClickable(false);

        amountInput.addTextChangedListener(new TextWatcher() {
            // Remembers whether the last parsed value matched a preset; it is only changed inside
            // the loop over amounts.
            private boolean selected;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();

                // An emptied field deselects every preset and skips parsing.
                if (value.isEmpty()) {
                    adapter.clearSelection();
                    return;
                }

                // A lone point is cleared; the resulting empty text runs this watcher again and
                // takes the branch above.
                if (value.equals(".")) {
                    amountInput.setText("");
                    return;
                }

                // This catches more than two digits after the point. For "12.345" the point is at
                // index 2 and 6 - 2 = 4 > 3, so the last character is dropped, giving "12.34" with
                // the cursor at 5. The new text triggers the watcher again.
                if (value.lastIndexOf('.') != -1 && value.length() - value.lastIndexOf('.') > 3){
                    amountInput.setText(value.substring(0, value.length() - 1));
                    amountInput.setSelection(value.length() - 1);
                    return;
                }

                // At this point the text is not empty, not a lone point and has at most two
                // decimals.
                double typedAmount = Double.valueOf(value);
                // Values are compared as doubles, so "100", "100.0" and "100.00" all select
                // position 2. A match breaks out of the loop before selected can be cleared.
                for (int i = 0; i < amounts.size(); i++) {
                    if (typedAmount == Double.valueOf(amounts.get(i))) {
                        selected = true;
                        adapter.setSelectedPosition(i);
                        break;
                    }
                    selected = false;
                }
                if (!selected) {
                    adapter.clearSelection();
                }


            }
        });
    }
}
