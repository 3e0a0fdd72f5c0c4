/*
 * Signs a user in either with phone number and password or through QQ, WeChat or Weibo
 * authorization, and on success stores the returned user in UserManager, sets result 1111 and
 * finishes. The login button runs the Saripaar rules on the two fields, and onValidationSucceeded
 * hashes the password with MD5 and sends the login, whose listener saves that hash on the user. A
 * social image records thirdType and starts authorization with authCallback; onComplete parses the
 * platform profile into an OtherAccount and hands it to handler, which sends the third-party login
 * with the recorded thirdType. validator and auth are created in initData, so the click handlers
 * rely on it having run.
 */
package com.talviren.clouddocumentary.start;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.start.dialog.ForgetPasswordDialog;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.type.TypeThird;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.LoadingManager;
import com.talviren.httplib.utils.Md5Utils;
import com.talviren.httplib.utils.ToastUtils;
import com.talviren.sharesdk.Auth;
import com.talviren.sharesdk.AuthCallback;
import com.talviren.sharesdk.OtherAccount;
import com.talviren.sharesdk.ParseOtherUser;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty(sequence = 0, message = "请输入手机号码")
    @Length(sequence = 1, min = 11, max = 11, trim = true, message = "手机号码长度不正确")
    @Pattern(sequence = 2, regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$", message = "手机号码无效")
    @Order(1)
    @ViewInject(R.id.phoneEdit)
    EditText phoneEdit;

    @NotEmpty(sequence = 1, message = "请输入6-20位长度的密码")
    @Password(sequence = 2, min = 6, message = "密码长度最低六位")
    @Length(sequence = 3, min = 6, max = 20, message = "密码长度最多二十位")
    @Order(2)
    @ViewInject(R.id.passwordEdit)
    EditText passwordEdit;

    private Validator validator;
    /**
     * MD5 of the password from the last successful validation, kept in a field so loginListener
     * can store it on the saved user.
     */
    String passwordHash;
    /**
     * Handles the phone login response: the user is saved together with the locally computed
     * password hash before the activity closes.
     */
    HttpResultListener loginListener = new HttpResultListener<UserResponse>(this) {
        @Override
        public void onResultSuccess(String description, UserResponse result) {
            UserDto userDto = result.getUserInfo();
            userDto.setLoginPwd(passwordHash);
            // userThirds is serialized to JSON into thirds only when it is present and non-empty;
            // otherwise thirds is left untouched.
            if (null != userDto.getUserThirds() && !userDto.getUserThirds().isEmpty()) {
                userDto.setThirds(JSON.toJSONString(userDto.getUserThirds()));
            }
            UserManager.getInstance(LoginActivity.this).setUser(userDto);
            // 1111 is set only on a successful login, so a caller can tell it apart from the back
            // button, which finishes without setting a result.
            setResult(1111);
            finish();
        }
    };
    private Auth auth;
    /**
     * Drives the loading dialog during third-party authorization and forwards a completed
     * authorization to handler.
     */
    private AuthCallback authCallback = new AuthCallback() {
        private LoadingManager loadingManager;

        @Override
        public void onStart() {
            getLoadingManager().show("正在授权中...");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showError(LoginActivity.this, "授权失败");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            try {
                // Parsing uses the platform name, its stored user id and the returned profile map;
                // any exception here is caught and reported as an authorization failure.
                OtherAccount account = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), hashMap);
                // The account goes through handler instead of calling the API here, so the login
                // request starts on the looper of the thread that created handler.
                Message message = new Message();
                message.obj = account;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showError(LoginActivity.this, "授权失败");
            }
        }

        @Override
        public void onFinish() {
            getLoadingManager().dismiss();
        }

        // Creates the LoadingManager on first use, so onStart, onFinish and onResume share one
        // dialog.
        public LoadingManager getLoadingManager() {
            if (loadingManager == null) {
                loadingManager = new LoadingManager(LoginActivity.this);
            }
            return loadingManager;
        }
    };
    /**
     * Set in onLoginClick before authorization starts and read later in handler; a second tap
     * before completion overwrites it, so the login uses the latest platform.
     */
    TypeThird thirdType;
    // Logs in with the third-party account delivered by the auth callback
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final OtherAccount otherAccount = (OtherAccount) msg.obj;
            HttpHelper.getUserParams().loginWithThirdAccount(otherAccount.getUserId(), thirdType, otherAccount.getUserName(), otherAccount.getHeadImg(), new HttpResultListener<UserResponse>(LoginActivity.this) {
                @Override
                public void onResultSuccess(String description, UserResponse result) {
                    UserDto userDto = result.getUserInfo();
                    if (null != userDto.getUserThirds() && !userDto.getUserThirds().isEmpty()) {
                        userDto.setThirds(JSON.toJSONString(userDto.getUserThirds()));
                    }
                    UserManager.getInstance(LoginActivity.this).setUser(userDto);
                    setResult(1111);
                    finish();
                }
            });
            // Returning false lets the Handler's own handleMessage run as well, which here is the
            // default.
            return false;
        }
    });

    @Event({R.id.backView, R.id.loginButton, R.id.forgetPasswordButton, R.id.registerButton})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.loginButton:
                // validate() reports back through onValidationFailed or onValidationSucceeded,
                // which sends the actual request.
                validator.validate();
                break;
            case R.id.forgetPasswordButton:
                new ForgetPasswordDialog(this).show();
                break;
            case R.id.registerButton:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Event({R.id.qqImage, R.id.weChatImage, R.id.weiBoImage})
    private void onLoginClick(View view) {
        switch (view.getId()) {
            case R.id.qqImage:
                thirdType = TypeThird.QQ;
                // Each branch records the platform before authorizing, because handler needs
                // thirdType when the callback arrives.
                auth.authorizeQQ(authCallback);
                break;
            case R.id.weChatImage:
                thirdType = TypeThird.WECHAT;
                auth.authorizeWechat(authCallback);
                break;
            case R.id.weiBoImage:
                thirdType = TypeThird.WEIBO;
                auth.authorizeWeibo(authCallback);
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

        validator = new Validator(this);
        validator.setValidationListener(this);
        auth = Auth.getInstance();
        auth.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading dialog left showing by onStart whenever the activity comes back to
        // the foreground, such as after the authorization screen closes.
        authCallback.onFinish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first failed rule of the first error is shown; for example phone "123" passes
        // the non-empty rule, fails the 11-character length, and that rule's message is shown.
        ToastUtils.showError(this, errors.get(0).getFailedRules().get(0).getMessage(this).trim());
    }

    @Override
    public void onValidationSucceeded() {
        // The password is hashed untrimmed while the phone is trimmed, and the hash is kept in
        // passwordHash for loginListener.
        passwordHash = Md5Utils.md5(passwordEdit.getText().toString());
        HttpHelper.getUserParams().login(phoneEdit.getText().toString().trim(), passwordHash, loginListener);
    }
}
