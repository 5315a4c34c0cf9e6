package com.dalralia.annotation.bean;

import java.util.Objects;

/**
 * One entry of a META-INF/m_services JSON file: interface and implementation class names, the
 * search key and the singleton flag. Equal entries are merged when the file is rewritten.
 */
public class ServiceBean {
    private String interfaceName;
    private String impName;
    private String searchKey;
    private boolean singleton;

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getImpName() {
        return impName;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public boolean isSingleton() {
        return singleton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceBean)) return false;
        ServiceBean b = (ServiceBean) o;
        return singleton == b.singleton && Objects.equals(interfaceName, b.interfaceName)
                && Objects.equals(impName, b.impName) && Objects.equals(searchKey, b.searchKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(interfaceName, impName, searchKey, singleton);
    }

    @Override
    public String toString() {
        return "ServiceBean{" + interfaceName + " -> " + impName + ", key=" + searchKey + ", singleton=" + singleton + "}";
    }
}
