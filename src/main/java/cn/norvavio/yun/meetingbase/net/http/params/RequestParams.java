/*
 * Plain settings of one request held as public fields with no defaults, so every field, bodyType
 * included, is null or 0 until the caller assigns it.
 */
package cn.norvavio.yun.meetingbase.net.http.params;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RequestParams {

    public enum BodyType {
        JSON,
        URL_ENCODE,
        MULTIPART,
    }

    public String url;
    public Object tag;
    public String hostTag;
    public int what;
    public Map<String, String> heads;
    public Map<String, Object> params;
    public String jsonBody;
    public List<File> files;
    public BodyType bodyType;
    public String downloadFileSavePath;
}
