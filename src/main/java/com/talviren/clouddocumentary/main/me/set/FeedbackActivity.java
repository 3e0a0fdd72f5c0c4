/*
 * Collects a phone number and an opinion and posts them as feedback. The commit button runs a
 * Saripaar Validator over the annotated fields. The validator then calls back
 * onValidationSucceeded, which sends the request, or onValidationFailed, which toasts a single
 * error message. validator is created in initData, so commit clicks rely on initData having run.
 */
package com.talviren.clouddocumentary.main.me.set;

import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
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

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements Validator.ValidationListener {

    @Event({R.id.backButton, R.id.commitButton})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton://返回按钮
                finish();
                break;
            case R.id.commitButton://提交按钮
                validator.validate();
                break;
            default:
                break;
        }
    }

    /**
     * The phone rules run in sequence order: the empty check, then exactly 11 characters after
     * trimming, then the prefix pattern. For example, 13812345678 passes all three, while
     * 12012345678 fails the pattern.
     */
    @Length(min = 11, max = 11, trim = true, message = "手机号码长度不正确", sequence = 1)
    @NotEmpty(message = "请输入手机号码", sequence = 0)
    @Pattern(regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效", sequence = 2)
    @Order(0)
    @ViewInject(R.id.phoneView)
    private TextView phoneView;

    @NotEmpty(message = "请写下您的意见")
    @Order(1)
    @ViewInject(R.id.opinionView)
    private TextView opinionView;

    private Validator validator;

    @Override
    public void initData() {
        super.initData();
        //验证手机号码
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onValidationSucceeded() {
        HttpHelper.getMeParams().feedback(phoneView.getText().toString(), opinionView.getText().toString(), new HttpResultListener<BaseResponse>(this) {
            @Override
            public void onResultSuccess(String message, BaseResponse response) {
                ToastUtils.showSuccess(FeedbackActivity.this, "提交成功");
            }
        });
        // finish runs right after the request is issued, without waiting for the response. The
        // success toast uses this activity as its context.
        finish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first failed rule of the first error is shown, so the user sees one message at
        // a time.
        List<Rule> rules = errors.get(0).getFailedRules();
        String message = rules.get(0).getMessage(this);
        ToastUtils.showError(this, message.trim());
    }
}
