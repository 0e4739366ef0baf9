/*
 * Parses a JSON string once and extracts values by dotted path, converting the target node with a
 * shared Gson instance. find walks the path through findNode and decides at each step whether the
 * child must be an object or an array from the type of the following segment; only the last
 * segment is converted to the requested type. The static helpers serialize and deserialize with
 * the same Gson.
 */
package cn.galtadex.cupid.android.common.net;

import android.text.TextUtils;

import cn.galtadex.cupid.android.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Json 查找器: 按以 "." 分隔的路径在 Json 中查找节点, 并用 Gson 解析为指定类型
 * 路径为空时直接解析整个 Json, 数组下标写作 [n]
 *
 * @use
 * JsonFinder parser = new JsonFinder(json);
 * parser.find("name", String.class)
 * parser.find("data.username", String.class)
 * parser.find("data.items.[0]", Item.class)
 */
public class JsonFinder {

    /**
     * Only fields with none of private, protected or static are read or written, so model classes
     * must expose public or package-private fields to round-trip.
     */
    private static Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC)
            .create();

    public static Gson getGson() {
        return gson;
    }

    private JsonElement root;    // Json的结构

    public JsonFinder(String json) {
        // 构建Json的结构
        JsonParser parser = new JsonParser(); // Json的解析类对象
        // Malformed JSON throws here, which HttpClient catches and reports as a parse error.
        root = parser.parse(json);
    }

    public <T> T find(String path, Type type) {
        T t = null;
        JsonElement node = root;

        if (node == null) {
            return null;
        }

        // An empty path converts the whole root. Example: data.items.[0] becomes [data, items, 0];
        // data is fetched as an object because items is a string, items as an array because 0 is
        // an int, then element 0 is converted to type.
        Object[] tags = parsePath(path);
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                Object tag = tags[i];
                Object next = ((i < tags.length - 1) ? tags[i + 1] : null);

                if (next == null) {
                    t = findNode(node, tag, type);
                    break;
                } else {
                    if (next instanceof String) {
                        node = findNode(node, tag, JsonObject.class);
                    } else {
                        node = findNode(node, tag, JsonArray.class);
                    }
                }
            }
        } else {
            t = gson.fromJson(node, type);
        }
        return t;
    }

    private <T> T findNode(JsonElement node, Object tag, Type cls) {
        if (tag instanceof String) {
            if (cls.equals(JsonArray.class)) {
                // Intermediate steps return the raw container; a missing key gives null, and the
                // next step then fails on it.
                return (T) node.getAsJsonObject().getAsJsonArray((String) tag);
            } else if (cls.equals(JsonObject.class)) {
                return (T) node.getAsJsonObject().getAsJsonObject((String) tag);
            } else {
                // A missing key makes get return null, which Gson converts to null instead of
                // throwing.
                return gson.fromJson(node.getAsJsonObject().get((String) tag), cls);
            }
        } else {
            if (cls.equals(JsonArray.class)) {
                // An index out of range throws from JsonArray.get.
                return (T) node.getAsJsonArray().get((int) tag).getAsJsonArray();
            } else if (cls.equals(JsonObject.class)) {
                return (T) node.getAsJsonArray().get((int) tag).getAsJsonObject();
            } else {
                return gson.fromJson(node.getAsJsonArray().get((int) tag), cls);
            }
        }
    }

    private Object[] parsePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String[] tags = path.split("\\.");
        Object[] ret = new Object[tags.length];
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            // Only segments written exactly as [digits] become indices; anything else, including a
            // bare number, is treated as an object key.
            if (tag.matches("^\\[\\d+\\]$")) {
                ret[i] = Integer.parseInt(tag.substring(1, tag.length() - 1));
            } else {
                ret[i] = tag;
            }
        }
        return ret;
    }

    /**
     * Null gives an empty string rather than Gson's null literal.
     */
    public static String toJson(Object object) {
        if (object != null) {
            return getGson().toJson(object);
        }
        return "";
    }

    /**
     * Parse failures are logged and return null, so callers see null both for bad input and for a
     * JSON null.
     */
    public static <T> T jsonToBean(String jsonStr, Class<T> cls) {
        T t = null;
        try {
            t = getGson().fromJson(jsonStr, cls);
        } catch (Exception e) {
            LogUtils.logException("JsonFinder-jsonToBean-e>", e);
        }
        return t;
    }


}
