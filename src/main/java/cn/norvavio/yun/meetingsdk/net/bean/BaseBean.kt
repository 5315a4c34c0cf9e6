/*
 * Holds a generic HTTP response: a numeric result code, its description and message, and an
 * optional typed payload, along with the success checks required by BaseHttpBox.
 */
package cn.norvavio.yun.meetingsdk.net.bean

open class BaseBean<T>(
    /**
     * 0: 成功
     * 1: 参数错误。
     * 2: 签名不匹配。
     * 3: 超出权限
     * 4: 禁止访问
     */
    var code: Int = REQUEST_SUCCESS,
    var code_desc: String? = null,
    var msg: String? = null,
    var data: T? = null
) : BaseHttpBox() {
    companion object Code {
        const val REQUEST_SUCCESS = 0
        const val INVALID_ARGUMENT = 1
        const val SIGNATURE_MISMATCH = 2
        const val PERMISSION_DENIED = 3
        const val FORBIDDEN = 4
        const val USER_NOT_LOGIN = 200
        const val RTC_USER_KILLED = 400
    }

    /**
     * isRec needs a payload as well as code 0, while isSuccess accepts code 0 even when data is
     * null.
     */
    override fun isRec(): Boolean {
        return code == REQUEST_SUCCESS && this.data != null
    }

    override fun isSuccess(): Boolean {
        return code == REQUEST_SUCCESS
    }
}
