package cn.norvavio.yun.meetingbase.bean;

import java.io.Serializable;

/**
 * A choice shown by name and identified by id.
 */
public class IdName implements Serializable {
    public int id;
    public String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
