package com.dalralia.annotationmanager.factory;

import android.content.Context;

/**
 * Uses a (Context) constructor when the class has one, else the no-argument constructor.
 */
public class ContextFactory implements IFactory {
    private final Context context;

    public ContextFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T create(Class<T> clazz) throws Exception {
        try {
            return clazz.getDeclaredConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            return DefaultFactory.INSTANCE.create(clazz);
        }
    }
}
