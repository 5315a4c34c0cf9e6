package cn.norvavio.yun.meetingbase.bean;

/**
 * Server answer without payload: error_code 0 is success.
 */
public class CommonResultV2 {
    public int error_code;
    public String error_msg;
}
