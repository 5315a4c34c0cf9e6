/*
 * Holds the login credentials and the optional SDK function config that the module's init call
 * maps from the JavaScript payload; token and oauthCode are handed straight to the SDK init.
 */
package com.syrotro.ecs.plugin.meeting;

import cn.norvavio.yun.meetingsdk.KMeetingInitConfig;

import java.io.Serializable;

public class MeetingInitPayload implements Serializable {
    private String token;
    private String oauthCode;

    private KMeetingInitConfig.KMeetingFunctionConfig config;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOauthCode() {
        return oauthCode;
    }

    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public KMeetingInitConfig.KMeetingFunctionConfig getConfig() {
        return config;
    }

    public void setConfig(KMeetingInitConfig.KMeetingFunctionConfig config) {
        this.config = config;
    }

    // 凭据不直接输出，避免写入日志
    @Override
    public String toString() {
        // The config field is left out; a null credential prints as null, while any set value,
        // even an empty string, prints as ***.
        return "MeetingPayload{" +
                "token='" + (token == null ? null : "***") + '\'' +
                ", oauthCode='" + (oauthCode == null ? null : "***") + '\'' +
                '}';
    }
}
