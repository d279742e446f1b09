/* Stand-in for the HMS agent's connect handler; see HMSAgent. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
