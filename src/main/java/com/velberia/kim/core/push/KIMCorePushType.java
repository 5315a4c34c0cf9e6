package com.velberia.kim.core.push;

/**
 * The push channel a notification came through, by the name its push plug-in reports (the type
 * of its PushToken).
 */
public final class KIMCorePushType {

    public final String name;

    public KIMCorePushType(String name) {
        this.name = name == null ? "" : name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KIMCorePushType && ((KIMCorePushType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "KIMCorePushType(" + name + ")";
    }
}
