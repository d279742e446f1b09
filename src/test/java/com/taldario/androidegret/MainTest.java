/*
 * Drives Main through Robolectric from its launch and checks what the player sees and what the
 * game engine receives. The helpers build the activity, drain the main looper, reach the content
 * view, the loading view's parts and the latest dialog, and read the last message sent to the
 * game. HMSAgent's static fields, set before launch, choose the sign-in outcome.
 * EgretGameEngine.current() exposes the engine Main created, and callFromGame plays the game's
 * side of each message.
 */
package com.taldario.androidegret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.PayAnswer;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.pay.PayReq;

import java.security.Permission;
import java.util.List;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main from its launch on, as the app joins it, with the stand-ins playing HMS and the game. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Kept so later lifecycle steps such as pause, resume and destroy act on the same activity
     * that launch returned.
     */
    private ActivityController<Main> controller;

    private Main launch() {
        // setup runs create, start and resume; idle then runs posted work such as the sign-in
        // result, so the screen is settled before any assertion.
        controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Robolectric's paused looper holds posted runnables until idle, so without this the
        // dialogs and callbacks that Main posts would not have appeared yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EgretGameEngine engine() {
        return EgretGameEngine.current();
    }

    private static View content(Main main) {
        // The first child of android.R.id.content is whatever Main last set as content: the
        // loading view before the engine starts, the engine view after.
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The loading view's children: 1 status text, 2 copyright, 3 bar background, 4 green bar. */
    private static View part(GameLoadingView loadingView, int index) {
        // The loading view wraps its parts in one ViewGroup at child 0, and index picks among that
        // group's children.
        return ((ViewGroup) loadingView.getChildAt(0)).getChildAt(index);
    }

    private static GameLoadingView loadingView(View view) {
        // Depth-first search, because after launch the loading view sits nested inside the engine
        // view; null when no loading view is in the tree.
        if (view instanceof GameLoadingView) {
            return (GameLoadingView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GameLoadingView found = loadingView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, so
        // assertNull(dialogTitle()) means no dialog is on screen.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    private static String dialogTitle() {
        return dialogText(cn.pedant.SweetAlert.R.id.title_text);
    }

    private static void click(int id) {
        // performClick runs the dialog button's listener, and idle lets any follow-up that Main
        // posts, such as the next sign-in attempt, finish.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static Platform platform(Main main) throws Exception {
        // platform is a private field of Main, read by reflection so tests can inspect the state
        // Platform keeps.
        java.lang.reflect.Field field = Main.class.getDeclaredField("platform");
        field.setAccessible(true);
        return (Platform) field.get(main);
    }

    private static String lastSent(String name) {
        List<String> sent = engine().sentToGame(name);
        // sentToGame lists every message sent under that name, in order, so the last one answers
        // the latest call; null means none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static String text(GameLoadingView loadingView) {
        return ((TextView) part(loadingView, 1)).getText().toString();
    }

    @Test
    public void appStartsFullScreenOnTheLoadingView() {
        // Confirms that Robolectric built the app's own Application subclass for this run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Set before launch because the sign-in that setup triggers reads it.
        HMSAgent.Game.isAuth = 0;
        Main main = launch();
        Window window = main.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        GameLoadingView loadingView = (GameLoadingView) content(main);
        assertEquals(main.getString(R.string.launchCopyRight), ((TextView) part(loadingView, 2)).getText());
        assertEquals(View.VISIBLE, part(loadingView, 2).getVisibility());
        for (int i : new int[] {1, 3, 4}) {
            assertEquals(View.GONE, part(loadingView, i).getVisibility());
        }
        // isAuth other than 1: the launch waits, and the lifecycle leaves the engine alone.
        assertNull(engine().getOptions());
        // NEW after the full teardown shows that pause, stop and destroy were never passed to an
        // engine that was not started.
        controller.pause().stop().destroy();
        assertEquals(EgretGameEngine.State.NEW, engine().getState());
    }

    @Test
    public void signInLaunchesTheEngineWithTheLoadingViewOverIt() {
        Main main = launch();
        EgretGameEngine engine = engine();
        // The options point the runtime at the game unpacked under files/egret, with gameId local,
        // PlatformInstance's loader URL and an empty update URL.
        assertEquals(main.getFilesDir() + "/egret", engine.getOptions().get("egret.runtime.egretRoot"));
        assertEquals("local", engine.getOptions().get("egret.runtime.gameId"));
        assertEquals(PlatformInstance.loadUrl, engine.getOptions().get("egret.runtime.loaderUrl"));
        assertEquals("", engine.getOptions().get("egret.runtime.updateUrl"));
        // Once launched, the engine view replaces the loading view as content, and the loading
        // view is found nested inside it.
        assertSame(engine.game_engine_get_view(), content(main));
        GameLoadingView loadingView = loadingView(content(main));
        assertEquals(View.VISIBLE, part(loadingView, 1).getVisibility());
        assertEquals(main.getString(R.string.launching), text(loadingView));
        assertNull(dialogTitle());
    }

    @Test
    public void signInFailureShowsTheCodesMessageAndRetriesExceptAfter7012() {
        // 7001 makes the first sign-in fail, and its message becomes the first dialog title.
        HMSAgent.Game.loginCode = 7001;
        Main main = launch();
        // Codes and expected titles are paired by index; each confirm click retries sign-in with
        // the next code.
        int[] codes = {7002, 7005, 7014, 1, 7012};
        String[] messages = {"请检查网络状态后再试", "参数错误", "需要同意协议才能游戏", "请登录再游戏", "操作太频繁"};
        assertEquals("无法链接，请重试", dialogTitle());
        for (int i = 0; i < codes.length; i++) {
            HMSAgent.Game.loginCode = codes[i];
            click(cn.pedant.SweetAlert.R.id.confirm_button);
            assertEquals(messages[i], dialogTitle());
        }
        assertEquals("好的", dialogText(cn.pedant.SweetAlert.R.id.confirm_button));
        // With code 0 a retry would launch the engine and replace the content, so the loading view
        // still being content shows that the 7012 dialog's button does not sign in again.
        HMSAgent.Game.loginCode = 0;
        click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(content(main) instanceof GameLoadingView);
    }

    @Test
    public void accountSwitchLogsTheGameOutAndSignsInAgainWithoutRelaunching() throws Exception {
        Main main = launch();
        View engineView = content(main);
        // A login at level 5 saves player info, so the update after the switch can be compared
        // with it.
        engine().callFromGame("__onLogin", "{\"name\":\"A\",\"serverId\":\"s1\",\"level\":5}");
        HMSAgent.Game.playerId = "other-player";
        // The switch signs in as other-player; Main answers by sending __beLogout rather than
        // rebuilding the engine, as the same engine view and the INITED state confirm.
        HMSAgent.Game.switchAccount();
        idle();
        assertEquals("", lastSent("__beLogout"));
        assertSame(engineView, content(main));
        assertEquals(EgretGameEngine.State.INITED, engine().getState());
        // The game's next login gets the new account's token.
        engine().callFromGame("__login", "");
        assertEquals("other-player", new JSONObject(lastSent("__login")).getJSONObject("token").getString("playerId"));
        // The level at login is reset, so an update at level 5 is reported again.
        GamePlayerInfo saved = HMSAgent.Game.getSavedPlayerInfo();
        engine().callFromGame("__onUpdate", "{\"name\":\"A\",\"serverId\":\"s1\",\"level\":5}");
        // A new saved object means the level-5 update was reported and not skipped as unchanged.
        assertNotSame(saved, HMSAgent.Game.getSavedPlayerInfo());
    }

    @Test
    public void loadingViewShowsProgressAndSuccess() {
        Main main = launch();
        GameLoadingView loadingView = loadingView(content(main));
        // Bar widths are a share of the background bar's width in integer arithmetic: at 50 the
        // green bar is width * 50 / 100.
        int barWidth = part(loadingView, 3).getLayoutParams().width;
        loadingView.onProgress(50);
        assertEquals(main.getString(R.string.progressing), text(loadingView));
        assertEquals(barWidth * 50 / 100, part(loadingView, 4).getLayoutParams().width);
        // Unzip progress drives the same bar, so 25 gives a quarter of the width.
        loadingView.onGameZipUpdateProgress(25);
        assertEquals(main.getString(R.string.unziping), text(loadingView));
        assertEquals(barWidth / 4, part(loadingView, 4).getLayoutParams().width);
        loadingView.onGameZipUpdateSuccess();
        assertEquals(main.getString(R.string.entering), text(loadingView));
        assertEquals(barWidth, part(loadingView, 4).getLayoutParams().width);
        // Success fills the bar but leaves the engine INITED.
        assertEquals(EgretGameEngine.State.INITED, engine().getState());
    }

    @Test
    public void loadErrorTearsTheEngineDownAndKeepsTheErrorOnScreen() {
        Main main = launch();
        GameLoadingView loadingView = loadingView(content(main));
        // An ACTION_DOWN at (1, 1), consumed by the loading view both before and after the error.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(loadingView.onTouchEvent(touch));
        loadingView.onGameZipUpdateError();
        assertEquals(main.getString(R.string.connectingError), text(loadingView));
        // On error the green bar is set to a fixed 15 pixels and turns red.
        assertEquals(15, part(loadingView, 4).getLayoutParams().width);
        assertEquals(Color.RED, ((ColorDrawable) part(loadingView, 4).getBackground()).getColor());
        assertEquals(EgretGameEngine.State.DESTROYED, engine().getState());
        ViewGroup contentParent = main.findViewById(android.R.id.content);
        // The engine is destroyed, but the loading view stays as the content parent's last child,
        // so the error text remains on top.
        assertSame(loadingView, contentParent.getChildAt(contentParent.getChildCount() - 1));
        // The touch now starts Main.doLogout; Platform.logout is empty, so nothing else follows.
        assertTrue(loadingView.onTouchEvent(touch));
        assertFalse(main.isFinishing());
        // The lifecycle leaves the destroyed engine alone.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(EgretGameEngine.State.DESTROYED, engine().getState());
    }

    @Test
    public void handshakeRepliesWithChannelAndDebug() throws Exception {
        launch();
        // __hs is answered on the same name, echoing the message as msg and adding isDebug and
        // zocId.
        engine().callFromGame("__hs", "hello");
        JSONObject reply = new JSONObject(lastSent("__hs"));
        assertEquals("hello", reply.getString("msg"));
        assertFalse(reply.getBoolean("isDebug"));
        assertEquals(205, reply.getInt("zocId"));
    }

    @Test
    public void gameInitSetsAppIdFirstAndTheRestOnlyWhenSdkIsThere() throws Exception {
        Platform platform = platform(launch());
        engine().callFromGame("__init", "{\"sdk\":\"huawei\"}");
        // An __init without appId and one that is not JSON both leave appId at 0 and sdkName null.
        engine().callFromGame("__init", "not json");
        assertEquals(0, platform.appId);
        assertNull(platform.sdkName);
        // appId alone is stored; sdkName and initMessages stay null until a message also carries
        // sdk.
        engine().callFromGame("__init", "{\"appId\":12}");
        assertEquals(12, platform.appId);
        assertNull(platform.sdkName);
        assertNull(platform.initMessages);
        String message = "{\"appId\":12,\"sdk\":\"huawei\",\"extra\":1}";
        // With both keys present, the whole raw message is kept as initMessages, and the pay URL
        // is built from appId 12 and zocId 205.
        engine().callFromGame("__init", message);
        assertEquals(12, platform.appId);
        assertEquals("huawei", platform.sdkName);
        assertEquals(message, platform.initMessages);
        assertEquals("http://zoo.studio.example/sdk/payresult/12/205", platform.getPayURL());
    }

    @Test
    public void loginSendsTheSignedInPlayersTokenToTheGame() throws Exception {
        launch();
        // The reply has code 0 and a token built from HMSAgent's signed-in player, with isAuth 1
        // and v "2"; ts, gameAuthSign and playerLevel only need to be present.
        engine().callFromGame("__login", "");
        JSONObject login = new JSONObject(lastSent("__login"));
        assertEquals(0, login.getInt("code"));
        JSONObject token = login.getJSONObject("token");
        assertEquals(HMSAgent.Game.playerId, token.getString("playerId"));
        assertEquals(HMSAgent.Game.displayName, token.getString("displayName"));
        assertEquals(1, token.getInt("isAuth"));
        assertEquals("2", token.getString("v"));
        assertTrue(token.has("ts") && token.has("gameAuthSign") && token.has("playerLevel"));
    }

    @Test
    public void loginBeforeSignInAsksForSignInAndItsButtonSignsIn() {
        HMSAgent.Game.loginCode = 7001;
        Main main = launch();
        PlatformInstance platform = new PlatformInstance();
        final String[] launched = new String[1];
        // The callback records the launch, and the test reads it only after the prompt's button
        // has signed in with code 0.
        platform.beforeInit(main, new SDKCallback() {
            @Override
            public void callback(int code, Object data) {
                launched[0] = "launched";
            }
        });
        idle();
        platform.login(main, null);
        assertEquals("请先登录", dialogTitle());
        HMSAgent.Game.loginCode = 0;
        click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("launched", launched[0]);
        // loginJson is filled once a sign-in succeeds.
        assertNotNull(platform.loginJson);
    }

    /**
     * An order whose orderInfo carries the fields copied into the PayReq; it has no sign.
     */
    private static final String ORDER = "{\"cost\":6,\"itemName\":\"gems\",\"id\":\"g1\",\"orderInfo\":"
            + "{\"productName\":\"gems\",\"amount\":\"6.00\",\"requestId\":\"r1\",\"url\":\"http://pay.example/n\","
            + "\"currency\":\"USD\"}}";

    @Test
    public void payFillsThePayReqFromOrderInfoAndAnswersUnpaid() throws Exception {
        launch();
        engine().callFromGame("__pay", ORDER);
        // idle lets the posted payment request and its result run before the request and the reply
        // are read.
        idle();
        PayReq request = HMSAgent.Pay.getLastRequest();
        assertEquals("gems", request.productName);
        assertEquals("6.00", request.amount);
        assertEquals("r1", request.requestId);
        assertNull(request.sign);
        // sdkChannel 3 and country CN are not in the message, so Main sets them itself.
        assertEquals(3, request.sdkChannel);
        assertEquals("http://pay.example/n", request.url);
        assertEquals("USD", request.currency);
        assertEquals("CN", request.country);
        // For this payment answer the game gets code 101 with empty data.
        assertEquals(101, new JSONObject(lastSent("__pay")).getInt("code"));
        assertEquals("", new JSONObject(lastSent("__pay")).getString("data"));
    }

    @Test
    public void payResultCodesReachTheGame() throws Exception {
        launch();
        PayAnswer.set(0);
        engine().callFromGame("__pay", ORDER);
        idle();
        // A payment answer of 0 reaches the game as code 0 with no dialog; 30099 below becomes
        // 402, plus a dialog ending in the raw code.
        assertEquals(0, new JSONObject(lastSent("__pay")).getInt("code"));
        assertNull(dialogTitle());
        PayAnswer.set(30099);
        engine().callFromGame("__pay", ORDER);
        idle();
        assertEquals(402, new JSONObject(lastSent("__pay")).getInt("code"));
        assertEquals("支付失败:30099", dialogTitle());
    }

    @Test
    public void payWithoutOrderInfoShowsAnErrorAndSendsNothing() {
        launch();
        // Without orderInfo, PayInfo leaves it null, so Main shows an error and neither calls
        // HMSAgent.Pay nor replies to the game.
        engine().callFromGame("__pay", "{\"cost\":6,\"itemName\":\"gems\",\"id\":\"g1\"}");
        idle();
        assertEquals("pay info is empty", dialogTitle());
        assertNull(HMSAgent.Pay.getLastRequest());
        assertNull(lastSent("__pay"));
    }

    @Test
    public void playerInfoIsMergedAndSavedOnLoginAndOnLevelChange() throws Exception {
        Platform platform = platform(launch());
        engine().callFromGame("__onRegister", "{\"uid\":\"u1\",\"name\":\"A\",\"serverId\":\"s1\",\"sex\":\"f\","
                + "\"level\":1,\"vip\":2,\"rank\":9,\"serverIdNum\":7,\"createTime\":100}");
        // Register data is merged into the player info but not saved to HMSAgent; only login and a
        // level change save it.
        assertNull(HMSAgent.Game.getSavedPlayerInfo());
        engine().callFromGame("__onLogin", "{\"name\":\"A\",\"serverId\":\"s2\",\"level\":5,\"rank\":3}");
        GamePlayerInfo saved = HMSAgent.Game.getSavedPlayerInfo();
        assertEquals("3", saved.rank);
        assertEquals("A", saved.role);
        // Login saves a GamePlayerInfo with rank as a string, name as role and serverId as area.
        assertEquals("s2", saved.area);
        engine().callFromGame("__onUpdate", "{\"level\":5,\"vip\":1,\"rank\":0}");
        // Level 5 equals the level at login, so nothing new is saved even though vip and rank
        // differ.
        assertSame(saved, HMSAgent.Game.getSavedPlayerInfo());
        engine().callFromGame("__onUpdate", "{\"name\":\"A\",\"level\":4}");
        // Level 4 differs from the last saved level, so a new GamePlayerInfo is saved.
        assertNotSame(saved, HMSAgent.Game.getSavedPlayerInfo());

        // Register-only fields survive the merge (uid, sex, serverIdNum, createTime, vip 2), and
        // login overrides serverId, level and rank; the updates' vip 1, rank 0 and level 4 leave
        // userInfo unchanged.
        UserInfo merged = platform.userInfo;
        assertEquals("u1", merged.uid);
        assertEquals("f", merged.sex);
        assertEquals("s2", merged.serverId);
        assertEquals(5, merged.level);
        assertEquals(2, merged.vip);
        assertEquals(3, merged.rank);
        assertEquals(7, merged.serverIdNum);
        assertEquals(100, merged.createTime);
    }

    @Test
    public void gameLogoutReachesTheEmptyPlatformLogoutOnly() {
        Main main = launch();
        // __doLogout reaches Platform.logout, which does nothing, so the activity keeps running
        // and the engine stays INITED.
        engine().callFromGame("__doLogout", "");
        idle();
        assertFalse(main.isFinishing());
        assertEquals(EgretGameEngine.State.INITED, engine().getState());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        Main main = launch();
        // true means the back key is consumed, and a confirm dialog appears instead of the
        // activity finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.tips), dialogTitle());
        assertEquals(main.getString(R.string.ready_to_exit), dialogText(cn.pedant.SweetAlert.R.id.content_text));
        // Cancel dismisses the dialog and leaves the activity running.
        click(cn.pedant.SweetAlert.R.id.cancel_button);
        assertFalse(main.isFinishing());
        assertNull(dialogTitle());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Confirm ends in System.exit, so a temporary SecurityManager records the status and
        // throws instead, keeping the test JVM alive; checkPermission is overridden to allow
        // everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            click(cn.pedant.SweetAlert.R.id.confirm_button);
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests run without the exit-blocking manager.
            System.setSecurityManager(before);
        }
        // Since exit threw, finishing and destroying the engine must already have happened before
        // the exit with status 0.
        assertEquals(0, status[0]);
        assertTrue(main.isFinishing());
        assertEquals(EgretGameEngine.State.DESTROYED, engine().getState());
    }

    @Test
    public void lifecycleDrivesEngineScreenAndFloatWindow() {
        Main main = launch();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Pause pauses the engine, clears FLAG_KEEP_SCREEN_ON and hides the float window, and
        // resume reverses all three.
        controller.pause();
        assertEquals(EgretGameEngine.State.PAUSED, engine().getState());
        assertEquals(0, main.getWindow().getAttributes().flags & keepOn);
        assertFalse(HMSAgent.Game.isFloatWindowShown());
        controller.resume();
        assertEquals(EgretGameEngine.State.RESUMED, engine().getState());
        assertEquals(keepOn, main.getWindow().getAttributes().flags & keepOn);
        assertTrue(HMSAgent.Game.isFloatWindowShown());
        controller.pause().stop();
        // Stop changes nothing beyond the pause before it, and only destroy tears the engine down.
        assertEquals(EgretGameEngine.State.PAUSED, engine().getState());
        controller.destroy();
        assertEquals(EgretGameEngine.State.DESTROYED, engine().getState());
    }

    @Test
    public void focusRestoresImmersiveFullScreen() {
        Main main = launch();
        View decor = main.getWindow().getDecorView();
        // The flags are cleared first to show that regaining focus sets them again.
        decor.setSystemUiVisibility(0);
        main.onWindowFocusChanged(true);
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(flags, decor.getSystemUiVisibility() & flags);
    }

    @Test
    public void restartStartsTheLaunchIntentAndTearsTheEngineDown() {
        Main main = launch();
        // restartGame starts Main again with FLAG_ACTIVITY_CLEAR_TOP, destroys the engine and
        // finishes this activity.
        main.restartGame();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(EgretGameEngine.State.DESTROYED, engine().getState());
        assertTrue(main.isFinishing());
    }
}
