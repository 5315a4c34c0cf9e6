/*
 * Same fields as RequestParams; nothing but its class is new.
 */
package cn.norvavio.yun.meetingbase.net.http.params;

public class PutParams extends RequestParams {
}
