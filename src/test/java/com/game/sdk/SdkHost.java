package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bzsuper.sdk.BzSDK;
import com.example.game.GameActivity;
import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.SDKLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: a fresh process (the SDK's singletons cleared), the phone
 * permissions a user grants, the binding of TTWAppService, the server stand-in, and the launch of
 * the activities the SDK asks for.
 */
public class SdkHost {
    public final SdkServer server;
    public final Application app;
    public TTWAppService service;

    public SdkHost() throws Exception {
        // Statics outlive a test within one JVM. Every class holding SDK state is cleared to what
        // a new process has before anything starts.
        for (String name : new String[]{"com.u8.sdk.M399SDK", "com.game.sdk.TTWSDKManager", "com.game.sdk.util.UserManager",
                "com.game.sdk.sdkhttp.SDKHttp", "com.game.sdk.util.GetDataImpl", "com.game.sdk.db.impl.UserLoginInfodao",
                "com.game.sdk.floatwindow.FloatRightView", "com.game.sdk.floatwindow.FloatLeftView", "com.game.sdk.TTWAppService",
                "com.game.sdk.PayConfig", "com.bzsuper.sdk.BzSDK", "com.iapppay.sdk.main.IAppPay"}) {
            resetStatics(Class.forName(name));
        }
        app = RuntimeEnvironment.getApplication();
        // the menus animate as root views of their own windows, which Robolectric's stand-in animation can't
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // The phone-state permissions are granted before the service or the game activity is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Intent bind = new Intent(app, TTWAppService.class);
        // setupService runs onCreate. Registering its binder means the SDK's bindService gets this
        // same instance, which tests then read as host.service.
        service = Robolectric.setupService(TTWAppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TTWAppService.class), service.onBind(bind));
        server = SdkServer.start();
    }

    /** Clears a class's static fields to what a new process has, keeping the constants. */
    public static void resetStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            // Final statics are constants and are kept.
            if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                continue;
            }
            f.setAccessible(true);
            Class<?> t = f.getType();
            // Defaults are false, 0, a new DeviceMsg, and "" for Strings of PayConfig and
            // TTWSDKManager only; everything else gets null. A cleared class must therefore have
            // no non-final static of another primitive type, because Field.set cannot store null
            // into one.
            f.set(null, t == boolean.class ? false : t == int.class ? 0
                    : t == String.class && (c == PayConfig.class || c == TTWSDKManager.class) ? ""
                    : t == com.game.sdk.domain.DeviceMsg.class ? new com.game.sdk.domain.DeviceMsg() : null);
        }
    }

    /** From here on each request the SDK sends fails as a network failure whose IOException has no message. */
    public void failRequestsWithoutAMessage() throws Exception {
        // SDKHttp is cleared first, so initClient starts from a new-process state with this
        // client.
        resetStatics(com.game.sdk.sdkhttp.SDKHttp.class);
        com.game.sdk.sdkhttp.SDKHttp.initClient(app, new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            // A message-less IOException; LoginTest expects the game to get "onResult(5, null)".
            throw new java.io.IOException();
        }).build());
    }

    public void stop() {
        server.stop();
    }

    /** The game starts: its activity hands itself to the host and inits the SDK. */
    public GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Tests start only after init reports success. That makes lastResult() non-null from here
        // on.
        await(() -> BzSDK.getInstance().getResults().contains("onResult(1, init success)"));
        return game;
    }

    /** The last thing the host was handed. */
    public static String lastResult() {
        java.util.List<String> r = BzSDK.getInstance().getResults();
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    /** A view of the SDK's looked up by its resource name, as the SDK does. */
    @SuppressWarnings("unchecked")
    public static <V extends android.view.View> V view(Activity a, String name) {
        return (V) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static <V extends android.view.View> V view(android.app.Dialog d, String name) {
        return (V) d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
    }

    /** Whether the SDK login screen shows the page under this tag (autologin, login, register, libao). */
    public static boolean showing(SDKLoginActivity a, String tag) {
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but hidden or detached does not count as shown.
        return f != null && f.isAdded() && !f.isHidden();
    }

    /** The game taps login and the login screen opens on its manual page; this fills it and logs in. */
    public SDKLoginActivity login(GameActivity game, String username, String password) {
        game.loginButton.performClick();
        // This fails at once if the game's tap did not start the login screen.
        SDKLoginActivity login = launchNext(SDKLoginActivity.class);
        await(() -> showing(login, "login"));
        ((android.widget.EditText) view(login, "usernamEt")).setText(username);
        ((android.widget.EditText) view(login, "passwordEt")).setText(password);
        view(login, "loginBtn").performClick();
        // Success finishes the screen, and a refusal or a network failure hands the game code 5.
        // Either one ends the wait.
        await(() -> login.isFinishing() || lastResult().startsWith("onResult(5"));
        return login;
    }

    /** Runs the main looper, with its clock, until the condition holds (10 s of real time at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall time: HTTP answers arrive on other threads, so the looper's clock
        // alone cannot tell when to give up.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each turn moves the looper's clock 50 ms so delayed posts fire, then sleeps 10 ms so
            // background threads can deliver.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second of real time, for answers that should change nothing. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // About 500 ms of wall time, with the looper clock advancing 50 ms per turn, so posted
        // answers get handled.
        await(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper's clock run on for a while. */
    public static void idleFor(long millis) {
        // This moves only the clock and does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The window now added (the float ball, a float menu) that holds the view of this id name, or null. */
    public android.view.View window(String idName) {
        java.util.List<android.view.View> found = windows(idName);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every window now added that holds the view of this id name. */
    public java.util.List<android.view.View> windows(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        // Returns window roots, not the inner view. Callers must call findViewById again to reach
        // the view itself.
        for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(id) != null) {
                found.add(v);
            }
        }
        return found;
    }

    /** The next activity the SDK asked Android to start, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Launches the next activity the SDK started, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = nextStarted();
        // A null intent or another activity fails here, naming what did start.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        return c.get();
    }
}
