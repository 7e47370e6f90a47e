/*
 * Binds annotated members of a handler object to views through reflection. Each inject overload
 * wraps its view source in a ViewFinder and calls injectObject, which first applies a
 * BindLayoutById layout via setContentView and then walks the handler's class and its
 * superclasses, subclass first, filling BindViewById and InjectObject fields and registering event
 * methods with EventListenerManager. The walk stops at Object and at the listed framework and base
 * classes, so their own members are not scanned. Failures are printed per field or annotation and
 * do not stop the rest.
 */
package com.galbeto.threefan.utils.viewinject.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.utils.ViewFinder;
import com.galbeto.threefan.utils.ViewInjectInfo;
import com.galbeto.threefan.utils.viewinject.EventListenerManager;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.EventBase;
import com.galbeto.threefan.utils.viewinject.annotation.InjectObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * view注入的类
 */
public class InjectViewUtils {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static InjectViewUtils mInjectViewUtils;
    private Context mContext;

    private InjectViewUtils(Context context) {
        // The context argument is not stored; layout lookups use the ThreeFanApp instance's
        // resources and package name.
        mContext = ThreeFanApp.getInstance();
    }

    public static InjectViewUtils getInstance(Context context) {
        if (mInjectViewUtils == null) {
            mInjectViewUtils = new InjectViewUtils(context);
        }
        return mInjectViewUtils;
    }

    /**
     * One-argument overloads use the view or activity both as the object injected into and as the
     * source of views; two-argument ones inject into handler but search the given view source.
     */
    public void inject(View view) {
        injectObject(view, new ViewFinder(view));
    }

    public void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity));
    }

    public void inject(PreferenceActivity preferenceActivity) {
        injectObject(preferenceActivity, new ViewFinder(preferenceActivity));
    }

    public void inject(Object handler, View view) {
        injectObject(handler, new ViewFinder(view));
    }

    public void inject(Object handler, Activity activity) {
        injectObject(handler, new ViewFinder(activity));
    }

    public void inject(Object handler, PreferenceGroup preferenceGroup) {
        injectObject(handler, new ViewFinder(preferenceGroup));
    }

    public void inject(Object handler, PreferenceActivity preferenceActivity) {
        injectObject(handler, new ViewFinder(preferenceActivity));
    }

    private void injectObject(Object handler, ViewFinder finder) {
        Class<?> handlerType = handler.getClass();

        // 1.注入bind_layout_name，如果存在
        BindLayoutById bindLayout = handlerType
                .getAnnotation(BindLayoutById.class);
        // Because BindLayoutById is @Inherited, a layout named on a superclass also applies to its
        // subclasses.
        if (bindLayout != null) {
            try {
                // getMethod finds only public methods, inherited ones included; without a public
                // setContentView(int) the NoSuchMethodException is printed and views are still
                // injected.
                Method method = handlerType.getMethod("setContentView",
                        int.class);
                int layoutId = mContext.getResources().getIdentifier(
                        bindLayout.layoutId(), "layout", mContext.getPackageName());
                // getIdentifier returns 0 for an unknown name, so a misspelled layout name is
                // skipped without calling setContentView.
                if (layoutId > 0) {
                    method.invoke(handler, layoutId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (e instanceof InvocationTargetException) {
                    // 原类中的throw出来的exception
                    ((InvocationTargetException) e).getTargetException().printStackTrace();
                }
            }
        }

        // 2.注入views
        initFieldsAndMethod(handlerType, handler, finder);
    }

    /**
     * Handles clazz's declared fields, then its declared methods, then recurses into the
     * superclass. For MyActivity extends BaseActivity, MyActivity's members are handled and the
     * next call returns at BaseActivity, so members declared in BaseActivity are never bound.
     */
    public void initFieldsAndMethod(Class<?> clazz, Object handler,
                                    ViewFinder finder) {
        if (clazz == null || clazz == Object.class || clazz == BaseActivity.class || clazz == Activity.class || clazz ==
                BaseFragment.class || clazz == Fragment.class || clazz == android.app.Fragment.class || clazz == ViewGroup.class) {
            return;
        }
        // 2.1注入views
        Field[] fields = clazz.getDeclaredFields();
        // getDeclaredFields includes private fields but not inherited ones, which is why the
        // recursion into the superclass is needed.
        initFields(fields, handler, finder);

        Method[] methods = clazz.getDeclaredMethods();
        initMethod(methods, handler, finder);

        initFieldsAndMethod(clazz.getSuperclass(), handler, finder);
    }

    private void initFields(Field[] fields, Object handler, ViewFinder finder) {
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                // 根据id绑定view
                BindViewById bindView = field.getAnnotation(BindViewById.class);
                if (bindView != null) {
                    try {
                        // An empty id falls back to the field name, so a field btnOk with no id is
                        // looked up as btnOk; parentId is passed as is, empty by default.
                        View view = finder.findViewById(
                                bindView.id().equals("") ? field.getName() : bindView.id(),
                                bindView.parentId());
                        // A view that is not found leaves the field unchanged; a view of the wrong
                        // type makes set throw, which is printed.
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handler, view);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // 注入类
                InjectObject injectObject = field.getAnnotation(InjectObject.class);

                if (injectObject != null) {
                    try {
                        // Class.toString gives e.g. "class com.a.Foo", so the split yields type
                        // "class" and className "com.a.Foo"; interfaces give "interface ..." and
                        // are skipped, not instantiated.
                        String typeStr = field.getType().toString();
                        if (TextUtils.isEmpty(typeStr)) {
                            return;
                        }
                        String type = typeStr.split(" ")[0];
                        String className = typeStr.split(" ")[1];
                        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(className) || !type.equals("class")) {
                            continue;
                        }
                        // Needs an accessible no-arg constructor; any failure, including primitive
                        // types whose text has no space, is printed and the field is left as is.
                        Object instance = Class.forName(className).newInstance();
                        field.setAccessible(true);
                        field.set(handler, instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initMethod(Method[] methods, Object handler, ViewFinder finder) {
        // Every declared method is checked, private ones included, and setAccessible below lets
        // them be invoked.
        for (Method method : methods) {
            // 检测方法上所有的注解
            Annotation[] annotations = method.getDeclaredAnnotations();
            if (annotations != null && annotations.length > 0) {
                for (Annotation annotation : annotations) {
                    Class<?> annType = annotation.annotationType();

                    // 检测该注解是否有绑定eventType
                    EventBase eventBase = annType.getAnnotation(EventBase.class);
                    // Only annotations whose own type carries EventBase, such as OnClickEvent, are
                    // treated as event bindings; other annotations on the method are ignored.
                    if (eventBase != null) {
                        method.setAccessible(true);
                        try {
                            // ids is required: without it getDeclaredMethod throws and the whole
                            // annotation is skipped; parentIds is optional and a failed lookup is
                            // only printed.
                            Method idsMethod = annType.getDeclaredMethod("ids");
                            Method parentIds = null;
                            try {
                                parentIds = annType.getDeclaredMethod("parentIds");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // 获取id值数组
                            Object idsValues = null;
                            if (idsMethod != null) {
                                idsValues = idsMethod.invoke(annotation);
                            }

                            // 获取parentId值数组
                            Object parentIdsValues = null;
                            if (parentIds != null) {
                                parentIdsValues = parentIds.invoke(annotation);
                            }
                            // parentIds may be shorter than ids, and missing entries become empty.
                            // With ids {"ok","cancel"} and parentIds {"bar"}, parentIdLength is 1,
                            // so ok gets "bar" and cancel gets "" because 1 > 1 fails.
                            int parentIdLength = parentIdsValues == null ? 0 : Array.getLength(parentIdsValues);
                            int length = Array.getLength(idsValues);
                            String parentId = "";
                            for (int i = 0; i < length; i++) {
                                // A new ViewInjectInfo is built per id, so each view gets its own
                                // registration pointing at the same handler method.
                                ViewInjectInfo info = new ViewInjectInfo();
                                info.value = Array.get(idsValues, i);
                                parentId = parentIdLength > i ? (String) Array.get(parentIdsValues, i) : "";
                                info.parentId = parentId;
                                EventListenerManager.addEventMethod(finder, info, annotation, handler, method);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
