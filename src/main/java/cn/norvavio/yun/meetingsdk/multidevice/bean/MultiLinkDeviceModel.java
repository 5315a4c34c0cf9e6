package cn.norvavio.yun.meetingsdk.multidevice.bean;

import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

/**
 * The devices one account has in a meeting. A device's kind is a number for lists and their
 * order: 1 pad, 2 phone, 3 pc, 4 tv, 0 unknown.
 */
public class MultiLinkDeviceModel {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PAD = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_PC = 3;
    public static final int TYPE_TV = 4;

    /** The kind number of a device type as the meeting server names it ("pad", "phone", "pc", "tv"). */
    public static int getDeviceType(String deviceType) {
        if (deviceType == null) {
            return TYPE_UNKNOWN;
        }
        switch (deviceType) {
            case "pad":
                return TYPE_PAD;
            case "phone":
                return TYPE_PHONE;
            case "pc":
                return TYPE_PC;
            case "tv":
                return TYPE_TV;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** One linked device: its type and name, and whether it carries the account's audio or camera. */
    public static class DeviceInfo {
        public String deviceType;
        public String deviceName;
        public boolean isAudioUsed;
        public boolean isCameraUsed;

        public String getDeviceName() {
            return deviceName;
        }

        /** The device type's logo, 0 for an unknown type. */
        public int getTypeLogo() {
            return MeetingBusinessUtil.getTypeLogoWithBg(deviceType);
        }
    }
}
