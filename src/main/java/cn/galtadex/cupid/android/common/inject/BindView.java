package cn.galtadex.cupid.android.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bind a field to a view ID, or a class to a layout ID.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface BindView {
    /**
     * ID to which the view should be bound.
     */

    int value() default -1;
}
