/*
 * Reads the install channel from the installed package's own archive at sourceDir: the first entry
 * whose path contains "channel_" supplies it. The result is cached in a static field, and
 * "default" is used when no entry matches or the archive can't be read.
 */
package cn.galtadex.cupid.android.utils;

import android.text.TextUtils;

import cn.galtadex.cupid.android.App;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号工具类
 */
public class ChannelUtil {
    /**
     * Null until the first call and non-empty after it, so later calls skip the archive scan.
     */
    private static String channelName = null;

    /**
     * 获取渠道号
     *
     * 1、根据apk路径，查找名字含 channel_ 的渠道文件 2、根据渠道文件名截取渠道号，找不到时为 default
     */
    public static String getChannelName() {
        //缓存渠道号
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }

        String sourceDir = App.getInstance().getApplicationInfo().sourceDir;
        String name = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                name = entry.getName();
                // The first match wins; otherwise name is cleared, so it is empty if the loop ends
                // without a match.
                if (name.contains("channel_")) {
                    break;
                }
                name = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            name = "";
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(name)) {
            int split = name.lastIndexOf("/");
            if (split >= 0) {
                name = name.substring(split + 1);
            }
            // Example: entry "a/channel_abc" gives file name "channel_abc", and cutting off the
            // prefix length leaves "abc".
            int start = "channel_".length();
            channelName = name.substring(start);
        }
        else {
            channelName = "default";
        }

        return channelName;
    }

}
