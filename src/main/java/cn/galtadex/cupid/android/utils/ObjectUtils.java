/*
 * Checks emptiness for any object by testing, in order, for null, text, a collection, a map and an
 * array. Any other object, such as the Integer 0, counts as not empty.
 */
package cn.galtadex.cupid.android.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判空工具
 */
public class ObjectUtils {

    /**
     * True for null, an empty text, an empty collection or map, and an empty array. Blank text
     * such as " " is not empty, so callers trim first.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            // Array.getLength works for primitive arrays too, so new int[0] and new String[0] are
            // both empty.
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
