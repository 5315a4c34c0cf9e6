/*
 * Wraps a stream so that reads see only the length bytes that begin start bytes into it, skipping
 * the prefix lazily on the first read. position counts every byte consumed from the wrapped
 * stream, skipped ones included, and mark/reset save and restore it together with the wrapped
 * stream's own mark, so the wrapped stream must support marking for reset to work.
 */
package com.velberia.kim.core.upload.model.stream

import java.io.FilterInputStream
import java.io.InputStream
import kotlin.math.min

class RangeInputStream(stream: InputStream,
                       private val start: Long, private val length: Long,
                       private val closeWrapped: Boolean) : FilterInputStream(stream) {
    private var position = 0.toLong()
    private var markPosition = 0.toLong()


    override fun available(): Int {
        // Before the prefix is skipped, the whole window remains; after that, only what is left of
        // it counts, e.g. start 10, length 5 and position 12 leave 3.
        val actual = if (position < start) length else length + start - position
        return min(actual, super.available().toLong()).toInt()
    }

    override fun close() {
        if (closeWrapped) {
            super.close()
        }
    }

    @Synchronized
    override fun mark(readlimit: Int) {
        markPosition = position
        super.mark(readlimit)
    }

    override fun read(): Int {
        val tmp = ByteArray(1)
        val result = read(tmp, 0, 1)
        return if (result == -1) {
            result
        } else {
            tmp[0].toInt() and 0xFF
        }
    }

    override fun read(buffer: ByteArray, offset: Int, len: Int): Int {
        while (position < start) {
            var skipped = super.skip(start - position)
            // skip may return 0 before the end, so one byte is read to force progress, or to
            // detect the end of the stream.
            if (skipped <= 0) skipped = if (super.read() == -1) return -1 else 1L
            position += skipped
        }

        val actual = length + start - position
        if (actual <= 0) {
            return -1
        }

        val result = super.read(buffer, offset, min(len.toLong(), actual).toInt())
        if (result > 0) position += result.toLong()
        return result
    }

    @Synchronized
    override fun reset() {
        position = markPosition
        super.reset()
    }
}
