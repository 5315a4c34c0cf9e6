/*
 * Adds nothing to RequestParams; its class alone distinguishes it.
 */
package cn.norvavio.yun.meetingbase.net.http.params;

public class GetParams extends RequestParams {
}
