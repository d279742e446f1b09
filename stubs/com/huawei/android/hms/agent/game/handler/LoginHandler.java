/* Stand-in for the HMS agent's sign-in handler; see HMSAgent. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int rst, GameUserData result);

    void onChange();
}
