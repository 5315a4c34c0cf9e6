package cn.norvavio.yun.meetingsdk.multidevice.bean;

/**
 * The code a PC or TV shows for joining its meeting from this phone: {type, device, id, code},
 * where id is the account signed in there and code the meeting's code.
 */
public class DeviceScanBean {
    public String type;
    public int device;
    public String id;
    public String code;
}
