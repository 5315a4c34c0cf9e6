package com.velberia.kim.core.util

import java.io.File
import java.security.MessageDigest

/** Hashes of files for the upload apply calls. */
object FileHashUtil {

    /** The file's SHA-256 as lower-case hex (checksum_func 1). */
    @JvmStatic
    fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
