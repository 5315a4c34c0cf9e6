/*
 * Mutable holder for one response's what, code, url and text content; every field starts at 0 or
 * null and changes only through its setter, so a reader sees those defaults for anything left
 * unset.
 */
package cn.norvavio.yun.meetingbase.net.http.response;

public class HttpResponse {
    private int what;
    private int code;
    private String url;
    private String content;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
