// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok): a GET answered by a picture.
package com.syrotro.ecs.android.framewrok.net.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapResponseListener extends ResponseListener<Bitmap> {
    @Override
    public Bitmap parse(InputStream body) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(body);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        return bitmap;
    }
}
