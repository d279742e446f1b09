package com.taldario.androidegret;

import android.content.Context;

public class DisplayUtil {
    private static Context context;

    public static void setContext(Context context) {
        DisplayUtil.context = context;
    }

    /**
     * Converts dp to pixels with the display density of the context last set, rounded.
     */
    public static int dip2px(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
