/*
 * Adds no fields to RequestParams; only its class tells it apart.
 */
package cn.norvavio.yun.meetingbase.net.http.params;

public class DeleteParams extends RequestParams {
}
