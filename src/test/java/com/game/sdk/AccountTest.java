/*
 * Robolectric tests for logging out, switching account, exiting and recycling the SDK. Each test
 * runs against a fresh SdkHost whose game is started and whose server knows player01. Logout and
 * switch share one helper that checks the same teardown and differ only in the result the game
 * receives. The failure case checks that an unanswered logout still notifies the game but leaves
 * the local session and the service binding in place.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.example.game.GameActivity;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7, 8 and 14: logout and switch account, exit, teardown. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SdkHost host;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        game = host.startGame();
        host.server.addAccount("player01", "secret1", "elsewhere");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Logs in, waits for the floating-ball window "iv_float", and records the sign before tapping,
     * because the server must receive that same sign as "b" in logout.php.
     */
    private void loggedOutToTheManualForm(Runnable tap, String hostGets) throws Exception {
        host.login(game, "player01", "secret1");
        SdkHost.await(() -> host.window("iv_float") != null);
        String sign = UserManager.getInstance(game).getUserInfo().sign;
        tap.run();
        SdkHost.await(() -> hostGets.equals(SdkHost.lastResult()));

        JSONObject sent = host.server.requestsTo("logout.php").get(0);
        assertEquals("player01", sent.getString("a"));
        assertEquals(sign, sent.getString("b"));
        // After the tap the server session ends and the ball is gone. The login form is reopened
        // with isExit true, and a pay attempt is refused because nobody is logged in.
        assertFalse(host.server.loggedIn("player01"));
        assertNull(host.window("iv_float"));
        Intent reopened = host.nextStarted();
        assertEquals(SDKLoginActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getBooleanExtra("isExit", false));
        game.payButton.performClick();
        assertEquals("onResult(2, The sdk is not logined.)", SdkHost.lastResult());
    }

    @Test
    public void logoutTellsTheServerRemovesTheBallAndReopensTheForm() throws Exception {
        loggedOutToTheManualForm(game.logoutButton::performClick, "onLogout()");
    }

    @Test
    public void switchAccountDoesTheSameAndTellsTheGameToSwitch() throws Exception {
        loggedOutToTheManualForm(game.switchButton::performClick, "onSwitchAccount()");
    }

    @Test
    public void aLogoutTheServerDoesNotAnswerStillReachesTheGameButTearsNothingDown() {
        host.login(game, "player01", "secret1");
        // The server is told to leave logout.php unanswered.
        host.server.unanswered.add("logout.php");
        game.logoutButton.performClick();
        // The game still hears onLogout, but the local session survives.
        SdkHost.await(() -> "onLogout()".equals(SdkHost.lastResult()));
        assertTrue(UserManager.getInstance(game).checkLogin());

        boolean[] done = {false};
        // recycle sends its own logout as the second request and, with no answer, never calls
        // back. The toast reports the network error and no service is unbound.
        TTWSDKManager.getInstance(game).recycle(() -> done[0] = true);
        SdkHost.await(() -> host.server.requestsTo("logout.php").size() == 2);
        SdkHost.settle();
        assertFalse(done[0]);
        assertEquals("网络连接错误，请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void withNobodyLoggedInTheGameIsToldAtOnce() {
        // With nobody logged in, the callbacks arrive synchronously and no logout request is made.
        game.logoutButton.performClick();
        assertEquals("onLogout()", SdkHost.lastResult());
        game.switchButton.performClick();
        assertEquals("onSwitchAccount()", SdkHost.lastResult());
        SdkHost.settle();
        assertTrue(host.server.requestsTo("logout.php").isEmpty());
    }

    @Test
    public void exitAsksAndCancelOnlyClosesTheQuestion() {
        // Exit shows a LogoutDialog; cancel closes it, but the game activity keeps running.
        game.exitButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        assertTrue(dialog.isShowing());
        SdkHost.view(dialog, "btn_logout_cancel").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void confirmingTheExitRunsTheListener() {
        boolean[] exited = {false};
        // onKeyDownEvent shows the same question, and confirming runs the given listener.
        TTWSDKManager.getInstance(game).onKeyDownEvent(() -> exited[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SdkHost.view(dialog, "btn_logout_confirm").performClick();
        assertTrue(exited[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recycleLogsOutUnbindsStopsAndStartsAfresh() {
        host.login(game, "player01", "secret1");
        TTWSDKManager old = TTWSDKManager.getInstance(game);
        boolean[] done = {false};
        // recycle ends the server and local sessions, unbinds one connection, stops TTWAppService
        // and drops the instance, so getInstance then returns a new manager.
        old.recycle(() -> done[0] = true);
        SdkHost.await(() -> done[0]);

        assertFalse(host.server.loggedIn("player01"));
        assertFalse(UserManager.getInstance(game).checkLogin());
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        assertEquals(TTWAppService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertNotSame(old, TTWSDKManager.getInstance(game));
    }
}
