/*
 * Gives one shared instance whose parse turns a JsonElement into an object of the given class,
 * using the shared Gson.
 */
package cn.galtadex.cupid.android.common;

import com.google.gson.JsonElement;

/**
 * Maps an already parsed JSON tree to a class, with the socket's Gson (GsonHolder).
 */
public class JsonHelper {
    public static final JsonHelper parser = new JsonHelper();

    private JsonHelper() {
    }

    public <T> T parse(JsonElement json, Class<T> cls) {
        return GsonHolder.gson.fromJson(json, cls);
    }
}
