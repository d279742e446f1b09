/* Stand-in for the HMS agent's payment handler; see HMSAgent. */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int rtnCode, PayResultInfo payInfo);
}
