/*
 * Scripted walk through one session in a Robolectric test. A known account is added on
 * host.server, the game starts, and the player logs in through the SDK form, pays, switches
 * account, then opens and cancels the exit question. Each step prints what happened, and report
 * prints every result BzSDK received since the previous report, so the output reads as a
 * transcript. The finally block stops the host even when a step fails.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.bzsuper.sdk.BzSDK;
import com.game.sdk.SdkHost;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: a game run under Robolectric against the SDK server stand-in, played from its buttons.
 * Run it with: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private SdkHost host;
    /**
     * Count of BzSDK results already printed; report advances it.
     */
    private int shown;

    @Test
    public void play() throws Exception {
        host = new SdkHost();
        try {
            host.server.addAccount("player01", "secret1", "another-device");
            say("game starts and inits the SDK");
            GameActivity game = host.startGame();
            report();

            say("game taps 登录");
            game.loginButton.performClick();
            SDKLoginActivity login = host.launchNext(SDKLoginActivity.class);
            // Waits until the form's fields exist before typing into them.
            SdkHost.await(() -> SdkHost.view(login, "usernamEt") != null);
            screen(login);
            ((EditText) SdkHost.view(login, "usernamEt")).setText("player01");
            ((EditText) SdkHost.view(login, "passwordEt")).setText("secret1");
            SdkHost.view(login, "loginBtn").performClick();
            // The form finishing marks the login as done.
            SdkHost.await(login::isFinishing);
            report();

            say("game taps 充值6元");
            game.payButton.performClick();
            // Waits for a result beyond those already printed, meaning the pay call has answered.
            SdkHost.await(() -> BzSDK.getInstance().getResults().size() > shown);
            report();

            say("game taps 切换账号");
            game.switchButton.performClick();
            SdkHost.await(() -> BzSDK.getInstance().getResults().size() > shown);
            report();
            // Switching account brings the login form back, and it is the next activity launched.
            screen(host.launchNext(SDKLoginActivity.class));

            say("game taps 退出");
            game.exitButton.performClick();
            Dialog exit = ShadowDialog.getLatestDialog();
            System.out.println("[screen] " + exit.getClass().getSimpleName() + " showing: " + exit.isShowing());
            // Cancel closes only the question; the game keeps running.
            SdkHost.view(exit, "btn_logout_cancel").performClick();
            System.out.println("[screen] 继续游戏 tapped, dialog showing: " + exit.isShowing());
        } finally {
            host.stop();
        }
    }

    private static void say(String what) {
        System.out.println("\n== " + what);
    }

    private void screen(Activity a) {
        System.out.println("[screen] " + a.getClass().getSimpleName() + ", last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void report() {
        java.util.List<String> results = BzSDK.getInstance().getResults();
        for (; shown < results.size(); shown++) {
            System.out.println("[game got] " + results.get(shown));
        }
    }
}
