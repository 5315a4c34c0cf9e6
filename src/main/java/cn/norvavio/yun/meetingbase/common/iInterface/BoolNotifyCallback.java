package cn.norvavio.yun.meetingbase.common.iInterface;

/**
 * success returns whether the value was taken.
 */
public interface BoolNotifyCallback<T> {
    boolean success(T data);

    default boolean failed(T data) {
        return false;
    }
}
