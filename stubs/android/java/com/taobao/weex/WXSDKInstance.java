// Stand-in for the Weex runtime (com.taobao.weex): one JS page. It makes the page's module instances, runs a JS
// module call on a registered module through its @JSMethod, and hands each answer to the page.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXSDKInstance {
    /** Where the page shows what comes back from a call: callback results and errors. */
    public interface Answers {
        void show(String line);
    }

    private final Context context;
    private final Map<String, WXModule> modules = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService jsThread = Executors.newSingleThreadExecutor();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Calls moduleName.methodName with one JSON argument (null when empty), as JS does: the argument fills the
     * method's first non-callback parameter, each JSCallback parameter gets a callback that shows its answers.
     */
    public void callModule(String moduleName, String methodName, String jsonArg, Answers answers) {
        if (moduleName == null || moduleName.isEmpty()) {
            show(answers, "error: no module name");
            return;
        }
        Class<? extends WXModule> moduleClass = WXSDKEngine.modules.get(moduleName);
        if (moduleClass == null) {
            show(answers, "error: no module " + moduleName);
            return;
        }
        Method method = null;
        for (Method m : moduleClass.getMethods()) {
            // Only the Java method name is matched, whereas Weex's @JSMethod can also give the
            // method a different JS name through alias, which this stub's annotation lacks.
            if (m.getName().equals(methodName) && m.isAnnotationPresent(JSMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            show(answers, "error: no method " + methodName + " in module " + moduleName);
            return;
        }
        Object arg = null;
        if (jsonArg != null && !jsonArg.trim().isEmpty()) {
            try {
                arg = JSON.parse(jsonArg);
            } catch (RuntimeException e) {
                show(answers, "error: bad JSON: " + e.getMessage());
                return;
            }
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean argUsed = false;
        // Only the first non-callback parameter gets the argument and any others stay null,
        // whereas Weex fills the parameters in order from the array of arguments JS sends.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                args[i] = newCallback(answers);
            } else if (!argUsed && arg != null) {
                args[i] = types[i].isInstance(arg) ? arg : JSON.parseObject(jsonArg, types[i]);
                argUsed = true;
            }
        }
        Method target = method;
        Runnable call = () -> {
            try {
                target.invoke(module(moduleName, moduleClass), args);
            } catch (InvocationTargetException e) {
                show(answers, "error: " + e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                show(answers, "error: " + e);
            }
        };
        if (method.getAnnotation(JSMethod.class).uiThread()) {
            mainHandler.post(call);
        } else {
            jsThread.execute(call);
        }
    }

    private synchronized WXModule module(String name, Class<? extends WXModule> moduleClass)
            throws ReflectiveOperationException {
        WXModule module = modules.get(name);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    private JSCallback newCallback(Answers answers) {
        return new JSCallback() {
            private boolean released;

            @Override
            public void invoke(Object data) {
                answer(data, false);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer(data, true);
            }

            private synchronized void answer(Object data, boolean keepAlive) {
                if (!released) {
                    released = !keepAlive;
                    show(answers, "callback: " + JSON.toJSONString(data));
                }
            }
        };
    }

    private void show(Answers answers, String line) {
        mainHandler.post(() -> answers.show(line));
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public synchronized void onActivityResume() {
        for (WXModule module : modules.values()) {
            module.onActivityResume();
        }
    }

    public synchronized void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
        jsThread.shutdown();
    }
}
