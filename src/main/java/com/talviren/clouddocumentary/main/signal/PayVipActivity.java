/*
 * Loads the VIP price options for the expert passed in the "OBJ_EXPERT" intent extra and shows
 * them in a grid. It also shows the user's wallet balance and points, then sends a VIP payment for
 * the selected price using the payment method of the button that was tapped. initData must run
 * first, because it sets the expert, the user manager and the adapter that the click handlers
 * read. Both HTTP listeners are created on first use and then reused. A successful payment shows a
 * toast, sets a result code and closes the screen.
 */
package com.talviren.clouddocumentary.main.signal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.signal.adapter.PayVipAdapter;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.dto.PriceDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.response.signal.VipPriceResponse;
import com.talviren.httplib.http.response.user.WalletResponse;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_payvip)
public class PayVipActivity extends BaseActivity {

    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.balance_text)
    TextView balanceText;
    @ViewInject(R.id.points_text)
    TextView pointsText;

    @ViewInject(R.id.gridview)
    private GridView priceGrid;

    private ExpertDto expert;

    private UserManager userManager;

    /**
     * The adapter holds this same list. It is only changed in place and never reassigned, so the
     * grid always reflects its contents.
     */
    private List<PriceDto> priceList = new ArrayList<>();
    private PayVipAdapter priceAdapter;

    /**
     * Always gives two decimals, so a balance of 12.5 becomes "12.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    private HttpResultListener payListener;

    private HttpResultListener walletListener;

    /**
     * Replaces the list contents with the server's list in reverse order, so [A, B, C] from the
     * server shows as [C, B, A]. The adapter's selected position indexes this reversed list.
     */
    private void updatePrices(VipPriceResponse response) {
        priceList.clear();
        priceList.addAll(response.getPriceList());

        Collections.reverse(priceList);

        // Without this the grid keeps drawing the old rows even though the shared list has
        // changed.
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the wallet listener on the first call only and reuses it on later calls. It reads
     * the user id from the userManager field, so it must run after initData has set that field.
     */
    private void loadWallet() {
        if (walletListener == null) {
            walletListener = new HttpResultListener<WalletResponse>(this) {

                @Override
                public void onResultSuccess(String url, WalletResponse response) {
                    balanceText.setText(getResources().getString(R.string.text_stock_account_balance, priceFormat.format(response.getBalance())));
                    pointsText.setText(getResources().getString(R.string.text_account_points, response.getPoints()));
                }
            };

        }
        HttpHelper.getMeParams().getWallet(userManager.getUserWithDefaults().getUserId(), walletListener);
    }

    @Event(R.id.back_btn)
    private void onBackEvent(View view) {
        finish();
    }

    /**
     * Sends no request when the user is not logged in or when no prices have loaded yet. It shows
     * an error toast in either case.
     */
    @Event({R.id.wechat_btn, R.id.alipay_btn, R.id.balance_btn, R.id.paypt_btn})
    private void onClick(View view) {
        if (!UserManager.getInstance(this).isLoggedIn()) {
            ToastUtils.showError(this, getResources().getString(R.string.toast_not_logged_in));
            return;
        }

        if (priceList.isEmpty()) {
            ToastUtils.showError(this, getResources().getString(R.string.toast_not_vip_price));
            return;
        }

        if (payListener == null) {
            payListener = new HttpResultListener<PayResponse>(this) {

                @Override
                public void onResultSuccess(String url, PayResponse response) {
                    ToastUtils.showSuccess(PayVipActivity.this, "支付成功");
                    // This result code is handed back to the calling activity before the screen
                    // closes.
                    setResult(3222);
                    finish();
                }
            };
        }

        // All four cases send the same request and differ only in the TypePay value. The price id
        // comes from the adapter's selected position in the reversed price list.
        switch (view.getId()) {
            case R.id.wechat_btn: {
                HttpHelper.getSignalParams().payVip(
                        UserManager.getInstance(this).getUserWithDefaults().getUserId(), expert.getExpertId(), priceList.get(priceAdapter.getSelectedPosition()).getPriceId(), TypePay.WECAHT, payListener
                );
            }
            break;

            case R.id.alipay_btn: {
                HttpHelper.getSignalParams().payVip(
                        UserManager.getInstance(this).getUserWithDefaults().getUserId(), expert.getExpertId(), priceList.get(priceAdapter.getSelectedPosition()).getPriceId(), TypePay.ALIPAY, payListener
                );
            }
            break;

            case R.id.balance_btn: {
                HttpHelper.getSignalParams().payVip(
                        UserManager.getInstance(this).getUserWithDefaults().getUserId(), expert.getExpertId(), priceList.get(priceAdapter.getSelectedPosition()).getPriceId(), TypePay.BALANCE, payListener
                );
            }
            break;

            case R.id.paypt_btn: {
                HttpHelper.getSignalParams().payVip(
                        UserManager.getInstance(this).getUserWithDefaults().getUserId(), expert.getExpertId(), priceList.get(priceAdapter.getSelectedPosition()).getPriceId(), TypePay.POINT, payListener
                );
            }
            break;
        }
    }

    /**
     * Only records the selection in the adapter. The payment buttons read it later.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.gridview)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        priceAdapter.setSelectedPosition(position);
    }

    @Override
    public void initData() {
        super.initData();

        userManager = UserManager.getInstance(this);

        // The expert is used on the next line without a null check, so this screen needs the extra
        // to be present.
        expert = (ExpertDto) getIntent().getSerializableExtra("OBJ_EXPERT");

        titleText.setText(getResources().getString(R.string.title_see_vip, expert.getName()));

        priceAdapter = new PayVipAdapter(priceList);

        priceGrid.setAdapter(priceAdapter);

        // The request is asynchronous. Until it succeeds the price list stays empty, and the
        // payment buttons only show the "no VIP price" toast.
        HttpHelper.getSignalParams().getVipPriceList(
                expert.getExpertId(),
                UserManager.getInstance(this).getUserWithDefaults().getUserId(),
                new HttpResultListener<VipPriceResponse>(this) {

                    @Override
                    public void onResultSuccess(String url, VipPriceResponse response) {
                        updatePrices(response);
                    }
                }
        );

        loadWallet();
    }
}
