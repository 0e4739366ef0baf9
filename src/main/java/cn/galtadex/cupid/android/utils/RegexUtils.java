/*
 * Checks strings against regular expressions, compiling the pattern anew on each call.
 */
package cn.galtadex.cupid.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description：校验工具
 */

public class RegexUtils {

    /**
     * 判断电话号码
     */
    public static boolean isPhoneNumber(String phoneNumber){
        // Needs exactly 11 digits, a 1 followed by 3, 4, 5, 7 or 8, so 13912345678 passes.
        return matches(phoneNumber, "^[1][34578][0-9]{9}$");
    }

    /**
     * 正则表达式方式校验
     */
    public static boolean matches(String chars, String regex){
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(chars);
        return matcher.matches();
    }
}
