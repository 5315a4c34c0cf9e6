// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok): what a GET answers to.
package com.syrotro.ecs.android.framewrok.net.listener;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseListener<T> {
    /** Reads the answer body; runs off the main thread. */
    public abstract T parse(InputStream body) throws IOException;

    /** Reads the answer body, length bytes long (-1 when unknown); runs off the main thread. */
    public T parse(InputStream body, long length) throws IOException {
        return parse(body);
    }

    /** Runs on the main thread once the answer is in, before onSuccess or onFailure. */
    public void onEnd() {
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(Exception e);
}
