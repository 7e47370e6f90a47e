package com.galbeto.threefan.utils.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event annotation: the view method that installs the listener, the listener interface,
 * and the interface method that calls the annotated handler.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface EventBase {

    String listenerSetter();

    Class<?> listenerType();

    String methodName();
}
