package cn.norvavio.yun.meetingsdk.bean;

import java.util.Objects;

/**
 * One entry of a menu: its id, the name shown and the code sent for it. Two entries with the same
 * id are the same entry, so a selection made with new MenuBean(id) matches the listed one.
 */
public class MenuBean {
    public int id;
    public String menuName;
    public String menuCode;

    public MenuBean() {
    }

    public MenuBean(int id) {
        this.id = id;
    }

    public MenuBean(int id, String menuName, String menuCode) {
        this.id = id;
        this.menuName = menuName;
        this.menuCode = menuCode;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuBean && ((MenuBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
