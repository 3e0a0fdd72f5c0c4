/*
 * Checks the rules behind the Me tab's screens rather than its flows: recharge amount input and
 * its minimum, withdrawal limits against the balance, when a new version is offered, and how night
 * mode recreates MainActivity. The wallet and versionDialog helpers open the screen under test
 * from a fresh Me tab. field and liveActivities read private lists by reflection so the night-mode
 * test can find the recreated activity and compare fragments.
 */
package com.talviren.clouddocumentary.main.me;

import static com.talviren.clouddocumentary.main.me.Me.click;
import static com.talviren.clouddocumentary.main.me.Me.startedForResult;
import static com.talviren.clouddocumentary.main.me.Me.text;
import static com.talviren.clouddocumentary.main.me.Me.toast;
import static com.talviren.clouddocumentary.main.me.Me.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.TestSupport;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.main.me.set.SetActivity;
import com.talviren.clouddocumentary.main.me.wallet.RechargeActivity;
import com.talviren.clouddocumentary.main.me.wallet.WalletActivity;
import com.talviren.clouddocumentary.main.me.wallet.WithdrawalsActivity;
import com.talviren.clouddocumentary.utils.NightMode;
import com.talviren.httplib.manager.UserManager;
import com.talviren.widget.KeyboardLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules the Me tab's jobs rest on: amounts, the balance, the version comparison, night mode. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    @Before
    public void setUp() {
        TestSupport.server();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Creates a user funded with the given amount, or a plain user for zero or less, and returns
     * the wallet once its balance has loaded.
     */
    private WalletActivity wallet(double balance) {
        if (balance > 0) Me.newUserWithBalance(balance); else Me.newUser();
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.earning_item);
        WalletActivity wallet = startedForResult(main);
        TestSupport.waitUntil(() -> text(wallet, R.id.tv_balance).startsWith("¥"));
        return wallet;
    }

    @Test
    public void rechargeAmountRules() {
        WalletActivity wallet = wallet(0);
        click(wallet, R.id.rl_recharge);
        java.util.Locale locale = java.util.Locale.getDefault();
        // Only RechargeActivity's creation runs under the German locale, so any amount formatting
        // set up there must still use a dot.
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // its decimal separator is a comma
        RechargeActivity recharge = startedForResult(wallet);
        java.util.Locale.setDefault(locale);
        GridView grid = recharge.findViewById(R.id.gv_list);

        type(recharge, R.id.et_amount, "12.345");
        // Digits past the second decimal are dropped, not rounded: 12.345 becomes 12.34.
        assertEquals("12.34", text(recharge, R.id.et_amount));
        type(recharge, R.id.et_amount, ".");
        assertEquals("", text(recharge, R.id.et_amount));
        type(recharge, R.id.et_amount, "100");
        // Typing an amount equal to a preset selects its cell, here position 2, and deselects the
        // others; 99 matches none.
        assertTrue(grid.getAdapter().getView(2, null, grid).isSelected());
        assertFalse(grid.getAdapter().getView(0, null, grid).isSelected());
        type(recharge, R.id.et_amount, "99");
        for (int i = 0; i < 6; i++) assertFalse(grid.getAdapter().getView(i, null, grid).isSelected());

        KeyboardLayout keyboard = recharge.findViewById(R.id.rl_keyboard);
        type(recharge, R.id.et_amount, "12.5");
        // A layout at a smaller height and then at full height must format the amount to two
        // decimals: 12.5 becomes 12.50.
        keyboard.layout(0, 0, 480, 400);
        keyboard.layout(0, 0, 480, 800);
        assertEquals("12.50", text(recharge, R.id.et_amount));

        // Clears earlier toasts so toast() reads only the minimum-amount message.
        ShadowToast.reset();
        type(recharge, R.id.et_amount, "0.5");
        click(recharge, R.id.rl_alipay_pay);
        assertEquals("充值金额不能少于1元", toast());
        type(recharge, R.id.et_amount, "");
        click(recharge, R.id.rl_wechat_pay);
        // An empty amount hits the same minimum as 0.5, so neither payment method starts.
        assertEquals("充值金额不能少于1元", toast());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawalOverTheBalanceIsRefused() {
        WalletActivity wallet = wallet(80);
        click(wallet, R.id.rl_withdrawal);
        WithdrawalsActivity withdraw = startedForResult(wallet);
        type(withdraw, R.id.et_account, "user@example.com");
        // 80.01 is one cent over the balance of 80.
        type(withdraw, R.id.et_amount, "80.01");
        click(withdraw, R.id.btn_withdraw);
        assertEquals("余额不足", toast());
        type(withdraw, R.id.et_amount, "0");
        click(withdraw, R.id.btn_withdraw);
        assertEquals("请输入提现金额", toast());
        type(withdraw, R.id.et_amount, "80");
        // An account of only a space counts as empty.
        type(withdraw, R.id.et_account, " ");
        click(withdraw, R.id.btn_withdraw);
        assertEquals("请输入支付宝账号", toast());
        assertFalse(withdraw.isFinishing());

        click(wallet, R.id.rl_withdrawal);
        WithdrawalsActivity again = startedForResult(wallet);
        // Refused attempts must not change the balance shown on a new withdrawal screen.
        assertEquals("¥ 80.00", text(again, R.id.tv_balance));
    }

    private AlertDialog versionDialog(int installedVersionCode) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the installed version code before SetActivity reads it, so the served version is
        // compared against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersionCode;
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.setting_item);
        SetActivity set = startedForResult(main);
        click(set, R.id.updateView);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUpdateIsOfferedOnlyForAHigherVersionNumber() {
        assertEquals("新版本 1.1", shadowOf(versionDialog(1)).getTitle().toString());
        // Reset between cases so the wait inside versionDialog sees the new dialog, not the
        // previous one.
        ShadowDialog.reset();
        assertEquals("当前已是最新版本", shadowOf(versionDialog(2)).getMessage().toString());
        ShadowDialog.reset();
        // The offer appears for 1 but not for 2 or 3, so an installed code equal to or above the
        // served one is not offered an update.
        assertEquals("当前已是最新版本", shadowOf(versionDialog(3)).getMessage().toString());
    }

    @Test
    public void nightModeSwitchMakesMainActivityRecreateOnTheMeTab() {
        Me.newUser();
        MainActivity main = Me.meTab();
        click(Me.me(main).getView(), R.id.setting_item);
        SetActivity set = startedForResult(main);
        // MainActivity is paused while settings change, as it would be behind SetActivity; it
        // reacts to night mode on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        click(set, R.id.nightModeSwitch);
        assertTrue(NightMode.isNightMode(set));
        // Night mode also sets the window brightness to 10/255.
        assertEquals(10 / 255f, set.getWindow().getAttributes().screenBrightness, 0.001f);
        set.finish();

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Recreation is posted, so the looper is run forward before MainActivity is checked for
        // destruction.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.isDestroyed());
        MainActivity recreated = null;
        // The new MainActivity is found through ActivityCollector's list, since the old reference
        // is destroyed.
        for (android.app.Activity a : liveActivities())
            if (a instanceof MainActivity && a != main) recreated = (MainActivity) a;
        RadioGroup tabs = recreated.findViewById(R.id.main_tab);
        // The recreated activity must come back with the fourth tab, index 3, checked.
        assertEquals(3, tabs.indexOfChild(tabs.findViewById(tabs.getCheckedRadioButtonId())));

        // Visiting all four tabs makes each fragment get attached.
        for (int i = 0; i < 4; i++) ((RadioButton) tabs.getChildAt(i)).setChecked(true);
        TestSupport.idle();
        java.util.Set<Object> held = new java.util.HashSet<>();
        for (android.support.v4.app.Fragment f : recreated.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.main_fragment) held.add(f);
        // The fragments in the main container must be exactly the activity's own fragments list,
        // four of them, with no leftovers from before recreation.
        assertEquals(new java.util.HashSet<Object>(field(MainActivity.class, recreated, "fragments")), held);
        assertEquals(4, held.size());
    }

    /**
     * Reads a private List field; owner is null for a static field. A reflection failure becomes
     * an AssertionError so the test fails instead of erroring.
     */
    private static java.util.List<?> field(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (java.util.List<?>) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<android.app.Activity> liveActivities() {
        return (java.util.List<android.app.Activity>) field(com.talviren.util.ActivityCollector.class, null, "activities");
    }
}
