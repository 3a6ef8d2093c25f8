// Stand-in for the unserved cn.blankapp library, written from the app's callers: fills the
// @ViewById fields of an object's whole class chain from a view tree.
package cn.blankapp.annotation;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewInjector {

    private ViewInjector() {
    }

    /** Sets each @ViewById field of target to root.findViewById(id), null when the id is absent. */
    public static void inject(Object target, View root) {
        if (root == null)
            return;
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewById viewById = field.getAnnotation(ViewById.class);
                if (viewById == null)
                    continue;
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(viewById.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
