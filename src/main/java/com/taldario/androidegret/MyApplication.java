/*
 * Initializes the HMS agent once, when the application process starts and before any activity is
 * created.
 */
package com.taldario.androidegret;

import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        HMSAgent.init(this);
    }
}
