package cn.galtadex.cupid.android.utils;

import cn.galtadex.cupid.android.common.ServerConfig;

import java.io.File;

/**
 * Every logging method is empty, so calls record nothing.
 */
public class LogUtils {

    /**
     * 日志输出，根据TAG输出MESSAGE（当前为空实现）
     */
    public static void logMessage(String tag, String message) {

    }

    /**
     * 日志输出，根据错误内容输出LOG TAG、错误输出（当前为空实现）
     */
    public static void logException(String tag, Throwable throwable) {
    }

    /**
     * 日志输出，文字信息，不带TAG（当前为空实现）
     */
    public static void logMessage(String message) {

    }

    public static String getLogFilePath() {
        // The path ends with a separator so getLogFileName can be appended directly. The flag
        // chooses external storage when it is available.
        return FileUtils.getCachePath(ServerConfig.resetLogFlag) + File.separator;
    }

    public static String getLogFileName(){
        return "kakaku.txt";
    }
}
