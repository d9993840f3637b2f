// Stand-in for xUtils 2's ViewUtils: sets @ViewInject fields and wires @OnClick methods by view id, through reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        inject(activity, activity, null);
    }

    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static void inject(Object handler, Activity activity, View root) {
        // The runtime class and its app superclasses (generated Foo_ subclasses, BaseActivity subclasses)
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = find(activity, root, viewInject.value());
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    Log.w(TAG, field + " does not take " + view.getClass().getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "cannot set " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = find(activity, root, id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, handler, v));
                    }
                }
            }
        }
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void invoke(Method method, Object handler, View view) {
        try {
            method.invoke(handler, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
