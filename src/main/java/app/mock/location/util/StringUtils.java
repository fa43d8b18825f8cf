/*
 * Null-tolerant string checks. null and "" both count as empty, so isEmail and isValidPassword
 * reject them before any pattern runs, and each pattern must match the whole string.
 */
package app.mock.location.util;

import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmail(String str) {
        return isNotEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    // 仅限字母、数字或下划线
    public static boolean isValidPassword(String str) {
        return isNotEmpty(str) && str.matches("[A-Za-z0-9_]+");
    }
}
