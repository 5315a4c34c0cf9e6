package cn.norvavio.yun.meetingbase.bean;

/**
 * Server answer: code 0 is success; data is the payload.
 */
public class CommonResult<T> {
    public int code;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
