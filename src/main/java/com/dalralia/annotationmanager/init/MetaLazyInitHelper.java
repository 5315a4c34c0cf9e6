/*
 * Registers services at runtime from JSON description files. doInit enumerates every resource at
 * META-INF/m_services/ visible to the system class loader and parses each one into a list of
 * ServiceBean. Each bean's interface, key, implementation class and singleton flag is then handed
 * to MServiceLoader.put. Lookup and parse errors are logged rather than thrown.
 */
package com.dalralia.annotationmanager.init;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalralia.annotation.bean.ServiceBean;
import com.dalralia.annotation.utils.ServicesFiles;
import com.dalralia.annotationmanager.service.MServiceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * 初始化帮助类
 *
 */
public class MetaLazyInitHelper extends LazyInitHelper {

    private static final String TAG = "MetaLazyInitHelper";

    public MetaLazyInitHelper(String logTag) {
        super(logTag);
    }

    private void injectServiceBean(List<ServiceBean> services) {
        // A null or empty list does nothing, which covers the null that parse can return.
        if (services != null && services.size() != 0) {
            Log.d(TAG, "injectServiceBean : " + Arrays.deepToString(services.toArray()));
            for (ServiceBean bean : services) {
                if (bean != null) {
                    try {
                        // Both names must resolve. If either class is missing, that bean is logged
                        // and skipped while the loop continues.
                        Class interClazz = Class.forName(bean.getInterfaceName());
                        Class instClazz = Class.forName(bean.getImpName());
                        // 注入服务
                        MServiceLoader.put(interClazz, bean.getSearchKey(), instClazz, bean.isSingleton());
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, "injectServiceBean : ClassNotFoundException ", e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 懒加载服务类,查找所有的m_service文件
     *
     * @return 始终为true
     */
    private boolean lookUpAllServices() {
        String PREFIX = "META-INF/m_services/";
        try {
            // Each URL found is read as one JSON file. An exception escaping parse or injection
            // ends the loop, so any remaining URLs go unprocessed.
            Enumeration<URL> configs = ClassLoader.getSystemResources(PREFIX);
            while (configs.hasMoreElements()) {
                List<ServiceBean> services = parse(configs.nextElement());
                injectServiceBean(services);
            }
        } catch (Exception x) {
            x.printStackTrace();
            Log.e(TAG, "Error locating configuration files", x);
        }
        // The result is always true, and doInit ignores it.
        return true;
    }

    private List<ServiceBean> parse(URL url) {
        // Starting with an empty list means a failed open returns empty, though a completed read
        // can still return null.
        List<ServiceBean> names = new ArrayList<>();

        InputStream inStream = null;
        try {
            inStream = url.openStream();
            names = ServicesFiles.readJsonServiceFile(inStream, new TypeToken<ArrayList<ServiceBean>>() {
            });
        } catch (IOException x) {
            Log.e(TAG, "Error reading configuration file", x);
        } finally {
            try {
                if (inStream != null) inStream.close();
            } catch (IOException y) {
                Log.e(TAG, "Error closing configuration file", y);
            }
        }
        return names;
    }

    @Override
    public void doInit() {
        lookUpAllServices();
    }
}
