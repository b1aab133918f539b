/*
 * Deletes files from one cache directory in three cases: the directory has reached a size limit, a
 * file is older than a day count, or a single file is too large. It runs as a Runnable and
 * measures the whole directory first. It then walks the directory's direct entries once, always
 * keeping subdirectories and one named log file. Every failure is printed and swallowed, so the
 * caller never sees an exception.
 */
package app.cache;

import java.io.File;

import app.util.CommonUtils2;

public final class CacheCleaner implements Runnable {

    /**
     * 缓存目录路径
     */
    public final String cacheDirPath;

    /**
     * 目录大小限制（MB）
     */
    public final long dirSizeLimitMB;

    /**
     * 文件最大保留天数
     */
    public final int maxRetentionDays;

    /**
     * 单文件大小限制（MB）
     */
    public final long maxFileSizeMB;

    /**
     * 构造函数，用于初始化CacheCleaner类的缓存清理参数
     *
     * @param maxFileAgeDays 文件最大存活天数，用于决定多久后文件被视为过期
     * @param maxDirSizeMB   目录最大大小(MB)，用于判断目录总大小是否超过限制
     * @param maxFileSizeMB  文件最大大小(MB)，用于判断文件大小是否超过限制
     * @param cacheDirPath   缓存目录路径，用于定位缓存文件存储的目录
     */
    public CacheCleaner(int maxFileAgeDays, long maxDirSizeMB, long maxFileSizeMB, String cacheDirPath) {
        // 设置缓存目录路径
        this.cacheDirPath = cacheDirPath;

        // 设置目录大小限制
        this.dirSizeLimitMB = maxDirSizeMB;

        // 设置文件最大存活天数
        this.maxRetentionDays = maxFileAgeDays;

        // 设置文件最大大小
        this.maxFileSizeMB = maxFileSizeMB;
    }

    @Override
    public final void run() {
        try {
            File cacheDir = new File(cacheDirPath);
            // 检查缓存目录是否存在且不是普通文件
            if (!cacheDir.exists() || cacheDir.isFile()) {
                return;
            }

            File targetFile = new File(cacheDirPath);
            long calculatedSize = 0;
            // 计算目标文件或目录的总大小
            try {
                if (targetFile.isDirectory()) {
                    calculatedSize = CommonUtils2.dirSize(targetFile);
                } else {
                    calculatedSize = CommonUtils2.fileLength(targetFile);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // 将计算出的大小转换为MB单位
            double size = calculatedSize / 1024L / 1024L;
            // 判断当前目录大小是否超过设定的限制
            boolean isDirSizeExceeded = size >= this.dirSizeLimitMB;
            File[] files = cacheDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            // One timestamp serves the whole pass, so every age is measured against the same
            // moment; with 7 retention days a file qualifies once it is more than 604,800,000 ms
            // old.
            long currentTimeMillis = System.currentTimeMillis();
            for (File file : files) {
                try {
                    // 获取文件的最后修改时间
                    long lastModified = file.lastModified();
                    // 排除名为"centauriLog.mmap"的日志文件，不进行删除操作
                    if (file.getName().equals("centauriLog.mmap")) {
                        continue;
                    }
                    // 判断文件是否为普通文件类型，如果不是则跳过
                    if (!file.isFile()) {
                        continue;
                    }

                    // 判断是否需要删除文件：
                    // 1. 如果目录大小超出限制
                    // 2. 如果文件存活时间超过最大保留天数
                    // 3. 如果单个文件大小超过单文件大小限制
                    if (isDirSizeExceeded || currentTimeMillis - lastModified > maxRetentionDays * 86400000L || CommonUtils2.fileLength(file) / 1024L / 1024L >= this.maxFileSizeMB) {
                        // The result of delete is ignored, so a file that cannot be removed simply
                        // stays until a later run.
                        file.delete();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // The first failing file ends the whole pass; the remaining files are not
                    // examined until the next run.
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
