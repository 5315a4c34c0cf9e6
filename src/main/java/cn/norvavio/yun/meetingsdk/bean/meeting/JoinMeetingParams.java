/*
 * Builds a join request. The access code is kept outside the body, while each setter puts one
 * snake_case key into the body map and returns this, so calls chain in any order. A key is present
 * only if its setter ran, and calling a setter twice overwrites it.
 */
package cn.norvavio.yun.meetingsdk.bean.meeting;

import java.util.HashMap;
import java.util.Map;

/**
 * What a device sends to join a meeting, built in a chain of setters.
 */
public class JoinMeetingParams {
    private String accessCode;
    private final Map<String, Object> params = new HashMap<>();

    public JoinMeetingParams setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public JoinMeetingParams setDeviceID(String deviceID) {
        params.put("device_id", deviceID);
        return this;
    }

    public JoinMeetingParams setDeviceName(String deviceName) {
        params.put("device_name", deviceName);
        return this;
    }

    public JoinMeetingParams setSupportMultiDevice(boolean support) {
        params.put("support_multi_device", support);
        return this;
    }

    public JoinMeetingParams setShouldDevicePrompt(boolean prompt) {
        params.put("should_device_prompt", prompt);
        return this;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /** The request body. */
    public Map<String, Object> getParams() {
        return params;
    }
}
