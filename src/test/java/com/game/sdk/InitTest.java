/*
 * Robolectric tests for SDK init against host.server. They cover storing the settings the server
 * returns, the maintenance branch, the update check, and init with the phone permission denied.
 * Each test builds a fresh SdkHost and stops it afterwards, and the absence of a request or dialog
 * is asserted only after SdkHost.settle().
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bzsuper.sdk.BzSDK;
import com.example.game.GameActivity;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.WeiHuDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: init, the maintenance branch and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initReportsSuccessAndStoresTheServersSettings() throws Exception {
        host.startGame();
        // Waits until service_tel is set and version.php has been requested once.
        SdkHost.await(() -> TTWAppService.service_tel != null && host.server.requestsTo("version.php").size() == 1);

        // Init reports success exactly once.
        assertEquals("[onResult(1, init success)]", BzSDK.getInstance().getResults().toString());
        assertEquals("1001", TTWAppService.appid);
        assertEquals("2001", TTWAppService.gameid);
        assertEquals("agent_default", TTWAppService.agentid);
        // The pay settings take the server's values.
        assertEquals(host.server.payAppId, PayConfig.APP_ID);
        assertEquals(host.server.payPlatformKey, PayConfig.PLATP_KEY);
        assertEquals(host.server.tel, TTWAppService.service_tel);
        assertEquals(host.server.qq, TTWAppService.service_qq);
        JSONObject version = host.server.requestsTo("version.php").get(0);
        // The version request sends the game id as "a" and 1 as "c".
        assertEquals("2001", version.getString("a"));
        assertEquals(1, version.getInt("c"));
        assertTrue(TTWAppService.dm.imeil.length() > 0);
    }

    @Test
    public void maintenanceShowsTheServersTextAndSkipsTheRest() throws Exception {
        // A maintenance text makes init show WeiHuDialog with that text and skip both the
        // getKefu.php and the version.php requests.
        host.server.maintenance = "服务器维护中，预计10点开服";
        host.startGame();
        SdkHost.await(() -> ShadowDialog.getLatestDialog() instanceof WeiHuDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.server.maintenance, ((TextView) SdkHost.view(dialog, "weiHuTiShiTxt")).getText().toString());
        SdkHost.settle();
        assertTrue(host.server.requestsTo("getKefu.php").isEmpty());
        assertTrue(host.server.requestsTo("version.php").isEmpty());
    }

    @Test
    public void aForcedNewerVersionShowsTheUpdateAndRefusesLogin() throws Exception {
        // Server version 2 with forcedUpdate set shows AppUpdateDialog, and its button opens the
        // download address. The login button then starts nothing.
        host.server.version = 2;
        host.server.versionName = "2.0";
        host.server.forcedUpdate = true;
        GameActivity game = host.startGame();
        SdkHost.await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) SdkHost.view(update, "tv_update_version")).getText().toString().contains("2.0"));
        SdkHost.view(update, "btn_update").performClick();
        assertEquals("http://download.example/game-2.0.apk",
                host.nextStarted().getDataString());

        game.loginButton.performClick();
        assertNull(host.nextStarted());
    }

    @Test
    public void onlyANewerVersionMarkedLastForcesTheUpdate() throws Exception {
        // A newer version without forcedUpdate shows no dialog, and login still opens the form.
        host.server.version = 2;
        host.server.forcedUpdate = false;
        GameActivity game = host.startGame();
        SdkHost.await(() -> host.server.requestsTo("version.php").size() == 1);
        SdkHost.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        game.loginButton.performClick();
        host.launchNext(com.game.sdk.ui.SDKLoginActivity.class);
    }

    @Test
    public void theSameVersionMarkedLastIsNoUpdate() throws Exception {
        // With server.version left at its default, forcedUpdate alone shows no dialog.
        host.server.forcedUpdate = true;
        host.startGame();
        SdkHost.await(() -> host.server.requestsTo("version.php").size() == 1);
        SdkHost.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
    }

    @Test
    public void aNetworkFailureWithoutAMessageLeavesInitStanding() throws Exception {
        // Requests that fail with no message still leave the single init success result.
        host.failRequestsWithoutAMessage();
        host.startGame();
        SdkHost.settle();
        assertEquals("[onResult(1, init success)]", BzSDK.getInstance().getResults().toString());
    }

    @Test
    public void withThePhonePermissionDeniedInitRunsAndTheFormFillsTheSavedAccount() throws Exception {
        // With the phone-state permission denied, imeil is still filled. The manual form, opened
        // with isExit true, pre-fills the name of the last saved account.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        GameActivity game = host.startGame();
        assertTrue(TTWAppService.dm.imeil.length() > 0);
        UserLoginInfodao.getInstance(game).saveUserLoginInfo("saved001", "pwsaved1", "0");
        Intent manual = new Intent(game, SDKLoginActivity.class).putExtra("isExit", true);
        SDKLoginActivity login = Robolectric.buildActivity(SDKLoginActivity.class, manual).setup().get();
        assertEquals("saved001", ((EditText) SdkHost.view(login, "usernamEt")).getText().toString());
    }
}
