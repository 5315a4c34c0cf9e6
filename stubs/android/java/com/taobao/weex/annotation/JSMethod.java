// Stand-in for the Weex runtime (com.taobao.weex), which no registry serves: marks a module method callable from JS.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** true: the call runs on the main thread; false: on the JS thread. */
    boolean uiThread() default true;
}
