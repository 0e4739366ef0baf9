/*
 * Opens the named SharedPreferences file in private mode for this app and returns it as is.
 */
package cn.galtadex.cupid.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description：PreferenceUtils
 */
public class PreferenceUtils {

    /**
     * 获取SharedPreferences内容
     */
    public static SharedPreferences getSharedPreferences(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences;
    }
}
