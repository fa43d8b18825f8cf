/*
 * Reads and writes three values in the private SharedPreferences file app_config, which it opens
 * through the application context on every access. Writes use apply, so a change shows up in
 * memory at once and reaches disk in the background. ApiClient sets the login flag and the last
 * user name after successful calls, and MockLocationService reads the login flag before mocking.
 */
package app.mock.location.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtetia.locationmock.common.parent.LocationMockApplication;

import java.util.UUID;

/**
 * App settings kept in SharedPreferences: install id, last user name and login state.
 */
public class AppConfig {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";
    private static final String KEY_LAST_USER_NAME = "last_user_name";
    private static final String KEY_LOGIN = "login";

    private static SharedPreferences prefs() {
        return LocationMockApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 首次调用时生成并保存，之后一直不变
    public static synchronized String getAppInstanceId() {
        String id = prefs().getString(KEY_APP_INSTANCE_ID, null);
        // The method is synchronized, so two threads making the first call at the same time cannot
        // each create and store a different UUID.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_APP_INSTANCE_ID, id).apply();
        }
        return id;
    }

    public static String getLastUserName() {
        return prefs().getString(KEY_LAST_USER_NAME, null);
    }

    public static void setLastUserName(String userName) {
        prefs().edit().putString(KEY_LAST_USER_NAME, userName).apply();
    }

    public static boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(boolean login) {
        prefs().edit().putBoolean(KEY_LOGIN, login).apply();
    }
}
