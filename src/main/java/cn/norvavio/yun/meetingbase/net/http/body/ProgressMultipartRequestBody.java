/*
 * Wraps a built MultipartBody, taking its type and length from it. writeTo passes the body's bytes
 * through a counting sink that reports progress to the listener set on the Builder.
 */
package cn.norvavio.yun.meetingbase.net.http.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart body that reports upload progress while OkHttp writes it.
 */
public class ProgressMultipartRequestBody extends RequestBody {

    public interface ProgressListener {
        /**
         * @param progress      whole percent written
         * @param currentLength bytes written so far
         * @param totalLength   bytes of the whole body
         */
        void onProgress(int progress, long currentLength, long totalLength);
    }

    private final MultipartBody body;
    private final ProgressListener listener;

    private ProgressMultipartRequestBody(MultipartBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // total is the multipart length; when it is 0 or unknown (-1), progress stays 0 while the
        // byte count still grows.
        final long total = contentLength();
        // Each writeTo call gets a new counting sink, so a body written twice starts counting from
        // zero again.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;
            // Starts at -1 so the first write reports even 0 percent.
            private int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Whole percent rounded down, reported only when it changes; e.g. 1,500 of 2,000
                // bytes gives 75.
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                if (listener != null && progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(progress, written, total);
                }
            }
        });
        body.writeTo(counting);
        // Flushes the buffered wrapper so that every byte, and the final progress report, reaches
        // the real sink before writeTo returns.
        counting.flush();
    }

    public static class Builder {
        private final MultipartBody.Builder builder = new MultipartBody.Builder();
        private ProgressListener listener;

        /**
         * MultipartBody.Builder defaults to multipart/mixed, so form uploads need
         * MultipartBody.FORM here.
         */
        public Builder setType(MediaType type) {
            builder.setType(type);
            return this;
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            builder.addFormDataPart(name, filename, body);
            return this;
        }

        public Builder addProgressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public ProgressMultipartRequestBody build() {
            return new ProgressMultipartRequestBody(builder.build(), listener);
        }
    }
}
