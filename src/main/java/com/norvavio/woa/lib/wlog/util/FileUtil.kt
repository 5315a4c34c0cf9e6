/*
 * File helpers for a log folder: total size, listing by modification time, and two kinds of
 * deletion. Each entry point treats a null or empty path, a missing folder or a null listing as
 * nothing to do, and returns 0, an empty array or nothing. deleteLastFile sorts oldest first with
 * ModifiedTimeComparator, and listFilesSorted sorts newest first with ModifiedTimeComparatorDesc.
 */
package com.norvavio.woa.lib.wlog.util

import java.io.File

object FileUtil {

    /**
     * Recurses into subdirectories and adds up file lengths. map is used only to visit each child,
     * and a null listing adds nothing.
     */
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        if (file != null && file.exists()) {
            if (file.isDirectory) {
                file.listFiles()?.map { i -> size += getFolderSize(i) }
            } else {
                size += file.length()
            }
        }
        return size
    }

    fun getFolderSizeByPath(folderPath: String?): Long {
        return if (!folderPath.isNullOrEmpty()) {
            getFolderSize(File(folderPath))
        } else {
            0L
        }
    }

    /**
     * The newest file comes first. The array returned is the one listFiles produced, sorted in
     * place.
     */
    fun listFilesSorted(folderPath: String?): Array<File> {
        if (!folderPath.isNullOrEmpty()) {
            val folder = File(folderPath)
            if (folder.exists() && folder.isDirectory) {
                val files = folder.listFiles()
                if (!files.isNullOrEmpty()) {
                    if (files.size > 1) {
                        files.sortWith(
                            ModifiedTimeComparatorDesc<File>()
                        )
                    }
                    return files
                } else {
                    return emptyArray()
                }
            } else {
                return emptyArray()
            }
        } else {
            return emptyArray()
        }
    }

    /**
     * Deletes only plain files directly inside the folder. Subfolders and their contents stay, and
     * the result of each delete is not checked.
     */
    fun clearDirectory(folderPath: String?) {
        if (!folderPath.isNullOrEmpty()) {
            val folder = File(folderPath)
            if (folder.exists() && folder.isDirectory) {
                val files = folder.listFiles()
                if (!files.isNullOrEmpty()) {
                    try {
                        files.map {
                            if (it.isFile) {
                                it.delete()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun deleteLastFile(folderPath: String?, namePre: String?, leftCount: Int) {
        if (!folderPath.isNullOrEmpty()) {
            val folder = File(folderPath)
            if (folder.exists() && folder.isDirectory) {
                val files = folder.listFiles()
                // Nothing is deleted unless the folder holds more entries than leftCount, counting
                // every entry and not only matching logs.
                if (!files.isNullOrEmpty() && files.size > leftCount) {
                    try {
                        // Grouping key example: "woa_3.log" becomes "woa" because "_3" is shorter
                        // than eight characters, while "woa_12345678.log" keeps "woa_12345678" as
                        // its key.
                        if (files.size > 1) {
                            // Oldest first. groupBy keeps the order in which each key first
                            // appears, so groups are ordered by their oldest file, and dropLast
                            // keeps the groups that started most recently.
                            files.sortWith(ModifiedTimeComparator<File>())
                        }

                        // Group log files by base name (a short trailing "_n" part is dropped) and delete all but the last leftCount groups
                        files.asSequence()
                            .filter { it.name.endsWith(".log") && it.name.startsWith(namePre ?: "woa") }
                            .groupBy { it.name.substring(0, it.name.lastIndexOf('.')).let { pre -> if (pre.lastIndexOf('_') >= 0 && pre.length - pre.lastIndexOf('_') < 8) pre.substring(0, pre.lastIndexOf('_')) else pre } }
                            .toList()
                            .dropLast(leftCount)
                            .flatMap { it.second }
                            .map { it?.delete() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Ascending by lastModified. compareValues puts the null that a non-File item yields before
     * any time.
     */
    class ModifiedTimeComparator<T> : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            val aModified = (o1 as? File)?.lastModified()
            val bModified = (o2 as? File)?.lastModified()
            return compareValues(aModified, bModified)
        }
    }

    /**
     * Same key in reverse order, so the newest file comes first and null entries come last.
     */
    class ModifiedTimeComparatorDesc<T> : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            val aModified = (o1 as? File)?.lastModified()
            val bModified = (o2 as? File)?.lastModified()
            return compareValues(bModified, aModified)
        }
    }
}
