/*
 * Fills fields marked with BindRes with resource ids. inject starts at the target's runtime class
 * and initResMethod recurses through every superclass, so annotated fields declared anywhere in
 * the hierarchy, private ones included, are set on the same object. A failure on one field is
 * printed and skipped without affecting the others.
 */
package com.galbeto.threefan.utils.viewinject.utils;

import com.galbeto.threefan.utils.StringUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindRes;

import java.lang.reflect.Field;

public class BindResUtils {
    private static BindResUtils mBindResUtils;

    private BindResUtils() {

    }

    public static BindResUtils getInstance() {
        if (mBindResUtils == null) {
            mBindResUtils = new BindResUtils();
        }
        return mBindResUtils;
    }

    /**
     * target must be non-null, since getClass is called on it.
     */
    public void inject(Object target) {
        Class<?> cls = target.getClass();

        if (cls != null) {
            initResMethod(cls, cls.getDeclaredFields(), target);
        }
    }

    private void initResMethod(Class<?> cls, Field[] fields, Object target) {
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                BindRes bindRes = field.getAnnotation(BindRes.class);
                if (bindRes != null) {
                    try {
                        int resId = -1;
                        if (bindRes.name().equals("")) {
                            // An empty name falls back to the field's own name passed through
                            // StringUtils.splitByUpperCase, looked up with the annotation's type.
                            resId = ViewUtils.getResId(StringUtils.splitByUpperCase(field.getName()), bindRes.type());
                        } else {
                            resId = ViewUtils.getResId(bindRes.name(), bindRes.type());
                        }
                        // Only a result other than -1 is written; otherwise the field keeps its
                        // previous value.
                        if (resId != -1) {
                            field.setAccessible(true);
                            field.set(target, resId);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Class<?> superClass = cls.getSuperclass();
        if (superClass != null) {
            initResMethod(superClass, superClass.getDeclaredFields(), target);
        }
    }
}
