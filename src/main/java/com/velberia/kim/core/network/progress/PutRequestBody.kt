package com.velberia.kim.core.network.progress

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.InputStream

/**
 * Sends size bytes read from the stream (one part of a file). Each report gives the bytes of that
 * write alone, so a caller sums them; done is set with the last one. A stream that can be reset
 * is read again from its start when the body is written again (a retried request).
 */
class PutRequestBody(
    private val mediaType: MediaType?,
    private val stream: InputStream,
    private val size: Long,
    private val listener: ProgressListener,
) : RequestBody() {

    private var written = false

    init {
        if (stream.markSupported()) {
            stream.mark(Int.MAX_VALUE)
        }
    }

    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = size

    override fun writeTo(sink: okio.BufferedSink) {
        if (written && stream.markSupported()) {
            stream.reset()
        }
        written = true
        val buffer = ByteArray(8192)
        var sent = 0L
        stream.use { input ->
            while (sent < size) {
                val n = input.read(buffer, 0, minOf(buffer.size.toLong(), size - sent).toInt())
                if (n < 0) {
                    break
                }
                sink.write(buffer, 0, n)
                sent += n
                listener.onProgress(n.toLong(), size, sent == size)
            }
        }
    }
}
