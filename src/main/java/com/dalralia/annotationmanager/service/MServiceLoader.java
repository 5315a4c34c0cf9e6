package com.dalralia.annotationmanager.service;

import android.content.Context;
import android.util.Log;

import com.dalralia.annotation.bean.ServiceImpl;
import com.dalralia.annotationmanager.factory.ContextFactory;
import com.dalralia.annotationmanager.factory.DefaultFactory;
import com.dalralia.annotationmanager.factory.IFactory;
import com.dalralia.annotationmanager.init.LazyInitHelper;
import com.dalralia.annotationmanager.init.MetaLazyInitHelper;
import com.dalralia.annotationmanager.init.PoetLazyInitHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务加载器 <p/>
 * 用法：<br> 1.得到一个服务加载器：<br> <code>load(IPingService.class)</code><br> 2.通过服务名获取服务类的实例<br>
 * <code>get("global_ping_service")</code><br>
 */
public class MServiceLoader<I> {

    private static final String TAG = "MServiceLoader";

    private final String mInterfaceName;

    /**
     * Maps key to implementation. A later registration under the same key replaces the earlier
     * one.
     */
    private HashMap<String, ServiceImpl> mMap = new HashMap<>();

    private MServiceLoader(Class interfaceClass) {
        // A null interface gives an empty name, which toString shows as "MServiceLoader ()".
        mInterfaceName = interfaceClass == null ? "" : interfaceClass.getName();
    }

    /**
     * Returns null for a null serviceImpl or any creation failure. Singletons come from
     * SingletonPool with the given factory. Other services are built fresh, with DefaultFactory
     * when factory is null.
     */
    private <T extends I> T createInstance( ServiceImpl serviceImpl, IFactory factory) {
        if(serviceImpl == null){
            return null;
        }

        Class<T> implClass = serviceImpl.getImplementationClazz();

        boolean isSingleton = serviceImpl.isSingleton();

        try {
            if (isSingleton) { // 单例服务从单例池获取
                return SingletonPool.get(implClass, factory);
            } else { // 否则，返回一个新的实例
                // 如果没有指定工厂类，就用默认的，否则就用指定的工厂类
                T instance = (factory == null ? DefaultFactory.INSTANCE : factory).create(implClass);
                Log.i(TAG,"[MServiceLoader] create instance: " + (implClass == null ? "null" : implClass) + ", result = " + (instance == null ? "null" : instance));
                return instance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 全局缓存
     */
    private static final Map<Class, MServiceLoader> SERVICES = new HashMap<>();

    /**
     * 懒加载服务类
     */
    private static LazyInitHelper LazyInitHelper = null;

    static {
        // Reads initWay from the generated InitWay class. If that class or field is missing, the
        // exception is logged and no helper is installed, so init() does nothing.
        try {
            Class<?> initClazz = Class.forName("com.dalralia.annotationmanager.generated.service.InitWay");
            Field initWayString = initClazz.getField("initWay");
            String way = null;
            // initWay is read as a static field, so the argument passed to get is ignored.
            if(initWayString.get(initClazz) instanceof String){
                 way = (String) initWayString.get(initClazz);
            }
            if(way == null){
                way = "";
            }
            // Only "meta" (the service files) and "poet" (the generated registrar) install a
            // helper. Any other value, including a non-String or null field, leaves it null.
            switch (way){
                case "meta":
                    LazyInitHelper = new MetaLazyInitHelper(TAG);
                    break;
                case "poet":
                    LazyInitHelper = new PoetLazyInitHelper(TAG);
                    break;
            }
            init();
            Log.i(TAG, "[MServiceLoader] initWay \uff1a" + way);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    private static void init(){
        if(LazyInitHelper != null) LazyInitHelper.lazyInit();
    }

    /**
     * get a ServiceLoader instance for the given interface, cached per class
     * @param clazz
     * @param <S>
     * @return ServiceLoader
     */
    @SuppressWarnings("unchecked")
    public static <S> MServiceLoader<S> load(Class<S> clazz) {
        // Runs on every call; whether registration happens only once is up to
        // LazyInitHelper.lazyInit.
        init();

        // A null class gets the shared empty loader, whose lists are always empty.
        if (clazz == null) {
            return EmptyServiceLoader.INSTANCE;
        }

        MServiceLoader<S> loader;
        // 缓存查找有没有，有就直接使用，没有就新建空的global接口放进去
        if ((loader = SERVICES.get(clazz)) == null) {
            synchronized (SERVICES) {
                loader = SERVICES.get(clazz);
                if (loader == null) {
                    loader = new MServiceLoader<>(clazz);
                    SERVICES.put(clazz, loader);
                }
            }
        }

        return loader;
    }

    @SuppressWarnings("unchecked")
    public static void put(Class interfaceName, String key, Class clazz, boolean singleton) {
        MServiceLoader loader;
        if ((loader = SERVICES.get(interfaceName)) == null) {
            loader = new MServiceLoader(interfaceName);
            SERVICES.put(interfaceName, loader);
        }
        loader.putImpl(key, clazz, singleton);
    }


    private void putImpl(String key, Class clazz, boolean singleton) {
        if (key == null || clazz == null) {
            return;
        }
        mMap.put(key, new ServiceImpl<>(key, clazz, singleton));
    }

    /**
     * Removes stored instance of service type from cache
     * @param clazz
     * @param <S>
     */
    public static <S> void remove(Class<S> clazz) {
        // Only the cached singleton is dropped. The registration stays, so the next get builds a
        // new instance.
        if (clazz == null) {
            return;
        }

        SingletonPool.remove(clazz);
    }

    /**
     * Removes all instance from cache
     */
    public static void removeALl(){
        SingletonPool.removeAll();
    }

    /**
     * Get service instance by service name
     *
     * Note that, load is based on name
     *
     * Duplicate service names may lead to unexpected result
     *
     * @param key unique key of service
     * @return instance
     */
    public <T extends I> T get(String key) {
        // An unknown key gives null.
        ServiceImpl<T> serviceImpl = mMap.get(key);
        return createInstance(serviceImpl, null);
    }

    /**
     * Get service instance by service name
     * @param key
     * @param param
     */
    public <T extends I> T get(String key, Context param){
        ServiceImpl<T> serviceImpl = mMap.get(key);
        return createInstance(serviceImpl, new ContextFactory(param));
    }

    /**
     * Get service instance by service name
     * @param key   unique key of service
     * @param factory       factory to create instance
     * @return instance
     */
    public <T extends I> T get(String key, IFactory factory) {
        ServiceImpl<T> serviceImpl = mMap.get(key);
        return createInstance(serviceImpl, factory);
    }

    /**
     * Get all service instances
     * @return list
     */
    public <T extends I> List<T> getAll() {
        return getAll((IFactory)null);
    }

    /**
     * Get all service instances
     * @param param param for service
     * @return list
     */
    public <T extends I> List<T> getAll(Context param){
        // The same ContextFactory, built once from param, is used for every implementation.
        return getAll(new ContextFactory(param));
    }

    /**
     * Get all service instances
     * @param factory factory to create instance
     * @return list
     */
    public <T extends I> List<T> getAll(IFactory factory) {
        // Order follows HashMap iteration, not registration order. Implementations that fail to
        // create are left out.
        Collection<ServiceImpl> implCollection = mMap.values();
        if (implCollection.isEmpty()) {
            return Collections.emptyList();
        }

        final List<T> instances = new ArrayList<>(implCollection.size());
        T instance;
        for(ServiceImpl serviceImpl : implCollection){
            if ((instance = createInstance(serviceImpl,factory)) != null) {
                instances.add(instance);
            }
        }

        return instances;
    }

    /**
     * Get all registered implementation classes
     * @return list
     */
    public <T extends  I> List<Class<T>> getAllClasses() {
        final List<Class<T>> result = new ArrayList<>(mMap.size());
        for (ServiceImpl serviceImpl : mMap.values()) {
            Class<T> implClass = (Class<T>) serviceImpl.getImplementationClazz();
            if (implClass != null) {
                result.add(implClass);
            }
        }

        return result;
    }

    public <T extends  I> List<T> getAllImpInstance(){
        final List<T> result = new ArrayList<>();
        for (ServiceImpl serviceImpl : mMap.values()) {
            // Goes through get(key) without a factory. Unlike getAll, a null result is added to
            // the list.
            result.add((T) get(serviceImpl.getKey()));
        }
        return result;
    }

    public <T extends I> Class<T> getClass(String key) {
        ServiceImpl serviceImpl = mMap.get(key);
        Class<T> implClass = (Class<T>) serviceImpl.getImplementationClazz();
        return implClass;
    }

    /**
     * Returned by load for a null interface class. Its map stays empty, so get also returns null.
     */
    public static class EmptyServiceLoader extends MServiceLoader {
        public static final MServiceLoader INSTANCE = new EmptyServiceLoader();

        public EmptyServiceLoader() {
            super(null);
        }

        @Override
        public List getAll() {
            return Collections.emptyList();
        }

        @Override
        public List getAll(IFactory factory) {
            return Collections.emptyList();
        }

        @Override
        public List<Class> getAllClasses() {
            return Collections.emptyList();
        }

        @Override
        public String toString() {
            return "EmptyServiceLoader";
        }
    }

    @Override
    public String toString() {
        return TAG + " (" + mInterfaceName + ")";
    }
}
