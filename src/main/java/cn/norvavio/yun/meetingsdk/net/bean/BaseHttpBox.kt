package cn.norvavio.yun.meetingsdk.net.bean

/**
 * An HTTP answer that says itself whether it succeeded and whether it carries data.
 */
abstract class BaseHttpBox {
    abstract fun isRec(): Boolean

    abstract fun isSuccess(): Boolean
}
