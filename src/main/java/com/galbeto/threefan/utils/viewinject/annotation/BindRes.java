/*
 * Marks a field that BindResUtils sets to the id of a resource of this type, named by name or,
 * when name is empty, derived from the field name.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据资源名称和类型绑定资源id
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindRes {

    String type() default "layout";

    String name() default "";
}
