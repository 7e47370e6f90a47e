package com.galbeto.threefan.utils.viewinject;

import android.view.View;

import com.galbeto.threefan.utils.ViewFinder;
import com.galbeto.threefan.utils.ViewInjectInfo;
import com.galbeto.threefan.utils.viewinject.annotation.EventBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Installs listeners for the event annotations (OnClickEvent etc.): a proxy of the annotation's
 * listenerType whose methodName calls the handler method with the listener's arguments.
 */
public class EventListenerManager {

    /**
     * A view that is not found is skipped. Failures are printed, as in InjectViewUtils.
     */
    public static void addEventMethod(ViewFinder finder, ViewInjectInfo info, Annotation eventAnnotation,
                                      final Object handler, final Method method) {
        try {
            View view = finder.findViewById((String) info.value, info.parentId);
            if (view == null) {
                return;
            }
            EventBase eventBase = eventAnnotation.annotationType().getAnnotation(EventBase.class);
            final String methodName = eventBase.methodName();
            Class<?> listenerType = eventBase.listenerType();
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            if (m.getDeclaringClass() == Object.class) {
                                return m.invoke(this, args);
                            }
                            return methodName.equals(m.getName()) ? method.invoke(handler, args) : null;
                        }
                    });
            view.getClass().getMethod(eventBase.listenerSetter(), listenerType).invoke(view, listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
