/*
 * Holds one host's base URL, its encryption flag and URL path.
 */
package cn.norvavio.yun.meeting.common.net.privatization

data class PrivatizationConfigBean(
        var baseUrl: String = "",
        var isEncrypt: Boolean = false,
        var baseUrlPath: String = ""
)
