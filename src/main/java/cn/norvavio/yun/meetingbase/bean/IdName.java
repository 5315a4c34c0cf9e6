package cn.norvavio.yun.meetingbase.bean;

/**
 * An id with its display name (list options, permissions).
 */
public class IdName {
    public int id;
    public String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
