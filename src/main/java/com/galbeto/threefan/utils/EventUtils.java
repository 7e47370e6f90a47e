package com.galbeto.threefan.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the default EventBus. Registering twice is ignored, as is unregistering an
 * object that is not registered.
 */
public class EventUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
