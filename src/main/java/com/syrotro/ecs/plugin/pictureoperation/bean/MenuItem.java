package com.syrotro.ecs.plugin.pictureoperation.bean;

/**
 * One entry of the picture menu sheet, shown by its name.
 */
public class MenuItem {
    private final String name;

    public MenuItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
