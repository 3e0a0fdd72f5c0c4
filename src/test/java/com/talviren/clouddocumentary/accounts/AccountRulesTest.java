/*
 * Checks the rules behind the account screens without navigating to them: each activity is built
 * directly with Robolectric, and where a signed-in user matters, setUser puts a hand-made user
 * into UserManager instead of signing in. Login validation is driven case by case, checking the
 * toast each input produces; code requests and wrong codes go to the server from
 * TestSupport.server(). The info and bound-account screens are checked by which views they show
 * for a given phone and thirds string.
 */
package com.talviren.clouddocumentary.accounts;

import static com.talviren.clouddocumentary.accounts.Accounts.click;
import static com.talviren.clouddocumentary.accounts.Accounts.text;
import static com.talviren.clouddocumentary.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.me.info.AccountActivity;
import com.talviren.clouddocumentary.main.me.info.InfoActivity;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.clouddocumentary.start.RegisterActivity;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: validation order, codes, the masked phone, the bound-account rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        // The server is still needed for the code requests and the last login case, which reach
        // it.
        TestSupport.server();
    }

    private void setUser(String phone, String thirds) {
        UserDto user = new UserDto();
        // The id and "x" password are only there so the stored user looks signed in; nothing here
        // sends them to the server.
        user.setUserId(999999);
        user.setLoginPwd("x");
        user.setPhone(phone);
        // thirds is the JSON list of bound third-party accounts, or null for none; AccountActivity
        // builds its rows from it.
        user.setThirds(thirds);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
    }

    @Test
    public void loginReportsTheFirstBrokenRuleInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is phone, password, expected toast, ordered so every row passes the rules
        // before it and breaks exactly one more: a 10-digit phone fails on length, 12345678901 has
        // 11 digits but is invalid, then an empty, 5-character and 21-character password, and
        // finally a well-formed pair the server rejects.
        String[][] cases = {
                {"", "", "请输入手机号码"},
                {"1380013800", "", "手机号码长度不正确"},
                {"12345678901", "", "手机号码无效"},
                {"13800138000", "", "请输入6-20位长度的密码"},
                {"13800138000", "12345", "密码长度最低六位"},
                {"13800138000", "123456789012345678901", "密码长度最多二十位"},
                {"13800138000", "wrongpass", "密码错误"},
        };
        for (String[] c : cases) {
            // Clearing the toasts first lets the wait below see only this case's toast, not the
            // previous one.
            ShadowToast.reset();
            type(login, R.id.phoneEdit, c[0]);
            type(login, R.id.passwordEdit, c[1]);
            click(login, R.id.loginButton);
            TestSupport.waitUntil(() -> Accounts.toast() != null);
            assertEquals(c[2], Accounts.toast());
        }
        // None of the cases sign in, so the login screen must still be open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aCodeIsRequestedOnlyForAValidPhone() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phoneEdit, "12345678901");
        click(register, R.id.sendCodeButton);
        // The bad phone is refused before any request, so the toast is there without waiting and
        // the button stays enabled.
        assertEquals("手机号码无效", Accounts.toast());
        assertTrue(register.findViewById(R.id.sendCodeButton).isEnabled());

        String phone = Accounts.newPhone();
        type(register, R.id.phoneEdit, phone);
        click(register, R.id.sendCodeButton);
        TestSupport.waitUntil(() -> !register.findViewById(R.id.sendCodeButton).isEnabled());
        // smsCode throws if the server got no request for this phone, so this call is itself the
        // check that a code was sent.
        Accounts.smsCode(phone, TypeCode.REGIST);
    }

    @Test
    public void aWrongCodeIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = Accounts.newPhone();
        type(register, R.id.phoneEdit, phone);
        click(register, R.id.sendCodeButton);
        TestSupport.waitUntil(() -> !register.findViewById(R.id.sendCodeButton).isEnabled());
        String code = Accounts.smsCode(phone, TypeCode.REGIST);
        type(register, R.id.nicknameEdit, "错码");
        // Picks a code that cannot match: if the real code were "000000", "111111" is typed
        // instead.
        type(register, R.id.codeEdit, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.passwordEdit, "secret7");
        ShadowToast.reset();
        click(register, R.id.registerButton);
        TestSupport.waitUntil(() -> Accounts.toast() != null);

        assertEquals("验证码错误", Accounts.toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void thePhoneIsMaskedOrOfferedForBinding() {
        setUser("13912345678", null);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // With a phone, the middle four digits are masked: 13912345678 becomes "139****5678".
        assertEquals("139****5678", text(info, R.id.phoneView));

        setUser(null, null);
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // With no phone, the row offers to bind one instead.
        assertEquals("去绑定", text(info, R.id.phoneView));
    }

    private AccountActivity accounts(String thirds) {
        setUser("13912345678", thirds);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /**
     * The varargs are read in pairs, view id then the expected visibility, so each call checks
     * several views at once.
     */
    private static void assertShown(AccountActivity a, int... idAndVisibility) {
        for (int i = 0; i < idAndVisibility.length; i += 2) {
            assertEquals(idAndVisibility[i + 1], a.findViewById(idAndVisibility[i]).getVisibility());
        }
    }

    @Test
    public void boundAccountsMoveToTheBoundList() {
        // No bound accounts: the bound section is hidden and the unbound list shown.
        assertShown(accounts(null), R.id.third_accounts_layout, View.GONE, R.id.no_third_account_layout, View.VISIBLE);

        AccountActivity qq = accounts("[{\"thirdId\":\"q\",\"thirdType\":\"1\",\"thirdName\":\"小Q\"}]");
        // Binding QQ (type "1") moves only QQ to the bound rows; Weibo and WeChat stay in the
        // unbound list, which is why it is still visible.
        assertShown(qq, R.id.third_accounts_layout, View.VISIBLE, R.id.no_third_account_layout, View.VISIBLE,
                R.id.qq_bound_layout, View.VISIBLE, R.id.qq_unbound_layout, View.GONE,
                R.id.weibo_bound_layout, View.GONE, R.id.weibo_unbound_layout, View.VISIBLE,
                R.id.wechat_bound_layout, View.GONE, R.id.wechat_unbound_layout, View.VISIBLE);
        assertEquals("小Q", text(qq, R.id.qq_name_text));

        AccountActivity all = accounts("[{\"thirdId\":\"q\",\"thirdType\":\"1\",\"thirdName\":\"小Q\"},"
                + "{\"thirdId\":\"w\",\"thirdType\":\"2\",\"thirdName\":\"小博\"},{\"thirdId\":\"x\",\"thirdType\":\"3\",\"thirdName\":\"小微\"}]");
        // With all three types bound, nothing is left to offer, so the unbound list is hidden.
        assertShown(all, R.id.third_accounts_layout, View.VISIBLE, R.id.no_third_account_layout, View.GONE,
                R.id.weibo_bound_layout, View.VISIBLE, R.id.wechat_bound_layout, View.VISIBLE);
    }
}
