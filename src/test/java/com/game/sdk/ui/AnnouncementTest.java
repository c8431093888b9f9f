/*
 * Checks what the SDK shows after a login: one dialog per announcement category the server
 * returns, the notice dialog, and the message flag and urls in TTWSDKManager. Each test seeds
 * host.server with announcements or urls, then logs player01 in through the game. Shown dialogs
 * are read from Robolectric's ShadowDialog record, and only AnnouncementDialog instances still
 * showing are kept. The daily opt-out is followed across three logins through SharedPreferences
 * and the server's count of announce.php requests.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.game.sdk.SdkHost;
import com.game.sdk.TTWSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** Job 13: announcements, the notice and messages after login. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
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

    private static List<AnnouncementDialog> showing() {
        // getShownDialogs keeps every dialog shown so far, dismissed ones too, so the isShowing
        // filter is what limits the list to the ones on screen.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AnnouncementDialog && d.isShowing())
                .map(d -> (AnnouncementDialog) d).collect(Collectors.toList());
    }

    private static String title(Dialog d) {
        return ((TextView) SdkHost.view(d, "dialog_title")).getText().toString();
    }

    private AnnouncementDialog personal() {
        // Gives null while no personal dialog is up, which the awaits below treat as "not yet".
        return showing().stream().filter(d -> title(d).equals("个人")).findFirst().orElse(null);
    }

    /** Logs in again through the saved account, as a game's next login() does. */
    private void loginAgain() {
        game.loginButton.performClick();
        SDKLoginActivity auto = host.launchNext(SDKLoginActivity.class);
        SdkHost.await(auto::isFinishing);
    }

    @Test
    public void eachAnnouncementGetsADialogAfterLogin() throws Exception {
        // The server answers with each category's array as a JSON string under the category's key,
        // so four categories should give four dialogs.
        host.server.addAnnouncement("game", "游戏", "今晚维护");
        host.server.addAnnouncement("multigame", "多游", "新游上线");
        host.server.addAnnouncement("official", "官方", "防骗提示");
        host.server.addAnnouncement("person", "个人", "您有返利");
        host.login(game, "player01", "secret1");
        SdkHost.await(() -> showing().size() == 4);
        assertEquals("player01", host.server.requestsTo("announce.php").get(0).getString("b"));

        AnnouncementDialog official = showing().stream().filter(d -> title(d).equals("官方")).findFirst().get();
        assertEquals("防骗提示", ((TextView) SdkHost.view(official, "iv_text_view")).getText().toString());
        // An official dialog has no close icon and no checkbox, so confirm is its way out. The
        // personal one hides confirm and is closed by its icon.
        assertEquals(View.GONE, SdkHost.view(official, "iv_close_dialog").getVisibility());
        assertEquals(View.GONE, SdkHost.view(official, "checkBox_dialog").getVisibility());
        SdkHost.view(official, "btn_announcement_confirm").performClick();
        assertFalse(official.isShowing());

        AnnouncementDialog personal = personal();
        assertEquals(View.GONE, SdkHost.view(personal, "btn_announcement_confirm").getVisibility());
        SdkHost.view(personal, "iv_close_dialog").performClick();
        assertFalse(personal.isShowing());
    }

    @Test
    public void aPersonalAnnouncementTickedAwayStaysAwayThatDay() throws Exception {
        host.server.addAnnouncement("person", "个人", "您有返利");
        host.login(game, "player01", "secret1");
        SdkHost.await(() -> personal() != null);
        SdkHost.view(personal(), "iv_close_dialog").performClick();

        loginAgain();
        SdkHost.await(() -> personal() != null);
        AnnouncementDialog again = personal();
        ((CheckBox) SdkHost.view(again, "checkBox_dialog")).setChecked(true);
        SdkHost.view(again, "iv_close_dialog").performClick();
        // The first close, unticked, was not remembered, because the second login showed the
        // dialog again. A ticked close leaves a non-empty isToday entry.
        assertTrue(game.getSharedPreferences("announcement", Context.MODE_PRIVATE).getString("isToday", "").length() > 0);

        int asked = host.server.requestsTo("announce.php").size();
        loginAgain();
        // The third login still asks announce.php. Waiting for that request before settling makes
        // the empty list below mean that no dialog was raised, not that none had arrived yet.
        SdkHost.await(() -> host.server.requestsTo("announce.php").size() > asked);
        SdkHost.settle();
        assertTrue(showing().isEmpty());
    }

    @Test
    public void theNoticeOpensItsPageAndAMessageLightsTheDot() {
        host.server.noticeUrl = "http://sdk.example/notice/1";
        host.server.messageUrl = "http://sdk.example/msg/7";
        host.login(game, "player01", "secret1");
        SdkHost.await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server answers a query with c = 4 with messageUrl, and builds the list url from
        // field b. That is why listUrl contains player01.
        assertEquals("4", host.server.requestsTo("borad.php").get(0).optString("c"));
        assertTrue(TTWSDKManager.hasMessage);
        assertEquals("http://sdk.example/msg/7", TTWSDKManager.messageUrl);
        assertTrue(TTWSDKManager.listUrl.contains("player01"));
    }

    @Test
    public void withoutAMessageTheDotStaysOff() {
        host.login(game, "player01", "secret1");
        // messageUrl starts as an empty string, so the message query still gets code 1 with an
        // empty url, and the flag must stay off. noticeUrl is null, so the notice query gets code
        // 0 and no NoticeDialog follows.
        SdkHost.await(() -> host.server.requestsTo("borad.php").size() == 2);
        SdkHost.settle();
        assertFalse(TTWSDKManager.hasMessage);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
    }

    @Test
    public void anUnansweredMessageQueryStillAsksForTheNotice() {
        host.server.unanswered.add("borad.php");
        host.login(game, "player01", "secret1");
        SdkHost.await(() -> host.server.requestsTo("borad.php").size() == 2);
        SdkHost.settle();
        // Both queries get HTTP 404 with no body. Even so, the second request, with c = 1 for the
        // notice, is still sent after the first one fails.
        assertEquals("1", host.server.requestsTo("borad.php").get(1).optString("c"));
        assertFalse(TTWSDKManager.hasMessage);
    }
}
