/*
 * Marks a field that InjectViewUtils fills with the view found by id, or by the field's own name
 * when id is empty, passing parentId to the finder.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据id绑定view
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindViewById {

    String id() default "";

    String parentId() default "";
}
