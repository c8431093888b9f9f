/*
 * Tests SDKLoginActivity from the game's login tap onwards. This covers the device lookup that
 * fills the form, input validation, the saved-account dropdown and the screen's other controls,
 * and the auto-login page that a saved account brings up. Results come back as strings recorded by
 * the host: onLoginResult with a JSON body, or onResult with code 5 and a message. The server's
 * per-endpoint request log shows what was sent. The auto-login tests first log in once by hand so
 * that an account is saved, then press login again.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.game.sdk.SdkHost;
import com.game.sdk.TTWAppService;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: login, the login screen's extras, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkHost host;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        game = host.startGame();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private EditText field(SDKLoginActivity a, String name) {
        return SdkHost.view(a, name);
    }

    private static long countLoginResults() {
        // Counts every login result since the game started. The auto-page tests expect 1, meaning
        // only the manual login ever reported.
        return com.bzsuper.sdk.BzSDK.getInstance().getResults().stream().filter(r -> r.startsWith("onLoginResult(")).count();
    }

    @Test
    public void firstLoginFillsTheDevicesAccountAndHandsTheGameTheServersSign() throws Exception {
        // The account is bound to the id the service holds for this device, so the lookup fills
        // both fields without typing.
        host.server.addAccount("devuser01", "pw123456", TTWAppService.dm.imeil);
        game.loginButton.performClick();
        SDKLoginActivity login = host.launchNext(SDKLoginActivity.class);
        SdkHost.await(() -> "devuser01".equals(field(login, "usernamEt").getText().toString()));
        assertEquals("pw123456", field(login, "passwordEt").getText().toString());

        SdkHost.view(login, "loginBtn").performClick();
        SdkHost.await(login::isFinishing);
        String result = SdkHost.lastResult();
        // Strips the "onLoginResult(" prefix and the closing parenthesis, leaving the JSON body.
        JSONObject json = new JSONObject(result.substring("onLoginResult(".length(), result.length() - 1));
        assertEquals("devuser01", json.getString("username"));
        assertEquals(host.server.requestsTo("login.php").size(), 1);
        assertTrue(host.server.loggedIn("devuser01"));
        // The sign handed to the game must be the one UserManager keeps for the logged-in user.
        assertEquals(UserManager.getInstance(login).getUserInfo().sign, json.getString("sign"));
        assertTrue(json.getLong("logintime") > 0);
        assertEquals("devuser01", UserLoginInfodao.getInstance(login).getUserInfoLast().username);
    }

    @Test
    public void aDeviceWithoutAccountsOpensAnEmptyFormAndClosesTheLoading() {
        game.loginButton.performClick();
        SDKLoginActivity login = host.launchNext(SDKLoginActivity.class);
        // The device lookup is sent once and finds nothing. After settling, the loading dialog
        // exists but has been dismissed, and the form is empty.
        SdkHost.await(() -> host.server.requestsTo("newSearchUserBuImeil.php").size() == 1);
        SdkHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", field(login, "usernamEt").getText().toString());
    }

    @Test
    public void aNetworkFailureWithoutAMessageReachesTheGameAsCodeFive() throws Exception {
        // From here on every request fails with a message-less IOException, which reaches the game
        // as the text "null" under code 5.
        host.failRequestsWithoutAMessage();
        host.login(game, "player01", "secret1");
        assertEquals("onResult(5, null)", SdkHost.lastResult());
    }

    @Test
    public void aRefusedLoginReachesTheGameAsCodeFive() {
        host.server.addAccount("player01", "secret1", "elsewhere");
        host.login(game, "player01", "wrong");
        // The server's refusal message is passed through, and no account is saved.
        assertEquals("onResult(5, 密码错误)", SdkHost.lastResult());
        assertNull(UserLoginInfodao.getInstance(game).getUserInfoLast());
    }

    @Test
    public void emptyOrChineseFieldsAreRefusedWithoutARequest() {
        game.loginButton.performClick();
        SDKLoginActivity login = host.launchNext(SDKLoginActivity.class);
        SdkHost.await(() -> SdkHost.showing(login, "login"));
        // Each case breaks one rule, and its toast sits at the same index in toasts. Validation
        // happens before any request, which the final check of login.php confirms.
        String[][] cases = {{"", "pw"}, {"用户", "pw"}, {"player01", ""}, {"player01", "密码"}};
        String[] toasts = {"用户名/手机号/邮箱", "账号只能由8到12位英文或数字组成", "请输入游戏密码", "密码只能由6到16位英文或数字组成"};
        for (int i = 0; i < cases.length; i++) {
            field(login, "usernamEt").setText(cases[i][0]);
            field(login, "passwordEt").setText(cases[i][1]);
            SdkHost.view(login, "loginBtn").performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        SdkHost.settle();
        assertTrue(host.server.requestsTo("login.php").isEmpty());
    }

    @Test
    public void loginScreenExtras() {
        // saved002 is saved second, so the form opens showing it.
        UserLoginInfodao.getInstance(game).saveUserLoginInfo("saved001", "pwsaved1", "0");
        UserLoginInfodao.getInstance(game).saveUserLoginInfo("saved002", "pwsaved2", "0");
        // the manual form, as logout opens it
        Intent manual = new Intent(game, SDKLoginActivity.class).putExtra("isExit", true);
        SDKLoginActivity login = Robolectric.buildActivity(SDKLoginActivity.class, manual).setup().get();
        assertEquals("saved002", field(login, "usernamEt").getText().toString());

        SdkHost.view(login, "dropownBtn").performClick();
        ListView list = shadowOf(host.app).getLatestPopupWindow().getContentView()
                .findViewById(login.getResources().getIdentifier("lv_pw", "id", login.getPackageName()));
        // The dropdown lists both accounts, newest first, so row 0 is saved002.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("saved002", ((TextView) row.findViewById(login.getResources().getIdentifier("tv_username", "id",
                login.getPackageName()))).getText().toString());
        // Deleting the account the form shows removes it from the store and clears the username
        // field.
        row.findViewById(login.getResources().getIdentifier("ib_delete", "id", login.getPackageName())).performClick();
        assertFalse(UserLoginInfodao.getInstance(login).findUserLoginInfoByName("saved002"));
        assertEquals("", field(login, "usernamEt").getText().toString());
        // After the deletion, row 0 is saved001; picking it fills both fields.
        list.performItemClick(null, 0, 0);
        assertEquals("saved001", field(login, "usernamEt").getText().toString());
        assertEquals("pwsaved1", field(login, "passwordEt").getText().toString());

        CheckBox visible = SdkHost.view(login, "posswordVisible");
        // The checkbox toggles between plain and masked password text.
        visible.performClick();
        assertFalse(field(login, "passwordEt").getTransformationMethod() instanceof PasswordTransformationMethod);
        visible.performClick();
        assertTrue(field(login, "passwordEt").getTransformationMethod() instanceof PasswordTransformationMethod);

        SdkHost.view(login, "loginLogo").performClick();
        assertEquals("SDK版本为1.0.0", ShadowToast.getTextOfLatestToast());

        SdkHost.view(login, "forgetBtn").performClick();
        Intent web = host.nextStarted();
        assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("忘记密码", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("ps-forgetpwd.php"));
    }

    /** A first login saves the account; the game's next login() opens the auto page. */
    private SDKLoginActivity toTheAutoPage() {
        // The manual login both saves player01 and sends the first login request, which is why the
        // auto tests wait for a count of 2.
        host.server.addAccount("player01", "secret1", "elsewhere");
        host.login(game, "player01", "secret1");
        game.loginButton.performClick();
        return host.launchNext(SDKLoginActivity.class);
    }

    @Test
    public void aSavedAccountLogsInByItselfAfterTwoSeconds() {
        SDKLoginActivity auto = toTheAutoPage();
        // The auto page names the saved account and sends the second login request on its own.
        assertTrue(SdkHost.showing(auto, "autologin"));
        assertEquals("账号 player01", ((TextView) SdkHost.view(auto, "logining_uname")).getText().toString());
        SdkHost.await(() -> host.server.requestsTo("login.php").size() == 2);
        // One second after the request the page is still open; it finishes only later, handing the
        // game a result for player01.
        SdkHost.idleFor(1000);
        assertFalse(auto.isFinishing());
        SdkHost.await(auto::isFinishing);
        assertTrue(SdkHost.lastResult().startsWith("onLoginResult("));
        assertTrue(SdkHost.lastResult().contains("player01"));
    }

    @Test
    public void switchingAccountOnTheAutoPageLogsOutAndShowsTheForm() {
        SDKLoginActivity auto = toTheAutoPage();
        SdkHost.await(() -> host.server.requestsTo("login.php").size() == 2);
        // Switching account logs player01 out on the server and shows the form. Three seconds
        // later nothing has finished and no second login result has arrived.
        SdkHost.view(auto, "switch_account").performClick();
        SdkHost.await(() -> SdkHost.showing(auto, "login"));
        assertFalse(host.server.loggedIn("player01"));
        SdkHost.idleFor(3000);
        assertFalse(auto.isFinishing());
        assertEquals(1, countLoginResults());
    }

    @Test
    public void leavingTheAutoPageCancelsItsLogin() {
        host.server.addAccount("player01", "secret1", "elsewhere");
        host.login(game, "player01", "secret1");
        game.loginButton.performClick();
        // The controller is kept so that the page's lifecycle can be driven to destroy.
        ActivityController<SDKLoginActivity> auto = Robolectric.buildActivity(SDKLoginActivity.class, host.nextStarted()).setup();
        SdkHost.await(() -> host.server.requestsTo("login.php").size() == 2);
        // Destroying the page before its delayed finish drops that login, so after settling and 3
        // s more only the manual login's result exists.
        auto.pause().stop().destroy();
        SdkHost.settle();
        SdkHost.idleFor(3000);
        assertEquals(1, countLoginResults());
    }
}
