// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok): what a GET answers to.
package com.syrotro.ecs.android.framewrok.net.listener;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseListener<T> {
    /** Reads the answer body; runs off the main thread. */
    public abstract T parse(InputStream body) throws IOException;

    public abstract void onSuccess(T response);

    public abstract void onFailure(Exception e);
}
