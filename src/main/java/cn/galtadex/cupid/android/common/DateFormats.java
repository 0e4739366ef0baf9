/*
 * Shared Gson that reads and writes Date fields as "yyyy-MM-dd HH:mm:ss".
 */
package cn.galtadex.cupid.android.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public interface DateFormats {
    public static final Gson dateTimeFormat = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
}
