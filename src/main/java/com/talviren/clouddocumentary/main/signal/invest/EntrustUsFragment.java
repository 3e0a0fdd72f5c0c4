/*
 * Lets a logged-in user send a phone number and a name as an ENTRUST_US request, and offers a link
 * that opens the dialer with the company number. The remarks text is shown from a local cache at
 * once, then replaced by a network fetch that also rewrites that cache, with a string resource
 * used when both leave it blank. Submit checks login before the Saripaar validator runs over the
 * annotated fields. Success posts the authorize call and closes the host activity; failure toasts
 * one error message.
 */
package com.talviren.clouddocumentary.main.signal.invest;

import android.content.Intent;
import android.net.Uri;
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

@ContentView(R.layout.fm_entrust_us)
public class EntrustUsFragment extends BaseFragment implements Validator.ValidationListener {

    @ViewInject(R.id.text_entrust_remarks)
    TextView remarksText;
    /**
     * Rules apply in sequence order: not empty, then exactly 11 characters after trimming, then
     * the prefix pattern. For example, 1571234567 has ten digits and fails on length, while
     * 15412345678 fails the pattern because 154 is not in the 15 group.
     */
    @NotEmpty(message = "请输入手机号码", sequence = 0)
    @Length(min = 11, max = 11, message = "手机号码长度不正确", sequence = 1, trim = true)
    @Pattern(regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效", sequence = 2)
    @Order(1)
    @ViewInject(R.id.edit_entrust_phone)
    EditText phoneEdit;
    @NotEmpty(message = "请输入姓名称呼", sequence = 1)
    @Order(2)
    @ViewInject(R.id.edit_entrust_name)
    EditText nameEdit;

    private UserManager userManager;
    //用于验证输入框的类
    private Validator validator;
    /**
     * Built once on the first successful validation and reused on every later submit.
     */
    private HttpResultListener submitListener;


    @Override
    public void initView() {
        super.initView();
        userManager = UserManager.getInstance(getActivity());

        validator = new Validator(this);
        validator.setValidationListener(this);

        // The cached copy gives the remarks text immediately. Its key pairs the statement key with
        // the ENTRUST_US type value, so it does not collide with the other statement types.
        CacheDto cacheDto = CacheManager.getInstance(getActivity()).getCacheWithParams(CacheKey.STATEMENT, TypeStatement.ENTRUST_US.getValue());
        if (cacheDto != null) {
            StatementResponse response = JSONObject.parseObject(cacheDto.getValue(), StatementResponse.class);
            remarksText.setText(response.getRemarks());
        }
        //请求公告信息
        HttpHelper.getUserParams().getStatement(TypeStatement.ENTRUST_US, new HttpResultListener<StatementResponse>(getActivity()) {
            @Override
            public void onResultSuccess(String result, StatementResponse response) {
                remarksText.setText(response.getRemarks());
                // Stores the raw JSON result, which is the same form the cache read above parses
                // with fastjson.
                CacheManager.getInstance(getActivity()).putCacheWithParams(result, CacheKey.STATEMENT, TypeStatement.ENTRUST_US.getValue());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The screen may have been left before the request ended.
                if (!isAdded()) return;
                // The bundled remark string is used only if neither the cache nor the response put
                // any text in the view.
                if (remarksText.getText().toString().isEmpty()) {
                    remarksText.setText(getResources().getString(R.string.entrust_us_remark));
                }
            }

        });

    }

    @Event({R.id.btn_entrust_submit, R.id.text_call})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_entrust_submit:
                // Without a login, an error toast is shown and no validation or request happens.
                if (userManager.isLoggedIn()) {
                    validator.validate();
                } else ToastUtils.showError(getActivity(), getResources().getString(R.string.login_require));
                break;
            case R.id.text_call:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // Hyphens are stripped first, so a resource value like 400-123-4567 becomes
                // tel:4001234567.
                String number = getResources().getString(R.string.company_tel);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + number.replace("-", ""));
                intent.setData(data);
                startActivity(intent);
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
                    // Finishing the host activity closes the whole invest screen after a
                    // successful submission.
                    getActivity().finish();
                }
            };
        }

        // Sends the user id with the trimmed name and phone, tagged ENTRUST_US, so the server can
        // tell this request from a become-expert one.
        HttpHelper.getSignalParams().authorize(
                userManager.getUserWithDefaults().getUserId(),
                nameEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(),
                TypeInvest.ENTRUST_US,
                submitListener);

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first failed rule of the first error is toasted, so one message appears per
        // attempt.
        ValidationError error = errors.get(0);
        Rule<?> failedRule = error.getFailedRules().get(0);
        String message = failedRule.getMessage(getActivity()).trim();
        ToastUtils.showError(getActivity(), message);
    }
}
