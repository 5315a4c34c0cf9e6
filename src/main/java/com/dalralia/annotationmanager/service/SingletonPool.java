/*
 * Caches one instance per implementation class in a static map behind the class lock, so get,
 * remove and removeAll never overlap and a cached class is built only once.
 */
package com.dalralia.annotationmanager.service;

import com.dalralia.annotationmanager.factory.DefaultFactory;
import com.dalralia.annotationmanager.factory.IFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per implementation class, built by the factory of the first request.
 */
public class SingletonPool {
    private static final Map<Class, Object> POOL = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> clazz, IFactory factory) throws Exception {
        if (clazz == null) {
            return null;
        }
        Object instance = POOL.get(clazz);
        if (instance == null) {
            // With no factory the no-argument constructor is used; a null result is not cached, so
            // the next call tries to build again.
            instance = (factory == null ? DefaultFactory.INSTANCE : factory).create(clazz);
            if (instance != null) {
                POOL.put(clazz, instance);
            }
        }
        return (T) instance;
    }

    public static synchronized void remove(Class clazz) {
        POOL.remove(clazz);
    }

    public static synchronized void removeAll() {
        POOL.clear();
    }
}
