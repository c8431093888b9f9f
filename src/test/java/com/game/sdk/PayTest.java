/*
 * Drives payments under Robolectric, either straight through the M399SDK singleton or through a
 * PayDialog the test builds itself. Each test gets a fresh SdkHost, starts the game and registers
 * one account on the server. Outcomes are read from the strings the host records (onResult with a
 * code and a message), the JSON order bodies the server logged per endpoint, toasts, and the next
 * activity Android was asked to start. Every test but the first logs in before paying.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bzsuper.sdk.PayParams;
import com.example.game.GameActivity;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.PayDialog;
import com.iapppay.sdk.main.IAppPay;
import com.u8.sdk.M399SDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: pay through the billing SDK, and the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkHost host;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        game = host.startGame();
        // The account is bound to a device id that is not this device's, so host.login has to type
        // it into the manual form.
        host.server.addAccount("player01", "secret1", "elsewhere");
    }

    @After
    public void tearDown() {
        // Stops the server this test's SdkHost started; the next test's host starts its own.
        host.stop();
    }

    private void pay(int price) {
        // Only the price varies between tests; the second test shows it reaching the server as
        // field b, with role1 and s1 as fields d and e.
        M399SDK.getInstance().pay(new PayParams("order-1", "ext", "role1", price, "s1", "元宝", "60元宝"));
    }

    @Test
    public void beforeLoginTheGameGetsCodeTwo() {
        // There is no await here, so the refusal is already recorded by the time pay returns.
        pay(6);
        assertEquals("onResult(2, The sdk is not logined.)", SdkHost.lastResult());
        // Half a second of looper time gives any stray request the chance to arrive before the
        // check that none did.
        SdkHost.settle();
        assertTrue(host.server.requestsTo("iapppay.php").isEmpty());
    }

    @Test
    public void theOrderGoesToTheServerAndAnUnpaidAnswerIsCodeEleven() throws Exception {
        host.login(game, "player01", "secret1");
        game.payButton.performClick();
        // await runs the main looper, for at most 10 s of real time, until the server's answer has
        // been turned into a result.
        SdkHost.await(() -> SdkHost.lastResult().startsWith("onResult(11"));
        assertEquals("onResult(11, 未支付)", SdkHost.lastResult());

        JSONObject order = host.server.requestsTo("iapppay.php").get(0);
        assertEquals("6", order.getString("b"));
        assertEquals("player01", order.getString("c"));
        assertEquals("role1", order.getString("d"));
        assertEquals("s1", order.getString("e"));
        assertEquals("2001", order.getString("f"));
        assertEquals("元宝", order.getString("l"));
        // Only the prefix of the order number is checked.
        assertTrue(order.getString("n").startsWith("order-"));
    }

    @Test
    public void aPaidAnswerSignedWithThePlatformKeyIsCodeTen() {
        host.login(game, "player01", "secret1");
        // The billing SDK's next answer reports paid and is signed with PayConfig.PLATP_KEY, so
        // its sign verifies and the game gets code 10.
        IAppPay.answerPaid(PayConfig.PLATP_KEY);
        pay(6);
        SdkHost.await(() -> SdkHost.lastResult().startsWith("onResult(10"));
        assertEquals("onResult(10, 支付成功)", SdkHost.lastResult());
    }

    @Test
    public void aPaidAnswerWhoseSignDoesNotVerifyReachesNobody() {
        host.login(game, "player01", "secret1");
        IAppPay.answerPaid("some-other-key");
        // The last result before paying; it must still be the last once the unverified answer has
        // been handled.
        String before = SdkHost.lastResult();
        pay(6);
        // Wait for the order to reach the server, then settle so the answer has had time to be
        // processed.
        SdkHost.await(() -> host.server.requestsTo("iapppay.php").size() == 1);
        SdkHost.settle();
        assertEquals(before, SdkHost.lastResult());
    }

    @Test
    public void aNonDigitAmountIsRefusedBeforeAnyRequest() {
        host.login(game, "player01", "secret1");
        // A negative price is refused with a toast on the spot, and settle then shows that no
        // order was sent.
        pay(-6);
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
        SdkHost.settle();
        assertTrue(host.server.requestsTo("iapppay.php").isEmpty());
    }

    @Test
    public void aServerRefusalIsCodeEleven() {
        host.login(game, "player01", "secret1");
        // A zero price does reach the server, and its refusal message comes back to the game under
        // code 11.
        pay(0);
        SdkHost.await(() -> SdkHost.lastResult().startsWith("onResult(11"));
        assertEquals("onResult(11, 金额错误)", SdkHost.lastResult());
    }

    /**
     * A one-element array lets the anonymous listener record the error. JUnit builds a new test
     * instance for each method, so it starts as null every time.
     */
    private final PaymentErrorMsg[] error = {null};

    private PayDialog payDialog(String money) {
        int style = game.getResources().getIdentifier("app_pay_dialog_theme_transparent", "style", game.getPackageName());
        PayDialog dialog = new PayDialog(game, style);
        // The money string is what the dialog sends, so "0" leads to the refusal in the last test.
        // paymentSuccess is left empty because only errors are checked.
        dialog.setData("role1", money, "s1", "元宝", "60元宝", "attach", new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
            }

            @Override
            public void paymentError(PaymentErrorMsg errorMsg) {
                error[0] = errorMsg;
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void thePayDialogSendsTheChosenMethodAndOpensThePayPage() throws Exception {
        host.login(game, "player01", "secret1");
        PayDialog dialog = payDialog("6");
        SdkHost.view(dialog, "btn_pay").performClick();
        // Paying before choosing a method only toasts.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        SdkHost.view(dialog, "iv_wx_icon").performClick();
        SdkHost.view(dialog, "iv_zfb_icon").performClick();
        // The choice is exclusive and the last tap wins, so only the zfb check stays visible.
        assertEquals(View.VISIBLE, SdkHost.view(dialog, "im_check_zfb").getVisibility());
        assertEquals(View.GONE, SdkHost.view(dialog, "im_check_wx").getVisibility());
        SdkHost.view(dialog, "btn_pay").performClick();
        SdkHost.await(() -> !dialog.isShowing());

        // Field a is "1" for the zfb choice here and "2" for wx in the next test.
        assertEquals("1", host.server.requestsTo("dianzhui.php").get(0).getString("a"));
        Intent page = host.nextStarted();
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("充值中心", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("type=alipay"));
        assertNull(error[0]);
    }

    @Test
    public void thePayDialogHandsARefusalToTheListener() {
        host.login(game, "player01", "secret1");
        PayDialog dialog = payDialog("0");
        SdkHost.view(dialog, "iv_wx_icon").performClick();
        SdkHost.view(dialog, "btn_pay").performClick();
        // A refusal leaves the dialog open, starts no page and hands the listener code 0 with the
        // server's message.
        SdkHost.await(() -> error[0] != null);
        assertEquals(0, error[0].resultCode);
        assertEquals("金额错误", error[0].msg);
        assertEquals("2", host.server.requestsTo("dianzhui.php").get(0).optString("a"));
        assertTrue(dialog.isShowing());
        assertNull(host.nextStarted());
    }
}
