/*
 * Stand-in for Huawei's HMS agent (sign-in, player info, payment), which no registry here serves.
 * Sign-in answers for a local player of this device. There is no billing service, so payment
 * answers unpaid (30000, cancelled). init reads the settings from system properties:
 * hms.login.code (0, or an error code such as 7001), hms.player.isAuth (1), hms.player.id,
 * hms.player.name and hms.player.level; a test may set Game's fields after init.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
    public static final int NOT_INITED = -1000;
    private static boolean inited;

    public static void init(Application application) {
        inited = true;
        Game.loginCode = Integer.getInteger("hms.login.code", 0);
        Game.isAuth = Integer.getInteger("hms.player.isAuth", 1);
        Game.playerId = System.getProperty("hms.player.id", "local-player");
        Game.displayName = System.getProperty("hms.player.name", "本机玩家");
        Game.playerLevel = Integer.getInteger("hms.player.level", 1);
        Game.loginHandler = null;
        Game.savedPlayerInfo = null;
        Game.floatWindowShown = false;
        Pay.answer = Pay.UNPAID;
        Pay.lastRequest = null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(inited ? 0 : NOT_INITED);
    }

    /** There is no update service here, so no update is ever found. */
    public static void checkUpdate(Activity activity) {
    }

    public static final class Game {
        public static int loginCode;
        public static int isAuth;
        public static String playerId;
        public static String displayName;
        public static int playerLevel;
        private static LoginHandler loginHandler;
        private static GamePlayerInfo savedPlayerInfo;
        private static boolean floatWindowShown;

        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            if (loginCode != 0) {
                handler.onResult(loginCode, null);
                return;
            }
            String ts = String.valueOf(System.currentTimeMillis());
            handler.onResult(0, new GameUserData(playerId, displayName, playerLevel, isAuth, ts));
        }

        /** Reports an account switch to the handler of the last sign-in, as HMS does. */
        public static void switchAccount() {
            loginHandler.onChange();
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            savedPlayerInfo = info;
            handler.onResult(0);
        }

        public static GamePlayerInfo getSavedPlayerInfo() {
            return savedPlayerInfo;
        }

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
        }

        public static boolean isFloatWindowShown() {
            return floatWindowShown;
        }
    }

    public static final class Pay {
        public static final int UNPAID = 30000;
        /** Only test code in this package may change the answer. */
        static int answer = UNPAID;
        private static PayReq lastRequest;

        public static void pay(PayReq request, PayHandler handler) {
            lastRequest = request;
            handler.onResult(answer, new PayResultInfo(answer, request.requestId));
        }

        public static PayReq getLastRequest() {
            return lastRequest;
        }
    }
}
