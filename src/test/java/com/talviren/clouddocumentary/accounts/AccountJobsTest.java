/*
 * Exercises each account screen end to end: tests open the Me tab of a freshly launched
 * MainActivity, follow the intents it starts and fill in screens, dialogs and popups through the
 * Accounts helpers, talking to the server that TestSupport.server() sets up. Results are checked
 * on screen and through UserManager's stored user, and usually again by signing in anew so the
 * values come back from the server. Each test begins signed out. Third-party sign-ins take their
 * account data from Platform.ACCOUNTS, which some tests overwrite and which is put back after each
 * test.
 */
package com.talviren.clouddocumentary.accounts;

import static com.talviren.clouddocumentary.accounts.Accounts.click;
import static com.talviren.clouddocumentary.accounts.Accounts.started;
import static com.talviren.clouddocumentary.accounts.Accounts.text;
import static com.talviren.clouddocumentary.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.me.info.AccountActivity;
import com.talviren.clouddocumentary.main.me.info.InfoActivity;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.clouddocumentary.start.RegisterActivity;
import com.talviren.clouddocumentary.start.StartActivity;
import com.talviren.clouddocumentary.wxapi.WXEntryActivity;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/** Each account job, from MainActivity's Me tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Copied once per test instance, before any test edits Platform.ACCOUNTS, so
     * restoreDeviceAccounts can write the original entries back.
     */
    private final HashMap<String, String[]> deviceAccounts = new HashMap<>(Platform.ACCOUNTS);

    @Before
    public void setUp() {
        TestSupport.server();
        // Signs out so the avatar on the Me tab opens LoginActivity rather than InfoActivity,
        // whatever the previous test left behind.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @After
    public void restoreDeviceAccounts() {
        // putAll overwrites the keys a test replaced, such as "QQ" or "SinaWeibo", with the values
        // copied at construction.
        Platform.ACCOUNTS.putAll(deviceAccounts);
    }

    private UserDto user() {
        // Reads the user UserManager holds locally, so assertions see what the app stored after
        // the server answered.
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserWithDefaults();
    }

    private LoginActivity loginScreen(MainActivity main) {
        click(main, R.id.avatar);
        // Only valid while signed out: the avatar click then starts LoginActivity, and started()
        // pops that intent and builds it.
        return started(main);
    }

    private InfoActivity infoScreen(String phone, String password) {
        // Signing in first makes the same avatar click start InfoActivity instead of the login
        // screen.
        TestSupport.login(phone, password);
        MainActivity main = Accounts.meTab();
        click(main, R.id.avatar);
        return started(main);
    }

    private View dialog() {
        // The decor view of the most recent dialog; type and click accept it in place of an
        // activity because Accounts.root passes views through unchanged.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void waitDialogClosed() {
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginShowsTheUserOnTheMeTab() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "登录测试");
        MainActivity main = Accounts.meTab();
        LoginActivity login = loginScreen(main);
        type(login, R.id.phoneEdit, phone);
        type(login, R.id.passwordEdit, "secret7");
        click(login, R.id.loginButton);
        TestSupport.waitUntil(login::isFinishing);

        // 1111 is the result code LoginActivity sets when a sign-in succeeds, as the third-party
        // test expects too.
        assertEquals(1111, shadowOf(login).getResultCode());
        // The app stores the MD5 of the typed password, not the text itself.
        assertEquals(Md5Utils.md5("secret7"), user().getLoginPwd());
        // Robolectric does not hand a finished activity's result back to its caller, so the test
        // delivers it to MainActivity by hand before reading the nickname.
        shadowOf(main).receiveResult(login.getIntent(), 1111, null);
        assertEquals("登录测试", text(main, R.id.nickname));
    }

    @Test
    public void thirdPartyLoginSignsInEachPlatformsAccount() {
        int[] buttons = {R.id.qqImage, R.id.weChatImage, R.id.weiBoImage};
        // Row i belongs to buttons[i] and holds the expected third type and nickname: QQ gives
        // "1", WeChat "3", Weibo "2".
        String[][] expected = {{"1", "云纪QQ用户"}, {"3", "云纪微信用户"}, {"2", "云纪微博用户"}};
        for (int i = 0; i < buttons.length; i++) {
            LoginActivity login = loginScreen(Accounts.meTab());
            click(login, buttons[i]);
            TestSupport.waitUntil(login::isFinishing);

            assertEquals(1111, shadowOf(login).getResultCode());
            assertTrue(UserManager.getInstance(login).isLoggedIn());
            assertEquals(expected[i][0], user().getThirdType());
            assertEquals(expected[i][1], user().getNickName());
            // The head image URL points at the local server, so the avatar came from the test's
            // account data rather than from outside.
            assertTrue(user().getHeadImg().startsWith("http://127.0.0.1:"));
            // Signing out at the end of each round lets the next round's avatar click open
            // LoginActivity again.
            UserManager.getInstance(login).logout();
        }
    }

    @Test
    public void registerWithCodeAndAvatar() throws Exception {
        LoginActivity login = loginScreen(Accounts.meTab());
        click(login, R.id.registerButton);
        RegisterActivity register = started(login);
        String phone = Accounts.newPhone();
        type(register, R.id.phoneEdit, phone);
        click(register, R.id.sendCodeButton);
        View send = register.findViewById(R.id.sendCodeButton);
        // The send button is disabled once the code request succeeds; waiting for that makes sure
        // the server has sent a code before smsCode reads it.
        TestSupport.waitUntil(() -> !send.isEnabled());
        // The button now shows the countdown, which starts at 59 seconds.
        assertEquals("59s", text(register, R.id.sendCodeButton));

        click(register, R.id.avatarView);
        Accounts.chooseHead(register, R.id.tv_pick_pic);
        type(register, R.id.nicknameEdit, "注册测试");
        type(register, R.id.codeEdit, Accounts.smsCode(phone, TypeCode.REGIST));
        type(register, R.id.passwordEdit, "secret7");
        click(register, R.id.registerButton);
        TestSupport.waitUntil(register::isFinishing);

        // Signing in with the new credentials fetches the user from the server, proving the
        // nickname and uploaded head were saved there.
        TestSupport.login(phone, "secret7");
        assertEquals("注册测试", user().getNickName());
        assertTrue(user().getHeadImg().contains("/files/head/"));
    }

    @Test
    public void forgottenPasswordIsReset() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "找回测试");
        LoginActivity login = loginScreen(Accounts.meTab());
        click(login, R.id.forgetPasswordButton);
        View dialog = dialog();
        type(dialog, R.id.edit_input_phone_dialog_forget_pawd, phone);
        click(dialog, R.id.text_btn_code_dialog_forget_pawd);
        TestSupport.waitUntil(() -> !dialog.findViewById(R.id.text_btn_code_dialog_forget_pawd).isEnabled());
        type(dialog, R.id.edit_input_code_dialog_forget_pawd, Accounts.smsCode(phone, TypeCode.RETRIEVE));
        type(dialog, R.id.edit_input_pswd_dialog_forget_pawd, "newpass8");
        click(dialog, R.id.check_box_dialog_forget_pawd);
        // Ticking the box must drop the password masking, so the field's transformation is no
        // longer a PasswordTransformationMethod.
        assertFalse("ticked shows the password", ((TextView) dialog.findViewById(R.id.edit_input_pswd_dialog_forget_pawd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(dialog, R.id.text_btn_ok_dialog_forget_pawd);
        waitDialogClosed();

        // Only the new password is used, so a successful sign-in shows the reset reached the
        // server.
        TestSupport.login(phone, "newpass8");
        assertEquals("找回测试", user().getNickName());
    }

    @Test
    public void avatarFromCameraIsUploadedAndShown() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "头像测试");
        InfoActivity info = infoScreen(phone, "secret7");
        // a photo taken while storage was unmounted leaves no file to crop
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(info, R.id.headLayout);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_take_photo);
        // Pops the camera intent so it can be answered after storage is mounted again.
        Intent shot = shadowOf(info).getNextStartedActivity();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        // With no photo file, the camera result starts no crop activity.
        assertNull(shadowOf(info).getNextStartedActivity());
        click(info, R.id.headLayout);
        Accounts.chooseHead(info, R.id.tv_take_photo);
        // The result code 2222 is what InfoActivity sets once the upload finishes; waiting on it
        // keeps the asserts from racing the request.
        TestSupport.waitUntil(() -> shadowOf(info).getResultCode() == 2222);

        assertTrue(user().getHeadImg().contains("/files/head/"));
        TestSupport.login(phone, "secret7");
        assertTrue(user().getHeadImg().contains("/files/head/"));
    }

    @Test
    public void nicknameIsChanged() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "旧昵称");
        InfoActivity info = infoScreen(phone, "secret7");
        click(info, R.id.nicknameLayout);
        View dialog = dialog();
        type(dialog, R.id.nickname_edit, "新昵称");
        click(dialog, R.id.bind_text);
        waitDialogClosed();

        assertEquals("新昵称", text(info, R.id.nicknameView));
        TestSupport.login(phone, "secret7");
        assertEquals("新昵称", user().getNickName());
    }

    @Test
    public void thirdPartyUserBindsAPhone() {
        // System.nanoTime() makes the account's first entry differ on every run; the rest of the
        // array is the nickname, gender and figure data the QQ sign-in reads.
        Platform.ACCOUNTS.put("QQ", new String[]{"BIND" + System.nanoTime(), "nickname", "绑定测试", "gender", "女", "figureurl_2", "/files/img/a.png"});
        LoginActivity login = loginScreen(Accounts.meTab());
        click(login, R.id.qqImage);
        TestSupport.waitUntil(login::isFinishing);
        MainActivity main = Accounts.meTab();
        click(main, R.id.avatar);
        InfoActivity info = started(main);
        // A third-party user has no phone yet, so the phone row offers binding.
        assertEquals("去绑定", text(info, R.id.phoneView));

        click(info, R.id.phoneLayout);
        View dialog = dialog();
        String phone = Accounts.newPhone();
        type(dialog, R.id.phone_edit, phone);
        click(dialog, R.id.get_code_text);
        TestSupport.waitUntil(() -> !dialog.findViewById(R.id.get_code_text).isEnabled());
        type(dialog, R.id.code_edit, Accounts.smsCode(phone, TypeCode.PHONE_NEW));
        click(dialog, R.id.bind_text);
        waitDialogClosed();

        assertEquals(phone, user().getPhone());
        // The bound phone is shown masked: for 13912345678 the first three and last four digits
        // give "139****5678".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(info, R.id.phoneView));
    }

    @Test
    public void passwordIsChanged() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "改密测试");
        InfoActivity info = infoScreen(phone, "secret7");
        // The change-password dialog opens from wechatView; the old password goes in password_edit
        // and the new one in confirm_password_edit.
        click(info, R.id.wechatView);
        View dialog = dialog();
        type(dialog, R.id.password_edit, "secret7");
        type(dialog, R.id.confirm_password_edit, "newpass8");
        click(dialog, R.id.bind_text);
        waitDialogClosed();

        assertEquals(Md5Utils.md5("newpass8"), user().getLoginPwd());
        // Signing out and back in with only the new password proves the server took the change.
        UserManager.getInstance(info).logout();
        TestSupport.login(phone, "newpass8");
        assertTrue(UserManager.getInstance(info).isLoggedIn());
    }

    @Test
    public void anotherAccountIsBound() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret7", "绑定账号");
        InfoActivity info = infoScreen(phone, "secret7");
        click(info, R.id.bankView);
        AccountActivity account = started(info);
        // A freshly registered user has no third-party accounts, so the bound-account section is
        // hidden.
        assertEquals(View.GONE, account.findViewById(R.id.third_accounts_layout).getVisibility());

        String id = "WB" + System.nanoTime();
        // The id doubles as a fresh account key, so this Weibo account is new to the server on
        // each run.
        Platform.ACCOUNTS.put("SinaWeibo", new String[]{id, "id", id, "name", "微博绑定", "location", "北京", "gender", "f", "avatar_hd", "/files/img/b.png"});
        click(account, R.id.weibo_unbound_layout);
        // Binding is asynchronous; the bound row becoming visible marks the server's answer.
        TestSupport.waitUntil(() -> account.findViewById(R.id.weibo_bound_layout).getVisibility() == View.VISIBLE);

        assertEquals("微博绑定", text(account, R.id.weibo_name_text));
        assertEquals(View.GONE, account.findViewById(R.id.weibo_unbound_layout).getVisibility());
        // Weibo binds with third type "2", the same code the sign-in test expects for Weibo.
        assertEquals("2", user().getUserThirds().get(0).getThirdType());
    }

    @Test
    public void wechatMessagesOpenTheAppOrShowTheirText() {
        // A GET request from WeChat only opens the app at StartActivity.
        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET)).create().get();
        assertEquals(StartActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());

        // A SHOW request carries its text in EXTRA_EXT_INFO, which the activity shows as a toast.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的消息")).create();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }
}
