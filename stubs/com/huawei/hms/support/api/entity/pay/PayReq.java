/* Stand-in for HMS's payment request entity; see HMSAgent. */
package com.huawei.hms.support.api.entity.pay;

/**
 * Carries a payment request as public fields, presetting currency CNY and country CN; HMSAgent.Pay
 * reads only requestId.
 */
public class PayReq {
    public String productName;
    public String productDesc;
    public String applicationID;
    public String requestId;
    public String amount;
    public String merchantId;
    public String serviceCatalog;
    public String merchantName;
    public int sdkChannel;
    public String sign;
    public String url;
    public String currency = "CNY";
    public String country = "CN";
    public String urlVer;
    public String extReserved;

    @Override
    public String toString() {
        return "PayReq{productName=" + productName + ", productDesc=" + productDesc
                + ", applicationID=" + applicationID + ", requestId=" + requestId + ", amount=" + amount
                + ", merchantId=" + merchantId + ", serviceCatalog=" + serviceCatalog
                + ", merchantName=" + merchantName + ", sdkChannel=" + sdkChannel + ", sign=" + sign
                + ", url=" + url + ", currency=" + currency + ", country=" + country
                + ", urlVer=" + urlVer + ", extReserved=" + extReserved + "}";
    }
}
