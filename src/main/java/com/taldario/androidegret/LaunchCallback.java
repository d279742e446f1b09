package com.taldario.androidegret;

import android.view.MotionEvent;

/**
 * GameLoadingView reports the game's load result and touches on the loading screen through this.
 */
public interface LaunchCallback {
    void onSuccess();

    void onError();

    boolean onTouch(MotionEvent event);
}
