/*
 * Single-method callback that receives one value of type T.
 */
package cn.norvavio.yun.meetingbase.common.iInterface;

public interface CommonCallback<T> {
    void run(T t);
}
