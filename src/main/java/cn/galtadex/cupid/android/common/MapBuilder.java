/*
 * Builds a String map from alternating key and value arguments. Example: buildMap("a", 1, "b",
 * null) gives a="1" and b="". An odd count throws IllegalArgumentException, no arguments give an
 * empty map, and a later duplicate key overwrites the earlier one.
 */
package cn.galtadex.cupid.android.common;

import java.util.HashMap;

public abstract class MapBuilder {

    public static HashMap<String, String> buildMap(Object... objs) {
        if (objs != null && objs.length % 2 != 0) {
            throw new IllegalArgumentException("param error");
        }
        HashMap<String, String> map = new HashMap<>();
        if (objs != null) {
            for (int i = 0; i < objs.length; i += 2) {
                Object val = objs[i + 1];
                map.put(objs[i].toString(), val == null ? "" : val.toString());
            }
        }
        finishMap(map);
        return map;
    }

    private static void finishMap(HashMap<String, String> map) {
    }

}
