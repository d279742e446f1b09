/* Stand-in for HMS's payment result entity; see HMSAgent. */
package com.huawei.hms.support.api.pay;

/**
 * Pairs a return code with the payment request's id.
 */
public class PayResultInfo {
    private final int returnCode;
    private final String requestId;

    public PayResultInfo(int returnCode, String requestId) {
        this.returnCode = returnCode;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "PayResultInfo{returnCode=" + returnCode + ", requestId=" + requestId + "}";
    }
}
