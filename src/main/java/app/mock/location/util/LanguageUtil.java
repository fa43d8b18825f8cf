/*
 * Joins the default locale's language and country with a dash; with no country, the result ends in
 * a dash.
 */
package app.mock.location.util;

import java.util.Locale;

public class LanguageUtil {

    // 当前系统语言，如 "zh-CN"
    public static String getLanguageInfo() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
