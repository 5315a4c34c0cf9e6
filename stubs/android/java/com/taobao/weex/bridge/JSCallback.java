// Stand-in for the Weex runtime (com.taobao.weex): a JS function handed to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers JS once; the callback is released after it. */
    void invoke(Object data);

    /** Answers JS and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
