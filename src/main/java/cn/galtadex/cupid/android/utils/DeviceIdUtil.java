/*
 * Produces a stable device id. An id held in memory or in the "DEVICE" preferences is returned as
 * it is. Otherwise the first available of IMEI, Android ID or Wi-Fi MAC address is turned into a
 * name-based UUID; when none is available, a random UUID kept in a cache file is used. Hyphens are
 * removed and the result is saved to preferences, so later calls and later launches return the
 * same value. getDeviceId is synchronized, so concurrent first calls can't compute and store two
 * different ids.
 */
package cn.galtadex.cupid.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * 获取设备id工具类
 */

public class DeviceIdUtil {
    private static String deviceId;
    /**
     * Set when the class loads, so App.getInstance() must already return the application before
     * this class is first used.
     */
    private static SharedPreferences prefs = App.getInstance().getSharedPreferences("DEVICE", Context.MODE_PRIVATE);

    /**
     * 获取 设备 id
     *
     * 并缓存到配置文件,作为下次使用的缓存数据,保证不会变化
     */
    public static synchronized String getDeviceId() {
        // Memory is checked first, then preferences; the hardware lookups run only when neither
        // holds an id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = prefs.getString("device_id", null);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            LogUtils.logMessage("手机uuid-get-配置文件-:" + deviceId);
        } else {
            String hardwareId = getHardwareId();
            if (!TextUtils.isEmpty(hardwareId)) {
                deviceId = hardwareId;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateRandomId();
            } else {
                try {
                    // nameUUIDFromBytes hashes the UTF-8 bytes into a fixed-format UUID, so the
                    // same hardware value always gives the same id and the raw value is not
                    // stored; if this fails, the raw value is kept.
                    deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8")).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Removing hyphens turns a 36-character UUID into 32 hex characters before it is
            // saved.
            deviceId = deviceId.replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();

            LogUtils.logMessage("手机uuid-get:" + deviceId);
        }

        return deviceId;
    }

    private static String generateRandomId() {
        String randomId = "";

        String folderPath = FileUtils.getCachePath(ServerConfig.useExternalCache) + File.separator + ServerConfig.systemCacheDir;
        FileUtils.ensureDir(folderPath);//文件夹创建

        // The file keeps the random id across calls, so a new UUID is made only when the file
        // doesn't exist yet; any error is logged and the empty string is returned.
        File installation = new File(folderPath + "INSTALLATION");
        try {
            if (!installation.exists()) {
                randomId = UUID.randomUUID().toString();
                FileUtils.saveFile(installation, randomId, false);
            } else {
                InputStream in = new FileInputStream(installation);
                randomId = FileUtils.readStreamToString(in);
            }

            LogUtils.logMessage("手机uuid-get-随机uuid:" + randomId);
        } catch (Exception e) {
            LogUtils.logException("DeviceId-getRandomUUID-Exception-e>", e);
        }

        return randomId;
    }

    private static String getHardwareId() {
        String hardwareId = null;

        // Sources are tried in the order IMEI, Android ID, MAC address, stopping at the first
        // non-empty one; null means none of them gave a value.
        hardwareId = getImei();

        if (!TextUtils.isEmpty(hardwareId)) {
            LogUtils.logMessage("手机uuid-get-imei:" + hardwareId);
        } else {
            hardwareId = getAndroidId();

            if (!TextUtils.isEmpty(hardwareId)) {
                LogUtils.logMessage("手机uuid-get-androidid:" + hardwareId);
            } else {
                hardwareId = getMacAddress();

                if (!TextUtils.isEmpty(hardwareId)) {
                    LogUtils.logMessage("手机uuid-get-macaddress:" + hardwareId);
                } else {
                    hardwareId = null;
                }
            }
        }

        return hardwareId;
    }


    private static String getImei() {
        String imei = null;

        try {
            // Any exception, such as a SecurityException when the permission is missing, is logged
            // and treated as no IMEI.
            imei = ((TelephonyManager) App.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            LogUtils.logException("DeviceId-getImei-Exception-e>", e);
        }
        return imei;
    }

    private static String getMacAddress() {
        String macAddress = null;

        try {
            WifiManager manager = (WifiManager) App.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            macAddress = info.getMacAddress();
            // This one fixed address counts as no address; since the MAC is the last source, the
            // caller then falls back to the random id.
            if ("02:00:00:00:00:00".equals(macAddress)) {
                macAddress = null;
            }
        } catch (Exception e) {
            LogUtils.logException("DeviceId-getMacAddress-Exception-e>", e);
        }

        return macAddress;
    }

    private static String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    App.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // This one fixed id is discarded like an empty result, so the MAC address is tried
            // next.
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = null;
            }
        } catch (Exception e) {
            LogUtils.logException("DeviceId-getAndroidId-Exception-e>", e);
        }
        return androidId;
    }
}
