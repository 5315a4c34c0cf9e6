/*
 * Builds an instance through the declared no-argument constructor, which ContextFactory also falls
 * back to.
 */
package com.dalralia.annotationmanager.factory;

/**
 * Uses the no-argument constructor.
 */
public class DefaultFactory implements IFactory {
    public static final DefaultFactory INSTANCE = new DefaultFactory();

    @Override
    public <T> T create(Class<T> clazz) throws Exception {
        return clazz.getDeclaredConstructor().newInstance();
    }
}
