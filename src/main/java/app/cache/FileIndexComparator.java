/*
 * Orders either files or map entries, depending on the mode given at construction. Files are
 * ordered by the integer between the first underscore and the last dot of their names. Map entries
 * are ordered by their Long values.
 */
package app.cache;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

/**
 * 文件索引比较器。
 * <p>
 * 同时支持两种比较场景：
 * - mode = 0：比较 File，按文件名中 '_' 与最后一个 '.' 之间的索引号排序；
 * - mode 为其他值：比较 Map.Entry 的 Long 值。
 * </p>
 */
public final class FileIndexComparator implements Comparator {
    // mode = 0 -> 文件索引号；其他值 -> Map.Entry#getValue 的 Long 值
    public final int mode;

    public FileIndexComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        if (mode == 0) {
            File f1 = (File)o1;
            File f2 = (File)o2;
            int index1 = extractFileIndex(f1);
            int index2 = extractFileIndex(f2);
            // Example: "cache_3.log" and "cache_12.log" give 3 and 12, so the result is negative
            // and the first file sorts earlier.
            return index1 - index2;
        }
        Map.Entry<File, Long> e1 = (Map.Entry<File, Long>)o1;
        Map.Entry<File, Long> e2 = (Map.Entry<File, Long>)o2;
        return e1.getValue().compareTo(e2.getValue());
    }

    /**
     * 从文件名中提取索引号，解析失败时返回 0
     */
    private int extractFileIndex(File file) {
        String fileName = file.getName();
        try {
            int start = fileName.indexOf('_') + 1;
            int end = fileName.lastIndexOf('.');
            String indexStr = fileName.substring(start, end);
            return Integer.parseInt(indexStr);
        } catch (Throwable e) {
            return 0;
        }
    }
}
