/*
 * Checks by recursion over superclasses and interfaces whether one class equals or inherits from
 * another. A null argument gives false, which also ends the climb once getSuperclass runs out.
 */
package cn.galtadex.cupid.android.utils;

public class ClassUtil {
    public static boolean isSubtypeOf(Class cls1, Class cls2) {
        if (cls1 == null || cls2 == null) {
            return false;
        }

        if (!cls1.equals(cls2)) {
            if (!isSubtypeOf(cls1.getSuperclass(), cls2)) {
                Class[] interfaces = cls1.getInterfaces();

                for (Class cls : interfaces) {
                    if (isSubtypeOf(cls, cls2)) {
                        return true;
                    }
                }

                return false;
            }
        }

        return true;
    }
}
