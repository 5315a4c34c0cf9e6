/*
 * A RequestParams with no added fields; only the type differs.
 */
package cn.norvavio.yun.meetingbase.net.http.params;

public class PostParams extends RequestParams {
}
