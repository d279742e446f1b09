/*
 * Implements the HMS channel of Platform. It signs the player in through HMS game login, turns the
 * result into a login token for the game, and routes purchases through HMS pay. HMS callbacks only
 * store their result and post the return code to a Handler, whose handleMessage shows error
 * dialogs or fires the saved SDKCallback. beforeInit starts sign-in and keeps its callback until
 * the first authenticated login builds loginJson; login then either returns that JSON or prompts
 * the player to sign in. An account change reported by HMS logs the game out, clears the login
 * state and signs in again, and player rank and area are reported to HMS on login and on level
 * change.
 */
package com.taldario.androidegret;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInstance extends Platform {
    /**
     * These statics hide Platform's TAG, zocId, isDebug and loadUrl. Code in this class reads
     * these values, while Platform's own methods, such as getPayURL, read Platform's instance
     * fields.
     */
    private static String TAG = "PlatformInstance:huawei";
    public static int zocId = 205;
    public static boolean isDebug = false;
    public static String loadUrl = "http://res.studio.example/g2_rt/native2.json";


    /**
     * beforeInitCallback fires on the first authenticated login, and payCallback fires when the
     * pay result arrives.
     */
    private SDKCallback beforeInitCallback;
    private SDKCallback loginCallback;
    private SDKCallback payCallback;

    /**
     * Becomes true at the first token build and is never reset, not even on an account change.
     */
    private boolean isLogin = false;
    /**
     * Becomes true after an HMS login returns code 0, and is reset on an account change.
     */
    boolean isHuaweiInited = false;
    /**
     * Passed as the second argument of every HMS login call.
     */
    private int forceLogin = 1;
    /**
     * Holds the latest HMS login result, which loginHandler reads. loginJson caches the token JSON
     * built from it and stays null until an authenticated login.
     */
    private GameUserData loginResult = null;
    String loginJson = null;
    private PayResultInfo payResultInfo;


    /**
     * Set by onLogin and reset to 0 on an account change. onUpdate reports to HMS only when the
     * new level differs from this value.
     */
    private int level = 0;

    @Override
    public void beforeInit(FragmentActivity activity, SDKCallback sdkCallback) {
        this.activity = activity;
        beforeInitCallback = sdkCallback;

        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.i(TAG, "HMS connect end:" + rst);
                checkUpdate();
            }
        });
        initSdk();

    }

    private void checkUpdate(){
        HMSAgent.checkUpdate(activity);
    }

    void initSdk(){
        Log.i(TAG, "init sdk");
        signIn();
    }

    @Override
    public void init(FragmentActivity activity, SDKCallback sdkCallback) {
        finishInit(0, null);
        sdkCallback.callback(0, "");
    }

    @Override
    public void login(FragmentActivity activity, SDKCallback sdkCallback) {
        if (loginJson != null){
            sdkCallback.callback(0, loginJson);
        }else{
            showError(activity, "请先登录", "登录", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    signIn();
                }
            });
        }

    }

    private void signIn() {
        Log.i(TAG, "start login");
        HMSAgent.Game.login(new LoginHandler() {
            // On an account switch the game is told to log out and the cached login state is
            // cleared, so the next authenticated login rebuilds loginJson; then sign-in restarts.
            // isLogin stays set, so beforeInitCallback does not fire again.
            @Override
            public void onChange() {
                Log.i(TAG, "login onChange");
                callGameLogout();
                isHuaweiInited = false;
                loginJson = null;
                level = 0;
                initSdk();

            }

            @Override
            public void onResult(int rst, GameUserData result) {
                // Stored before posting the code, so the handler reads this result. All handling
                // then happens on loginHandler's thread.
                loginResult = result;
                Log.i(TAG, "login rst:" + rst);
                Log.i(TAG, "login result:" + result);
                loginHandler.sendEmptyMessage(rst);

                if (rst == 0) {
                    isHuaweiInited = true;
                }
            }

        }, forceLogin);
    }


    /**
     * Returns null for a missing key, while getIntFromJSON returns defValue instead.
     */
    private String getFromJSON(JSONObject json, String key) throws JSONException{
        return json.has(key)?json.getString(key) : null;
    }

    private int getIntFromJSON(JSONObject json, String key, int defValue) throws JSONException{
        return json.has(key)?json.getInt(key) : defValue;
    }

    @Override
    public void onLogin(final FragmentActivity activity, UserInfo userInfo) {
        super.onLogin(activity, userInfo);

        level = userInfo.level;
        GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
        gamePlayerInfo.rank = ""+userInfo.rank; //用户当前排名
        gamePlayerInfo.role = userInfo.name;
        gamePlayerInfo.area = userInfo.serverId; //用户所属大区
        HMSAgent.Game.savePlayerInfo(gamePlayerInfo, new SaveInfoHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.i(TAG, "SaveInfoHandler:" + rtnCode);
            }
        });

    }

    @Override
    public void onUpdate(FragmentActivity activity, UserInfo userInfo) {
        super.onUpdate(activity, userInfo);

        if (level == userInfo.level)
            return;

        GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
        gamePlayerInfo.rank = ""+userInfo.rank; //用户当前排名
        gamePlayerInfo.role = userInfo.name;
        gamePlayerInfo.area = userInfo.serverId; //用户所属大区
        HMSAgent.Game.savePlayerInfo(gamePlayerInfo, new SaveInfoHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.i(TAG, "SaveInfoHandler:" + rtnCode);
            }
        });
    }

    @Override
    public void pay(FragmentActivity activity, PayInfo payInfo, final SDKCallback sdkCallback) {
        super.pay(activity, payInfo, sdkCallback);
        payCallback = sdkCallback;
        Log.i(TAG, payInfo.cost + "," + payInfo.itemName + "," + payInfo.id);

        if (payInfo.orderInfo == null) {
            showError(activity, "pay info is empty");
        } else {
            PayReq payReq = new PayReq();
            try {
                // Each of these fields maps to the orderInfo key of the same name. A missing key
                // gives null, and sdkChannel defaults to 3.
                payReq.productName = getFromJSON(payInfo.orderInfo, "productName");
                payReq.productDesc = getFromJSON(payInfo.orderInfo, "productDesc");
                payReq.applicationID = getFromJSON(payInfo.orderInfo, "applicationID");
                payReq.requestId = getFromJSON(payInfo.orderInfo, "requestId");
                payReq.amount = getFromJSON(payInfo.orderInfo, "amount");
                payReq.merchantId = getFromJSON(payInfo.orderInfo, "merchantId");
                payReq.serviceCatalog = getFromJSON(payInfo.orderInfo, "serviceCatalog");
                payReq.merchantName = getFromJSON(payInfo.orderInfo, "merchantName");
                payReq.sdkChannel = getIntFromJSON(payInfo.orderInfo,"sdkChannel", 3);
                payReq.sign = getFromJSON(payInfo.orderInfo, "sign");

                // Optional fields are set only when their key is present, so a missing key leaves
                // the request's own default in place.
                if (payInfo.orderInfo.has("url"))
                    payReq.url = getFromJSON(payInfo.orderInfo, "url");
                if (payInfo.orderInfo.has("currency"))
                    payReq.currency =getFromJSON(payInfo.orderInfo, "currency");
                if (payInfo.orderInfo.has("country"))
                    payReq.country = getFromJSON(payInfo.orderInfo, "country");
                if (payInfo.orderInfo.has("urlVer"))
                    payReq.urlVer = getFromJSON(payInfo.orderInfo, "urlVer");
                if (payInfo.orderInfo.has("extReserved"))
                    payReq.extReserved = getFromJSON(payInfo.orderInfo, "extReserved");
            }catch (JSONException e){
                e.printStackTrace();
            }

            HMSAgent.Pay.pay(payReq, new PayHandler() {
                @Override
                public void onResult(int rtnCode, PayResultInfo payInfo) {

                    // Kept only for logging in payHandler; the return code alone decides the
                    // result.
                    payResultInfo = payInfo;

                    payHandler.sendEmptyMessage(rtnCode);
                }
            });

            Log.i(TAG, "orderInfo:" + payInfo.orderInfo);
            Log.i(TAG, "pay req:" + payReq);

        }

    }


    /**
     * Maps the HMS pay code to the game's code. 0 gives 0, 30000 gives -3 with no dialog, and any
     * other code gives -1 plus an error dialog showing the code; for example, 30001 gives -1 and a
     * dialog ending in 30001. It is created without a Looper argument, so it binds to the thread
     * that constructs this object.
     */
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int rst = msg.what;

            if (payResultInfo != null) {
                Log.i(TAG, "PayResultInfo:" + payResultInfo);
            }
            switch (rst) {

                case 0:
                    payCallback.callback(0, "");

                    break;

                case 30000:
                    payCallback.callback(-3, "");
                    break;
                default:
                    payCallback.callback(-1, "");
                    showError(activity, "支付失败:" + rst);
                    break;
            }

        }
    };


    /**
     * A non-zero code shows a dialog with a message chosen per code: 7001, 7002, 7005, 7012 and
     * 7014 each have their own text, and any other code gets the default. Code 0 closes all error
     * dialogs and builds the token only when the result is authenticated.
     */
    private Handler loginHandler = new Handler() {


        @Override
        public void handleMessage(final Message message) {
            final int rst = message.what;

            if (rst != 0) {

                String msg = "请登录再游戏";
                String btnString = "登录";

                switch (rst) {
                    case 7001:
                        msg = "无法链接，请重试";
                        break;
                    case 7002:
                        msg = "请检查网络状态后再试";
                        break;
                    case 7005:
                        msg = "参数错误";
                        break;
                    case 7012:
                        msg = "操作太频繁";
                        btnString = "好的";
                        break;
                    case 7014:
                        msg = "需要同意协议才能游戏";
                        break;
                    default:
                        break;

                }

                showError(activity, msg, btnString, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // no retry when the operation was too frequent
                        if (7012 != rst) {
                            initSdk();
                        }
                    }
                });

            } else {
                hideAllError();
                if (loginResult.getIsAuth() == 1) {
                    // The token is built whenever loginJson is unset, at the first sign-in and after
                    // an account switch. isLogin makes beforeInitCallback fire at most once.
                    if (loginJson == null) {
                        // Read before isLogin is set, so launched is false only on the first
                        // build.
                        boolean launched = isLogin;
                        isLogin = true;
                        JSONObject tokenJSON = new JSONObject();
                        JSONObject resJson  = null;
                        try{
                            tokenJSON.put("ts", loginResult.getTs());
                            tokenJSON.put("playerId", loginResult.getPlayerId());
                            tokenJSON.put("gameAuthSign", loginResult.getGameAuthSign());
                            tokenJSON.put("isAuth",loginResult.getIsAuth());
                            tokenJSON.put("displayName", loginResult.getDisplayName());
                            tokenJSON.put("playerLevel", loginResult.getPlayerLevel());
                            // The token fields are copied straight from the HMS result, and v is
                            // always "2". The game receives {"token":{...},"code":0}.
                            tokenJSON.put("v", "2");

                            resJson = new JSONObject();
                            resJson.put("token", tokenJSON);
                            resJson.put("code", 0);
                            Log.i(TAG, "login token for player:" + loginResult.getPlayerId());
                            loginJson = resJson.toString();
                            if (!launched) {
                                beforeInitCallback.callback(0, "");
                            }



                        }catch (JSONException e){
                            // If building fails, loginJson stays null, so a later successful
                            // result can build it again.
                            e.printStackTrace();
                        }

                    }

                } else {
                    // An unauthenticated result is only logged, and loginJson keeps its current
                    // value.
                    Log.i(TAG, "login isAuth:" + loginResult.getIsAuth());
                }

            }

        }
    };

    @Override
    public void onResume(FragmentActivity activity) {
        super.onResume(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        HMSAgent.Game.showFloatWindow(activity);

    }

    @Override
    public void onPause(FragmentActivity activity) {
        super.onPause(activity);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HMSAgent.Game.hideFloatWindow(activity);
    }

    @Override
    public void onDestroy(FragmentActivity activity) {
        super.onDestroy(activity);

    }
}
