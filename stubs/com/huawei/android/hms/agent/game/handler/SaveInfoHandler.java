/* Stand-in for the HMS agent's player info handler; see HMSAgent. */
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
    void onResult(int rtnCode);
}
