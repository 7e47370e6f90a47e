/*
 * Binds a method to RadioGroup.OnCheckedChangeListener.onCheckedChanged for each id in ids; with
 * the default parentIds of one empty string, every id gets an empty parent, since indexes past its
 * end also fall back to empty.
 */
package com.galbeto.threefan.utils.viewinject.annotation;

import android.widget.RadioGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置控件id的radiogroup的onCheckedChanged对应的method
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@EventBase(listenerSetter = "setOnCheckedChangeListener", listenerType = RadioGroup.OnCheckedChangeListener.class,
        methodName = "onCheckedChanged")
public @interface OnRadioGroupCheckedChangeEvent {

    String[] ids();

    String[] parentIds() default {""};
}
