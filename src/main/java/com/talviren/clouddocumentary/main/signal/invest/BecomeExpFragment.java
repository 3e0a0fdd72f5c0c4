/*
 * Lets a logged-in user apply to become an expert by submitting a phone number and a name. The
 * remarks text comes first from a local cache, then from a network fetch that refreshes that
 * cache, and a string resource is the last fallback. Submit checks login and then validates the
 * annotated fields. Success sends the authorize call and closes the host activity; failure toasts
 * the first error.
 */
package com.talviren.clouddocumentary.main.signal.invest;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.StatementResponse;
import com.talviren.httplib.http.type.TypeInvest;
import com.talviren.httplib.http.type.TypeStatement;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fm_become_exp)
public class BecomeExpFragment extends BaseFragment implements Validator.ValidationListener {

    @ViewInject(R.id.text_remarks)
    TextView remarksText;
    /**
     * The rules run in their sequence order: not empty, then an exact length of 11 after trimming,
     * then the mobile-prefix pattern. For example, 13812345678 passes all three. 12345678901 has
     * the right length but fails the pattern, because 12 is not a listed prefix.
     */
    @NotEmpty(message = "请输入手机号码", sequence = 0)
    @Length(min = 11, max = 11, message = "手机号码长度不正确", sequence = 1, trim = true)
    @Pattern(regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效", sequence = 2)
    @Order(1)
    @ViewInject(R.id.edit_phone)
    EditText phoneEdit;
    @NotEmpty(message = "请输入姓名称呼", sequence = 1)
    @Order(2)
    @ViewInject(R.id.edit_name)
    EditText nameEdit;

    private UserManager userManager;

    //用于验证输入框的类
    private Validator validator;
    /**
     * Created on the first successful validation and reused for every later submission.
     */
    private HttpResultListener submitListener;


    @Override
    public void initView() {
        super.initView();

        userManager = UserManager.getInstance(getActivity());

        validator = new Validator(this);
        validator.setValidationListener(this);

        // Cached remarks are shown before the request, so the text is not blank while waiting. The
        // cache entry is keyed by the statement key plus this statement type.
        CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.STATEMENT, TypeStatement.BECOME_EXPERT.getValue());
        if (cacheDto != null) {
            StatementResponse response = JSONObject.parseObject(cacheDto.getValue(), StatementResponse.class);
            remarksText.setText(response.getRemarks());
        }
        //请求公告信息
        HttpHelper.getUserParams().getStatement(TypeStatement.BECOME_EXPERT, new HttpResultListener<StatementResponse>(getActivity()) {
            @Override
            public void onResultSuccess(String result, StatementResponse response) {
                remarksText.setText(response.getRemarks());
                // The raw response string is stored, and that string is what the cache read above
                // parses back into a StatementResponse.
                CacheManager.getInstance(getActivity()).putCacheWithParams(result, CacheKey.STATEMENT, TypeStatement.BECOME_EXPERT.getValue());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The screen may have been left before the request ended.
                if (!isAdded()) return;
                // Falls back to the bundled remark string only when neither the cache nor the
                // response filled the text.
                if (remarksText.getText().toString().isEmpty()) {
                    remarksText.setText(getResources().getString(R.string.become_exp_remark));
                }
            }

        });
    }

    @Event(R.id.btn_submit)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // A logged-out user gets an error toast, and validation never runs.
                if (userManager.isLoggedIn()) {
                    validator.validate();
                } else ToastUtils.showError(getActivity(), getResources().getString(R.string.login_require));
                break;
        }

    }

    @Override
    public void onValidationSucceeded() {
        if (submitListener == null) {
            submitListener = new HttpResultListener<BaseResponse>(getActivity()) {
                @Override
                public void onResultSuccess(String result, BaseResponse response) {
                    ToastUtils.showSuccess(getActivity(), "提交成功");
                    getActivity().finish();
                }
            };
        }
        // Name and phone are trimmed before sending, which matches the trimmed length check on the
        // phone field.
        HttpHelper.getSignalParams().authorize(
                userManager.getUserWithDefaults().getUserId(),
                nameEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(),
                TypeInvest.BECOME_EXP,
                submitListener);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error's first failed rule is shown, so the user sees one message per
        // attempt.
        ValidationError error = errors.get(0);
        Rule<?> failedRule = error.getFailedRules().get(0);
        String message = failedRule.getMessage(getActivity()).trim();
        ToastUtils.showError(getActivity(), message);
    }


}
