package cn.norvavio.yun.meetingsdk.bean;

/**
 * The angle (degrees) the phone bar's menu items turn to while the screen stays in portrait.
 */
public class RotateInfo {
    public final float rotate;

    public RotateInfo(float rotate) {
        this.rotate = rotate;
    }

    @Override
    public String toString() {
        return "RotateInfo{rotate=" + rotate + "}";
    }
}
