/*
 * Static helpers that convert between strings and Dates, building a new SimpleDateFormat on every
 * call so no formatter is shared.
 */
package cn.galtadex.cupid.android.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期处理工具类
 *
 */

public class DateUtil {

    /**
     * 字符串转换成日期
     *
     * @param str
     * @param inputFormat 如“yyyy-MM-dd HH:mm:ss”
     */
    public static Date parseDate(String str, String inputFormat) {
        Date date = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat(inputFormat);
            // Only ParseException is caught: the error is logged and null is returned. A malformed
            // pattern throws IllegalArgumentException to the caller.
            date = format.parse(str);

        } catch (ParseException e) {
            LogUtils.logException("DateUtil-stringToDate-ParseException-e>", e);
        }

        return date;
    }

    /**
     * 日期转换字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String outputFormat) {

        String resultStr = "";
        try {
            DateFormat df = new SimpleDateFormat(outputFormat);
            // Any exception, such as an invalid pattern, is swallowed and the empty string is
            // returned.
            resultStr = df.format(date);

        } catch (Exception e) {

        }

        return resultStr;

    }
}
