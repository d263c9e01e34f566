package com.prirono.android.client;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties class.
 */
public final class SystemPropertiesReflection {

    private SystemPropertiesReflection() {
    }

    /**
     * The property's value, or null when it cannot be read; a key the platform refuses gives
     * IllegalArgumentException.
     */
    public static String get(Context context, String key) throws IllegalArgumentException {
        try {
            Class<?> props = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? null : value;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e.getCause();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
