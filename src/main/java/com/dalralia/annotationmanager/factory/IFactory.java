package com.dalralia.annotationmanager.factory;

/**
 * Builds an instance of an implementation class.
 */
public interface IFactory {
    <T> T create(Class<T> clazz) throws Exception;
}
