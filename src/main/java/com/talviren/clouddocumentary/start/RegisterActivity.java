/*
 * Registers a new account from nickname, phone, SMS code, password and avatar, and also requests
 * that SMS code. The send-code and register buttons run the same Saripaar validator;
 * pendingCodeRequest, set only by the send-code button, tells the validation callbacks which
 * request to send, and they clear it afterwards. A successful code request starts a countdown on
 * sendCodeButton, which onDestroy resets. The avatar is picked through UploadHead, which launches
 * intents through this activity and receives their OK results in onActivityResult; its temp files
 * are deleted when the register request finishes.
 */
package com.talviren.clouddocumentary.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.utils.CountDownUtils;
import com.talviren.clouddocumentary.utils.UploadHead;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.user.UserResponse;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements Validator.ValidationListener{

    @NotEmpty(message = "请输入昵称")
    @Order(2)
    @ViewInject(R.id.nicknameEdit)
    EditText nicknameEdit;
    @NotEmpty(sequence = 0, message = "请输入手机号码")
    @Length(sequence = 1, min = 11, max = 11, trim = true, message = "手机号码长度不正确")
    @Pattern(sequence = 2, regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效")
    @Order(1)
    @ViewInject(R.id.phoneEdit)
    EditText phoneEdit;
    @NotEmpty(message = "请输入验证码")
    @Order(3)
    @ViewInject(R.id.codeEdit)
    EditText codeEdit;

    @NotEmpty(sequence = 1, message = "请输入6-20位长度的密码")
    @Password(sequence = 2, min = 6, message = "密码长度最低六位")
    @Length(sequence = 3, min = 6, max = 20, message = "密码长度最多二十位")
    @Order(4)
    @ViewInject(R.id.passwordEdit)
    EditText passwordEdit;

    @ViewInject(R.id.avatarView)
    ImageView avatarView;
    @ViewInject(R.id.sendCodeButton)
    Button sendCodeButton;

    private Validator validator;

    UploadHead uploadHead;
    CountDownUtils countDown;
    /**
     * True only between a send-code tap and the validation callback it triggers; both callbacks
     * reset it so the register button always takes the register path.
     */
    private boolean pendingCodeRequest;
    private HttpResultListener codeListener = new HttpResultListener<BaseResponse>(this) {
        @Override
        public void onResultSuccess(String description, BaseResponse result) {
            ToastUtils.showSuccess(RegisterActivity.this, "获取成功");
            // The countdown is created once and reused for later code requests, with "获取" as the
            // button text when idle.
            if (null == countDown) {
                countDown = new CountDownUtils();
                countDown.setIdleText("获取");
            }
            countDown.bind(RegisterActivity.this, sendCodeButton).start();
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }
    };
    /**
     * onFinished deletes UploadHead's temp files once the register request ends.
     */
    private HttpResultListener registerListener = new HttpResultListener<UserResponse>(this) {
        @Override
        public void onFinished() {
            super.onFinished();
            uploadHead.deleteTempFiles();
        }

        @Override
        public void onResultSuccess(String description, UserResponse result) {
            ToastUtils.showSuccess(RegisterActivity.this, "注册成功");
            finish();
        }
    };

    @Event({R.id.backView, R.id.registerButton, R.id.sendCodeButton, R.id.avatarView, R.id.viewPasswordCheckBox})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.registerButton:
                validator.validate();
                break;
            case R.id.sendCodeButton:
                // Setting the flag before validate() makes the callbacks send a code request
                // instead of registering.
                pendingCodeRequest = true;
                validator.validate();
                break;
            case R.id.avatarView:
                uploadHead.show(avatarView, Gravity.BOTTOM);
                break;
            case R.id.viewPasswordCheckBox:
                CheckBox checkBox = (CheckBox) view;
                // Checked shows the password as plain text through
                // HideReturnsTransformationMethod; unchecked masks it again.
                if (!checkBox.isChecked()) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

        validator = new Validator(this);
        validator.setValidationListener(this);

        uploadHead = new UploadHead(this);
        // UploadHead cannot start activities itself, so it launches through this activity, and the
        // picked bitmap is shown in avatarView.
        uploadHead.setOnIntentResultListener(new UploadHead.OnIntentResultListener() {
            @Override
            public void launchIntent(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Only RESULT_OK results reach uploadHead, so a cancelled pick leaves the current avatar
        // as it is.
        if(resultCode == RESULT_OK) {
            uploadHead.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown exists only after a successful code request, hence the null check before
        // resetting it.
        if (null != countDown) {
            countDown.reset();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // While requesting a code, only an invalid phone number blocks the request
        for (ValidationError error : errors) {
            // Only the first error is examined, because the loop returns after one pass; when a
            // code is pending and that error is not on the phone field, the code is requested
            // despite other invalid fields.
            if (error.getView().getId() != R.id.phoneEdit && pendingCodeRequest) {
                String phoneNumber = phoneEdit.getText().toString().trim();
                HttpHelper.getUserParams().getVerifyCode(phoneNumber, TypeCode.REGIST, codeListener);
            } else {
                ToastUtils.showError(this, error.getFailedRules().get(0).getMessage(this).trim());
            }
            // The flag is cleared on both branches before returning, so the next validation starts
            // as a register attempt.
            pendingCodeRequest = false;
            return;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // A code request needs only the phone, while registration sends all fields with the
        // password hashed untrimmed and the avatar from getFileWithinKb(300).
        if (pendingCodeRequest) {
            String phoneNumber = phoneEdit.getText().toString().trim();
            HttpHelper.getUserParams().getVerifyCode(phoneNumber, TypeCode.REGIST, codeListener);
        } else {
            HttpHelper.getUserParams().register(
                    nicknameEdit.getText().toString().trim(),
                    phoneEdit.getText().toString().trim(),
                    codeEdit.getText().toString().trim(),
                    Md5Utils.md5(passwordEdit.getText().toString()),
                    uploadHead.getFileWithinKb(300), registerListener);
        }
        pendingCodeRequest = false;
    }
}
