/*
 * Shows an expert's transactions page by page, with summary totals, filtered by day, week, month
 * or a custom date range. Picking a fixed filter cancels any running request and shows that
 * filter's cached first page, if one exists, before fetching fresh data. Picking the custom filter
 * opens the date panel and waits for the search button. offset counts the rows already loaded and
 * becomes the next request's offset, and the idle flag stops a search from starting while a
 * request is running. Pulling down reloads from the start and pulling up appends the next page.
 */
package com.talviren.clouddocumentary.main.signal;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.main.signal.adapter.TransactionAdapter;
import com.talviren.clouddocumentary.widget.DragTopLayout;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.dto.TransactionDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.listener.IHttpResultListener;
import com.talviren.httplib.http.response.signal.TransactionResponse;
import com.talviren.httplib.http.type.TypeTransaction;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.support.swipe.SwipeRefreshDirection;
import com.talviren.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_seefree)
public class SeeFreeActivity extends BaseActivity {

    @ViewInject(R.id.empty_text)
    TextView emptyText;
    @ViewInject(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.list)
    private ListView listView;

    @ViewInject(R.id.drag_layout)
    private DragTopLayout dragLayout;

    @ViewInject(R.id.group)
    private RadioGroup filterGroup;

    @ViewInject(R.id.start_btn)
    TextView startDateText;
    @ViewInject(R.id.end_btn)
    TextView endDateText;

    @ViewInject(R.id.list_container)
    private View listContainer;

    @ViewInject(R.id.credit_text)
    private TextView creditText;
    @ViewInject(R.id.deposit_text)
    private TextView depositText;
    @ViewInject(R.id.withdrawal_text)
    private TextView withdrawalText;
    @ViewInject(R.id.closed_trade_text)
    private TextView closedTradeText;
    @ViewInject(R.id.balance_text)
    private TextView balanceText;

    private ExpertDto expert;

    /**
     * Null until initData checks the first radio button, which sets it through onCheckedChanged.
     */
    TypeTransaction transactionType;

    private TransactionAdapter transactionAdapter;
    /**
     * The adapter holds this same list, so rows are only added or cleared in place.
     */
    List<TransactionDto> transactions = new ArrayList<>();

    /**
     * Number of rows currently loaded. The next request starts at this row, and a value of 0 means
     * the next response replaces the list instead of being appended.
     */
    int offset = 0;
    private int pageSize = 10;

    /**
     * These formatted strings are sent as the start and end parameters of the request, because
     * loadTransactions reads them back from the text views.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    Calendar startDate;
    Calendar endDate;

    // true while no request is running
    boolean idle = true;

    /**
     * Month is zero-based, as the date picker supplies it and Calendar expects it. The time of day
     * already in the Calendar is left unchanged, and the text view is updated to match.
     */
    final void setDate(TextView view, Calendar date, int year, int monthOfYear, int dayOfMonth) {
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        view.setText(dateFormat.format(date.getTime()));
    }

    private HttpResultListener transactionListener;

    /**
     * Kept so that switching filters can cancel a request that is still running.
     */
    private Callback.Cancelable request;

    /**
     * When offset is 0 the list is replaced, otherwise the new rows are appended. Afterwards
     * offset becomes the total row count, so with offset 10 and 10 new rows it becomes 20.
     */
    private void showTransactions(TransactionResponse response) {
        if (offset == 0) {
            transactions.clear();
        }
        transactions.addAll(response.getTransactionList());
        transactionAdapter.notifyDataSetChanged();

        offset = transactions.size();

        // An empty result shows a message that depends on whether the filter is the custom range.
        if (offset == 0) {
            if (transactionType.equals(TypeTransaction.CUSTOM)) {
                emptyText.setText(getResources().getString(R.string.text_no_deal));
            } else {
                emptyText.setText(getResources().getString(R.string.text_no_signal));
            }
            emptyText.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            // A total missing from the response is shown as "0.00".
            creditText.setText((response.getCredit() != null) ? response.getCredit() : "0.00");
            depositText.setText((response.getDeposit() != null) ? response.getDeposit() : "0.00");
            withdrawalText.setText((response.getWithdrawal() != null) ? response.getWithdrawal() : "0.00");
            closedTradeText.setText((response.getClosedTrade() != null) ? response.getClosedTrade() : "0.00");
            balanceText.setText((response.getBalance() != null) ? response.getBalance() : "0.00");

            // A minus sign anywhere in the text, as in "-12.30", picks the down color. Missing or
            // positive values get the up color.
            if (response.getClosedTrade() != null && response.getClosedTrade().contains("-")) {
                closedTradeText.setTextColor(getResources().getColor(R.color.stock_down));
            } else {
                closedTradeText.setTextColor(getResources().getColor(R.color.stock_up));
            }

            if (response.getBalance() != null && response.getBalance().contains("-")) {
                balanceText.setTextColor(getResources().getColor(R.color.stock_down));
            } else {
                balanceText.setTextColor(getResources().getColor(R.color.stock_up));
            }

            listContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the listener on the first call only and shares it across all loads. A refresh sends
     * offset 0, while a load-more sends the current row count.
     */
    private void loadTransactions(boolean refresh) {
        if (transactionListener == null) {
            transactionListener = new HttpResultListener<TransactionResponse>(this) {

                @Override
                public void onErrored(Throwable throwable, IHttpResultListener.ErrorStatus errorStatus) {
                    // Resetting offset means the next load, including a pull-up, starts again from
                    // the first page and replaces the list. With rows already on screen the base
                    // handler deals with the error. With no rows the reason is shown in the empty
                    // text instead.
                    offset = 0;
                    if (!transactions.isEmpty()) {
                        super.onErrored(throwable, errorStatus);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        switch (errorStatus) {
                            case HTTP_UNCONNECT:
                                emptyText.setText(getResources().getString(R.string.text_network_unconnect));
                                break;
                            case HTTP_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.text_network_error));
                                break;
                            case DATA_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.text_date_error));
                                break;
                            case OTHER_EXCEPTION:
                                emptyText.setText(getResources().getString(R.string.text_other_error));
                                break;
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();

                    // Allows the search button to start a request again, on success and on failure
                    // alike.
                    idle = true;

                    refreshLayout.setRefreshing(false);
                    refreshLayout.updateLoadState(transactions);
                }

                @Override
                public void onResultSuccess(String resultJson, TransactionResponse response) {
                    // Taken before showTransactions, because that call overwrites offset with the
                    // new row count.
                    boolean firstPage = offset == 0;
                    showTransactions(response);

                    // Only non-empty first pages of the fixed filters are cached, keyed by the
                    // type value, so each filter keeps its own entry. Custom ranges are never cached.
                    if (firstPage && offset != 0 && !transactionType.equals(TypeTransaction.CUSTOM)) {
                        CacheManager.getInstance(SeeFreeActivity.this).putCacheWithParams(resultJson, CacheKey.SIGNAL_SEE_FREE, transactionType.getValue());
                    }
                }

                @Override
                public void onStarted() {
                    idle = false;

                    refreshLayout.setRefreshing(true);
                }
            };
        }

        // The assignment inside the argument resets the field itself on refresh, not just the
        // value sent. The dates are taken from the trimmed text of the date views.
        request = HttpHelper.getSignalParams().getTransactionList(
                expert.getExpertId(), startDateText.getText().toString().trim(), endDateText.getText().toString().trim(), transactionType,
                refresh ? (offset = 0) : offset, pageSize, transactionListener);
    }

    /**
     * The cache is keyed by the current type value, so transactionType must already be set. A hit
     * is parsed back into a response and shown. A miss just empties the list.
     */
    private void loadCachedTransactions() {
        CacheDto cache = CacheManager.getInstance(this).getCacheWithParams(CacheKey.SIGNAL_SEE_FREE, transactionType.getValue());
        if (cache != null) {
            TransactionResponse response = JSONObject.parseObject(cache.getValue(), TransactionResponse.class);
            showTransactions(response);
        } else {
            transactions.clear();
            transactionAdapter.notifyDataSetChanged();
        }
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.group)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each fixed filter closes the date panel, clears the rows and expanded state, resets
        // offset and sets the type before showing the cache, because the cache lookup depends on
        // the type. It then starts a fresh request.
        switch (checkedId) {
            case R.id.day_btn:
                dragLayout.closeTopView();
                transactions.clear();
                transactionAdapter.clearExpanded();
                offset = 0;
                transactionType = TypeTransaction.DAY;

                if (request != null) {
                    request.cancel();
                }

                loadCachedTransactions();

                loadTransactions(true);
                break;
            case R.id.week_btn:
                dragLayout.closeTopView();
                transactions.clear();
                transactionAdapter.clearExpanded();
                offset = 0;
                transactionType = TypeTransaction.WEEK;

                if (request != null) {
                    request.cancel();
                }

                loadCachedTransactions();

                loadTransactions(true);
                break;
            case R.id.month_btn:
                dragLayout.closeTopView();
                transactions.clear();
                transactionAdapter.clearExpanded();
                offset = 0;
                transactionType = TypeTransaction.MONTH;

                if (request != null) {
                    request.cancel();
                }

                loadCachedTransactions();

                loadTransactions(true);
                break;
            // The custom filter sends no request. It shows a prompt until the user picks dates and
            // taps search.
            case R.id.custom_btn:
                if (request != null) {
                    request.cancel();
                }

                dragLayout.openTopView();
                transactions.clear();
                transactionAdapter.clearExpanded();
                offset = 0;
                transactionType = TypeTransaction.CUSTOM;

                emptyText.setText(getResources().getString(R.string.text_custom_datepicker));
                emptyText.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Event({R.id.back_btn, R.id.search_btn, R.id.start_btn, R.id.end_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                // Ignored while a request is running, so repeated taps do not start overlapping
                // loads.
                if (idle) {
                    loadTransactions(true);
                }
                break;
            case R.id.start_btn:
                DatePickerDialog startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setDate(startDateText, startDate, year, monthOfYear, dayOfMonth);
                    }
                }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                // The start date cannot be picked later than the current end date, apart from a
                // margin of 100000 ms.
                startDatePicker.getDatePicker().setMaxDate(endDate.getTimeInMillis() + 100000);
                startDatePicker.show();
                break;
            case R.id.end_btn:
                DatePickerDialog endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setDate(endDateText, endDate, year, monthOfYear, dayOfMonth);

                        // If the new end date falls before the start date, the start is moved to
                        // the same day so the range never inverts.
                        if (endDate.getTimeInMillis() < startDate.getTimeInMillis()) {
                            setDate(startDateText, startDate, year, monthOfYear, dayOfMonth);
                        }
                    }
                }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
                // The end date cannot be picked later than now, apart from the same 100000 ms
                // margin.
                endDatePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + 100000);
                endDatePicker.show();
                break;
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.list)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        transactionAdapter.toggleExpanded(position);
    }

    @Override
    public void initData() {
        super.initData();

        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        startDateText.setText(dateFormat.format(startDate.getTime()));
        endDateText.setText(dateFormat.format(endDate.getTime()));

        expert = (ExpertDto) getIntent().getSerializableExtra("OBJ_EXPERT");

        // Without an expert no refresh listener or adapter is set up and nothing loads.
        if (expert != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh(SwipeRefreshDirection direction, boolean isFinished) {
                    if (direction == SwipeRefreshDirection.TOP) {
                        loadTransactions(true);
                    } else if (direction == SwipeRefreshDirection.BOTTOM) {
                        loadTransactions(false);
                    }
                }
            });

            transactionAdapter = new TransactionAdapter(transactions);
            // The adapter must exist before the first radio button is checked on the next line.
            // That check triggers onCheckedChanged, which clears the list and loads the day filter
            // through this adapter.
            listView.setAdapter(transactionAdapter);

            ((RadioButton) filterGroup.getChildAt(0)).setChecked(true);
        }
    }
}
