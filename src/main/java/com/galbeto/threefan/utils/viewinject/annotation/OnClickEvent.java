/*
 * Binds a method as the onClick callback of a View.OnClickListener on every view listed in ids;
 * each id is paired by index with parentIds, defaulting to an empty parent.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置控件id的onclick对应的method
 */
@EventBase(listenerSetter = "setOnClickListener", listenerType = View.OnClickListener.class,
        methodName = "onClick")
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnClickEvent {

    String[] ids();

    String[] parentIds() default {""};
}
