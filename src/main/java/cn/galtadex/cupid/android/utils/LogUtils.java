package cn.galtadex.cupid.android.utils;

import cn.galtadex.cupid.android.common.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * While ServerConfig.logEnabled is on, each call appends a line to the log file
 * (getLogFilePath() + getLogFileName()); while it is off, calls record nothing.
 */
public class LogUtils {

    /**
     * 日志输出，根据TAG输出MESSAGE
     */
    public static void logMessage(String tag, String message) {
        write(tag, message);
    }

    /**
     * 日志输出，根据错误内容输出LOG TAG、错误输出
     */
    public static void logException(String tag, Throwable throwable) {
        String trace = null;
        if (throwable != null) {
            StringWriter out = new StringWriter();
            throwable.printStackTrace(new PrintWriter(out));
            trace = out.toString();
        }
        write(tag, trace);
    }

    /**
     * 日志输出，文字信息，不带TAG
     */
    public static void logMessage(String message) {
        write(null, message);
    }

    /**
     * Appends the time, the tag when there is one, and the text. Writes directly rather than through
     * FileUtils, whose own failures are logged here.
     */
    private static synchronized void write(String tag, String text) {
        if (!ServerConfig.logEnabled) {
            return;
        }
        StringBuilder line = new StringBuilder(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        if (tag != null && !tag.isEmpty()) {
            line.append(' ').append(tag);
        }
        if (text != null) {
            line.append(' ').append(text);
        }
        line.append('\n');
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getLogFilePath() + getLogFileName(), true), "UTF-8")) {
            writer.write(line.toString());
        } catch (IOException e) {
            // Nowhere to write the log; the app goes on without it.
        }
    }

    public static String getLogFilePath() {
        // The path ends with a separator so getLogFileName can be appended directly. The flag
        // chooses external storage when it is available.
        return FileUtils.getCachePath(ServerConfig.useExternalCache) + File.separator;
    }

    public static String getLogFileName(){
        return "kakaku.txt";
    }
}
