package com.dalralia.annotation.bean;

/**
 * One registered implementation: its key, its class, and whether one shared instance is used.
 */
public class ServiceImpl<T> {
    private final String key;
    private final Class<T> implementationClazz;
    private final boolean singleton;

    public ServiceImpl(String key, Class<T> implementationClazz, boolean singleton) {
        this.key = key;
        this.implementationClazz = implementationClazz;
        this.singleton = singleton;
    }

    public String getKey() {
        return key;
    }

    public Class<T> getImplementationClazz() {
        return implementationClazz;
    }

    public boolean isSingleton() {
        return singleton;
    }
}
