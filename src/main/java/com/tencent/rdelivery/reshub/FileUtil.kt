/*
 * File checks for downloaded resources: per-path read/write locks, size/md5/crc32 checks of a file,
 * and of an unpacked folder (md5/crc32 over its files' bytes in path order).
 */
package com.tencent.rdelivery.reshub

import com.tencent.rdelivery.reshub.util.zip.FileVisitor
import com.tencent.rdelivery.reshub.util.zip.VisitStrategy
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.zip.CRC32

object FileUtil {
    private val locks = ConcurrentHashMap<String, ReadWriteLock>()

    @JvmStatic
    fun getFileLock(path: String): ReadWriteLock = locks.getOrPut(path) { ReentrantReadWriteLock() }

    /** Exists with the expected size (when > 0); with validate, also md5 and crc32 (when given). */
    fun checkFileValid(path: String?, crc32: Long, md5: String, size: Long, validate: Boolean): Boolean {
        val file = path?.let { File(it) } ?: return false
        if (!file.isFile || (size > 0 && file.length() != size)) return false
        if (!validate) return true
        return digest(listOf(file), md5, crc32)
    }

    internal fun digest(files: List<File>, md5: String, crc32: Long): Boolean {
        val md = MessageDigest.getInstance("MD5")
        val crc = CRC32()
        files.forEach { f ->
            f.inputStream().use { input ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n <= 0) break
                    md.update(buf, 0, n)
                    crc.update(buf, 0, n)
                }
            }
        }
        val hex = md.digest().joinToString("") { "%02x".format(it) }
        return (md5.isEmpty() || md5.equals(hex, true)) && (crc32 == 0L || crc32 == crc.value)
    }
}

/** The unpacked folder holds files; with validate, its files (in path order) match innerMd5/innerCrc32. */
fun checkUnzipFilesValid(innerCrc32: Long, innerMd5: String, path: String?, iterateAll: Boolean, validate: Boolean): Boolean {
    val dir = path?.let { File(it) } ?: return false
    if (!dir.isDirectory) return false
    val files = ArrayList<File>()
    FileVisitor().visit(dir, iterateAll, VisitStrategy<File> { _, f, _ -> if (f.isFile) files += f })
    if (files.isEmpty()) return false
    return !validate || FileUtil.digest(files.sortedBy { it.relativeTo(dir).path }, innerMd5, innerCrc32)
}
