package cn.norvavio.yun.meetingsdk.util;

import java.lang.reflect.Field;

import cn.norvavio.yun.meetingbase.util.LogUtil;

/**
 * Reads and writes a field that a class declares, on one of its instances, though the field is
 * private. A field that cannot be reached reads as null and is left as it is.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static Object getValue(Object target, Class<?> declaringClass, String fieldName) {
        try {
            Field field = declaringClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtil.e(TAG, "getValue " + declaringClass.getName() + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    public static void setValue(Object target, Class<?> declaringClass, String fieldName, Object value) {
        try {
            Field field = declaringClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtil.e(TAG, "setValue " + declaringClass.getName() + "." + fieldName + " failed: " + e);
        }
    }
}
