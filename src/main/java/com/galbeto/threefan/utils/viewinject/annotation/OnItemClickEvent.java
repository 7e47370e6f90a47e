/*
 * Binds a method to AdapterView item clicks through setOnItemClickListener and onItemClick;
 * InjectViewUtils registers it once per entry of ids, using the same-index parentIds entry or an
 * empty string.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import android.widget.AdapterView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置Adapterview item的ItemClick对应的method
 */
@EventBase(listenerSetter = "setOnItemClickListener", listenerType = AdapterView.OnItemClickListener.class,
        methodName = "onItemClick")
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnItemClickEvent {

    String[] ids();

    String[] parentIds() default {""};
}
