/*
 * Plain Serializable holder of three public strings, url, fileId and deviceId, with a toString
 * that quotes each one.
 */
package cn.norvavio.yun.meetingsdk.external;

import java.io.Serializable;

public class CreateMeetingData implements Serializable {
    public String url;
    public String fileId;
    public String deviceId;

    @Override
    public String toString() {
        return "CreateMeetingData{" +
                "url='" + url + '\'' +
                ", fileId='" + fileId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
