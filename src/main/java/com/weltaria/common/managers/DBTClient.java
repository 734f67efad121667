/*
 * Gives one shared instance per class, made with its no-argument constructor on the first request;
 * because the method is synchronized, concurrent first calls still create only one.
 */
package com.weltaria.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per manager class, made on first request.
 */
public class DBTClient {
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.newInstance();
            } catch (Exception e) {
                // A class without an accessible no-argument constructor fails here on every
                // request, since nothing is stored after a failure.
                throw new IllegalStateException("cannot make manager " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
