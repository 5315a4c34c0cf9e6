/*
 * Wraps an OkHttp request body so that each chunk reaching the network sink is counted and
 * reported to the listener as a running total. Content type and length come unchanged from the
 * wrapped body.
 */
package com.velberia.kim.core.network.progress

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Writes the body it wraps, reporting the bytes written so far (cumulative) to the listener. */
class ProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // OkHttp gives -1 for an unknown length, and then written never equals total, so no report
        // is marked done.
        val total = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener.onProgress(written, total, written == total)
            }
        }.buffer()
        body.writeTo(counting)
        // The buffer() wrapper holds bytes until flushed. Flushing here pushes the tail through
        // the counting sink, so the final report is made before writeTo returns.
        counting.flush()
    }
}
