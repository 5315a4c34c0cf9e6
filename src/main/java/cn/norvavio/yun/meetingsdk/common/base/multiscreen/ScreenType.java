package cn.norvavio.yun.meetingsdk.common.base.multiscreen;

/**
 * The layout family a screen is built for.
 */
public enum ScreenType {
    PHONE,
    PAD
}
