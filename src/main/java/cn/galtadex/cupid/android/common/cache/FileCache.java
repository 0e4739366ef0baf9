/*
 * Stores string values with their save time in a disk LRU cache capped at 128 * 1024 * 1024 bytes
 * (128 MiB), keyed by a lowercased digest of the caller's key. A single lazily created instance
 * opens the cache once, first under the external cache path and then, on failure, under the
 * internal one. put appends the time, formatted to exactly 19 characters, to the value and writes
 * it as the entry's only field, and get splits those 19 characters off again. Both report a miss
 * (false or null) when the cache is not open.
 */
package cn.galtadex.cupid.android.common.cache;

import android.text.TextUtils;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.utils.DateUtil;
import cn.galtadex.cupid.android.utils.DigestUtils;
import cn.galtadex.cupid.android.utils.FileUtils;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class FileCache {
    /**
     * Synchronized so that concurrent first calls open the cache only once. The first call does
     * the disk I/O on the calling thread, and ServerConfig.systemCacheDir is read only at that
     * point.
     */
    public static synchronized FileCache getInstance() {
        if (instance == null) {
            LogUtils.logMessage("初始化缓存->FileCache");
            instance = new FileCache(ServerConfig.systemCacheDir, 128 * 1024 * 1024);
        }
        return instance;
    }

    private static FileCache instance;

    private String cacheName;
    private long maxSize;

    private boolean firstAttempt;

    /**
     * firstAttempt is true only during the first open attempt. It decides whether a failure is
     * retried.
     */
    private FileCache(String cacheName, long maxSize) {
        this.cacheName = cacheName;
        this.maxSize = maxSize;
        this.firstAttempt = true;
        open(true);
    }

    private DiskLruCache diskCache;

    /**
     * Tries the external cache path first. On IOException it retries once with the internal path.
     * firstAttempt is cleared before the retry, so a second failure is not retried and diskCache
     * stays null.
     */
    private void open(boolean external) {
        //获取缓存目录
        String directory = FileUtils.getCachePath(external)
                + File.separator + cacheName;
        try {
            //打开DiskLruCache
            diskCache = DiskLruCache.open(FileUtils.createDir(directory), 2014, 1, maxSize);
        } catch (IOException e) {
            LogUtils.logException("FileCache-init-IOException-e>", e);
            if (firstAttempt) {
                firstAttempt = false;
                ServerConfig.useExternalCache = false;
                open(false);
                return;
            }
        }
        firstAttempt = false;
        ServerConfig.useExternalCache = true;
        LogUtils.logMessage("FileCache-init-目录：" + directory);
    }

    public boolean put(String key, CacheEntry e) {
        boolean result = false;
        if (null != diskCache && !diskCache.isClosed()) {
            if (null != e) {
                DiskLruCache.Editor editor = null;
                try {
                    //存取缓存
                    editor = diskCache.edit(toKey(key));
                    if (null != editor) {
                        // Example: value "abc" is stored as "abc" followed by the 19-character
                        // time, 22 characters in all, which get splits back at length minus 19.
                        editor.set(0, e.getValue() + DateUtil.formatDate(e.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        editor.commit();
                        result = true;
                    }
                } catch (IOException e1) {
                    LogUtils.logException("FileCache-save-IOException-e>", e1);
                    // An unfinished edit would keep the key locked for every later write.
                    if (null != editor) {
                        editor.abortUnlessCommitted();
                    }
                }
            }
        }
        return result;
    }

    public CacheEntry get(String key) {
        CacheEntry result = null;
        if (null != diskCache && !diskCache.isClosed()) {
            try {
                //获取缓存
                DiskLruCache.Snapshot snapshot = diskCache.get(toKey(key));
                if (null != snapshot) {
                    // An entry whose stored string is empty still yields a non-null CacheEntry
                    // with a null value and a null time.
                    result = new CacheEntry();
                    String value = snapshot.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        result.setValue(value.substring(0, value.length() - 19));//实际值
                        result.setTime(DateUtil.parseDate(value.substring(value.length() - 19), "yyyy-MM-dd HH:mm:ss"));//末尾19位为保存时间
                    }
                }
            } catch (IOException e) {
                LogUtils.logException("FileCache-get-IOException-e>", e);
            }
        }
        return result;
    }

    /**
     * DiskLruCache accepts only lowercase letters in keys, so the digest is lowercased. The same
     * caller key always maps to the same entry.
     */
    public String toKey(String key) {
        return DigestUtils.digest(key).toLowerCase();
    }
}
