/*
 * Binds a method as onLongClick of a View.OnLongClickListener on each view in ids; a parentIds
 * entry missing at an id's index means that id gets an empty parent.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置控件id的long click对应的method
 */
@EventBase(listenerSetter = "setOnLongClickListener", listenerType = View.OnLongClickListener.class,
        methodName = "onLongClick")
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnLongClickEvent {

    String[] ids();

    String[] parentIds() default {""};
}
