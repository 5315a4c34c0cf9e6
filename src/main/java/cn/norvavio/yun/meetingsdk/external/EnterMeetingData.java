/*
 * Serializable holder of a url, access code and link id plus an EnterMeetingParams; toString
 * prints all four, rendering params through its own toString or as null.
 */
package cn.norvavio.yun.meetingsdk.external;

import java.io.Serializable;

public class EnterMeetingData implements Serializable {
    public String url;
    public String accessCode;
    public String linkId;

    public EnterMeetingParams params;

    @Override
    public String toString() {
        return "EnterMeetingData{" +
                "url='" + url + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", linkId='" + linkId + '\'' +
                ", params=" + params +
                '}';
    }
}
