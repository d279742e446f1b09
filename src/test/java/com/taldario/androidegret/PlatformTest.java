/*
 * Exercises Platform directly through an anonymous subclass. Its share and follow hooks, like the
 * record callbacks, append to one calls list, so each test compares the exact order in which the
 * hooks ran. The tests cover the pay URL, the queue of callbacks waiting for SDK init, JSON
 * parsing, message routing both ways between engine and platform, the keep-screen-on flag and the
 * error dialogs.
 */
package com.taldario.androidegret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Platform's bridge for channel subclasses. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Each entry is a name followed by its arguments; JUnit makes a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private final Platform platform = new Platform() {
        @Override
        public void share(String param) {
            calls.add("share " + param);
        }

        @Override
        public void follow(String param) {
            calls.add("follow " + param);
        }
    };

    /**
     * Logs name, code and data as one space-separated entry, for example "a 0 done".
     */
    private SDKCallback<String> record(final String name) {
        return new SDKCallback<String>() {
            @Override
            public void callback(int code, String data) {
                calls.add(name + " " + code + " " + data);
            }
        };
    }

    @Test
    public void payUrlFillsGameAndChannel() {
        platform.appId = 12;
        platform.zocId = 205;
        assertEquals("http://zoo.studio.example/sdk/payresult/12/205", platform.getPayURL());
        // isDebug switches the host to its test. form, while appId and zocId fill the last two
        // path segments.
        platform.isDebug = true;
        assertEquals("http://test.zoo.studio.example/sdk/payresult/12/205", platform.getPayURL());
    }

    @Test
    public void initCallbacksWaitForFinishInit() {
        platform.callbackAfterSDKInit(record("a"));
        platform.callbackAfterSDKInit(record("b"));
        assertTrue(calls.isEmpty());
        platform.finishInit(0, "done");
        // Callbacks queued before finishInit run in order, with its code and data, once it is
        // called.
        assertEquals(List.of("a 0 done", "b 0 done"), calls);
        platform.callbackAfterSDKInit(record("c"));
        platform.finishInit(1, "again");
        // c reports "0 done", the first result, so the second finishInit's code and data are not
        // used.
        assertEquals(List.of("a 0 done", "b 0 done", "c 0 done"), calls);
    }

    @Test
    public void parseGivesNullOnBadJson() throws Exception {
        // Malformed JSON gives null instead of throwing.
        assertNull(platform.parse("{bad"));
        assertEquals(1, platform.parse("{\"a\":1}").getInt("a"));
    }

    @Test
    public void eventsReachTheGameAndTheHooks() {
        EgretGameEngine engine = new EgretGameEngine();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        platform.setGameEngine(engine);
        // connectEgret registers Platform's handlers for the game's messages on this engine.
        platform.connectEgret(activity, engine, 205, false, null);
        engine.callFromGame("__share", "s");
        engine.callFromGame("__follow", "f");
        engine.callFromGame("__login_success", "x");
        engine.callFromGame("__login_failure", "x");
        // These three messages reach no hook, so they add nothing to calls.
        engine.callFromGame("__set_share_info", "x");
        // A handler registered later by name gets code 0 and the message as data.
        platform.registerEgretEvent("__custom", record("custom"));
        engine.callFromGame("__custom", "m");
        assertEquals(List.of("share s", "follow f", "custom 0 m"), calls);

        // Each send method forwards its argument to the game under its own name, and
        // callGameLogout sends __beLogout with an empty string.
        platform.callGameLogout();
        platform.sendLoginFailureCallback("1");
        platform.sendShareCallback("2");
        platform.sendFollowCallback("3");
        platform.callEgretEvent("__custom", "4");
        assertEquals(List.of(""), engine.sentToGame("__beLogout"));
        assertEquals(List.of("1"), engine.sentToGame("__login_failure_callback"));
        assertEquals(List.of("2"), engine.sentToGame("__share_callback"));
        assertEquals(List.of("3"), engine.sentToGame("__follow_callback"));
        assertEquals(List.of("4"), engine.sentToGame("__custom"));
    }

    @Test
    public void screenOnAndErrorDialogs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        platform.setScreenOn(true);
        platform.beforeInit(activity, record("before"));
        assertEquals(List.of("before 0 null"), calls);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Only the calls after beforeInit are checked against the activity's window.
        platform.setScreenOn(true);
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        platform.setScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        Platform.showError(activity, "one");
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        Platform.showError(activity, "two", "content");
        android.app.Dialog second = ShadowDialog.getLatestDialog();
        Platform.hideAllError();
        // idle runs any dismissal posted to the main looper before the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }
}
