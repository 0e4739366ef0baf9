/*
 * Binds views to annotated members by reflection. A class-level BindView names the layout to
 * inflate, a field-level BindView names the view id to assign, and OnClick names the view ids
 * whose clicks call the method. inject resolves a context and a root view from the target (a View,
 * Activity or Dialog, otherwise the top activity), then injects fields and binds clicks against
 * that root. inflate does the same for a fragment-style object under a given container. Only
 * members declared directly on the target's class are processed, and reflection errors are printed
 * rather than thrown.
 */
package cn.galtadex.cupid.android.common.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.utils.ClassUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Injects views into annotated fields and binds annotated methods to view clicks.
 */
public class ViewInjector {
    /**
     * Initialize the specified obj. The obj could be a view, an activity or a dialog.
     *
     * @return The top level view of the content view.
     */
    public static View inject(Object obj) {
        View root = findContentView(obj);
        injectInto(obj, root);
        return root;
    }

    /**
     * By annotation in the fragment, return the content view. Meanwhile, inject into the fragment view.
     */
    public static View inflate(Object frag, ViewGroup container, boolean attach) {
        boolean injectToRoot = false;
        BindView bindView = findAnnotation(BindView.class, frag.getClass().getDeclaredAnnotations());
        View root = null;
        // Without a class-level BindView, nothing is inflated or injected and null is returned.
        if (bindView != null) {
            // Inflates with the application context from App, not the container's context.
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            injectToRoot = true;
            root = inflater.inflate(bindView.value(), container, attach);
        }
        if (injectToRoot) {
            injectFields(frag, root);
            bindClicks(frag, root);
        }
        return root;
    }

    /**
     * Inject all into the target.
     */
    public static void injectInto(Object target, View source) {
        injectFields(target, source);
        bindClicks(target, source);
    }

    /**
     * 根据注解的内容，找到layout。如果找不到，就把obj当成是View。
     */
    private static View findContentView(Object target) {
        Context context = resolveContext(target);
        return inflateContent(target, context);
    }

    private static View inflateContent(Object target, Context context) {
        View root = null;
        Integer layoutId = getLayoutId(target);
        if (layoutId != null) {
            ViewGroup container = null;
            // When the target is itself a ViewGroup, the layout is inflated into it. With
            // attachToRoot true, LayoutInflater returns the target, so the target becomes the
            // root. A null parent instead drops the layout root's own layout params.
            if (target instanceof ViewGroup) {
                container = (ViewGroup) target;
            }
            if (null == container) {
                root = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                root = LayoutInflater.from(context).inflate(layoutId, container, true);
            }
        } else {
            // Without a layout, the existing hierarchy is searched instead: the view itself or the
            // window's decor view. Any other kind of target gives null.
            root = resolveDecorView(target);
        }
        return root;
    }

    private static Context resolveContext(Object target) {
        if (target instanceof View) {
            return ((View) target).getContext();
        }
        if (target instanceof Activity) {
            return (Activity) target;
        }

        if (target instanceof Dialog) {
            return ((Dialog) target).getContext();
        }
        // Fallback for targets that are not a View, Activity or Dialog.
        return ActivityStack.getTopActivity();
    }

    private static View resolveDecorView(Object target) {
        if (target instanceof View) {
            return (View) target;
        }
        if (target instanceof Activity) {
            return ((Activity) target).getWindow().getDecorView();
        }
        if (target instanceof Dialog) {
            return ((Dialog) target).getWindow().getDecorView();
        }
        return null;
    }

    /**
     * If the obj's class has the BindView annotation, return the layout resId.
     */
    private static Integer getLayoutId(Object obj) {
        Class<?> clazz = obj.getClass();
        // BindView is not @Inherited, so a subclass of an annotated class gets null here and no
        // layout is inflated.
        BindView bindView = clazz.getAnnotation(BindView.class);
        if (null != bindView) {
            return bindView.value();
        }
        return null;
    }

    /**
     * 利用注解，把布局中的view绑给obj的属性。
     */
    private static void injectFields(Object obj, View root) {
        try {
            Class<?> clazz = obj.getClass();
            // getDeclaredFields skips superclass fields, so annotated fields in a parent class are
            // not injected.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                BindView annotation = findAnnotation(BindView.class, field.getDeclaredAnnotations());
                if (annotation != null) {
                    // A missing id sets the field to null. The whole loop sits inside one try, so
                    // a failure such as a null root or a view of the wrong type stops injection of
                    // the remaining fields.
                    View view = root.findViewById(annotation.value());
                    field.set(obj, view);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 把方法绑定到click事件。
     */
    private static void bindClicks(final Object target, final View source) {
        try {
            Class<?> clazz = target.getClass();
            Method[] methods = clazz.getDeclaredMethods();
            for (final Method method : methods) {
                method.setAccessible(true);
                OnClick annotation = findAnnotation(OnClick.class, method.getDeclaredAnnotations());
                if (annotation != null) {
                    // The default value -1 equals View.NO_ID, for which findViewById returns null,
                    // so such a method is bound to nothing.
                    for (int id : annotation.value()) {
                        View v = source.findViewById(id);
                        if (v != null) {
                            // setOnClickListener replaces any earlier listener. If two methods
                            // name the same id, the one processed last wins, and
                            // getDeclaredMethods has no fixed order.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A method with no parameters is invoked without
                                        // arguments. Any other method gets the clicked view as its
                                        // single argument.
                                        if (method.getParameterTypes().length == 0) {
                                            method.invoke(target);
                                        } else {
                                            method.invoke(target, v);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*
     * Returns the last annotation whose class matches the given type.
     */
    private static <T> T findAnnotation(Class<? extends T> clazz, Annotation[] annotations) {
        T result = null;
        for (Annotation annotation : annotations) {
            if (ClassUtil.isSubtypeOf(annotation.getClass(), clazz)) {
                result = (T) annotation;
            }
        }
        return result;
    }
}
