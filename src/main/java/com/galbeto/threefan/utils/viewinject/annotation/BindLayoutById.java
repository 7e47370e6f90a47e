/*
 * Names a layout resource for a class; InjectViewUtils looks it up by name and calls the class's
 * public setContentView(int) with it.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据layout名称绑定layout（根据包名获取）
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BindLayoutById {

    String layoutId();
}
