/*
 * Turns a ConfigBean into three common limits, a lookup of SDKConfigBean entries keyed by name,
 * and a JSON string of that map. parse is the entry point, and getConfig(key) then reads from the
 * map.
 */
package cn.norvavio.yun.meetingbase.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKConfigData {
    public String configStr = "";
    public Map<String, SDKConfigBean> configMap = null;
    /**
     * These defaults are kept when configBeans or common_configs is null: a limit of 300,
     * permission not disabled, and the join-mute switch on.
     */
    public int meeting_user_count_limit = 300;
    public boolean disable_meeting_permission = false;
    public boolean rtc_join_mute_mic_switch = true;

    public static SDKConfigData parse(ConfigBean configBeans) {
        SDKConfigData sdkConfig = new SDKConfigData();
        try {
            if (configBeans == null) {
                return sdkConfig;
            }
            if (configBeans.common_configs != null) {
                sdkConfig.meeting_user_count_limit = configBeans.common_configs.meeting_user_count_limit;
                sdkConfig.disable_meeting_permission = configBeans.common_configs.disable_meeting_permission;
                sdkConfig.rtc_join_mute_mic_switch = configBeans.common_configs.rtc_join_mute_mic_switch;
            }

            // The cast is unchecked, so if data holds elements of another type, the loop throws
            // ClassCastException. The catch swallows it, which leaves configMap null and configStr
            // empty while any common values already copied are kept.
            List<SDKConfigBean> list = (List<SDKConfigBean>) configBeans.data;
            HashMap<String, SDKConfigBean> hashMap = new HashMap<>();
            if (list != null && list.size() > 0) {
                for (SDKConfigBean configBean : list) {
                    if (configBean == null) {
                        continue;
                    }
                    // Null entries are skipped, and a repeated name keeps the last entry; for
                    // example, entries a then b, both named x, give {x: b}.
                    hashMap.put(configBean.name, configBean);
                }
            }
            sdkConfig.configMap = hashMap;
            sdkConfig.configStr = new Gson().toJson(sdkConfig.configMap);
        } catch (Exception e) {
        }
        return sdkConfig;
    }

    public SDKConfigBean getConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (configMap != null && configMap.containsKey(key)) {
            return configMap.get(key);
        }
        return null;
    }

    public String getConfig() {
        return configStr;
    }

    /**
     * Replaces only configStr and leaves configMap as it was, so getConfig(key) can disagree with
     * getConfig().
     */
    public void setConfig(String configStr) {
        this.configStr = configStr;
    }
}
