/*
 * Provides a base bridge between an Android activity and an Egret game engine, with SDK hooks that
 * do nothing until a channel subclass overrides them. connectEgret registers a handshake and the
 * game-to-native events, each of which calls an overridable method, while the send and call
 * methods push messages back to the game. Init results are kept in shared fields, so a callback
 * passed to callbackAfterSDKInit gets the same result whether it is registered before or after
 * finishInit. A static list tracks open error dialogs so they can be dismissed together. User data
 * from register, login, update and pay events is merged into one stored UserInfo.
 */
package com.taldario.androidegret;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
    public String TAG = "Platform";
    public String sdkName;
    public String initMessages;

    /**
     * These are templates with {game} and {channel} placeholders. getPayURL chooses one of the pay
     * templates according to isDebug and fills the placeholders from appId and zocId.
     */
    private static String ZOO_URL = "http://zoo.studio.example/game/{game}/{channel}";
    private static String ZOO_URL_TEST = "http://test.zoo.studio.example/game/{game}/{channel}";
    private static String ZOO_PAY_URL = "http://zoo.studio.example/sdk/payresult/{game}/{channel}";
    private static String ZOO_PAY_URL_TEST = "http://test.zoo.studio.example/sdk/payresult/{game}/{channel}";

    public static String loadUrl = "http://cdn.studio.example/game/zipurl-native.json";

    /**
     * Holds the error dialogs currently shown by showError. An entry leaves the list when its
     * confirm button is pressed or when hideAllError runs.
     */
    private static CopyOnWriteArrayList<SweetAlertDialog> dialogs = new CopyOnWriteArrayList<>();

    public static void hideAllError(){

        // The copy-on-write iterator walks a snapshot of the list. Removing entries inside the
        // loop is therefore allowed, and every dialog present when the loop started is dismissed.
        for (SweetAlertDialog dialog : dialogs){
            dialog.dismissWithAnimation();
            dialogs.remove(dialog);
        }
    }

    public static void showError(FragmentActivity activity, String title) {
        showError(activity, title, null, null, null);
    }

    public static void showError(FragmentActivity activity, String title, String content) {
        showError(activity, title, content, null, null);
    }

    public static void showError(FragmentActivity activity, String title, String button, SweetAlertDialog.OnSweetClickListener listener){
        showError(activity, title, null, button, listener);
    }
    /**
     * Shows a dialog that cannot be cancelled, so it closes only through its confirm button or
     * hideAllError. A null button falls back to the R.string.ok text.
     */
    public static void showError(final FragmentActivity activity, String title, String content, String button, final SweetAlertDialog.OnSweetClickListener listener) {
        final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelable(false);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setConfirmText(button == null ? activity.getResources().getString(R.string.ok) : button);

        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The caller's listener receives the outer dialog and runs before the dismissal,
                // so it can still act on that dialog.
                if (listener != null) {
                    listener.onClick(dialog);
                }
                dialog.dismissWithAnimation();
                dialogs.remove(dialog);
            }
        });

        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Holds the callback most recently passed to doExit.
     */
    public SDKCallback doExitCallback;

    /**
     * Init state shared by finishInit and callbackAfterSDKInit. Once isSDKInit is true, _initCode
     * and _initData hold the result handed to any later caller.
     */
    protected boolean isSDKInit = false;
    public boolean isDebug = false;
    public int zocId = 0;
    public int appId = 0;

    /**
     * Stays null until the first on* user event, which stores the passed object itself. Later
     * events merge their fields into it.
     */
    protected UserInfo userInfo;

    protected FragmentActivity activity;

    protected EgretGameEngine gameEngine;

    /**
     * Callbacks waiting for finishInit. Each one runs once, and the list is emptied afterwards.
     */
    private List<SDKCallback> _initCallbacks;
    private int _initCode;
    private String _initData;

    /**
     * Leaves activity null until beforeInit, or a subclass, sets it.
     */
    public Platform(){
        _initCallbacks = new ArrayList<>(1);
    }

    public Platform(FragmentActivity activity){
        this.activity = activity;
        _initCallbacks = new ArrayList<>(1);
    }

    public void setGameEngine(EgretGameEngine gameEngine){
        this.gameEngine = gameEngine;
    }

    /**
     * With no activity set, this only prints a message and leaves the window flags unchanged.
     */
    public void setScreenOn(boolean open){
        if (activity == null) {
            System.out.print("activity is empty");
            return;
        }

        if (open) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Example: with isDebug false, appId 12 and zocId 205, this returns the live pay template with
     * {game} replaced by 12 and {channel} by 205. Both values are read at call time, so values set
     * later by connectEgret apply to later calls.
     */
    public String getPayURL(){
        String url = (isDebug ? ZOO_PAY_URL_TEST : ZOO_PAY_URL);
        url = url.replace("{game}", ""+appId).replace("{channel}", ""+zocId);
        return url;
    }

    /**
     * Maps each game-side event name to one overridable hook and passes the game's string through
     * unchanged. It uses the gameEngine field rather than connectEgret's argument, so
     * setGameEngine must have run before connectEgret.
     */
    private void initSdkEvents(){


        gameEngine.setRuntimeInterface("__login_success", new IRuntimeInterface() {
            @Override
            public void callback(String param) {
                loginSuccess(param);
            }
        });


        gameEngine.setRuntimeInterface("__login_failure", new IRuntimeInterface() {
            @Override
            public void callback(String param) {
                loginFailure(param);
            }
        });


        gameEngine.setRuntimeInterface("__share", new IRuntimeInterface() {
            @Override
            public void callback(String param) {
                share(param);
            }
        });

        gameEngine.setRuntimeInterface("__set_share_info", new IRuntimeInterface() {
            @Override
            public void callback(String param) {
                set_share_info(param);
            }
        });


        gameEngine.setRuntimeInterface("__follow", new IRuntimeInterface() {
            @Override
            public void callback(String param) {
                follow(param);
            }
        });

    }

    /**
     * The default hooks for the events registered in initSdkEvents ignore their parameter.
     */
    public void loginSuccess(String param){
        //do nothing
    }

    public void loginFailure(String param){
        //do nothing
    }

    public void share(String param){ }

    public void set_share_info(String param){}

    public void follow(String param){}

    /**
     * Pushes results back to the game under fixed callback names. Each of these requires the
     * gameEngine field to be set.
     */
    public void sendLoginFailureCallback(String param){
        gameEngine.callEgretInterface("__login_failure_callback", param);
    }

    public void sendShareCallback(String param){
        gameEngine.callEgretInterface("__share_callback", param);
    }
    public void sendFollowCallback(String param){
        gameEngine.callEgretInterface("__follow_callback", param);
    }

    /**
     * Records zocId and isDebug on this object, registers the __hs handshake, and then registers
     * the other game events. Nothing is sent to the game until the game itself calls __hs.
     */
    public void connectEgret(final FragmentActivity activity, final EgretGameEngine gameEngine, final int zocId, final boolean isDebug, final SDKCallback<JSONObject> callback) {
        this.zocId = zocId;
        this.isDebug = isDebug;

        gameEngine.setRuntimeInterface("__hs", new IRuntimeInterface() {
            @Override
            public void callback(String params) {
                Log.i(TAG, "__hs" + params);
                // Example: params "ready", isDebug false and zocId 205 produce
                // {"msg":"ready","isDebug":false,"zocId":205}. That JSON is sent back under __hs
                // and passed to callback with code 0.
                JSONObject data = new JSONObject();

                try {
                    data.put("msg", params);
                    data.put("isDebug", isDebug);
                    data.put("zocId", zocId);
                    gameEngine.callEgretInterface("__hs", data.toString());
                    callback.callback(0, data);
                }catch (JSONException e){
                    e.printStackTrace();
                    showError(activity, "can not connect egret:" + e.getMessage());
                    return;
                }

            }
        });

        initSdkEvents();

    }

    /**
     * Every call of the named game event reaches callback with code 0 and the raw parameter
     * string.
     */
    public void registerEgretEvent(EgretGameEngine gameEngine_, final String name, final SDKCallback<String> callback){
        gameEngine_.setRuntimeInterface(name, new IRuntimeInterface() {
            @Override
            public void callback(String params) {
                callback.callback(0, params);
            }
        });
    }

    /**
     * Uses the gameEngine field, so setGameEngine must have run first.
     */
    public void registerEgretEvent(String name, final SDKCallback<String> callback){
        registerEgretEvent(gameEngine, name, callback);
    }


    public void callEgretEvent(EgretGameEngine gameEngine_, String name, String json){
        gameEngine_.callEgretInterface(name, json);
    }

    public void callEgretEvent(String name, String json){
        callEgretEvent(gameEngine, name, json);
    }

    /**
     * By default this stores the activity used by later dialogs and by setScreenOn, then reports
     * success at once with null data.
     */
    public void beforeInit(FragmentActivity activity, SDKCallback sdkCallback) {
        this.activity = activity;
        sdkCallback.callback(0, null);
    }

    public void afterInit(){

    }

    /**
     * Returns null instead of throwing when msg is not a valid JSON object.
     */
    public JSONObject parse(String msg){
        JSONObject resJson = null;

        try {
            resJson = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return resJson;
    }

    /**
     * These SDK operations have empty defaults, so their callbacks never fire unless a subclass
     * overrides them.
     */
    public void init(FragmentActivity activity, SDKCallback sdkCallback) {
    }

    public void login(FragmentActivity activity, SDKCallback sdkCallback) {
    }

    public void logout(FragmentActivity activity, SDKCallback sdkCallback) {
    }

    public void doLogout(FragmentActivity activity, SDKCallback sdkCallback) {
    }

    public void pay(FragmentActivity activity, final PayInfo payInfo, final SDKCallback sdkCallback) {
    }

    public void afterLogin() {
    }

    /**
     * Asks the player to confirm exiting. After the dialog is cancelled, callback receives code 1
     * for the cancel button or code 2 for confirm, with null data.
     */
    public void beforeExit(final FragmentActivity activity, final SDKCallback<String> callback) {
        final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(activity.getString(R.string.tips))
                .setContentText(activity.getString(R.string.ready_to_exit))
                .setCancelText(activity.getString(R.string.notyet))
                .setConfirmText(activity.getString(R.string.ok))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.cancel();
                        callback.callback(1, null);
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.cancel();
                        callback.callback(2, null);
                    }
                })
                .show();
    }

    /**
     * If finishInit has already run, the callback gets the stored result immediately; otherwise it
     * is queued until finishInit runs.
     */
    public void callbackAfterSDKInit(SDKCallback callback){
        Log.i(TAG, "callbackAfterSDKInit:" + isSDKInit);
        if (isSDKInit){
            callback.callback(_initCode, _initData);
        }else{
            _initCallbacks.add(callback);
        }
    }


    /**
     * Marks init as done and stores the result before flushing the queue, so callbacks added
     * afterwards get the same code and data directly. A later call overwrites the stored result.
     */
    protected void finishInit(int code, String result){
        isSDKInit = true;
        _initCode = code;
        _initData = result;

        callInitCallback();

    }

    /**
     * Queued callbacks run in the order they were registered. Clearing the list afterwards stops
     * any of them from running a second time.
     */
    private void callInitCallback(){
        for (SDKCallback callback : _initCallbacks){
            callback.callback(_initCode, _initData);
        }
        _initCallbacks.clear();
    }

    /**
     * Tells the game that the player was logged out, passing an empty parameter.
     */
    public void callGameLogout() {
        gameEngine.callEgretInterface("__beLogout", "");
    }

    /**
     * Activity lifecycle hooks have empty defaults; a subclass overrides them to forward events to
     * its SDK.
     */
    public void onCreate(FragmentActivity activity, Bundle savedInstanceState) {
    }

    public void onPause(FragmentActivity activity) {
    }

    public void onResume(FragmentActivity activity) {
    }

    public void onDestroy(FragmentActivity activity) {
    }

    public void onStart(FragmentActivity activity) {
    }

    public void onStop(FragmentActivity activity) {
    }

    public void onRestart(FragmentActivity activity) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void doExit(FragmentActivity activity, SDKCallback sdkCallback) {
        doExitCallback = sdkCallback;
    }

    /**
     * onRegister, onLogin, onUpdate and onPay all merge the given user into userInfo the same way.
     */
    public void onRegister(FragmentActivity activity, UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

    /**
     * The first call keeps the passed object itself. Later calls copy only fields that are set,
     * meaning non-null strings and non-zero numbers. level and vip can only grow, while
     * serverIdNum and rank take any new non-zero value. Example: with a stored level of 10, an
     * incoming 8 leaves 10 and an incoming 12 sets 12.
     */
    private void updateUserInfo(UserInfo userInfo_){
        if (userInfo == null){
            userInfo = userInfo_;
        }else{
            if (userInfo_.uid != null) userInfo.uid = userInfo_.uid;
            if (userInfo_.userId != null) userInfo.userId = userInfo_.userId;
            if (userInfo_.serverId != null) userInfo.serverId = userInfo_.serverId;
            if (userInfo_.serverName != null) userInfo.serverName = userInfo_.serverName;
            if (userInfo_.createTime != 0) userInfo.createTime = userInfo_.createTime;
            if (userInfo_.channelUserId != null) userInfo.channelUserId = userInfo_.channelUserId;
            if (userInfo_.sex != null) userInfo.sex = userInfo_.sex;
            if (userInfo_.friendParams != null) userInfo.friendParams = userInfo_.friendParams;
            if (userInfo_.serverIdNum != 0 && userInfo_.serverIdNum != userInfo.serverIdNum) userInfo.serverIdNum = userInfo_.serverIdNum;
            if (userInfo_.level > 0 && userInfo_.level > userInfo.level) userInfo.level = userInfo_.level;
            if (userInfo_.vip > 0 && userInfo_.vip > userInfo.vip) userInfo.vip = userInfo_.vip;
            if (userInfo_.rank > 0 && userInfo_.rank != userInfo.rank) userInfo.rank = userInfo_.rank;
        }
    }

    public void onLogin(FragmentActivity activity, UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

    public void onUpdate(FragmentActivity activity, UserInfo userInfo){
        updateUserInfo(userInfo);
    }


    public void onPay(FragmentActivity activity, PayInfo payInfo, UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

}
