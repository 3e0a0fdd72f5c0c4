/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password. Both
 * the code button and the OK button run the Saripaar validator. The isRetrievingCode flag, set
 * only by the code button, tells the result handlers whether to request a verification code or
 * submit the reset. A successful code request starts a countdown on the code button, and
 * dismissing the dialog resets it; a successful reset dismisses the dialog.
 */
package com.talviren.clouddocumentary.start.dialog;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.talviren.httplib.http.type.TypeCode;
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

/**
 * 忘记密码对话框
 */

public class ForgetPasswordDialog extends BaseAlertDialog implements DialogInterface.OnDismissListener, Validator.ValidationListener {
    /**
     * 手机号输入框
     */
    @NotEmpty(message = "请输入手机号码", sequence = 0)
    @Length(message = "手机号码长度不正确", min = 11, max = 11, trim = true, sequence = 1)
    @Pattern(regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效", sequence = 2)
    @Order(1)
    @ViewInject(R.id.edit_input_phone_dialog_forget_pawd)
    private EditText phoneInput;

    /**
     * Checked only when submitting. A code request ignores a first failure on this field or on the
     * password field.
     */
    @NotEmpty(message = "请输入验证码")
    @Order(2)
    @ViewInject(R.id.edit_input_code_dialog_forget_pawd)
    private EditText codeInput;


    /**
     * 密码输入框
     */
    @NotEmpty(message = "请输入6-20位长度的密码", sequence = 1)
    @Password(min = 6, message = "密码长度最低六位", sequence = 2)
    @Length(max = 20, message = "密码长度最多二十位", min = 6, sequence = 3)
    @Order(3)
    @ViewInject(R.id.edit_input_pswd_dialog_forget_pawd)
    private EditText passwordInput;

    /**
     * Shows the countdown once a code has been sent.
     */
    @ViewInject(R.id.text_btn_code_dialog_forget_pawd)
    TextView codeButton;

    /**
     * 显示密码按钮
     */
    @ViewInject(R.id.check_box_dialog_forget_pawd)
    private CheckBox showPasswordCheckBox;

    //验证器
    private Validator validator;
    /**
     * True from a code-button tap until the validation result is handled; both result handlers
     * clear it.
     */
    private boolean isRetrievingCode;

    /**
     * Created on the first successful code request and reused after that.
     */
    CountDownUtils countDown;



    /**
     * Binds the countdown to the code button each time a code is sent, so the button shows the
     * remaining time.
     */
    private HttpResultListener codeListener = new HttpResultListener<BaseResponse>(resolveContext()) {
        @Override
        public void onResultSuccess(String result, BaseResponse data) {
            ToastUtils.showSuccess(resolveContext(), "获取成功");
            if (countDown == null) {
                countDown = new CountDownUtils();
            }
            countDown.bind(resolveContext(), codeButton).start();
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }
    };

    /**
     * Closes the dialog only when the reset request succeeds.
     */
    HttpResultListener resetListener = new HttpResultListener<BaseResponse>(resolveContext()) {

        @Override
        public void onResultSuccess(String json, BaseResponse baseResponse) {
            dismiss();
        }

    };



    /**
     * 构造函数
     *
     * @param activity 页面上下文
     */
    public ForgetPasswordDialog(Activity activity) {
        // createDialog inflates the layout. The dismiss listener is this dialog itself, so closing
        // it resets the countdown.
        super(activity);
        createDialog(R.layout.dialog_forget_pawd);
        setOnDismissListener(this);
    }

    /**
     * 点击事件
     */
    @Event({R.id.text_btn_cancel_dialog_forget_pawd,
            R.id.text_btn_code_dialog_forget_pawd,
            R.id.check_box_dialog_forget_pawd,
            R.id.text_btn_ok_dialog_forget_pawd
            })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_btn_cancel_dialog_forget_pawd:
                dismiss();
                break;
            case R.id.text_btn_ok_dialog_forget_pawd:
                validator.validate();
                break;
            case R.id.text_btn_code_dialog_forget_pawd:
                // Runs the same validation as OK, but the flag routes a passing result to a code
                // request.
                isRetrievingCode = true;
                validator.validate();
                break;
            case R.id.check_box_dialog_forget_pawd:
                // Unchecked masks the password; checked shows it as typed.
                if (!showPasswordCheckBox.isChecked()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }


    @Override
    public void injectViews() {
        super.injectViews();

        // The validator works on this dialog's annotated fields and reports its results back to
        // this class.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (countDown != null) {
            countDown.reset();
        }
    }

    //校验失败
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is handled, because the loop returns after one pass.
        for (ValidationError error : errors) {
            // Example: a code-button tap with a valid phone but an empty code gives a first error
            // on the code field, so the code request still goes out. An invalid phone, or any
            // error when submitting, shows the first failed rule's message as a toast.
            if (error.getView().getId() == R.id.edit_input_phone_dialog_forget_pawd || !isRetrievingCode) {
                String msg = error.getFailedRules().get(0).getMessage(resolveContext()).trim();
                ToastUtils.showError(resolveContext(), msg);
            } else {
                String phone = phoneInput.getText().toString().trim();
                HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.RETRIEVE, codeListener);
            }
            // Cleared here too, so the next OK tap submits the reset instead of requesting a code.
            isRetrievingCode = false;
            return;
        }
    }


    /**
     * 校验成功
     */
    @Override
    public void onValidationSucceeded() {
        if (isRetrievingCode) {
            String phone = phoneInput.getText().toString().trim();
            HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.RETRIEVE, codeListener);
        } else {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            // Only the password is hashed with MD5, and it is not trimmed, while the phone and
            // code are.
            String password = Md5Utils.md5(passwordInput.getText().toString());
            HttpHelper.getUserParams().retrievePassword(phone, code, password, resetListener);
        }
        isRetrievingCode = false;
    }


}
