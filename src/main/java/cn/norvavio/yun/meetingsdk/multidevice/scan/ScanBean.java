/*
 * Serializable holder for a scanned code's action, code, protocol and source URL; toString prints
 * all four fields.
 */
package cn.norvavio.yun.meetingsdk.multidevice.scan;

import java.io.Serializable;

/**
 * 扫码信息
 *
 */
public class ScanBean implements Serializable {
    /**
     * Stays "login" unless a caller overwrites it.
     */
    public String action = "login";
    public String code;
    public String protocol;
    public String originalUrl;

    @Override
    public String toString() {
        return "ScanBean{" +
                "action='" + action + '\'' +
                ", code='" + code + '\'' +
                ", protocol='" + protocol + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                '}';
    }
}
