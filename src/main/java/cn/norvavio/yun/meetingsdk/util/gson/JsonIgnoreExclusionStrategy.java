/*
 * Gson asks shouldSkipField about each field; while enabled, holds unwraps the field's declared
 * type through array components and generic type arguments until one equals the ignored type. No
 * class is skipped as a whole, and a disabled strategy skips nothing.
 */
package cn.norvavio.yun.meetingsdk.util.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Leaves out of the JSON, while enabled, every field that holds the given type: a field of that
 * type, an array of it, or a collection of it.
 */
public class JsonIgnoreExclusionStrategy implements ExclusionStrategy {
    private final boolean enabled;
    private final Class<?> ignoredType;

    public JsonIgnoreExclusionStrategy(boolean enabled, Class<?> ignoredType) {
        this.enabled = enabled;
        this.ignoredType = ignoredType;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return enabled && holds(f.getDeclaredType());
    }

    private boolean holds(Type type) {
        // Exact match only: a subclass of the ignored type, or a wildcard such as ? extends Foo,
        // does not count.
        if (type == ignoredType) {
            return true;
        }
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return holds(((Class<?>) type).getComponentType());
        }
        if (type instanceof GenericArrayType) {
            return holds(((GenericArrayType) type).getGenericComponentType());
        }
        if (type instanceof ParameterizedType) {
            // Any argument counts, so with Foo ignored both List<Foo[]> (argument Foo[], component
            // Foo) and Map<String, Foo> are skipped.
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (holds(argument)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
