/*
 * Reads a file and supports mark/reset by reopening the file and skipping to the mark, not by
 * buffering, so readlimit is ignored. offset counts the bytes read or skipped since the last mark
 * or reset, and markOffset adds them up into the absolute file position of the mark.
 */
package com.velberia.kim.core.upload.model.stream

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class ResettableFileInputStream constructor(private val file: File, private var fis: FileInputStream) :
    InputStream() {
    constructor(file: File) : this(file, FileInputStream(file))

    private var offset = 0.toLong()
    private var markOffset = 0.toLong()

    override fun available(): Int = fis.available()

    override fun close() {
        fis.close()
    }

    override fun mark(readlimit: Int) {
        // e.g. reading 100 bytes and then marking gives markOffset 100; reading 20 more and
        // marking again gives 120.
        markOffset += offset
        offset = 0
    }

    override fun markSupported(): Boolean = true

    override fun read(): Int {
        val read = fis.read()
        if (read != -1) {
            offset++
        }

        return read
    }

    override fun read(buffer: ByteArray, off: Int, len: Int): Int {
        val read = fis.read(buffer, off, len)
        if (read > 0) offset += read

        return read
    }

    override fun reset() {
        fis.close()
        // Reopen the file and skip forward to the marked position
        fis = FileInputStream(file)
        var forward = markOffset
        while (forward > 0) {
            forward -= fis.skip(forward)
        }

        offset = 0
    }

    override fun skip(n: Long): Long {
        val skipped = fis.skip(n)
        offset += skipped

        return skipped
    }
}
