/*
 * Caches one object per class name, made by calling that class's public static getInstance through
 * reflection. The method is synchronized, so two threads asking for the same name get the same
 * object.
 */
package com.qd.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance of each API class, looked up by class name.
 */
public class MyApi {
    private static final MyApi INSTANCE = new MyApi();
    private final Map<String, Object> apis = new HashMap<>();

    public static MyApi getInstance() {
        return INSTANCE;
    }

    public synchronized Object getApi(String className) {
        Object api = apis.get(className);
        // A null from getInstance is not stored, so the next lookup calls getInstance again.
        if (api == null) {
            try {
                api = Class.forName(className).getMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException e) {
                // The class name becomes the message, and the reflective failure is kept as the
                // cause.
                throw new IllegalArgumentException(className, e);
            }
            apis.put(className, api);
        }
        return api;
    }
}
