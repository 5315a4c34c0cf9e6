package cn.norvavio.yun.meetingbase.bean;

/**
 * Server answer: error_code 0 is success, else error_msg says why; data is the payload.
 */
public class BaseCommonResult<T> {
    public int code;
    public int error_code;
    public String error_msg;
    public T data;
}
