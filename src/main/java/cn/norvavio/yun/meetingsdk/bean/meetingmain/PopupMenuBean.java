package cn.norvavio.yun.meetingsdk.bean.meetingmain;

/**
 * One row of a popup menu: a title, an optional subtitle under it and what a tap runs. The id
 * names the item and orders the menu, so two beans with one id are the same item.
 */
public class PopupMenuBean {
    public final int id;
    public String title;
    public String subTitle;
    public Runnable runnable;
    /** colour resource of the title; 0 keeps the row's own colour */
    private int titleColor;

    public PopupMenuBean(int id) {
        this.id = id;
    }

    public PopupMenuBean(int id, String title, String subTitle) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PopupMenuBean && ((PopupMenuBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
