/*
 * Drives the SDK's register screen under Robolectric. Each test starts the game, opens the login
 * screen and switches it to the register fragment, then works that fragment's fields and buttons
 * by resource name. Results are read from three places: the host's last result string (such as
 * onResult(5, null)), the latest toast, and host.server, whose recorded requests, texted codes and
 * accounts show what actually reached it. A finishing login screen marks a registration that went
 * through, and one left open marks a refusal.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.game.sdk.SdkHost;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: register by username or by phone, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private SdkHost host;
    private SDKLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        GameActivity game = host.startGame();
        game.loginButton.performClick();
        screen = host.launchNext(SDKLoginActivity.class);
        // The register button belongs to the login fragment, so "login" must be showing before the
        // click. The wait for "register" afterwards is what lets every registerView call find its
        // fragment.
        SdkHost.await(() -> SdkHost.showing(screen, "login"));
        SdkHost.view(screen, "registerBtn").performClick();
        SdkHost.await(() -> SdkHost.showing(screen, "register"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Resolves a view by its resource name with getIdentifier inside the fragment tagged
     * "register". It works only while that fragment is attached and has a view.
     */
    private View registerView(String name) {
        return screen.getSupportFragmentManager().findFragmentByTag("register").getView()
                .findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    private void type(String field, String text) {
        ((EditText) registerView(field)).setText(text);
    }

    @Test
    public void byUsernameTheProposedNameIsRegisteredAndLoggedIn() {
        // Username mode fills the name field with a proposed name, so the test waits for that text
        // instead of typing one. The server's getUserName.php picks "sdk" plus 10000000 +
        // nextInt(90000000), an eight-digit number no account has yet.
        registerView("usernameRegisterRbtn").performClick();
        SdkHost.await(() -> ((EditText) registerView("registerUsernameEt")).getText().length() > 0);
        String name = ((EditText) registerView("registerUsernameEt")).getText().toString();
        assertEquals(View.VISIBLE, registerView("usernameRegisterLayout").getVisibility());
        type("usernameRegister_pwd", "newpass1");
        registerView("registerBtn").performClick();
        SdkHost.await(screen::isFinishing);

        assertTrue(SdkHost.lastResult().startsWith("onLoginResult("));
        assertTrue(SdkHost.lastResult().contains("\"username\":\"" + name + "\""));
        assertEquals("newpass1", host.server.account(name).password);
        assertEquals(name, UserLoginInfodao.getInstance(screen).getUserInfoLast().username);
    }

    @Test
    public void byPhoneTheTextedCodeRegistersAndCountsDown() {
        type("register_phonenumber_et", "13800138000");
        registerView("getIdentificationTxt").performClick();
        // The server stores a code only after it accepts sendCode.php, so a non-null value means
        // the request went through. Codes are six digits, from 100000 to 999999.
        SdkHost.await(() -> host.server.smsCodeFor("13800138000") != null);
        SdkHost.idleFor(1100);
        SdkHost.await(() -> ((TextView) registerView("getIdentificationTxt")).getText().toString().endsWith("秒"));
        assertFalse(registerView("getIdentificationTxt").isClickable());

        // The server accepts a phone registration only when the username equals the phone. The id
        // it returned, the mobile and this code must all match what it stored, and once used the
        // code is removed.
        type("register_identification_et", host.server.smsCodeFor("13800138000"));
        type("phoneRegister_pwd_et", "phonepw1");
        registerView("registerBtn").performClick();
        SdkHost.await(screen::isFinishing);
        assertTrue(SdkHost.lastResult().contains("\"username\":\"13800138000\""));
    }

    @Test
    public void aNetworkFailureWithoutAMessageReachesTheGameAsCodeFive() throws Exception {
        host.failRequestsWithoutAMessage();
        registerView("usernameRegisterRbtn").performClick();
        type("registerUsernameEt", "newuser01");
        type("usernameRegister_pwd", "newpass1");
        registerView("registerBtn").performClick();
        SdkHost.await(() -> "onResult(5, null)".equals(SdkHost.lastResult()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() {
        type("register_phonenumber_et", "13800138001");
        registerView("getIdentificationTxt").performClick();
        SdkHost.await(() -> host.server.smsCodeFor("13800138001") != null);
        // Texted codes run from 100000 to 999999, so "000000" never equals the stored code and is
        // the one always typed. Either branch types a code other than the stored one.
        type("register_identification_et", "000000".equals(host.server.smsCodeFor("13800138001")) ? "111111" : "000000");
        type("phoneRegister_pwd_et", "phonepw1");
        registerView("registerBtn").performClick();
        // The server refuses with code 0 and this message. The SDK shows it as a toast and hands
        // it to the game as onResult with code 5, as the next line checks.
        SdkHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("onResult(5, 验证码错误)", SdkHost.lastResult());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fieldChecksGiveTheirToastAndSendNothing() {
        type("register_phonenumber_et", "1380013");
        registerView("getIdentificationTxt").performClick();
        assertEquals("输入的手机号位数不对", ShadowToast.getTextOfLatestToast());
        // The clicks below show the check order. With a phone but no password, the password is
        // asked first; with a password but no code, the code is asked; and an empty phone is
        // reported before the missing code.
        registerView("registerBtn").performClick();
        assertEquals("请输入注册密码", ShadowToast.getTextOfLatestToast());
        type("phoneRegister_pwd_et", "phonepw1");
        registerView("registerBtn").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type("register_phonenumber_et", "");
        registerView("registerBtn").performClick();
        assertEquals("请输入注册手机号", ShadowToast.getTextOfLatestToast());

        registerView("usernameRegisterRbtn").performClick();
        SdkHost.await(() -> ((EditText) registerView("registerUsernameEt")).getText().length() > 0);
        registerView("registerBtn").performClick();
        assertEquals("请输入注册密码", ShadowToast.getTextOfLatestToast());
        SdkHost.settle();
        // The server records each request it receives, refused or not, so empty lists mean nothing
        // was sent.
        assertTrue(host.server.requestsTo("sendCode.php").isEmpty());
        assertTrue(host.server.requestsTo("register.php").isEmpty());
    }

    @Test
    public void agreementOpensItsPageAndBackReturnsToLogin() {
        registerView("agreementTxt").performClick();
        Intent web = host.nextStarted();
        assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("title"));
        registerView("backBtn").performClick();
        SdkHost.await(() -> SdkHost.showing(screen, "login"));
    }
}
