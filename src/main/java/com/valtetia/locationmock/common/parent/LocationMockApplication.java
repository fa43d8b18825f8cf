package com.valtetia.locationmock.common.parent;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the app context for helpers that have no Context of their own.
 */
public class LocationMockApplication extends Application {
    private static LocationMockApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate. Before that, getContext returns null and getResString throws.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static String getResString(int resId) {
        return instance.getString(resId);
    }

    // 错误提示文字，同样来自字符串资源
    public static String getErrorString(int resId) {
        return getResString(resId);
    }
}
