/*
 * Edits one account field in a dialog, chosen by `mode`: 0 changes the nickname, 1 binds a phone
 * using a verification code, and 2 changes the password. `setMode` shows only that mode's fields.
 * Both the submit button and the get-code button run the Saripaar validator, and `submitPending`
 * tells the listener which button started it. When validation passes, the listener either requests
 * a code or sends the request for the current mode. On success it updates the cached user in
 * `UserManager` and persists it. The validator is created in `injectViews`, so it must exist
 * before any click.
 */
package com.talviren.clouddocumentary.main.me.info;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseAlertDialog;
import com.talviren.clouddocumentary.utils.CountDownUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.Md5Utils;
import com.talviren.httplib.utils.ToastUtils;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditInfoDialog extends BaseAlertDialog implements Validator.ValidationListener {
    /**
     * Starts at -1. Until `setMode` sets 0, 1 or 2, a passing submit sends nothing.
     */
    public int mode = -1;

    @ViewInject(R.id.title_text)
    private TextView titleText;
    @NotEmpty(message = "请输入昵称")
    @Order(1)
    @ViewInject(R.id.nickname_edit)
    EditText nicknameEdit;
    /**
     * Holds the phone and code rows, which are shown only in mode 1.
     */
    @ViewInject(R.id.phone_layout)
    private View nicknameLayout;
    /**
     * Rules run in sequence order: not empty, then exactly 11 characters after trimming, then the
     * pattern. For example, "13812345678" passes: prefix 138 matches `13[0-9]`, followed by the
     * eight digits 12345678.
     */
    @Length(min = 11, max = 11, trim = true, sequence = 1, message = "手机号码长度不正确")
    @NotEmpty(sequence = 0, message = "请输入手机号码")
    @Pattern(regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", sequence = 2, message = "手机号码无效")
    @Order(2)
    @ViewInject(R.id.phone_edit)
    EditText phoneEdit;
    @NotEmpty(message = "请输入验证码")
    @Order(3)
    @ViewInject(R.id.code_edit)
    private EditText codeEdit;
    @ViewInject(R.id.get_code_text)
    TextView getCodeText;
    /**
     * Rules run in sequence order: not empty, then at least 6 characters, then a length of 6 to
     * 20.
     */
    @Length(min = 6, max = 20, sequence = 3, message = "密码长度最多二十位")
    @NotEmpty(sequence = 1, message = "请输入6-20位长度的密码")
    @Password(min = 6, sequence = 2, message = "密码长度最低六位")
    @Order(4)
    @ViewInject(R.id.password_edit)
    private EditText passwordEdit;
    /**
     * Must be non-empty and at least 6 characters long. No maximum length is set on this field.
     */
    @NotEmpty(sequence = 1, message = "请输入6-8位长度的密码")
    @Password(min = 6, sequence = 2, message = "密码长度最低六位")
    @Order(5)
    @ViewInject(R.id.confirm_password_edit)
    private EditText confirmPasswordEdit;
    @ViewInject(R.id.show_password_check)
    private CheckBox showPasswordCheck;
    @ViewInject(R.id.bind_text)
    private TextView bindText;
    @ViewInject(R.id.password_layout)
    private View passwordLayout;

    /**
     * The dialog layout is inflated here, so the injected views exist as soon as the constructor
     * returns.
     */
    public EditInfoDialog(Activity activity) {
        super(activity);
        createDialog(R.layout.layout_edit_dialog);
    }

    /**
     * Submit and get-code both run full validation. Get-code sets `submitPending` first, so the
     * validation callbacks ask for a code instead of submitting. The checkbox shows both password
     * fields as plain text when checked, and masks them when unchecked.
     */
    @Event({R.id.back_layout, R.id.bind_text, R.id.get_code_text, R.id.show_password_check})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                dismiss();
                break;
            case R.id.bind_text:
                validator.validate();
                break;
            case R.id.get_code_text:
                submitPending = true;
                validator.validate();
                break;
            case R.id.show_password_check:
                if (!showPasswordCheck.isChecked()) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    /**
     * Returns the dialog so calls can be chained. Any other value is stored but changes no views.
     * Only mode 1 sets the action text, to "绑定"; the other modes keep whatever text it already
     * has.
     */
    public EditInfoDialog setMode(int m) {
        mode = m;
        switch (mode) {
            case 0:
                titleText.setText("修改昵称");
                nicknameEdit.setVisibility(View.VISIBLE);
                nicknameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                break;
            case 1:
                titleText.setText("手机绑定");
                nicknameEdit.setVisibility(View.GONE);
                nicknameLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                bindText.setText("绑定");
                break;
            case 2:
                titleText.setText("修改密码");
                nicknameEdit.setVisibility(View.GONE);
                nicknameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }
    /**
     * Built in `injectViews` with this dialog as both the annotated target and the result
     * listener.
     */
    private Validator validator;

    UserManager userManager;

    @Override
    public void injectViews() {
        super.injectViews();
        userManager = UserManager.getInstance(getActivity());
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    // set when validation was started to request a verification code instead of submitting
    private boolean submitPending;
    /**
     * Created on the first successful code request, then reused to start a countdown on the
     * get-code text.
     */
    CountDownUtils countDownUtils;
    /**
     * Shared by both code-request paths. On success it shows a toast and starts the countdown on
     * `getCodeText`.
     */
    private HttpResultListener codeListener = new HttpResultListener<BaseResponse>(getActivity()) {
        @Override
        public void onResultSuccess(String tag, BaseResponse r) {
            ToastUtils.showSuccess(getActivity(), "获取成功");
            if (countDownUtils == null) {
                countDownUtils = new CountDownUtils();
            }
            countDownUtils.bind(getActivity(), getCodeText).start();
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }
    };

    @Override
    public void onValidationSucceeded() {
        // For a code request, the trimmed phone number is sent with the `PHONE_NEW` code type.
        // Otherwise the request for the current mode is sent.
        if (submitPending) {
            HttpHelper.getUserParams().getVerifyCode(phoneEdit.getText().toString().trim(), TypeCode.PHONE_NEW, codeListener);
        } else {
            switch (mode) {
                case 0:
                    // On success the trimmed nickname is stored locally and persisted. The host
                    // activity's result is set to 2222, and then the dialog closes.
                    HttpHelper.getUserParams().modifyNickName(userManager.getUserWithDefaults().getUserId(),
                            nicknameEdit.getText().toString().trim(), new HttpResultListener<UserResponse>(getActivity()) {
                        @Override
                        public void onResultSuccess(String tag, UserResponse r) {
                            ToastUtils.showSuccess(getActivity(), "修改成功");
                            userManager.getUserWithDefaults().setNickName(nicknameEdit.getText().toString().trim());
                            userManager.persist();
                            getActivity().setResult(2222);
                            dismiss();
                        }
                    });
                    break;
                case 1:
                    HttpHelper.getUserParams().changePhone(userManager.getUserWithDefaults().getUserId(), phoneEdit.getText().toString().trim(),
                            codeEdit.getText().toString().trim(), new HttpResultListener<BaseResponse>(getActivity()) {
                        @Override
                        public void onResultSuccess(String tag, BaseResponse r) {
                            ToastUtils.showSuccess(getActivity(), "绑定成功");
                            userManager.getUserWithDefaults().setPhone(phoneEdit.getText().toString().trim());
                            userManager.persist();
                            dismiss();
                        }
                    });
                    break;
                case 2:
                    // Passwords are MD5-hashed before sending. The hash of the confirm field is
                    // kept so it can be saved locally once the server accepts the change.
                    final String password = Md5Utils.md5(confirmPasswordEdit.getText().toString());
                    HttpHelper.getUserParams().modifyPassword(userManager.getUserWithDefaults().getUserId(),
                            Md5Utils.md5(passwordEdit.getText().toString()),
                            Md5Utils.md5(confirmPasswordEdit.getText().toString()),
                            new HttpResultListener<BaseResponse>(getActivity()) {
                                @Override
                                public void onResultSuccess(String tag, BaseResponse r) {
                                    ToastUtils.showSuccess(getActivity(), "修改成功");
                                    userManager.getUserWithDefaults().setLoginPwd(password);
                                    userManager.persist();
                                    dismiss();
                                }
                            });
                    break;
            }
        }
        // Cleared after both paths, so the next click on the bind text submits rather than
        // requesting a code.
        submitPending = false;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // only the first error is handled; a code request goes on as long as the phone number is valid
        for (ValidationError error : errors) {
            if (error.getView().getId() == R.id.phone_edit || !submitPending) {
                String message = error.getFailedRules().get(0).getMessage(getActivity()).trim();
                ToastUtils.showError(getActivity(), message);
            } else {
                HttpHelper.getUserParams().getVerifyCode(phoneEdit.getText().toString().trim(), TypeCode.PHONE_NEW, codeListener);
            }
            // Cleared on this path as well. For example, in mode 0 a get-code click with an empty
            // nickname has its first error on `nickname_edit`, so it requests a code rather than
            // showing a toast.
            submitPending = false;
            return;
        }
    }
}
