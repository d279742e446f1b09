package com.huawei.android.hms.agent;

/** Test code only: makes the payment stand-in answer paid (0) or another code. */
public final class PayAnswer {
    public static void set(int code) {
        HMSAgent.Pay.answer = code;
    }
}
