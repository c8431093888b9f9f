/*
 * Tests the floating ball that appears after login. setUp logs in, waits until some added window
 * holds iv_float, and records the display width used for edge positions. Touch helpers dispatch
 * synthetic MotionEvents straight to the ball view, and its position is read from the static
 * FloatView.wmParams. Menus and their items are found by searching every added window for an id
 * name. Item taps are checked through the next started activity, the static TTWSDKManager flags
 * and toasts.
 */
package com.game.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.game.GameActivity;
import com.game.sdk.SdkHost;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Job 11: the float ball after login, its drag and snap, its menus and their items. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private SdkHost host;
    private GameActivity game;
    /**
     * Display width in pixels, which is the right-edge coordinate in the snap arithmetic below.
     */
    private int width;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        game = host.startGame();
        host.server.addAccount("player01", "secret1", "elsewhere");
        host.login(game, "player01", "secret1");
        // The ball is added after login asynchronously, so the wait is needed before any touch.
        SdkHost.await(() -> window("iv_float") != null);
        width = ((WindowManager) host.service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View window(String idName) {
        return host.window(idName);
    }

    private View ball() {
        // window returns the root of the window that holds the ball; this then finds the ball view
        // itself inside it.
        return window("iv_float").findViewById(host.app.getResources().getIdentifier("iv_float", "id", host.app.getPackageName()));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sending the event to the view directly skips window hit testing, so x and y are simply
        // what the ball's touch handler reads.
        ball().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(float toX) {
        // Every point keeps y at 200. The extra move to 60 comes before the jump to the target.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 60, 200);
        touch(MotionEvent.ACTION_MOVE, toX, 200);
        touch(MotionEvent.ACTION_UP, toX, 200);
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // 100 ms of looper time lets work the tap posted (the menu opening or closing) run before
        // the asserts.
        SdkHost.idleFor(100);
    }

    private void menuItem(String idName) {
        window(idName).findViewById(host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName())).performClick();
    }

    /** The window type apps may still add on Android 8 and later. */
    private void assertAnOverlay(String idName) {
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window(idName).getLayoutParams()).type);
    }

    @Test
    public void aDragSnapsToTheNearerEdgeThenTucksHalfAway() {
        int size = ball().getMeasuredWidth();
        drag(width - 60);
        // Right after the drag, x centres the ball on the finger, i.e. toX minus size/2.
        assertEquals(width - 60 - size / 2, FloatView.wmParams.x);
        SdkHost.idleFor(2000);
        // After 2 s the ball has snapped flush to the right edge, width - size. After 5 s more it
        // tucks half off-screen at width - size/2.
        assertEquals(width - size, FloatView.wmParams.x);
        SdkHost.idleFor(5000);
        assertEquals(width - size / 2, FloatView.wmParams.x);

        // x = 70 is nearer the left edge, so the ball snaps to 0 and then tucks to -size/2.
        drag(70);
        SdkHost.idleFor(2000);
        assertEquals(0, FloatView.wmParams.x);
        SdkHost.idleFor(5000);
        assertEquals(-size / 2, FloatView.wmParams.x);
    }

    @Test
    public void aTapAtTheLeftEdgeOpensTheRightMenuAndAtTheRightEdgeTheLeftOne() {
        // With no drag the ball is still at the left edge where it starts, so the tap opens
        // FloatRightView. Both windows must be application overlays.
        tap();
        assertTrue(FloatRightView.isShowing);
        assertTrue(window("float_item_user_lay") != null);
        assertAnOverlay("iv_float");
        assertAnOverlay("float_item_user_lay");
        tap();
        assertFalse(FloatRightView.isShowing);

        // Moving to the right edge and letting the 2 s snap finish makes the next tap open
        // FloatLeftView instead.
        drag(width - 30);
        SdkHost.idleFor(2000);
        tap();
        assertTrue(FloatLeftView.isShowing);
        assertTrue(window("float_item_user_lay_left") != null);
        assertAnOverlay("float_item_user_lay_left");
    }

    @Test
    public void aSecondBallTakesTheFirstOnesWindowAway() {
        View old = window("iv_float");
        // Building a second ball on the same service leaves exactly one window holding iv_float,
        // and it is not the old one.
        new FloatView(host.service);
        assertTrue(window("iv_float") != null);
        assertTrue(window("iv_float") != old);
        assertEquals(1, host.windows("iv_float").size());
    }

    @Test
    public void userCentreOpensTheSignedPage() throws Exception {
        tap();
        menuItem("float_item_user_lay");
        Intent web = host.nextStarted();
        assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户中心", web.getStringExtra("title"));
        Uri url = Uri.parse(web.getStringExtra("url"));
        assertEquals("2001", url.getQueryParameter("gameid"));
        assertEquals("player01", url.getQueryParameter("username"));
        // The sign is checked by rebuilding it: the lowercase hex MD5 of username, app key and the
        // URL's own logintime. %032x keeps leading zeros, so the result is always 32 digits.
        String signed = "username=player01&appkey=APP_KEY_PLACEHOLDER&logintime=" + url.getQueryParameter("logintime");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, url.getQueryParameter("sign"));
        assertFalse(FloatRightView.isShowing);
    }

    @Test
    public void giftPacksOpenTheListOrSayThereAreNone() {
        tap();
        menuItem("float_item_libao_lay");
        // The server has no packs yet, so the item only toasts.
        SdkHost.await(() -> "暂无礼包信息！".equals(ShadowToast.getTextOfLatestToast()));

        host.server.addPack("新手礼包", 100, 50, "金币x100", "[进入游戏,打开邮箱]");
        tap();
        menuItem("float_item_libao_lay");
        Intent[] started = {null};
        // Each poll takes the next started intent and keeps the first one that is not null.
        SdkHost.await(() -> (started[0] = host.nextStarted()) != null);
        Intent list = started[0];
        assertEquals(SDKLoginActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isLibao", false));
    }

    @Test
    public void messagesOpenTheMessageAndClearTheDot() {
        // resetStatics sets TTWSDKManager's String fields to "", so isEmpty can be polled safely
        // until login fills listUrl.
        SdkHost.await(() -> !TTWSDKManager.listUrl.isEmpty());
        // The flags are set before the tap so that the menu reads them when it opens.
        TTWSDKManager.hasMessage = true;
        TTWSDKManager.messageUrl = "http://sdk.example/msg/1";
        tap();
        View dot = window("messageTishiIcon").findViewById(
                host.app.getResources().getIdentifier("messageTishiIcon", "id", host.app.getPackageName()));
        assertEquals(View.VISIBLE, dot.getVisibility());
        menuItem("float_item_message_lay");
        assertEquals("http://sdk.example/msg/1", host.nextStarted().getStringExtra("url"));
        assertEquals(View.GONE, dot.getVisibility());
        // Opening the message hides the dot and clears the flag. The next tap therefore opens the
        // message list page instead.
        assertFalse(TTWSDKManager.hasMessage);

        tap();
        menuItem("float_item_message_lay");
        assertTrue(host.nextStarted().getStringExtra("url").startsWith("http://sdk.example/sdk/message_list.php"));
    }

    @Test
    public void customerServiceOpensItsPage() {
        tap();
        menuItem("float_item_server_lay");
        Intent web = host.nextStarted();
        assertEquals("客服中心", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("kefu.php"));
    }
}
