/*
 * Binds a method to AdapterView item long clicks via setOnItemLongClickListener and
 * onItemLongClick; each id in ids is registered separately, paired with the parentIds entry at its
 * index or with an empty parent.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import android.widget.AdapterView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置Adapterview item的ItemLongClick对应的method
 */
@EventBase(listenerSetter = "setOnItemLongClickListener", listenerType = AdapterView.OnItemLongClickListener.class,
        methodName = "onItemLongClick")
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnItemLongClickEvent {

    String[] ids();

    String[] parentIds() default {""};
}
