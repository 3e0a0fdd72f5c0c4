package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.params.BaseParams;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.response.user.WalletResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The stub server through the app's own Params classes and HttpResultListener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerTest {

    @Before
    public void setUp() {
        if (System.getProperty("clouddocumentary.api.url") == null) {
            System.setProperty("clouddocumentary.api.url", ApiServer.start().baseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        x.Ext.init(app);
        BaseParams.init(app);
    }

    private static <T extends BaseResponse> T call(Consumer<HttpResultListener<T>> request) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new HttpResultListener<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStarted() {
            }

            @Override
            public void onResultSuccess(String json, T result) {
                answer.set(result);
            }

            @Override
            public void onResultFailure(String json, T result) {
                answer.set(result);
            }

            @Override
            public void onErrored(Throwable cause, ErrorStatus status) {
                throw new AssertionError(status.getMessage(), cause);
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    private static String newPhone(String prefix) {
        return prefix + (10000000 + (int) (Math.random() * 89999999));
    }

    private static String registerCode(String phone) throws InterruptedException {
        assertEquals("0", call(l -> HttpHelper.getUserParams().getVerifyCode(phone, TypeCode.REGIST, l)).getReCode());
        return ApiServer.code(phone, TypeCode.REGIST.getValue());
    }

    @Test
    public void registeringNeedsTheCodeSentToThatPhone() throws InterruptedException {
        String phone = newPhone("137");
        String code = registerCode(phone);
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        UserResponse answer = call(l -> HttpHelper.getUserParams().register("小明", phone, wrong, "x", null, l));
        assertEquals("验证码错误", answer.getReMsg());
        answer = call(l -> HttpHelper.getUserParams().register("小明", "136" + phone.substring(3), code, "x", null, l));
        assertEquals("验证码错误", answer.getReMsg());
        answer = call(l -> HttpHelper.getUserParams().register("小明", phone, code, "x", null, l));
        assertEquals("0", answer.getReCode());
        assertEquals("小明", answer.getUserInfo().getNickName());
    }

    @Test
    public void loginChecksThePassword() throws InterruptedException {
        String phone = newPhone("135");
        String code = registerCode(phone);
        UserResponse registered = call(l -> HttpHelper.getUserParams().register("小红", phone, code, Md5Utils.md5("right1"), null, l));
        assertEquals("0", registered.getReCode());
        UserResponse wrong = call(l -> HttpHelper.getUserParams().login(phone, Md5Utils.md5("wrong1"), l));
        assertEquals("密码错误", wrong.getReMsg());
        UserResponse right = call(l -> HttpHelper.getUserParams().login(phone, Md5Utils.md5("right1"), l));
        assertEquals("0", right.getReCode());
        assertEquals(phone, right.getUserInfo().getPhone());
    }

    @Test
    public void listsPageByStartAndLimit() throws InterruptedException {
        InformationResponse first = call(l -> HttpHelper.getInformationParams().getList(TypeInformation.HOME, 1, 0, 10, l));
        InformationResponse second = call(l -> HttpHelper.getInformationParams().getList(TypeInformation.HOME, 1, 10, 10, l));
        assertEquals(10, first.getInfoList().size());
        assertTrue(second.getInfoList().size() > 0 && second.getInfoList().size() < 10);
        assertNotEquals(first.getInfoList().get(0).getInfoId(), second.getInfoList().get(0).getInfoId());
    }

    @Test
    public void withdrawalOverTheBalanceIsRefusedAndRechargeAnswersUnpaid() throws InterruptedException {
        String phone = newPhone("139");
        String code = registerCode(phone);
        UserResponse registered = call(l -> HttpHelper.getUserParams().register("新用户", phone, code, Md5Utils.md5("secret1"), null, l));
        int userId = registered.getUserInfo().getUserId();
        PayResponse recharge = call(l -> HttpHelper.getMeParams().recharge(userId, 100.0, TypePay.ALIPAY, l));
        assertEquals("1", recharge.getReCode());
        WalletResponse wallet = call(l -> HttpHelper.getMeParams().getWallet(userId, l));
        assertEquals(0.0, wallet.getBalance(), 0.001);
        BaseResponse withdraw = call(l -> HttpHelper.getMeParams().withdraw(userId, 0.01, 1, "a@b.c", l));
        assertEquals("余额不足", withdraw.getReMsg());
    }
}
